package net.quarora.crm.data.entity.chatmessage;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

public class VoiceDownloadEntity extends ResponseEntity{
	
	public String request(String idFile) {
		String url = PhotoUtils.getThumPhoto(idFile, 400);
		String pathDir;
		String result = null;
		try {
			pathDir = CrmAppContext.VOICEPATH;
			String saveurl =pathDir+"/"+ idFile;
			result = HttpUtil.downloadFile(url, pathDir,saveurl , null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
