/*
 * Shows a camera preview that scans QR codes, with scanning running only while the activity is
 * visible. A decoded result is returned to the caller as the "str" extra with RESULT_OK. Leaving
 * with back instead posts a cancel ScanEvent on EventBus for any listener waiting for a result.
 */
package net.welvalix.sifa.aclient.ui;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import net.welvalix.sifa.aclient.R;
import net.welvalix.sifa.aclient.event.ScanEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;

import org.greenrobot.eventbus.EventBus;

public class ScannerActivity extends AppCompatActivity implements QRCodeView.Delegate {

	private ZXingView zXingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scanner);
		zXingView = (ZXingView) findViewById(R.id.m_zxing_view);
		// Registers this activity for the scan callbacks below, which must be set before scanning
		// starts in onStart.
		zXingView.setDelegate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		zXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
		zXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
	}

	@Override
	protected void onStop() {
		zXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		zXingView.onDestroy(); // 销毁二维码扫描控件
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 未扫码返回：通知等待扫码结果的界面取消扫描
		EventBus.getDefault().post(new ScanEvent(true));
		super.onBackPressed();
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		LoggerUtils.i("onScanQRCodeSuccess        扫描结果=" + result);

		Bundle bundle = new Bundle();
		bundle.putString("str", result);
		// Returns the launching intent with the decoded text added, so the caller reads it in its
		// activity-result callback.
		setResult(RESULT_OK, getIntent().putExtras(bundle));
		finish();
	}

	@Override
	public void onCameraAmbientBrightnessChanged(boolean isDark) {
		// Brightness changes are only logged; the preview is not adjusted.
		LoggerUtils.e("onCameraAmbientBrightnessChanged        isDark=" + isDark);
	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		// A camera open failure is only logged, and the activity stays open without a result.
		LoggerUtils.e("onScanQRCodeOpenCameraError");
	}
}
