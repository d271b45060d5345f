/*
 * Eagerly created singleton that holds the thresholds for one quality level. readQualityFile must
 * run before getConfig, which returns null until then and after a failed read.
 */
package net.welvalix.sifa.aclient.ui.face.manager;

import android.content.Context;

import net.welvalix.sifa.aclient.ui.face.model.QualityConfig;
import net.welvalix.sifa.aclient.util.LoggerUtils;

import org.json.JSONArray;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取人脸质量配置 assets/quality_config.json（数组，下标为质量等级：0 正常，1 宽松，2 严格）。
 */
public class QualityConfigManager {
    private static final QualityConfigManager INSTANCE = new QualityConfigManager();
    private QualityConfig config;

    public static QualityConfigManager getInstance() {
        return INSTANCE;
    }

    public void readQualityFile(Context context, int qualityLevel) {
        // Cleared first so that a failed read, such as level 3 in a three-entry array, leaves null
        // rather than the previous level's config.
        config = null;
        try (InputStream in = context.getAssets().open("quality_config.json")) {
            byte[] buf = new byte[in.available()];
            in.read(buf);
            JSONArray levels = new JSONArray(new String(buf, StandardCharsets.UTF_8));
            config = new QualityConfig(levels.getJSONObject(qualityLevel));
        } catch (Exception e) {
            LoggerUtils.exception(e, "人脸质量配置读取失败");
        }
    }

    public QualityConfig getConfig() {
        return config;
    }
}
