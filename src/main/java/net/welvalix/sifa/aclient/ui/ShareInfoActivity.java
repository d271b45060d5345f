/*
 * Shows the details of one education item received as intent extras, appending each value to the
 * label text that the layout already holds. It also builds an XML request from the user, company
 * and item ids and the read flag. It then shows a spinner dialog that a worker thread closes by
 * posting an empty message to the handler.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class ShareInfoActivity extends AppCompatActivity {
    private ProgressDialog pDialog = null;
    private String compId;
    private String userId;
    private Handler handler;
    private Intent intent;
    private StringBuilder reqxml = null;


    private String shareId;
    private TextView activityTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareinfo);
        TextView title = (TextView) findViewById(R.id.infotitle);
        TextView creattime = (TextView) findViewById(R.id.creattime);
        TextView author = (TextView) findViewById(R.id.author);
        TextView content = (TextView) findViewById(R.id.content);
        TextView exptime = (TextView) findViewById(R.id.exptime);
        TextView type = (TextView) findViewById(R.id.type);

        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("教育学习详情");
        //接收上个页面传过来的参数
        intent = getIntent();
        compId = intent.getStringExtra("compId");
        userId = intent.getStringExtra("userId");

        shareId = intent.getStringExtra("shareId");
        String titlestr = intent.getStringExtra("title");
        String creattimestr = intent.getStringExtra("creattime");
        String authorstr = intent.getStringExtra("author");
        String contentstr = intent.getStringExtra("content");
        String exptimestr = intent.getStringExtra("exptime");
        String typestr = intent.getStringExtra("type");
        String isreaded = intent.getStringExtra("isreaded");

        //设置详细列表的相关信息
        title.setText(title.getText().toString() + titlestr);
        // Each field reads as its layout label followed by the value; a missing extra appends the
        // text "null".
        creattime.setText(creattime.getText().toString() + creattimestr);
        author.setText(author.getText().toString() + authorstr);
        content.setText(content.getText().toString() + contentstr);
        exptime.setText(exptime.getText().toString() + exptimestr);
        type.setText(type.getText().toString() + typestr);

        reqxml = new StringBuilder();
        // The request wraps a shareInfoListReq element holding userId, compId, shareId and
        // isreaded inside a shareInfoRoot root, with the values inserted as given.
        reqxml.append("<?xml version='1.0' encoding='utf-8'?>");
        reqxml.append("<shareInfoRoot>");
        reqxml.append("<shareInfoListReq>");
        reqxml.append("<userId>" + userId + "</userId>");
        reqxml.append("<compId>" + compId + "</compId>");
        reqxml.append("<shareId>" + shareId + "</shareId>");
        reqxml.append("<isreaded>" + isreaded + "</isreaded>");
        reqxml.append("</shareInfoListReq>");
        reqxml.append("</shareInfoRoot>");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("compId", compId);
        map.put("shareId", shareId);
        map.put("isreaded", isreaded);


        // 初始化dialog
        pDialog = new ProgressDialog(ShareInfoActivity.this);
        pDialog.setTitle("获取详细信息");
        pDialog.setMessage("正在获取详细信息,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 回到UI线程
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pDialog.dismiss();
            }
        };
        // Must follow the creation of pDialog and handler, since getShareInfoList shows the dialog
        // and its thread posts to the handler.
        getShareInfoList(reqxml.toString());
    }

    /**
     * 显示进度框，并在后台线程中通知处理器关闭
     *
     * @param xmlReq
     */
    private void getShareInfoList(final String xmlReq) {
        // The dialog is shown before the thread starts. The posted message is processed later on
        // the main thread, so the dismiss comes after the show.
        pDialog.show();
        new Thread() {
            @Override
            public void run() {
                // 通知UI处理
                Message msg = handler.obtainMessage();
                msg.obj = null;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
