package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.vcard.VCardInfoEntity;

/**
 * 名片识别
 */
public class VCardService {

	/**
	 * @param fileid the id of the uploaded card photo
	 */
	public String vcardInfo(String fileid) {
		VCardInfoEntity entity = new VCardInfoEntity();
		return entity.request(fileid);
	}
}
