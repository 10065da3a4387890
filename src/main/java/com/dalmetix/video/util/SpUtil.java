/*
 * Reads and writes simple values in one private SharedPreferences file, ys_sp_config, which
 * PermissionUtils also uses for its request times. The read helpers return false or 0 when a key
 * is missing or the read throws. save writes synchronously with commit.
 */
package com.dalmetix.video.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("ys_sp_config", Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String key) {
        boolean result = false;
        try {
            SharedPreferences preferences = getSharedPreferences(context);
            // A key stored under another type makes getBoolean throw ClassCastException, which
            // lands in the catch and gives false.
            result = preferences.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int readInt(Context context, String key) {
        int result = 0;
        try {
            SharedPreferences preferences = getSharedPreferences(context);
            // The same rule holds here: a missing key, a key of another type or any other failure
            // gives 0.
            result = preferences.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void save(Context context, String key, Object object) {
        try {
            //获取SharedPreferences对象
            SharedPreferences sp = getSharedPreferences(context);
            //获取Editor对象
            SharedPreferences.Editor editor = sp.edit();
            //按数据类型存入数据
            if (object instanceof Boolean) {
                // Only Boolean, String, Integer, Long and Float are written; any other type, or
                // null, puts nothing, yet commit still runs.
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            }
            //提交
            editor.commit();
        } catch (Exception e) {
            // commit blocks until the write is stored, and its boolean result is ignored.
            e.printStackTrace();
        }

    }
}
