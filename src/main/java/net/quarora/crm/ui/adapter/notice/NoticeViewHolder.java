/*
 * Inflates and fills one notice list row with its title, description, sender, send time,
 * read-state colours and optional image, and opens NoticeInfoActivity with the notice id on tap.
 * The constructor inflates and resolves the views once. setValue can then run many times as the
 * row is reused, rebinding the click listener to the current notice each time. getContentView
 * gives the inflated root to the list.
 */
package net.quarora.crm.ui.adapter.notice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.ui.NoticeInfoActivity;
import net.quarora.crm.util.CommonUtil;

public class NoticeViewHolder {

	Context context;

	ImageView iv_notice;
	TextView tv_notice_title;
	TextView tv_notice_date;
	TextView tv_notice_sender;
	TextView tv_notice_depict;
	private View rootView;

	public NoticeViewHolder(Context context) {
		this.context = context;
		// Inflated with no parent, so the root's layout params are not resolved against a
		// container here.
		rootView = LayoutInflater.from(context).inflate(R.layout.item_notice_list, null);
		ButterKnife.bind(this, rootView);
		// Views are looked up again by id after the ButterKnife bind, so the fields end up holding
		// the findViewById results.
		init(rootView);
	}

	public void setValue(final NoticeDALEx dalex) {

		// Replaced on every bind, so a reused row opens the notice it shows now rather than an
		// earlier one.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, NoticeInfoActivity.class);
				i.putExtra("noticeid", dalex.getXwnoticeid());
				context.startActivity(i);
			}
		});

		tv_notice_title.setText(dalex.getXwtitle());
		tv_notice_depict.setText(dalex.getXwdescript());
		tv_notice_sender.setText(dalex.getXwsendername());
		String convertTime = CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwsendtime());
		tv_notice_date.setText(convertTime);
		// Receive status 2 gives title and description the gray_font_3 colour and any other value
		// gives gray_font_2. Both branches set a colour, so a reused row never keeps the previous
		// style.
		if (dalex.getXwreceivestatus() == 2) {
			tv_notice_title.setTextColor(context.getResources().getColor(R.color.gray_font_3));
			tv_notice_depict.setTextColor(context.getResources().getColor(R.color.gray_font_3));
		} else {
			tv_notice_title.setTextColor(context.getResources().getColor(R.color.gray_font_2));
			tv_notice_depict.setTextColor(context.getResources().getColor(R.color.gray_font_2));
		}
		// A null or empty image path hides the image view; otherwise it is shown.
		if (TextUtils.isEmpty(dalex.getXwheadimg())) {
			iv_notice.setVisibility(View.GONE);
		} else {
			iv_notice.setVisibility(View.VISIBLE);
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The path is wrapped in the loader's THUM scheme before display. With a null path no load
		// starts and the hidden view keeps whatever image it had.
		if (dalex.getXwheadimg() != null)
			imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(dalex.getXwheadimg()), iv_notice);
	}

	public void init(View view) {
		tv_notice_title = (TextView) view.findViewById(R.id.item_notice_title);
		tv_notice_depict = (TextView) view.findViewById(R.id.item_notice_depict);
		tv_notice_date = (TextView) view.findViewById(R.id.item_notice_date);
		iv_notice = (ImageView) view.findViewById(R.id.item_notice_img);
		tv_notice_sender = (TextView) view.findViewById(R.id.item_notice_sender);
	}

	public View getContentView() {
		return rootView;
	}
}
