/*
 * Contract for objects that act on one received push message.
 */
package net.quarora.crm.push;

import net.quarora.crm.data.dalex.PushMessageDALEx;

public interface IPushMessageHandler {
    public void handleMessage(PushMessageDALEx response);
}
