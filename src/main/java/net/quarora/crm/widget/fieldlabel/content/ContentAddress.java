/*
 * Address field whose text is filled in from a map screen. On construction it registers a listener
 * with the hosting MultiMediaActivity, and each map result sets the field to the returned address.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import net.quarora.crm.ui.MultiMediaActivity;

public class ContentAddress extends ContentBase {
	public static final int FieldType = 16;

	public ContentAddress(Context context) {
		super(context);
		setViewByType(8);

		// The context must be a MultiMediaActivity or this cast throws. The listener field is
		// already set here because field initializers run before the rest of the constructor body.
		MultiMediaActivity activity = (MultiMediaActivity) getContext();
		activity.setOnMapViewResult(onMapResultListener);
	}

	@Override
	public void setFieldValue(String value) {
		super.setFieldValue(value);
	}

	public String getFieldValue() {
		return super.getFieldValue();
	}

	MultiMediaActivity.OnMapResultListener onMapResultListener = new MultiMediaActivity.OnMapResultListener() {
		@Override
		public void onMapViewResult(double latitude, double longitude,
				String scale, String address) {
			setFieldValue(address);
		}
	};
}
