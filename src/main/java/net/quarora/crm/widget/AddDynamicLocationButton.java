/*
 * A tappable location chip for a post. It shows a placeholder with a grey pin when no address is
 * set, or the address with a red pin and a cancel icon. Tapping the chip or the pin asks the
 * hosting MultiMediaActivity to pick a place on a map, passing the current address. The cancel
 * icon clears the address through setLocation.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.ui.MultiMediaActivity;

public class AddDynamicLocationButton extends LinearLayout implements View.OnClickListener {

    ImageView iv_location;
    TextView tv_address;
    ImageView iv_cancel;
    String addressInfo;

    public AddDynamicLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_adddynamic_location, this);
        iv_location = (ImageView)findViewById(R.id.adddynamic_location_img);
        tv_address = (TextView)findViewById(R.id.adddynamic_location_text);
        iv_cancel = (ImageView)findViewById(R.id.adddynamic_location_cancel);
        // Called after the views are found, because the overridden setOnClickListener also
        // attaches the listener to iv_location.
        setOnClickListener(this);
        iv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLocation("");
            }
        });
    }

    public void setLocation(String addressInfo){
        this.addressInfo = addressInfo;
        if (TextUtils.isEmpty(addressInfo)){
            iv_cancel.setVisibility(GONE);
            tv_address.setText("所在位置");
            iv_location.setImageResource(R.drawable.img_locationgray);
        } else {
            // A single segment is shown whole; otherwise the third segment is shown, so "a;b;c"
            // shows c.
            String[] array = addressInfo.split(";");
            String address;
            if (array.length == 1){
                address = array[0];
            }else {
                address = array[2];
            }
            tv_address.setText(address);
            iv_cancel.setVisibility(VISIBLE);
            iv_location.setImageResource(R.drawable.img_locationred);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        iv_location.setOnClickListener(l);
    }

    @Override
    public void onClick(View v) {
        // Any failure, such as a host that is not a MultiMediaActivity, is caught and printed, and
        // the tap then does nothing.
        try {
            MultiMediaActivity activity = (MultiMediaActivity) getContext();
            activity.pickFromMapView(addressInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
