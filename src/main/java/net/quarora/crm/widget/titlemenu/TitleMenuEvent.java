/*
 * Callbacks fired when a title-menu item becomes selected or returns to normal.
 */
package net.quarora.crm.widget.titlemenu;

public interface TitleMenuEvent {

    void onSelect();

    void onNormal();
}
