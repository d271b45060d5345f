/*
 * Shows one survey assessment in read-only or approval mode, and lets the approver record an
 * opinion, draw a signature and agree or reject. onCreate runs four steps in order: initView reads
 * the intent and binds views, initHandler builds the main-thread handler, initData starts the
 * detail query, and initListener wires the clicks. The query result comes back to the handler,
 * which fills the fields, picks which input pad is shown from qType, and builds the attachment
 * list. A signature save draws the pad to a PNG, compresses it with Luban and records it in
 * signData. A successful submit uploads those signatures against FEID, posts an AssessEvent and
 * closes the screen.
 */
package net.welvalix.sifa.aclient.ui.survey_assess;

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

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.adapter.FileAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.lorroza.cus.client.pub.view.MyListViewForScorllView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.survey_assess.bean.SurveyAssessBean;
import net.welvalix.sifa.aclient.ui.survey_assess.event.AssessEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 *  调查评估详情
 */
public class SurveyAssessInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView activityTitle;
    private RelativeLayout fileLayout;
    private LinearLayout spLayout;
    private LinearLayout sfsInputLayout;
    private LinearLayout sfjInputLayout;
    private LinearLayout jzInputLayout;
    private LinearLayout operateLayout;
    private TextView tvName;
    private TextView tvSfs;
    private TextView tvSpStatus;
    private TextView tvMobile;
    private TextView tvIdCard;
    private TextView tvJg;
    private TextView tvHjAddress;
    private TextView tvGdAddress;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvDcName;
    private TextView tvDcContent;
    private TextView tvSfsIdeaTitle;
    private TextView tvSfsIdea;
    private TextView tvSfsLead;
    private TextView tvSfjIdeaTitle;
    private TextView tvSfjIdea;
    private TextView tvJzIdeaTitle;
    private TextView tvJzIdea;
    private TextView sfsReset;
    private TextView sfsSave;
    private TextView sfjReset;
    private TextView sfjSave;
    private TextView jzReset;
    private TextView jzSave;
    private TextView tvSignIcon;
    private Button reject;
    private Button consent;
    private EditText etSfsIdea;
    private EditText etSfjIdea;
    private EditText etJzIdea;
    private ImageView signIcon;
    private SignatureView sfsSignView;
    private SignatureView sfjSignView;
    private SignatureView jzSignView;
    private RadioGroup group;
    private RadioButton rb1;
    private RadioButton rb2;
    /**
     * Attachment list shown inside the scroll view; its rows come from list through file_adapter.
     */
    private MyListViewForScorllView listView;
    private FileAdapter file_adapter;
    /**
     * Attachment rows: this list goes to the adapter in initView and is filled later by the
     * handler, which then calls notifyDataSetChanged.
     */
    private List<Map<String,Object>> list = new ArrayList<>();
    /**
     * Gets the detail query result as message 1, and the submit result as message 2 (agree) or 3
     * (reject).
     */
    private Handler mHandler;

    /**
     * Approval mode from the intent extra "flag", false if absent; it decides whether the approval
     * area and an input pad are shown.
     */
    private boolean flag;
    protected ProgressDialog progressDialog = null;
    /**
     * Record id from the intent bean, sent back as IAPPLYID on submit; stays null if the intent
     * carried no bean.
     */
    private String id;
    private String depId;
    /**
     * Sent as employeeFileId in the detail query.
     */
    private String empId;
    /**
     * Starts from the intent bean and is replaced by the server's QTYPE once the query succeeds.
     * "0", "1" and "2" select the jz, sfj and sfs pads and opinion fields.
     */
    private String qType;
    /**
     * Set from the loaded record and used as the upload id for signatures after a successful
     * submit; null until the query returns a row.
     */
    private String FEID;
    /**
     * True only once a compressed sfs signature has been added to signData; the sfj and jz flags
     * work the same way for their pads.
     */
    private boolean isSfsSaveSignImg = false;
    private boolean isSfjSaveSignImg = false;
    private boolean isJzSaveSignImg = false;
    /**
     * Starts empty, so the first save of any pad has no earlier file to delete.
     */
    private String signFilePath = "";
    /**
     * Saved signature entries with path, type 90 and size 0. The newest is kept at index 0, and a
     * re-save removes index 0.
     */
    private List<Map<String,Object>> signData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_assess_info);
        // initView must run first: it creates progressDialog and reads empId, and initData uses
        // both. initHandler must run before initData, because the query is handed mHandler to
        // reply to.
        initView();
        initHandler();
        initData();
        initListener();
    }

    private void initView() {
        // The same dialog is shown by initData, dismissed by message 1, and also handed to
        // FileAdapter.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("获取调查评估信息");
        progressDialog.setMessage("正在获取调查评估信息,请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Intent intent = getIntent();
        // Read before the views so that the title and the approval area can be set at the end of
        // this method.
        flag = intent.getBooleanExtra("flag", false);
        SurveyAssessBean surveyBean = (SurveyAssessBean) intent.getSerializableExtra("data");
        // Without a bean, id, depId, empId and qType stay null.
        if (surveyBean != null) {
            id = surveyBean.getId();
            depId = surveyBean.getDepId();
            empId = surveyBean.getEmpId();
            qType = surveyBean.getqType();
        }
        activityTitle = (TextView) findViewById(R.id.activity_title);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvSfs = (TextView) findViewById(R.id.tv_sfs);
        tvSpStatus = (TextView) findViewById(R.id.tv_sp_status);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvIdCard = (TextView) findViewById(R.id.tv_id_card);
        tvJg = (TextView) findViewById(R.id.tv_jg);
        tvHjAddress = (TextView) findViewById(R.id.tv_hj_address);
        tvGdAddress = (TextView) findViewById(R.id.tv_gd_address);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvDcName = (TextView) findViewById(R.id.tv_dc_name);
        tvDcContent = (TextView) findViewById(R.id.tv_dc_content);
        tvSfsIdeaTitle = (TextView) findViewById(R.id.tv_sfs_idea_title);
        tvSfsIdea = (TextView) findViewById(R.id.tv_sfs_idea);
        tvSfsLead = (TextView) findViewById(R.id.tv_sfs_lead);

        tvSfjIdeaTitle = (TextView) findViewById(R.id.tv_sfj_idea_title);
        tvSfjIdea = (TextView) findViewById(R.id.tv_sfj_idea);

        tvJzIdeaTitle = (TextView) findViewById(R.id.tv_jz_idea_title);
        tvJzIdea = (TextView) findViewById(R.id.tv_jz_idea);

        sfsReset = (TextView) findViewById(R.id.sfs_reset);
        sfsSave = (TextView) findViewById(R.id.sfs_save);
        sfjReset = (TextView) findViewById(R.id.sfj_reset);
        sfjSave = (TextView) findViewById(R.id.sfj_save);
        jzReset = (TextView) findViewById(R.id.jz_reset);
        jzSave = (TextView) findViewById(R.id.jz_save);

        tvSignIcon = (TextView) findViewById(R.id.tv_sign_icon);
        reject = (Button) findViewById(R.id.reject);
        consent = (Button) findViewById(R.id.consent);
        etSfsIdea = (EditText) findViewById(R.id.et_sfs_idea);
        etSfjIdea = (EditText) findViewById(R.id.et_sfj_idea);
        etJzIdea = (EditText) findViewById(R.id.et_jz_idea);
        signIcon = (ImageView) findViewById(R.id.sign_icon);
        sfsSignView = (SignatureView) findViewById(R.id.sfs_signView);
        sfjSignView = (SignatureView) findViewById(R.id.sfj_signView);
        jzSignView = (SignatureView) findViewById(R.id.jz_signView);

        group = (RadioGroup) findViewById(R.id.group);
        rb1 = (RadioButton) findViewById(R.id.radio01_btn);
        rb2 = (RadioButton) findViewById(R.id.radio02_btn);
        fileLayout = (RelativeLayout) findViewById(R.id.file_Layout);
        spLayout = (LinearLayout) findViewById(R.id.sp_layout);
        sfsInputLayout = (LinearLayout) findViewById(R.id.input_sfs_Layout);
        sfjInputLayout = (LinearLayout) findViewById(R.id.input_sfj_Layout);
        jzInputLayout = (LinearLayout) findViewById(R.id.input_jz_Layout);
        operateLayout = (LinearLayout) findViewById(R.id.operate_layout);

        listView= (MyListViewForScorllView) findViewById(R.id.listView);
        // The adapter is given the still-empty list; rows appear only after the handler adds them
        // and notifies.
        file_adapter = new FileAdapter(this,list,progressDialog);
        listView.setAdapter(file_adapter);

        //审批模式下显示审批区域
        if(flag){
            activityTitle.setText(surveyBean.getName() + "调查评估审批");
            spLayout.setVisibility(View.VISIBLE);
        }else{
            activityTitle.setText(surveyBean.getName() + "调查评估详情");
            spLayout.setVisibility(View.GONE);
        }
    }

    private void initHandler() {
        // Created on the main thread without a Looper argument, so it binds to the main looper and
        // handleMessage can touch views directly.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // Every case expects a PubData in msg.obj; a null obj falls into the error toast
                // of its case.
                PubData pubData = (PubData) msg.obj;
                switch (msg.what) {
                    case 1 :
                        // Dismissed before any check, so the spinner closes on failure as well as
                        // on success.
                        progressDialog.dismiss();
                        if (null != pubData && pubData.getCode().equals("00")) {
                            Map<String, Object> pubDataMap = pubData.getData();
                            if(null != pubDataMap){
                                // Only the first row of LIST is shown; extra rows are ignored.
                                List<Map<String,Object>> itemList = (List<Map<String,Object>>)pubDataMap.get("LIST");
                                if(null != itemList && itemList.size() > 0){
                                    Map<String,Object> item = itemList.get(0);

                                    tvName.setText((String) item.get("EMPLOYEENAME"));
                                    String status = (String) item.get("ISTATUS");
                                    FEID = (String) item.get("FEID");
                                    // Overwrites the intent's qType, so submitAssessment later
                                    // branches on the server value.
                                    qType = (String) item.get("QTYPE");

                                    // In approval mode exactly one input pad is made visible, and
                                    // only the opinions from earlier stages are shown, each only
                                    // when non-empty.
                                    if(flag){
                                        // Type "0": the jz pad is shown, and both the
                                        // JUDICIAL_VIEW and TOWN_CORR_LEADER_VIEW opinions may be
                                        // shown above it.
                                        if (qType.equals("0")) {
                                            jzInputLayout.setVisibility(View.VISIBLE);
                                            sfjInputLayout.setVisibility(View.GONE);
                                            sfsInputLayout.setVisibility(View.GONE);

                                            tvJzIdeaTitle.setVisibility(View.GONE);
                                            tvJzIdea.setVisibility(View.GONE);

                                            String idea1 = (String) item.get("JUDICIAL_VIEW");
                                            if (null != idea1 && !idea1.equals("")) {
                                                tvSfsIdeaTitle.setVisibility(View.VISIBLE);
                                                tvSfsIdea.setVisibility(View.VISIBLE);
                                                tvSfsIdea.setText(idea1);
                                            } else {
                                                tvSfsIdeaTitle.setVisibility(View.GONE);
                                                tvSfsIdea.setVisibility(View.GONE);
                                            }

                                            String idea2 = (String) item.get("TOWN_CORR_LEADER_VIEW");
                                            if (null != idea2 && !idea2.equals("")) {
                                                tvSfjIdeaTitle.setVisibility(View.VISIBLE);
                                                tvSfjIdea.setVisibility(View.VISIBLE);
                                                tvSfjIdea.setText(idea2);
                                            } else {
                                                tvSfjIdeaTitle.setVisibility(View.GONE);
                                                tvSfjIdea.setVisibility(View.GONE);
                                            }

                                        } else if (qType.equals("1")) {
                                            // Type "1": the sfj pad is shown, and only
                                            // JUDICIAL_VIEW may be shown.
                                            jzInputLayout.setVisibility(View.GONE);
                                            sfjInputLayout.setVisibility(View.VISIBLE);
                                            sfsInputLayout.setVisibility(View.GONE);

                                            tvSfjIdeaTitle.setVisibility(View.GONE);
                                            tvSfjIdea.setVisibility(View.GONE);

                                            tvJzIdeaTitle.setVisibility(View.GONE);
                                            tvJzIdea.setVisibility(View.GONE);

                                            String idea1 = (String) item.get("JUDICIAL_VIEW");
                                            if (null != idea1 && !idea1.equals("")) {
                                                tvSfsIdeaTitle.setVisibility(View.VISIBLE);
                                                tvSfsIdea.setVisibility(View.VISIBLE);
                                                tvSfsIdea.setText(idea1);
                                            } else {
                                                tvSfsIdeaTitle.setVisibility(View.GONE);
                                                tvSfsIdea.setVisibility(View.GONE);
                                            }

                                        } else if (qType.equals("2")) {
                                            // Type "2": the sfs pad is shown and every earlier
                                            // opinion is hidden. Any other value changes no
                                            // visibility.
                                            jzInputLayout.setVisibility(View.GONE);
                                            sfjInputLayout.setVisibility(View.GONE);
                                            sfsInputLayout.setVisibility(View.VISIBLE);

                                            tvSfsIdeaTitle.setVisibility(View.GONE);
                                            tvSfsIdea.setVisibility(View.GONE);

                                            tvSfjIdeaTitle.setVisibility(View.GONE);
                                            tvSfjIdea.setVisibility(View.GONE);

                                            tvJzIdeaTitle.setVisibility(View.GONE);
                                            tvJzIdea.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Read-only mode: there is no input pad, and each of the
                                        // three opinions is shown only when it is non-empty.
                                        String idea1 = (String) item.get("JUDICIAL_VIEW");
                                        if (null != idea1 && !idea1.equals("")) {
                                            tvSfsIdeaTitle.setVisibility(View.VISIBLE);
                                            tvSfsIdea.setVisibility(View.VISIBLE);
                                            tvSfsIdea.setText(idea1);
                                        } else {
                                            tvSfsIdeaTitle.setVisibility(View.GONE);
                                            tvSfsIdea.setVisibility(View.GONE);
                                        }

                                        String idea2 = (String) item.get("TOWN_CORR_LEADER_VIEW");
                                        if (null != idea2 && !idea2.equals("")) {
                                            tvSfjIdeaTitle.setVisibility(View.VISIBLE);
                                            tvSfjIdea.setVisibility(View.VISIBLE);
                                            tvSfjIdea.setText(idea2);
                                        } else {
                                            tvSfjIdeaTitle.setVisibility(View.GONE);
                                            tvSfjIdea.setVisibility(View.GONE);
                                        }
                                        String idea3 = (String) item.get("CITY_CORR_LEADER_VIEW");
                                        if (null != idea3 && !idea3.equals("")) {
                                            tvJzIdeaTitle.setVisibility(View.VISIBLE);
                                            tvJzIdea.setVisibility(View.VISIBLE);
                                            tvJzIdea.setText(idea3);
                                        } else {
                                            tvJzIdeaTitle.setVisibility(View.GONE);
                                            tvJzIdea.setVisibility(View.GONE);
                                        }
                                    }

                                    tvSpStatus.setText((String) item.get("STATUSNAME"));
                                    // Colours the status text: "01" dsh, "02" shz, "03" and "04"
                                    // shtg, "05" shbtg. Any other code keeps the layout's colour.
                                    switch (status) {
                                        case "01" :
                                            tvSpStatus.setTextColor(getResources().getColor(R.color.dsh));
                                            break;
                                        case "02" :
                                            tvSpStatus.setTextColor(getResources().getColor(R.color.shz));
                                            break;
                                        case "03" :
                                        case "04" :
                                            tvSpStatus.setTextColor(getResources().getColor(R.color.shtg));
                                            break;
                                        case "05" :
                                            tvSpStatus.setTextColor(getResources().getColor(R.color.shbtg));
                                            break;
                                    }
                                    tvSfs.setText((String) item.get("DEPARTMENTNAME"));

                                    tvMobile.setText((String) item.get("EMPLOYEE_CONTACT"));
                                    tvIdCard.setText((String) item.get("CARD_NO"));
                                    tvJg.setText((String) item.get("NATIVE_PLACE"));
                                    tvHjAddress.setText((String) item.get("NATIVE_ADDRESS"));
                                    tvGdAddress.setText((String) item.get("FIXED_ADDRESS"));
                                    tvStartTime.setText((String) item.get("IFISHING_BEGIN"));
                                    tvEndTime.setText((String) item.get("IFISHING_END"));
                                    tvDcName.setText((String) item.get("POLICE_MAN"));

                                    // "1" checks rb1 and "2" checks rb2. Null, empty or any other
                                    // value leaves both unchecked.
                                    String isExcuteType = (String) item.get("IS_EXECUTE_TYPE");
                                    if (null != isExcuteType && !isExcuteType.equals("")) {
                                        if (isExcuteType.equals("1")) {
                                            rb1.setChecked(true);
                                        } else if (isExcuteType.equals("2")) {
                                            rb2.setChecked(true);
                                        }
                                    }

                                    tvDcContent.setText((String) item.get("POLICE_VIEW"));
                                } else {
                                    ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "调查评估用户数据为空!!!");
                                }
                                // FILELIST is processed even when LIST was empty. Each entry
                                // becomes a row with id, local path, download url, type and all of
                                // the server's own keys.
                                List<Map<String, Object>> files = (List<Map<String, Object>>) pubDataMap.get("FILELIST");
                                if(null != files && files.size() > 0){
                                    fileLayout.setVisibility(View.VISIBLE);
                                    for (int i = 0;i < files.size();i++){
                                        Map<String,Object> map = new HashMap<>();
                                        String file_id = (String) files.get(i).get("ID");
                                        map.put("id", file_id);
                                        String pathStr = (String) files.get(i).get("ANNXBYTE");
                                        // The local file name is the part after the last slash:
                                        // "a/b/report.pdf" gives index 3 and "report.pdf". With no
                                        // slash the index is -1, so the whole string is used.
                                        int indexOf = pathStr.lastIndexOf("/");
                                        String file_name = pathStr.substring(indexOf + 1);
                                        // Each attachment maps to a file of that name in the app's
                                        // external files directory, and to the server path
                                        // appended to a fixed base URL.
                                        map.put("path", getExternalFilesDir("").getAbsolutePath() + "/" + file_name);
                                        map.put("url", "http://files.example/" + pathStr);
                                        // The suffix is the text after the last dot:
                                        // "a/b/report.pdf" gives "pdf" and type 99. With no dot
                                        // the whole path becomes the suffix and the type falls to
                                        // 99.
                                        int period = pathStr.lastIndexOf(".");
                                        String file_suffix = pathStr.substring(period + 1);
                                        // Suffixes match only in all-lower or all-upper case:
                                        // "Mp4" or "Jpg" fall through to 99. Video suffixes give
                                        // 93, audio 91 and image 90.
                                        if("3gp".equals(file_suffix) || "mp4".equals(file_suffix) || "3GP".equals(file_suffix) || "MP4".equals(file_suffix)){
                                            map.put("type", 93);
                                        }else if("amr".equals(file_suffix) || "mp3".equals(file_suffix) || "AMR".equals(file_suffix) || "MP3".equals(file_suffix)){
                                            map.put("type", 91);
                                        }else if("png".equals(file_suffix) || "jpg".equals(file_suffix) || "jpeg".equals(file_suffix) || "PNG".equals(file_suffix) || "JPG".equals(file_suffix) || "JPEG".equals(file_suffix)){
                                            map.put("type", 90);
                                        }else{
                                            map.put("type", 99);
                                        }
                                        // putAll runs last, so a server key equal to one of the
                                        // lowercase keys above would replace the computed value.
                                        map.putAll(files.get(i));
                                        list.add(map);
                                    }
                                    // The list is appended to, never cleared; it is filled once,
                                    // from the single query that onCreate starts.
                                    file_adapter.notifyDataSetChanged();
                                } else {
                                    fileLayout.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "调查评估用户数据为空!!!");
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "数据获取异常!!!");
                        }
                        break;
                    // Agree and reject share one handler. Unlike the query, which succeeds on
                    // "00", success here is code "01".
                    case 2 :
                    case 3 :
                        if (null != pubData && pubData.getCode().equals("01")) {
                            ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "操作成功");

                            // Signatures are queued for upload only when the loaded record gave a
                            // non-empty FEID. Otherwise they stay on the device, unqueued.
                            if (FEID != null && !FEID.equals("")) {
                                uploadSign(FEID);
                            }
                            // The event goes out before finish, so whoever is subscribed to
                            // AssessEvent can refresh before this screen closes.
                            EventBus.getDefault().post(new AssessEvent(true));
                            finish();
                        } else {
                            ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "请求异常");
                        }
                        break;
                }
            }
        };
    }

    private void initData() {
        // The spinner stays up until message 1 dismisses it.
        progressDialog.show();
        Map params = new HashMap<>();
        params.put("employeeFileId", empId);
        // User and company ids come from the application database; the same pair is sent on
        // submit.
        params.put("IUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("ICOM_ID", CrashApplication.getDb().getUserInfo().getCompId());
        // Runs the stored procedure named here, with WelcomeActivity's static instance as context.
        // mHandler and what code 1 are passed, and code 1 is the case the handler reads as the
        // detail result.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_2021_PKS.QUERY_FISHING_EXPEINFOV2", mHandler, 1);
    }

    private void initListener() {
        // Only the six pad buttons and the two decision buttons are routed to onClick.
        sfsReset.setOnClickListener(this);
        sfsSave.setOnClickListener(this);
        sfjReset.setOnClickListener(this);
        sfjSave.setOnClickListener(this);
        jzReset.setOnClickListener(this);
        jzSave.setOnClickListener(this);
        reject.setOnClickListener(this);
        consent.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        hideSoftKeyboard();
        // Reset clears that pad's drawing. Save passes 1, 2 or 3 to saveSignPic2File for the sfs,
        // sfj or jz pad. Reject and consent both go to submitAssessment.
        switch (view.getId()) {
            case R.id.sfs_reset : //司法所重写
                sfsSignView.reset();
                break;
            case R.id.sfs_save : //司法所保存
                saveSignPic2File(1);
                break;
            case R.id.sfj_reset : //司法局重写
                sfjSignView.reset();
                break;
            case R.id.sfj_save : //司法局保存
                saveSignPic2File(2);
                break;
            case R.id.jz_reset : //局长重写
                jzSignView.reset();
                break;
            case R.id.jz_save : //局长保存
                saveSignPic2File(3);
                break;
            case R.id.reject : //审核拒绝
                submitAssessment(false);
                break;
            case R.id.consent : //审核同意
                submitAssessment(true);
                break;
        }
    }

    /**
     * First checks the opinion text and the saved signature for the current qType, then sends the
     * stored procedure call. The reply comes to mHandler as 2 (agree) or 3 (reject).
     */
    private void submitAssessment(boolean isAgree) {
        String idea = "";
        // Each type reads its own opinion field: "0" etJzIdea, "1" etSfjIdea, "2" etSfsIdea. A
        // qType outside these three skips every check.
        if (qType.equals("0")) {
            idea = etJzIdea.getText().toString();
            if (idea == null || idea.equals("")) {
                ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "请输入意见");
                return;
            } else {
                // Either of these passes the check: a completed save on this pad, or any entry in
                // signData.
                if (!isJzSaveSignImg && signData.size() == 0) {
                    ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "请保存签名");
                    return;
                }
            }
        } else if (qType.equals("1")) {
            idea = etSfjIdea.getText().toString();
            if (idea == null || idea.equals("")) {
                ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "请输入意见");
                return;
            } else {
                if (!isSfjSaveSignImg && signData.size() == 0) {
                    ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "请保存签名");
                    return;
                }
            }
        } else if (qType.equals("2")) {
            idea = etSfsIdea.getText().toString();
            if (idea == null || idea.equals("")) {
                ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "请输入意见");
                return;
            } else {
                if (!isSfsSaveSignImg && signData.size() == 0) {
                    ToastUtil.showMsg2Bottom(SurveyAssessInfoActivity.this, "请保存签名");
                    return;
                }
            }
        }

        // Built only after the checks pass, so an empty opinion or a missing signature sends
        // nothing.
        Map params = new HashMap<>();
        params.put("IUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("ICOM_ID", CrashApplication.getDb().getUserInfo().getCompId());

        // On agree, type "0" sends "04", "1" sends "03" and "2" sends "02"; reject is always "05".
        // An unknown qType leaves the status empty and sends no opinion key.
        String isgreeStr = "";
        if (qType.equals("0")) {
            params.put("ISFJ_CORR_LEADER_VIEW", idea);
            if (isAgree) {
                isgreeStr = "04";
            } else {
                isgreeStr = "05";
            }
        } else if (qType.equals("1")) {
            params.put("ICITY_CORR_LEADER_VIEW", idea);
            if (isAgree) {
                isgreeStr = "03";
            } else {
                isgreeStr = "05";
            }
        } else if (qType.equals("2")) {
            params.put("IJUDICIAL_VIEW", idea);
            if (isAgree) {
                isgreeStr = "02";
            } else {
                isgreeStr = "05";
            }
        }

        params.put("ISTATUS", isgreeStr);
        params.put("IAPPLYID", id);
        // The what code records which button was pressed, though the handler treats both alike.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_2021_PKS.DCPG_SAVE", mHandler, isAgree ? 2 : 3);
    }

    /**
     * The parameter flag hides the field flag and picks the pad: 1 sfs, 2 sfj, 3 jz. Every branch
     * deletes this pad's earlier save, writes the pad to a timestamped PNG, and compresses it
     * asynchronously. On success it records the file in signData and shows it in signIcon.
     */
    private void saveSignPic2File(int flag) {
        switch (flag) {
            case 1 :
                //先删除原来的签名图片
                if (isSfsSaveSignImg) {
                    // The file deleted is whatever signFilePath holds at this moment, which is the
                    // name from the last save of any pad.
                    if (signFilePath != null && !signFilePath.equals("")) {
                        File oldFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                        if (oldFile.exists()) {
                            boolean result = oldFile.delete();
                            LoggerUtils.i("删除是否成功=" + result);
                        }
                    }
                    // Clearing the flag before the new save means a failed draw or compression
                    // leaves this pad counted as unsaved.
                    signData.remove(0);
                    isSfsSaveSignImg = false;
                }

                // signFilePath is shared by all three pads and holds only the bare file name. It
                // is set before the bitmap is written and before compression runs.
                signFilePath = DateStr.yyyyMMddHHmmssStr() + "sifasuo.png";
                // The bitmap is written under the bare name in the external files dir. If the
                // write fails, nothing more happens, and any earlier entry has already been
                // removed.
                boolean isSfsSave = sfsSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
                if (isSfsSave) {
                    String srcPath = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                    // The compressor reads the PNG just written and writes its output into the
                    // same directory.
                    Luban.with(this).load(srcPath).ignoreBy(100).setTargetDir(getExternalFilesDir("").getAbsolutePath()).setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Returns the field at the moment compression finishes, so the output
                            // takes the source's name, and with the same directory, its path.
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
                                Long fileSize = FileSizeUtil.getFileSize(file);
                                LoggerUtils.i("压缩成功    大小" + fileSize + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs on completion: shows the saved image, then records it as an
                            // image entry (type 90) with size 0.
                            signIcon.setVisibility(View.VISIBLE);
                            Glide.with(SurveyAssessInfoActivity.this).load(file.getPath()).into(signIcon);
                            Map<String,Object> item = new HashMap<>();
                            item.put("path", file.getPath());
                            item.put("type", 90);
                            item.put("size", 0);
                            // The flag was cleared above, so add(0) is the usual path. Example: a
                            // first save gives [A]; saving again removes A, giving [], then adds B
                            // for [B].
                            if (isSfsSaveSignImg) {
                                signData.set(0, item);
                            } else {
                                signData.add(0, item);
                            }
                            // Set only here, so submit accepts this pad only after compression has
                            // succeeded.
                            isSfsSaveSignImg = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failure is only logged: the flag stays false and signData keeps none
                            // of this save.
                            LoggerUtils.e("压缩失败");
                        }
                    }).launch();
                }
                break;
            // Same steps as case 1, for the sfj pad and isSfjSaveSignImg, with its own file name
            // suffix.
            case 2 :
                //先删除原来的签名图片
                if (isSfjSaveSignImg) {
                    if (signFilePath != null && !signFilePath.equals("")) {
                        File oldFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                        if (oldFile.exists()) {
                            boolean result = oldFile.delete();
                            LoggerUtils.i("删除是否成功=" + result);
                        }
                    }
                    signData.remove(0);
                    isSfjSaveSignImg = false;
                }

                signFilePath = DateStr.yyyyMMddHHmmssStr() + "shixiansifaju.png";
                boolean isSfjSave = sfjSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
                if (isSfjSave) {
                    String srcPath = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                    Luban.with(this).load(srcPath).ignoreBy(100).setTargetDir(getExternalFilesDir("").getAbsolutePath()).setRenameListener(new OnRenameListener() {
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
                                Long fileSize = FileSizeUtil.getFileSize(file);
                                LoggerUtils.i("压缩成功    大小" + fileSize + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            signIcon.setVisibility(View.VISIBLE);
                            Glide.with(SurveyAssessInfoActivity.this).load(file.getPath()).into(signIcon);
                            Map<String,Object> item = new HashMap<>();
                            item.put("path", file.getPath());
                            item.put("type", 90);
                            item.put("size", 0);
                            if (isSfjSaveSignImg) {
                                signData.set(0, item);
                            } else {
                                signData.add(0, item);
                            }
                            isSfjSaveSignImg = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoggerUtils.e("压缩失败");
                        }
                    }).launch();
                }
                break;
            // Same steps as case 1, for the jz pad and isJzSaveSignImg, with its own file name
            // suffix.
            case 3 :
                //先删除原来的签名图片
                if (isJzSaveSignImg) {
                    if (signFilePath != null && !signFilePath.equals("")) {
                        File oldFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                        if (oldFile.exists()) {
                            boolean result = oldFile.delete();
                            LoggerUtils.i("删除是否成功=" + result);
                        }
                    }
                    signData.remove(0);
                    isJzSaveSignImg = false;
                }
                signFilePath = DateStr.yyyyMMddHHmmssStr() + "juzhang.png";
                boolean isJzSave = jzSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
                if (isJzSave) {
                    String srcPath = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                    Luban.with(this).load(srcPath).ignoreBy(100).setTargetDir(getExternalFilesDir("").getAbsolutePath()).setRenameListener(new OnRenameListener() {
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
                                Long fileSize = FileSizeUtil.getFileSize(file);
                                LoggerUtils.i("压缩成功    大小" + fileSize + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            signIcon.setVisibility(View.VISIBLE);
                            Glide.with(SurveyAssessInfoActivity.this).load(file.getPath()).into(signIcon);
                            Map<String,Object> item = new HashMap<>();
                            item.put("path", file.getPath());
                            item.put("type", 90);
                            item.put("size", 0);
                            if (isJzSaveSignImg) {
                                signData.set(0, item);
                            } else {
                                signData.add(0, item);
                            }
                            isJzSaveSignImg = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoggerUtils.e("压缩失败");
                        }
                    }).launch();
                }
                break;
        }
    }

    /**
     * Called only after a successful submit. It queues every signData entry that has no "id" for
     * background upload under the given id, and the entries built in saveSignPic2File never set
     * "id".
     */
    private void uploadSign(String id) {
        if (signData.size() > 0) {
            for (int i = 0;i < signData.size();i++) {
                // A missing "id" key becomes "", and only entries with "" are queued.
                String id2 = signData.get(i).get("id") == null ? "" : (String) signData.get(i).get("id");
                if ("".equals(id2)) {
                    //数据库操作,添加附件上传任务
                    DatabaseHelper.getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    // The parameter id is the FEID passed by the handler, not the field id.
                    String uploadId = String.valueOf(id);
                    try {
                        // The transfer row takes the upload id, the code 6, the file's size read
                        // now, its path, "00", the entry's "desc" or "", and the upload procedure
                        // names.
                        DatabaseHelper.getFileTransferDb().savePictureInfo(uploadId, 6, FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path"))), (String) signData.get(i).get("path"), "00", signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "", "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        // Called after each queued row.
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
