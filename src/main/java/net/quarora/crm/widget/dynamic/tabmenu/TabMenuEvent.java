/*
 * Callback for a chosen tab entry; the container calls onSelect after dismissing the menu.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

public interface TabMenuEvent {
    public void onSelect();
}
