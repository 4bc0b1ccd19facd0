/*
 * Reads JSON into a given class with Gson.
 */
package com.quavatro.ingkee.sdkplugin.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {

    /**
     * @return the object read from json, or null when json does not parse
     */
    public static <T> T parseJson(String json, Class<T> cls) {
        try {
            // Malformed JSON gives null instead of an exception.
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            Logger.error("JsonUtils", "parseJson err:" + e.getMessage());
            return null;
        }
    }
}
