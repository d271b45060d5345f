/*
 * Full-screen SurfaceView that ties the camera's lifetime to its surface. It opens the first
 * back-facing camera and attaches the preview when the surface is created, starts or restarts the
 * preview on each size change, and releases the camera when the surface is destroyed.
 */
package net.welvalix.sifa.aclient.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * 全屏相机预览：预览界面创建时打开后置摄像头并开始预览，界面销毁时释放摄像头。
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {//无摄像头或无权限
            LoggerUtils.e("打开摄像头失败:" + e.getMessage());
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // The preview first starts here rather than in surfaceCreated, because surfaceChanged
            // is always called after creation; stopping first lets the new size take effect.
            camera.stopPreview();
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    private void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets release() run twice without touching a released camera.
            camera = null;
        }
    }
}
