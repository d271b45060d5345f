/*
 * Adds a legal-document record to a person's file. The user picks a type from a code-table
 * selector, enters a number and adds media through the inherited MediaParent list. commit
 * validates these inputs and writes the trimmed number into each attachment as "desc". It then
 * passes the file ID and the selected type value to the inherited startUpload, posts a refresh
 * FlwsEvent and closes the page.
 */
package net.welvalix.sifa.aclient.ui.gjf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.ui.MediaParent;

import java.util.Map;

import net.welvalix.sifa.aclient.event.FlwsEvent;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加法律文书：EmpFileDetailActivity（法律文书送达）的“添加”按钮打开，extra "empId" 为人员档案 ID。
 * 选择文书类别、填写文书编号，以拍照、录像或录音添加文书附件；提交时附件以法律文书（附件 key 0，
 * SF_LEGAL_WRITING_INSERT）排入上传队列，任务 ID 为档案 ID，附件标记为文书类别，说明为文书编号；
 * 随后通知档案页刷新（FlwsEvent），关闭本页。
 */
public class AddFlwsActivity extends MediaParent {
    /**
     * Taken from the "empId" extra. commit refuses to run while this is null or empty.
     */
    private String empId;
    private SelectAdapter typeAdapter;
    private EditText flwsNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.add_flws, 0);
        empId = getIntent().getStringExtra("empId");

        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("添加法律文书");
        flwsNum = (EditText) findViewById(R.id.flws_num);
        final TextView flwsType = (TextView) findViewById(R.id.flws_type);
        // 文书类别从代码表读取，读到后默认选中第一项
        typeAdapter = new SelectAdapter(this, flwsType, "PAR_SF_FLWS_TYPE");
        flwsType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeAdapter.showDialog();
            }
        });

        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                commit();
            }
        });
    }

    /**
     * The checks run in order: file ID, type text, attachments. The first one that fails shows a
     * toast and returns before anything is queued.
     */
    private void commit() {
        if (empId == null || "".equals(empId)) {
            ToastUtil.showMsg2Bottom(this, "人员档案未加载，请返回后重试");
            return;
        }
        // This reads the text shown by the selector, not the adapter value that is later passed to
        // startUpload.
        if ("".equals(((TextView) findViewById(R.id.flws_type)).getText().toString())) {
            ToastUtil.showMsg2Bottom(this, "请选择文书类别");
            return;
        }
        if (list.isEmpty()) {
            ToastUtil.showMsg2Bottom(this, "请添加法律文书附件");
            return;
        }
        // The number may be empty after trimming, and it is still written into every attachment.
        String num = flwsNum.getText().toString().trim();
        for (Map<String, Object> file : list) {
            file.put("desc", num);
        }
        startUpload(empId, typeAdapter.getValue());
        ToastUtil.showMsg2Bottom(this, "法律文书已开始上传");
        // The refresh event and finish run right after the upload is started, without waiting for
        // it to complete.
        EventBus.getDefault().post(new FlwsEvent(true));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
