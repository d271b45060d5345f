// Stand-in for the face-liveness SDK (not served by any registry here): no camera or face detection; a test provides the face image.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

/** Holds the FaceConfig; initialize always succeeds (there is no licence to check). */
public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig config = new FaceConfig();
    private boolean initialized;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return config;
    }

    public void setFaceConfig(FaceConfig config) {
        this.config = config;
    }

    /** Calls initSuccess on the calling thread. */
    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.initSuccess();
        }
    }

    public void release() {
        initialized = false;
    }
}
