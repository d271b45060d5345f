/*
 * Wraps one Dialog that holds a message TextView. The first show call sets the text and opens the
 * dialog, and later calls only refresh the text. dissmiss closes the dialog only while it is open,
 * so both calls can be repeated.
 */
package net.welvalix.sifa.aclient.ui.face.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.welvalix.sifa.aclient.ui.R;

/**
 * 加载提示框：转圈进度 + 一行提示文字，用于人脸注册、比对等网络请求期间。
 * 默认可以点返回键取消，canCancellable(false) 后只能由代码 dissmiss() 关闭。
 */
public class LoadingBar {

    private static final String DEFAULT_MSG = "加载中...";

    private Context mContext;
    private Dialog mDialog;
    private TextView mMsgView;

    /**
     * The dialog and its message view are built once here and reused by every show call.
     * Cancelling starts out enabled.
     */
    public LoadingBar(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.FaceLoadingDialog);
        mDialog.setContentView(R.layout.face_loading_bar);
        mMsgView = (TextView) mDialog.findViewById(R.id.loading_msg);
        canCancellable(true);
    }

    /**
     * 是否允许用户取消（返回键、点击外部）
     */
    public void canCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        mDialog.setCanceledOnTouchOutside(cancellable);
    }

    /**
     * 显示默认提示文字
     */
    public void show() {
        show(DEFAULT_MSG);
    }

    /**
     * 显示指定提示文字；已显示时只更新文字
     */
    public void show(String msg) {
        // A null or empty message falls back to the default text. The text is set before the
        // finishing check, so it still changes when the dialog is not shown.
        mMsgView.setText(msg == null || msg.length() == 0 ? DEFAULT_MSG : msg);
        //界面已关闭时不能再显示对话框
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // This check keeps repeated show calls from opening the same dialog again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dissmiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
