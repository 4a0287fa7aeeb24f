/*
 * Binds a list of daily reports to item_daily_info rows. getView reuses a ViewHolder per row, and
 * setValue fills the text, sender photo, copy-to and reviewer labels and comment views. getView
 * then shows or hides the week header by comparing the row's week string with the row above. One
 * black and one blue span, made in the constructor, colour the labels of every row. The
 * add-comment button does no work here: it posts a UI_addComment message with the report id to the
 * Handler given to the constructor, whose owner acts on it.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmApplication;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.WeeklyCommentDALEx;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.xwimageloader.cache.CrmImageLoader;
import net.quarora.crm.widget.CommentCopyTextView;
import net.quarora.crm.widget.CopyTextView;

/**
 * 日报详情
 */
public class DailyInfoAdapter extends BaseAdapter {
	private Context context;

	private List<DailyDALEx> data;

	CrmImageLoader imageLoader;

	/**
	 * The what-code that the owner of the constructor's Handler checks to recognise add-comment
	 * taps.
	 */
	public final static int UI_addComment = 0x1041;

	ForegroundColorSpan blackSpan;

	ForegroundColorSpan blueSpan;

	Handler handler;

	ContactDALEx me;

	/**
	 * The list is kept by reference, so later changes to it show after notifyDataSetChanged; the
	 * current account's contact and both colour spans are resolved once here.
	 */
	public DailyInfoAdapter(Context context, List<DailyDALEx> datasource,
			Handler handler) {
		this.context = context;
		this.data = datasource;
		this.handler = handler;
		imageLoader = CrmApplication.getImageLoader();
		me = ContactDALEx.get().queryByUsernumber(
				CrmAppContext.getInstance().getLastAccount());
		blackSpan = new ForegroundColorSpan(context.getResources().getColor(
				R.color.black));
		blueSpan = new ForegroundColorSpan(context.getResources().getColor(
				R.color.font_blue));
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DailyDALEx getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views looked up once; a recycled row gets its holder back
		// from the tag, so binding must reset every field it uses.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_daily_info, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DailyDALEx dalex = getItem(position);
		// All fields are bound first; the header rules below only change visibility.
		holder.setValue(convertView, dalex, holder, position);

		// With weeks W10, W10, W11: row 0 shows the header and hides its top line, row 1 matches
		// row 0 so its header hides and the margin shows, and row 2 differs so its header returns.
		if (position != 0) {
			String datePre = getItem(position - 1).getWeekOfYear();
			String dateNow = getItem(position).getWeekOfYear();

			if (datePre.equals(dateNow)) {
				holder.layout_date.setVisibility(View.GONE);
				holder.marginView.setVisibility(View.VISIBLE);
			} else {
				holder.layout_date.setVisibility(View.VISIBLE);
				holder.marginView.setVisibility(View.GONE);
			}
			holder.line_top.setVisibility(View.VISIBLE);
		} else {
			holder.line_top.setVisibility(View.INVISIBLE);
			holder.layout_date.setVisibility(View.VISIBLE);
			holder.marginView.setVisibility(View.GONE);
		}
		return convertView;
	}

	// 评论
	private void setCommentLayout(ViewHolder holder, DailyDALEx dailydalex) {
		// A recycled row still holds the previous report's comment views, so they are removed
		// first; with zero comments the container is only hidden.
		holder.layout_comment.removeAllViews();
		if (dailydalex.getComments().size() == 0) {
			holder.layout_comment.setVisibility(View.GONE);
		} else {
			holder.layout_comment.setVisibility(View.VISIBLE);
			for (int i = 0; i < dailydalex.getComments().size(); i++) {
				WeeklyCommentDALEx bean = dailydalex.getComments().get(i);
				// A new CommentCopyTextView is built for each comment, in list order, on every
				// bind.
				CommentCopyTextView tv_comment = new CommentCopyTextView(
						context);
				tv_comment.setComment(bean.getXwsendername(),
						bean.getXwcontent());
				holder.layout_comment.addView(tv_comment);
			}
		}
	}

	// 抄送人
	private void setCC(ViewHolder holder, DailyDALEx dailydalex) {
		// A null or empty copy-to name hides the whole line.
		if (TextUtils.isEmpty(dailydalex.getCcsname())) {
			holder.tv_cc.setVisibility(View.GONE);
		} else {
			holder.tv_cc.setVisibility(View.VISIBLE);
			String starttitle = "抄送人：";
			String ccname = starttitle + dailydalex.getCcsname();
			// With a copy-to name of AB the text is 抄送人：AB, six characters: black covers 0 to 4,
			// the label, and blue covers 4 to 6, the names.
			SpannableStringBuilder stylecc = new SpannableStringBuilder(ccname);
			stylecc.setSpan(blackSpan, 0, starttitle.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			stylecc.setSpan(blueSpan, starttitle.length(), ccname.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_cc.setText(stylecc);
		}
	}

	// 批阅人
	private void setReviewers(ViewHolder holder, DailyDALEx dailydalex) {
		if (TextUtils.isEmpty(dailydalex.getReviewersname())) {
			holder.tv_reviewers.setVisibility(View.GONE);
		} else {
			holder.tv_reviewers.setVisibility(View.VISIBLE);
			String starttitle1 = "批阅人：";
			String reviewersname = starttitle1 + dailydalex.getReviewersname();
			SpannableStringBuilder stylereviewers = new SpannableStringBuilder(
					reviewersname);
			// Same split as the copy-to line: the four-character label is black and the names
			// after it blue, using the same two span objects as every other row.
			stylereviewers.setSpan(blackSpan, 0, starttitle1.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			stylereviewers.setSpan(blueSpan, starttitle1.length(),
					reviewersname.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_reviewers.setText(stylereviewers);
		}
	}

	/**
	 * Holds the row's child views after one findViewById pass, so later binds skip the lookups.
	 */
	class ViewHolder {
		RelativeLayout layout_common;
		TextView tv_sendtime;
		LinearLayout layout_date;
		TextView tv_date;
		View marginView;
		ImageView iv_icon;
		TextView tv_sendname;
		CopyTextView tv_content;
		View line_second;
		View line_top;
		TextView tv_reviewers;
		TextView tv_dailydate;
		TextView tv_cc;
		LinearLayout layout_comment;
		LinearLayout btn_addcomment;

		public void init(View convertview) {
			marginView = convertview
					.findViewById(R.id.item_dailyinfo_marginView);
			layout_common = (RelativeLayout) convertview
					.findViewById(R.id.item_dailyinfo_comlayout);

			line_top = convertview.findViewById(R.id.item_dailyinfo_timetopline); // 上方的线
			line_second = convertview
					.findViewById(R.id.item_dailyinfo_timesecondline); // 下方的线
			layout_date = (LinearLayout) convertview
					.findViewById(R.id.item_dailyinfo_timelayout);
			tv_date = (TextView) convertview
					.findViewById(R.id.item_dailyinfo_date);
			tv_sendtime = (TextView) convertview
					.findViewById(R.id.item_dailyinfo_time);

			iv_icon = (ImageView) convertview
					.findViewById(R.id.item_dailyinfo_icon);
			tv_sendname = (TextView) convertview
					.findViewById(R.id.item_dailyinfo_sender);
			tv_content = (CopyTextView) convertview
					.findViewById(R.id.item_dailyinfo_content);
			tv_dailydate = (TextView) convertview
					.findViewById(R.id.item_dailyinfo_type);
			tv_reviewers = (TextView) convertview
					.findViewById(R.id.item_dailyinfo_reviewers);
			tv_cc = (TextView) convertview.findViewById(R.id.item_dailyinfo_cc);
			layout_comment = (LinearLayout) convertview
					.findViewById(R.id.item_dailyinfo_commentlayout);
			btn_addcomment = (LinearLayout) convertview
					.findViewById(R.id.item_dailyinfo_addcommentbtn);

		}

		public void setValue(View convertview, final DailyDALEx dailydalex,
				final ViewHolder holder, final int position) {
			// An empty listener still makes the view clickable, so taps on this area are taken by
			// it instead of reaching the list as an item click.
			layout_common.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			String weekofyear = dailydalex.getWeekOfYear();
			// A null or empty week string clears the header text, so a recycled row does not keep
			// the previous week.
			if (!TextUtils.isEmpty(weekofyear)) {
				tv_date.setText(weekofyear);
			} else {
				tv_date.setText("");
			}

			// The default icon stays unless the sender is found among stored contacts; the sender
			// id is turned into a string for that lookup, which runs on every bind.
			iv_icon.setImageResource(R.drawable.img_contact_default);
			tv_sendtime.setText(CommonUtil.parseOfficeSendtime(dailydalex
					.getXwsendtime()));
			tv_dailydate.setText(CommonUtil.parseOfficeDate(
					dailydalex.getXwdate(), "yyyy-MM-dd"));
			tv_content.setText(dailydalex.getXwcontent());
			if (TextUtils.isEmpty(dailydalex.getXwcontent())) {
				tv_content.setVisibility(View.GONE);
			} else {
				tv_content.setVisibility(View.VISIBLE);
			}
			tv_sendname.setText(dailydalex.getXwsendername());
			ContactDALEx bean = ContactDALEx.get().queryByUsernumber(
					dailydalex.getXwsender() + "");
			if (bean != null) {
				imageLoader.DisplaySecurityThum(bean.getLogourl(), iv_icon);
			}

			setCC(holder, dailydalex); // 抄送人
			setReviewers(holder, dailydalex); // 批阅人
			setCommentLayout(holder, dailydalex); // 评论

			// A new listener on each bind captures this row's report, so a recycled row does not
			// post the id of the report it showed before.
			btn_addcomment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.what = UI_addComment;
					msg.obj = dailydalex.getXwdailyid();// 日报id
					handler.sendMessage(msg);
				}
			});

		}
	}

}
