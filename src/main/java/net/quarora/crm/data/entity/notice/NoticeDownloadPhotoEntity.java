/*
 * Downloads one photo of a stored notice into that notice's folder under the current account. On a
 * "200" result it repoints the matching img tags in the notice's saved index.html at the
 * downloaded file. Tags are matched by their alt attribute, which must equal the photo id, and the
 * page must already have been written by NoticeInfoEntity.
 */
package net.quarora.crm.data.entity.notice;

import java.io.File;
import java.io.IOException;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NoticeDownloadPhotoEntity extends ResponseEntity{

    public String request(String noticeid,String photoid){
        String url = PhotoUtils.getDetailPhoto(photoid, 1000);
        String result = null;
        try {
            String dir = CrmAppContext.NOTICEPATH+"/"+CrmAppContext.getInstance().getLastAccount()+"/"+noticeid;
            String savePath = dir+"/"+photoid+"_dat";
            File base = new File(CrmAppContext.NOTICEPATH+"/"+CrmAppContext.getInstance().getLastAccount());
            // Rejects ids that resolve outside the account folder: noticeid ".." canonicalises to
            // the NOTICEPATH root itself and fails the check. An IOException from isWithin lands
            // in the catch and null is returned.
            if(!isWithin(base, new File(dir)) || !isWithin(new File(dir), new File(savePath))){
                return result;
            }
            result = HttpUtil.downloadFile(url,dir,savePath,null);
            // Only the exact string "200" triggers the page rewrite; any other status text is
            // returned to the caller unchanged.
            if("200".equals(result)){
                String noticePath = CrmAppContext.NOTICEPATH+"/"+CrmAppContext.getInstance().getLastAccount()+"/"+noticeid+"/index.html";
                String html = FileUtils.readFromFile(noticePath);
                Document doc = Jsoup.parse(html);
                Elements imgs = doc.getElementsByTag("img");
                for(Element img : imgs){
                    String pid = img.attr("alt");
                    if(pid.equals(photoid)){
                        // The src is relative, so it resolves to the downloaded file next to
                        // index.html in the same notice folder.
                        img.attr("src",photoid+"_dat");
                    }
                }
                FileUtils.writeFile(doc.html(),noticePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the HTML rewrite throws after a successful download, "200" is still returned.
        return result;
    }

    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops sibling prefixes from matching: base /n/acc does not
        // contain /n/account2. The base is also not counted as within itself.
        return targetPath.startsWith(basePath + File.separator);
    }
}
