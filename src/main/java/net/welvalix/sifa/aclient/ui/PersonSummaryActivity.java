/*
 * Edits and submits a personal summary text together with a hand-drawn signature. onCreate wires
 * the views, starts location and asks the service for the saved record, which comes back as
 * message 2. That message fills the text, status and filePath and decides whether the signing area
 * and submit button are shown. Saving a signature writes the drawing to a timestamped PNG,
 * compresses it with Luban and stores it as the first entry of signData. Submitting sends user,
 * company and text as message 1. On a success code, and only when no signature is on record,
 * uploadSign queues the new file for the background transfer service. One handler serves both
 * messages, so status and filePath from message 2 govern the checks in submit and in message 1.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.lorroza.cus.client.pub.util.WqUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.LocationUtil;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

//人个总结
public class PersonSummaryActivity extends BaseActivity {
    private TextView activityTitle;//标题

    /**
     * A new dialog is created on each submit. It stays null until the first submit and is
     * dismissed by the handler or the back key.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The handler is assigned after the click listeners are set but before any loadData call.
     * Listeners read this field at click time, so they get the assigned handler.
     */
    private Handler handler;

    private ImageButton uploadBtn;//提交按钮
    private TextView summaryContenttip;//人个总结提示
    private EditText summaryContent;//人个总结
    private TextView reset;//重置
    private TextView save;//保存

    private LinearLayout iconLayout;//签名布局

    private SignatureView signView;//手签

    private RelativeLayout signLayout;//签名布局
    private ImageView signIcon;//签名展示

    /**
     * signData holds at most one entry: it is added at index 0 only while isSaveSignImg is false
     * and replaced at index 0 afterwards. Entries carry no "id" key, so uploadSign treats each one
     * as new.
     */
    private List<Map<String, Object>> signData = new ArrayList<>();//手签
    /**
     * Becomes true after the first successful compression and is never reset, which switches later
     * saves from add to replace.
     */
    private boolean isSaveSignImg = false;
    /**
     * Holds only a file name; the directory comes from getExternalFilesDir("") wherever the name
     * is used.
     */
    private String signFilePath = "";//手签文件位置

    private LocationUtil locationUtil;//定位工具
    /**
     * A non-empty status together with a non-empty filePath means a signature is already stored on
     * the server, and both values come from message 2.
     */
    private String status = "";//人个总结-审核状态
    private String filePath = "";//人个总结-手签路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personsummary);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("个人解矫总结");
        uploadBtn = (ImageButton) findViewById(R.id.uploadbtn);
        summaryContenttip = (TextView) findViewById(R.id.summarycontenttip);
        summaryContent = (EditText) findViewById(R.id.summarycontent);
        reset = (TextView) findViewById(R.id.reset);
        save = (TextView) findViewById(R.id.save);
        signLayout = (RelativeLayout) findViewById(R.id.signLayout);
        signIcon = (ImageView) findViewById(R.id.sign_icon);


        signView = (SignatureView) findViewById(R.id.signView);
        iconLayout = (LinearLayout) findViewById(R.id.iconLayout);
        /**
         * 重置触发
         */
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears only the drawing; a signature already saved to file and signData is kept.
                signView.reset();
            }
        });
        /*
        保存数据
         */
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });
        //限制总结内容不超过1000字
        summaryContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // after is the number of characters about to be inserted, so only a single edit
                // inserting more than 1000 characters triggers this, and it writes the previous
                // text s back.
                if (after > 1000) {
                    summaryContent.setText(s);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is refreshed only while the length is at most 1000. For example, 250
                // characters show 250 entered and 750 remaining.
                if (summaryContent.getText().length() <= 1000) {
                    summaryContenttip.setText("已输入" + summaryContent.getText().length() + "个文字，还可输入" + (1000 - summaryContent.getText().length()) + "个文字！");
                }
            }
        });
        /**
         * 提交点击事件
         */
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftKeyboard();
                // Non-empty text is required first. A signature then counts as present if the
                // server reported a status or file path, or a local signature has been saved; in
                // this code isSaveSignImg and a non-empty signData always change together.
                if (summaryContent.getText().length() > 0) {
                    if ((status != null && !status.equals("")) || (filePath != null && !filePath.equals("")) || isSaveSignImg || signData.size() != 0) {
                        // The parameter keys are the names the stored procedure reads; the reply
                        // comes back to the handler as message 1.
                        Map param = new HashMap();
                        param.put("USER_ID", CrashApplication.getDb().getUserInfo().getUserId());
                        param.put("COM_ID", CrashApplication.getDb().getUserInfo().getCompId());
                        param.put("IDENTITIYTION", summaryContent.getText().toString());
                        progressDialog = new ProgressDialog(PersonSummaryActivity.this);
                        progressDialog.setTitle("人个解矫总结");
                        progressDialog.setMessage("个人解矫总结正在提交,请稍候...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                        PubCommonServiceImpl service = new PubCommonServiceImpl();
                        service.loadData(param, "SF_CLIENT_PKS.SAVE_PERSON_RC_IDENTITYTION", handler, 1);
                    } else {
                        ToastUtil.showMsg2Center(PersonSummaryActivity.this, "请保存签名!");
                    }
                } else {
                    ToastUtil.showMsg2Center(PersonSummaryActivity.this, "请输入人个解矫总结!");
                }
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs for both message types. During the initial load no dialog exists yet, so
                // the null check skips it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                PubData data;
                switch (msg.what) {
                    case 1:
                        String title = "个人解矫总结提交失败！";
                        data = (PubData) msg.obj;
                        if (data != null) {
                            String code = data.getCode();
                            // Both "00" and "01" count as success; any other code or a null reply
                            // keeps the failure title.
                            if ("00".equals(code) || "01".equals(code)) {
                                // The signature is uploaded only when the record has no status, or
                                // status "01", and no stored file path. The OID from the reply
                                // becomes the relation id for the file.
                                if ((status == null || status.equals("") || status.equals("01")) && (filePath == null || filePath.equals(""))) {
                                    String oid = (String) (data.getData().get("OID"));
                                    uploadSign(oid);
                                }
                                title = "个人解矫总结提交成功！";
                            }

                        }
                        ToastUtil.showMsg2Center(PersonSummaryActivity.this, title);
                        // The screen closes after the toast whether the submit succeeded or
                        // failed.
                        finish();
                        break;
                    case 2:
                        data = (PubData) msg.obj;
                        if (data != null && "00".equals(data.getCode())) {
                            String editTag = String.valueOf(data.getData().get("EDITTAG"));//是否可编辑
                            String identification = String.valueOf(data.getData().get("IDENTIFICATION"));//人个解矫总结
                            status = (String) data.getData().get("STATUS");
                            filePath = (String) data.getData().get("FILE_PATH");
                            if (WqUtils.isNotEmpty(identification.trim())) {
                                summaryContent.setText(identification);
                                summaryContenttip.setText("已输入" + summaryContent.getText().length() + "个文字，还可输入" + (1000 - summaryContent.getText().length()) + "个文字！");
                            }
                            // A non-empty edit tag is shown as a message and makes the record
                            // read-only by hiding both signing and submit.
                            if (WqUtils.isNotEmpty(editTag)) {
                                ToastUtil.showMsg2Center(PersonSummaryActivity.this, editTag);
                                signLayout.setVisibility(View.GONE);
                                uploadBtn.setVisibility(View.GONE);
                            } else {
                                uploadBtn.setVisibility(View.VISIBLE);
                                signLayout.setVisibility(View.VISIBLE);
                                // When a signature is already stored, the signing pad is hidden
                                // and the stored image is loaded instead. Backslashes become
                                // slashes for the URL, so "dir\sub\a.png" becomes "dir/sub/a.png".
                                if (status != null && status.length() > 0 && filePath != null && filePath.length() > 0) {
                                    iconLayout.setVisibility(View.VISIBLE);
                                    signLayout.setVisibility(View.GONE);
                                    signIcon.setVisibility(View.VISIBLE);
                                    String signUrlPath = filePath.replace("\\", "/");
                                    LoggerUtils.i("http://files.example/" + signUrlPath);
                                    Glide.with(PersonSummaryActivity.this).load("http://files.example/" + signUrlPath).into(signIcon);
                                } else {
                                    signLayout.setVisibility(View.VISIBLE);
                                    iconLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            ToastUtil.showMsg2Center(PersonSummaryActivity.this, data != null ? data.getMsg() : "个人解矫总结加载失败！");
                        }
                        break;
                }
            }
        };
        // Location starts here and is stopped in onDestroy.
        locationUtil = new LocationUtil(this);
        locationUtil.initLocation();
        PubCommonServiceImpl service = new PubCommonServiceImpl();
        // The load passes no parameters, and its result arrives as message 2.
        service.loadData(null, "SQL_SF_GET_IDENTIFICATION", handler, 2);
    }

    /**
     * 保存签名文件
     */
    private void saveSignPic2File() {
        // The previous local file is deleted only after an earlier save has succeeded and the new
        // one has been compressed. The name is
        // rebuilt from a timestamp with one-second resolution plus "jiejiao.png".
        final String oldSignFilePath = signFilePath;
        signFilePath = DateStr.yyyyMMddHHmmssStr() + "jiejiao.png";
        //保存签字文件
        if (signView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath)) {
            String filePath = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
            // ignoreBy(100) leaves images of 100 KB or less uncompressed. The target directory and
            // rename keep the same folder and name, so the compressed file replaces the drawn one.
            Luban.with(this)
                    .load(filePath)
                    .ignoreBy(100)
                    .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            return signFilePath;
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            LoggerUtils.i("开始压缩图片");
                        }

                        @Override
                        public void onSuccess(File file) {
                            try {
                                long fileSizeByte = FileSizeUtil.getFileSize(file);
                                LoggerUtils.i("压缩成功" + "    大小" + fileSizeByte + "\n" +
                                        "path=" + file.getPath() + "\n" + "path2=" + file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            signIcon.setVisibility(View.VISIBLE);
                            Glide.with(PersonSummaryActivity.this).load(file.getPath()).into(signIcon);

                            // Only "path" is read later by uploadSign; "type" and "size" are not
                            // read anywhere in this code.
                            Map pic = new HashMap();
                            pic.put("path", file.getPath());
                            pic.put("type", 90);//手签
                            pic.put("size", 0);
                            if (isSaveSignImg) {
                                //删除上次的文件
                                if (oldSignFilePath != null && !oldSignFilePath.equals("") && !oldSignFilePath.equals(file.getName())) {
                                    File oldFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + oldSignFilePath);
                                    if (oldFile.exists()) {
                                        boolean ifDel = oldFile.delete();
                                        LoggerUtils.i("删除是否成功=" + ifDel);
                                    }
                                }
                                //替换掉之前的数据
                                signData.set(0, pic);
                            } else {
                                signData.add(0, pic);
                            }
                            isSaveSignImg = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure signData and isSaveSignImg are left unchanged, so submit
                            // still counts only an earlier successful save.
                            LoggerUtils.e("压缩失败");
                        }
                    })
                    .launch();
        }
    }


    /**
     * 保存签名以及图片
     */
    private void uploadSign(String oid) {
        // Each entry without an "id" is registered in the local file table and queued as a picture
        // record linked to oid, with type 6, its current size, status "00" and any "desc". The
        // transfer service is then checked. An exception is printed and the loop continues with
        // the next entry.
        if (signData.size() > 0) {//手签
            for (int i = 0; i < signData.size(); i++) {
                String id_index = signData.get(i).get("id") == null ? "" : (String) (signData.get(i).get("id"));
                if ("".equals(id_index)) {//新增
                    CrashApplication.getDb().getFileInfoDb().dbSaveFile((String) (signData.get(i).get("path")));
                    String relId = String.valueOf(oid);
                    try {
                        DatabaseHelper.getFileTransferDb().savePictureInfo(relId, 6, FileSizeUtil.getFileSize(new File((String) (signData.get(i).get("path")))), (String) (signData.get(i).get("path")), "00", signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "", "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();//检测文件传输服务
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 拦截系统返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The progress dialog is dismissed before finishing so it does not outlive the screen, and
        // the back event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Location updates are stopped before the base class teardown runs.
     */
    @Override
    protected void onDestroy() {
        //停止定位
        locationUtil.stopLocation();
        super.onDestroy();
    }
}
