package net.quarora.crm.widget.filter.flb;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the events of one filter panel (one busid, see CrmObjectCache.getFilterEventBus) between
 * its buttons, container, condition views, scroll bar and the lists that registered. The first
 * argument of each event is the sender's event id; the sender does not get its own event.
 */
public class FilterEventBus {

    private final List<IFilterEvent> events = new ArrayList<IFilterEvent>();

    public synchronized void registerEvent(IFilterEvent event) {
        // Null and duplicates are ignored, so each listener gets an event once.
        if (event != null && !events.contains(event)) {
            events.add(event);
        }
    }

    public synchronized void unRegisterEvent(IFilterEvent event) {
        events.remove(event);
    }

    /**
     * Listeners may register or leave while an event is handed on, so each event goes to a copy.
     */
    private synchronized List<IFilterEvent> others(String senderId) {
        List<IFilterEvent> result = new ArrayList<IFilterEvent>();
        for (IFilterEvent event : events) {
            // A null sender id reaches every listener.
            if (senderId == null || !senderId.equals(event.getEventId())) {
                result.add(event);
            }
        }
        return result;
    }

    public void onButtonEvent(String senderId, String buttonid, boolean selected) {
        // Handlers run outside the lock, so they may register, leave or send further events.
        for (IFilterEvent event : others(senderId)) {
            event.onButtonEvent(buttonid, selected);
        }
    }

    public void onViewShow(String senderId, String viewid, boolean show) {
        for (IFilterEvent event : others(senderId)) {
            event.onViewShow(viewid, show);
        }
    }

    public void onOrderEvent(String senderId, IFilterModel model) {
        for (IFilterEvent event : others(senderId)) {
            event.onOrderEvent(model);
        }
    }

    public void onSubmit(String senderId, IFilterModel model) {
        for (IFilterEvent event : others(senderId)) {
            event.onSubmit(model);
        }
    }

    public void onSubmit(String senderId, List<IFilterModel> models) {
        for (IFilterEvent event : others(senderId)) {
            // Each listener gets its own list, so one changing it does not affect the others.
            event.onSubmit(new ArrayList<IFilterModel>(models));
        }
    }

    public void onCancel(String senderId) {
        for (IFilterEvent event : others(senderId)) {
            event.onCancel();
        }
    }

    public void onCancel(String senderId, IFilterModel model) {
        for (IFilterEvent event : others(senderId)) {
            event.onCancel(model);
        }
    }
}
