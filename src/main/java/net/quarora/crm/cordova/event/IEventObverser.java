/*
 * Plugin event for notifications between pages: observers are added, notifications are posted and
 * received, and receiving is switched on or off through register and unregister.
 */
package net.quarora.crm.cordova.event;

import java.util.List;

import net.quarora.crm.cordova.model.ObserverModel;
import net.quarora.crm.cordova.model.ObserverNoticationModel;

public interface IEventObverser extends IPluginEvent {
  public static final String EventId = "IEventObverser";

  void addObservers(List<ObserverModel> obver);

  void postObserverNotification(ObserverNoticationModel noticationModel);

  void onObserverNotifity(ObserverNoticationModel noticationModel);

  void registerObversers();

  void unregisterObversers();
}
