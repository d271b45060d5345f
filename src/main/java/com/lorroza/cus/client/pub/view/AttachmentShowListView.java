/*
 * Shows a record's attachments as a vertical list of file-name rows. showAttaList runs the
 * configured query on a background thread and posts the result to the main thread, where
 * listAttachment rebuilds the rows. Tapping a row opens the attachment URL with ACTION_VIEW. The
 * sp flag decides both which field the path is read from and which host it is appended to.
 */
package com.lorroza.cus.client.pub.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件列表：每个附件一行（文件名），点击用系统查看器打开附件地址。
 * 审批附件（setSp(true)）取 ATTACHMENT_PATH（或 ATTACHMENTPATH），存放于 sifa.example；其余取 ANNXBYTE，存放于 files.example。
 */
public class AttachmentShowListView extends LinearLayout {
    /**
     * Read on every listAttachment call, so it must be set before the list is shown; changing it
     * later only affects the next listing.
     */
    private boolean sp;

    public AttachmentShowListView(Context context) {
        this(context, null);
    }

    public AttachmentShowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSp(boolean sp) {
        this.sp = sp;
    }

    /**
     * 按配置名查询记录（OBJID = 记录 ID）的附件并显示
     */
    public void showAttaList(final String sqlKey, final Map<String, Object> record) {
        // Copies the configured query map, so adding OBJID does not change the map Config
        // returned.
        final Map<String, Object> param = new HashMap<>(Config.getSqlInfo(getContext(), sqlKey));
        param.put("OBJID", record.get("ID"));
        new Thread(() -> {
            final PubDataList result = new PubCommonServiceImpl().loadDataList(param);
            // Views may only be changed on the main thread, so the result is posted there. A null
            // result or a code other than "00" leaves the current rows as they are.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null && "00".equals(result.getCode())) listAttachment(result.getData());
            });
        }).start();
    }

    public void listAttachment(List<Map<String, Object>> list) {
        // Old rows are cleared first so repeated calls don't pile up. A null list leaves the view
        // empty and keeps its current visibility.
        removeAllViews();
        if (list == null) return;
        for (Map<String, Object> item : list) {
            // 审批附件的路径：ATTACHMENT_PATH，或调用方改名后的 ATTACHMENTPATH（如学习通知详情）
            Object p = sp && item.get("ATTACHMENT_PATH") == null ? item.get("ATTACHMENTPATH") : item.get(sp ? "ATTACHMENT_PATH" : "ANNXBYTE");
            final String path = String.valueOf(p);
            final String url = (sp ? "http://sifa.example/" : "http://files.example/") + path;
            TextView row = new TextView(getContext());
            row.setPadding(16, 16, 16, 16);
            // The row shows the part after the last '/': "doc/2/a.pdf" shows "a.pdf", and a path
            // with no slash is shown whole.
            row.setText(path.substring(path.lastIndexOf('/') + 1));
            row.setOnClickListener(v -> getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            addView(row);
        }
        // An empty list hides the whole view, so it takes no space in the layout.
        setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
