/*
 * Dialog with two buttons whose clicks are passed to a listener. The layout and click handlers are
 * wired in onCreate, so the buttons exist only once the dialog is first shown. Closing the dialog
 * is left to the listener, except when none is set.
 */
package net.welvalix.sifa.aclient.ui.face.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.welvalix.sifa.aclient.ui.R;

/**
 * 人脸检测超时提示框：用户可选择“重新采集”或“返回”，选择结果交给 OnTimeoutDialogClickListener 处理，
 * 关闭对话框也由监听者负责。
 */
public class TimeoutDialog extends Dialog implements View.OnClickListener {

    private OnTimeoutDialogClickListener mListener;

    public TimeoutDialog(Context context) {
        super(context, R.style.FaceTimeoutDialog);
    }

    /**
     * Can be set before or after the dialog is shown, because onClick reads the field at click
     * time.
     */
    public void setDialogListener(OnTimeoutDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_timeout_dialog);
        Button recollect = (Button) findViewById(R.id.btn_recollect);
        Button back = (Button) findViewById(R.id.btn_return);
        recollect.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, either button just closes the dialog.
        if (mListener == null) {//没有监听者时直接关闭
            dismiss();
            return;
        }
        // A click from any other view id is ignored, and the dialog stays open.
        int id = v.getId();
        if (id == R.id.btn_recollect) {
            mListener.onRecollect();
        } else if (id == R.id.btn_return) {
            mListener.onReturn();
        }
    }

    public interface OnTimeoutDialogClickListener {
        /**
         * 重新采集
         */
        void onRecollect();

        /**
         * 返回
         */
        void onReturn();
    }
}
