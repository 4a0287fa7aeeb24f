/*
 * Binds one customer system-activity entry into a list row, relying on DynamicSystemViewHolder for
 * the shared row behaviour and supplying the green mark, the row layout, the label text and the
 * tap action. setValue must run before a tap, because it looks up the customer that showEntity
 * hands to CustomerDynamicActivity. The adapter separately calls initHeadView to choose between
 * the date header and the spacer.
 */
package net.quarora.crm.ui.adapter.dynamic.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.ui.CustomerDynamicActivity;
import net.quarora.crm.ui.adapter.dynamic.DynamicSystemViewHolder;
import net.quarora.crm.util.CommonUtil;

/**
 * 系统动态
 */
public class CustomerDynamicSystemViewHolder2 extends DynamicSystemViewHolder {

	/**
	 * Set only by setValue from the entry's customer id, so a tap before any bind sends a null
	 * extra.
	 */
	private CustomerDALEx mCustomer;

	public CustomerDynamicSystemViewHolder2(Context context, ViewGroup list,BaseAdapter adapter,Handler handler ) {
		super(context, list,adapter,handler);
	}

	@Override
	protected Drawable getMarkDrawable() {
		return mContext.getResources().getDrawable(R.drawable.circle_green);
	}

	@Override
	protected View inflaterRootView() {
		return LayoutInflater.from(mContext).inflate(R.layout.item_customer_dynamic_system2, mList, false);
	}

	@Override
	protected int getMarkColor() {
		return mContext.getResources().getColor(R.color.green_crm);
	}

	@Override
	protected void showEntity() {
		// Opens the detail screen for the customer found at the last bind, passed under the
		// "customer" key.
		Intent intent = new Intent(mContext, CustomerDynamicActivity.class);
		intent.putExtra("customer", mCustomer);
		mContext.startActivity(intent);
	}

	@Override
	protected void setLabel(String name) {
		// The label is fixed text and only the name part varies, prefixed with a full-width colon.
		tv_label.setText("客户");
		tv_name.setText("：" + name);
	}

	public void setValue(CustomerDynamicDALEx dalex) {
		tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwsendtime()));
		// The lookup runs on every bind, so a recycled row always points at the customer of the
		// entry it now shows.
		mCustomer = CustomerDALEx.get().queryById(dalex.getXwcustid());
		setSystemLayout(dalex);
	}

	@Override
	public void initHeadView(String datePro, String dateNow) {
		// Nothing changes if the layout lacks either view; datePro must be non-null because equals
		// is called on it. Equal dates show the spacer and hide the header; different dates do the
		// reverse.
		if (null!=timeView && null!=marginView) {
			if (!datePro.equals(dateNow)) {
				timeView.setVisibility(View.VISIBLE);
				marginView.setVisibility(View.GONE);
			}else{
				timeView.setVisibility(View.GONE);
				marginView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setSystemLayout(CustomerDynamicDALEx dalex) {
		// Only types from 800 to 899 fill the time and content, so other types leave these views
		// as a recycled row last set them.
		if (dalex.getXwdynamictype() >= 800 && dalex.getXwdynamictype() < 900) {
			tv_sysdate.setText(CommonUtil.dateToHHmm(dalex.getXwsendtime()));
			// Stored syscontent wins; when it is null or empty, getSystemContent builds the text
			// from the entry.
			if (TextUtils.isEmpty(dalex.getSyscontent())) {
				tv_syscontent.setText(dalex.getSystemContent(dalex));
			} else {
				tv_syscontent.setText(dalex.getSyscontent());
			}

		}
	}

	public void showMarginView() {
		marginView.setVisibility(View.VISIBLE);
	}
}
