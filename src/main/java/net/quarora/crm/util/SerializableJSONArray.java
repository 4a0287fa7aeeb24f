package net.quarora.crm.util;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 让JSONArray可序列化
 */
public class SerializableJSONArray extends JSONArray implements Serializable {

	/**
	 * JSONArray's own state is not Serializable, so the array's contents may not survive Java
	 * serialization.
	 */
	private static final long serialVersionUID = 1L;

	public SerializableJSONArray(String source) throws JSONException {
		super(source);

	}

}
