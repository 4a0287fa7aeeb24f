package net.quarora.crm.util;

import java.io.Serializable;
import java.util.Map;

/**
 * 让Map可以放进Intent的序列化包装
 * The values must themselves be Serializable for the map to cross an Intent.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, ?> map;

	public SerializableMap(Map<String, ?> map) {
		this.map = map;
	}

	public Map<String, ?> getMap() {
		return map;
	}
}
