/*
 * Reads http-event values: the status code from an event map, and the status code and url from a
 * stored row's JSON text.
 */
package com.galravex.apm.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class TrackUtil {

    /**
     * "status_code" of an http event as int, 0 when absent.
     */
    public static int getStatusCodeFromMap(Map<String, Object> map) {
        Object code = map == null ? null : map.get(Constants.HTTP_PARAMS_KEY_STATUS_CODE);
        // Any Number is accepted, so a Long or Double code is narrowed by intValue; a String code
        // or a null map gives 0.
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }

    /**
     * {Integer status_code, String url} from a stored row's event_content, null when unreadable.
     */
    public static Object[] parseFromJson(String rowJson) {
        try {
            // Text that isn't JSON, or a row without an event_content object, throws JSONException
            // and gives null; a missing status_code gives 0 and a missing url null.
            JSONObject content = new JSONObject(rowJson).getJSONObject(Constants.HTTP_PARAMS_KEY_EVENT_CONTENT);
            int statusCode = content.optInt(Constants.HTTP_PARAMS_KEY_STATUS_CODE, 0);
            String url = content.has(Constants.HTTP_PARAMS_KEY_URL) ? content.getString(Constants.HTTP_PARAMS_KEY_URL) : null;
            return new Object[]{statusCode, url};
        } catch (JSONException e) {
            return null;
        }
    }
}
