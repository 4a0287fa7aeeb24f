/*
 * Binds attendance records to item_checkin_record rows and groups consecutive records under a date
 * block. getView reuses or creates a ViewHolder, records it in cacheViews under its position, and
 * fills it through setValue. It then shows or hides the date block by comparing this record's
 * month-day string with the previous record's. setPhoto skips image loading while isBusy() returns
 * true. loadVisableImage later walks the cached holders for a range of positions and calls
 * setPhoto again, so photos appear once that method runs.
 */
package net.quarora.crm.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.ui.ImagePreviewActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollListViewAdapter;

/**
 * 签到记录列表适配器
 */
public class CheckinRecordListAdapter extends ScrollListViewAdapter {

    /**
     * The caller's list is kept by reference and read directly by getCount and getItem.
     */
    private List<AttendanceDALEx> data;

    private Context context;

    ImageLoader imageLoader;

    public CheckinRecordListAdapter(Context context, List<AttendanceDALEx> data) {
        this.context = context;
        this.data = data;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AttendanceDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Filled with position-to-holder pairs on each getView call and read by loadVisableImage,
     * which only finds rows that have been bound at least once.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, ViewHolder> cacheViews = new HashMap<>();
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder   holder;
        // A row is inflated only when no view is offered for reuse; the holder rides on the view's
        // tag so reuse skips the findViewById lookups.
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_checkin_record,null);
            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        cacheViews.put(position,holder);

        AttendanceDALEx dalex = this.getItem(position);

        holder.setValue(view,dalex,position);
        // Both visibilities are set on every path because a recycled view keeps the state of its
        // last position. Example: if rows 3 and 4 have the same month-day string, row 4's date
        // block is hidden; if that view is reused for a different day, the else branch shows it
        // again.
        if (position!=0){
            String datePre=CommonUtil.dateToMMdd(getItem(position-1).getXwattendtime());
            String dateNow=CommonUtil.dateToMMdd(getItem(position).getXwattendtime());
            if (datePre.equals(dateNow)){
                holder.layout_date.setVisibility(View.GONE);
            }else {
                holder.layout_date.setVisibility(View.VISIBLE);
            }
            holder.line_top.setVisibility(View.VISIBLE);
        }else {
            // The first row always shows its date; its top line uses INVISIBLE rather than GONE,
            // so it still keeps its space.
            holder.line_top.setVisibility(View.INVISIBLE);
            holder.layout_date.setVisibility(View.VISIBLE);
        }
        return view;
    }


    @Override
    public void loadVisableImage(int firstVisPosition,int lastVisPosition){
        super.loadVisableImage(firstVisPosition,lastVisPosition);
        for(int i=firstVisPosition;i<lastVisPosition;i++){
            ViewHolder holder= cacheViews.get(i);
            if(holder!=null){
                AttendanceDALEx dalex=this.getItem(i);
                holder.setPhoto(dalex);
            }
        }
    }

    class ViewHolder {
        View line_top,line_second;
        LinearLayout layout_date;
        TextView tv_date,tv_time;
        ImageView iv_photo;
        TextView tv_duty,tv_address;
        ProgressBar pb_sending;
        ImageView iv_failed;


        public void init(View view){
            line_top=view.findViewById(R.id.item_checkin_timetopline);
            line_second=view.findViewById(R.id.item_checkin_timesecondline);
            layout_date=(LinearLayout)view.findViewById(R.id.item_checkin_timelayout);
            tv_date=(TextView)view.findViewById(R.id.item_checkin_date);
            tv_time=(TextView)view.findViewById(R.id.item_checkin_time);
            iv_photo=(ImageView)view.findViewById(R.id.item_checkin_photo);
            tv_duty=(TextView)view.findViewById(R.id.item_checkin_duty);
            tv_address=(TextView)view.findViewById(R.id.item_checkin_address);
            pb_sending=(ProgressBar)view.findViewById(R.id.item_checkin_sending);
            iv_failed=(ImageView)view.findViewById(R.id.item_checkin_failed);

        }
        /**
         * Attendance type 0 selects the first duty label and any other value the second.
         */
        public void setValue(View view, AttendanceDALEx dalex, int position){
            tv_date.setText(CommonUtil.dateToMMdd(dalex.getXwattendtime()));
            tv_duty.setText(dalex.getXwattendtype()==0? "上班": "下班");
            tv_time.setText(CommonUtil.dateToHHmm(dalex.getXwattendtime()));
            tv_address.setText(dalex.getXwaddress());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                }
            });
            setPhoto(dalex);

        }

        private void setPhoto(final AttendanceDALEx dalex){
            iv_photo.setImageResource(R.drawable.bg_chatgroup_icon);
            if(!isBusy()){
                if(!TextUtils.isEmpty(dalex.getFilePath())){
                    imageLoader.displayImage("file://"+dalex.getFilePath(), iv_photo);
                    iv_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent();
                            intent.setClass(context, ImagePreviewActivity.class);
                            intent.putExtra("defaultPosition", 0);
                            intent.putExtra("uris", new String[]{dalex.getFilePath()});
                            intent.putExtra("isLocal", true);
                            context.startActivity(intent);
                        }
                    });
                }else{
                    imageLoader.displayImage("thum://"+dalex.getXwimage(), iv_photo);
                    iv_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent();
                            intent.setClass(context, ImagePreviewActivity.class);
                            intent.putExtra("defaultPosition", 0);
                            intent.putExtra("uris", new String[]{dalex.getXwimage()});
                            intent.putExtra("isLocal", false);
                            context.startActivity(intent);
                        }
                    });
                }
            }

        }
    }

}
