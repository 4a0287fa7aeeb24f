/*
 * Serializable record of a photo id and file path; the constructor stores its filePath argument in
 * the public path field.
 */
package net.quarora.crm.cordova.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id ;
	public String path ;
	
	public PhotoModel(String id,String filePath ){
		this.id = id;
		this.path = filePath;
	}
}
