/*
 * Extends the photo id/path record with an upload flag and a URL, which stay false and null until
 * a caller assigns them.
 */
package net.quarora.crm.cordova.model;

public class PhotoUploadResultModel extends PhotoModel{
	
	private static final long serialVersionUID = 1L;
	public boolean uploadResult;
	public String url;
	
	public PhotoUploadResultModel(String id,String filePath){
		super(id,filePath);
	}

}
