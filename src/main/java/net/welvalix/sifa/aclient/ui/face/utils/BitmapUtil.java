/*
 * Static helpers for face images: one writes a Bitmap as userFaceInfo.png under faceImages in the
 * external cache directory, overwriting it on each save, and one decodes a Base64 string without
 * line wrapping into a Bitmap.
 */
package net.welvalix.sifa.aclient.ui.face.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.baidu.idl.face.platform.utils.Base64Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    public static final String fileName = "userFaceInfo.png";

    public static void saveBitmap(Bitmap bitmap, Context context){
        String appDir = context.getExternalCacheDir() + "/faceImages/";
        // If the folder neither exists nor can be created, the save is skipped silently.
        if(filesExist(appDir)){
            File file = new File(appDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 80 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap base64ToBitmap(String face){
        int flag = Base64.NO_WRAP;
        byte[] bytes = Base64Utils.decode(face, flag);
        // decodeByteArray returns null when the bytes are not a decodable image.
        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bm;
    }

    /**
     * Returns true if the folder already exists or mkdirs creates it.
     */
    private static boolean filesExist(String route){
        File folder = new File(route);
        if(folder.exists()){
            return true;
        }else{
            return folder.mkdirs();
        }
    }
}
