package net.quarora.crm.widget.dynamic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.ui.CustomerEditActivity;
import net.quarora.crm.widget.imageview.IconImageView;

/**
 * 客户动态：头部 — the customer's picture, name, person in charge and address above the
 * customer's dynamics; a tap opens the customer for editing.
 */
public class CustomerHeaderLayout extends LinearLayout {

	private IconImageView iv_icon;
	private TextView tv_name;
	private TextView tv_principal;
	private TextView tv_address;
	private CustomerDALEx customer;

	public CustomerHeaderLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_customerdynamic_header, this);
		iv_icon = (IconImageView) findViewById(R.id.custdynamic_header_icon);
		tv_name = (TextView) findViewById(R.id.custdynamic_header_name);
		tv_principal = (TextView) findViewById(R.id.custdynamic_header_principal);
		tv_address = (TextView) findViewById(R.id.custdynamic_header_address);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CustomerEditActivity.class);
				intent.putExtra("customer", customer);
				getContext().startActivity(intent);
			}
		});
	}

	public void setCustomer(CustomerDALEx customer) {
		if (customer == null) return;
		this.customer = customer;
		if (TextUtils.isEmpty(customer.getXwheadphoto())) {
			iv_icon.setImageResource(R.drawable.img_contact_default);
		} else {
			iv_icon.setIcon(customer.getXwheadphoto());
		}
		tv_name.setText(customer.getXwcustname());
		String principal = customer.getXwprincipalname();
		tv_principal.setText(TextUtils.isEmpty(principal) ? "" : "负责人：" + principal);
		tv_address.setText(customer.getXwaddress());
		tv_address.setVisibility(TextUtils.isEmpty(customer.getXwaddress()) ? View.GONE : View.VISIBLE);
	}
}
