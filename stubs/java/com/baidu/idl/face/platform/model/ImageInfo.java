// Stand-in for the face-liveness SDK (not served by any registry here): no camera or face detection; a test provides the face image.
package com.baidu.idl.face.platform.model;

/** One captured face image as base64 (JPEG bytes, no line breaks). */
public class ImageInfo {
    private final String base64;

    public ImageInfo(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }
}
