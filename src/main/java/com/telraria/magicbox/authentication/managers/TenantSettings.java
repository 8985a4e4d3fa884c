package com.telraria.magicbox.authentication.managers;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns the tenant's APP_OBJECT settings into the map TenantSettingsManager.setValues reads.
 */
public class TenantSettings {

    /**
     * Nested objects become HashMaps (each setting is {"visibilty":..,"userType":[..]}); arrays stay
     * JSONArrays, whose text is the JSON array ("userType" is read from that text).
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? jsonToMap((JSONObject) value) : value);
        }
        return map;
    }
}
