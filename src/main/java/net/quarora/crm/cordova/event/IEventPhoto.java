/*
 * Plugin event for capturing, downloading, uploading and showing photos. Capture and download
 * report the resulting photos through PhotoSelectCallback, and upload reports per-photo results
 * through PhotoUploadCallback. These methods return nothing, so results come only through the
 * callbacks.
 */
package net.quarora.crm.cordova.event;

import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.model.PhotoUploadResultModel;

public interface IEventPhoto extends IPluginEvent {
  public static final String EventId = "IEventPhoto";

  public interface PhotoSelectCallback {
    void onResult(PhotoModel[] photos);
  }

  public interface PhotoUploadCallback {
    void onResult(PhotoUploadResultModel[] photos);
  }

  void takePhotos(int maxcount, boolean save2local, int maxexcutehandlertime, PhotoSelectCallback callback);
  void downloadPhotos(String[] photourls, PhotoSelectCallback callback);
  void uploadPhotos(PhotoModel[] photos, PhotoUploadCallback callback);
  void showPhotos(PhotoModel[] result, int position);
}
