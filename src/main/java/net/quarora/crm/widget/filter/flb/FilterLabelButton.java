/*
 * A tab of a filter bar: a text, an icon and an arrow whose images and colours follow the selected
 * state. A click flips that state and sends a button event on the panel's bus with viewId. The
 * container then shows or hides the matching content view, and the other buttons on the same bus
 * unselect. The button also follows the bus back: onViewShow keeps it in step whenever the
 * container opens or closes its view. An order button shows the label of the chosen order and goes
 * back to its Builder text on a cancel. The constructor is protected, so outside code creates a
 * button through Builder.
 */
package net.quarora.crm.widget.filter.flb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;

/**
 * A button of the filter tab bar (or of the navigation bar) that opens its content view in the
 * FilterLabelContainerView. Selecting it tells the bus; the container shows the view, the other
 * buttons unselect. An order button (setOrderType) also shows the name of the chosen order.
 */
public class FilterLabelButton extends LinearLayout implements IFilterEvent, View.OnClickListener {

    private TextView txt;
    private ImageView icon, arrow;

    /**
     * Index 0 unselected, index 1 selected.
     */
    private int[] images = new int[]{R.drawable.conditionsearch_gray_sort, R.drawable.conditionsearch_blue_sort};
    /**
     * Filled in the constructor from resources; like images, index 0 is unselected and index 1 is
     * selected.
     */
    private int[] colors = new int[2];

    private String text = "";
    /**
     * The text given to the Builder, which an order button restores on cancel.
     */
    private String defaultText = "";
    private boolean orderType = false;
    private boolean selected = false;

    private View contentView;
    /**
     * Stays random until setContentView takes the id of a filter view, so a plain view gets an id
     * of its own.
     */
    private String viewId = UUID.randomUUID().toString();
    /**
     * The button's own id on the bus; the bus skips the sender by this id, so the button never
     * receives its own clicks.
     */
    private String eventId = UUID.randomUUID().toString();
    private FilterEventBus eventBus;

    protected FilterLabelButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_filter_button, this);
        txt = (TextView) findViewById(R.id.filter_button_text);
        icon = (ImageView) findViewById(R.id.filter_button_image);
        arrow = (ImageView) findViewById(R.id.filter_button_arrow);
        colors[0] = context.getResources().getColor(R.color.gray_font_2);
        colors[1] = context.getResources().getColor(R.color.blue_crm);
        setOnClickListener(this);
        // Draws the unselected state with the default images before any Builder settings are
        // applied.
        showState();
    }

    protected void setImage(int selectedImage, int unselectedImage) {
        images[1] = selectedImage;
        images[0] = unselectedImage;
        showState();
    }

    protected void setText(String text) {
        this.text = text;
        txt.setText(text);
    }

    /**
     * The view opened by this button. Its id on the bus is the view's own id when it is a filter
     * view, so a container that got the view first (addContentView) shows it for this button.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        if (contentView instanceof FilterLabelConditionView) {
            viewId = ((FilterLabelConditionView) contentView).getViewId();
        } else if (contentView instanceof FilterLabelOrderView) {
            viewId = ((FilterLabelOrderView) contentView).getViewId();
        }
    }

    public View getContentView() {
        return contentView;
    }

    public String getViewId() {
        return viewId;
    }

    public void setBusid(String busid) {
        // The old bus is left first, so a button moved to another busid does not answer both.
        if (eventBus != null) {
            eventBus.unRegisterEvent(this);
        }
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
        // Only a view that is already set joins the bus, so setContentView must run before this
        // call; Builder.create does that.
        if (contentView instanceof FilterLabelConditionView) {
            ((FilterLabelConditionView) contentView).setBusid(busid);
        } else if (contentView instanceof FilterLabelOrderView) {
            ((FilterLabelOrderView) contentView).setBusid(busid);
        }
    }

    private void showState() {
        txt.setTextColor(colors[selected ? 1 : 0]);
        icon.setImageResource(images[selected ? 1 : 0]);
        arrow.setImageResource(selected ? R.drawable.conditionsearch_blue_arrow : R.drawable.conditionsearch_gray_arrow);
    }

    @Override
    public void onClick(View v) {
        // A second click on an open button closes it again.
        selected = !selected;
        showState();
        if (eventBus != null) {
            // The container opens or closes the view with this id, and the other buttons see
            // selected true and unselect.
            eventBus.onButtonEvent(eventId, viewId, selected);
        }
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void onButtonEvent(String buttonid, boolean selected) {
        // Only one view is open at a time: another button opening closes this one.
        if (viewId.equals(buttonid)) {
            this.selected = selected;
        } else if (selected || "".equals(buttonid)) {
            this.selected = false;
        }
        showState();
    }

    @Override
    public void onViewShow(String viewid, boolean show) {
        // Redraws only on a real change. This keeps the button in step whatever closed the view,
        // for example the backdrop or a submit.
        if (viewId.equals(viewid) && selected != show) {
            selected = show;
            showState();
        }
    }

    @Override
    public void onOrderEvent(IFilterModel model) {
        // Reads the label field directly, so only models built on AbstractFilterModel can rename
        // an order button.
        if (orderType && model instanceof AbstractFilterModel) {
            String label = ((AbstractFilterModel) model).label;
            if (label != null) {
                txt.setText(label);
            }
        }
    }

    @Override
    public void onSubmit(IFilterModel model) {
    }

    @Override
    public void onSubmit(List<IFilterModel> models) {
    }

    @Override
    public void onCancel() {
        // A cancel of all filters sets an order button back to its first text; other buttons keep
        // theirs.
        if (orderType) {
            setText(defaultText);
        }
    }

    @Override
    public void onCancel(IFilterModel model) {
    }

    public static class Builder {
        private Context context;
        private String text = "";
        private boolean orderType = false;
        private int selectedImage = R.drawable.conditionsearch_blue_sort;
        private int unselectedImage = R.drawable.conditionsearch_gray_sort;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setOrderType(boolean orderType) {
            this.orderType = orderType;
            return this;
        }

        public Builder setImage(int selected, int unselected) {
            this.selectedImage = selected;
            this.unselectedImage = unselected;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * setImage redraws, so the chosen images show at once. defaultText is set beside text so
         * that a cancel can restore it.
         */
        public FilterLabelButton create() {
            FilterLabelButton button = new FilterLabelButton(context);
            button.setText(text);
            button.defaultText = text;
            button.orderType = orderType;
            button.setImage(selectedImage, unselectedImage);
            button.setContentView(contentView);
            return button;
        }
    }
}
