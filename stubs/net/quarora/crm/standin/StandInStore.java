/*
 * Stand-in for the CRM server's storage (the server itself can't be had): part of the CRM server
 * stand-in, see CrmServerStandIn. Keeps JSON records per enterprise and per area (e.g.
 * "department", "customer", "business"), in memory, in the order they were first kept.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class StandInStore {

	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	/** enterprise number -> area -> record id -> record */
	private final Map<String, Map<String, LinkedHashMap<String, JsonObject>>> data =
			new HashMap<String, Map<String, LinkedHashMap<String, JsonObject>>>();

	private LinkedHashMap<String, JsonObject> area(String enterprise, String area) {
		Map<String, LinkedHashMap<String, JsonObject>> areas = data.get(enterprise);
		if (areas == null) {
			areas = new HashMap<String, LinkedHashMap<String, JsonObject>>();
			data.put(enterprise, areas);
		}
		LinkedHashMap<String, JsonObject> records = areas.get(area);
		if (records == null) {
			records = new LinkedHashMap<String, JsonObject>();
			areas.put(area, records);
		}
		return records;
	}

	/**
	 * Keeps a copy of the record under the value of its idField; a record without one gets a new
	 * id in that field. A record with a kept id replaces the kept one (its other fields are
	 * merged over it). Answers the id.
	 */
	public synchronized String put(String enterprise, String area, String idField, JsonObject record) {
		JsonObject copy = record.deepCopy();
		JsonElement idValue = copy.get(idField);
		String id = idValue == null || idValue.isJsonNull() ? "" : idValue.getAsString();
		if (id.length() == 0) {
			id = String.valueOf(NEXT_ID.getAndIncrement());
			copy.addProperty(idField, id);
		}
		LinkedHashMap<String, JsonObject> records = area(enterprise, area);
		JsonObject kept = records.get(id);
		if (kept != null) {
			for (Map.Entry<String, JsonElement> field : copy.entrySet()) {
				kept.add(field.getKey(), field.getValue());
			}
		} else {
			records.put(id, copy);
		}
		return id;
	}

	/** A copy of the kept record, or null. */
	public synchronized JsonObject get(String enterprise, String area, String id) {
		JsonObject kept = area(enterprise, area).get(id);
		return kept == null ? null : kept.deepCopy();
	}

	public synchronized boolean remove(String enterprise, String area, String id) {
		return area(enterprise, area).remove(id) != null;
	}

	/** Copies of the records of the area, in the order they were first kept; empty when none. */
	public synchronized JsonArray list(String enterprise, String area) {
		JsonArray list = new JsonArray();
		for (JsonObject record : area(enterprise, area).values()) {
			list.add(record.deepCopy());
		}
		return list;
	}

	public synchronized int count(String enterprise, String area) {
		return area(enterprise, area).size();
	}
}
