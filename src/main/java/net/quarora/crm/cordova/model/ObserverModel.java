/*
 * Serializable, immutable pair of an observer key and a JavaScript function name string, both
 * fixed in the constructor and read back through two getters.
 */
package net.quarora.crm.cordova.model;

import java.io.Serializable;

public class ObserverModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String jsfun;
	private String key;
	public ObserverModel(String key,String jsfun){
		this.jsfun = jsfun;
		this.key = key;
	}
	public String getJsfun(){
		return this.jsfun;
	}
	/**
	 * Returns the key passed as the first constructor argument.
	 */
	public String getObserver(){
		return this.key;
	}
}
