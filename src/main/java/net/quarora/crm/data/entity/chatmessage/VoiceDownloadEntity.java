/*
 * Downloads a voice clip into the voice directory and returns the download result string, or null
 * if an exception is thrown.
 */
package net.quarora.crm.data.entity.chatmessage;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

public class VoiceDownloadEntity extends ResponseEntity{
	
	public String request(String idFile) {
		// the clip went up under its name less the extension (ChatRoomActivity's VoiceUploadTask)
		String url = PhotoUtils.getThumPhoto(PhotoUtils.cropPhotoid(idFile), 400);
		String pathDir;
		String result = null;
		try {
			pathDir = CrmAppContext.VOICEPATH;
			// The local copy keeps the full idFile name, extension included, even though the URL
			// is built from the cropped id.
			String saveurl =pathDir+"/"+ idFile;
			result = HttpUtil.downloadFile(url, pathDir,saveurl , null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
