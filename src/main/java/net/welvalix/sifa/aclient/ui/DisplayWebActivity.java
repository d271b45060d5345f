/*
 * Shows a web page in a WebView, loading the "url" intent extra or a fixed help page when the
 * extra is absent. onCreate sets a white status bar with dark icons, enables JavaScript, zoom and
 * wide-viewport fitting, then calls openBrowser. onDestroy releases the status bar helper.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;

/**
 * 显示html
 */
public class DisplayWebActivity extends AppCompatActivity {
	private WebView webview;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView below.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		url = intent.getStringExtra("url") == null ? "http://guide.example/client/sf.html" : intent.getStringExtra("url");

		setContentView(R.layout.displayweb);
		ImmersionBar.with(this)
				.statusBarColor(R.color.white)
				.statusBarDarkFont(true)
				.init();
		webview = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
		webSettings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题

		webSettings.setJavaScriptEnabled(true);
		// 设置显示缩放按钮
		webSettings.setBuiltInZoomControls(true);

		webSettings.setSupportZoom(true);

		if (url != null)
			openBrowser();
	}

	public void openBrowser() {

		// Loading an empty document first clears whatever the WebView showed before the new page
		// request starts.
		webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

		// 引用网页
		webview.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImmersionBar.with(this).destroy();
	}
}
