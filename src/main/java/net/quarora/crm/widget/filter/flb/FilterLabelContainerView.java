/*
 * Lays the content view of the open filter button over the list on a half-transparent black
 * backdrop, and is itself gone while no view is open. Content views are registered by id with
 * addContentView. A button event with selected true and a known id shows that view. A false event
 * for the open id, for null or for the empty id hides it. Every show and hide is announced with
 * onViewShow so the buttons stay in step. showingId holds the one open id, or null when nothing is
 * open.
 */
package net.quarora.crm.widget.filter.flb;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmObjectCache;

/**
 * Lies over the list and shows the content view of the selected filter button on a dimmed
 * backdrop; it is gone while no view is open. A tap on the backdrop closes the open view.
 */
public class FilterLabelContainerView extends FrameLayout implements IFilterEvent {

    private String eventId = UUID.randomUUID().toString();
    private FilterEventBus eventBus;
    private Map<String, View> contents = new LinkedHashMap<String, View>();
    private View backdrop;
    private String showingId;

    public FilterLabelContainerView(Context context) {
        super(context);
        init(context);
    }

    public FilterLabelContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        backdrop = new View(context);
        // An alpha of 0x80 is about half opacity over black.
        backdrop.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        backdrop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied before hideContent clears showingId.
                String id = showingId;
                if (id != null && eventBus != null) {
                    // Tells the buttons to unselect. The bus skips the sender, so the container
                    // hides the view itself on the next line.
                    eventBus.onButtonEvent(eventId, id, false);
                }
                hideContent();
            }
        });
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden until a view is shown.
        setVisibility(View.GONE);
    }

    /**
     * A view that already has a parent stays where it is and is only shown and hidden.
     */
    public void addContentView(String viewId, View view) {
        if (viewId == null || view == null) return;
        contents.put(viewId, view);
        // ViewGroup.addView throws for a child that already has a parent, so such a view is only
        // tracked and toggled.
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        view.setVisibility(View.GONE);
    }

    public void setBusid(String busid) {
        if (eventBus != null) {
            eventBus.unRegisterEvent(this);
        }
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
    }

    private void showContent(String viewId) {
        // Showing the view that is already open does nothing and sends no event.
        if (viewId.equals(showingId)) return;
        if (showingId != null) {
            // The old view is hidden first, so its close is announced before the new one opens.
            hideContent();
        }
        for (Map.Entry<String, View> entry : contents.entrySet()) {
            // Every other registered view is hidden, so only one shows at a time.
            entry.getValue().setVisibility(entry.getKey().equals(viewId) ? View.VISIBLE : View.GONE);
        }
        showingId = viewId;
        setVisibility(View.VISIBLE);
        if (eventBus != null) {
            eventBus.onViewShow(eventId, viewId, true);
        }
    }

    private void hideContent() {
        String id = showingId;
        // With nothing open there is nothing to hide and no event is sent.
        if (id == null) return;
        showingId = null;
        View view = contents.get(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        setVisibility(View.GONE);
        if (eventBus != null) {
            eventBus.onViewShow(eventId, id, false);
        }
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void onButtonEvent(String buttonid, boolean selected) {
        // An id that was never added is ignored, so a button without a registered view opens
        // nothing.
        if (selected && contents.containsKey(buttonid)) {
            showContent(buttonid);
        } else if (!selected && ("".equals(buttonid) || buttonid == null || buttonid.equals(showingId))) {
            hideContent();
        }
    }

    @Override
    public void onViewShow(String viewid, boolean show) {
    }

    @Override
    public void onOrderEvent(IFilterModel model) {
    }

    @Override
    public void onSubmit(IFilterModel model) {
    }

    @Override
    public void onSubmit(List<IFilterModel> models) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCancel(IFilterModel model) {
    }
}
