/*
 * Shows one approval record and lets the current approver agree or reject it with a written
 * opinion and a hand-drawn signature. onCreate binds the views, builds the Handler, requests the
 * record and wires the clicks, in that order. The load reply (what 1) fills the fields and picks
 * which opinion and signature panels to show from type and userType. Saving a signature writes a
 * PNG, compresses it asynchronously and records it in signData. sp() checks the opinion and
 * signature before it submits. A successful reply queues the signature file for upload, posts an
 * XzApprovalEvent and closes the screen.
 */
package net.welvalix.sifa.aclient.sp.ui.xzjcsp;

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
import net.welvalix.sifa.aclient.sp.event.XzApprovalEvent;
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
 * Loads, displays and submits a single approval. All server replies come back through mHandler as
 * PubData, and the message's what value tells a load from a submit.
 */
public class ElectronicLocationActivity extends BaseActivity implements View.OnClickListener {
    private TextView activityTitle;
    private TextView tvName;// 姓名
    private TextView tvSfs;
    private TextView tvSex;// 性别
    private TextView tvRjTime;// 入监日期
    private TextView tvRjTimeTitle;
    private TextView tvYpxq;
    private TextView tvXqTime;// 刑期起止时间
    private TextView tvXqTimeTitle;
    private TextView tvJzType;
    private TextView tvJzTime;
    private TextView tvJclb;//惩处类别
    private TextView tvJcss;//处罚事实
    private TextView tvJcyj;//法律依据
    private TextView tvCharge;// 罪名
    private TextView tvSfsIdea;
    private TextView tvSfjIdea;
    private TextView tvJzIdea;
    private EditText etSfjIdea;
    private EditText etJzIdea;
    private AttachmentShowListView fileList;
    private CheckBox sendMsg;// 短信通知
    private CheckBox sendMsg2;
    private LinearLayout operateLayout;
    private Button reject;
    private Button consent;
    private LinearLayout sfsLayout;
    private LinearLayout sfjLayout;
    private LinearLayout inputSfjLayout;
    private LinearLayout inputJzLayout;
    private RelativeLayout sfjSignLayout;
    private RelativeLayout jzSignLayout;

    private TextView tvSfjReset;
    private TextView tvSfjSave;
    private SignatureView sfjSignView;

    private TextView tvJzReset;
    private TextView tvJzSave;
    private SignatureView jzSignView;

    private TextView tvSignIcon;
    private ImageView signIcon;
    /**
     * Receives every server reply: what 1 for the record load, 2 for consent and 3 for reject. It
     * must exist before initData, which passes it to loadData.
     */
    private Handler mHandler;
    /**
     * Key of the record shown. It is sent as QID when loading and as IAPPLYID when saving, and it
     * becomes the record id of the queued signature upload.
     */
    private String id;
    private String code;
    private String type; //1表示司法所审批 2表示局长审批
    private String userType = "";//0表示区、县司法局矫正科批复 1表示市矫正科处级人员审批
    /**
     * Tells saveSignPic2File whether signData[0] already holds this signer's image, so that it
     * replaces that entry instead of inserting a new one. The juzhang path keeps its own flag, but
     * both paths share signFilePath and signData.
     */
    private boolean isSfjSaveSignImg = false;//是否之前已经保存过签名图了
    private boolean isJzSaveSignImg = false;//是否之前已经保存过签名图了

    /**
     * 签名图片
     */
    private String signFilePath = "";
    /**
     * Signature images to upload. Each entry maps path, type 90 and size 0, and entries built here
     * never carry an "id". Index 0 always holds the most recently compressed signature.
     */
    private List<Map<String, Object>> signData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initHandler, because the handler writes into the views.
        // initHandler must run before initData, because the request needs mHandler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_location);
        initView();
        initHandler();
        initData();
        initListener();
    }

    private void initView() {
        // The intent extras id, mType and qType decide what is loaded and which input panels are
        // shown. code is read here but is not used anywhere else in this class.
        id = getIntent().getStringExtra("id");
        code = getIntent().getStringExtra("code");
        String title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("mType");
        userType = getIntent().getStringExtra("qType");
        // When mType is "1", userType is forced to "1", whatever qType said. sp() then validates
        // etSfjIdea and sends ICITY_CORR_LEADER_VIEW, which matches the sfj panel that the handler
        // shows for type "1".
        if ("1".equals(type)) userType = "1"; // 司法所审批级别只显示 sfj 意见栏:按它校验和提交

        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText(title);
        tvName = findViewById(R.id.tv_name);
        tvSfs = findViewById(R.id.tv_sfs);
        tvSex = findViewById(R.id.tv_sex);
        tvRjTimeTitle = findViewById(R.id.tv_rj_time_title);
        tvRjTime = findViewById(R.id.tv_rj_time);
        tvCharge = findViewById(R.id.tv_charge);
        tvYpxq = findViewById(R.id.tv_ypqx);
        tvXqTimeTitle = findViewById(R.id.tv_xq_time_title);
        tvXqTime = findViewById(R.id.tv_xq_time);
        tvJzType = findViewById(R.id.tv_jz_type);
        tvJzTime = findViewById(R.id.tv_jz_time);
        tvJclb = findViewById(R.id.tv_jxlb);
        tvJcyj = findViewById(R.id.tv_jxyj);
        tvJcss = findViewById(R.id.tv_jxss);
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

    private void initHandler() {
        // A Handler built with no Looper argument binds to the looper of the thread that creates
        // it, here the main thread, so handleMessage may touch views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every reply is cast to PubData before the switch. A missing obj leaves pd null,
                // and each case checks for that.
                PubData pd = (PubData) msg.obj;
                switch (msg.what) {
                    // Load reply. Success code "00" is required, then only the first LIST row is
                    // displayed. ATTACHMENTLIST is handled even when LIST is empty.
                    case 1:

                        if (pd != null && pd.getCode().equals("00")) {
                            Map<String, Object> map = pd.getData();
                            if (map != null) {
                                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("LIST");
                                List<Map<String, Object>> attachmentList = (List<Map<String, Object>>) map.get("ATTACHMENTLIST");
                                // An empty or missing LIST shows a "not found" toast but still
                                // falls through to the attachment handling below.
                                if (list != null && list.size() > 0) {
                                    Map<String, Object> itemMap = list.get(0);
                                    tvName.setText((String) itemMap.get("EMPLOYEENAME"));
                                    tvSfs.setText((String) itemMap.get("DEPTNAME"));
                                    tvSex.setText((String) itemMap.get("SEX"));
                                    String inDate = (String) itemMap.get("INDATE");
                                    // Both a null and an empty INDATE hide the value and its title
                                    // together, so no label is left without a value.
                                    if (inDate == null || inDate.equals("")) {
                                        tvRjTime.setVisibility(View.GONE);
                                        tvRjTimeTitle.setVisibility(View.GONE);
                                    } else {
                                        tvRjTime.setText(inDate);
                                        tvRjTime.setVisibility(View.VISIBLE);
                                        tvRjTimeTitle.setVisibility(View.VISIBLE);

                                    }
                                    tvCharge.setText((String) itemMap.get("CRIME"));
                                    tvYpxq.setText((String) itemMap.get("TERMORIGINALLY"));

                                    String startDate = (String) itemMap.get("TERMSTARTDATE");
                                    String endDate = (String) itemMap.get("TERMENDDATE");
                                    // The term range is shown only when both ends are present. For
                                    // example, START "a" and END "" hides both views, not a
                                    // half-filled sentence.
                                    if (startDate == null || startDate.equals("") || endDate == null || endDate.equals("")) {
                                        tvXqTime.setVisibility(View.GONE);
                                        tvXqTimeTitle.setVisibility(View.GONE);
                                    } else {
                                        tvXqTime.setText("自 " + startDate + " 起  至 " + endDate + " 止");
                                        tvXqTime.setVisibility(View.VISIBLE);
                                        tvXqTimeTitle.setVisibility(View.VISIBLE);
                                    }
                                    tvJzType.setText((String) itemMap.get("EXECUTETYPE"));

                                    String execStartDate = (String) itemMap.get("STARTDATE");
                                    String execEndDate = (String) itemMap.get("ENDDATE");
                                    // Unlike the term row above, this execution period is always
                                    // shown. A null end becomes an empty string, so the text reads
                                    // with a blank where the date would be.
                                    tvJzTime.setText("自 " + (execStartDate == null ? "" : execStartDate) + " 起  至 " + (execEndDate == null ? "" : execEndDate) + " 止");
                                    tvJclb.setText((String) itemMap.get("CLASSES"));
                                    tvJcyj.setText((String) itemMap.get("ACCORDING"));
                                    tvJcss.setText((String) itemMap.get("ACCORDING2"));

                                    // The earlier opinion panel is shown only when JUDICIAL_VIEW
                                    // has text.
                                    String sfsIdea = (String) itemMap.get("JUDICIAL_VIEW");
                                    if (sfsIdea == null || sfsIdea.equals("")) {
                                        sfsLayout.setVisibility(View.GONE);
                                    } else {
                                        sfsLayout.setVisibility(View.VISIBLE);
                                        tvSfsIdea.setText(sfsIdea);
                                    }
                                    // Panel matrix: type "1", or type "2" with userType "1", shows
                                    // the sfj input and signature. Type "2" with userType "0"
                                    // shows the jz input and signature, plus CITY_CORR_LEADER_VIEW
                                    // as a read-only opinion if it has text. Any other combination
                                    // leaves the layout defaults as they are.
                                    if (type.equals("1")) { //1表示司法所审批 2表示局长审批
                                        inputJzLayout.setVisibility(View.GONE);
                                        jzSignLayout.setVisibility(View.GONE);
                                        sfjLayout.setVisibility(View.GONE);
                                        inputSfjLayout.setVisibility(View.VISIBLE);
                                        sfjSignLayout.setVisibility(View.VISIBLE);
                                    } else if (type.equals("2")) { //1表示司法所审批 2表示局长审批
                                        if (userType.equals("0")) {//0表示区、县司法局矫正科批复
                                            inputJzLayout.setVisibility(View.VISIBLE);
                                            jzSignLayout.setVisibility(View.VISIBLE);
                                            inputSfjLayout.setVisibility(View.GONE);
                                            sfjSignLayout.setVisibility(View.GONE);
                                            String sfjIdea = (String) itemMap.get("CITY_CORR_LEADER_VIEW");
                                            if (sfjIdea == null || sfjIdea.equals("")) {
                                                sfjLayout.setVisibility(View.GONE);
                                            } else {
                                                sfjLayout.setVisibility(View.VISIBLE);
                                                tvSfjIdea.setText(sfjIdea);
                                            }
                                        } else if (userType.equals("1")) {//1表示市矫正科处级人员审批
                                            inputJzLayout.setVisibility(View.GONE);
                                            jzSignLayout.setVisibility(View.GONE);
                                            sfjLayout.setVisibility(View.GONE);
                                            inputSfjLayout.setVisibility(View.VISIBLE);
                                            sfjSignLayout.setVisibility(View.VISIBLE);
                                        }
                                    }


                                } else {
                                    ToastUtil.showMsg2Bottom(ElectronicLocationActivity.this, "未找到审批信息");
                                }

                                // The attachment list is flagged with setSp(true) before it is
                                // filled, and it is hidden when there are no attachments.
                                if (attachmentList != null && attachmentList.size() > 0) {
                                    fileList.setVisibility(View.VISIBLE);
                                    fileList.setSp(true);
                                    fileList.listAttachment(attachmentList);
                                } else {
                                    fileList.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtil.showMsg2Bottom(ElectronicLocationActivity.this, "请求异常");
                            }
                        }
                        break;
                    // Consent (2) and reject (3) are handled the same way. Their success code is
                    // "01", not the "00" used for the load reply.
                    case 2:
                    case 3:
                        if (pd != null && pd.getCode().equals("01")) {
                            ToastUtil.showMsg2Bottom(ElectronicLocationActivity.this, "操作成功");
                            // The signature file is queued only after the server has accepted the
                            // decision, so a failed submit leaves nothing queued. It is queued
                            // before finish(), while signData is still in memory.
                            uploadSign();
                            EventBus.getDefault().post(new XzApprovalEvent(true));
                            finish();
                        } else {
                            ToastUtil.showMsg2Bottom(ElectronicLocationActivity.this, "请求异常");
                        }
                        break;
                }
            }
        };

    }

    /**
     * Requests one record through the SF_2021_PKS.XZBP_SINGLE procedure. The reply arrives at
     * mHandler as what 1.
     */
    private void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("QID", id);
        // The company id comes from the logged-in user stored in the app database. The service is
        // built with the static WelcomeActivity instance as its context, not with this activity.
        map.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        PubCommonServiceImpl pubCommonServiceImpl = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        pubCommonServiceImpl.loadData(map, "SF_2021_PKS.XZBP_SINGLE", mHandler, 1);
    }

    private void initListener() {
        tvSfjReset.setOnClickListener(this);
        tvSfjSave.setOnClickListener(this);
        tvJzReset.setOnClickListener(this);
        tvJzSave.setOnClickListener(this);
        reject.setOnClickListener(this);
        consent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action, so a toast raised by validation is not covered
        // by the keyboard.
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.jz_reset: // 局长签名重写
                jzSignView.reset();
                break;
            case R.id.jz_save: // 局长保存签名
                saveSignPic2File(false);
                break;
            case R.id.sx_reset: // 试行司法所签名重写
                sfjSignView.reset();
                break;
            case R.id.sx_save: // 试行司法所保存签名
                saveSignPic2File(true);
                break;
            case R.id.reject: // 驳回
                sp(false);
                break;
            case R.id.consent: // 同意
                sp(true);
                break;
        }
    }

    //审批
    private void sp(boolean isOk) {
        // Validates, then submits the decision through SF_2021_PKS.XZSP_SAVE. Consent is sent as
        // what 2 and reject as what 3, and both come back to mHandler.
        Map<String, Object> map = new HashMap<>();
        String idea = "";
        // Each signer level reads its own opinion box. An empty opinion is rejected first, then a
        // signature that is missing or still compressing. Both checks only show a toast and
        // return.
        if (userType.equals("0")) {
            idea = etJzIdea.getText().toString();
            if (idea == null || idea.equals("")) {
                ToastUtil.showMsg2Bottom(this, "请输入意见");
                return;
            } else if (!isCurrentSign()) {
                ToastUtil.showMsg2Bottom(this, "请保存签名");
                return;
            }
        } else if (userType.equals("1")) {
            idea = etSfjIdea.getText().toString();
            if (idea == null || idea.equals("")) {
                ToastUtil.showMsg2Bottom(this, "请输入意见");
                return;
            } else if (!isCurrentSign()) {
                ToastUtil.showMsg2Bottom(this, "请保存签名");
                return;
            }
        }
        // Company and user ids come from the user stored in the database, the same source that
        // initData uses.
        map.put("ICOM_ID", CrashApplication.getDb().getUserInfo().getCompId());
        map.put("IUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        String status = "";
        String isSms = "";
        if (userType.equals("0")) {//0表示区、县司法局矫正科批复
            map.put("ISFJ_CORR_LEADER_VIEW", idea);
            // For userType "0", consent sends status "05" and reject sends "04". The SMS flag
            // follows sendMsg2.
            if (isOk) {
                status = "05";
            } else {
                status = "04";
            }
            if (sendMsg2.isChecked()) isSms = "1";
        } else if (userType.equals("1")) {//1表示市矫正科处级人员审批
            // For userType "1", consent sends status "03" and reject sends the same "04" as level
            // "0".
            map.put("ICITY_CORR_LEADER_VIEW", idea);
            if (isOk) {
                status = "03";
            } else {
                status = "04";
            }
            // sendMsg is honoured only when type is "1". When type is "2" with userType "1", isSms
            // stays "".
            if (type.equals("1")) { //1表示司法所审批 2表示局长审批
                if (sendMsg.isChecked()) isSms = "1";
            }
        }
        map.put("ISTATUS", status);//审批状态
        // IISSMS is "1" when SMS is chosen and otherwise the empty string, never "0".
        map.put("IISSMS", isSms);
        map.put("IAPPLYID", id);
        PubCommonServiceImpl pubCommonServiceImpl = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        pubCommonServiceImpl.loadData(map, "SF_2021_PKS.XZSP_SAVE", mHandler, isOk ? 2 : 3);
    }

    // 最近一次保存的签名图已处理完并登记在 signData 中
    private boolean isCurrentSign() {
        // True only after compression has finished for the latest save. The rename listener gives
        // the output the name signFilePath, so its file name matches. Example: saving
        // "Tjuzhang.png" and pressing consent before onSuccess leaves the older path in
        // signData[0], so the names differ and the user is asked to save again.
        return signData.size() > 0 && signFilePath != null && !signFilePath.equals("")
                && new File((String) signData.get(0).get("path")).getName().equals(signFilePath);
    }

    /**
     * 保存签名
     *
     * @param sfj true司法所 false局长
     */
    private void saveSignPic2File(boolean sfj) {
        // Both branches follow the same steps: delete this signer's previous file, write a new
        // timestamped PNG, then compress it asynchronously and store the result in signData[0].
        if (sfj) {
            // The old file is deleted only if this signer saved before. signFilePath is shared, so
            // it names whichever signature was saved last.
            if (isSfjSaveSignImg && signFilePath != null && !signFilePath.equals("")) {
                File file = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if (file.exists()) {
                    boolean isDel = file.delete();
                    LoggerUtils.i("删除是否成功=" + isDel);
                }
            }

            // A timestamp prefix to the second keeps the names apart. Two saves within the same
            // second reuse one name, but the earlier file has just been deleted.
            signFilePath = DateStr.yyyyMMddHHmmssStr() + "shixiansifaju.png";
            boolean saved = sfjSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
            // If writing the bitmap fails, signFilePath is cleared, so isCurrentSign rejects
            // submission until a save succeeds.
            if (!saved) signFilePath = ""; // 未写入签名图片时不算已保存
            if (saved) {
                String signFile = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                // Luban runs asynchronously. Files under 100 KB are not compressed, and the output
                // goes to the same directory.
                Luban.with(this)
                        .load(signFile)
                        .ignoreBy(100)//小于100kb的不需要压缩
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())//指定保存路径
                        .setRenameListener(new OnRenameListener() {
                            // The output keeps the name signFilePath, which isCurrentSign relies
                            // on. The value is read when the callback runs, so a newer save in the
                            // meantime would rename this output to the newer name.
                            @Override
                            public String rename(String filePath) {
                                return signFilePath;
                            }
                        })//修改压缩图片的名字
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                LoggerUtils.i("开始压缩图片");
                            }

                            @Override
                            public void onSuccess(File file) {
                                try {
                                    LoggerUtils.i("压缩成功" + "    大小" + FileSizeUtil.getFileSize(file) + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                signIcon.setVisibility(View.VISIBLE);
                                Glide.with(ElectronicLocationActivity.this).load(file.getPath()).into(signIcon);

                                // size 0 is a placeholder here. uploadSign measures the real size
                                // from the file on disk when it queues it.
                                Map<String, Object> imageValue = new HashMap<>();
                                imageValue.put("path", file.getPath());
                                imageValue.put("type", 90);
                                imageValue.put("size", 0);
                                // set(0) needs an existing entry, which the flag guarantees,
                                // because the flag is only set after add(0) has run once.
                                if (isSfjSaveSignImg) { //之前已经保存过签名图了，直接替换新的签名图
                                    signData.set(0, imageValue);
                                } else {
                                    signData.add(0, imageValue);
                                }
                                isSfjSaveSignImg = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed compression only logs. signData keeps its previous
                                // entry, so isCurrentSign stays false for the new name.
                                LoggerUtils.e("压缩失败");
                            }
                        }).launch();
            }
        } else {
            // The juzhang branch mirrors the sfj branch, using jzSignView, its own flag and the
            // suffix juzhang.png.
            if (isJzSaveSignImg && signFilePath != null && !signFilePath.equals("")) {
                File file = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if (file.exists()) {
                    boolean isDel = file.delete();
                    LoggerUtils.i("删除是否成功=" + isDel);
                }
            }

            signFilePath = DateStr.yyyyMMddHHmmssStr() + "juzhang.png";
            boolean saved = jzSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
            if (!saved) signFilePath = ""; // 未写入签名图片时不算已保存
            if (saved) {
                String signFile = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                // The same Luban pipeline as above. Its result replaces or inserts signData[0]
                // using isJzSaveSignImg.
                Luban.with(this)
                        .load(signFile)
                        .ignoreBy(100)//小于100kb的不需要压缩
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())//指定保存路径
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                return signFilePath;
                            }
                        })//修改压缩图片的名字
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                LoggerUtils.i("开始压缩图片");
                            }

                            @Override
                            public void onSuccess(File file) {
                                try {
                                    LoggerUtils.i("压缩成功" + "    大小" + FileSizeUtil.getFileSize(file) + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                signIcon.setVisibility(View.VISIBLE);
                                Glide.with(ElectronicLocationActivity.this).load(file.getPath()).into(signIcon);

                                Map<String, Object> imageValue = new HashMap<>();
                                imageValue.put("path", file.getPath());
                                imageValue.put("type", 90);
                                imageValue.put("size", 0);
                                // The flag is checked before it is set, so the first successful
                                // save inserts the entry and later saves overwrite it.
                                if (isJzSaveSignImg) { //之前已经保存过签名图了，直接替换新的签名图
                                    signData.set(0, imageValue);
                                } else {
                                    signData.add(0, imageValue);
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
     * 将新建的签名图片附件登记到上传队列
     */
    private void uploadSign() {
        // Runs only from the success reply. Entries without an "id" count as new, and every entry
        // built in this class is one, so each one is registered.
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                // A missing "id" is treated the same as an empty one.
                String signId = signData.get(i).get("id") == null ? "" : (String) signData.get(i).get("id");
                if ("".equals(signId)) {
                    // The file path is first registered in the file-info table, then queued in the
                    // transfer table with this record's id.
                    DatabaseHelper.getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    String recordId = String.valueOf(id);
                    try {
                        // The size is read from the file on disk. desc is passed only if the entry
                        // has one and otherwise as "", and the row names UpInfo and
                        // SQL_SF_UPINFO_SAVEATTACHMENT.
                        DatabaseHelper.getFileTransferDb().savePictureInfo(recordId
                                , 6,
                                FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path"))),
                                (String) signData.get(i).get("path"),
                                "00",
                                signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "",
                                "",
                                "UpInfo",
                                "SQL_SF_UPINFO_SAVEATTACHMENT",
                                "");
                        // Called after each queued file. A failure here or in the size lookup is
                        // printed and skipped, and the loop continues with the next entry.
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
