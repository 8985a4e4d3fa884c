package com.telraria.magicbox.reader.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the tenant's reader configuration JSON into plain Java maps for TenantReaderManager.
 */
public class ReaderConfig {

	/**
	 * Nested objects become HashMap&lt;String,Object&gt; and arrays ArrayList, because
	 * TenantReaderManager casts to HashMap and tests for ArrayList. JSON null becomes null. A null
	 * argument (no entry for the tenant) gives an empty map, so every reader flag reads as off.
	 * Example: {"demo":{"Search":{"enabled":true}}} gives demo -> {Search -> {enabled -> true}}.
	 */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json == null) {
			return map;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(json.get(key)));
		}
		return map;
	}

	private static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toJava(array.get(i)));
		}
		return list;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return jsonToMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		} else if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
