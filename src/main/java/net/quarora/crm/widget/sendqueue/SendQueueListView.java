/*
 * Lists the send-queue entries returned by SendQueueDALEx.querySendQueueList, one row per
 * ISendQueueModel, showing label, status message and send time. The view and its adapter share a
 * single list object: refresh empties and refills it in place, then notifies the adapter, so the
 * adapter never holds a separate copy. Failed rows show a resend control that re-queues the entry
 * through SendQueueHandler, and Sending rows show a spinner. A long press on any row asks for
 * confirmation, deletes the entry and reloads the list.
 */
package net.quarora.crm.widget.sendqueue;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.widget.MenuDialog;

public class SendQueueListView extends ListView{
    public SendQueueListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run before this constructor body, so models is already a non-null
        // list when it is handed to the adapter here.
        adapter = new SendQueueAdapter(context,models);
        setAdapter(adapter);
        refresh();
    }

    /**
     * Owned by the view and changed in place; assigning a new list here would leave the adapter
     * still showing the old one.
     */
    List<ISendQueueModel> models = new ArrayList<>();
    SendQueueAdapter adapter;

    /**
     * Pulls a fresh snapshot from the data layer on each call, so the rows match storage as of
     * this call; the delete dialog also calls it after removing an entry.
     */
    public void refresh(){
        models.clear();
        models.addAll(SendQueueDALEx.get().querySendQueueList());
        adapter.notifyDataSetChanged();
    }

    class SendQueueAdapter extends BaseAdapter {

        Context context;
        List<ISendQueueModel> models;

        public SendQueueAdapter(Context context, List<ISendQueueModel> models) {
            this.context = context;
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public ISendQueueModel getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new layout and ViewHolder are made only when no old row is
            // offered, otherwise the holder stored in the view's tag is reused.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sendqueue_sending,null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.setValue(convertView,getItem(position),position);
            return convertView;
        }

        class ViewHolder{

            TextView tv_label;
            TextView tv_resent;
            TextView tv_status;
            TextView tv_sendtime;
            ProgressBar pb_loading;

            public void init(View view){

                tv_label = (TextView) view.findViewById(R.id.sendqueue_sending_label);
                tv_resent = (TextView) view.findViewById(R.id.sendqueue_sending_resent);
                tv_status = (TextView) view.findViewById(R.id.sendqueue_sending_status);
                tv_sendtime = (TextView) view.findViewById(R.id.sendqueue_sending_sendtime);
                pb_loading = (ProgressBar)view.findViewById(R.id.sendqueue_sending_loading);

            }

            public void setValue(View view, final ISendQueueModel model, int position) {
                tv_label.setText(model.getLabel());
                tv_status.setText(model.getStatus().message);
                tv_sendtime.setText(model.getSendtime());

                // Each branch sets both the resend control and the spinner, because a recycled row
                // may still carry the visibility left by its previous entry.
                if(model.getStatus() == ISendQueueModel.Status.Failed){//失败
                    tv_resent.setVisibility(VISIBLE);
                    pb_loading.setVisibility(GONE);
                }else if(model.getStatus() == ISendQueueModel.Status.Sending){//发送中
                    tv_resent.setVisibility(GONE);
                    pb_loading.setVisibility(VISIBLE);
                }else if(model.getStatus() == ISendQueueModel.Status.Success){//发送成功
                    tv_resent.setVisibility(GONE);
                    pb_loading.setVisibility(GONE);
                }else if(model.getStatus() == ISendQueueModel.Status.Waiting){//发送等待
                    tv_resent.setVisibility(GONE);
                    pb_loading.setVisibility(GONE);
                }

                // The listener is replaced on every bind so a recycled row acts on the model it
                // currently shows; the entry is marked for resend before it is added back to the
                // handler's queue.
                tv_resent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        model.resendMessage();
                        SendQueueHandler.get().add(model);//重新发送
                    }
                });
                // A long press offers to drop the entry from the queue.
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true below consumes the long press, so no normal click follows
                        // it.
                        new MenuDialog.Builder(context).setTitle("提示").setMessage("要删除该发送任务吗？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        model.deleteMessage();
                                        // Calls the enclosing view's refresh, which reloads from
                                        // SendQueueDALEx so the deleted entry drops out of the
                                        // list.
                                        refresh();
                                    }
                                }).create().show();
                        return true;
                    }
                });

            }

        }


    }

}
