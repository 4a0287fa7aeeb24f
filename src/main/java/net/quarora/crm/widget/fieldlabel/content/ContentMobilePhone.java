/*
 * A telephone field that adds a message button. setMessageButton shows the button only when the
 * field holds a number, and a tap opens an SMS compose screen addressed to that number.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import net.quarora.crm.R;

public class ContentMobilePhone extends ContentTelephone {

	public ContentMobilePhone(Context context) {
		super(context);
		setViewByType(7);
	}
	
	@Override
	public void setMessageButton() {
		// The number is read once here, so the button keeps sending to it until setMessageButton
		// runs again after the value changes.
		final String telStr = getFieldValue();
		if(TextUtils.isEmpty(telStr)){
			getMultiOption2().setVisibility(View.GONE);
		}
		else{
			getMultiOption2().setVisibility(View.VISIBLE);
			getMultiOption2().setImageResource(R.drawable.img_contact_message);
			
			getMultiOption2().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(!(TextUtils.isEmpty(telStr))){
							Uri uri = Uri.parse("smsto:"+telStr);
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						getContext().startActivity(it);
					}
				}
			});
		}
	}
	
	public void hideMessageButton(){
		getMultiOption2().setVisibility(View.GONE);
	}

}
