/*
 * Stores per-user order data in a private preferences file: the last buyer phone, and a string map
 * serialized as JSON, each under a key that ends with the user id. setOrderUserData writes both
 * keys through one editor, and the reads fall back to an empty string or an empty map.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.HashMap;
import java.util.Map;

public class UserSettings {
    final SharedPreferences prefs;

    public UserSettings(Context context) {
        prefs = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getOrderUserDataMap(String userId) {
        try {
            // A missing key parses "{}" into an empty map, and unreadable JSON is caught and also
            // yields an empty map.
            return JsonParser.getValueEx(prefs.getString("order_user_" + userId, "{}"), HashMap.class);
        } catch (Exception e) {
            return new HashMap<String, String>();
        }
    }

    public String getLastBuyerPhone(String userId) {
        return prefs.getString("buyer_phone_" + userId, "");
    }

    public void setOrderUserData(String userId, String phone, Map<String, String> data) {
        try {
            // Both values go into a single apply, so they are committed together; apply updates
            // memory at once and writes to disk in the background.
            prefs.edit().putString("buyer_phone_" + userId, phone)
                    .putString("order_user_" + userId, JsonWriter.writeValue(data)).apply();
        } catch (Exception e) {
            Log.d("UserSettings", e.getMessage());
        }
    }
}
