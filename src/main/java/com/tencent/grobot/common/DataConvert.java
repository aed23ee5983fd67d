/*
 * Helpers that turn server strings into what the display nodes use: a content-type name into its
 * number, and a JSON array into a list of strings.
 */
package com.tencent.grobot.common;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DataConvert {
    private static final String TAG = "DataConvert";

    /**
     * Content type of an element under a container answer, as the type numbers of the table node:
     * image 2, video 3, tip 4, text 5; 0 for anything else.
     */
    public static int stringContentTypeToInt(String contentType) {
        // The match is case-sensitive: "Image" and null both fall through to 0.
        if ("image".equals(contentType)) {
            return 2;
        } else if ("video".equals(contentType)) {
            return 3;
        } else if ("tip".equals(contentType)) {
            return 4;
        } else if ("text".equals(contentType)) {
            return 5;
        }
        return 0;
    }

    /**
     * The strings of the array under key in a JSON object, e.g. key "head" and {"head":["a","b"]}
     * give [a, b]. Null when json is empty, not an object or has no such array.
     */
    public static List<String> getListFromJson(String key, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            if (array == null) {
                return null;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not strings become their text: [1,"b"] gives "1" and "b". An
                // empty array gives an empty list, not null.
                list.add(array.optString(i));
            }
            return list;
        } catch (Exception e) {
            // Malformed JSON ends here; the log line prints only while TLog's debug switch is on.
            TLog.d(TAG, "getListFromJson failed, " + e);
            return null;
        }
    }
}
