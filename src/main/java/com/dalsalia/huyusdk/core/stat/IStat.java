/*
 * Common contract for statistics records: each turns itself into one JSON object. Inner wraps a
 * single object in a one-element array.
 */
package com.dalsalia.huyusdk.core.stat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * describe：上报相关对象
 */
public interface IStat {
    JsonObject getStatJsonObject();

    class Inner {
        public static JsonArray getJsonArray(JsonObject jsonObject) {
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(jsonObject);
            return jsonArray;
        }
    }

}
