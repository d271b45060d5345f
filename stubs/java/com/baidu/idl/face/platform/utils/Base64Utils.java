// Stand-in for the face-liveness SDK (not served by any registry here): no camera or face detection; a test provides the face image.
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {
    /** flags as android.util.Base64 (e.g. Base64.NO_WRAP). */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
