/*
 * Shows attendance records in item_checkin_recorditem rows with a full date, a status icon, a duty
 * label, time, address, an optional remark and a photo with rounded corners. getView reuses or
 * creates a ViewHolder, registers it in cacheViews by position and binds it with setValue. It then
 * hides the date when the previous record formats to the same month-day. setPhoto skips loading
 * while isBusy() returns true, leaving the placeholder, and loadVisableImage rebinds the photos of
 * cached holders in a position range after that.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.ui.ImagePreviewActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class CheckinRecordMyListAdapter extends ScrollListViewAdapter {

    /**
     * Held by reference; getCount and getItem index into it directly.
     */
    private List<AttendanceDALEx> data;
    private Context context;
    ImageLoader   imageLoader;
    /**
     * Shared by every displayImage call in this adapter so photos are drawn with 8-pixel rounded
     * corners.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(8))
                .build();


    public CheckinRecordMyListAdapter(Context context, List<AttendanceDALEx> data) {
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
     * Holder lookup by position for loadVisableImage; an entry exists only once its row has gone
     * through getView.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, ViewHolder> cacheViews = new HashMap<Integer, ViewHolder>();
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflation happens only when no recycled view is given; the tag stores the holder for
        // later reuse.
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_checkin_recorditem, null);
            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        cacheViews.put(position, holder);
        AttendanceDALEx dalex = this.getItem(position);
        holder.setValue(view, dalex, position);

        // The date is displayed as year-month-day but grouped by month-day: if the previous record
        // and this one format to the same month-day, this row's date is GONE. Every path sets the
        // visibility, since a reused view may carry GONE from an earlier row.
        if (position != 0) {
            String datePre = CommonUtil.dateToMMdd(getItem(position-1).getXwattendtime());
            String dateNow = CommonUtil.dateToMMdd(getItem(position).getXwattendtime());
            if (datePre.equals(dateNow))
                holder.tv_date.setVisibility(View.GONE);
            else
                holder.tv_date.setVisibility(View.VISIBLE);
        } else
                holder.tv_date.setVisibility(View.VISIBLE);
        return view;
    }


    @Override
    public void loadVisableImage(int firstVisPosition, int lastVisPosition) {
        super.loadVisableImage(firstVisPosition, lastVisPosition);
        // The end index is exclusive: a range of 0 to 3 rebinds positions 0, 1 and 2 wherever
        // holders are cached.
        for (int i = firstVisPosition; i < lastVisPosition; i++) {
            ViewHolder holder = cacheViews.get(i);
            if (holder != null) {
                AttendanceDALEx dalex = this.getItem(i);
                holder.setPhoto(dalex);

            }
        }
    }

    /**
     * init must run once on a freshly inflated row before setValue or setPhoto touch these fields.
     */
    class ViewHolder {
        TextView tv_date,tv_time;
        ImageView iv_photo,iv_status;
        TextView tv_duty,tv_address,tv_remark;

        public void init(View view) {
            tv_date = (TextView) view.findViewById(R.id.item_checkin_date);
            tv_time = (TextView) view.findViewById(R.id.item_checkin_time);
            iv_photo = (ImageView) view.findViewById(R.id.item_checkin_photo);
            iv_status=(ImageView)view.findViewById(R.id.item_checkin_status);
            tv_duty = (TextView) view.findViewById(R.id.item_checkin_duty);
            tv_address = (TextView) view.findViewById(R.id.item_checkin_address);
            tv_remark=(TextView)view.findViewById(R.id.item_checkin_mark);
        }

        public void setValue(View view, AttendanceDALEx dalex, int position) {
            tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwattendtime()));
            // Type 0 picks the green icon and the first duty label; any other type picks the
            // orange icon and the second label.
            iv_status.setImageResource(dalex.getXwattendtype()==0? R.drawable.checkin_green:R.drawable.checkin_orange);
            tv_duty.setText(dalex.getXwattendtype() == 0 ? "上班" : "下班");
            tv_time.setText(CommonUtil.dateToHHmm(dalex.getXwattendtime()));
            tv_address.setText(dalex.getXwaddress());
            // The text and visibility of the remark view are both set from the remark.
            tv_remark.setText(dalex.getXwremark());
            tv_remark.setVisibility(TextUtils.isEmpty(dalex.getXwremark())? View.GONE:View.VISIBLE);

            setPhoto(dalex);
        }

        private void setPhoto(final AttendanceDALEx dalex) {
            iv_photo.setImageResource(R.drawable.bg_chatgroup_icon);
            if (!isBusy()) {
                if (!TextUtils.isEmpty(dalex.getFilePath())) {
                    imageLoader.displayImage("file://" + dalex.getFilePath(), iv_photo, options);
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
                } else {
                    imageLoader.displayImage("thum://" + dalex.getXwimage(), iv_photo, options);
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
