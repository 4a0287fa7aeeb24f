/*
 * Exposes an unread count and an action that shows the message page.
 */
package net.quarora.crm.data.model;

public interface IMessageListModel {

    public int getUnread();

    public void showMessagePage();
}
