/*
 * Shows a web page from the Intent's path in the com.tencent.smtt WebView, with the Intent's title
 * in the header. The settings turn on JavaScript, DOM storage, zoom and wide-viewport layout. One
 * of two clients is installed depending on SDK level, and both cancel loading on an SSL error.
 * Like the video player screen, it listens on EventBus from onCreate until onDestroy and answers a
 * CheckFaceEvent of type 4 with a prompt to go to face detection.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.CheckFaceEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoWebViewActivity extends BaseActivity {
    private TextView activityTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web_view);
        // Registered so checkFace receives events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        activityTitle = findViewById(R.id.activity_title);
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        String title = intent.getStringExtra("title");

        LoggerUtils.i(path);

        // The title comes straight from the Intent extra.
        activityTitle.setText(title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        //支持内容重新布局
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // On Lollipop and above the client's SSL callback takes the com.tencent.smtt SslError
        // type; below that, setWebView2 declares it with android.net.http.SslError. Both then load
        // the same path.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWebView1(path);
        } else {
            setWebView2(path);
        }
    }

    private void setWebView1(String path) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书错误时取消加载
            }
        });
        // JavaScript was already enabled above; this call sets it again just before loading.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(path);
    }

    private void setWebView2(String path) {
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
                handler.cancel();//证书错误时取消加载
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is stopped and the view destroyed after unregistering, so nothing keeps loading
        // once the screen is gone.
        EventBus.getDefault().unregister(this);
        webView.stopLoading();
        webView.destroy();
    }

    /**
     * 人脸检测
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkFace(CheckFaceEvent event) {
        // Type 4 events belong to this screen; VideoPlayerActivity handles type 1.
        if (event.getType() == 4) {
            showDialog();
        }
    }

    private void showDialog() {
        // Same non-cancellable prompt as the video player: its only button opens face detection
        // with isCheckFace true and the other two flags false.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("人脸识别")
                .setMessage("为了确保当前网络课堂正在学习，请前往人脸识别页面进行人脸检测！")
                .setNegativeButton("立即前往", (dialog, which) -> {
                    Intent intent = new Intent(VideoWebViewActivity.this, RegisterAndDetectionFaceActivity.class);
                    intent.putExtra("isRegister", false);
                    intent.putExtra("isEducation", false);
                    intent.putExtra("isCheckFace", true);
                    startActivity(intent);
                    dialog.dismiss();
                }).show();
    }
}
