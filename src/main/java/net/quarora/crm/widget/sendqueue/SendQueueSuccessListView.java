/*
 * Lists the already-sent entries returned by SendQueueDALEx.querySuccessList, each row showing
 * only label and send time, with a fixed centered text footer under the list. As in the pending
 * list, the view and adapter share one list that refresh clears, refills and then announces with
 * notifyDataSetChanged. These rows have no click or long-press handlers.
 */
package net.quarora.crm.widget.sendqueue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.util.CommonUtil;

public class SendQueueSuccessListView extends ListView{
    public SendQueueSuccessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer is added before setAdapter, the order ListView required on older platform
        // releases.
        addFoot();
        adapter = new SendQueueAdapter(context,models);
        setAdapter(adapter);
        refresh();
    }

    List<ISendQueueModel> models = new ArrayList<>();
    SendQueueAdapter adapter;

    public void refresh(){
        models.clear();
        models.addAll(SendQueueDALEx.get().querySuccessList());
        adapter.notifyDataSetChanged();
    }

    private void addFoot(){
        TextView tv = new TextView(getContext());
        // The footer fills the list's width; its height comes from CommonUtil.dip2px called with
        // 40 and the current context.
        tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getContext(), 40)));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getContext().getResources().getColor(R.color.gray_font_3));
        tv.setText("温馨提示：已发送的只保存最近两周的数据");
        // ListView wraps the adapter to place footers, so getCount below still returns only
        // models.size().
        addFooterView(tv,null,true);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row layout and ViewHolder are created only when no recycled view is offered;
            // reused rows get their holder back from the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sendqueue_success,null);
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
            TextView tv_sendtime;

            public void init(View view){

                tv_label = (TextView) view.findViewById(R.id.sendqueue_success_label);
                tv_sendtime = (TextView) view.findViewById(R.id.sendqueue_success_sendtime);
            }

            public void setValue(View view, final ISendQueueModel model, int position) {
                tv_label.setText(model.getLabel());
                tv_sendtime.setText(model.getSendtime());
            }

        }


    }
}
