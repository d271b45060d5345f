/*
 * Shows an attachment file inside the screen. onCreate registers with EventBus and requests
 * external storage read and write through PermissionX. Only when both are granted is the "path"
 * extra read and passed to displayFile, which builds a TbsReaderView, attaches it to fill the
 * layout and opens the file by the extension that getFileType extracts. If permission is denied, a
 * toast is shown and the screen closes. While the screen is open, a CheckFaceEvent of type 3
 * raises a dialog leading to face detection, and onDestroy stops the reader and unregisters from
 * EventBus.
 */
package net.welvalix.sifa.aclient.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.lorroza.cus.client.pub.util.CrashApplication;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.List;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.CheckFaceEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件查看页面
 */
public class OpenFileActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    private RelativeLayout layout;
    private TbsReaderView mTbsReaderView;

    private TextView title;//标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file);
        // Registration here pairs with the unregister in onDestroy, so checkFace only receives
        // events during that span.
        EventBus.getDefault().register(this);
        title = (TextView) findViewById(R.id.activity_title);
        layout = (RelativeLayout) findViewById(R.id.layout);
        title.setText("附件查看");
        initListener();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Both storage permissions go in one request, and the result callback sees them together.
        // The explain callback lists the denied ones with a rationale. The settings callback
        // handles permissions the user can no longer be asked for in-app.
        PermissionX.init(this).permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
            @Override
            public void onExplainReason(@NonNull ExplainScope explainScope, @NonNull List<String> deniedList, boolean beforeRequest) {
                String btnText = "我已明白";
                String message = "即将申请的权限是程序必须依赖的权限";
                explainScope.showRequestReasonDialog(deniedList, message, btnText);
            }
        }).onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(@NonNull ForwardScope forwardScope, @NonNull List<String> deniedList) {
                String btnText = "我已明白";
                String message = "您需要去应用程序设置当中手动开启权限";
                forwardScope.showForwardToSettingsDialog(deniedList, message, btnText);
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                // allGranted is true only when both storage permissions were granted. With an
                // empty or missing path the screen stays open with nothing attached to the layout.
                if (allGranted) {
                    String fileAddr = getIntent().getStringExtra("path");//附件地址
                    if (fileAddr == null || fileAddr.equals("") || fileAddr.length() == 0) {
                        ToastUtil.showMsg2Bottom(OpenFileActivity.this, "附件地址为空！！！");
                    } else {
                        displayFile(fileAddr);
                    }

                } else {
                    ToastUtil.showMsg2Bottom(OpenFileActivity.this, "请打开权限");
                    finish();
                }
            }
        });
    }

    /**
     * 读取附件
     *
     * @param fileAddr 附件地址
     */
    private void displayFile(String fileAddr) {
        // The activity is passed as the reader callback, so reader actions arrive in
        // onCallBackAction.
        mTbsReaderView = new TbsReaderView(this, this);
        // The temp folder comes from an app-wide field. If it is missing, File.mkdir creates only
        // its last path level, a toast is shown either way, and opening still continues.
        String tempPath = CrashApplication.tmpPaths;//读取地址
        File file = new File(tempPath);
        if (!file.exists()) {
            LoggerUtils.d("文件不存在准备创建/TbsReaderTemp！！");
            boolean flag = file.mkdir();
            if (!flag)
                LoggerUtils.d("创建/TbsReaderTemp失败！！！！！");
            ToastUtil.showMsg2Bottom(this, "文件不存在！");
        }
        LoggerUtils.e("filePath=" + fileAddr);
        LoggerUtils.e("tempPath=" + tempPath);
        // The reader view is attached to the layout before preOpen and openFile run.
        layout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Bundle bundle = new Bundle();
        // The reader takes the source file from "filePath" and its working folder from "tempPath".
        bundle.putString("filePath", fileAddr);
        bundle.putString("tempPath", tempPath);
        // preOpen is given only the extension. For example, "/sdcard/docs/report.docx" passes
        // "docx". A false result skips openFile entirely.
        boolean result = mTbsReaderView.preOpen(getFileType(fileAddr), false);
        LoggerUtils.d("查看文档---" + result);
        if (result) {
            mTbsReaderView.openFile(bundle);
        } else {
            // This app-wide flag is only ever set to false here.
            CrashApplication.isOpenFileSuccess = false;
            ToastUtil.showMsg2Bottom(this, "附件打开失败！");
        }
    }

    /**
     * 判断文件后缀
     *
     * @param fileName 文件名称
     * @return 文件类型后缀
     */
    private String getFileType(String fileName) {
        // Returns the text after the last dot, or "" when the name is null, empty or has no dot.
        // For example, "a.b.pdf" gives "pdf" and "name." gives "".
        String str = "";
        if (TextUtils.isEmpty(fileName)) {
            LoggerUtils.d("paramString---->null");
            return str;
        }
        LoggerUtils.d("paramString:" + fileName);
        int i = fileName.lastIndexOf('.');
        // lastIndexOf returns -1 when there is no dot, so this test only matches that case.
        if (i <= -1) {
            LoggerUtils.d("i <= -1");
            return str;
        }
        str = fileName.substring(i + 1);
        LoggerUtils.d("paramString.substring(i + 1)------>" + str);
        return str;
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o2) {
        LoggerUtils.i("触摸监听：");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader is still null when displayFile never ran, for example when permission was
        // denied or the path was empty.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
            mTbsReaderView.destroyDrawingCache();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 实现事件监听
     *
     * @param event 检测事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkFace(CheckFaceEvent event) {
        // Only type 3 opens the dialog; other types are ignored. MAIN thread mode ensures the
        // dialog is built on the UI thread.
        if (event.getType() == 3) {
            showDialog();
        }
    }

    /**
     * 显示检测弹窗
     */
    private void showDialog() {
        // The dialog cannot be cancelled, so the button that opens face detection is the only way
        // to close it.
        new AlertDialog.Builder(OpenFileActivity.this).setCancelable(false).setTitle("人脸识别").setMessage("为了确保当前网络课堂正在学习，请前往人脸识别页面进行人脸检测！").setNegativeButton("立即前往", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(OpenFileActivity.this, RegisterAndDetectionFaceActivity.class);
                // The flags open the target screen in face-check mode, with registration and
                // education both off.
                intent.putExtra("isRegister", false);
                intent.putExtra("isEducation", false);
                intent.putExtra("isCheckFace", true);
                startActivity(intent);
                dialog.dismiss();
            }
        }).show();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
