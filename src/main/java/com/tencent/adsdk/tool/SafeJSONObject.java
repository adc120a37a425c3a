/*
 * Wraps org.json's JSONObject so that each typed getter logs a warning and returns a default when
 * the key is absent, instead of throwing. A present key with a value of the wrong type still
 * throws JSONException from the parent getter.
 */
package com.tencent.adsdk.tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于JSONObject再次封装, 用以避免一些异常导致的问题
 *
 */
public class SafeJSONObject extends JSONObject {

    public SafeJSONObject(String json) throws JSONException {
        super(json);
    }

    // 构造空对象
    public SafeJSONObject() {
    }

    /**
     * Copies by serialising and re-parsing the source, so the copy holds its own parsed values
     * rather than sharing the source's map.
     */
    public SafeJSONObject(JSONObject jobj) throws JSONException {
        super(jobj.toString());
    }

    @Override
    public boolean getBoolean(String key) throws JSONException {
        if (!has(key)) {
            Logger.w("SafeJsonObject :: getBoolean json no key: " + key);
            return false;
        }
        return super.getBoolean(key);
    }

    @Override
    public double getDouble(String key) throws JSONException {
        if (!has(key)) {
            Logger.w("SafeJsonObject :: getDouble json no key: " + key);
            // This -1 fallback cannot be told apart from a stored -1; call has() first when -1 is
            // a legal value. getInt and getLong behave the same way.
            return -1;
        }
        return super.getDouble(key);
    }

    @Override
    public int getInt(String key) throws JSONException {
        if (!has(key)) {
            Logger.w("SafeJsonObject :: getInt no key: " + key);
            return -1;
        }
        return super.getInt(key);
    }

    @Override
    public JSONArray getJSONArray(String key) throws JSONException {
        if (!has(key)) {
            Logger.w("SafeJsonObject :: getJSONArray json no key: " + key);
            return new JSONArray();
        }
        return super.getJSONArray(key);
    }

    @Override
    public JSONObject getJSONObject(String key) throws JSONException {
        if (!has(key)) {
            Logger.w("SafeJsonObject :: getJSONObject json no key: " + key);
            // Only this missing-key path returns a SafeJSONObject. An object found under the key
            // is the plain JSONObject created by parsing, and its getters throw on missing keys.
            return new SafeJSONObject();
        }
        return super.getJSONObject(key);
    }

    @Override
    public long getLong(String key) throws JSONException {
        if (!has(key)) {
            Logger.w("SafeJsonObject :: getLong json no key: " + key);
            return -1;
        }
        return super.getLong(key);
    }

    @Override
    public String getString(String key) throws JSONException {
        if (!has(key)) {
            Logger.w("SafeJsonObject :: getString json no key: " + key);
            return "";
        }
        return super.getString(key);
    }

}
