/*
 * Plugin event that loads plugin pages, by URL or from an Intent, and reads the parameters passed
 * between pages.
 */
package net.quarora.crm.cordova.event;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IEventNavigation extends IPluginEvent {
  public static final String EventId = "IEventNavigation";

  void loadPage(String pageurl);
  void loadPage(Intent data);
  void getParams(Intent intent);
  JSONObject getParams(JSONArray keysarray, boolean nojson);
}
