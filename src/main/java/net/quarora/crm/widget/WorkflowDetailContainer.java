/*
 * Turns a map of labels to values into child rows, one per entry, added in the map's own iteration
 * order. Entries under the image-attachment key become a grid of photos whose taps open
 * ImagePreviewActivity. Every other entry becomes a read-only, multi-line LabelEditText showing
 * the key as label.
 */
package net.quarora.crm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.ui.ImagePreviewActivity;
import net.quarora.crm.ui.adapter.WorkflowAttachedPhotosAdapter;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

@SuppressLint("NewApi")
public class WorkflowDetailContainer extends LinearLayout {

	public WorkflowDetailContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Appends to any existing children without removing them, so calling it twice shows both sets
	 * of rows.
	 */
	public void setDetails(Map<String, String> map) {
		Iterator<String> keyIter = map.keySet().iterator();
		while (keyIter.hasNext()) {
			String key = keyIter.next();
			View view = initDetailItem(key, map.get(key));
			addView(view);
		}
	}
	/**
	 * Holds the comma-split URLs of the last attachment entry built. The grid's click listener
	 * reads this field at tap time rather than a copy taken when the row was built.
	 */
	String[] urls;
	private View initDetailItem(String key, String value) {
		View view = null;
		if ("图片附件".equals(key)){
			view = LayoutInflater.from(getContext()).inflate(R.layout.layout_workflow_attachedimage, this, false);
			// An empty or null value still yields the inflated row, only hidden, so setDetails can
			// add every returned view unconditionally.
			if(TextUtils.isEmpty(value)){
				view.setVisibility(View.GONE);
			}else {
				// For example, "a.jpg,b.jpg" gives two URLs; tapping position 1 sends
				// defaultPosition 1 together with both URLs, marked as not local.
				urls = value.split(",");
				NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.workflow_photos_gridview);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent intent = new Intent();
						intent.setClass(getContext(), ImagePreviewActivity.class);
						intent.putExtra("defaultPosition", position);
						intent.putExtra("uris", urls);
						intent.putExtra("isLocal", false);
						getContext().startActivity(intent);
					}
				});
				WorkflowAttachedPhotosAdapter adapter = new WorkflowAttachedPhotosAdapter(getContext(), urls);
				gridView.setAdapter(adapter);
			}
		}else {
			LabelEditText detailItem = new LabelEditText(getContext());
			detailItem.setLabel(key);
			detailItem.setValue(value);
			detailItem.setIsReadOnly(true);
			detailItem.setSingleline(false);
			view = detailItem;
		}
		return view;
	}

}
