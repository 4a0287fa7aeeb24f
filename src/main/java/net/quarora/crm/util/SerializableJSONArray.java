package net.quarora.crm.util;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 让JSONArray可序列化
 */
public class SerializableJSONArray extends JSONArray implements Serializable {

	/**
	 * JSONArray's own state is not Serializable, so the array is written as its JSON text and
	 * read back from it.
	 */
	private static final long serialVersionUID = 1L;

	public SerializableJSONArray(String source) throws JSONException {
		super(source);

	}

	private Object writeReplace() {
		return new Text(toString());
	}

	private static class Text implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String json;

		Text(String json) {
			this.json = json;
		}

		private Object readResolve() throws ObjectStreamException {
			try {
				return new SerializableJSONArray(json);
			} catch (JSONException e) {
				throw new InvalidObjectException(e.getMessage());
			}
		}
	}

}
