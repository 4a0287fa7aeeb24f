/*
 * A product picker field. A tap opens the product selection screen tagged with this field's name,
 * and the result listener sets the chosen product as an option item that shows the product name
 * and uses the product id as its id. Setting a value by id looks the product up locally.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import net.quarora.crm.data.dalex.basedata.ProductinfoDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.ProductSelectActivity;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentProduct extends ContentSingleSelect {

	public final static int FieldType = 12;
	
	public ContentProduct(Context context) {
		super(context);
		
		this.setContentListener(clickListener);
		final int requestCode = 3549;
		try {
			BasicSherlockActivity activity = (BasicSherlockActivity) this.getContext();
			// A failed cast or registration is caught and printed, which leaves the field with no
			// result listener.
			activityResultListener = new OnActivityResultListener(activity, requestCode) {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					if(resultCode == Activity.RESULT_OK){
						ProductinfoDALEx product = (ProductinfoDALEx) data.getSerializableExtra("Tag_Selected");
						String fieldname = data.getStringExtra("Tag_Field");
						// The returned field name must match this field's name, so only the field
						// that launched the screen takes the result.
						if(descript.getXwfieldname().equals(fieldname)){
							ContentProduct.this.setFieldValue(new SingleOptionItem(product.getXwproductname(), product.getXwproductname(), product.getXwproductid()));
						}
					}
				}
			};
			activity.registerOnActivityResultListener(activityResultListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnActivityResultListener activityResultListener;

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Activity activity = (Activity) edt_content.getContext();
			Intent i = new Intent(activity, ProductSelectActivity.class);
			i.putExtra("Tag_Field", descript.getXwfieldname());
			activityResultListener.startActivity(i);
		}
	};
	
	@Override
	public void setFieldValue(String value){
		// An id that is empty or not found locally leaves the field's value unchanged.
		if(!TextUtils.isEmpty(value)){
			ProductinfoDALEx temp = ProductinfoDALEx.get().queryById(value);
			if(temp != null){
				super.setFieldValue(new SingleOptionItem(temp.getXwproductname(), temp.getXwproductname(), temp.getXwproductid()));
			}
		}
	}
	
	@Override
	protected String makeMessagePrefix() {
		return "请选择";
	}

}
