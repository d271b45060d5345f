/*
 * Shows one leave or going-out application passed in as a serialized bean. When opened in approval
 * mode, it lets a reviewer enter an opinion, draw and save a signature, and approve or reject the
 * application. onCreate binds the views, creates the Handler, fills the screen from the bean and
 * wires the buttons, in that order. Two remote calls report back through the shared Handler:
 * message 1 fills accessoryData for the attachment list, and message 2 confirms the approval,
 * which then queues the saved signature for upload, posts a LeaveApproveEvent and closes the
 * screen. The save, discard, check and upload steps share the signature state held in
 * signFilePath, the two saved flags and signData.
 */
package net.welvalix.sifa.aclient.ui.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.gyf.barlibrary.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.CityAccessoryEntity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.VideoPlayerActivity;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.leave.bean.LeaveApproveListBean;
import net.welvalix.sifa.aclient.ui.leave.event.LeaveApproveEvent;
import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.MyListView;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 请假申请审批
 */
public class LeaveApproveApplyActivity extends BaseActivity {

    /**
     * Read-only fields filled from the bean in initData; the sfs and sfj pairs show earlier
     * opinions and the names of their signers.
     */
    private TextView tvName,tvApproveType,tvApplyTime,tvType,tvActiveScope,tvGoOutAddress,tvGoOutReasons,tvStartTime,tvEndTime
            ,tvLeaveDay,tvName2,tvFamilyAddress,tvRelation,tvJob,tvZzmm,tvJobAddress
            ,tvSfsIdea,tvSfsLead,tvSfjIdea,tvSfjLead,tvNodeTitle,tvNode;
    private LinearLayout listLayout;
    private MyListView listView;

    /**
     * Sections toggled in initData: the state, sfs and sfj panels for viewing, and the input
     * panels and operateLayout for approving.
     */
    private LinearLayout stateLayout, sfsLayout, sfjLayout, inputSfsLayout, inputSfjLayout, operateLayout
    ,spLayout;
    private EditText etSfsIdea, etSfsLead, etSfjIdea, etSfjLead, etNodes;
    private CheckBox checkBox;
    private RelativeLayout sjSignLayout, sfsSignLayout;
    private SignatureView sjSignView, sfsSignView;
    private TextView sjReset, sjSave, sfsReset, sfsSave,tvSignIcon;
    private ImageView signatureIcon;
    private Button reject, consent;

    /**
     * Intent extra "flag": true opens approval mode with input panels and buttons, false opens a
     * read-only view.
     */
    private boolean flag;
    /**
     * Both hold the application id from the bean; id goes into the approval request and objid tags
     * the queued signature upload.
     */
    private String id,objid;
    /**
     * Approval level parsed from the bean's qtype, set only in approval mode; in read-only mode it
     * stays 0, so saveSignPic2File and dataScreening take no branch.
     */
    private int type;
    /**
     * Set once a type 2 signature has been compressed and stored in slot 0 of signData; cleared by
     * discardSign.
     */
    private boolean isSfsSaveSignImg = false;
    /**
     * Set once a type 1 signature has been compressed and stored in slot 0 of signData; cleared by
     * discardSign.
     */
    private boolean isSjSaveSignImg = false;
    /**
     * File name of the latest signature, relative to getExternalFilesDir(""); it is assigned
     * before the bitmap is written and reset to empty by discardSign.
     */
    private String signFilePath = "";

    /**
     * Signature entries with the keys path, type and size; uploadSign queues each entry that has
     * no id key.
     */
    private List<Map<String, Object>> signData = new ArrayList<>();
    private UserInfo userInfo;

    /**
     * Attachments appended by handler message 1 and read directly by MyAdapter.
     */
    private List<CityAccessoryEntity> accessoryData = new ArrayList<>();

    /**
     * Receives the results of getAccessory as message 1 and of approve as message 2.
     */
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_approve_apply);

        // Order matters: initData sets visibility on the views found by initView and calls
        // getAccessory, which hands mHandler to the service, so the handler must exist before
        // initData runs.
        initView();
        initHandler();
        initData();
        initListener();
    }


    private void initView() {
        tvName= findViewById(R.id.tv_name);
        tvApproveType= findViewById(R.id.tv_approve_type);
        tvApplyTime= findViewById(R.id.tv_apply_time);
        tvType= findViewById(R.id.tv_type);
        tvActiveScope= findViewById(R.id.tv_active_scope);
        tvGoOutAddress= findViewById(R.id.tv_go_out_address);
        tvGoOutReasons= findViewById(R.id.tv_go_out_reasons);
        tvStartTime= findViewById(R.id.tv_start_time);
        tvEndTime= findViewById(R.id.tv_end_time);
        tvLeaveDay= findViewById(R.id.tv_leave_day);
        tvName2= findViewById(R.id.tv_name2);
        tvFamilyAddress= findViewById(R.id.tv_family_address);
        tvRelation= findViewById(R.id.tv_relation);
        tvJob= findViewById(R.id.tv_job);
        tvZzmm= findViewById(R.id.tv_zzmm);
        tvJobAddress= findViewById(R.id.tv_job_address);
        tvSfsIdea= findViewById(R.id.tv_sfs_idea);
        tvSfsLead= findViewById(R.id.tv_sfs_lead);
        tvSfjIdea= findViewById(R.id.tv_sfj_idea);
        tvSfjLead= findViewById(R.id.tv_sfj_lead);
        tvNodeTitle= findViewById(R.id.tv_node_title);
        tvNode= findViewById(R.id.tv_node);
        listLayout= findViewById(R.id.listLayout);
        listView= findViewById(R.id.listView);
        stateLayout = findViewById(R.id.state_layout);
        sfsLayout = findViewById(R.id.sfs_layout);
        sfjLayout = findViewById(R.id.sfj_layout);
        inputSfsLayout = findViewById(R.id.input_sfs_Layout);
        inputSfjLayout = findViewById(R.id.input_sfj_Layout);
        operateLayout = findViewById(R.id.operate_layout);
        spLayout = findViewById(R.id.sp_layout);
        etSfsIdea = findViewById(R.id.et_sfs_idea);
        etSfsLead = findViewById(R.id.et_sfs_lead);
        etSfjIdea = findViewById(R.id.et_sfj_idea);
        etSfjLead = findViewById(R.id.et_sfj_lead);
        etNodes = findViewById(R.id.et_sjf_notes);
        checkBox = findViewById(R.id.send_msg);

        reject = findViewById(R.id.reject);
        consent = findViewById(R.id.consent);

        sjSignLayout = findViewById(R.id.sx_signLayout);
        sjSignView = findViewById(R.id.sx_signView);
        sjReset = findViewById(R.id.sx_reset);
        sjSave = findViewById(R.id.sx_save);

        sfsSignLayout = findViewById(R.id.sfs_signLayout);
        sfsSignView = findViewById(R.id.sfs_signView);
        sfsReset = findViewById(R.id.sfs_reset);
        sfsSave = findViewById(R.id.sfs_save);
        tvSignIcon = findViewById(R.id.tv_sign_icon);
        signatureIcon = findViewById(R.id.sign_icon);


    }





    private void initHandler(){
        // Created in onCreate on the main thread, so messages are handled on the UI thread, where
        // the views may be touched.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1://获取附件
                        // Attachment list result: code "00" means success. Any other code, or an
                        // empty list, hides the attachment section, while a null result leaves the
                        // section as it is.
                        PubDataList pubDataList= (PubDataList) msg.obj;
                        if (pubDataList!=null){
                            if (pubDataList.getCode().equals("00")){
                                List<Map<String, Object>> data_info2 = pubDataList.getData();
                                if (data_info2!=null&&data_info2.size()>0){
                                    // Each row needs an ATTACHMENT_PATH that contains a dot;
                                    // without one, lastIndexOf gives -1 and substring(-1) throws.
                                    for (int i=0;i<data_info2.size();i++){
                                        String ATTACHMENT_PATH = (String) data_info2.get(i).get("ATTACHMENT_PATH");
                                        String substring = ATTACHMENT_PATH.substring(ATTACHMENT_PATH.lastIndexOf("."));
                                        CityAccessoryEntity entity=new CityAccessoryEntity();
                                        entity.setATTACHMENT_PATH_OLD((String) data_info2.get(i).get("ATTACHMENT_PATH_OLD"));
                                        entity.setATTACHMENT_PATH(ATTACHMENT_PATH);
                                        entity.setDESC_INFO((String) data_info2.get(i).get("DESC_INFO"));
                                        // Rows are appended, so accessoryData grows by one entry
                                        // for each returned row.
                                        accessoryData.add(entity);
                                    }

                                    if (accessoryData.size()>0){
                                        listLayout.setVisibility(View.VISIBLE);
                                        // The new adapter reads accessoryData directly, so it
                                        // shows every row appended above.
                                        MyAdapter adapter=new MyAdapter(LeaveApproveApplyActivity.this);
                                        listView.setAdapter(adapter);
                                    }else {
                                        listLayout.setVisibility(View.GONE);
                                    }
                                }else {
                                    listLayout.setVisibility(View.GONE);
                                }


                            }else {
                                listLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 2:
                        // Approval result: code "01" counts as success. A null result or any other
                        // code shows the server message, or a fixed failure text when the result
                        // is null, and keeps the screen open so the reviewer can try again.
                        PubData pub= (PubData) msg.obj;
                        if (pub != null && pub.getCode().equals("01")){
                            ToastUtil.showMsg2Bottom(LeaveApproveApplyActivity.this,"审批成功");
                            // The signature is queued only after the server accepts the approval,
                            // so a refused request leaves no upload behind; the event lets
                            // listeners react before this screen finishes.
                            uploadSign();

                            EventBus.getDefault().post(new LeaveApproveEvent(true));

                            finish();
                        }else {
                            ToastUtil.showMsg2Bottom(LeaveApproveApplyActivity.this,pub != null ? pub.getMsg() : "审批失败");
                        }
                        break;
                }
            }
        };
    }


    /**
     * Queues each locally saved signature for upload against objid. An entry without an id key is
     * new: its path is recorded in the file info database, and a transfer row is saved with
     * category 6, the file size, status "00" and the desc value or an empty string.
     * CrashApplication.checkService() is then called. An exception for one entry is printed and
     * the loop moves on to the next.
     */
    private void uploadSign(){

        if (signData.size()>0){
            for (int i=0;i<signData.size();i++){
                // A missing id reads as the empty string, which marks the entry as not yet stored.
                String id=signData.get(i).get("id")==null?"":(String) signData.get(i).get("id");
                if ("".equals(id)){
                    DatabaseHelper.getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    String tagid= String.valueOf(objid);


                    String local = "";
                    try
                    {
                        DatabaseHelper.getFileTransferDb().savePictureInfo(tagid, 6,
                                FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path"))),
                                (String) signData.get(i).get("path"), "00",
                                signData.get(i).containsKey("desc")?String.valueOf(signData.get(i).get("desc")):"", local, "UpInfo",
                                "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * Fills the screen from the intent. The "data" extra must be a LeaveApproveListBean. In
     * approval mode its qtype must parse as an integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    private void initData() {
        userInfo = CrashApplication.getDb().getUserInfo();
        Intent intent = getIntent();
        flag = intent.getBooleanExtra("flag", false);
        LeaveApproveListBean bean = (LeaveApproveListBean) intent.getSerializableExtra("data");
        id = bean.getId();
        // Approval mode: qtype 1 shows the sfj input and the sj signature pad, plus any earlier
        // sfs opinion; qtype 2 shows the sfs input and its pad only. Any other qtype leaves those
        // sections as the layout defines them.
        if (flag) {
            stateLayout.setVisibility(View.GONE);
            sfjLayout.setVisibility(View.GONE);
            type = Integer.valueOf(bean.getQtype());
            if (type == 1) {
                inputSfsLayout.setVisibility(View.GONE);
                inputSfjLayout.setVisibility(View.VISIBLE);
                // Null and empty opinions both count as no opinion, so the panel is hidden.
                if (bean.getSfsIdea() == null || bean.getSfsIdea().equals("")) {
                    sfsLayout.setVisibility(View.GONE);
                } else {
                    //显示上一个领导意见
                    sfsLayout.setVisibility(View.VISIBLE);

                    tvSfsIdea.setText(bean.getSfsIdea());
                    tvSfsLead.setText(bean.getSfsName());
                }

                sfsSignLayout.setVisibility(View.GONE);
                sjSignLayout.setVisibility(View.VISIBLE);
                signatureIcon.setVisibility(View.GONE);

            } else if (type == 2) {
                inputSfsLayout.setVisibility(View.VISIBLE);
                inputSfjLayout.setVisibility(View.GONE);
                sfsLayout.setVisibility(View.GONE);

                sfsSignLayout.setVisibility(View.VISIBLE);
                sjSignLayout.setVisibility(View.GONE);
                signatureIcon.setVisibility(View.GONE);

            }

            //显示底部审批按钮
            operateLayout.setVisibility(View.VISIBLE);
        } else {
            // Read-only mode hides every input and signature control and shows the recorded
            // opinions and status instead.
            sjSignLayout.setVisibility(View.GONE);
            sfsSignLayout.setVisibility(View.GONE);
            tvSignIcon.setVisibility(View.GONE);
            signatureIcon.setVisibility(View.GONE);

            stateLayout.setVisibility(View.VISIBLE);
            sfsLayout.setVisibility(View.VISIBLE);
            sfjLayout.setVisibility(View.VISIBLE);
            inputSfjLayout.setVisibility(View.GONE);
            inputSfsLayout.setVisibility(View.GONE);
            operateLayout.setVisibility(View.GONE);
            // spLayout holds the opinion panels and is hidden only when neither opinion exists;
            // for example, an sfj opinion alone keeps it visible with only sfjLayout shown.
            if ((bean.getSfsIdea() == null || bean.getSfsIdea().equals(""))
                    && (bean.getSfjIdea() == null || bean.getSfjIdea().equals(""))) {
                spLayout.setVisibility(View.GONE);
            } else {
                spLayout.setVisibility(View.VISIBLE);
            }

            if (bean.getSfsIdea() == null || bean.getSfsIdea().equals("")) {
                sfsLayout.setVisibility(View.GONE);
            } else {
                //显示上一个领导意见
                sfsLayout.setVisibility(View.VISIBLE);
                tvSfsIdea.setText(bean.getSfsIdea());
                tvSfsLead.setText(bean.getSfsName());
            }
            if (bean.getSfjIdea() == null || bean.getSfjIdea().equals("")) {
                sfjLayout.setVisibility(View.GONE);
            } else {
                sfjLayout.setVisibility(View.VISIBLE);
                tvSfjIdea.setText(bean.getSfjIdea());
                tvSfjLead.setText(bean.getSfjName());
                // The remark is shown only together with an sfj opinion, since its views are set
                // inside this branch.
                if (bean.getRemake() == null || bean.getRemake().equals("")) {
                    tvNodeTitle.setVisibility(View.GONE);
                    tvNode.setVisibility(View.GONE);
                }else {
                    tvNodeTitle.setVisibility(View.VISIBLE);
                    tvNode.setVisibility(View.VISIBLE);
                    tvNode.setText(bean.getRemake());
                }
            }
            tvApproveType.setText(bean.getSp_type());
            // Colors the status text by its exact value. A status outside the four listed keeps
            // the layout's default color, and a null status makes the string switch throw.
            switch (bean.getSp_type()) {
                case "待审核":
                    tvApproveType.setTextColor(getResources().getColor(R.color.dsh));
                    break;
                case "审核通过":
                    tvApproveType.setTextColor(getResources().getColor(R.color.shtg));
                    break;
                case "审核不通过":
                    tvApproveType.setTextColor(getResources().getColor(R.color.shbtg));
                    break;
                case "审核中":
                    tvApproveType.setTextColor(getResources().getColor(R.color.shz));
                    break;
            }
        }

        tvName.setText(bean.getName());
        tvType.setText(bean.getType());
        // Times go through showTime, so each one must hold at least six characters.
        tvApplyTime.setText(showTime(bean.getApplyTime()));
        tvActiveScope.setText(bean.getActive_scope());
        tvGoOutAddress.setText(bean.getLeaveAddress());
        tvGoOutReasons.setText(bean.getApply_reason());
        tvStartTime.setText(showTime(bean.getStartTime()));
        tvEndTime.setText(showTime(bean.getEndTime()));
        tvLeaveDay.setText(bean.getDay() + "天");
        tvName2.setText(bean.getName2());
        tvFamilyAddress.setText(bean.getFamilyAddress());
        tvRelation.setText(bean.getRelation());
        tvJob.setText(bean.getJob());
        tvJobAddress.setText(bean.getJobAddress());
        tvZzmm.setText(bean.getZzmm());

        // objid repeats the id for uploadSign; getAccessory answers through handler message 1.
        objid=bean.getId();
        getAccessory(bean.getId());
    }

    private void initListener() {
        // Both reset buttons clear their own pad. Both save buttons go to saveSignPic2File, which
        // picks the pad by type, not by which button was pressed.
        sfsReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                sfsSignView.reset();
            }
        });
        sfsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });

        sjReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                sjSignView.reset();
            }
        });
        sjSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });


        // Reject and consent share dataScreening; only the status code they send differs.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                dataScreening(false);
            }
        });

        consent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                dataScreening(true);
            }
        });


    }

    /**
     * Saves the pad of the active type as a PNG, compresses it with Luban and records it in slot 0
     * of signData. A repeat save first deletes the earlier file, then builds a new name from
     * DateStr.yyyyMMddHHmmssStr(); for type 1 the name ends in shixiansifaju.png. If writing the
     * bitmap or compressing it fails, discardSign resets the signature state.
     */
    private void saveSignPic2File() {
        if (type == 1) {
            // The old file is removed only after a stored save; a failure resets signFilePath to
            // empty, so there is then nothing to delete.
            if (isSjSaveSignImg) {
                if (signFilePath != null && !signFilePath.equals("")) {
                    File signFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                    if (signFile.exists()) {
                        LoggerUtils.i("删除是否成功=" + signFile.delete());
                    }
                }
            }

            signFilePath = DateStr.yyyyMMddHHmmssStr() + "shixiansifaju" + ".png";
            // A false result from saveBitmap2File goes to discardSign in the else branch, like a
            // failed compression.
            if (sjSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath)) {
                String name = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;

                // The rename listener keeps the same name and the target directory is the source
                // directory, so the compressed file replaces the uncompressed PNG; ignoreBy(100)
                // leaves images under 100 KB uncompressed.
                Luban.with(this)
                        .load(name)                                   // input image file
                        .ignoreBy(100)
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())// output file cache dir
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String s) {
                                return signFilePath;
                            }
                        })
                        .setCompressListener(new OnCompressListener() { //set listener
                            @Override
                            public void onStart() {
                                LoggerUtils.i("开始压缩图片");
                            }

                            @Override
                            public void onSuccess(File file) {
                                try {
                                    LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(file)
                                            +"\npath=" + file.getPath()+"\npath2="+file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The preview shows the compressed file, whose path is the one
                                // stored for upload.
                                signatureIcon.setVisibility(View.VISIBLE);
                                Glide.with(LeaveApproveApplyActivity.this)
                                        .load(file.getPath())
                                        .into(signatureIcon);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("path", file.getPath());
                                map.put("type", 90);
                                map.put("size", 0);
                                // Slot 0 holds the current signature. The first successful save
                                // inserts it and later saves replace it, so signData keeps one
                                // signature entry. The flag is set only here, after compression
                                // succeeds. A failed save or compression clears the flag, slot 0
                                // and signFilePath.
                                if (isSjSaveSignImg) {
                                    signData.set( 0, map);
                                } else {
                                    signData.add( 0, map);
                                }

                                isSjSaveSignImg = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // 压缩失败时调用
                                LoggerUtils.e("压缩失败");
                                discardSign();
                            }
                        }).launch();


            } else {
                discardSign();
            }
        } else if (type == 2) {
            // Same steps as type 1, using the sfs pad and flag; the file name ends in sifasuo.png.
            if (isSfsSaveSignImg) {
                if (signFilePath != null && !signFilePath.equals("")) {
                    File signFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                    if (signFile.exists()) {
                        LoggerUtils.i("删除是否成功=" + signFile.delete());
                    }
                }
            }

            signFilePath = DateStr.yyyyMMddHHmmssStr() + "sifasuo" + ".png";
            if (sfsSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath)) {
                String name = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                Luban.with(this)
                        .load(name)                                   // input image file
                        .ignoreBy(100)
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())// output file cache dir
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String s) {
                                return signFilePath;
                            }
                        })
                        .setCompressListener(new OnCompressListener() { //set listener
                            @Override
                            public void onStart() {
                                LoggerUtils.i("开始压缩图片");
                            }

                            @Override
                            public void onSuccess(File file) {
                                try {
                                    LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(file)
                                            +"\npath=" + file.getPath()+"\npath2="+file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                signatureIcon.setVisibility(View.VISIBLE);
                                Glide.with(LeaveApproveApplyActivity.this)
                                        .load(file.getPath())
                                        .into(signatureIcon);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("path", file.getPath());
                                map.put("type", 90);
                                map.put("size", 0);
                                if (isSfsSaveSignImg) {
                                    signData.set( 0, map);
                                } else {
                                    signData.add( 0, map);
                                }

                                isSfsSaveSignImg = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // 压缩失败时调用
                                LoggerUtils.e("压缩失败");
                                discardSign();
                            }
                        }).launch();

            } else {
                discardSign();
            }
        }
    }

    /**
     * Resets the signature state after a failed save. Slot 0 is removed only when a flag shows it
     * holds a signature, so a failure on the first save, when nothing was added, leaves signData
     * untouched.
     */
    private void discardSign() {
        signFilePath = "";
        if ((isSjSaveSignImg || isSfsSaveSignImg) && signData.size() > 0) {
            signData.remove(0);
        }
        isSjSaveSignImg = false;
        isSfsSaveSignImg = false;
    }

    /**
     * Checks the active level's inputs and sends the approval. The opinion and signer name must be
     * non-empty and a signature must be saved; each missing item shows a toast and stops. Consent
     * sends status "03" for type 1 and "02" for type 2; reject sends "04" for both.
     */
    private void dataScreening(boolean agree) {
        String result = "";
        String nodes = "";
        String isPhone = "";
        String status = "04";


        if (type == 1) {
            result = etSfjIdea.getText().toString();
            if (result.isEmpty()) {
                ToastUtil.showMsg2Bottom(this, "意见不能为空");
                return;
            }
            String name = etSfjLead.getText().toString();
            if (name.isEmpty()) {
                ToastUtil.showMsg2Bottom(this, "市县负责人不能为空");
                return;
            }

            // The signature check passes when any one of three holds: a file name is set, the flag
            // is set, or signData has an entry.
            if ((signFilePath==null||signFilePath.equals(""))&&!isSjSaveSignImg&&signData.size()==0) {
                ToastUtil.showMsg2Bottom(this, "请保存市县负责人签名图片");
                return;
            }

            // Only type 1 reads the remark field; type 2 sends nodes as the empty string.
            nodes = etNodes.getText().toString();
            if (agree) {
                status = "03";
            } else {
                status = "04";
            }
            // type is sent as its decimal text, so 1 becomes "1"; isPhone is sent as the empty
            // string.
            approve(result, name, nodes, status, isPhone, id, String.valueOf(type));

        } else if (type == 2) {
            result = etSfsIdea.getText().toString();
            if (result.isEmpty()) {
                ToastUtil.showMsg2Bottom(this, "意见不能为空");
                return;
            }
            String name = etSfsLead.getText().toString();
            if (name.isEmpty()) {
                ToastUtil.showMsg2Bottom(this, "司法所负责人不能为空");
                return;
            }

            if ((signFilePath==null||signFilePath.equals(""))&&!isSfsSaveSignImg&&signData.size()==0) {
                ToastUtil.showMsg2Bottom(this, "请保存司法所负责人签名图片");
                return;
            }

            if (agree) {
                status = "02";
            } else {
                status = "04";
            }
            approve(result, name, nodes, status, isPhone, id, String.valueOf(type));
        }
    }

    /**
     * Builds the parameters for SF_CLIENT_PKS.GO_OUT_CHECK from the company and user ids of the
     * userInfo loaded in initData and from the given values. The 2 passed to loadData matches case
     * 2 of mHandler.
     */
    private void approve(String idea, String name, String remake, String status, String phone, String id, String type) {
        Map map = new HashMap<>();
        map.put("ICOMID", userInfo.getCompId());
        map.put("IUSERID", userInfo.getUserId());
        map.put("ILEADERVIEW", idea);
        map.put("ILEADERNAME", name);
        map.put("IREMARK", remake);
        map.put("ISTATUS", status);
        map.put("IISSMS", phone);
        map.put("IAPPLYID", id);
        map.put("ITYPE", type);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map, "SF_CLIENT_PKS.GO_OUT_CHECK", mHandler, 2);
    }

    /**
     * Requests the attachment list for the application; the 1 passed to loadDataList matches case
     * 1 of mHandler.
     */
    private void getAccessory(String id){
        Map map = new HashMap<>();
        map.put("QID", id);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadDataList(map, "SF_CLIENT_PKS.QUERY_APPLAY_FILELIST", mHandler, 1);
    }



    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    private String showTime(String time) {
        // Inserts a dash after the fourth and the sixth characters and keeps the rest, so
        // "12345678" becomes "1234-56-78". Input shorter than six characters makes substring throw
        // StringIndexOutOfBoundsException.
        String str = time.substring(0, 4) + "-" + time.substring(4, 6) +
                "-" + time.substring(6);
        return str;
    }


    /**
     * 按返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key; any other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar bound to this activity after the base class teardown.
        ImmersionBar.with(this).destroy();
    }


    /**
     * Lists accessoryData with one row per attachment. Each row shows an image thumbnail, a video
     * entry or an audio entry, chosen by the file suffix. Rows are recycled through MyHolder, so
     * each matching branch sets the visibility of all three layouts.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return accessoryData.size();
        }

        @Override
        public Object getItem(int i) {
            return accessoryData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final MyHolder myHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.accessory_item_layout, viewGroup, false);
                myHolder = new MyHolder();
                myHolder.picIcon = (ImageView) convertView.findViewById(R.id.photo);

                myHolder.picLayout = (RelativeLayout) convertView.findViewById(R.id.picLayout);
                myHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.audioLayout);
                myHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
                convertView.setTag(myHolder);
            } else {
                myHolder = (MyHolder) convertView.getTag();
            }

            String path = accessoryData.get(position).getATTACHMENT_PATH();
            // The suffix runs from the last dot, so "a/b.JPG" gives ".JPG", which matches the
            // upper-case check.
            String substring = path.substring(path.lastIndexOf("."));

            if (substring.contains("png")||substring.contains("jpeg")||substring.contains("jpg")||
                    substring.contains("PNG")||substring.contains("JPEG")||substring.contains("JPG")){
                myHolder.picLayout.setVisibility(View.VISIBLE);
                myHolder.videoLayout.setVisibility(View.GONE);
                myHolder.audioLayout.setVisibility(View.GONE);

                // Thumbnails load from the fixed file server prefix followed by the stored
                // relative path; the placeholder shows until the image arrives.
                Glide.with(context)
                        .load("http://files.example/"+path)
                        .placeholder(R.drawable.video_blackground)
                        .into(myHolder.picIcon);



                myHolder.picLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The viewer gets every attachment URL, videos and audio included. pos is
                        // the first index of this row's URL, so a duplicated path opens at its
                        // first copy.
                        ArrayList<String> listPic=new ArrayList<>();
                        for (int i=0;i<accessoryData.size();i++){
                            listPic.add("http://files.example/"+accessoryData.get(i).getATTACHMENT_PATH());
                        }

                        int pos = listPic.indexOf("http://files.example/" + path);
                        Intent intent = new Intent(LeaveApproveApplyActivity.this, PhotoActivity.class);
                        intent.putStringArrayListExtra("list", listPic);
                        intent.putExtra("pos", pos);
                        startActivity(intent);
                    }
                });

            } else if (substring.contains("mp4")||substring.contains("MP4")) {
                myHolder.picLayout.setVisibility(View.GONE);
                myHolder.videoLayout.setVisibility(View.VISIBLE);
                myHolder.audioLayout.setVisibility(View.GONE);

                myHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, VideoPlayerActivity.class);
                        String url=accessoryData.get(position).getATTACHMENT_PATH();
                        // The title is the text after the last slash, so "x/y/z.mp4" gives
                        // "z.mp4"; a path with no slash is used whole, because -1 + 1 is 0.
                        String title=url.substring(url.lastIndexOf("/")+1);
                        intent.putExtra("title",title);
                        intent.putExtra("path","http://files.example/"+url);
                        context.startActivity(intent);
                    }
                });

            } else if (substring.contains("amr")||substring.contains("AMR")) {
                myHolder.picLayout.setVisibility(View.GONE);
                myHolder.videoLayout.setVisibility(View.GONE);
                myHolder.audioLayout.setVisibility(View.VISIBLE);

                myHolder.audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            }



            return convertView;
        }

        /**
         * Caches the views of one recycled row so that getView skips findViewById on reuse.
         */
        private class MyHolder {
            ImageView picIcon;
            RelativeLayout picLayout, videoLayout, audioLayout;
        }
    }




}
