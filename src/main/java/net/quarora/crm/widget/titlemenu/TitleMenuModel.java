package net.quarora.crm.widget.titlemenu;

/**
 * One entry of the title menu: its label (also its id), counts, selection and event.
 */
public class TitleMenuModel implements ITitleMenuModel {

    /**
     * The menu event under the model's name; it is the package's TitleMenuEvent, so either type
     * can be passed in.
     */
    public interface TitleMenuEvent extends net.quarora.crm.widget.titlemenu.TitleMenuEvent {
    }

    /**
     * Only the counts and the selection change after construction; the label, and with it the id,
     * stays fixed.
     */
    private String text;
    private int total;
    private int unread;
    private boolean selected;
    private net.quarora.crm.widget.titlemenu.TitleMenuEvent event;

    /**
     * A model without counts: unread and total both start at 0.
     */
    public TitleMenuModel(String text, boolean selected, net.quarora.crm.widget.titlemenu.TitleMenuEvent event) {
        this(text, 0, 0, selected, event);
    }

    /**
     * Unread comes before total here, unlike the getters' order; swapping the two ints still
     * compiles.
     */
    public TitleMenuModel(String text, int unread, int total, boolean selected, net.quarora.crm.widget.titlemenu.TitleMenuEvent event) {
        this.text = text;
        this.unread = unread;
        this.total = total;
        this.selected = selected;
        this.event = event;
    }

    /**
     * The label is the id, so two entries with the same text share an id.
     */
    @Override
    public String getModelId() {
        return text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    @Override
    public net.quarora.crm.widget.titlemenu.TitleMenuEvent getEvent() {
        return event;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
