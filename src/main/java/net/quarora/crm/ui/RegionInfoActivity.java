/*
 * Lists one level of regions from RegionInfoDALEx by parent id and lets the user go down level by
 * level. Each screen passes itself and the field name to CrmObjectCache in onCreate. A tap on a
 * region with regions under it opens another instance with the same field name; a tap on one
 * without stores the choice in the cache, broadcasts it and calls cleanRegionPage. The field name
 * travels through every level, so the receiver can tell which form field the region is for.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.RegionInfoDALEx;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * 地区选择, one level a screen: the regions under "parentid" (the top level without it). A region
 * with regions under it opens the next level; one without is the choice: it is kept in
 * CrmObjectCache with the field it is for ("fieldName") and sent as the Region_Choice broadcast
 * ("regionid", "regionname", "fieldName"), and all the levels close.
 */
public class RegionInfoActivity extends BasicSherlockActivity {

	public static final String Tag_ParentId = "parentid";
	/**
	 * The same key, "regionname", also carries the chosen name in the broadcast.
	 */
	public static final String Tag_ParentName = "regionname";
	public static final String Tag_FieldName = "fieldName";

	private String fieldName;
	private List<RegionInfoDALEx> regions = new ArrayList<RegionInfoDALEx>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_info);
		String parentid = getIntent().getStringExtra(Tag_ParentId);
		String parentName = getIntent().getStringExtra(Tag_ParentName);
		fieldName = getIntent().getStringExtra(Tag_FieldName);
		// Each level is handed to the cache with the field it serves.
		CrmObjectCache.getInstance().putRegionCache(this, fieldName);

		// The top level has no parent name, so it gets the general title.
		getDefaultNavigation().setTitle(TextUtils.isEmpty(parentName) ? "选择地区" : parentName);
		getDefaultNavigation().getRightButton().hide();

		// At the top level parentid is null; a null result leaves the list empty and the screen
		// shows no rows.
		List<RegionInfoDALEx> list = RegionInfoDALEx.get().queryByParentid(parentid);
		if (list != null) {
			regions = list;
		}
		ListView listView = (ListView) findViewById(R.id.region_info_list);
		listView.setAdapter(new RegionAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same regions list the adapter reads.
				onRegion(regions.get(position));
			}
		});
	}

	private void onRegion(RegionInfoDALEx region) {
		// Decided on each tap: a region counts as the choice only when its children query returns
		// null or an empty list.
		List<RegionInfoDALEx> children = RegionInfoDALEx.get().queryByParentid(region.getRegionid());
		if (children != null && !children.isEmpty()) {
			Intent intent = new Intent(this, RegionInfoActivity.class);
			intent.putExtra(Tag_ParentId, region.getRegionid());
			intent.putExtra(Tag_ParentName, region.getRegionname());
			intent.putExtra(Tag_FieldName, fieldName);
			startActivity(intent);
			return;
		}
		// The cache is updated before the broadcast goes out, so a receiver that reads the cache
		// already finds the choice.
		CrmObjectCache cache = CrmObjectCache.getInstance();
		cache.setSelectedRegionid(region.getRegionid());
		cache.setRegionFieldName(fieldName);
		Intent choice = new Intent(BroadcastConstants.REGION_Choice);
		choice.putExtra("regionid", region.getRegionid());
		choice.putExtra("regionname", region.getRegionname());
		choice.putExtra("fieldName", fieldName);
		sendBroadcast(choice);
		cache.cleanRegionPage();
	}

	class RegionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return regions.size();
		}

		@Override
		public RegionInfoDALEx getItem(int position) {
			return regions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; the adapter has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view handed back for reuse is filled again rather than inflated anew.
			if (convertView == null) {
				convertView = LayoutInflater.from(RegionInfoActivity.this).inflate(R.layout.item_region_info, parent, false);
			}
			((TextView) convertView.findViewById(R.id.item_region_name)).setText(getItem(position).getRegionname());
			return convertView;
		}
	}
}
