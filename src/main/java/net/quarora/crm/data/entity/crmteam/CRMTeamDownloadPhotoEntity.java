/*
 * Downloads one image of a CRM team notice into that notice's folder under the current account.
 * Then every img in the notice's local index.html whose alt equals the file id is pointed at the
 * saved file. The HTML is changed only when the download returns "200". The download result is
 * returned, or null if an exception is thrown.
 */
package net.quarora.crm.data.entity.crmteam;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CRMTeamDownloadPhotoEntity extends ResponseEntity {
	public String request(String crmteamID,String idFile) {
		String url = PhotoUtils.getDetailPhoto(idFile, 1000);
		String pathDir;
		String result = null;
		try {
			pathDir = CrmAppContext.CRMTEAMPATH+"/"+CrmAppContext.getInstance().getLastAccount()+"/"+crmteamID;
			// The saved name is the id plus "_dat", so id "p1" becomes "p1_dat"; the relative src
			// set below then resolves inside the same folder as index.html.
			String saveurl =pathDir+"/"+ idFile +"_dat";
			result = HttpUtil.downloadFile(url, pathDir,saveurl , null);
			if ("200".equals(result)) {
				String noticePath = CrmAppContext.CRMTEAMPATH+"/"+CrmAppContext.getInstance().getLastAccount()+"/"+crmteamID+"/index.html";
				String html = FileUtils.readFromFile(noticePath);
				Document doc = Jsoup.parse(html);
				Elements imgs = doc.getElementsByTag("img");
				for (Element img : imgs) {
					String pid = img.attr("alt");
					if (pid.equals(idFile)) {
						img.attr("src", idFile+"_dat");// 填图片地址
					}
				}
				FileUtils.writeFile(doc.html(), noticePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
}
