/*
 * Lays out filter buttons in one horizontal row of equal widths and passes each button's content
 * view to a container view under the button's view id. Buttons and container can be set in either
 * order: addButton hands over content when a container is already set, and setContainerView hands
 * over the content of every button added before it.
 */
package net.quarora.crm.widget.filter.flb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of filter buttons above a list. Each button's content view is handed to the container
 * view, which shows it when the button is selected.
 */
public class FilterLabelTabBar extends LinearLayout {

    private FilterLabelContainerView containerView;
    private List<FilterLabelButton> buttons = new ArrayList<FilterLabelButton>();

    public FilterLabelTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FilterLabelTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setContainerView(FilterLabelContainerView containerView) {
        this.containerView = containerView;
        for (FilterLabelButton button : buttons) {
            addContent(button);
        }
    }

    public void addButton(FilterLabelButton button) {
        buttons.add(button);
        // Zero width with weight 1 gives each button an equal share of the row whatever its text
        // length.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        button.setGravity(Gravity.CENTER);
        addView(button, params);
        addContent(button);
    }

    private void addContent(FilterLabelButton button) {
        // Buttons without a content view, or added before any container, are skipped here;
        // setContainerView catches the second case later.
        if (containerView != null && button.getContentView() != null) {
            containerView.addContentView(button.getViewId(), button.getContentView());
        }
    }
}
