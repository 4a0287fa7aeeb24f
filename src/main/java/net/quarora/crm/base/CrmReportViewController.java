/*
 * Singleton that runs a fixed three-second cache-clearing step for the report screen and reports
 * completion on the UI thread. getInstance creates it once, then rebinds it to each newer
 * activity, so the callback reaches whichever activity called getInstance last.
 */
package net.quarora.crm.base;

import net.quarora.crm.ui.CrmReportActivity;

public class CrmReportViewController {

    private CrmReportActivity activity;// 报表界面
    boolean cacheClear=false; //是否清除缓存
    boolean isClearing=false;  //是否正在清除缓存

    private static CrmReportViewController instance;

    public static synchronized CrmReportViewController getInstance(CrmReportActivity activity){
        if(instance==null){
            instance=new CrmReportViewController(activity);
        }else{
            instance.activity=activity;
        }
        return instance;
    }

    public CrmReportViewController(CrmReportActivity activity) {
        this.activity = activity;
    }

    public boolean isClearing() {
        return isClearing;
    }

    /**
     * Returns at once; a new thread holds isClearing true for three seconds. The activity field is
     * read only when posting the callback, so a rebind during the wait redirects it.
     */
    public synchronized void clearCache(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isClearing = true;
                    Thread.sleep(3000);
                    isClearing = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.onClearCacheComplete();
                        }
                    });
                    
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
