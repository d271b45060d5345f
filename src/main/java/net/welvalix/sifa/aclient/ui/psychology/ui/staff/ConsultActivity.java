/*
 * Collects a psychological consultation record and submits it. The record holds a consultee chosen
 * on a selection screen and delivered back through EventBus, a date and time from a picker,
 * address, content, measures, result, and one to nine photos. Photos come from the gallery or the
 * camera once permissions are granted. Luban compresses each one, and it is inserted at the front
 * of two parallel lists: one feeds the grid, the other the upload. On commit the fields are
 * validated and sent through PubCommonServiceImpl with mHandler as the callback. A reply with code
 * "00" and data supplies QCODE, each photo is queued in the local file-transfer database under
 * that code, and the screen closes.
 */
package net.welvalix.sifa.aclient.ui.psychology.ui.staff;

import android.Manifest;
import android.app.Activity;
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

public class ConsultActivity extends BaseActivity implements View.OnClickListener {

    private TextView activityTitle;

    /**
     * Row labels for the form; initView only sets their text.
     */
    private TextView tv1,tv2,tv3,tv4,tv5,tv6;

    private TextView tvObject,tvTime;

    private EditText etAddress,etContent,etIdea,etResult;

    private RecyclerView list;

    private TextView commit;

    private AddImgAdapter adapter;

    /**
     * Tiles for the image grid. The list starts with one placeholder "add" tile, and compress
     * inserts every photo at index 0, so the placeholder stays last and photo i here matches entry
     * i of uploadData.
     */
    private List<ImgBean> imgData = new ArrayList<>();
    /**
     * One map per compressed photo, keyed "path", "type" and "size"; upload reads "path" and
     * optionally "desc" and "id". Its size is the photo count that the nine-photo limit and the
     * empty check in commit use.
     */
    private List<Map<String,Object>> uploadData = new ArrayList<>();

    /**
     * Built on first use by showIdCardDialog and reused on later calls.
     */
    private AlertDialog dialog;

    /**
     * Set only by getObject from the selection screen's event; commit accepts the consultee when
     * either of the two is non-empty.
     */
    private String personId,personName;

    private Handler mHandler;
    /**
     * Name of the file the camera app writes. picOnBtn also stores it in shared preferences so the
     * camera result can still find it if this field has been reset.
     */
    private String fileName;
    /**
     * The chosen consultation time. month is zero-based as in Calendar, so the label shows
     * month+1.
     */
    private int year, month, day, hour, minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_case_correct);
        // Must be registered before the selection screen posts its ObjectEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initView();
        // The handler has to exist before commit runs, because commit passes it to loadData.
        initHandler();
        initData();
        initListener();
    }


    private void initView(){
        activityTitle = (TextView) findViewById(R.id.activity_title);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv4 = (TextView) findViewById(R.id.tv_4);
        tv5 = (TextView) findViewById(R.id.tv_5);
        tv6 = (TextView) findViewById(R.id.tv_6);
        tvObject = (TextView) findViewById(R.id.tv_object);
        tvTime = (TextView) findViewById(R.id.tv_time);
        commit = (TextView) findViewById(R.id.commit);
        etAddress = (EditText) findViewById(R.id.et_address);
        etContent = (EditText) findViewById(R.id.et_content);
        etIdea = (EditText) findViewById(R.id.et_idea);
        etResult = (EditText) findViewById(R.id.et_result);
        list = (RecyclerView) findViewById(R.id.list);
        activityTitle.setText("心理咨询");
        tv1.setText("咨询对象");
        tv2.setText("咨询日期");
        tv3.setText("地点");
        tv4.setText("内容（500字以内）");
        tv5.setText("处理意见或措施（500字以内）");
        tv6.setText("结果");
    }

    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // 1 is the tag commit passes to loadData.
                if (msg.what == 1) {
                    PubData pubData = (PubData) msg.obj;
                    // Success needs code "00" and a non-null data map. A null reply or any other
                    // code shows the server message, or a generic error when there is no reply.
                    if (pubData != null && pubData.getCode().equals("00")) {
                        Map<String, Object> data = pubData.getData();
                        if (data != null) {
                            ToastUtil.showMsg2Bottom(ConsultActivity.this, "提交成功");
                            String qcode = (String) data.get("QCODE");
                            // Photos are queued only after the record exists, because each
                            // attachment is keyed by the returned QCODE.
                            upload(qcode);
                            finish();
                        } else {
                            ToastUtil.showMsg2Bottom(ConsultActivity.this, "提交异常");
                        }
                    } else {
                        ToastUtil.showMsg2Bottom(ConsultActivity.this, pubData == null ? "提交异常" : pubData.getMsg());
                    }
                }
            }
        };
    }

    /**
     * For each photo entry whose "id" is missing or empty, saves the path to the file-info
     * database and adds a transfer record keyed by qcode, then calls checkService. Maps made by
     * compress carry no "id", so every photo added on this screen is queued. An exception on one
     * photo is printed and the loop moves on to the next.
     */
    private void upload(String qcode){
        if (uploadData.size() > 0) {
            for (int i = 0; i < uploadData.size(); i++) {
                Object objId = uploadData.get(i).get("id");
                String isUpload = objId == null ? "" : (String) uploadData.get(i).get("id");
                if ("".equals(isUpload)){
                    CrashApplication.getDb().getFileInfoDb().dbSaveFile((String) uploadData.get(i).get("path"));
                    String qcodeValue = String.valueOf(qcode);
                    try {
                        // The size is read from the file on disk. The description falls back to an
                        // empty string when the map has no "desc" key; the other values are passed
                        // as they stand.
                        DatabaseHelper.getFileTransferDb().savePictureInfo(qcodeValue, 6, FileSizeUtil
                                        .getFileSize(new File((String) uploadData.get(i).get("path"))), (String) uploadData.get(i).get("path"), "00",
                                uploadData.get(i).containsKey("desc") ? String.valueOf(uploadData.get(i).get("desc")) : "", "",
                                "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initData(){
        // The list is empty only on first setup, so the clock is read and the placeholder tile is
        // added just once.
        if (imgData.size() == 0){
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            LoggerUtils.i("添加默认图片");
            // An empty path with a true flag marks the "add" tile; onAddImgListener reacts only to
            // tiles with this flag.
            ImgBean imgBean = new ImgBean("",true);
            imgData.add(imgBean);
        }

        // Uses the same format selectTime writes; commit later strips this text down to digits.
        tvTime.setText(year+"-"+CommUtils.getDateInt2Str(month+1)+"-"+CommUtils.getDateInt2Str(day)+
                " "+CommUtils.getDateInt2Str(hour)+":"+CommUtils.getDateInt2Str(minute));

        adapter = new AddImgAdapter(this,imgData);
        list.addItemDecoration(new RecycleGridDivider(10));
        // Four tiles per row, with a divider of 10 between them.
        list.setLayoutManager(new GridLayoutManager(this,4));
        list.setAdapter(adapter);

        adapter.setImgListener(new AddImgAdapter.ImgListener() {
            @Override
            public void onAddImgListener(int posion) {
                if (imgData.get(posion).isAdd()){
                    // With nine entries already in uploadData the picker dialog is not offered;
                    // eight entries still allow one more.
                    if (uploadData.size() < 9){
                        showIdCardDialog();
                    } else {
                        ToastUtil.showMsg2Bottom(ConsultActivity.this,"最多只能上传9张图片");
                    }
                }
            }

            @Override
            public void onDeleteImgListener(View v, int posion) {
                // The same index is removed from both lists, which stay aligned because compress
                // inserts into both at index 0.
                imgData.remove(posion);
                uploadData.remove(posion);
                adapter.notifyDataSetChanged();
            }
        });
    }

    // 弹出选择相册或拍照的Dialog
    private void showIdCardDialog() {
        // The first call builds and styles the dialog; later calls only show it again.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(true);
            dialog.show();
            // The content view is replaced after show(), once the AlertDialog has installed its
            // own layout. This keeps the custom layout from being overwritten and lets the three
            // views below be found.
            dialog.getWindow().setContentView(R.layout.icon_dialog_layout);

            TextView mPhotoAlbum = dialog.findViewById(R.id.m_photo_album);
            TextView mCamera = dialog.findViewById(R.id.m_camera);
            TextView mCancel = dialog.findViewById(R.id.m_cancel);

            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.white);
            // The sheet is anchored to the bottom, spans the full width and wraps its content
            // height.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialog_style);

            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mPhotoAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // false selects the gallery and true the camera; the dialog closes while the
                    // permission request proceeds.
                    requestCameraPermission(false);
                    dialog.dismiss();
                }
            });

            mCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestCameraPermission(true);
                    dialog.dismiss();
                }
            });
        } else {
            dialog.show();
        }
    }

    private void initListener(){
        tvObject.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    // 动态申请相机和存储权限
    private void requestCameraPermission(boolean isCamera) {
        // Both paths ask for the camera and both storage permissions. The chosen action runs only
        // when all three are granted; otherwise a toast reports the refusal. Reason dialogs cover
        // requests that were denied before and permissions that can only be granted in settings.
        PermissionX.init(ConsultActivity.this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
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
                        if (allGranted) {
                            if (isCamera) {
                                picOnBtn();
                            } else {
                                getPicForLocal();
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(ConsultActivity.this,"拒绝权限，无法使用该功能");
                        }
                    }
                });
    }

    // 获取本地图片
    private void getPicForLocal(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // 111 is matched in onActivityResult.
        startActivityForResult(intent,111);
    }

    private void picOnBtn() {
        // The photo is written to the app's external files directory; if no external storage is
        // detected, only a toast is shown.
        if (CommUtil.isExsitSdCard()) {
            // The timestamp gives each capture its own file name.
            String format = DateStr.yyyyMMddHHmmssStr();
            // 指定照相保存的文件名
            fileName = format + ".png";
            // commit() writes the name synchronously, so it persists even if this activity is
            // destroyed and recreated while the camera app is in front.
            SharedPreferences.Editor editor = ConsultActivity.this.getSharedPreferences("tempfilename",
                    MODE_PRIVATE).edit();
            editor.putString("infodelivery_picname", fileName);
            editor.commit();
            File file = new File(ConsultActivity.this.getExternalFilesDir("").getAbsolutePath(),fileName);
            //文件不存在时先创建其所在目录
            if(!file.exists()) {
                // mkdir creates only the last missing directory level.
                file.getParentFile().mkdir();
            }
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                // 7.0 及以上通过FileProvider提供拍照保存的Uri
                imageUri = FileProvider.getUriForFile(ConsultActivity.this,
                        "net.welvalix.sifa.aclient.ui.fileprovider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 90 is matched in onActivityResult. The camera writes the image to the EXTRA_OUTPUT
            // Uri, so the returned intent is not read.
            startActivityForResult(intent, 90);
        } else {
            ToastUtil.showMsg2Bottom(this,"没有检测到手机SD卡，请您插入SD卡");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 111:{
                    if (data == null){
                        return;
                    }
                    //从相册中获取图片
                    Uri uri = data.getData();
                    // Resolves the picked content Uri to a file path through the MediaStore DATA
                    // column. A null intent, null cursor, empty cursor or null path returns
                    // without adding a photo.
                    String[] columns = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    String path = null;
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndex(columns[0]));
                    }
                    cursor.close();
                    if (path == null) {
                        return;
                    }
                    compress(path);
                }
                break;
                case 90: {
                    // The field is empty if the activity was recreated while the camera was open,
                    // so the name saved by picOnBtn is read back.
                    if (fileName==null || "".equals(fileName)) {
                        fileName = getSharedPreferences("tempfilename", MODE_PRIVATE).getString("infodelivery_picname", null);
                    }
                    // This is the same directory picOnBtn passed to the camera.
                    compress(ConsultActivity.this.getExternalFilesDir("").getAbsolutePath()+"/"+fileName);
                }
                break;
            }
        }
    }

    /**
     * Reports through the listener: each success adds exactly one photo, and a failure shows a
     * toast and adds nothing. Output files go to the app's external files directory.
     */
    private void compress(String path){
        Luban.with(this)
                .load(path)//传人要压缩的图片路径
                .ignoreBy(100)//小于100kb的图片不压缩
                .setTargetDir(getExternalFilesDir("").getAbsolutePath())//设置压缩后文件存储位置
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // Each output file gets its own time-based name.
                        return System.currentTimeMillis() + ".png";
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调监听
                    @Override
                    public void onStart() {
                        LoggerUtils.i("开始压缩图片");
                    }
                    @Override
                    public void onSuccess(File file) {
                        //返回压缩后的图片文件
                        LoggerUtils.i("压缩成功");
                        // type 90 and size 0 are stored as they stand. The map has no "id", which
                        // makes upload queue it.
                        Map<String,Object> map = new HashMap<>();
                        map.put("path",file.getPath());
                        map.put("type",90);
                        map.put("size",0);
                        // Inserting at the front of both lists keeps them index-aligned and leaves
                        // the add tile last.
                        uploadData.add(0,map);
                        ImgBean bean = new ImgBean(file.getPath(),false);
                        imgData.add(0,bean);
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(Throwable e) {
                        LoggerUtils.e("压缩失败");
                        ToastUtil.showMsg2Bottom(ConsultActivity.this, "图片压缩失败");
                    }
                }).launch();//启动压缩
    }


    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any of the three actions.
        hideSoftKeyboard();
        switch (view.getId()){
            case R.id.tv_object:
                // The chosen person comes back as an ObjectEvent to getObject, not as an activity
                // result.
                startActivity(new Intent(this,SelectPersonActivity.class));
                break;
            case R.id.tv_time:selectTime();break;
            case R.id.commit:commit();break;
        }
    }

    private void commit(){
        // Checks run in form order and stop at the first missing item, each with its own toast.
        if (personId == null || personId.equals("")){
            if (personName == null || personName.equals("")){
                ToastUtil.showMsg2Bottom(this,"请选择咨询对象");
                return;
            }
        }

        String address = etAddress.getText().toString();
        if (address == null || address.equals("")){
            ToastUtil.showMsg2Bottom(this,"请输入地点");
            return;
        }

        String content = etContent.getText().toString();
        if (content == null || content.equals("")){
            ToastUtil.showMsg2Bottom(this,"请输入内容");
            return;
        }

        String idea = etIdea.getText().toString();
        if (idea == null || idea.equals("")){
            ToastUtil.showMsg2Bottom(this,"请输入处理意见或措施");
            return;
        }

        String result = etResult.getText().toString();
        if (result == null || result.equals("")){
            ToastUtil.showMsg2Bottom(this,"请输入结果");
            return;
        }

        // At least one photo is required before anything is sent.
        if (uploadData.size() == 0){
            ToastUtil.showMsg2Bottom(this,"请至少拍摄一张图片附件");
            return;
        }

        // User and company ids come from the locally stored user info; QTYPE is fixed at 1.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("QCOM_ID", CrashApplication.getDb().getUserInfo().getCompId());
        params.put("QEMPLOYEEFILEID", personId);
        params.put("QTYPE", 1);
        params.put("QCONTENT", content);
        params.put("QMEASURES", idea);
        // Dashes, space and colon are removed and "00" seconds are appended. For example,
        // "yyyy-MM-dd HH:mm" becomes "yyyyMMddHHmm00".
        params.put("QZX_DATE", tvTime.getText().toString().replaceAll("[- :]","")+"00");
        params.put("QRESULT", result);
        params.put("QADDR", address);

        // The reply reaches mHandler as message 1, which handles the success and failure cases.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_CLIENT_PSYCHOLOGICAL_PKS.SUBMIT_PSYCHOLOGICAL", mHandler, 1);
    }

    private void selectTime(){
        // The picker opens at the stored time rather than the current clock.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR,year);
        selectedDate.set(Calendar.MONTH,month);
        selectedDate.set(Calendar.DATE,day);
        selectedDate.set(Calendar.HOUR_OF_DAY,hour);
        selectedDate.set(Calendar.MINUTE,minute);
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The choice is written back to the fields, so the next opening starts there and
                // the label stays in the format commit expects.
                selectedDate.setTime(date);
                year = selectedDate.get(Calendar.YEAR);
                month = selectedDate.get(Calendar.MONTH);
                day = selectedDate.get(Calendar.DATE);
                hour = selectedDate.get(Calendar.HOUR_OF_DAY);
                minute = selectedDate.get(Calendar.MINUTE);

                tvTime.setText(year+"-"+CommUtils.getDateInt2Str(month+1)+"-"+CommUtils.getDateInt2Str(day)+
                        " "+CommUtils.getDateInt2Str(hour)+":"+CommUtils.getDateInt2Str(minute));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("选择时间")
                .setCancelText("取消")
                .setSubmitText("确定")
                .setDate(selectedDate)
                .isCyclic(true)
                .isCenterLabel(false)
                .build();
        pvTime.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread so tvObject can be updated directly; a null event changes
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getObject(ObjectEvent objectEvent){
        if (objectEvent != null){
            personId = objectEvent.getId();
            personName = objectEvent.getName();
            tvObject.setText(personName);
        }
    }

}
