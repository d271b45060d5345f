/*
 * Reads face settings from the private "face_setting" preferences store and picks the typed getter
 * from the runtime type of the default value passed in.
 */
package net.welvalix.sifa.aclient.ui.face.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 人脸设置的本地保存：按默认值的类型读写。
 */
public class SharedPreferencesUtil {
    private final SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences("face_setting", Context.MODE_PRIVATE);
    }

    /**
     * Integer, Boolean, Float and Long defaults use their matching getter. Any other default, null
     * included, is read as a String, so a Double default of 1.5 returns the stored string or
     * "1.5".
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) return sp.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Float) return sp.getFloat(key, (Float) defaultValue);
        if (defaultValue instanceof Long) return sp.getLong(key, (Long) defaultValue);
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
