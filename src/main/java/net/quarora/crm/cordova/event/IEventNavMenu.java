/*
 * Plugin event that sets the navigation title, installs right-side menu entries from models and
 * shows them as a menu.
 */
package net.quarora.crm.cordova.event;

import java.util.List;

import net.quarora.crm.cordova.model.NavMenuModel;

public interface IEventNavMenu extends IPluginEvent {
  public static final String EventId = "IEventNavMenu";

  void initNavTitle(String title);
  void initNavMenu(List<NavMenuModel> menu);
  void showNavMenu(List<NavMenuModel> menu);
}
