/*
 * A message-list entry for team messages that can be removed by a long press. Its unread count
 * comes from CRMTeamMessageStatusDALEx.countNew(), a tap opens CRMTeamMessageActivity, and a long
 * press asks for confirmation before it changes the status table.
 */
package net.quarora.crm.data.model.message.listdeletemodel;

import android.content.Context;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CRMTeamMessageStatusDALEx;
import net.quarora.crm.receiver.CRMTeamObserver;
import net.quarora.crm.ui.CRMTeamMessageActivity;

public class CRMTeamMessageDeleteListModel extends AbstractMessageDeleteListModel {

    public CRMTeamMessageDeleteListModel() {
        super();
        setName("U客团队");
        setResourse(R.drawable.img_message_crmteam);
    }

    @Override
    public int getUnread() {
        return CRMTeamMessageStatusDALEx.get().countNew();
    }

    @Override
    public void showMessagePage(Context context) {
        Intent intent = new Intent(context, CRMTeamMessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Cancel only closes the dialog. Confirm closes it, calls callBack if one was given, then
     * updates read and enable status through CRMTeamMessageStatusDALEx, and lastly notifies the
     * message tab through CRMTeamObserver. The callback therefore runs before those status
     * updates.
     */
    @Override
    public void onLongClick(final Context context, final ICallBack callBack) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        alertDialog.setTitleText("要删除U客团队吗？");
        alertDialog.setCancelText("取消");
        alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        alertDialog.setConfirmText("确定");
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                if (callBack != null) {
                    callBack.onSuccess();
                }
                CRMTeamMessageStatusDALEx.get().updateReadStatus();
                CRMTeamMessageStatusDALEx.get().undateEnableStatus();
                CRMTeamObserver.notifyMessageTab(context);
            }
        });
        alertDialog.show();
    }
}
