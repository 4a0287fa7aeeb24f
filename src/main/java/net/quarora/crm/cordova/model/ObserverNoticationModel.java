/*
 * Serializable, immutable pair of an observer name and a params string, both set in the
 * constructor and exposed through getters; params is stored as a raw string and never parsed here.
 */
package net.quarora.crm.cordova.model;

import java.io.Serializable;

public class ObserverNoticationModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String observer;
	private String params;
	public ObserverNoticationModel(String observer,String params){
		this.observer = observer;
		this.params = params;
	}
	public String getObserver() {
		return observer;
	}
	public String getParams() {
		return params;
	}
}
