// Stand-in for the face-liveness SDK (not served by any registry here): no camera or face detection; a test provides the face image.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
