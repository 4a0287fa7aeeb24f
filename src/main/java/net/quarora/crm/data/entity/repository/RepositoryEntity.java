/*
 * Fetches a folder's document list from the server and mirrors it into the local file table.
 * request stores the folder id and update time in fields before posting, because onSuccess reads
 * them to tell a full listing from an incremental one. This class passes itself to the inherited
 * handleResponse as the listener. Every returned file is saved, and on a full listing any local
 * file of that folder missing from the reply is also marked deleted.
 */
package net.quarora.crm.data.entity.repository;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.RepositoryFileDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class RepositoryEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{
	
	public RepositoryFileDALEx[] response_params;
	
	private String updatetime;
	private String foldid;
	
	/**
	 * A null or empty updatetime requests a full listing. If the post throws, the result is null;
	 * if handleResponse throws, the raw reply is returned.
	 */
	public String request(String foldid, String updatetime) {
		this.updatetime = updatetime;
		this.foldid = foldid;
		String response = null;
		String url = CrmAppContext.Api.API_Document_List;
		String args = this.createArgs(foldid, updatetime);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			response = this.handleResponse(response, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String foldid, String updatetime) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("updatetime", updatetime);
			jb.put("foldid", foldid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	@Override
	public void onTimeout() {
		
	}

	@Override
	public void onSuccess(String response,ResponseEntity entity) {
		RepositoryFileDALEx dao = RepositoryFileDALEx.get();
		// The cast expects the entity handed to this listener to be a RepositoryEntity with
		// response_params filled.
		RepositoryEntity entity2 = (RepositoryEntity) entity;
		// Indexes the returned files by xwid only to test membership below. With duplicate ids the
		// later entry replaces the earlier one in the map, but every entry is still saved.
		HashMap<String, RepositoryFileDALEx> map = new HashMap<String, RepositoryFileDALEx>();
		for (RepositoryFileDALEx e : entity2.response_params) {
			map.put(e.getXwid(), e);
		}
		dao.save(entity2.response_params);
		// a full refresh marks local files the server no longer returns as deleted
		if (TextUtils.isEmpty(updatetime)) {
			// Example: the reply holds A and B, and the folder locally holds A, B and C, so only C
			// is marked deleted and saved again.
			List<RepositoryFileDALEx> tmp = dao.queryAll(dao.queryById(foldid));
			for (RepositoryFileDALEx file : tmp) {
				if (map.get(file.getXwid()) == null) {
					dao.markDeleted(file);
					dao.save(file);
				}
			}
		}	
	}

	@Override
	public void onError(String xwstatus, String msg) {
		
	}
}
