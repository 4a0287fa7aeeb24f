/*
 * Serializable holder that pairs a location info object with a result flag; the constructor sets
 * only info, so result stays false until a caller assigns it.
 */
package net.quarora.crm.cordova.model;

import java.io.Serializable;

public class LocationResultModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public boolean result;
	public LocationInfoModel info;
	public LocationResultModel(LocationInfoModel Info){
		this.info = Info;
	}
}
