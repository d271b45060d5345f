/*
 * Detail screen for a notice: it shows the fields passed in the launching Intent, then runs a
 * request round behind a progress spinner. onCreate reads the ids and display values from the
 * extras and fills the labels. It then builds an XML request and a parameter map from the same ids
 * and calls getMsgInfoList last. That method shows the spinner and starts a worker thread whose
 * message to the main-thread handler dismisses it. The dialog must be built before that call,
 * because getMsgInfoList shows it immediately.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorroza.cus.client.pub.util.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;

/**
 * 信息详情查看
 */
public class MessageInfoActivity extends BaseActivity {

    private Intent intent;

    private String compId;
    private String userId;
    private String shareId;


    private ProgressDialog pDialog = null;
    private Handler handler;
    private StringBuilder reqxml = null;


    private TextView activityTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shareinfo);

        TextView shareTitle = (TextView) this.findViewById(R.id.infotitle);
        TextView creattime = (TextView) this.findViewById(R.id.creattime);
        TextView author = (TextView) this.findViewById(R.id.author);
        TextView content = (TextView) this.findViewById(R.id.content);
        TextView exptime = (TextView) this.findViewById(R.id.exptime);
        TextView type = (TextView) this.findViewById(R.id.type);


        //导航标题设置
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("通知公告详情");

        intent = this.getIntent();
        compId = intent.getStringExtra("compId");
        userId = intent.getStringExtra("userId");
        shareId = intent.getStringExtra("shareId");

        String strtitle = intent.getStringExtra("title");
        String strcreattime = intent.getStringExtra("creattime");
        String strauthor = intent.getStringExtra("author");
        String strcontent = intent.getStringExtra("content");
        String strexptime = intent.getStringExtra("exptime");
        String strtype = intent.getStringExtra("type");
        String isreaded = intent.getStringExtra("isreaded");

        // Each value is appended to the label text already set in the layout, so the layout text
        // acts as a prefix. A missing extra is null, and string concatenation appends it as the
        // text "null".
        shareTitle.setText(shareTitle.getText().toString() + strtitle);
        creattime.setText(creattime.getText().toString() + strcreattime);
        author.setText(author.getText().toString() + strauthor);
        content.setText(content.getText().toString() + strcontent);
        exptime.setText(exptime.getText().toString() + strexptime);
        type.setText(type.getText().toString() + strtype);

        // The request wraps userId, compId, the notice id (sent as msgId) and the read flag inside
        // messageInfoRoot and messageInfoListReq.
        reqxml = new StringBuilder();
        reqxml.append("<?xml version='1.0' encoding='utf-8'?>");
        reqxml.append("<messageInfoRoot>");
        reqxml.append("<messageInfoListReq>");
        reqxml.append("<userId>" + userId + "</userId>");
        reqxml.append("<compId>" + compId + "</compId>");
        reqxml.append("<msgId>" + shareId + "</msgId>");
        reqxml.append("<isreaded>" + isreaded + "</isreaded>");
        reqxml.append("</messageInfoListReq>");
        reqxml.append("</messageInfoRoot>");
        // Holds the same four values keyed by their extra names, with the notice id under
        // "shareId" rather than msgId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("compId", compId);
        params.put("shareId", shareId);
        params.put("isreaded", isreaded);
        XmlUtil.obj2JSON(params);

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("获取详细信息");
        pDialog.setMessage("正在获取详细信息" + ",请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // the handler must exist before the worker thread posts to it
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message ends the wait regardless of its obj, so the spinner closes as soon
                // as the worker thread has posted.
                pDialog.dismiss();
            }
        };

        getMsgInfoList(reqxml.toString());
    }

    private void getMsgInfoList(final String reqXml) {
        // Shown on the main thread before the thread starts, so the spinner is visible for the
        // whole round.
        pDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The message carries a null obj; handleMessage does not read it and only
                // dismisses the dialog.
                Message msg = handler.obtainMessage();
                String s = null;
                msg.obj = s;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 系统控制Listener
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
