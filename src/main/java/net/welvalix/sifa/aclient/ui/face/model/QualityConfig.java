/*
 * Wraps one JSON object and reads each threshold by key on every call, so nothing is checked up
 * front.
 */
package net.welvalix.sifa.aclient.ui.face.model;

import org.json.JSONObject;

/**
 * 一个质量等级的人脸检测阈值（assets/quality_config.json 中的一项）。
 */
public class QualityConfig {
    private final JSONObject json;

    public QualityConfig(JSONObject json) {
        this.json = json;
    }

    private float get(String key) {
        // optDouble returns NaN for a missing or non-numeric key, so a missing float threshold
        // comes back as NaN.
        return (float) json.optDouble(key);
    }

    public float getBlur() { return get("blur"); }

    public float getMinIllum() { return get("minIllum"); }

    public float getMaxIllum() { return get("maxIllum"); }

    public float getLeftEyeOcclusion() { return get("leftEyeOcclusion"); }

    public float getRightEyeOcclusion() { return get("rightEyeOcclusion"); }

    public float getNoseOcclusion() { return get("noseOcclusion"); }

    public float getMouseOcclusion() { return get("mouseOcclusion"); }

    public float getLeftContourOcclusion() { return get("leftContourOcclusion"); }

    public float getRightContourOcclusion() { return get("rightContourOcclusion"); }

    public float getChinOcclusion() { return get("chinOcclusion"); }

    /**
     * The int getters truncate: 15.9 becomes 15, and a missing key (NaN) becomes 0.
     */
    public int getPitch() { return (int) get("pitch"); }

    public int getYaw() { return (int) get("yaw"); }

    public int getRoll() { return (int) get("roll"); }
}
