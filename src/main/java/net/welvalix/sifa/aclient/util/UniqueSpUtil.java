/*
 * Keeps one device ID string in a private SharedPreferences file, read by getId (null until saved)
 * and written synchronously by saveId.
 */
package net.welvalix.sifa.aclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备唯一ID：保存在SharedPreferences中的副本。
 */
public class UniqueSpUtil {
    private final SharedPreferences sp;

    public UniqueSpUtil(Context context) {
        sp = context.getSharedPreferences("unique_id", Context.MODE_PRIVATE);
    }

    public String getId() {
        return sp.getString("id", null);
    }

    public void saveId(String id) {
        sp.edit().putString("id", id).commit();
    }
}
