/*
 * Base for plugin events, each identifying itself by an event id string.
 */
package net.quarora.crm.cordova.event;

public interface IPluginEvent {
  String getEventId();
}
