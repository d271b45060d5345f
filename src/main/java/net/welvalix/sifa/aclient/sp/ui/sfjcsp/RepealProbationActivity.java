/*
 * Shows one approval request, identified by the intent's id, and lets the current reviewer enter
 * an opinion, draw and save a signature, then agree or reject. onCreate reads the extras and
 * views, builds mHandler, then starts the load, so the handler exists before any reply is posted
 * to it. Replies with what 1 fill the form, and replies with what 2 and 3 finish a submit. Saving
 * a pad writes a PNG to the app's external files directory, compresses it with Luban, previews it
 * and records it in signData behind a saved flag. Submitting needs that flag and an opinion; a
 * successful save queues signData for upload, posts SfApprovalEvent and closes the screen.
 */
package net.welvalix.sifa.aclient.sp.ui.sfjcsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.sqlite.FileTransferDB;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.lorroza.cus.client.pub.view.AttachmentShowListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.sp.event.SfApprovalEvent;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 撤销缓刑和假释
 */

public class RepealProbationActivity extends BaseActivity implements View.OnClickListener {

    private TextView activityTitle,tvName,tvName2Title,tvName2,tvSex,tvSfs,tvBirthday,tvJg,tvFamilyAddress,tvCharge,tvYpxq,tvXqTime,tvJzType,tvJzTime,
            tvJclb,tvJcyj,tvJcss,tvSfsIdea,tvSfjIdea,tvJzIdea,tvSfjReset,tvSfjSave,tvJzReset,tvJzSave,tvSignIcon,tvXqTimeTitle,tvJzTimeTitle;
    private ImageView signIcon;
    private Button reject,consent;
    private CheckBox sendMsg,sendMsg2;
    /**
     * Shown or hidden from the load reply: the input and pad layouts by type and userType, and
     * sfsLayout and sfjLayout only when the record carries that opinion text.
     */
    private LinearLayout sfsLayout,sfjLayout,inputSfjLayout,inputJzLayout,operateLayout;
    private RelativeLayout sfjSignLayout,jzSignLayout;
    private EditText etSfjIdea,etJzIdea;
    private AttachmentShowListView fileList;
    private SignatureView sfjSignView,jzSignView;
    /**
     * All set from intent extras in initView; type picks the layout branch in the load reply, and
     * userType picks which opinion box and saved flag submitApproval checks and which fields it
     * sends.
     */
    private String id,code,type,userType="";
    private Handler mHandler;
    /**
     * Each becomes true only after that pad's compressed save reaches onSuccess, and is cleared
     * again at the start of a re-save of the same pad.
     */
    private boolean isSfjSaveSignImg = false,isJzSaveSignImg = false;
    /**
     * File name, relative to getExternalFilesDir(""), of the most recently written signature; both
     * pads write to this one field, and it is empty after a failed bitmap write.
     */
    private String signFilePath = "";
    /**
     * Entries are maps with path, type and size; each save keeps its entry at index 0, and
     * uploadSign walks the whole list.
     */
    private List<Map<String,Object>> signData = new ArrayList<>();//签名图片数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeal_probation);
        // initHandler must run before initData, because loadData is handed mHandler and would
        // otherwise receive a null field.
        initView();
        initHandler();
        initData();
        initListener();
    }

    private void initView(){
        id = getIntent().getStringExtra("id");
        code = getIntent().getStringExtra("code");
        String title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("mType");
        // Example: mType "1" with qType "0" ends with userType "1", so submit checks and sends the
        // sfj opinion box rather than the jz one.
        userType =  getIntent().getStringExtra("qType");
        if ("1".equals(type)) userType = "1";//市司法局领导审批:按显示的市司法局意见栏校验和提交
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText(title);
        tvName = findViewById(R.id.tv_name);
        tvName2Title = findViewById(R.id.tv_name2_title);
        tvName2 = findViewById(R.id.tv_name2);
        tvSex = findViewById(R.id.tv_sex);
        tvSfs = findViewById(R.id.tv_sfs);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvJg = findViewById(R.id.tv_jg);
        tvFamilyAddress = findViewById(R.id.tv_family_address);
        tvCharge = findViewById(R.id.tv_charge);
        tvYpxq = findViewById(R.id.tv_ypqx);
        tvXqTimeTitle = findViewById(R.id.tv_xq_time_title);
        tvXqTime = findViewById(R.id.tv_xq_time);
        tvJzType = findViewById(R.id.tv_jz_type);
        tvJzTimeTitle = findViewById(R.id.tv_jz_time_title);
        tvJzTime = findViewById(R.id.tv_jz_time);
        tvJclb = findViewById(R.id.tv_jxlb);
        tvJcyj = findViewById(R.id.tv_jxyj);
        tvJcss = findViewById(R.id.tv_ss);
        tvSfsIdea = findViewById(R.id.tv_sfs_idea);
        tvSfjIdea = findViewById(R.id.tv_sfj_idea);
        tvJzIdea = findViewById(R.id.tv_jz_idea);
        tvSfjReset = findViewById(R.id.sx_reset);
        tvSfjSave = findViewById(R.id.sx_save);
        tvJzReset = findViewById(R.id.jz_reset);
        tvJzSave = findViewById(R.id.jz_save);
        tvSignIcon = findViewById(R.id.tv_sign_icon);

        signIcon = findViewById(R.id.sign_icon);

        reject = findViewById(R.id.reject);
        consent = findViewById(R.id.consent);

        sendMsg = findViewById(R.id.send_msg);
        sendMsg2 = findViewById(R.id.send_msg2);

        sfsLayout = findViewById(R.id.sfs_layout);
        sfjLayout = findViewById(R.id.sfj_layout);
        inputSfjLayout = findViewById(R.id.input_sfj_Layout);
        inputJzLayout = findViewById(R.id.input_jz_Layout);
        operateLayout = findViewById(R.id.operate_layout);
        sfjSignLayout = findViewById(R.id.sx_signLayout);
        jzSignLayout = findViewById(R.id.jz_signLayout);
        etSfjIdea = findViewById(R.id.et_sfj_idea);
        etJzIdea = findViewById(R.id.et_jz_idea);
        fileList = findViewById(R.id.file_list);
        sfjSignView = findViewById(R.id.sx_signView);
        jzSignView = findViewById(R.id.jz_signView);
    }

    private void initHandler(){
        // Built with the no-argument constructor, so it binds to the looper of the thread running
        // onCreate, the main thread, and handleMessage can update views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast before the switch; each branch checks it for null before reading
                // its code.
                PubData pubData = (PubData)msg.obj;
                switch (msg.what){
                    case 1:
                        // A load counts as successful only with code "00"; a null reply or any
                        // other code leaves the form as the layout file set it, with no toast.
                        if (pubData != null && pubData.getCode().equals("00")){//获取数据成功
                            Map<String,Object> dataMap = pubData.getData();
                            if (dataMap != null){
                                // Only the first row of LIST is used. ATTACHMENTLIST is handled
                                // separately below, so attachments still show when LIST is empty.
                                List<Map<String,Object>> list = (List<Map<String, Object>>) dataMap.get("LIST");
                                List<Map<String,Object>> attachmentlist = (List<Map<String, Object>>) dataMap.get("ATTACHMENTLIST");
                                if (list != null && list.size() > 0){//基本信息
                                    Map<String,Object> baseInfoMap = list.get(0);
                                    tvName.setText((String) baseInfoMap.get("EMPLOYEENAME"));//名字
                                    String aliasName = (String) baseInfoMap.get("ALIAS");
                                    // When the alias is empty, label and value are both hidden, so
                                    // no blank row remains.
                                    if (aliasName != null && !aliasName.equals("") && aliasName.length() > 0){
                                        tvName2.setText(aliasName);//曾用名
                                        tvName2.setVisibility(View.VISIBLE);
                                        tvName2Title.setVisibility(View.VISIBLE);
                                    }else {
                                        tvName2Title.setVisibility(View.GONE);
                                        tvName2.setVisibility(View.GONE);
                                    }
                                    tvSex.setText((String) baseInfoMap.get("SEXNAME"));//性别
                                    tvSfs.setText((String) baseInfoMap.get("DEPTNAME"));//所属司法所
                                    tvBirthday.setText((String) baseInfoMap.get("BIRTHDATE"));//生日
                                    tvJg.setText((String) baseInfoMap.get("NATIVEPLACE"));//籍贯
                                    tvFamilyAddress.setText((String) baseInfoMap.get("FIXEDADDRESS"));//家庭住址
                                    tvCharge.setText((String) baseInfoMap.get("CRIMENAME"));//罪名
                                    tvYpxq.setText((String) baseInfoMap.get("TERMORIGINALLY"));//原判刑期
                                    String xqStartDate = (String) baseInfoMap.get("TERMSTARTDATE");
                                    String xqEndDate = (String) baseInfoMap.get("TERMENDDATE");
                                    // The period row appears only when both dates are nonempty;
                                    // for example, start "A" and end "B" give "自 A 起  至 B 止".
                                    if (xqStartDate != null && !xqStartDate.equals("") && xqEndDate != null && !xqEndDate.equals("")){
                                        String xqTime = "自 "+ xqStartDate +" 起  至 "+ xqEndDate +" 止";
                                        tvXqTime.setText(xqTime);//刑期起止时间
                                        tvXqTime.setVisibility(View.VISIBLE);
                                        tvXqTimeTitle.setVisibility(View.VISIBLE);
                                    }else {
                                        tvXqTime.setVisibility(View.GONE);
                                        tvXqTimeTitle.setVisibility(View.GONE);
                                    }
                                    tvJzType.setText((String) baseInfoMap.get("EXECUTETYPENAME"));//刑罚种类
                                    String jzStartDate = (String) baseInfoMap.get("STARTDATE");
                                    String jzEndDate = (String) baseInfoMap.get("ENDDATE");
                                    // The same both-or-hidden rule as the term period, here for
                                    // STARTDATE and ENDDATE.
                                    if (jzStartDate != null && !jzStartDate.equals("") && jzEndDate != null && !jzEndDate.equals("")){
                                        String jzTime = "自 "+jzStartDate+" 起  至 "+jzEndDate+" 止";
                                        tvJzTime.setText(jzTime);//矫正期限
                                        tvJzTime.setVisibility(View.VISIBLE);
                                        tvJzTimeTitle.setVisibility(View.VISIBLE);
                                    }else {
                                        tvJzTime.setVisibility(View.GONE);
                                        tvJzTimeTitle.setVisibility(View.GONE);
                                    }
                                    tvJclb.setText((String) baseInfoMap.get("CLASSESNAME"));//矫正类别
                                    tvJcyj.setText((String) baseInfoMap.get("ACCORDING"));//矫正依据
                                    tvJcss.setText((String) baseInfoMap.get("CRIME_FACT"));//犯罪事实
                                    String sfsIdea = (String) baseInfoMap.get("JUDICIAL_VIEW");//司法所意见
                                    // The read-only sfs opinion block is shown only when
                                    // JUDICIAL_VIEW is nonempty.
                                    if (sfsIdea != null && !sfsIdea.equals("")){
                                        sfsLayout.setVisibility(View.VISIBLE);
                                        tvSfsIdea.setText(sfsIdea);
                                    }else {
                                        sfsLayout.setVisibility(View.GONE);
                                    }
                                    // type "1" shows only the sfj input and pad and hides the
                                    // read-only sfj block, which matches initView forcing userType
                                    // to "1" for this type.
                                    if (type.equals("1")){//市司法局领导审批,填写意见并签名
                                        inputJzLayout.setVisibility(View.GONE);
                                        jzSignLayout.setVisibility(View.GONE);
                                        sfjLayout.setVisibility(View.GONE);
                                        inputSfjLayout.setVisibility(View.VISIBLE);
                                        sfjSignLayout.setVisibility(View.VISIBLE);
                                    }else if (type.equals("2")){
                                        // type "2" splits on userType: "0" shows the jz input and
                                        // pad, plus CITY_CORR_LEADER_VIEW when present, and "1"
                                        // gets the same layout as type "1". Any other type or
                                        // userType leaves these layouts as the layout file set
                                        // them.
                                        if (userType.equals("0")){//局长审批,展示 市司法局领导意见
                                            inputJzLayout.setVisibility(View.VISIBLE);
                                            jzSignLayout.setVisibility(View.VISIBLE);
                                            inputSfjLayout.setVisibility(View.GONE);
                                            sfjSignLayout.setVisibility(View.GONE);
                                            //市局意见
                                            String sjLeaderView = (String) baseInfoMap.get("CITY_CORR_LEADER_VIEW");
                                            if (sjLeaderView != null && !sjLeaderView.equals("")){
                                                sfjLayout.setVisibility(View.VISIBLE);
                                                tvSfjIdea.setText(sjLeaderView);
                                            }else {
                                                sfjLayout.setVisibility(View.GONE);
                                            }
                                        }else if (userType.equals("1")){//市司法局领导审批,填写意见并签名
                                            inputJzLayout.setVisibility(View.GONE);
                                            jzSignLayout.setVisibility(View.GONE);
                                            sfjLayout.setVisibility(View.GONE);
                                            inputSfjLayout.setVisibility(View.VISIBLE);
                                            sfjSignLayout.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }else {
                                    ToastUtil.showMsg2Bottom(RepealProbationActivity.this,"未找到审批信息");
                                }
                                // The attachment view is shown only when there is at least one
                                // row, and it is then given the reply's rows.
                                if (attachmentlist != null && attachmentlist.size() > 0){//附件数据
                                    fileList.setVisibility(View.VISIBLE);
                                    fileList.setSp(true);
                                    fileList.listAttachment(attachmentlist);
                                }else {
                                    fileList.setVisibility(View.GONE);
                                }
                            }else {
                                ToastUtil.showMsg2Bottom(RepealProbationActivity.this,"请求异常");
                            }
                        }
                        break;
                    // what 2 and 3 come from submitApproval for agree and reject and are handled
                    // the same way; a save succeeds with code "01", unlike the load's "00".
                    case 2://同意
                    case 3://拒绝
                        //保存审批数据，成功后执行签名上传
                        if (pubData != null && pubData.getCode().equals("01")){
                            ToastUtil.showMsg2Bottom(RepealProbationActivity.this,"操作成功");
                            //上传签名
                            uploadSign();
                            //发送审批事件
                            EventBus.getDefault().post(new SfApprovalEvent(true));
                            finish();
                        }else {
                            ToastUtil.showMsg2Bottom(RepealProbationActivity.this,"请求异常");
                        }
                        break;
                    default:break;
                }
            }
        };
    }

    /**
     * Single-record request: QID is the intent id and ICOMID the logged-in user's getCompId value;
     * the reply arrives on mHandler with what 1.
     */
    private void initData(){
        String id = getIntent().getStringExtra("id");
        Map<String,Object> params = new HashMap<>();
        params.put("QID",id);
        params.put("ICOMID",CrashApplication.getDb().getUserInfo().getCompId());
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_2021_PKS.SFBP_SINGLE", mHandler, 1);
    }

    private void initListener(){
        tvSfjReset.setOnClickListener(this);
        tvSfjSave.setOnClickListener(this);
        tvJzReset.setOnClickListener(this);
        tvJzSave.setOnClickListener(this);
        reject.setOnClickListener(this);
        consent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click before the switch dispatches it.
        hideSoftKeyboard();
        switch (v.getId()){
            case R.id.sx_reset://市司法局领导签名重置
                // Reset clears only the drawing; the saved flag, file and signData entry stay, so
                // a signature saved earlier still satisfies submit.
                sfjSignView.reset();
                break;
            case R.id.sx_save://市司法局领导签名保存
                // true selects the sfj pad and its flag, false the jz pad.
                saveSignPic2File(true);
                break;
            case R.id.jz_reset://局长签名重置
                jzSignView.reset();
                break;
            case R.id.jz_save://局长签名保存
                saveSignPic2File(false);
                break;
            case R.id.reject://拒绝
                submitApproval(false);
                break;
            case R.id.consent://同意
                submitApproval(true);
                break;
        }
    }

    /**
     * Checks the current role's opinion and saved signature, then sends SF_2021_PKS.SFSP_SAVE; the
     * reply comes back as what 2 when agreeing and 3 when rejecting.
     */
    private void submitApproval(boolean isAgree){
        String info = "";
        // Only userType "0" and "1" are checked here; any other value skips every check and
        // submits an empty opinion and an empty ISTATUS.
        if (userType.equals("0")){
            info = etJzIdea.getText().toString();
            if (info == null || info.equals("")){
                ToastUtil.showMsg2Bottom(this,"请输入意见");
                return;
            }
            // A signature counts as saved only once this pad's compressed save has finished.
            // Without it the submit stops here.
            if (!isJzSaveSignImg){
                ToastUtil.showMsg2Bottom(this,"请保存签名");
                return;
            }
        }else if (userType.equals("1")){
            info = etSfjIdea.getText().toString();
            if (info == null || info.equals("")){
                ToastUtil.showMsg2Bottom(this,"请输入意见");
                return;
            }
            if (!isSfjSaveSignImg){
                ToastUtil.showMsg2Bottom(this,"请保存签名");
                return;
            }
        }
        Map<String,Object> params = new HashMap<>();
        params.put("ICOM_ID",CrashApplication.getDb().getUserInfo().getCompId());
        params.put("IUSER_ID",CrashApplication.getDb().getUserInfo().getUserId());
        // Status by role: userType "0" sends "06" on agree and userType "1" sends "04", while both
        // send "05" on reject.
        String status = "";
        String isSms = "";
        if (userType.equals("0")){//局长
            params.put("ISFJ_CORR_LEADER_VIEW",info);
            status = isAgree?"06":"05";
            if (sendMsg2.isChecked()){
                isSms = "1";
            }
        }else if (userType.equals("1")){//市司法局领导
            params.put("ICITY_CORR_LEADER_VIEW",info);
            status = isAgree?"04":"05";
            // sendMsg counts only when type is "1", so with type "2" and userType "1" IISSMS stays
            // empty; sendMsg2 is read only for userType "0".
            if (type.equals("1")){
                if (sendMsg.isChecked()){//是否选择短信
                    isSms = "1";
                }
            }
        }
        params.put("ISTATUS",status);
        params.put("IISSMS",isSms);
        // IAPPLYID is the id field read from the intent in initView.
        params.put("IAPPLYID",id);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params,
                "SF_2021_PKS.SFSP_SAVE",mHandler,isAgree ? 2:3);
    }

    /**
     * 保存签名图片到本地文件
     */
    private void saveSignPic2File(boolean isSfjSign){
        // The sfj and jz branches run the same steps and differ only in the pad, the saved flag
        // and the file name suffix.
        if (isSfjSign){//市司法局领导签名
            // A re-save first clears the flag, drops signData[0] and deletes the file named by
            // signFilePath, so the new save takes the previous entry's place at index 0.
            if (isSfjSaveSignImg){//已经保存过签名了
                isSfjSaveSignImg = false;
                signData.remove(0);
                if (signFilePath != null && !signFilePath.equals("")){
                    File file = new File(getExternalFilesDir("").getAbsolutePath()+"/"+signFilePath);
                    if (file.exists()){
                        boolean b = file.delete();
                        LoggerUtils.i("删除是否成功="+b);
                    }
                }
            }
            //保存签名图片到本地文件
            signFilePath = DateStr.yyyyMMddHHmmssStr()+"shixiansifaju.png";
            boolean isSavePicToFile = sfjSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(),signFilePath);
            if (!isSavePicToFile) signFilePath = "";//未写入签名图片时不算已保存
            // Compression starts only when the bitmap was written; otherwise the flag stays false
            // and submit keeps asking for a signature.
            if (isSavePicToFile){
                // Luban compresses asynchronously and reports through the listener. Images under
                // 100 KB pass through uncompressed, and the rename hook returns signFilePath, so
                // the result lands in the same directory under the same name.
                String sfjImagePath = getExternalFilesDir("").getAbsolutePath()+"/"+signFilePath;
                //压缩图片，展示被压缩后的图片
                Luban.with(this)
                        .load(sfjImagePath)
                        .ignoreBy(100)//小于100KB不压缩
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                // Reads the field when Luban calls it, so it uses whatever
                                // signFilePath holds at that moment.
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
                                // Any exception from the size logging is printed and does not stop
                                // the save from completing.
                                try {
                                    LoggerUtils.i("压缩成功    大小"+ FileSizeUtil.getFileSize(file)+"\npath="+file.getPath()+"\npath2="+file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Both pads preview into the one signIcon view, so it shows
                                // whichever save finished last.
                                signIcon.setVisibility(View.VISIBLE);
                                Glide.with(RepealProbationActivity.this).load(file.getPath()).into(signIcon);
                                Map<String,Object> map = new HashMap<>();
                                map.put("path",file.getPath());
                                map.put("type", 90);
                                map.put("size",0);
                                // Replaces index 0 when the flag is already true, otherwise
                                // inserts at the front. The flag is set last, so submit sees it
                                // only after the entry exists.
                                if (isSfjSaveSignImg){
                                    signData.set(0,map);
                                }else {
                                    signData.add(0,map);
                                }
                                isSfjSaveSignImg = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoggerUtils.e("压缩失败");
                            }
                        }).launch();
            }
        }else {//局长签名
            // Same re-save cleanup as the sfj branch, using isJzSaveSignImg.
            if (isJzSaveSignImg){//已经保存过签名了
                isJzSaveSignImg = false;
                signData.remove(0);
                if (signFilePath != null && !signFilePath.equals("")){
                    File file = new File(getExternalFilesDir("").getAbsolutePath()+"/"+signFilePath);
                    if (file.exists()){
                        boolean b = file.delete();
                        LoggerUtils.i("删除是否成功="+b);
                    }
                }
            }
            //保存签名图片到本地文件
            signFilePath = DateStr.yyyyMMddHHmmssStr()+"juzhang.png";
            boolean isSavePicToFile = jzSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(),signFilePath);
            if (!isSavePicToFile) signFilePath = "";//未写入签名图片时不算已保存
            // Same Luban pipeline as above, with the same 100 KB threshold and the same in-place
            // rename.
            if (isSavePicToFile){
                String sfjImagePath = getExternalFilesDir("").getAbsolutePath()+"/"+signFilePath;
                //压缩图片，展示被压缩后的图片
                Luban.with(this)
                        .load(sfjImagePath)
                        .ignoreBy(100)//小于100KB不压缩
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                // Also reads the shared field at call time.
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
                                    LoggerUtils.i("压缩成功    大小"+ FileSizeUtil.getFileSize(file)+"\npath="+file.getPath()+"\npath2="+file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Shares signIcon with the sfj pad.
                                signIcon.setVisibility(View.VISIBLE);
                                Glide.with(RepealProbationActivity.this).load(file.getPath()).into(signIcon);
                                Map<String,Object> map = new HashMap<>();
                                map.put("path",file.getPath());
                                map.put("type", 90);
                                map.put("size",0);
                                // Same replace-or-insert at index 0 as the sfj branch, and the
                                // flag is again set only after the entry is stored.
                                if (isJzSaveSignImg){
                                    signData.set(0,map);
                                }else {
                                    signData.add(0,map);
                                }
                                isJzSaveSignImg = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoggerUtils.e("压缩失败");
                            }
                        }).launch();
            }
        }
    }

    /**
     * 上传签名图片到服务器
     */
    private void uploadSign(){
        // Walks signData in order; an entry whose id is missing or empty counts as not yet
        // uploaded, and entries built in this screen never carry an id.
        if (signData.size() > 0){
            for (int i = 0;i < signData.size();i++){
                String id = "";
                if (signData.get(i).get("id")!=null) {
                    id = (String) signData.get(i).get("id");
                }
                if ("".equals(id)) {//为空白，表示未上传过此图片
                    // The path is registered in the file-info table before its transfer record is
                    // written.
                    DatabaseHelper.getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    // The approval id from the intent links each queued file to this application.
                    String aId = String.valueOf(this.id);
                    try {
                        FileTransferDB db = DatabaseHelper.getFileTransferDb();
                        // The size is read from the file on disk, not from the entry's stored size
                        // of 0.
                        long fileSize = FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path")));
                        String path = (String) signData.get(i).get("path");
                        String txt = "";//保存一个文件描述 memo
                        // desc is optional; without it the memo stays empty.
                        if (signData.get(i).containsKey("desc")) {
                            txt = String.valueOf(signData.get(i).get("desc"));
                        }
                        // Every other argument is fixed for each signature: 6, status "00",
                        // "UpInfo" and SQL_SF_UPINFO_SAVEATTACHMENT.
                        db.savePictureInfo(aId, 6, fileSize, path, "00", txt, "", "UpInfo",
                                "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        // Called after each record is written, so it runs once per queued file.
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
