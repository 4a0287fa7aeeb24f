/*
 * Lets the user pick a customer on a chooser screen and holds the chosen CustomerDALEx, whose id
 * is the field value. The constructor builds a result listener, registers it with the host
 * activity, and makes a tap on the content launch the chooser through that same listener, so the
 * result comes back here. Values can also come from an id, an id and name pair, a business record
 * or a card name, and most of these paths end by setting the customer and the shown name.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.CustomerChooserActvity;
import net.quarora.crm.widget.OnActivityResultListener;

public class ContentCustomerSelect extends ContentBase {

	public static final int FieldType = 17;

	CustomerDALEx customer;
	OnSelectedEventListener onSelectedListener;
	OnActivityResultListener resultListener;

	public ContentCustomerSelect(Context context) {
		super(context);
		this.setViewByType(2);
		
		this.setClickMode(true);
		final int requestCode = 102;
		// The host context must be a BasicSherlockActivity, or the cast fails. The listener is
		// built before the click handler, so resultListener is already set when a tap launches the
		// chooser.
		resultListener = new OnActivityResultListener((BasicSherlockActivity) this.getContext(), requestCode) {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if(resultCode == Activity.RESULT_OK){
					// A RESULT_OK result is expected to carry the chosen customer under
					// "customer_selected". Any other result code leaves the field unchanged.
					customer = (CustomerDALEx) data.getSerializableExtra("customer_selected");
					setFieldValue(customer);
					
					if(onSelectedListener != null){
						onSelectedListener.onSelected(customer);
					}
				}
			}
		};
		setContentListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ContentCustomerSelect.this.getContext(), CustomerChooserActvity.class);
				resultListener.startActivity(i);
			}
		});
		
		BasicSherlockActivity activity = (BasicSherlockActivity) this.getContext();
		// Registering lets the activity route results for request code 102 to this field.
		activity.registerOnActivityResultListener(resultListener);
	}

	@Override
	protected String makeMessagePrefix() {
		return "请选择";
	}
	
	public void setFieldDescript(FieldDescriptDALEx descript){
		super.setFieldDescript(descript);
		this.setMaxLength(999);
	}
	
	/**
	 * A non-empty id whose customer is not found locally still sets content and a customer holding
	 * only that id, but the shown name stays as it was.
	 */
	public void setFieldValue(String value){
		// An empty id leaves both content and customer untouched.
		if(!TextUtils.isEmpty(value)){
			content = value;
			CustomerDALEx temp = CustomerDALEx.get().queryById(value);
			if(temp != null)
				this.setFieldValue(temp);
			else {
				this.customer = new CustomerDALEx();
				this.customer.setXwcustid(value);
			}
		}
	}
	/**
	 * A business card gives the company's name, not a customer: the name shows as typed.
	 */
	@Override
	public void setVCardValue(String[] vcardValue) {
		if (vcardValue != null && vcardValue.length > 0) {
			setByCustname(vcardValue[0]);
		}
	}
	public void setByCustname(String custname){
		if(!TextUtils.isEmpty(custname)){
			super.setValue(custname);
		}
	}
	public void setFieldValue(CustomerDALEx customer){
		this.customer = customer;
		// The customer must not be null here. Its name becomes the shown text, and its id is what
		// getFieldValue returns.
		super.setValue(customer.getXwcustname());
	}
	public void setFieldValue(BusinessDALEx opp){
		String custid = opp.getXwcustid();
		String custname = opp.getXwcustname();
		setFieldValue(custid, custname);
	}
	
	public void setFieldValue(String custid, String custname){
		if(!TextUtils.isEmpty(custid)){
			content = custid;
			CustomerDALEx temp = CustomerDALEx.get().queryById(custid);
			// Unlike the single-id overload, an unknown id still gets a shown name, because the
			// passed custname goes into a new CustomerDALEx along with the id.
			if(temp == null){
				temp = new CustomerDALEx();
				temp.setXwcustid(custid);
				temp.setXwcustname(custname);
			}
			this.setFieldValue(temp);
		}
	}
	
	public String getFieldValue(){
		// With no customer, the value is an empty string, not null. A name set only through
		// setByCustname is not returned here.
		if(this.customer == null)
			return "";
		return this.customer.getXwcustid();
	}
	
	public CustomerDALEx getCustomer(){
		return this.customer;
	}
	
	public void setOnSelectedEventListener(OnSelectedEventListener listener){
		this.onSelectedListener = listener;
	}
	
	public static interface OnSelectedEventListener{
		public void onSelected(CustomerDALEx customer);
	}

}
