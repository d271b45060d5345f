// Stand-in for the BGAQRCode library (not served by any registry here): the scanner view without a camera; a test hands it the scanned text.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Keeps whether the camera is on and recognition is running; scanned(text) stands for the camera
 * reading a QR code and reaches the delegate only then.
 */
public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the (absent) camera preview; no recognition yet. */
    public void startCamera() {
        cameraOn = true;
    }

    /** Shows the scan frame and starts recognition. */
    public void startSpotAndShowRect() {
        spotting = true;
    }

    /** Closes the camera and stops recognition. */
    public void stopCamera() {
        cameraOn = false;
        spotting = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Feed point for tests: the camera "reads" text. Delivered to onScanQRCodeSuccess (on the
     * calling thread) only while the camera is on and recognition started; returns whether it was.
     */
    public boolean scanned(String text) {
        if (!cameraOn || !spotting || delegate == null) {
            return false;
        }
        delegate.onScanQRCodeSuccess(text);
        return true;
    }
}
