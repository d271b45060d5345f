/*
 * Runs a form that records one case-correction entry: a person picked on another screen, a date
 * and time, an address, content, measures, a result and one to nine photos. Camera or gallery
 * images are first compressed by Luban, then added to two lists that stay in step: imgData drives
 * the grid and uploadData holds the photo paths. commit() checks the form and posts it through
 * PubCommonServiceImpl, and the reply comes back to mHandler with what 1. On a "00" reply that
 * carries data, upload() queues each photo in the file-transfer database under the returned QCODE,
 * and the activity then finishes.
 */
package net.welvalix.sifa.aclient.ui.psychology.ui.staff;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.sqlite.FileTransferDB;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.ObjectEvent;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.psychology.adapter.AddImgAdapter;
import net.welvalix.sifa.aclient.ui.psychology.bean.ImgBean;
import net.welvalix.sifa.aclient.ui.question.view.RecycleGridDivider;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * The person, the date and time, and the photo lists are all kept in fields, so they last only as
 * long as this instance does.
 */
public class CaseCorrectActivity extends BaseActivity implements View.OnClickListener {
    private TextView activityTitle, tv1, tv2, tv3, tv4, tv5, tv6, tvObject, tvTime, commit;
    private EditText etAddress, etContent, etIdea, etResult;
    private RecyclerView list;
    private AddImgAdapter adapter;
    /**
     * Grid items. initData adds one "add" placeholder, and compressed photos are inserted at index
     * 0, so the placeholder stays last.
     */
    private List<ImgBean> imgData = new ArrayList<>();
    /**
     * The selected date and time. month is Calendar's 0-based value and gets +1 only when it is
     * shown.
     */
    private int year, month, day, hour, minute;
    private AlertDialog dialog;
    /**
     * One map per compressed photo, in the same order as the photo entries of imgData. Its size is
     * checked against the 9-photo limit and against the rule that at least one photo is needed.
     */
    private List<Map<String,Object>> uploadData = new ArrayList<>();
    /**
     * The camera output file name. It is also saved in SharedPreferences so onActivityResult can
     * rebuild the path if this field is empty when the camera returns.
     */
    private String fileName;
    private String personId;
    private String personName;
    /**
     * Receives the submit response from the service that commit() starts.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_case_correct);
        // Registered here and unregistered in onDestroy, so getObject can receive the person
        // chosen in SelectPersonActivity.
        EventBus.getDefault().register(this);
        // initView must run before initData and initListener, because both use the views it
        // assigns.
        initView();
        initHandler();
        initData();
        initListener();
    }

    private void initView(){
        activityTitle = findViewById(R.id.activity_title);
        tv1 = findViewById(R.id.tv_1);
        tv2 = findViewById(R.id.tv_2);
        tv3 = findViewById(R.id.tv_3);
        tv4 = findViewById(R.id.tv_4);
        tv5 = findViewById(R.id.tv_5);
        tv6 = findViewById(R.id.tv_6);
        tvObject = findViewById(R.id.tv_object);
        tvTime = findViewById(R.id.tv_time);
        commit = findViewById(R.id.commit);
        etAddress = findViewById(R.id.et_address);
        etContent = findViewById(R.id.et_content);
        etIdea = findViewById(R.id.et_idea);
        etResult = findViewById(R.id.et_result);
        list = findViewById(R.id.list);

        activityTitle.setText("个案矫治");
        tv1.setText("矫正对象");
        tv2.setText("日期");
        tv3.setText("地点");
        tv4.setText("内容（500字以内）");
        tv5.setText("处理意见或措施（500字以内）");
        tv6.setText("结果");
    }

    private void initHandler(){
        // Created in onCreate on the main thread, so handleMessage runs there and can show toasts
        // and call finish().
        mHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                // 1 is the code that commit() passes to loadData.
                if(msg.what == 1){
                    PubData model = (PubData) msg.obj;
                    // A null model or any code other than "00" shows the model's message, or a
                    // generic error when the model is null.
                    if (model != null && model.getCode().equals("00")) {
                        Map<String, Object> map = model.getData();
                        if(map != null){
                            ToastUtil.showMsg2Bottom(CaseCorrectActivity.this,"提交成功");
                            // QCODE is the id of the new record on the server; the photos are
                            // attached to it.
                            String id = (String) map.get("QCODE");
                            upload(id);
                            // The activity finishes right after the photos are queued; the queued
                            // entries are handed to the transfer database and
                            // CrashApplication.checkService(), not to this activity.
                            finish();
                        } else{
                            ToastUtil.showMsg2Bottom(CaseCorrectActivity.this,"提交异常");
                        }
                    }else {
                        ToastUtil.showMsg2Bottom(CaseCorrectActivity.this, model == null ? "提交异常" : model.getMsg());
                    }
                }
            }
        };
    }

    private void upload(String id){
        // The maps built in compress() never contain an "id" key, so every photo passes the
        // empty-id check below and is queued.
        if (uploadData.size() > 0){
            // 上传图片
            for (int i=0;i<uploadData.size();i++){
                String imgId = uploadData.get(i).get("id") == null ? "" : (String) uploadData.get(i).get("id");
                if ("".equals(imgId)) {
                    CrashApplication.getDb().getFileInfoDb()
                            .dbSaveFile((String) uploadData.get(i).get("path"));
                    String str = String.valueOf(id);
                    // Each photo has its own try block, so a failure while saving one photo is
                    // printed and the loop goes on with the rest.
                    try {
                        FileTransferDB transferDb = DatabaseHelper.getFileTransferDb();
                        // The size is read from the compressed file on disk; the "size" entry in
                        // the map is always 0.
                        long sizeReal = FileSizeUtil.getFileSize(new File((String) uploadData.get(i).get("path")));
                        // There is no "desc" key in the maps built here, so an empty description
                        // is passed.
                        transferDb.savePictureInfo(str, 6, sizeReal,
                                (String) uploadData.get(i).get("path"), "00", uploadData.get(i).containsKey("desc") ? String.valueOf(uploadData.get(i).get("desc")) : "", "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    private void initData(){
        // imgData starts empty, so on first creation this sets the time fields to now and adds the
        // single "add" placeholder.
        if (imgData.size() == 0) {
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DATE);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            LoggerUtils.i("添加默认图片");
            imgData.add(new ImgBean("", true));
        }
        // Calendar.MONTH runs 0–11, hence month+1. The text has the form yyyy-MM-dd HH:mm, which
        // commit() later strips down for QZX_DATE.
        tvTime.setText(year+"-"+CommUtils.getDateInt2Str(month+1)+"-"+CommUtils.getDateInt2Str(day)+" "+CommUtils.getDateInt2Str(hour)+":"+CommUtils.getDateInt2Str(minute));

        adapter = new AddImgAdapter(this,imgData);
        list.addItemDecoration(new RecycleGridDivider(10));
        // A four-column grid with a 10-unit divider between cells.
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(adapter);
        adapter.setImgListener(new AddImgAdapter.ImgListener() {
            @Override
            public void onAddImgListener(int position) {
                // Only the placeholder opens the source dialog; tapping an existing photo does
                // nothing here.
                if(imgData.get(position).isAdd()){
                    // The limit counts uploadData, which holds photos only, so the placeholder is
                    // not counted toward the nine.
                    if (uploadData.size() < 9) {
                        showIdCardDialog();
                    }else{
                        ToastUtil.showMsg2Bottom(CaseCorrectActivity.this,"最多只能上传9张图片");
                    }
                }
            }

            @Override
            public void onDeleteImgListener(View v,int position) {
                // The same index is removed from both lists. This relies on photos holding the
                // same positions in imgData and uploadData, which the index-0 inserts in
                // compress() keep.
                imgData.remove(position);
                uploadData.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showIdCardDialog(){
        // The dialog and its listeners are built once; later calls only show the same instance
        // again.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(true);
            // show() comes before setContentView because the dialog sets up its window content
            // when first shown; the custom layout then replaces it, and the findViewById calls
            // below search that layout.
            dialog.show();
            dialog.getWindow().setContentView(R.layout.icon_dialog_layout);

            TextView fromAlbumsTv = dialog.findViewById(R.id.m_photo_album);
            TextView takePhotoTv = dialog.findViewById(R.id.m_camera);
            TextView cancelTv = dialog.findViewById(R.id.m_cancel);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.white);
            // 设置显示位置
            window.setGravity(Gravity.BOTTOM);
            // 设置弹窗的宽度
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.dialog_style);
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            fromAlbumsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery and the camera both go through the same three-permission
                    // request; the dialog is dismissed right away while the result arrives later
                    // through the callback.
                    requestCameraPermission(false);
                    dialog.dismiss();
                }
            });

            takePhotoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCameraPermission(true);
                    dialog.dismiss();
                }
            });
        }else {
            dialog.show();
        }
    }
    private void initListener(){
        tvObject.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    private void requestCameraPermission(boolean isCamera){
        // Only when all three permissions are granted does the chosen action start; a partial
        // grant just shows a denial toast.
        PermissionX.init(this).permissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
            @Override
            public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
                // PermissionX calls this to explain the denied permissions, and the settings
                // callback below runs when the user has to enable them in system settings.
                scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
            }
        }).onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                scope.showForwardToSettingsDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                if(allGranted){
                    if (isCamera){
                        picOnBtn();
                    }else {
                        getPicForLocal();
                    }
                }else {
                    ToastUtil.showMsg2Bottom(CaseCorrectActivity.this,"拒绝权限，无法使用该功能");
                }
            }
        });
    }

    private void getPicForLocal() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // 111 is matched in onActivityResult as the gallery result.
        startActivityForResult(intent, 111);
    }

    private void picOnBtn() {
        if (CommUtil.isExsitSdCard()) {
            // The name is taken from the current timestamp, so each capture writes a new file in
            // the same directory.
            fileName = DateStr.yyyyMMddHHmmssStr() +".png";
            SharedPreferences savePic = getSharedPreferences("tempfilename",Context.MODE_PRIVATE);
            SharedPreferences.Editor userValue = savePic.edit();
            userValue.putString("infodelivery_picname", fileName);
            userValue.commit();
            // 用于保存拍摄图片的文件
            File imgFolder = new File(getExternalFilesDir("").getAbsolutePath(), fileName);
            if (!imgFolder.exists()) {
                File parentFile = imgFolder.getParentFile();
                parentFile.mkdir();
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(CaseCorrectActivity.this, "net.welvalix.sifa.aclient.ui.fileprovider", imgFolder);
            } else {
                uri = Uri.fromFile(imgFolder);
            }
            // 调用系统相机
            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定照片保存路径（实现大图传输）
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // 0代表最低质量，资源占用小。1代表最高质量，资源占用比较大
            intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // This lets the camera app use the content URI.
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 90 is matched in onActivityResult as the camera result.
            startActivityForResult(intent1, 90);
        } else {
            ToastUtil.showMsg2Bottom(CaseCorrectActivity.this, "没有检测到手机SD卡，请您插入SD卡");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the photo lists stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 90:
                    // When the activity was recreated while the camera ran, fileName is empty, so
                    // it is read back from the value picOnBtn saved.
                    if (fileName == null || "".equals(fileName)) {
                        SharedPreferences sharedPreferences_del = getSharedPreferences("tempfilename",Context.MODE_PRIVATE);
                        fileName = sharedPreferences_del.getString("infodelivery_picname", null);
                    }
                    // The path is rebuilt from the same directory and name that picOnBtn gave to
                    // the camera.
                    compress(getExternalFilesDir("").getAbsolutePath() + "/" + fileName);
                    break;
                case 111:// 相册选择的照片
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // The DATA column gives a file path for the picked image. An empty cursor
                        // or a null path means no photo is added.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        if (cursor == null) {
                            break;
                        }
                        String picturePath = null;
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                        if (picturePath != null) {
                            compress(picturePath);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Compression runs asynchronously; only onSuccess changes the lists, and it inserts at index 0
     * in both.
     */
    private void compress(String path){
        // Luban leaves files under 100 KB uncompressed. The rename listener writes the output under
        // a new time-based name in the same directory the camera writes to.
        Luban.with(this).load(path).ignoreBy(100).setTargetDir(getExternalFilesDir("").getAbsolutePath()).setRenameListener(new OnRenameListener() {
            @Override
            public String rename(String filePath) {
                return "compress_" + System.currentTimeMillis() + ".png";
            }
        }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                LoggerUtils.i("开始压缩图片");
            }

            @Override
            public void onSuccess(File file) {
                LoggerUtils.i("压缩成功");
                Map<String, Object> map = new HashMap<>();
                map.put("path", file.getPath());
                // Every photo gets type 90 and size 0, whether it came from the camera or the
                // gallery.
                map.put("type", 90);
                map.put("size", 0);
                // Adding A and then B gives imgData = [B, A, add] and uploadData = [B, A], so
                // index i means the same photo in both lists.
                uploadData.add(0, map);
                ImgBean bean = new ImgBean(file.getPath(), false);
                imgData.add(0, bean);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onError(Throwable e) {
                LoggerUtils.e("压缩失败");
                ToastUtil.showMsg2Bottom(CaseCorrectActivity.this, "图片压缩失败");
            }
        }).launch();
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is closed before any action so the picker or the next screen is not
        // covered.
        hideSoftKeyboard();
        switch (v.getId()){
            case R.id.tv_object:
                // The chosen person comes back through an ObjectEvent to getObject, not through an
                // activity result.
                startActivity(new Intent(this,SelectPersonActivity.class));
                break;
            case R.id.tv_time:
                selectTime();
                break;
            case R.id.commit:
                commit();
                break;
        }
    }

    private void commit(){
        // The person check passes when either the id or the name is non-empty. The later checks
        // stop at the first empty field.
        if (personId == null || personId.equals("") ) {
            if (personName == null || personName.equals("")) {
                ToastUtil.showMsg2Bottom(this, "请选择矫正对象");
                return;
            }
        }
        String address = etAddress.getText().toString();
        if (address == null || address.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请输入地点");
            return;
        }
        String content = etContent.getText().toString();
        if (content == null || content.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请输入内容");
            return;
        }
        String idea = etIdea.getText().toString();
        if (idea == null || idea.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请输入处理意见或措施");
            return;
        }
        String result = etResult.getText().toString();
        if (result == null || result.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请输入结果");
            return;
        }
        // The server request is sent only when at least one compressed photo is present.
        if(uploadData.size() == 0){
            ToastUtil.showMsg2Bottom(this, "请至少拍摄一张图片附件");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("QUSER_ID",CrashApplication.getDb().getUserInfo().getUserId());
        params.put("QCOM_ID",CrashApplication.getDb().getUserInfo().getCompId());
        params.put("QEMPLOYEEFILEID",personId);
        params.put("QTYPE",2);
        params.put("QCONTENT",content);
        params.put("QMEASURES",idea);
        // The field reads "yyyy-MM-dd HH:mm". Dashes, space and colon are dropped and "00" is
        // appended, so the server receives "yyyyMMddHHmm00".
        params.put("QZX_DATE",tvTime.getText().toString().replaceAll("[- :]","")+"00");
        params.put("QRESULT",result);
        params.put("QADDR",address);

        // The reply is posted to mHandler with what 1, and handleMessage handles it.
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        pubCommonService.loadData(params, "SF_CLIENT_PSYCHOLOGICAL_PKS.SUBMIT_PSYCHOLOGICAL", mHandler, 1);
    }

    private void selectTime(){
        // The picker opens at the current selection; fields that are not set here, such as
        // seconds, keep their current values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                tvTime.setText(year+"-"+CommUtils.getDateInt2Str(month+1)+"-"+CommUtils.getDateInt2Str(day)+" "+CommUtils.getDateInt2Str(hour)+":"+CommUtils.getDateInt2Str(minute));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("选择时间")
                .setCancelText("取消")
                .setSubmitText("确定")
                .setDate(calendar)
                .isCyclic(true)
                .isCenterLabel(false)
                .build();
        timePickerView.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the bus no longer delivers
        // events to this instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it updates tvObject; a null event is ignored and leaves
     * the earlier choice in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getObject(ObjectEvent event){
        if(event != null){
            personId = event.getId();
            personName = event.getName();
            tvObject.setText(personName);
        }
    }
}
