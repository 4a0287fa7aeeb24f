/*
 * Downloads a file by name to the path FileUtils derives from that name, under FileUtils' base
 * folder. The URL comes from PhotoUtils.getDetailPhoto, and any exception makes the result null.
 */
package net.quarora.crm.data.entity.plugin;

import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

public class PluginDownloadFileEntity extends ResponseEntity {
    /**文件图片下载接口*/

    public String request(String filename){
        String result= null;
        try {
            String url = PhotoUtils.getDetailPhoto(filename);
            String basePath = FileUtils.getBasePath();
            String cachePath = FileUtils.getFilePath(filename);
            result = HttpUtil.downloadFile(url, basePath, cachePath,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
