/*
 * Plays one video with GSYVideoPlayer, taking its URL, title and a type flag from the launching
 * Intent; for type 1 it also keeps STUDY_ID and EDU_STATUS. initView sets up the player and starts
 * playback, and initHandler builds the handler for replies of the SF_LHC_EXAM_CLIENT_PKS.STUDY_ING
 * service, where message.what 0 is the start-study call from startStudy and 1 the end-study call
 * from endStudy. The activity is registered with EventBus from onCreate until onDestroy; in that
 * time a CheckFaceEvent of type 1 raises a prompt that sends the user to face detection. Pause,
 * resume and destroy are passed on to the player.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.event.CheckFaceEvent;
import net.welvalix.sifa.aclient.ui.question.event.SelectLessonEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
    视频播放
 */
public class VideoPlayerActivity extends AppCompatActivity {
    /**
     * Single player view for this screen; every lifecycle method and the back handling act on it.
     */
    private StandardGSYVideoPlayer videoPlayer;
    /**
     * Links device rotation to the player; the fullscreen button toggles it and onBackPressed
     * reads its screen type.
     */
    private OrientationUtils orientationUtils;
    private boolean isFirstPlayerStart = true, isFirstPlayerEnd = true;
    /**
     * Receives the study service replies; message.what selects between the start (0) and end (1)
     * calls.
     */
    private Handler mHandler;
    /**
     * STUDY_ID and EDU_STATUS are read only when type is 1 and stay null otherwise; STUDY_ID is
     * sent with both study calls.
     */
    private String path, title, STUDY_ID, EDU_STATUS;
    /**
     * Stays -1 when the launching Intent has no "type" extra.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置无标题
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_player);
        // Registration here is what lets checkFace receive events; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", -1);

        LoggerUtils.i("type=" + type);

        // Only type 1 launches carry the study extras.
        if (type == 1) {
            STUDY_ID = intent.getStringExtra("STUDY_ID");
            EDU_STATUS = intent.getStringExtra("EDU_STATUS");
        }
        // initView already starts playback; mHandler is built right after and is only needed by
        // the study calls.
        initView();
        initHandler();
    }

    private void initView() {
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.videoPlayer);
        // The player is stretched to fill its parent before the video source is set.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        videoPlayer.setLayoutParams(layoutParams);
        //设置视频对象
        videoPlayer.setUp(this.path, true, this.title);
        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A plain color resource serves as the cover shown before playback.
        imageView.setImageResource(R.color.agreement_content_color);
        videoPlayer.setThumbImageView(imageView);
        //增加title
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        //设置返回键
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        //设置全屏
        videoPlayer.setAutoFullWithSize(true);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resolveByClick toggles the orientation first; the branch below then matches the
                // window flags to the orientation now requested.
                orientationUtils.resolveByClick();
                // In landscape the window hides the status bar and lays out without limits so the
                // video covers the whole screen; the portrait branch removes both flags. Either
                // way the player is set to fill its parent again.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横屏
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    videoPlayer.setLayoutParams(layoutParams);
                } else {//竖屏
                    final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    videoPlayer.setLayoutParams(layoutParams);
                }
            }
        });
        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(true);
        // The player's own back button goes through onBackPressed so that fullscreen is left
        // before the screen closes.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 启动播放
        videoPlayer.startPlayLogic();
        // Every callback here only writes a log line; none of them changes playback or state.
        videoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                LoggerUtils.i("============= onStartPrepared =============");
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                LoggerUtils.i("============= onPrepared =============");
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
                LoggerUtils.i("============= onClickStartIcon =============");
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                LoggerUtils.i("============= onClickStartError =============");
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                LoggerUtils.i("============= onClickStop =============");
            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {
                LoggerUtils.i("============= onClickStopFullscreen =============");
            }

            @Override
            public void onClickResume(String url, Object... objects) {
                LoggerUtils.i("============= onClickResume =============");
            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {
                LoggerUtils.i("============= onClickResumeFullscreen =============");
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
                LoggerUtils.i("============= onClickSeekbar =============");
            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {
                LoggerUtils.i("============= onClickSeekbarFullscreen =============");
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                LoggerUtils.i("============= onAutoComplete =============");
            }

            @Override
            public void onComplete(String url, Object... objects) {
                LoggerUtils.i("============= onComplete =============");
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                LoggerUtils.i("============= onEnterFullscreen =============");
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                LoggerUtils.i("============= onQuitFullscreen =============");
            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
                LoggerUtils.i("============= onQuitSmallWidget =============");
            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {
                LoggerUtils.i("============= onEnterSmallWidget =============");
            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {
                LoggerUtils.i("============= onTouchScreenSeekVolume =============");
            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {
                LoggerUtils.i("============= onTouchScreenSeekPosition =============");
            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {
                LoggerUtils.i("============= onTouchScreenSeekLight =============");
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                LoggerUtils.i("============= onPlayError =============");
            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {
                LoggerUtils.i("============= onClickStartThumb =============");
            }

            @Override
            public void onClickBlank(String url, Object... objects) {
                LoggerUtils.i("============= onClickBlank =============");
            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
                LoggerUtils.i("============= onClickBlankFullscreen =============");
            }
        });
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The reply is cast before the switch; both cases treat a null reply as an error.
                PubData pubData = (PubData) msg.obj;
                switch (msg.what) {
                    case 0:// 开始学习接口
                        // A reply counts as successful only with code "00" and OUT_CODE "01"; for
                        // example code "00" with OUT_CODE "02" logs a failed call.
                        if (pubData != null && pubData.getCode().equals("00")) {
                            String OUT_CODE = (String) pubData.getData().get("OUT_CODE");
                            if (OUT_CODE.equals("01")) {// 调用成功
                                LoggerUtils.i("============开始学习接口调用成功============");
                            } else {
                                LoggerUtils.i("============开始学习接口调用失败============");
                            }
                        } else {
                            LoggerUtils.i("============开始学习接口错误============");
                        }
                        break;
                    case 1:// 结束学习接口
                        if (pubData != null && pubData.getCode().equals("00")) {
                            String OUT_CODE = (String) pubData.getData().get("OUT_CODE");
                            if (OUT_CODE.equals("01")) {// 调用成功
                                LoggerUtils.i("============结束学习接口调用成功============");
                                // Only a successful end-study reply posts a SelectLessonEvent, so
                                // EventBus subscribers elsewhere learn the study status changed.
                                EventBus.getDefault().post(new SelectLessonEvent(true, "EDU_STATUS"));
                            } else {
                                LoggerUtils.i("============结束学习接口调用失败============");
                            }
                        } else {
                            LoggerUtils.i("============结束学习接口错误============");
                        }
                        break;
                }
            }
        };
    }

    /**
     * 开始学习接口
     */
    private void startStudy() {
        // Start and end use the same service and differ only in QTYPE (0 here, 1 in endStudy) and
        // the message.what passed to mHandler.
        Map<String, Object> params = new HashMap<>();
        // The user id is read from the local database at call time, not cached in this activity.
        params.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("STUDY_ID", STUDY_ID);
        params.put("QTYPE", 0);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
                .loadData(params, "SF_LHC_EXAM_CLIENT_PKS.STUDY_ING", mHandler, 0);
    }

    /**
     * 结束学习接口
     */
    private void endStudy() {
        Map<String, Object> params = new HashMap<>();
        params.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("STUDY_ID", STUDY_ID);
        params.put("QTYPE", 1);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
                .loadData(params, "SF_LHC_EXAM_CLIENT_PKS.STUDY_ING", mHandler, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video while the screen is not in front; onResume resumes it.
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players managed by GSYVideoManager, then the orientation listener, then the
        // EventBus registration made in onCreate.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // 全屏时先退出全屏
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Clicking the fullscreen button runs the same toggle path as a user tap, returning to
            // portrait and clearing the fullscreen flags instead of closing.
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        // The callback is cleared before the screen closes, so the player no longer reports to
        // this activity.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    /**
     * 人脸检测
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkFace(CheckFaceEvent event) {
        // Type 1 events belong to this screen; VideoWebViewActivity reacts to type 4 instead.
        if (event.getType() == 1) {
            showDialog();
        }
    }

    private void showDialog() {
        // The prompt cannot be cancelled and offers only the "立即前往" button. That button opens
        // RegisterAndDetectionFaceActivity with isRegister and isEducation false and isCheckFace
        // true.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("人脸识别")
                .setMessage("为了确保当前网络课堂正在学习，请前往人脸识别页面进行人脸检测！")
                .setNegativeButton("立即前往", (dialog, which) -> {
                    Intent intent = new Intent(VideoPlayerActivity.this, RegisterAndDetectionFaceActivity.class);
                    intent.putExtra("isRegister", false);
                    intent.putExtra("isEducation", false);
                    intent.putExtra("isCheckFace", true);
                    startActivity(intent);
                    dialog.dismiss();
                }).show();
    }
}
