/*
 * Shows one outing/leave record taken from the launching Intent's "info" bundle, and can let the
 * user draw, save and submit a signature to acknowledge it. onCreate fills the text views. It
 * shows the signature area and creates the progress dialog only when "isShowSign" is true and
 * "signStatus" is "0". Saving renders the drawing to a timestamped PNG, compresses it with Luban
 * and records it in signData. Submitting needs that saved signature; it calls the sign-read
 * service, whose reply on mHandler queues the signature file for upload under the returned
 * SIGN_ID, posts a CommonLeaveEvent and closes the screen.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.lorroza.cus.client.pub.view.AttachmentShowListView;
import com.gyf.barlibrary.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.event.CommonLeaveEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class CommonLeaveHistoryDetail extends AppCompatActivity {
    private TextView activityScope, checkResult, duration, endTime, startTime,
            familyAddress, polityStatus, profession, leaveReason, workDepartment, vistorName, targetAddress, relationship,
            c_goouttype_text, tv_username;
    private DatabaseHelper sqlutil;
    private String uName;
    private String sstartTime, s_endtime;// 开始时间,结束时间
    private AttachmentShowListView listView;
    private ProgressDialog dialog;
    private TextView save, reset;
    private SignatureView signView;
    private ImageView signIcon;
    private TextView tvSignIcon;
    private LinearLayout signLayout;//签收状态考虑布局
    private String id;
    private Button btn;
    /**
     * In this code it holds at most one entry, the compressed signature at index 0, with keys
     * "path", "type" and "size". uploadSign also reads optional "id" and "desc" keys.
     */
    private List<Map<String, Object>> signData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonleavehistorydetail);
        //白色状态栏,深色字体
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        Intent intent = getIntent();
        sqlutil = new DatabaseHelper(CommonLeaveHistoryDetail.this);
        uName = sqlutil.getUserInfo().getUserName();
        tv_username = findViewById(R.id.c_name_text);

        // When "hasName" is absent or false, the logged-in user's name from the local database is
        // shown instead of the "name" extra.
        if (!intent.getBooleanExtra("hasName", false)) {
            tv_username.setText(uName);
        } else {
            tv_username.setText(intent.getStringExtra("name"));
        }

        activityScope = (TextView) findViewById(R.id.area_text);
        checkResult = (TextView) findViewById(R.id.check_text);
        duration = (TextView) findViewById(R.id.how_text);
        endTime = (TextView) findViewById(R.id.end_text);
        startTime = (TextView) findViewById(R.id.start_text);
        familyAddress = (TextView) findViewById(R.id.home_text);
        polityStatus = (TextView) findViewById(R.id.face_text);
        profession = (TextView) findViewById(R.id.pfo_text);
        leaveReason = (TextView) findViewById(R.id.cause_text);
        workDepartment = (TextView) findViewById(R.id.unit_text);
        vistorName = (TextView) findViewById(R.id.v_name_text);
        targetAddress = (TextView) findViewById(R.id.des_text);
        relationship = (TextView) findViewById(R.id.rela_text);
        c_goouttype_text = (TextView) findViewById(R.id.c_goouttype_text);
        reset = (TextView) findViewById(R.id.reset);
        save = (TextView) findViewById(R.id.save);
        signView = (SignatureView) findViewById(R.id.signView);
        signIcon = (ImageView) findViewById(R.id.sign_icon);
        tvSignIcon = (TextView) findViewById(R.id.tv_sign_icon);
        signLayout = (LinearLayout) findViewById(R.id.signLayout);
        btn = (Button) findViewById(R.id.btnup);
        // Both times are cut with substring(0,4), (4,6) and (6,8) and joined with hyphens into
        // year-month-day, so any non-null value must have at least eight characters or substring
        // throws.
        sstartTime = intent.getBundleExtra("info").getString("startTime");
        s_endtime = intent.getBundleExtra("info").getString("endTime");
        if (null != sstartTime) {
            sstartTime = sstartTime.substring(0, 4) + "-" + sstartTime.substring(4, 6) + "-"
                    + sstartTime.substring(6, 8);
        }
        if (s_endtime != null) {
            s_endtime = s_endtime.substring(0, 4) + "-" + s_endtime.substring(4, 6) + "-" + s_endtime.substring(6, 8);
        }

        activityScope.setText(intent.getBundleExtra("info").getString("activityScope"));
        String checkResultText = intent.getBundleExtra("info").getString("checkResult");

        // The literal text "null" is treated the same as a missing or empty result; any real
        // result is shown in red.
        if (!"null".equals(checkResultText) && checkResultText != null && !"".equals(checkResultText)) {
            checkResult.setText(checkResultText);
            checkResult.setTextColor(Color.RED);
        } else {
            checkResult.setText("");
        }
        String durationText = intent.getBundleExtra("info").getString("duration");

        // Keeps only the text before the first '.', so "3.0" displays as "3". The value must
        // contain a dot: indexOf would return -1, and substring(0, -1) throws.
        duration.setText(durationText.substring(0, durationText.indexOf(".")));
        endTime.setText(s_endtime);
        startTime.setText(sstartTime);

        familyAddress.setText(intent.getBundleExtra("info").getString("familyAddress"));
        polityStatus.setText(intent.getBundleExtra("info").getString("polityStatus"));
        profession.setText(intent.getBundleExtra("info").getString("profession"));
        leaveReason.setText(intent.getBundleExtra("info").getString("leaveReason"));
        workDepartment.setText(intent.getBundleExtra("info").getString("workDepartment"));
        vistorName.setText(intent.getBundleExtra("info").getString("vistorName"));
        targetAddress.setText(intent.getBundleExtra("info").getString("targetAddress"));
        relationship.setText(intent.getBundleExtra("info").getString("relationship"));
        workDepartment.setText(intent.getBundleExtra("info").getString("workDepartment"));
        activityScope.setText(intent.getBundleExtra("info").getString("activityScope"));
        c_goouttype_text.setText(intent.getBundleExtra("info").getString("gooutTypeName"));
        id = intent.getStringExtra("id");
        // The signature area is shown only for an unsigned record ("0"), and the progress dialog
        // is created only in that branch. The submit handler below calls dialog.show() without a
        // null check.
        if (intent.getBooleanExtra("isShowSign", false)) {//判断是否显示签收
            if (intent.getStringExtra("signStatus").equals("0")) {//判断外出签收状态是否等于0(未签收)
                signLayout.setVisibility(View.VISIBLE);
                dialog = new ProgressDialog(CommonLeaveHistoryDetail.this);
                dialog.setTitle("签收");
                dialog.setMessage("处理中....");
                dialog.setCancelable(false);
            } else {
                signLayout.setVisibility(View.GONE);
            }
        } else {
            signLayout.setVisibility(View.GONE);
        }

        // Must run before any submit, because qianshou hands mHandler to the service and the reply
        // is delivered to it.
        initHandler();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting is allowed only after a signature has been saved and compressed;
                // otherwise a toast asks the user to save it first.
                if (isSaveSignImg && signData.size() > 0) {
                    dialog.show();
                    qianshou();
                } else {
                    ToastUtil.showMsg2Bottom(CommonLeaveHistoryDetail.this, "请保存签名");
                }
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears only the drawing; an already saved signature file and its signData entry
                // stay in place until the next save.
                signView.reset();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSignPic2File();
            }
        });

    }

    /**
     * Sends this record's id as "QID" to the sign-read procedure. The reply arrives asynchronously
     * on mHandler with what = 1.
     */
    private void qianshou() {
        Map<String, Object> params = new HashMap<>();
        params.put("QID", id);
        new PubCommonServiceImpl(
                WelcomeActivity.welcomeActivity).loadData(params,
                "SF_CLIENT_PKS.GO_OUT_SIGN_READ", mHandler, 1);
    }

    private Handler mHandler;

    private void initHandler() {
        // Success needs code "00" and a non-null data map. Either failure case shows the same
        // toast and leaves the screen open. On success, the signature is queued under the returned
        // SIGN_ID before the event is posted and the activity finishes.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        PubData model = (PubData) msg.obj;
                        if (model == null || !model.getCode().equals("00")) {
                            ToastUtil.showMsg2Bottom(CommonLeaveHistoryDetail.this, "签收失败");
                        } else if (model.getData() == null) {
                            ToastUtil.showMsg2Bottom(CommonLeaveHistoryDetail.this, "签收失败");
                        } else {
                            Map<String, Object> data = model.getData();
                            //保存签名为一个附件
                            String SIGN_ID = (String) data.get("SIGN_ID");
                            uploadSign(SIGN_ID);
                            ToastUtil.showMsg2Bottom(CommonLeaveHistoryDetail.this, "签收成功");
                            EventBus.getDefault().post(new CommonLeaveEvent(true));
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Queues each signData entry whose "id" is null or empty. It stores the file's info, then
     * saves a transfer record with the sign id, kind 6, file size, path, status "00" and the
     * optional "desc". It then calls CrashApplication.checkService(). An exception on one entry is
     * printed, and the loop moves on to the next entry.
     */
    private void uploadSign(String signId) {
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                if ("".equals(signData.get(i).get("id") == null ? "" : (String) signData.get(i).get("id"))) {
                    //保存文件信息
                    CrashApplication.getDb().getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    //保存传输记录,等待上传
                    try {
                        DatabaseHelper.getFileTransferDb().savePictureInfo(String.valueOf(signId),
                                6, FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path"))), (String) signData.get(i).get("path"), "00",
                                signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "", "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Holds the file name relative to the app's external files directory, not a full path; empty
     * until the first save.
     */
    private String signFilePath = "";//签名文件地址
    private boolean isSaveSignImg = false;

    /**
     * Each save replaces the previous one. An earlier file is deleted and signData and the flag
     * are reset before the new bitmap is written. So a failed compression leaves no saved
     * signature.
     */
    private void saveSignPic2File() {
        if (isSaveSignImg) {
            if (signFilePath != null && !signFilePath.equals("")) {
                File file = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if (file.exists()) {
                    boolean isDelete = file.delete();
                    LoggerUtils.i("删除是否成功=" + isDelete);
                }
            }
            signData.clear();
            isSaveSignImg = false;
        }
        // The file name comes from the current timestamp down to seconds. The rename listener
        // returns this same name, so Luban writes its compressed output at the same path in the
        // same directory. Luban's ignoreBy(100) skips compression for files under about 100 KB.
        signFilePath = DateStr.yyyyMMddHHmmssStr() + ".png";
        boolean isSaved = signView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
        if (isSaved) {
            String filePath = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
            Luban.with(this).load(filePath).ignoreBy(100).setTargetDir(getExternalFilesDir("").getAbsolutePath())
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            return signFilePath;
                        }
                    }).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    LoggerUtils.i("开始压缩图片");
                }

                @Override
                public void onSuccess(File file) {
                    try {
                        LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(file) + "\npath=" + file.getPath() +
                                "\npath2=" + file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    signIcon.setVisibility(View.VISIBLE);
                    Glide.with(CommonLeaveHistoryDetail.this).load(file.getPath()).into(signIcon);

                    Map<String, Object> data = new HashMap<>();
                    data.put("path", file.getPath());
                    data.put("type", 90);
                    data.put("size", 0);
                    // Because the flag was reset at the start of this save, this normally adds at
                    // index 0. set(0) is used only when the flag is already true when compression
                    // finishes.
                    if (isSaveSignImg) {
                        signData.set(0, data);
                    } else {
                        signData.add(0, data);
                    }
                    // Set only after compression succeeds. On error no signature is kept, since
                    // the previous file was already deleted.
                    isSaveSignImg = true;

                }

                @Override
                public void onError(Throwable e) {
                    LoggerUtils.e("压缩失败");
                }
            }).launch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in onCreate for this activity.
        ImmersionBar.with(this).destroy();
    }
}
