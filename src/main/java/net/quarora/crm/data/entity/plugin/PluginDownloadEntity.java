/*
 * Downloads a plugin zip or image into a folder named after the version id under the plugin
 * directory and returns the HTTP helper's result. If any step throws, it returns null.
 */
package net.quarora.crm.data.entity.plugin;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

public class PluginDownloadEntity extends ResponseEntity {
    /**zip包和图片下载接口*/

    public String request(String versionid,String zipFile){
        String url=PhotoUtils.getDetailPhoto(zipFile);
        String result= null;
        try {
            // For example, versionid v1 and zipFile a.zip give PLUGINPATH/v1/a.zip.
            String basePath = CrmAppContext.PLUGINPATH+"/"+versionid;
            String cachePath = basePath+"/"+zipFile;
            result = HttpUtil.downloadFile(url, basePath, cachePath,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
