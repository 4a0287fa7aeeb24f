/*
 * Runs a UI event in the background: doInBackground calls the event's execute with a numeric code
 * and an argument, and the pre and post hooks handle a loading dialog and optional callbacks. The
 * constructor used decides the host. A BasicActivity or BasicSherlockActivity host gets a
 * cancelable loading dialog when tips is set. The callback constructors route the same code and
 * argument to preEvent before the work and to posEvent after it.
 */
package net.quarora.crm.util;

import android.app.Service;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import net.quarora.crm.ui.BasicActivity;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * 异步界面任务
 */
public final class CommandTaskEvent extends CommandTask<Object, Object, Object> {

    BasicUIEvent uiEvent;
    String tips;
    BasicActivity context;
    BasicSherlockActivity actionBarContext;
    FragmentActivity vpContext;
    Service service;

    PreExecuteEvent preEvent; //前置

    PostExecuteEvent posEvent; //后置

    /**
     * Passed to dismissLoading when set; otherwise the plain dismissLoading is called.
     */
    OnDismissCallbackListener callback;

    public CommandTaskEvent(BasicUIEvent basicUIEvent, BasicActivity ctx, String tips) {
        this.uiEvent = basicUIEvent;
        this.context = ctx;
        this.tips = tips;

    }

    public CommandTaskEvent(BasicUIEvent uiEvent,FragmentActivity ctx,String tips){
        this.uiEvent=uiEvent;
        this.vpContext=ctx;
        this.tips=tips;


    }

    public CommandTaskEvent(BasicUIEvent basicUIEvent, BasicSherlockActivity ctx, String tips){
        this.uiEvent = basicUIEvent;
        this.actionBarContext = ctx;
        this.tips = tips;
    }

    public CommandTaskEvent(BasicUIEvent basicUIEvent, Service service) {
        this.uiEvent = basicUIEvent;
        this.service = service;
    }

    public CommandTaskEvent(BasicUIEvent basicUIEvent, PreExecuteEvent preExecuteEvent, PostExecuteEvent postExecuteEvent) {
        this.uiEvent = basicUIEvent;
        this.preEvent = preExecuteEvent;
        this.posEvent = postExecuteEvent;
    }

    public CommandTaskEvent(BasicUIEvent basicUIEvent, PreExecuteEvent preExecuteEvent, PostExecuteEvent postExecuteEvent,
                            String tips) {
        this.uiEvent = basicUIEvent;
        this.preEvent = preExecuteEvent;
        this.posEvent = postExecuteEvent;
        this.tips = tips;
    }

    @Override
    public Object doInBackground(Object... params) {
        System.out.println("do back in");
        // params[0] must read as an integer, e.g. Integer 5 or "5" both give 5; params[1] is
        // passed on as it is.
        uiEvent.execute(Integer.parseInt(params[0].toString()), params[1]);
        // Returning the params array lets onPostExecute recover the original code and argument.
        return params;
    }

    @Override
    public void onPreExecute(Object... params) {
        super.onPreExecute();
            // The loading dialog is shown only with tips; preEvent runs either way.
            if(tips != null){
                if (context != null) {
                    context.loading(tips);
                    // Cancelling the loading dialog also cancels the task; the isCancelled check
                    // skips a second cancel.
                    context.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            System.out.println("setOnCancelListener..........");
                            if (!isCancelled()) {
                                System.out.println(" cancel:  CommandTaskEvent");
                                CommandTaskEvent.this.cancel(true);
                            }
                        }

                    });
                }else if(actionBarContext != null) {
                    // Checked only when no BasicActivity host was given; it gets the same loading
                    // and cancel handling.
                    actionBarContext.loading(tips);
                    actionBarContext.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            System.out.println("setOnCancelListener..........");
                            if (!isCancelled()) {
                                System.out.println(" cancel:  CommandTaskEvent");
                                CommandTaskEvent.this.cancel(true);
                            }
                        }

                    });
                }
            }
            if (preEvent != null) {
                // Gets the same code and argument as execute, before the background work starts.
                preEvent.preExecute(Integer.parseInt(params[0].toString()), params[1]);
            }
        System.out.println("pre excute");
    }

    @Override
    public void onPostExecute(Object results) {
        super.onPostExecute(results);
        // The cast holds because doInBackground returns its own params array.
        Object[] result = (Object[]) results;
        System.out.println(">>>>>>>>>onPostExecute");
        if (tips != null) {
            // The dialog is dismissed on the host that showed it, while that host is still live.
            if (context != null && !context.isFinishing()) {
                if (callback == null) {
                    context.dismissLoading();
                } else {
                    context.dismissLoading(callback);
                }
            } else if(actionBarContext != null && !actionBarContext.isFinishing()){
                if (callback == null) {
                    actionBarContext.dismissLoading();
                } else {
                    actionBarContext.dismissLoading(callback);
                }
            }

        }
        if (posEvent != null) {
            // The callback gets the same event code and argument the task was started with.
            posEvent.postExecute(Integer.parseInt(result[0].toString()), result[1]);
        }
    }
}
