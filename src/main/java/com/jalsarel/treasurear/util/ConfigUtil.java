/*
 * Stores and reads string settings in one private SharedPreferences file, reached through the
 * application instance; the KEY_ constants name entries used by callers.
 */
package com.jalsarel.treasurear.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsarel.treasurear.TreasureApplication;

public class ConfigUtil {

    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    public static final String KEY_DOWNLOADING_MISSION = "KEY_DOWNLOADING_MISSION";
    public static final String KEY_DOWNLOAD_FAILED_MISSION = "KEY_DOWNLOAD_FAILED_MISSION";

    private static final String CONFIG_FILE_NAME = "TREASURE_CONFIG";

    public static String getValue(String key) {
        SharedPreferences sharedPreferences = getSharedPre();

        // A missing key yields an empty string rather than null, so callers test for "".
        return sharedPreferences.getString(key, "");
    }

    public static void setValue(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPre();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit blocks until the value is written to storage, unlike apply.
        editor.commit();
    }

    private static SharedPreferences getSharedPre() {
        return TreasureApplication.getInstance()
                .getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }
}
