/*
 * Connects location and map requests from the page to the host activity. The constructor installs
 * two activity listeners once, and each later request only stores its callback in a shared field
 * and then starts the activity action. A device fix is reported in two steps: the listener keeps
 * the coordinates and sends them together with the address once the address resolves.
 */
package net.quarora.crm.cordova.event.impl;

import android.text.TextUtils;

import com.baidu.location.BDLocation;

import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.model.LocationInfoModel;
import net.quarora.crm.cordova.model.LocationResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.ui.MultiMediaActivity;

public class EventLocationImpl implements IEventLocation {
  CrmCordovaInterface cordova;
  /**
   * Callback of the latest request, read by both listeners; a newer request replaces it, and while
   * it is null, results are dropped.
   */
  LocationResultCallback callback;

  public EventLocationImpl(CrmCordovaInterface cordova) {
    this.cordova = cordova;
    cordova.getActivity().setOnMapViewResult(new MultiMediaActivity.OnMapResultListener() {
      @Override
      public void onMapViewResult(double latitude, double longitude, String address, String messageFormat) {
        if (callback != null) {
          // The coordinates become strings in longitude, latitude, address order, the same order
          // used for device fixes below.
          LocationResultModel loc = new LocationResultModel(new LocationInfoModel(""+longitude, ""+latitude, address));
          loc.result = true;
          callback.onResult(loc);
        }
      }
    });
    cordova.getActivity().setOnLocationResultListener(new MultiMediaActivity.OnLocationResultListener() {
      // These hold the coordinates of the fix until the address arrives, because onAddressResult
      // receives only the address.
      private String latitude, longitude, address;

      @Override
      public void onLocationStart() {
        // Resets the values kept from an earlier fix before a new run starts.
        longitude = latitude = address = "";
      }

      @Override
      public void onLocationResult(BDLocation bdLocation) {
        latitude = "" + bdLocation.getLatitude();
        longitude = "" + bdLocation.getLongitude();
        address = "";
      }

      @Override
      public void onLocationFailed() {
        address = "";
        if (callback != null) {
          LocationResultModel loc = new LocationResultModel(null);
          loc.result = false;
          callback.onResult(loc);
        }
      }

      @Override
      public void onLocationScan(boolean isnextday) {
      }

      @Override
      public void onAddressResult(String addr) {
        address = addr;
        if (callback != null) {
          // The coordinates stored by onLocationResult are joined with the resolved address here;
          // this is the only place this listener reports a successful fix.
          LocationInfoModel locinfo = new LocationInfoModel(longitude, latitude, address);
          LocationResultModel loc = new LocationResultModel(locinfo);
          loc.result = true;
          callback.onResult(loc);
        }
      }

      @Override
      public void onAddressFailed() {
        address = "";
        if (callback != null) {
          LocationResultModel loc = new LocationResultModel(null);
          loc.result = false;
          callback.onResult(loc);
        }
      }
    });
  }

  @Override
  public void location(LocationResultCallback callback) {
    this.callback = callback;
    cordova.getActivity().doLocation();
  }

  @Override
  public void showAddress(LocationInfoModel locationInfo) {
    // When the address is null or empty, nothing is shown; otherwise the whole model's string form
    // is passed on.
    if (!TextUtils.isEmpty(locationInfo.address)) {
      cordova.getActivity().showAddress(locationInfo.toString());
    }
  }

  @Override
  public void pickFromMap(LocationInfoModel location, LocationResultCallback callback) {
    this.callback = callback;
    // When there is no earlier address, an empty string is passed instead.
    String locstring = "";
    if (location != null && !TextUtils.isEmpty(location.address)) {
      // 如果有原地址的信息，则传改变原来的位置
      locstring = location.toString();
    }
    cordova.getActivity().pickFromMapView(locstring);
  }

  @Override
  public String getEventId() {
    return EventId;
  }
}
