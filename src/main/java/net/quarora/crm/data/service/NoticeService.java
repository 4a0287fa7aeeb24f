/*
 * Notice requests: received notices after a given notice id and create time, a notice's details,
 * NoticeNewEntity by notice id, a notice photo by notice and photo id, and the top notices. Each
 * builds a fresh entity and returns its string result.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.notice.NoticeDownloadPhotoEntity;
import net.quarora.crm.data.entity.notice.NoticeInfoEntity;
import net.quarora.crm.data.entity.notice.NoticeNewEntity;
import net.quarora.crm.data.entity.notice.NoticeTopEntity;
import net.quarora.crm.data.entity.notice.ReceiverNoticeEntity;

public class NoticeService {
	
	public String receiverNotice(String xwnoticeid,String xwcreatetime){
		ReceiverNoticeEntity entity = new ReceiverNoticeEntity();
		return entity.request(xwnoticeid, xwcreatetime);
	}
	
	public String noticeInfo(String noticeid){
		NoticeInfoEntity entity = new NoticeInfoEntity();
		return entity.request(noticeid);
	}
	
	public String noticeNew(String noticeid){
		NoticeNewEntity entity = new NoticeNewEntity();
		return entity.request(noticeid);
	}
	
	public String noticeDownloadPhoto(String noticeid,String photoid){
		NoticeDownloadPhotoEntity entity = new NoticeDownloadPhotoEntity();
		return entity.request(noticeid,photoid);
	}
	
	public String receiveTopNotices(){
		NoticeTopEntity entity = new NoticeTopEntity();
		return entity.request();
	}
	
}
