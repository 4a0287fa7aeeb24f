/*
 * Plugin event storing whether the host activity is on top or in the background.
 */
package net.quarora.crm.cordova.event;

public interface IEventActivityLifecycle extends IPluginEvent {
  public static final String EventId = "IEventActivityLifecycle";

  void saveStatus(Status status);
  Status getStatus();

  public static enum Status {
    OnTop, OnBackground,
  }
}
