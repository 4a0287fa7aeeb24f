/*
 * Handles team pushes. key1 is split on commas into a code (sa[0]) and a team id (sa[2]), and only
 * code 1001 is acted on. For it, a SimpleTask calls crmteamNew and then crmteamOffLineUpdateStatus
 * for that id. Only after those calls does it show the notification and refresh the team unread
 * count.
 */
package net.quarora.crm.push.handler;

import android.content.Context;

import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.push.PushMessageHandler;
import net.quarora.crm.receiver.CRMTeamObserver;
import net.quarora.crm.task.SimpleTask;

public class CRMTeamMessageHandler extends PushMessageHandler {

    private Context context;

    public CRMTeamMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(PushMessageDALEx dalex) {
        PushMessageDALEx.Content msgContent = dalex.getCustom_content();
        String[] sa = msgContent.key1.split(",");
        final String title = dalex.getTitle();
        final int code = Integer.valueOf(sa[0]);
        // A key1 with fewer than three fields fails here before any work. Codes other than 1001
        // are dropped without a notification.
        final String crmteamid = sa[2];

        switch (code) {
            case 1001:
                new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... params) {
                        ServiceFactory.CRMTeamService.crmteamNew(crmteamid);
                        ServiceFactory.CRMTeamService.crmteamOffLineUpdateStatus(new String[]{crmteamid});
                        return super.doInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // Passed a null bundle, unlike the handlers that build params in their
                        // constructors.
                        showNotification(context, title, null);
                        CRMTeamObserver.notifyUnread(context);
                    }
                }.startTask();

                break;
        }
    }
}
