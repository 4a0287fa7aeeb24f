/*
 * Builds a segmented control: addSegment turns a list of Segment objects into equal-width
 * TextViews, with 2-pixel dividers between them, inside a framed LinearLayout. Each Segment keeps
 * its TextView and pressed drawable, and restyles itself in onNormal and onSelected.
 * lastSelectedPosition and segmentsMap let a click restyle the previously selected segment before
 * the new one is selected and its listener is told the position. In Mode.Selected the chosen
 * segment stays highlighted; in Mode.Click, onSelected only installs a touch listener that
 * highlights it while pressed.
 */
package net.quarora.crm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quarora.crm.R;

@SuppressLint({ "UseSparseArrays", "NewApi" })
public class CustomerSegment extends LinearLayout {
	
	HashMap<Integer, Segment> segmentsMap = new HashMap<Integer, Segment>();
	List<Segment> segments = new ArrayList<CustomerSegment.Segment>();
	
	public CustomerSegment(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.btn_frame_r5);

	}
	public enum Mode {
		Click,
		Selected
	}
	// The mode is read each time onSelected runs, so setMode should come before segments are
	// selected.
	Mode mode = Mode.Selected;
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	private int lastSelectedPosition = 0;
	private void setSelectedPosition(int position) {
		lastSelectedPosition = position;
	}

	@SuppressLint("NewApi")
	public void addSegment(Context context, List<Segment> segments, int defaultPosition) {
		// Earlier views and mappings are cleared first, so each call fully replaces the segments.
		segmentsMap.clear();
		this.segments.clear();
		this.segments.addAll(segments);
		removeAllViews();
		if (segments == null || segments.size() == 0) return;
		int size = segments.size();
		for (int position = 0; position < size; position ++) {
			Segment segment = segments.get(position);
			segment.position = position;
			TextView textview = new TextView(context);
			segmentsMap.put(segment.position, segment);
			// The weight of 1 with a width of MATCH_PARENT gives every segment an equal share of
			// the width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			addView(textview, params);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			textview.setSingleLine();
			textview.setText(segment.title);
			boolean isSelected = position == defaultPosition ? true : false; 
			if (size == 0) {
				return;
			} else if (size == 1)	{
				textview.setBackgroundResource(R.drawable.segment_single_press);
				textview.setTextColor(getResources().getColor(R.color.blue_crm));
				return;
			}else if (position != size - 1){

				View line = new View(context);
				line.setBackgroundColor(getResources().getColor(R.color.blue_crm));
				LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
				addView(line, ps);
			}
			// The first segment gets the left-end drawable, the last the right-end one and any in
			// between the center one.
			if (position == 0) {
				segment.setSegmentButton(textview, R.drawable.img_segment_left_press);
			} else if (position == size - 1) {
				segment.setSegmentButton(textview, R.drawable.img_segment_right_press);
			} else {
				segment.setSegmentButton(textview, R.drawable.img_segment_center_press);
			}
			// Every segment starts unhighlighted; only the one at defaultPosition is then
			// selected, and its listener runs during addSegment.
			segment.onNormal();
			if (isSelected) {
				setSelectedPosition(segment.position);
				segment.onSelected();
			}
			
			textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The old segment is found by position in segmentsMap and reset before the new
					// one is selected; clicking the selected segment again calls its listener
					// again.
					if (segmentsMap.get(lastSelectedPosition) != null) {
						segmentsMap.get(lastSelectedPosition).onNormal();
					}
					setSelectedPosition(segment.position);
					segment.onSelected();
				}
			});
		}
	}
	
	public void selectSegment(int position) {
		// Only the upper bound is checked: a negative position selects nothing, sets every segment
		// to normal and leaves lastSelectedPosition unchanged.
		if (position < segments.size()) {
			for (int i = 0; i < segments.size(); i++) {
				if (i == position) {
					setSelectedPosition(position);
					segments.get(i).onSelected();
				} else {
					segments.get(i).onNormal();
				}
			}
		}
	}
	
	public Segment initSegment(String title, OnSegmentSelectedListener listener) {
		return new Segment(title, listener);
	}
	
	public Segment initSegment(String title) {
		return new Segment(title, null);
	}
	
	public class Segment {
		int position;
		String title;
		OnSegmentSelectedListener listener;
		
		int selectResource;
		private TextView textview;
		

		public Segment(String title, OnSegmentSelectedListener listener) {
			this.title = title;
			this.listener = listener;
		}
		
		public void setSegmentButton(TextView textview, int selectResource) {
			this.textview = textview;
			this.selectResource = selectResource;
		}
		
		public void onSelected() {
			if (textview != null) {
				if (mode == Mode.Click) {
					// The touch listener returns false, so the click listener still runs; the
					// segment is highlighted on down and on any action other than up, and reset on
					// up.
					textview.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								textview.setBackgroundResource(selectResource);
								textview.setTextColor(getResources().getColor(R.color.white));
								break;
							case MotionEvent.ACTION_UP:
								textview.setBackgroundResource(0);
								textview.setTextColor(getResources().getColor(R.color.blue_crm));
								break;
							default :
								textview.setBackgroundResource(selectResource);
								textview.setTextColor(getResources().getColor(R.color.white));
								break;
								
							}
							return false;
						}
					});
				} else {
					textview.setBackgroundResource(selectResource);
					textview.setTextColor(getResources().getColor(R.color.white));
				}
				// The listener is only called when a TextView has been attached, so segments
				// without a button never report selection.
				if (listener != null) {
					listener.onSelected(position);
				}
				
			}
		}
		
		public void onNormal() {
			if (textview != null) {
				textview.setBackgroundResource(0);
				textview.setTextColor(getResources().getColor(R.color.blue_crm));
			}
		}
		
	}
	
	public interface OnSegmentSelectedListener {
		public void onSelected(int position);
	}

}
