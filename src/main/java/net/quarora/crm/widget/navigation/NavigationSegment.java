/*
 * Hosts a segmented control in the center slot of a navigation container. setCenterView inflates
 * the layout and keeps its CustomerSegment. add collects segments created by that control and
 * notes which one starts selected. build passes the list over and shows the control, or hides it
 * when nothing was added. add dereferences segment, so it throws a NullPointerException unless
 * setCenterView has already run.
 */
package net.quarora.crm.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.widget.CustomerSegment;

public class NavigationSegment extends NavigationContainer {

    List<CustomerSegment.Segment> segments = new ArrayList<CustomerSegment.Segment>();
    int defaultSelectPosition = 0;
    CustomerSegment segment;


    public NavigationSegment(Context context) {
        super(context);
    }

    public NavigationSegment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    public View setCenterView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.navigation_segment, null);
        segment = (CustomerSegment)root.findViewById(R.id.navigation_segment_sg);
        return root;
    }

    public NavigationSegment add(String title, CustomerSegment.OnSegmentSelectedListener listener, boolean isDefaultSelect) {
        segments.add(segment.initSegment(title, listener));
        if(isDefaultSelect) {
            // If several calls pass true, the last one wins; with none, position 0 starts
            // selected.
            defaultSelectPosition = segments.size() - 1;
        }
        return this;
    }

    @Override
    public NavigationContainer build() {
        if(segments.size() != 0) {
            segment.addSegment(getContext(), segments, defaultSelectPosition);
            segment.setVisibility(View.VISIBLE);
        } else {
            segment.setVisibility(View.GONE);
        }
        return this;
    }
}
