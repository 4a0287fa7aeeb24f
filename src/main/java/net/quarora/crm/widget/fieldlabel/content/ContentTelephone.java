package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import net.quarora.crm.R;

/**
 * A phone number field with a button that dials it; subclasses add a message button in
 * setMessageButton.
 */
public class ContentTelephone extends ContentBase {

	public static final int FieldType = 8;

	public ContentTelephone(Context context) {
		super(context);
		setViewByType(TYPE_TELEPHONE);
	}

	@Override
	public void setFieldValue(String value) {
		super.setFieldValue(value);
		// The buttons follow the value, so they are rebuilt each time it is set.
		setCallButton();
		setMessageButton();
	}

	private void setCallButton() {
		// With no number the whole option row is hidden, the message button included.
		if (TextUtils.isEmpty(getFieldValue())) {
			getMultiOptionLayout().setVisibility(View.GONE);
			return;
		}
		getMultiOptionLayout().setVisibility(View.VISIBLE);
		getMultiOption().setVisibility(View.VISIBLE);
		getMultiOption().setImageResource(R.drawable.img_contact_phone);
		getMultiOption().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callNumber();
			}
		});
	}

	/**
	 * A fixed line takes no messages.
	 */
	public void setMessageButton() {
		getMultiOption2().setVisibility(View.GONE);
	}
}
