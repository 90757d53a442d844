/*
 * Joins a type-to-name map and an ordered type list into JSON text. The list decides order and
 * repeats, so a type listed twice appears twice, and types that are in the map but not in the list
 * are left out.
 */
package com.base.deviceutils.utils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {

    /**
     * A JSON array with one {"type","name"} object per entry of types, in order; the name is
     * names' entry for that type ("" when missing), e.g. [{"type":"1","name":"Accelerometer"}].
     */
    public static String getJsonString(Map<String, String> names, List<String> types) {
        JSONArray array = new JSONArray();
        try {
            // A null types list throws inside the try, and the result is "[]".
            for (String type : types) {
                JSONObject item = new JSONObject();
                item.put("type", type);
                String name = names == null ? null : names.get(type);
                item.put("name", name == null ? "" : name);
                array.put(item);
            }
        } catch (Exception e) {
        }
        return array.toString();
    }
}
