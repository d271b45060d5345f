/*
 * Fills a full-screen, title-less activity with a CameraView.
 */
package net.welvalix.sifa.aclient.ui.camera;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class CameraActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏显示，不显示标题栏
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A window feature has to be requested before setContentView, or the framework rejects it.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new CameraView(this));
	}
}
