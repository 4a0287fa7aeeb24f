/*
 * Sends queued items one at a time in the background. start launches a dispatcher thread that
 * reloads stored waiting and failed items and then takes items off a blocking queue. Each item
 * goes to a single-thread pool, where QueueTask moves it through Sending to Success or Failed and
 * broadcasts a refresh after each change. add enqueues an item and calls start; stop interrupts
 * the dispatcher, clears the queue and updates the stored sending status.
 */
package net.quarora.crm.sendqueue;

import android.content.Intent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.util.CommonUtil;

public class SendQueueHandler {

    /**
     * Having one worker thread means send tasks run in submission order and never in parallel.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();

    private static SendQueueHandler instance;

    public static synchronized SendQueueHandler get(){
        if (instance == null){
            instance = new SendQueueHandler();
        }
        return instance;
    }

    private BlockingQueue<ISendQueueModel> queue = new LinkedBlockingQueue<ISendQueueModel>();

    /** The thread taking items off the queue; null while stopped. */
    private volatile Thread dispatcher;

    public synchronized void start(){
        // Without a network, start calls stop, which clears the in-memory queue; a later start
        // rebuilds the queue in initQueue from stored waiting and failed items.
        if (!CommonUtil.isNetworkAvailable(CrmAppContext.getContext())){
            stop();
            return ;
        }
        if (dispatcher != null) {
            System.out.println("已经在跑了。直接return");
            return ;
        }
        dispatcher = new Thread(new Runnable() {
            @Override
            public void run() {
                // dispatcher is set in start before this thread begins, so a second start call sees it.
                initQueue();
                // stop sets the field to null, so a stopped thread leaves the loop even if a newer
                // dispatcher has since been registered.
                while(dispatcher == Thread.currentThread()){
                    try {

                        // Blocks until an item arrives; stop interrupts this thread so the loop ends.
                        ISendQueueModel model = queue.take();
                        System.out.println("--------- 拿到一个发送对象 ---------");
                        pool.execute(new QueueTask(model));
                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dispatcher.start();
    }


    /**
     * Replaces the queue contents with waiting items followed by failed ones, so waiting items are
     * taken first.
     */
    private synchronized void initQueue(){
        queue.clear();
        queue.addAll(SendQueueDALEx.get().queryWaiting());
        queue.addAll(SendQueueDALEx.get().queryFailed());
    }

    public synchronized void add(ISendQueueModel model){
        // The item is queued before start runs; if start finds no network, its call to stop clears
        // this item too.
        queue.add(model);
        start();
    }

    public synchronized void setPrority(ISendQueueModel model){
    }

    public synchronized void stop(){
        if (dispatcher != null) {
            dispatcher.interrupt();
            dispatcher = null;
        }
        SendQueueDALEx.get().updateSendingStatus();
        queue.clear();
    }


    class QueueTask implements Runnable {

        ISendQueueModel model;

        public QueueTask(ISendQueueModel model){
            this.model = model;
        }

        @Override
        public void run() {
            // Sending is set and broadcast before the send so that listeners can show the item as
            // in progress.
            model.changeStatus(ISendQueueModel.Status.Sending);
            CrmAppContext.getContext().sendBroadcast(new Intent("broadcast_refresh_sendqueue"));

            boolean result = model.sendMessage();

            if (result){
                model.changeStatus(ISendQueueModel.Status.Success);
            }else{
                model.changeStatus(ISendQueueModel.Status.Failed);
            }
            CrmAppContext.getContext().sendBroadcast(new Intent("broadcast_refresh_sendqueue"));
        }


    }


}
