/*
 * Data for one title-menu row: its id, label, counts, selection flag and event callback.
 */
package net.quarora.crm.widget.titlemenu;

public interface ITitleMenuModel {

    String getModelId();

    String getText();

    int getTotal();

    int getUnread();

    TitleMenuEvent getEvent();

    boolean isSelected();

    void setSelected(boolean selected);
}
