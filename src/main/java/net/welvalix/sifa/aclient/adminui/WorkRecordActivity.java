/*
 * Collects one work record from a form (date, type, head count, host, recorder, address, content
 * and group) and sends it to a stored procedure through PubCommonServiceImpl, whose reply arrives
 * on the handler. Photos go through PhotoView, which shares the tag "3" with the picture query in
 * upImgs and with the back-key cleanup. After a successful save, upImgs turns each picture found
 * under that tag into a transfer job keyed by the returned record id. The fields mYear, mMonth and
 * mDay hold the chosen date and are shared by onCreate, the picker and the label.
 */
package net.welvalix.sifa.aclient.adminui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.PhotoView;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.PictureInfo;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class WorkRecordActivity extends BaseActivity {

    private ProgressDialog pDialog;
    private TextView typeSpin;//工作类别

    private SelectAdapter selectAdapter;

    private TextView timeEdt;//时间
    private EditText numEdt, hostEdt, recordEdt, addrEdt, contentEdt;

    private TextView activityTitle;//activity标题

    private TextView groupSpin;//执业处所
    private SelectAdapter groupAdapter;
    private String groupStr;
    /**
     * Picker index 0 of this list is sent as group code "01" and index 1 as "03" by the upload
     * handler.
     */
    private String[] dataTitle = new String[]{"司法局", "司法所"};//司法人员类别

    private Button photoBtn, previewBtn, uploadBtn;//拍照 预览 上传

    private PhotoView photoView;//拍照
    private String fileName = "";//拍照保存的名称
    private DatabaseHelper dbHelper;

    private View mMidview;
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Read once in onCreate to seed the form with the current date; later picks change only mYear,
     * mMonth and mDay.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.workrecord);

        dbHelper = CrashApplication.getDb();

        // The tag "3" passed here is the same one upImgs queries and onKeyDown passes to
        // delByState, so all three must change together.
        photoView = new PhotoView(WorkRecordActivity.this, dbHelper, getExternalFilesDir("").getAbsoluteFile(), fileName, "3");

        timeEdt = (TextView) findViewById(R.id.record_time);
        numEdt = (EditText) findViewById(R.id.record_num);
        hostEdt = (EditText) findViewById(R.id.record_host);
        recordEdt = (EditText) findViewById(R.id.record_person);
        // Prefilled with the logged-in user's name from the local database; the user can still
        // edit it.
        recordEdt.setText(dbHelper.getUserInfo().getUserName());
        addrEdt = (EditText) findViewById(R.id.record_addr);
        contentEdt = (EditText) findViewById(R.id.record_content);
        typeSpin = (TextView) findViewById(R.id.record_type);
        groupSpin = (TextView) findViewById(R.id.record_zj);

        photoBtn = (Button) findViewById(R.id.photo_btn);
        previewBtn = (Button) findViewById(R.id.preview_btn);
        uploadBtn = (Button) findViewById(R.id.upload_btn);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("工作记录");

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based, so 1 is added for display; a month index of 0 shows as
        // month 1.
        timeEdt.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-" + CommUtils.getDateInt2Str(mDay));
        timeEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime();
            }
        });

        // This picker's options come from the fixed dataTitle array, not from the key-driven
        // lookup that the type picker uses.
        groupAdapter = new SelectAdapter(WorkRecordActivity.this, groupSpin, "");
        groupAdapter.setDataTitle1(dataTitle);

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String time = timeEdt.getText().toString();
                final String num = numEdt.getText().toString();
                final String host = hostEdt.getText().toString();
                String record = recordEdt.getText().toString();
                String addr = addrEdt.getText().toString();
                String content = contentEdt.getText().toString();

                // Checks run in order (count, host, address), and the first empty one shows a
                // toast and returns before any dialog or request. Time is never empty because
                // onCreate fills it.
                if (num == null || "".equals(num)) {
                    ToastUtil.showMsg2Bottom(WorkRecordActivity.this, "请输入人数！");
                    return;
                } else if (host == null || "".equals(host)) {
                    ToastUtil.showMsg2Bottom(WorkRecordActivity.this, "请输入主持人！");
                    return;
                } else if (addr == null || "".equals(addr)) {
                    ToastUtil.showMsg2Bottom(WorkRecordActivity.this, "请输入活动地址！");
                    return;
                } else {
                    if (content == null || "".equals(content)) {
                        // Content and recorder are optional; when empty they are sent as the
                        // two-character text '' instead of nothing.
                        content = "''";
                    }
                    if (record == null || "".equals(record)) {
                        record = "''";
                    }
                    // Strips the dashes, so the yyyy-MM-dd label is sent as yyyyMMdd digits.
                    final String timeStrParams = time.replaceAll("-", "");

                    // Dismissed by the handler when the reply arrives, whether the save succeeded
                    // or failed.
                    pDialog = new ProgressDialog(WorkRecordActivity.this);
                    pDialog.setTitle("工作记录");
                    pDialog.setMessage("正在上报工作记录,请稍候...");
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.show();

                    Map<String, Object> serviceParam = new HashMap<String, Object>();
                    serviceParam.put("in_time", timeStrParams);
                    // selectAdapter is assigned at the end of onCreate, but this listener only
                    // runs on a click after onCreate returns, so it is set by then.
                    serviceParam.put("in_type", selectAdapter.getValue());
                    serviceParam.put("in_num", num);
                    serviceParam.put("in_host", host);
                    serviceParam.put("in_record", record);
                    serviceParam.put("in_addr", addr);
                    serviceParam.put("in_cotent", content);
                    // Any index other than 0 or 1 leaves groupStr at its previous value, which is
                    // null before the first assignment.
                    if(groupAdapter.getSpstyleSelecd() == 0){
                        groupStr = "01";
                    }else if(groupAdapter.getSpstyleSelecd() == 1){
                        groupStr = "03";
                    }
                    serviceParam.put("in_group", groupStr);
                    serviceParam.put("in_employeeId", dbHelper.getUserInfo().getUserId());
                    // Built with the static WelcomeActivity.welcomeActivity as its context rather
                    // than this activity.
                    PubCommonServiceImpl service = new PubCommonServiceImpl(
                            WelcomeActivity.welcomeActivity);
                    // The last argument becomes msg.what in the reply, which the handler matches
                    // as case 0.
                    service.loadData(serviceParam, "SF_PROJECT_CLIENT.SF_SAVE_WORK_INFO_CLIENT", handler, 0);
                }

            }
        });

        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });

        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.photoView();
            }
        });
        typeSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectAdapter.showDialog();
            }
        });
        groupSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                groupAdapter.showDialog();
            }
        });

        // Assigned after the click listeners above; this is fine because those listeners only read
        // it when clicked.
        selectAdapter = new SelectAdapter(WorkRecordActivity.this, typeSpin, "SF_CORRECT_WORK_TYPE");


    }

    /**
     * With PermissionX, the reason dialog is shown when an explanation is due, and the settings
     * dialog when the permission can no longer be requested in-app. The camera opens through
     * photoGraph only if CAMERA ends up granted; otherwise a toast is shown.
     */
    private void requestCameraPermission() {
        PermissionX.init(this).permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
                        scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                scope.showForwardToSettingsDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                if (allGranted) {
                    photoView.photoGraph();
                } else {
                    ToastUtil.showMsg2Bottom(WorkRecordActivity.this, "拒绝权限，无法使用该功能");
                }
            }
        });
    }

    /**
     * Created during field initialisation on the UI thread, so the no-argument Handler posts
     * replies to the main looper and can touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // pDialog is still null if no upload has been started yet.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            String upInfoId = null;//工作记录id

            switch (msg.what) {
                case 0://上报结果
                    PubData bgXxData = (PubData) msg.obj;
                    // Success requires a non-null reply with code "00". PROJECTID is read from its
                    // data map and turned into a string, so a missing id becomes the text "null".
                    if (bgXxData != null && "00".equals(bgXxData.getCode())) {
                        upInfoId = bgXxData.getData().get("PROJECTID") + "";
                        // Pictures are queued before finish() so their transfer jobs carry the new
                        // record's id.
                        upImgs(upInfoId);
                        ToastUtil.showMsg2Bottom(WorkRecordActivity.this, "数据上报成功");
                        WorkRecordActivity.this.finish();
                    } else {
                        ToastUtil.showMsg2Bottom(WorkRecordActivity.this, bgXxData != null ? bgXxData.getMsg() : "数据上报失败");
                    }
                    break;
            }
        }
    };

    /**
     * Finds the pictures stored under tag "3" in tmpPath and, for each one, registers its file,
     * saves a transfer job tied to infoId with the image procedure name, then deletes the
     * picture's row. It does nothing when none are found, and it starts the service check only
     * after at least one job was queued.
     */
    public void upImgs(String infoId) {
        PictureInfo[] upImgs = DatabaseHelper.getFileTransferDb().querynew("3", CrashApplication.tmpPath);
        if (upImgs.length > 0) {
            for (int i = 0; i < upImgs.length; i++) {
                String filePath = upImgs[i].getFilePath();//文件路径

                // querynew joins tmpPath and the picture name with no separator, so the photo's
                // path is rebuilt as the picture name inside tmpPath.
                String tmppath = new File(CrashApplication.tmpPath, upImgs[i].getPicName()).getPath();
                // Registers the rebuilt path with the file-info database before the transfer job
                // that points at the same path is saved.
                DatabaseHelper.getFileInfoDb().dbSaveFile(tmppath);
                getFileSize(tmppath);
                DatabaseHelper.getFileTransferDb().savePictureInfo(infoId, 6,
                        getFileSize(tmppath), tmppath, "00",
                        upImgs[i].getDesc(), "",
                        "UpWorkRecord",
                        "SF_PROJECT_CLIENT.SF_SAVE_WORK_IMAGE_CLIENT",
                        "proc");
                // Deleting the source row by id means a later upImgs or back-key cleanup will not
                // see this picture again.
                DatabaseHelper.getFileTransferDb().delById(upImgs[i].getId());
            }
            CrashApplication.checkService();
        }
    }

    //获取文件大小
    private long getFileSize(String path) {
        // Returns fis.available() for an existing file, and 0 when the file is missing or opening
        // it throws.
        File f = new File(path);
        FileInputStream fis = null;
        long size = 0;
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                        // 关闭失败不影响已取得的大小
                    }
                }
            }
        } else {
            LoggerUtils.e("文件不存在!");
        }
        return size;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled or failed results are ignored; only request code
        // 0 is passed on to photoView.
        if (resultCode != -1)
            return;
        switch (requestCode) {
            case 0:
                photoView.onActivityResult();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a date-only picker (year, month and day on; time off) at the current mYear/mMonth/mDay
     * and, on confirm, writes the chosen date back into those fields and the label.
     */
    private void selectTime() {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, mYear);
        c.set(Calendar.MONTH, mMonth);
        c.set(Calendar.DAY_OF_MONTH, mDay);

        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() { //选中事件回调
            @Override
            public void onTimeSelect(Date date, View v) {
                // The same Calendar that seeded the picker is reused to split the chosen Date into
                // year, month and day.
                c.setTime(date);

                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                timeEdt.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-"
                        + CommUtils.getDateInt2Str(mDay));

            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleText("选择时间")//标题文字
                .isCyclic(true)//是否循环滚动
                .isCenterLabel(false)
                .setDate(c)
                .build();
        pvTime.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Passes tag "3" to delByState before leaving, so pictures taken for an unsaved record
            // are not picked up by a later upload.
            DatabaseHelper.getFileTransferDb().delByState("3");
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
