// Stand-in for the face-liveness SDK (not served by any registry here): no camera or face detection; a test provides the face image.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

/**
 * The liveness screen: a title over a background view. There is no camera: a test calls
 * provideFaceImage(base64) and the next onResume reports that image as a completed check.
 */
public class FaceLivenessActivity extends Activity {
    private static String pendingFace;

    protected TextView mTitle;
    protected View mViewBg;
    protected boolean mIsCompletion;

    /**
     * Feed point for tests: base64 of the face image (JPEG/PNG bytes) the camera "sees". Used once,
     * by the next onResume of a FaceLivenessActivity.
     */
    public static synchronized void provideFaceImage(String base64) {
        pendingFace = base64;
    }

    private static synchronized String takeFaceImage() {
        String face = pendingFace;
        pendingFace = null;
        return face;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        mViewBg = new View(this);
        mViewBg.setBackgroundColor(Color.WHITE);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mTitle = new TextView(this);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setGravity(Gravity.CENTER);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(mTitle, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));

        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String face = takeFaceImage();
        if (face != null) {
            HashMap<String, ImageInfo> images = new HashMap<>();
            // key: kind_index_score
            images.put("face_0_1.0", new ImageInfo(face));
            onLivenessCompletion(FaceStatusNewEnum.OK, "", images, images, 1);
        }
    }

    /** Called when the check ends; OK marks it complete. */
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLivenessCount) {
        mIsCompletion = status == FaceStatusNewEnum.OK;
    }
}
