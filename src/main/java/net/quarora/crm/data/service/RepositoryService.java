package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.repository.DownloadWriteBackEntity;
import net.quarora.crm.data.entity.repository.RepositoryEntity;

/**
 * Requests of the document repository. Each method creates a fresh entity and returns its
 * request result unchanged.
 */
public class RepositoryService {

	/**
	 * 文件夹内容
	 */
	public String repositoryList(String foldid, String updatetime) {
		// Folder id and update time pass unchecked; a null time is not replaced here.
		RepositoryEntity entity = new RepositoryEntity();
		return entity.request(foldid, updatetime);
	}

	/**
	 * 回写下载次数
	 */
	public String DownloadWriteBack(String documentids) {
		// The ids arrive as one string and reach the entity whole.
		DownloadWriteBackEntity entity = new DownloadWriteBackEntity();
		return entity.request(documentids);
	}
}
