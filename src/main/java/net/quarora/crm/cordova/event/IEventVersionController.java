/*
 * Plugin event that checks whether the plugin and a page exist, and installs the plugin while
 * reporting start, download, completion or failure to a listener.
 */
package net.quarora.crm.cordova.event;

public interface IEventVersionController extends IPluginEvent {
  public static final String EventId = "IEventVersionController";

  public interface OnInstallListener {
    void onInstallStart();
    void onDownloadComplete();
    void onInstallComplete();
    void onInstallFailed(String reason);
  }

  boolean checkPluginExsit();
  boolean installPlugin(OnInstallListener listener);
  boolean checkPageExsit(String pageurl);
}
