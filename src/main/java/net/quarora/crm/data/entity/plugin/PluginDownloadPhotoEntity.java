/*
 * Fetches a 400-size thumbnail of a photo into the photo cache unless the cached file already
 * exists. It then creates a FileDALEx record for the photo if none exists yet.
 */
package net.quarora.crm.data.entity.plugin;

import java.io.File;

import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

public class PluginDownloadPhotoEntity extends ResponseEntity {
    public String request(String photoid){
        String result=null;
        try {
            String url = PhotoUtils.getThumPhoto(photoid,400);
            // The download URL uses the full photoid, while the cache path and the database key
            // use the cropped id.
            String pid=PhotoUtils.cropPhotoid(photoid);
            String basePath = PhotoUtils.getBasePath();
            String cachePath = PhotoUtils.getPhotoPath(pid);
            File photofile = new File(cachePath);
            if (photofile!=null && photofile.exists()) {
                // An existing cached file skips the download and reports "200".
                result="200";
            }else {
                result = HttpUtil.downloadFile(url, basePath, cachePath,null);
            }
            FileDALEx photodal = FileDALEx.get().queryById(pid);
            if (photodal==null){
                FileDALEx.get().createFileDALEx(pid,cachePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
