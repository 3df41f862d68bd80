/*
 * Reads one top-level field from a Json text, returning the default instead of throwing when the
 * text does not parse or the field is missing.
 */
package application.y11.com.y11_.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取 Json 串顶层的字段
 */
public class JsonUtils {

    /**
     * 字段的文字，没有时为 ""
     */
    public static String jsonString(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 字段的整数，没有时为 def
     */
    public static int jsonInt(String json, String key, int def) {
        try {
            // optInt also converts numeric strings, so "7" gives 7.
            return new JSONObject(json).optInt(key, def);
        } catch (JSONException e) {
            return def;
        }
    }
}
