/*
 * Shows one public-activity approval record, either read-only or as an approval form. The record
 * arrives as a serialized bean in the launching Intent, and the boolean "flag" extra picks the
 * mode. initData sets which layouts are visible and starts asynchronous service requests that
 * carry mHandler and a what code; handleMessage then fills the detail fields (code 2), builds the
 * image attachment list (code 1) or completes an approval (codes 3 and 4). In approval mode the
 * user draws and saves a signature, which is written to the app's external files directory and
 * compressed by Luban into signData, enters an opinion, and agrees or rejects. Once the server
 * answers "01" to that decision, the signature file is queued in the local transfer database, an
 * SpPublicActiveEvent is posted on EventBus and the screen closes.
 */
package net.welvalix.sifa.aclient.sp.ui.public_active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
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
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.sqlite.FileTransferDB;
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
import net.welvalix.sifa.aclient.sp.bean.PublicActiveApprovalListBean;
import net.welvalix.sifa.aclient.sp.event.SpPublicActiveEvent;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.MyListView;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class PublicActiveInfoActivity extends BaseActivity {

    private TextView tvName,tvSpType,tvSex,tvMobile,tvGlType,tvSqjzTime,tvSssfs;
    private TextView tvPublicName,tvLlyName,tvLlyMobile,tvStartTime,tvEndTime;
    private TextView tvSpIdea,tvSpLead,tvSpReset,tvSpSave,tvSignIcon;
    private CheckBox sendMsg;
    private ImageView signIcon;
    private Button reject,consent;
    private LinearLayout spLayout,listLayout,inputSpLayout,operateLayout;
    private RelativeLayout spSignLayout;
    private MyListView listView;
    private EditText etSpIdea,etSpLead;
    private SignatureView spSignView;
    /**
     * True when the screen is opened for approval: the input, signature and button layouts show
     * and the attachment list is not loaded. It defaults to false when the extra is missing.
     */
    private boolean flag;
    /**
     * Saved signature entries, each a map with "path", "type" and "size". saveSignPic2File keeps
     * its entry at index 0, and uploadSign reads only "path", plus "id" and "desc" when present.
     */
    private List<Map<String, Object>> signData;
    /**
     * Set only after Luban reports a successful compression; sp accepts an empty signFilePath only
     * while this is true or signData is non-empty.
     */
    private boolean isSpSaveSignImg = false;
    /**
     * A file name relative to getExternalFilesDir(""), not a full path; it is reset to "" when the
     * bitmap could not be written.
     */
    private String signFilePath = "";
    private Handler mHandler;
    /**
     * Record id from the Intent bean, sent as QID and used as the owner id of the queued signature
     * file.
     */
    private String objid;
    /**
     * Holds image attachments only; the code-1 branch of mHandler fills it and MyAdapter reads it.
     */
    private List<CityAccessoryEntity> accessoryData;

    /**
     * initView must run before initData, which toggles the layouts it looks up, and initHandler
     * must run before initData, which hands mHandler to the service requests. Both lists are
     * created first so that no later step meets a null list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_active_info);

        signData = new ArrayList<>();
        accessoryData = new ArrayList<>();
        initView();
        initHandler();
        initData();
        initListener();
    }


    /**
     * Looks every view up once and caches it; findViewById returns null for an id missing from the
     * layout, which would surface later as a null field.
     */
    private void initView() {

        tvName = (TextView) findViewById(R.id.tv_name);
        tvSpType = (TextView) findViewById(R.id.tv_sp_type);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvGlType = (TextView) findViewById(R.id.tv_gl_type);
        tvSqjzTime = (TextView) findViewById(R.id.tv_sqjz_time);
        tvSssfs = (TextView) findViewById(R.id.tv_sssfs);
        tvPublicName = (TextView) findViewById(R.id.tv_public_name);
        tvLlyName = (TextView) findViewById(R.id.tv_lly_name);
        tvLlyMobile = (TextView) findViewById(R.id.tv_lly_mobile);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvSpIdea = (TextView) findViewById(R.id.tv_sp_idea);
        tvSpLead = (TextView) findViewById(R.id.tv_sp_lead);
        tvSpReset = (TextView) findViewById(R.id.sp_reset);
        tvSpSave = (TextView) findViewById(R.id.sp_save);
        tvSignIcon = (TextView) findViewById(R.id.tv_sign_icon);

        sendMsg = (CheckBox) findViewById(R.id.send_msg);

        signIcon = (ImageView) findViewById(R.id.sign_icon);
        reject = (Button) findViewById(R.id.reject);
        consent = (Button) findViewById(R.id.consent);


        spLayout = (LinearLayout) findViewById(R.id.sp_layout);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        inputSpLayout = (LinearLayout) findViewById(R.id.input_sp_Layout);
        operateLayout = (LinearLayout) findViewById(R.id.operate_layout);
        spSignLayout = (RelativeLayout) findViewById(R.id.sp_signLayout);

        listView = (MyListView) findViewById(R.id.listView);

        spSignView = (SignatureView) findViewById(R.id.sp_signView);

        etSpIdea = (EditText) findViewById(R.id.et_sp_idea);
        etSpLead = (EditText) findViewById(R.id.et_sp_lead);

    }

    /**
     * Results of all service calls arrive here, keyed by the what code passed to loadData or
     * loadDataList, with the result object in msg.obj.
     */
    private void initHandler() {
        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so handleMessage may update views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Attachment list result. Only code "00" with a non-empty list can show the
                    // list; a null result leaves listLayout as initData set it.
                    case 1:
                        PubDataList pubDataList = (PubDataList) msg.obj;
                        if (pubDataList != null) {
                            if (pubDataList.getCode().equals("00")) {
                                List<Map<String, Object>> list = pubDataList.getData();
                                if (list != null && list.size() > 0) {
                                    String FileUrl;
                                    for (int i=0;i<list.size();i++){
                                        FileUrl =(String) list.get(i).get("ATTACHMENT_PATH");
                                        // Entries with no path or no dot are skipped, so MyAdapter
                                        // can always take a substring from the last dot.
                                        if (FileUrl == null || FileUrl.lastIndexOf(".") < 0) continue;
                                        // The type is everything from the last dot:
                                        // "a/b.c/photo.JPG" gives ".JPG", which matches "JPG" and
                                        // is kept, while "clip.mp4" gives ".mp4" and is dropped.
                                        String type = FileUrl.substring(FileUrl.lastIndexOf("."));
                                        if (type.contains("png") || type.contains("jpeg") || type.contains("jpg") || type.contains("PNG") || type.contains("JPEG") || type.contains("JPG")){
                                            CityAccessoryEntity cityAccessoryEntity = new CityAccessoryEntity();
                                            cityAccessoryEntity.setATTACHMENT_PATH_OLD((String) list.get(i).get("ATTACHMENT_PATH_OLD"));
                                            cityAccessoryEntity.setATTACHMENT_PATH(FileUrl);
                                            cityAccessoryEntity.setDESC_INFO((String) list.get(i).get("DESC_INFO"));
                                            accessoryData.add(cityAccessoryEntity);
                                        }
                                    }
                                    // The list is shown only if at least one image passed the
                                    // filter.
                                    if (accessoryData.size()>0){
                                        listLayout.setVisibility(View.VISIBLE);
                                        MyAdapter  adapter = new MyAdapter(PublicActiveInfoActivity.this);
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
                    // Detail result. Only the first row of data["LIST"] is displayed, and an empty
                    // list changes nothing; a null result or a code other than "00" shows a
                    // request-error toast.
                    case 2:
                        PubData sp = (PubData) msg.obj;
                        if (sp != null && sp.getCode().equals("00")) {
                            Map<String, Object> data = sp.getData();
                            if (data != null) {
                                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("LIST");
                                if (list != null && list.size() > 0) {
                                    Map<String, Object> map = list.get(0);
                                    tvName.setText((String) map.get("EMPLOYEE_NAME"));

                                    String spState = (String) map.get("SPSTATE");
                                    tvSpType.setText(spState);

                                    // Colors the state text so that in progress, waiting, passed
                                    // and not passed each get one color, under both the approval
                                    // and the review wording; any other state keeps the layout's
                                    // default color.
                                    switch (spState){
                                        case "审批中":
                                        case "审核中":
                                            tvSpType.setTextColor(getResources().getColor(R.color.shz));
                                            break;
                                        case "待审批":
                                        case "待审核":
                                            tvSpType.setTextColor(getResources().getColor(R.color.dsh));
                                            break;
                                        case "审批通过":
                                        case "审核通过":
                                            tvSpType.setTextColor(getResources().getColor(R.color.shtg));
                                            break;
                                        case "审批不通过":
                                        case "审核不通过":
                                            tvSpType.setTextColor(getResources().getColor(R.color.shbtg));
                                            break;
                                    }
                                    tvSex.setText((String) map.get("SEXNAME"));
                                    tvMobile.setText((String) map.get("TERMINAL_CODE"));
                                    tvGlType.setText((String) map.get("MANAGELEVELNAME"));
                                    tvSqjzTime.setText((String) map.get("JZTIME"));
                                    tvSssfs.setText((String) map.get("DEPTNAME"));
                                    tvPublicName.setText((String) map.get("BASE_NAME"));
                                    tvLlyName.setText((String) map.get("HEADER_MAN"));
                                    tvLlyMobile.setText((String) map.get("HEADER_TEL"));
                                    tvStartTime.setText((String) map.get("STARTDATE"));
                                    tvEndTime.setText((String) map.get("ENDDATE"));
                                    // A missing opinion or approver name is shown as an empty
                                    // string.
                                    tvSpIdea.setText((String) map.get("SP_CONTENT")==null?"":(String) map.get("SP_CONTENT"));
                                    tvSpLead.setText((String) map.get("SPUSERNAME")!=null?(String) map.get("SPUSERNAME"):"");
                                }
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(PublicActiveInfoActivity.this, "请求异常");
                        }
                        break;
                    // Agree (3) and reject (4) share this branch. Success here is code "01",
                    // unlike the "00" checked by the two query branches.
                    case 3:
                    case 4:
                        PubData pubData = (PubData) msg.obj;
                        if (pubData != null && pubData.getCode().equals("01")) {
                            ToastUtil.showMsg2Bottom(PublicActiveInfoActivity.this, "审批成功");

                            // The signature is queued only after the server has accepted the
                            // decision; the event is posted and the screen closed only after that.
                            uploadSign();
                            EventBus.getDefault().post(new SpPublicActiveEvent(true));
                            finish();

                        } else {
                            ToastUtil.showMsg2Bottom(PublicActiveInfoActivity.this, "请求异常");
                        }
                        break;
                }
            }
        };
    }

    /**
     * Queues each saved signature for transfer. An entry qualifies when its "id" is missing or
     * empty; the entries built by saveSignPic2File carry no "id", so those always qualify.
     */
    private void uploadSign() {
        if (signData.size()>0){
            for (int i = 0; i<signData.size(); i++){
                Object id1 = signData.get(i).get("id");

                String s = "";

                if (s.equals(id1 == null ? "" : (String) signData.get(i).get("id"))){
                    // Registers the path in the file-info database before the transfer record is
                    // written.
                    DatabaseHelper.getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));


                    String objects_id = String.valueOf(objid);
                    try {
                        FileTransferDB fileTransferDb = DatabaseHelper.getFileTransferDb();
                        File file = new File((String) signData.get(i).get("path"));
                        // Size is read from the file on disk, not from the "size" entry, which
                        // saveSignPic2File stores as 0.
                        long size = FileSizeUtil.getFileSize(file);
                        String path = (String) signData.get(i).get("path");
                        // "desc" is optional; saveSignPic2File never sets it, so its signature
                        // goes with an empty description.
                        boolean b = signData.get(i).containsKey("desc");
                        String descInfo = "";
                        if (b) {
                            descInfo = String.valueOf(signData.get(i).get("desc"));
                        } else {
                            descInfo = "";
                        }
                        // Records the transfer with the record id as owner, type 6, the measured
                        // size and path, status "00" and the UpInfo / SQL_SF_UPINFO_SAVEATTACHMENT
                        // target, then calls CrashApplication.checkService.
                        fileTransferDb.savePictureInfo(objects_id, 6, size, path, "00", descInfo, "" , "UpInfo",
                                "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }




                }

            }
        }


    }

    /**
     * The "data" extra must hold a PublicActiveApprovalListBean; if it is absent, getId fails here
     * with a null bean.
     */
    private void initData() {
        Intent intent = getIntent();
        flag = intent.getBooleanExtra("flag", false);

        PublicActiveApprovalListBean publicActiveApprovalListBean = (PublicActiveApprovalListBean) intent.getSerializableExtra("data");

        objid = publicActiveApprovalListBean.getId();

        // Approval mode hides the result section and skips the attachment query; attachments are
        // only loaded in read-only mode.
        if (flag){
            spLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            inputSpLayout.setVisibility(View.VISIBLE);
            spSignLayout.setVisibility(View.VISIBLE);
            operateLayout.setVisibility(View.VISIBLE);

        }else {
            spLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            inputSpLayout.setVisibility(View.GONE);
            spSignLayout.setVisibility(View.GONE);
            operateLayout.setVisibility(View.GONE);

            // Read-only mode never shows the signature preview.
            tvSignIcon.setVisibility(View.GONE);
            signIcon.setVisibility(View.GONE);

            getFileInfo(publicActiveApprovalListBean.getId());
        }

        // The detail request runs in both modes.
        getSpInfo(publicActiveApprovalListBean.getId());
    }



    private void initListener() {
        tvSpReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Clears only the drawing; the saved file and signData stay, so a previously saved
                // signature still satisfies sp.
                spSignView.reset();
            }
        });
        tvSpSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons run the same validation in sp; the boolean chooses the state value
                // and the what code.
                sp(false);
            }
        });
        consent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp(true);
            }
        });
    }

    /**
     * 查询附件信息
     */
    private void getFileInfo(String qid) {
        Map<String, Object> param = new HashMap<>();
        param.put("QID",qid);
        // The service takes the static WelcomeActivity instance as its context and replies to
        // mHandler with what 1 and a PubDataList.
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        pubCommonService.loadDataList(param, "SF_CLIENT_PKS.QUERY_APPLAY_FILELIST", mHandler, 1);
    }

    /**
     * 查询信息
     */
    private void getSpInfo(String qid) {
        Map<String, Object> param = new HashMap<>();
        param.put("QID",qid);
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // Replies to mHandler with what 2 and a PubData.
        pubCommonService.loadData(param, "SF_2021_PKS.SF_GET_COMMUNITY_SERVICEPLAN", mHandler, 2);
    }

    /**
     *
     * @param isAgree 是否同意
     */
    private void sp(boolean isAgree) {

        String et_content = etSpIdea.getText().toString();

        // An approval needs a non-empty opinion. It also needs a signature: signData must hold a
        // saved, compressed signature image.
        if (et_content == null || et_content.equals("")){
            ToastUtil.showMsg2Bottom(this, "审批内容不能为空");
            return;
        }else if (signFilePath == null||signFilePath.equals("")||signData.size() == 0){
            if (!isSpSaveSignImg && signData.size() == 0) {
                ToastUtil.showMsg2Bottom(this, "请保存审批负责人签名图片");
                return;
            }
        }

        Map<String, Object> param = new ArrayMap<>();

        param.put("QID",objid);
        // The approver id comes from the logged-in user stored in CrashApplication's database.
        param.put("IUSER_ID",CrashApplication.getDb().getUserInfo().getUserId());
        // Agree sends state 2 and answers on what 3; reject sends state 3 and answers on what 4.
        param.put("ISP_STATE",isAgree?2:3);
        param.put("ISP_CONTENT", et_content);
            param.put("IIS_SMS", 0);
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        pubCommonService.loadData(param, "SF_SQJZDX_PKS.GYHD_CLIENT_SP", mHandler, isAgree?3:4);
    }

    /**
     * 保存签名信息和图片保存到本地
     */
    private void saveSignPic2File() {
        // A repeated save first deletes the previous signature file and drops its entry, so the
        // new signature replaces the old one rather than adding to it.
        if (isSpSaveSignImg) {
            if (signFilePath != null && !signFilePath.equals("")) {
                File saveFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if (saveFile.exists()) {
                    boolean delete = saveFile.delete();
                    LoggerUtils.i("删除是否成功="+delete);
                }
            }
            // From here until the new compression succeeds, sp refuses to submit, since signData
            // is empty and the flag is false.
            signData.clear();
            isSpSaveSignImg = false;
        }
        // The timestamp prefix gives each save its own file name.
        signFilePath = DateStr.yyyyMMddHHmmssStr() + "sifasuo.png";
        boolean b = spSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
        if (!b) signFilePath = "";   //未写入签名图片时不算已保存
        if (b) {
            //压缩图片
            String path = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
            // ignoreBy(100) sets Luban's size threshold, in KB, below which the image is left
            // uncompressed. The target directory and the rename listener give the output the
            // original's directory and name, so the compressed file takes the original path and
            // signFilePath stays valid.
            Luban.with(this).load(path).ignoreBy(100).setTargetDir(getExternalFilesDir("").getAbsolutePath()).setRenameListener(new OnRenameListener() {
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
                        LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(file) + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Shows the compressed file as the signature preview.
                    signIcon.setVisibility(View.VISIBLE);
                    Glide.with(PublicActiveInfoActivity.this).load(file.getPath()).into(signIcon);
                    Map<String, Object> map = new HashMap<>();
                    map.put("path", file.getPath());
                    // The type 90 and size 0 values are stored, but uploadSign reads neither.
                    map.put("type", 90);
                    map.put("size", 0);
                    // Replaces index 0 when a signature is already registered, otherwise inserts
                    // at the head, so the signature always sits at index 0.
                    if (isSpSaveSignImg) {
                        signData.set(0, map);
                    } else {
                        signData.add(0, map);
                    }
                    isSpSaveSignImg = true;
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
        // Releases the ImmersionBar state held for this activity.
        ImmersionBar.with(this).destroy();
    }

    /**
     * Binds accessoryData rows, reusing inflated rows through a MyHolder kept as the view tag.
     */
    private class MyAdapter extends BaseAdapter{

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return accessoryData.size();
        }

        @Override
        public Object getItem(int position) {
            return accessoryData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder in the tag, so the child lookups run only
            // when a row is first inflated.
            MyHolder myHolder=null;
            if (convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.accessory_item_layout,parent,false);
                myHolder=new MyHolder();
                myHolder.picIcon=(ImageView) convertView.findViewById(R.id.photo);
                myHolder.picLayout=(RelativeLayout) convertView.findViewById(R.id.picLayout);
                myHolder.audioLayout=(RelativeLayout) convertView.findViewById(R.id.audioLayout);
                myHolder.videoLayout=(RelativeLayout) convertView.findViewById(R.id.videoLayout);
                convertView.setTag(myHolder);
            }else{
                myHolder=(MyHolder)convertView.getTag();
            }
            final String path=accessoryData.get(position).getATTACHMENT_PATH();

            // Cannot fail for the data filled here, because the code-1 filter drops paths without
            // a dot.
            String type = path.substring(path.lastIndexOf("."));
            // Uses the same image test as the handler, so with the shown data every row takes this
            // branch; the video and audio branches only switch layouts.
            if (type.contains("png") || type.contains("jpeg") || type.contains("jpg") || type.contains("PNG") || type.contains("JPEG") || type.contains("JPG")){
                myHolder.picLayout.setVisibility(View.VISIBLE);
                myHolder.videoLayout.setVisibility(View.GONE);
                myHolder.audioLayout.setVisibility(View.GONE);
                // Stored paths are relative and get a fixed file-server prefix; the placeholder
                // shows until the image loads.
                Glide.with(context).load("http://files.example/" +path)
                        .placeholder(R.drawable.video_blackground)
                        .into(myHolder.picIcon);

                // A new listener is attached on every bind, so a recycled row opens the path it
                // currently shows.
                myHolder.picLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes PhotoActivity the full URL of every attachment as "list" and this
                        // row's index as "pos"; if two attachments share a path, indexOf returns
                        // the first match.
                        ArrayList<String> list = new ArrayList<>();
                        for (int i=0;i<accessoryData.size();i++){
                            list.add("http://files.example/"+accessoryData.get(i).getATTACHMENT_PATH());
                        }
                        int pos = list.indexOf("http://files.example/"+path);

                        Intent i = new Intent(PublicActiveInfoActivity.this, PhotoActivity.class);
                        i.putStringArrayListExtra("list",list);
                        i.putExtra("pos",pos);
                        startActivity(i);
                    }
                });

            }else if (type.contains("mp4") || type.contains("MP4")){
                myHolder.picLayout.setVisibility(View.GONE);
                myHolder.videoLayout.setVisibility(View.VISIBLE);
                myHolder.audioLayout.setVisibility(View.GONE);

            }else if (type.contains("amr") || type.contains("AMR")){
                myHolder.picLayout.setVisibility(View.GONE);
                myHolder.videoLayout.setVisibility(View.GONE);
                myHolder.audioLayout.setVisibility(View.VISIBLE);

            }
            return convertView;
        }

        private class MyHolder{
            ImageView picIcon;
            RelativeLayout picLayout,videoLayout,audioLayout;
        }
    }
}
