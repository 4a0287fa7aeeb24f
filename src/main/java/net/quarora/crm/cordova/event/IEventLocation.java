/*
 * Plugin event for device location, address display and map picking; location and pickFromMap
 * return nothing and deliver their outcome later through LocationResultCallback.
 */
package net.quarora.crm.cordova.event;

import net.quarora.crm.cordova.model.LocationInfoModel;
import net.quarora.crm.cordova.model.LocationResultModel;

public interface IEventLocation extends IPluginEvent {
  public static final String EventId = "IEventLocation";

  public interface LocationResultCallback {
    void onResult(LocationResultModel result);
  }

  public interface LocationInfoCallback {
    void onResult(LocationInfoModel result);
  }

  void location(LocationResultCallback callback);
  void showAddress(LocationInfoModel locationInfo);
  void pickFromMap(LocationInfoModel location, LocationResultCallback callback);
}
