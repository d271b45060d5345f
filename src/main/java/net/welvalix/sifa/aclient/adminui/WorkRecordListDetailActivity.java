/*
 * Shows one work record passed in the intent extras. Eight text fields are copied into their
 * matching views, and then the record's attachments are loaded by its ID through MediaParent.
 */
package net.welvalix.sifa.aclient.adminui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorroza.cus.client.pub.ui.MediaParent;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;

/**
 * 工作记录详情：WorkRecordListActivity 点击列表行时打开，extras 为该行（WORKTIME、WORKTYPENAME、GROUPNAME、NUM、
 * HOSTPERSON、RECORDER、ADDR、CONTENT、ID）。下方列出记录的照片（工作记录上报成功后以记录 ID 上传）。
 */
public class WorkRecordListDetailActivity extends MediaParent {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 附件 key 1（按 OBJID 查询附件），只显示附件列表
        super.onCreate(savedInstanceState, R.layout.workrecorddetail, 1, 10);

        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("工作记录详情");

        Bundle bundle = getIntent().getExtras();
        // keys and ids are parallel arrays: keys[i] fills ids[i], so both must keep the same
        // length and order.
        String[] keys = {"WORKTIME", "WORKTYPENAME", "GROUPNAME", "NUM", "HOSTPERSON", "RECORDER", "ADDR", "CONTENT"};
        int[] ids = {R.id.time, R.id.type, R.id.group, R.id.num, R.id.hostname, R.id.recorder, R.id.addr, R.id.content};
        for (int i = 0; i < keys.length; i++) {
            // The literal text "null" is also shown blank, the same as a missing value.
            String value = bundle.getString(keys[i]);
            // 空内容、记录人以两个单引号上报（''），与缺失值一样显示为空
            ((TextView) findViewById(ids[i])).setText(value == null || "null".equals(value) || "''".equals(value) ? "" : value);
        }

        // OBJID carries the record ID to the attachment query; a missing ID is passed as null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OBJID", bundle.getString("ID"));
        loadFileList(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
