/*
 * Serializable value naming one image by a local uri, a type and an upload URL; isEmpty is true
 * only when both the uri and the upload URL are null or empty.
 */
package net.quarora.crm.widget;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageUri implements Serializable {
	private static final long serialVersionUID = 1L;
	public String uri;
	public String type;
	public String uploadUrl;

	public ImageUri(String type, String uri) {
		this.type = type;
		this.uri = uri;
	}

	public ImageUri(String type, String uploadUrl, String uri) {
		this.type = type;
		this.uri = uri;
		this.uploadUrl = uploadUrl;
	}

	public ImageUri(String uploadUrl) {
		String[] strs = uploadUrl.split("\\.");
		if (strs.length == 2) {
			type = strs[1];
		}
		this.uploadUrl = uploadUrl;
		this.uri = null;
	}

	public void setUploadUrl(String url) {
		this.uploadUrl = url;
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(uri) && TextUtils.isEmpty(uploadUrl);
	}
}
