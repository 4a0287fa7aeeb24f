/*
 * Lists AttendanceSubDALEx records in item_checkin_recordsub rows, each with a user name, full
 * date, status icon, duty label, time, address, optional remark and a rounded photo. getView
 * reuses or inflates a row, stores its ViewHolder in cacheViews under the position and binds it.
 * It then hides the date when the previous record has the same month-day. Photos come only from
 * the server image id. setPhoto leaves the placeholder while isBusy() is true, and
 * loadVisableImage rebinds cached holders in a position range.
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
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.AttendanceSubDALEx;
import net.quarora.crm.ui.ImagePreviewActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class CheckinRecordSubListAdapter extends ScrollListViewAdapter {

    /**
     * Held by reference and indexed directly; loadVisableImage also bounds its loop by this list's
     * size.
     */
    private List<AttendanceSubDALEx> data;
    private Context context;
    ImageLoader imageLoader;
    /**
     * Rounded-corner displayer with a 5-pixel radius, passed to every displayImage call in this
     * adapter.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(5))
            .build();


    public CheckinRecordSubListAdapter(Context context, List<AttendanceSubDALEx> data) {
        this.context = context;
        this.data = data;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AttendanceSubDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position-to-holder map written in getView and read in loadVisableImage; positions never
     * bound have no entry.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, ViewHolder> cacheViews = new HashMap<Integer, ViewHolder>();

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is offered for reuse; the tag carries the holder
        // for later reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_checkin_recordsub, null);
            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        cacheViews.put(position, holder);

        AttendanceSubDALEx dalex = this.getItem(position);
        holder.setValue(view, dalex, position);
        // Visibility is set on each path because reused views keep their last state. Example: if
        // records 5 and 6 both format to the same month-day, row 6 hides its date, while the first
        // row always shows its date.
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
        // The range end is exclusive and also capped by the list size: for 4 to 10 over 6 records,
        // only positions 4 and 5 are rebound.
        for (int i = firstVisPosition; i < lastVisPosition && i < data.size(); i++) {
            ViewHolder holder = cacheViews.get(i);
            if (holder != null) {
                AttendanceSubDALEx dalex = this.getItem(i);
                holder.setPhoto(dalex);
            }
        }
    }

    /**
     * Fields are set by init once per inflated row and then rewritten by every setValue.
     */
    class ViewHolder {
        TextView tv_date, tv_time;
        ImageView iv_photo, iv_status;
        TextView tv_duty, tv_address, tv_remark;
        TextView tv_username;

        public void init(View view) {
            tv_date = (TextView) view.findViewById(R.id.item_checkin_date);
            tv_time = (TextView) view.findViewById(R.id.item_checkin_time);
            iv_photo = (ImageView) view.findViewById(R.id.item_checkin_photo);
            iv_status = (ImageView) view.findViewById(R.id.item_checkin_status);
            tv_username=(TextView)view.findViewById(R.id.item_checkin_username);
            tv_duty = (TextView) view.findViewById(R.id.item_checkin_duty);
            tv_remark = (TextView) view.findViewById(R.id.item_checkin_mark);
            tv_address = (TextView) view.findViewById(R.id.item_checkin_address);

        }

        public void setValue(View view, AttendanceSubDALEx dalex, int position) {
            tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwattendtime()));
            // Type 0 selects the green icon and the first duty label; every other type selects the
            // orange icon and the second label.
            iv_status.setImageResource(dalex.getXwattendtype() == 0 ? R.drawable.checkin_green : R.drawable.checkin_orange);
            tv_duty.setText(dalex.getXwattendtype() == 0 ? "上班" : "下班");
            tv_time.setText(CommonUtil.dateToHHmm(dalex.getXwattendtime()));
            tv_username.setText(dalex.getXwusername());
            tv_address.setText(dalex.getXwaddress());
            // The text and visibility of the remark view are both set from the remark.
            tv_remark.setText(dalex.getXwremark());
            tv_remark.setVisibility(TextUtils.isEmpty(dalex.getXwremark())? View.GONE:View.VISIBLE);
            setPhoto(dalex);
        }

        private void setPhoto(final AttendanceSubDALEx dalex) {
            // The placeholder is always set first and any click listener from a previous bind is
            // cleared, so a tap on the placeholder goes to the row; with an empty image id nothing
            // is loaded.
            iv_photo.setImageResource(R.drawable.bg_chatgroup_icon);
            iv_photo.setOnClickListener(null);
            iv_photo.setClickable(false);
            // The preview listener is attached only when a load starts, so while busy the photo
            // stays unclickable until loadVisableImage rebinds it. The preview opens the image id
            // as remote in a one-element uris array at index 0.
            if (!isBusy() && !TextUtils.isEmpty(dalex.getXwimage())) {
                    imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(dalex.getXwimage()), iv_photo, options);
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
