/*
 * Shows a region picked on the region pages and keeps its id as the field value. A click registers
 * the choice receiver and opens RegionInfoActivity with this field's name. The receiver acts on a
 * REGION_Choice broadcast only when its fieldName matches, then unregisters itself and stores the
 * region name for display and the region id in content. setFieldValue instead finds the name in
 * the local region table by id.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import net.quarora.crm.data.dalex.RegionInfoDALEx;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.ui.RegionInfoActivity;

/**
 * 所在地区: a region picked on the region pages (RegionInfoActivity), which announce the region
 * chosen for the field by the REGION_Choice broadcast; the value is the region's id.
 */
public class ContentRegion extends ContentBase {

	public ContentRegion(Context context) {
		super(context);
		setViewByType(TYPE_SELECT);
		setContentListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().registerReceiver(choice, new IntentFilter(BroadcastConstants.REGION_Choice));
				Intent i = new Intent(getContext(), RegionInfoActivity.class);
				i.putExtra(RegionInfoActivity.Tag_FieldName, descript.getXwfieldname());
				getContext().startActivity(i);
			}
		});
	}

	private final BroadcastReceiver choice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matching on the field name keeps a broadcast meant for another field from filling
			// this one.
			if (descript.getXwfieldname().equals(intent.getStringExtra("fieldName"))) {
				context.unregisterReceiver(this);
				setValue(intent.getStringExtra("regionname"));
				content = intent.getStringExtra("regionid");
			}
		}
	};

	@Override
	protected String makeMessagePrefix() {
		return "请选择";
	}

	@Override
	public void setFieldValue(String id) {
		// An id that is not in the table shows an empty name but is still kept as the value.
		RegionInfoDALEx region = RegionInfoDALEx.get().findById(id);
		setValue(region == null ? "" : region.getRegionname());
		content = id;
	}

	@Override
	public String getFieldValue() {
		return content == null ? "" : content;
	}
}
