/*
 * Shows one person's survey-assessment record, lets the user edit the survey period, investigator,
 * findings and execution choice, and posts the edits back. initData reads the person key and
 * attachment source id from the Intent and requests the record. The reply reaches the Handler as
 * message 0, which fills the form through init and uses ISTATUS to decide whether editing, upload
 * and signing are offered. Date pickers keep the year/month/day fields in step with the two date
 * labels. A drawn signature is saved to app storage, compressed with Luban and held in signData;
 * once the update request returns success as message 1, attachments and that signature are queued
 * for upload and the screen closes.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * @ClassName: Survey_Assess_Info_Activity
 * @Description: 调查评估详情页面
 */
public class Survey_Assess_Info_Activity extends MediaParent implements RadioGroup.OnCheckedChangeListener {
    private TextView name_text;
    private TextView tel_text;
    private TextView card_text;
    private TextView native_text;
    private TextView native_place_text;
    private TextView address_text;
    private TextView starttime_edit;
    private TextView endtime_edit;
    private EditText survey_person_edit;
    private EditText survey_content_edit;//调查内容
    private EditText option_edit;//检察院意见
    private RadioGroup radiogroup;
    private RadioButton radio01_btn;
    private RadioButton radio02_btn;
    private Button upload_btn;
    private TextView activityTitle;
    /**
     * Key of the person record, read from the EMPLOYEEFILEID extra; it is sent as employeeFileId
     * when loading and as Qemployeefileid when updating.
     */
    private String employeefile_id;//人员主键
    /**
     * Read from the fileId extra and passed as the source id to both startUpload and uploadSign
     * after a successful update, so attachments are linked to it rather than to employeefile_id.
     */
    private String fileId;//图像使用fileid
    /**
     * Holds "1" or "2" as set by init or onCheckedChanged, and is sent unchanged as
     * IS_EXECUTE_TYPE on upload.
     */
    private String is_execute_type;
    /**
     * Date parts shown in the start label; startMonth is zero-based as in Calendar, and -1 in all
     * three means no start date, so selectTime opens the picker on the current date instead.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    /**
     * Same encoding as the start fields, used for the end date label and picker.
     */
    private int endYear;
    private int endMonth;
    private int endDay;
    private TextView reset;
    private TextView save;
    private ImageView signIcon;
    private SignatureView signView;
    /**
     * Entries are maps with path, type and size keys; saveSignPic2File keeps the latest signature
     * at index 0, and uploadSign queues every entry that lacks an id key.
     */
    private List<Map<String, Object>> signData = new ArrayList<Map<String, Object>>();//签名许可书的页面数据,用于刷新页面
    /**
     * True once a compressed signature sits at index 0 of signData; the next save uses it to
     * delete the old file and drop that entry first.
     */
    private boolean isSaveSignImg = false;//是否保存了签名图片
    /**
     * Holds a file name only, joined to the getExternalFilesDir path each time it is used; it is
     * regenerated on every save.
     */
    private String signFilePath = "";//签名图片路径
    private RelativeLayout signLayout;//签名图片区域
    private EditText head_edit;//户主
    private LinearLayout iconLayout;//签名图片区域标签
    private TextView tvSfsIdeaTitle;//村检修意见标题
    private TextView tvSfjIdeaTitle;//镇检修意见标题
    private TextView tvJzIdeaTitle;//检支意见标题
    private EditText etSfjIdea;//镇检修意见
    private EditText etJzIdea;//检支意见

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.survey_assess_info, 0);

        // Order matters: views are bound first because init writes to them when the load reply
        // arrives, then the load starts, then listeners are attached.
        initView();//初始化View
        initData();//初始化界面数据
        initListener();//初始化界面监听
    }
    private void initView(){
        name_text = (TextView) findViewById(R.id.name_text);
        tel_text = (TextView) findViewById(R.id.tel_text);
        card_text = (TextView) findViewById(R.id.card_text);
        native_text = (TextView) findViewById(R.id.native_text);
        native_place_text = (TextView) findViewById(R.id.native_place_text);
        address_text = (TextView) findViewById(R.id.address_text);
        starttime_edit = (TextView) findViewById(R.id.starttime_edit);
        endtime_edit = (TextView) findViewById(R.id.endtime_edit);
        survey_person_edit = (EditText) findViewById(R.id.survey_person_edit);
        survey_content_edit = (EditText) findViewById(R.id.survey_content_edit);
        option_edit = (EditText) findViewById(R.id.option_edit);
        head_edit = (EditText) findViewById(R.id.head_edit);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Registered before init runs, so the setChecked calls in init also pass through
        // onCheckedChanged and set is_execute_type a second time to the same value.
        radiogroup.setOnCheckedChangeListener(Survey_Assess_Info_Activity.this);
        radio01_btn = (RadioButton) findViewById(R.id.radio01_btn);
        radio02_btn = (RadioButton) findViewById(R.id.radio02_btn);
        upload_btn = (Button) findViewById(R.id.upload_btn);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("调查评估详情");
        reset = (TextView) findViewById(R.id.reset);
        save = (TextView) findViewById(R.id.save);
        signIcon = (ImageView) findViewById(R.id.sign_icon);
        signView = (SignatureView) findViewById(R.id.signView);
        signLayout = (RelativeLayout) findViewById(R.id.signLayout);
        iconLayout = (LinearLayout) findViewById(R.id.iconLayout);
        tvSfsIdeaTitle = (TextView) findViewById(R.id.tv_sfs_idea_title);
        tvSfjIdeaTitle = (TextView) findViewById(R.id.tv_sfj_idea_title);
        tvJzIdeaTitle = (TextView) findViewById(R.id.tv_jz_idea_title);
        etSfjIdea = (EditText) findViewById(R.id.et_sfj_idea);
        etJzIdea = (EditText) findViewById(R.id.et_jz_idea);
    }
    private void initData(){
        Intent intent = getIntent();
        employeefile_id = intent.getStringExtra("EMPLOYEEFILEID");
        fileId = intent.getStringExtra("fileId");

        // The dialog is only configured here; getinfo shows it and the Handler dismisses it when
        // any reply arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("获取详细信息");
        progressDialog.setMessage("正在获取详细信息,请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//进度条风格

        getinfo();
    }
    private void initListener(){
        starttime_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true makes selectTime read and write the start fields and label; false selects
                // the end ones.
                selectTime(true);
            }
        });
        endtime_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTime(false);
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {//重置按钮
            @Override
            public void onClick(View view) {
                // Clears the drawing only; a previously saved signature file and its signData
                // entry stay in place and would still be uploaded.
                signView.reset();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {//保存图片
            @Override
            public void onClick(View view) {
                // 隐藏软键盘
                hideSoftKeyboard();
                // Each tap writes a new file and replaces any signature saved earlier.
                saveSignPic2File();
            }
        });
        upload_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                hideSoftKeyboard();
                // The four checks run in order and stop at the first empty field with a toast, so
                // no dialog is shown and no request is sent until all are filled.
                String start = starttime_edit.getText().toString();
                if(start == null || start.equals("")){
                    ToastUtil.showMsg2Bottom(Survey_Assess_Info_Activity.this, "请选择开始时间");
                    return;
                }
                String end = endtime_edit.getText().toString();
                if(end == null || end.equals("")){
                    ToastUtil.showMsg2Bottom(Survey_Assess_Info_Activity.this, "请选择结束时间");
                    return;
                }
                String person = survey_person_edit.getText().toString();
                if(person == null || person.equals("")){
                    ToastUtil.showMsg2Bottom(Survey_Assess_Info_Activity.this, "请输入调查评估人员姓名");
                    return;
                }
                String content = survey_content_edit.getText().toString();
                if(content == null || content.equals("")){
                    ToastUtil.showMsg2Bottom(Survey_Assess_Info_Activity.this, "请输入调查评估情况");
                    return;
                }
                // Replaces the field with a new dialog that is already showing; the Handler
                // dismisses it when the reply for request code 1 arrives.
                progressDialog = ProgressDialog.show(Survey_Assess_Info_Activity.this, "数据上报","正在上报数据,请稍候！");
                //Qemployeefileid,IFISHING_BEGIN,IFISHING_END,IS_EXECUTE_TYPE,POLICE_MAN,POLICE_VIEW,JUDICIAL_VIEW,JUDICIAL_MAN
                Map<String, Object> dataMap = new HashMap<String, Object>();
                // Key names must match the parameters of the update procedure; the judicial view
                // and judicial person are always sent as empty strings from this screen.
                dataMap.put("Qemployeefileid", employeefile_id);
                dataMap.put("IFISHING_BEGIN", start);
                dataMap.put("IFISHING_END", end);
                dataMap.put("IS_EXECUTE_TYPE", is_execute_type);
                dataMap.put("POLICE_MAN", person);
                dataMap.put("POLICE_VIEW", content);
                dataMap.put("JUDICIAL_VIEW", "");
                dataMap.put("JUDICIAL_MAN", "");
                // Request code 1 routes the reply to the submit branch of the Handler; attachments
                // and the signature are queued only after that reply reports success.
                new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(dataMap, "fishingExpedition_single_update_proc",
                        handler, 1);
            }
        });
    }
    /**
     * @param sourceId 调查id
     * @Description: 上传文件信息到数据库及网络
     */
    private void uploadSign(String sourceId) {
        // Entries that already carry an id are skipped, so only new files are registered; the maps
        // built by saveSignPic2File never have an id, hence each of them is queued.
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                String signId = signData.get(i).get("id") == null ? "" : (String) signData.get(i).get("id");
                if ("".equals(signId)) {
                    // The file is recorded in the file table first, then a transfer row is written
                    // with the sourceId, type 6, the file size and path, code "00", the desc value
                    // or an empty string, and the fixed names of the attachment save call.
                    DatabaseHelper.getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    String sourceIdStr = String.valueOf(sourceId);
                    try {
                        // A size-read or database failure for one file is printed and the loop
                        // moves on; checkService is then skipped for that entry only.
                        DatabaseHelper.getFileTransferDb().savePictureInfo(sourceIdStr, 6, FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path"))), (String) signData.get(i).get("path"), "00", (String) ((signData.get(i).containsKey("desc")) ? (String.valueOf(signData.get(i).get("desc"))) : ""), "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();//启动上传服务
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * @Description: 保存签名图片至文件
     */
    private void saveSignPic2File() {
        // When a signature was already saved, its file is deleted and index 0 removed before the
        // new one is drawn; if the new compression then fails, signData is left without any
        // signature.
        if (isSaveSignImg) {
            if (signFilePath != null && !signFilePath.equals("")) {
                File sfile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if (sfile.exists()) {
                    boolean isDelete = sfile.delete();
                    LoggerUtils.i("删除是否成功=" + isDelete);
                }
            }
            // Relies on the saved signature being at index 0, where onSuccess places it.
            signData.remove(0);
            isSaveSignImg = false;
        }
        // The name combines the DateStr timestamp with a fixed suffix; the rename listener returns
        // this same name for the compressed output.
        signFilePath = DateStr.yyyyMMddHHmmssStr() + "shixiansifaju.png";
        // Compression runs only when the bitmap was written; if writing fails, nothing else
        // changes except that signFilePath already holds the new name.
        if(signView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath)){
            String targetPathStr = getExternalFilesDir("").getAbsolutePath();
            String sigPath = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
            //压缩
            Luban.with(this)
                    .load(sigPath)                  //传入要压缩的图片
                    .ignoreBy(100)                    //设置忽略压缩大小
                    .setTargetDir(targetPathStr)        //设置压缩后文件存储位置
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // The output name equals the input name and both use the same
                            // directory, so the compressed file's path is the same as sigPath.
                            return signFilePath;
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            LoggerUtils.i("开始压缩图片");
                        }

                        @Override
                        public void onSuccess(File imgFile) {//压缩成功
                            try {
                                LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(imgFile) + "\npath=" + imgFile.getPath() + "\npath2=" + imgFile.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //压缩成功后,显示图片
                            signIcon.setVisibility(View.VISIBLE);
                            Glide.with(Survey_Assess_Info_Activity.this).load(imgFile.getPath()).into(signIcon);
                            // type 90 and size 0 are stored as given; uploadSign reads only path
                            // and the optional desc, computing the size from the file itself.
                            Map<String, Object> imgMap = new HashMap<String, Object>();
                            imgMap.put("path", imgFile.getPath());
                            imgMap.put("type", 90);
                            imgMap.put("size", 0);
                            // Because saveSignPic2File resets isSaveSignImg before launching, this
                            // branch is taken only when another save's compression finished after
                            // this save began.
                            if (isSaveSignImg) {//已保存过签名图片,替换
                                signData.set(0, imgMap);//保存这个图片文件
                            } else {
                                signData.add(0, imgMap);//保存这个图片文件
                            }
                            isSaveSignImg = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoggerUtils.e("压缩失败");
                        }
                    }).launch();

        }

    }


    /**
     * Shows the loading dialog, asks the base class to load the file list for the same key, and
     * requests the record; the reply comes back to the Handler as message 0.
     */
    private void getinfo() {
        // 显示滚动条
        progressDialog.show();

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("employeeFileId", employeefile_id);
        loadFileList(dataMap);
        new PubCommonServiceImpl().loadData(dataMap, "fishingExpedition_single_sqlV3.0",handler, 0);
    }


    /**
     * Every text column falls back to an empty string when it is null, so the views never receive
     * null text.
     */
    private void init(Map<String, Object> rowData) {
        String v_employeename = (rowData.get("EMPLOYEENAME") == null ? ""
                : (String) rowData.get("EMPLOYEENAME"));
        name_text.setText(v_employeename);
        // 手机
        String v_tel = (rowData.get("EMPLOYEE_CONTACT") == null ? ""
                : (String) rowData.get("EMPLOYEE_CONTACT"));
        tel_text.setText(v_tel);
        // 身份证
        String v_card_no = (rowData.get("CARD_NO") == null ? ""
                : (String) rowData.get("CARD_NO"));
        card_text.setText(v_card_no);
        // 籍贯
        String v_native_place = (rowData.get("NATIVE_PLACE") == null ? ""
                : (String) rowData.get("NATIVE_PLACE"));
        native_text.setText(v_native_place);
        // 户籍地址
        String v_native_address = (rowData.get("NATIVE_ADDRESS") == null ? ""
                : (String) rowData.get("NATIVE_ADDRESS"));
        native_place_text.setText(v_native_address);
        // 现居住地详细地址
        String v_address = (rowData.get("FIXED_ADDRESS") == null ? ""
                : (String) rowData.get("FIXED_ADDRESS"));
        address_text.setText(v_address);
        // 调查开始时间
        String v_ifishing_begin = (rowData.get("IFISHING_BEGIN") == null ? ""
                : (String) rowData.get("IFISHING_BEGIN"));
        // Dates are expected as yyyy-MM-dd: substring(0,4) is the year, (5,7) the month and from 8
        // the day; a month of 05 becomes 4 because Calendar months start at 0.
        if(v_ifishing_begin!=null && v_ifishing_begin.length()>0) {
            String year = v_ifishing_begin.substring(0, 4);
            String month = v_ifishing_begin.substring(5, 7);
            String day = v_ifishing_begin.substring(8);
            startYear = CommUtils.getDateStr2Int(year);
            startMonth = CommUtils.getDateStr2Int(month) - 1;
            startDay = CommUtils.getDateStr2Int(day);
        }
        else {
            // -1 in all three fields tells selectTime that no start date is set.
            startYear = -1;
            startMonth = -1;
            startDay = -1;
        }
        starttime_edit.setText(v_ifishing_begin);

        // 调查结束时间
        String v_ifishing_end = (rowData.get("IFISHING_END") == null ? ""
                : (String) rowData.get("IFISHING_END"));
        if(v_ifishing_end!=null && v_ifishing_end.length()>0) {
            String year = v_ifishing_end.substring(0, 4);
            String month = v_ifishing_end.substring(5, 7);
            String day = v_ifishing_end.substring(8);
            endYear = CommUtils.getDateStr2Int(year);
            endMonth = CommUtils.getDateStr2Int(month) - 1;
            endDay = CommUtils.getDateStr2Int(day);
        }
        else {
            // -1 in all three fields tells selectTime that no end date is set.
            endYear = -1;
            endMonth = -1;
            endDay = -1;
        }
        endtime_edit.setText(v_ifishing_end);

        // 调查评估人员
        String v_police_man = (rowData.get("POLICE_MAN") == null ? ""
                : (String) rowData.get("POLICE_MAN"));
        survey_person_edit.setText(v_police_man);
        // 调查评估情况
        String v_police_view = (rowData.get("POLICE_VIEW") == null ? ""
                : (String) rowData.get("POLICE_VIEW"));
        survey_content_edit.setText(v_police_view);
        // 是否执行
        String v_is_execute_type = (rowData.get("IS_EXECUTE_TYPE") == null ? "1"
                : (String) rowData.get("IS_EXECUTE_TYPE"));
        is_execute_type = v_is_execute_type;
        if("1".equals(is_execute_type)){
            radio01_btn.setChecked(true);
        }
        else if("2".equals(is_execute_type)){
            radio02_btn.setChecked(true);
        }

        // Only "01" keeps upload and signing available; any other status hides them and shows each
        // review opinion only when it has text.
        String v_istatus = (String) rowData.get("ISTATUS");
        if (v_istatus.equals("01")) {// 未审批,可以修改
            upload_btn.setVisibility(View.VISIBLE);
            signLayout.setVisibility(View.VISIBLE);
            iconLayout.setVisibility(View.VISIBLE);
        }
        else {// 其他,不允许修改
            upload_btn.setVisibility(View.GONE);
            signLayout.setVisibility(View.GONE);
            iconLayout.setVisibility(View.GONE);
            ToastUtil.showMsg2Bottom(Survey_Assess_Info_Activity.this, "审批状态，不可修改!");
            String v_judicial_view = (rowData.get("JUDICIAL_VIEW") == null ? ""
                    : (String) rowData.get("JUDICIAL_VIEW"));
            //检察院意见为空,隐藏检察院意见框
            if(null != v_judicial_view && v_judicial_view.length()>0) {
                tvSfsIdeaTitle.setVisibility(View.VISIBLE);
                option_edit.setVisibility(View.VISIBLE);
                option_edit.setText(v_judicial_view);
            }
            else {
                tvSfsIdeaTitle.setVisibility(View.GONE);
                option_edit.setVisibility(View.GONE);
            }
            //镇检修意见
            String v_town_corr_leader_view = (rowData.get("TOWN_CORR_LEADER_VIEW") == null ? ""
                    : (String) rowData.get("TOWN_CORR_LEADER_VIEW"));
            //镇检修意见为空,隐藏镇检修意见框
            if(null != v_town_corr_leader_view && v_town_corr_leader_view.length()>0) {
                tvSfjIdeaTitle.setVisibility(View.VISIBLE);
                etSfjIdea.setVisibility(View.VISIBLE);
                etSfjIdea.setText(v_town_corr_leader_view);
            }
            else {
                tvSfjIdeaTitle.setVisibility(View.GONE);
                etSfjIdea.setVisibility(View.GONE);
            }
            String v_city_corr_leader_view = (rowData.get("CITY_CORR_LEADER_VIEW") == null ? ""
                    : (String) rowData.get("CITY_CORR_LEADER_VIEW"));
            //检支意见为空,隐藏检支意见框
            if(null != v_city_corr_leader_view && v_city_corr_leader_view.length()>0) {
                tvJzIdeaTitle.setVisibility(View.VISIBLE);
                etJzIdea.setVisibility(View.VISIBLE);
                etJzIdea.setText(v_city_corr_leader_view);
            }
            else {
                tvJzIdeaTitle.setVisibility(View.GONE);
                etJzIdea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param isStartTime 点击的是否是开始时间选择
     * @Description: 弹出时间选择
     */
    private void selectTime(boolean isStartTime) {
        // Without a stored date the calendar keeps the current time, which setDate then uses as
        // the picker's initial value.
        Calendar calendar = Calendar.getInstance();
        if(isStartTime) {
            if(startYear != -1 && startMonth != -1 && startDay != -1) {
                calendar.set(Calendar.YEAR, startYear);
                calendar.set(Calendar.MONTH, startMonth);
                calendar.set(Calendar.DAY_OF_MONTH, startDay);
            }
        }
        else {
            if(endYear != -1 && endMonth != -1 && endDay != -1) {
                calendar.set(Calendar.YEAR, endYear);
                calendar.set(Calendar.MONTH, endMonth);
                calendar.set(Calendar.DAY_OF_MONTH, endDay);
            }
        }
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The captured calendar is reused to split the picked Date; the label is rebuilt
                // as year-month-day with month + 1 turning the zero-based Calendar month back into
                // its written number, the format init parses.
                calendar.setTime(date);
                if(isStartTime) {
                    startYear = calendar.get(Calendar.YEAR);
                    startMonth = calendar.get(Calendar.MONTH);
                    startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    starttime_edit.setText(startYear + "-" + CommUtils.getDateInt2Str(startMonth + 1) + "-" + CommUtils.getDateInt2Str(startDay));
                }
                else {
                    endYear = calendar.get(Calendar.YEAR);
                    endMonth = calendar.get(Calendar.MONTH);
                    endDay = calendar.get(Calendar.DAY_OF_MONTH);
                    endtime_edit.setText(endYear + "-" + CommUtils.getDateInt2Str(endMonth + 1) + "-" + CommUtils.getDateInt2Str(endDay));
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleText(isStartTime ? "开始时间" : "结束时间")//标题文字
                .isCyclic(true)//是否循环滚动
                .isCenterLabel(false) //是否只显示中间的label
                .setDate(calendar)// 如果不设置的话，默认是系统时间
                .build();
        pvTime.show();
    }
    /**
     * The dialog is dismissed first for every message, then the branch is chosen by the request
     * code passed to loadData: 0 for the load in getinfo, 1 for the update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, Object> map;
            List<Map<String, Object>> dataList;
            progressDialog.dismiss();
            switch (msg.what) {
                case 0:// 加载
                    PubData returnData = (PubData) msg.obj;
                    // 判断是否加载成功
                    if (returnData != null && "00".equals(returnData.getCode())) {
                        map = returnData.getData();
                        dataList = (List<Map<String, Object>>) map.get("LIST");
                        init(dataList.get(0));
                    } else {
                        ToastUtil.showMsg2Bottom(Survey_Assess_Info_Activity.this, returnData == null ? "获取详细信息失败" : returnData.getMsg());
                        finish();
                    }
                    break;
                case 1:// 提交
                    returnData = (PubData) msg.obj;
                    // 判断是否提交成功
                    if (returnData != null && "00".equals(returnData.getCode())) {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        String upMsg = "数据提交成功！ ";
                        // The waiting note is added only when the base class's attachment list has
                        // entries; the signature in signData is not counted.
                        if(list.size()>0){
                            upMsg=upMsg+"附件上传需要一点时间，请稍候退出客户端！";
                        }
                        ToastUtil.showMsg2Bottom(Survey_Assess_Info_Activity.this, upMsg);
                        // Both upload queues are filled before finish is called, each tied to
                        // fileId.
                        startUpload(fileId);
                        uploadSign(fileId);
                        finish();
                    } else {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // On failure the screen stays open with the entered values, so the user
                        // can correct them and submit again.
                        ToastUtil.showMsg2Bottom(Survey_Assess_Info_Activity.this, returnData == null ? "数据提交失败！" : returnData.getMsg());
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known buttons change the value; any other id keeps the current one.
        switch (checkedId) {
            case R.id.radio01_btn:
                is_execute_type = "1";
                break;
            case R.id.radio02_btn:
                is_execute_type = "2";
                break;
        }
    }
}
