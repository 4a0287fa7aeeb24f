/*
 * Plugin event that shows a progress view with a message and hides it again.
 */
package net.quarora.crm.cordova.event;

public interface IEventProgressView extends IPluginEvent {
  public static final String EventId = "IEventProgressView";

  void show(String message);
  void hide();
}
