/*
 * Shows one study item passed in the intent, loads its attachment list, and lets the user draw and
 * save a signature before submitting a request. Type 1 submits through qianshou; any other type
 * submits through bm with the jyqk text. initView fills the views, picks which controls show from
 * the bean's status, creates the handler and starts the attachment query. The handler's case 1
 * fills the attachment list and case 2 handles the submit reply. saveSignPic2File writes and
 * compresses the drawing and records it in signData, which the submit button requires and
 * uploadSign later queues against the SIGN_ID from the server. On a successful submit the screen
 * posts a StudyEvent and closes.
 */
package net.welvalix.sifa.aclient.ui.edu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.edu.bean.StudyBmBean;
import net.welvalix.sifa.aclient.ui.edu.event.StudyEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class StudyBmDetailActivity extends BaseActivity {
    private TextView activityTitle;
    private TextView name;
    private TextView km;
    private TextView teacher;
    private TextView startTime;
    private TextView endTime;
    private TextView address;
    private TextView time;
    private TextView person;
    private TextView content;
    private Button btn;
    private AttachmentShowListView listView;
    private Handler mHandler;
    private ProgressDialog dialog;
    private LinearLayout jyqkLayout;
    private EditText jyqk;

    private LinearLayout yqLayout;
    private TextView tvYj;
    private TextView tvYq;
    private TextView reset,save;
    private SignatureView signView;
    private ImageView signIcon;//签名图片预览
    private TextView tvSignIcon;//签名：title
    private RelativeLayout signLayout; //签名图片显示区域

    /**
     * Holds the saved signature as at most one map (keys path, type, size) at index 0; only the
     * compression success callback adds or replaces it, and uploadSign reads it.
     */
    private List<Map<String, Object>> signData = new ArrayList<Map<String, Object>>();
    /**
     * Becomes true only after the first signature is compressed; it decides between add and
     * replace at index 0 and whether an older file gets deleted.
     */
    private boolean isSaveSignImg = false;
    /**
     * File name, not full path, of the last saved signature inside the app's external files
     * directory; empty until the first save.
     */
    private String signFilePath = "";
    /**
     * Read from the intent extra "type" with -1 as default; 1 selects the first layout and
     * qianshou, every other value, -1 included, selects the bm layout and request.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courseinfo);
        type = getIntent().getIntExtra("type",-1);
        initView();
    }

    private void initView() {
        activityTitle = (TextView) findViewById(R.id.activity_title);
        name = (TextView) findViewById(R.id.infotitle);
        km = (TextView) findViewById(R.id.type);
        teacher = (TextView) findViewById(R.id.teacher);
        startTime = (TextView) findViewById(R.id.efftime);
        endTime = (TextView) findViewById(R.id.exptime);
        address = (TextView) findViewById(R.id.addr);
        time = (TextView) findViewById(R.id.creattime);
        person = (TextView) findViewById(R.id.author);
        content = (TextView) findViewById(R.id.content);
        listView = (AttachmentShowListView) findViewById(R.id.attashowlist);
        btn = (Button) findViewById(R.id.btnup);
        jyqkLayout = ((LinearLayout) findViewById(R.id.jyqk_layout));
        jyqk = ((EditText) findViewById(R.id.tv_jyqk));

        tvYj = ((TextView) findViewById(R.id.tv_yj));
        tvYq = ((TextView) findViewById(R.id.tv_yq));
        yqLayout = ((LinearLayout) findViewById(R.id.yq_layout));

        reset = ((TextView) findViewById(R.id.reset));
        save = ((TextView) findViewById(R.id.save));
        signView = ((SignatureView) findViewById(R.id.signView));
        signIcon = ((ImageView) findViewById(R.id.sign_icon));
        tvSignIcon = ((TextView) findViewById(R.id.tv_sign_icon));
        signLayout = ((RelativeLayout) findViewById(R.id.signLayout));

        // The bean must be present in the extra "data"; its fields are shown as they are, and its
        // signature status or bmType decides which controls appear below.
        final StudyBmBean bean = (StudyBmBean)getIntent().getSerializableExtra("data");
        name.setText(bean.getName());
        km.setText(bean.getKm());
        teacher.setText(bean.getTeacher());
        startTime.setText(bean.getStartTime());
        endTime.setText(bean.getEntTime());
        address.setText(bean.getAddress());
        time.setText(bean.getTime());
        person.setText(bean.getPerson());
        content.setText(bean.getContent());

        // For type 1, status "1" hides the signature area and button so nothing can be submitted,
        // while status "0" shows them and prepares the progress dialog; the yq section is shown in
        // both cases.
        if (type ==1){//教育学习
            activityTitle.setText("教育学习通知详情");
            btn.setText("签收");
            jyqkLayout.setVisibility(View.GONE);
            if (bean.getSignStatus().equals("1")){//已签收
                signLayout.setVisibility(View.GONE);
                tvSignIcon.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
            }else if (bean.getSignStatus().equals("0")){//未签收
                signLayout.setVisibility(View.VISIBLE);
                tvSignIcon.setVisibility(View.VISIBLE);
                btn.setVisibility(View.VISIBLE);
                dialog = new ProgressDialog(this);
                dialog.setTitle("签收");
                dialog.setMessage("处理中....");
                dialog.setCancelable(false);
            }
            yqLayout.setVisibility(View.VISIBLE);
            tvYj.setVisibility(View.VISIBLE);
            tvYj.setText(bean.getYj());
            tvYq.setText(bean.getYq());
        }else {//职业技术培训
            activityTitle.setText("职业技术培训详情");
            btn.setText("报名");
            // Same pattern on bmType, except the jyqk input is also shown only for "0"; the
            // progress dialog exists only in the "0" branches, which are also the only ones that
            // show the button.
            if (bean.getBmType().equals("1")){
                signLayout.setVisibility(View.GONE);
                tvSignIcon.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
                jyqkLayout.setVisibility(View.GONE);
            }else if (bean.getBmType().equals("0")){
                signLayout.setVisibility(View.VISIBLE);
                tvSignIcon.setVisibility(View.VISIBLE);
                btn.setVisibility(View.VISIBLE);
                jyqkLayout.setVisibility(View.VISIBLE);
                dialog = new ProgressDialog(this);
                dialog.setTitle("报名");
                dialog.setMessage("处理中....");
                dialog.setCancelable(false);
            }
        }



        // The handler must exist before getData runs, because getData hands mHandler to the
        // service that delivers the attachment reply.
        initHandler();
        getData(bean.getId());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs a saved signature: the flag alone is not enough, the list must
                // also hold the entry.
                if (!isSaveSignImg || signData.size()<=0){
                    ToastUtil.showMsg2Bottom(StudyBmDetailActivity.this,"请保存签名");
                }else{
                    dialog.show();
                    if (type==1) {//签收
                        qianshou(bean.getQsId());
                    }else {//报名
                        // For bm the jyqk text must be non-empty; the dialog was already shown
                        // above, so it is dismissed again before the prompt.
                        String s = jyqk.getText().toString();
                        if (s != null && s.length()>0) {
                            bm(bean.getQsId(),s);
                        }else {
                            dialog.dismiss();
                            ToastUtil.showMsg2Bottom(StudyBmDetailActivity.this, "请输入就业情况");
                        }
                    }
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {// 重置签名屏幕
            @Override
            public void onClick(View view) {
                // Clears only the drawing; a signature already saved in signData and on disk stays
                // and can still be submitted.
                signView.reset();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });


    }


    /**
     * Writes the drawing as a PNG named from DateStr.yyyyMMddHHmmssStr() in the app's external
     * files directory, compresses it with Luban into the same directory under the same name, then
     * on success shows it, stores it in signData and deletes the previous signature file. If the
     * bitmap cannot be written or compression fails, signData and the flag stay as they were.
     */
    private void saveSignPic2File() {
        final String newSignFilePath = DateStr.yyyyMMddHHmmssStr() + ".png";
        final boolean isSaveSign = signView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), newSignFilePath);
        if (isSaveSign) {
            // Same path that saveBitmap2File was given, rebuilt so Luban can load the raw file.
            String signOriPath = getExternalFilesDir("").getAbsolutePath()+ "/" + newSignFilePath;
            // 压缩图片
            Luban.with(StudyBmDetailActivity.this).load(signOriPath)
                    .ignoreBy(100)
                    .setTargetDir(getExternalFilesDir("").getAbsolutePath())// 缓存压缩图片路径
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Returning the raw file's own name, with the same target directory,
                            // makes the compressed file take its place, so signFilePath can later
                            // find and delete it.
                            return newSignFilePath;
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {// 开始压缩前被调用
                            LoggerUtils.i("开始压缩图片");
                        }

                        @Override
                        public void onSuccess(File file) {// 压缩成功后调用，返回压缩后的图片文件
                            try {
                                long size = FileSizeUtil.getFileSize(file);
                                LoggerUtils.i("压缩成功" + "    大小" + size + "\npath="
                                        + file.getPath() + "\npath2="
                                        + file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            signIcon.setVisibility(View.VISIBLE);
                            Glide.with(StudyBmDetailActivity.this).load(file.getPath()).into(signIcon);

                            // uploadSign reads only path from this map, plus the optional id and
                            // desc keys, which are not set here.
                            Map<String, Object> ppmap = new HashMap<String, Object>();
                            ppmap.put("path", file.getPath());
                            ppmap.put("type", 90);
                            ppmap.put("size", 0);
                            if (isSaveSignImg) {// 签名附件已经有值了，替换原来的
                                signData.set(0, ppmap);
                            } else {//签名附件没有值，添加
                                signData.add(0, ppmap);
                            }
                            // The previous signature file is removed only after the new one is
                            // stored, so at most one signature file from this screen stays on disk.
                            String oldSignFilePath = signFilePath;
                            signFilePath = newSignFilePath;
                            if (isSaveSignImg) {// 删除签名(新签名压缩成功后删除原来的文件)
                                // The old file is skipped when its name equals the new one, since
                                // that path now holds the file just written; an empty name means
                                // there was no earlier save.
                                if (oldSignFilePath != null && !oldSignFilePath.equals("") && !oldSignFilePath.equals(newSignFilePath)) {
                                    File signFile = new File(getExternalFilesDir("").getAbsolutePath()+ "/" + oldSignFilePath);
                                    boolean isDelete = false;
                                    if (signFile.exists()) {// 文件存在,删除老文件
                                        isDelete=  signFile.delete();
                                        LoggerUtils.i("删除是否成功="+isDelete);
                                    }
                                }
                            }
                            // Set last, so the checks above still see whether this was the first
                            // save.
                            isSaveSignImg = true;
                        }

                        @Override
                        public void onError(Throwable e) {// 当压缩过程出现问题时调用
                            // On failure signData and the flag are left untouched, so a previously
                            // saved signature stays usable.
                            LoggerUtils.e("压缩失败");
                        }
                    }).launch();
        }
    }

    /**
     * Handles the two replies this screen requests: message 1 carries a PubDataList for getData,
     * message 2 a PubData for qianshou or bm. The no-argument Handler binds to the looper of the
     * thread running onCreate, so handleMessage runs there and may touch views.
     */
    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1://附件列表
                        PubDataList pd =(PubDataList) msg.obj;
                        if (pd != null){
                            // Only code "00" shows attachments; each row is copied with
                            // ATTACHMENT_PATH and DESC_INFO renamed to ATTACHMENTPATH and
                            // DESCINFO, the keys passed to listAttachment here. A null reply
                            // leaves the list as it was laid out.
                            if (pd.getCode().equals("00")){
                                List<Map<String, Object>> dataList = pd.getData();
                                if(dataList!=null && dataList.size()>0){
                                    List<Map<String, Object>> listR= new ArrayList<Map<String, Object>>();
                                    for(int i=0;i<dataList.size();i++){
                                        String attachmentpathold=(String) dataList.get(i).get("ATTACHMENT_PATH_OLD");
                                        String descinfo=(String) dataList.get(i).get("DESC_INFO");
                                        String attachmentpath=(String) dataList.get(i).get("ATTACHMENT_PATH");

                                        Map<String, Object> map1 = new HashMap<String, Object>();
                                        map1.put("ATTACHMENTPATH", attachmentpath);
                                        map1.put("DESCINFO", descinfo);
                                        map1.put("ATTACHMENT_PATH_OLD", attachmentpathold);

                                        listR.add(map1);
                                    }
                                    if(listR.size()>0){
                                        listView.setVisibility(View.VISIBLE);
                                        listView.setSp(true);
                                        listView.listAttachment(listR);
                                    }else{
                                        listView.setVisibility(View.GONE);
                                    }
                                }else{
                                    listView.setVisibility(View.GONE);
                                }
                            }else{
                                listView.setVisibility(View.GONE);
                            }
                        }

                        break;
                    case 2://签收或者报名
                        // The dialog is null when neither "0" branch created it, hence the check.
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        PubData pdd =(PubData) msg.obj;
                        // Success needs code "00" and a data map; SIGN_ID from it becomes the
                        // attachment id for the signature upload.
                        if (pdd!=null && pdd.getCode().equals("00")){
                            Map<String, Object> data = pdd.getData();
                            if (data != null){
                                String signId = (String)data.get("SIGN_ID");
                                //上传签名
                                uploadSign(signId);
                                ToastUtil.showMsg2Bottom(StudyBmDetailActivity.this,(type==1?"签收":"报名")+"成功");
                                EventBus.getDefault().post(new StudyEvent(true));
                                finish();
                            }else{
                                ToastUtil.showMsg2Bottom(StudyBmDetailActivity.this,(type==1?"签收":"报名")+"失败");
                            }
                        }else{
                            ToastUtil.showMsg2Bottom(StudyBmDetailActivity.this,(type==1?"签收":"报名")+"失败");
                        }
                        break;
                }
            }
        };
    }
    /**
     * Queues each signData entry without an "id" key for upload under signId: dbSaveFile records
     * the path, then savePictureInfo stores the id, file size, path and the fixed arguments shown,
     * and checkService is called. The maps built in saveSignPic2File carry no "id", so a saved
     * signature is always queued. A failure while sizing or saving one entry is printed and the
     * loop goes on.
     */
    private void uploadSign(String signId) {
// 上传文件(如果有新图片就上传)
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                String id = signData.get(i).get("id") == null ? ""
                        : (String) signData.get(i).get("id");
                if ("".equals(id)) {//上传文件
                    DatabaseHelper.getFileInfoDb().dbSaveFile(
                            (String)signData.get(i).get("path"));
                    String attachmentId =String.valueOf(signId);
                    try {
                        DatabaseHelper.getFileTransferDb().savePictureInfo(
                                attachmentId,
                                6,
                                FileSizeUtil.getFileSize(new File(
                                        (String) signData.get(i).get("path"))),
                                (String) signData.get(i).get("path"),
                                "00",
                                signData.get(i).containsKey("desc") ? String
                                        .valueOf(signData.get(i).get("desc"))
                                        : "",
                                "",
                                "UpInfo",
                                "SQL_SF_UPINFO_SAVEATTACHMENT",
                                "");
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * Asks the QUERY_APPLAY_FILELIST procedure for the files of the item with this id; the 1
     * routes the reply to the handler's attachment case.
     */
    private void getData(String id){
        Map<String,Object> req = new HashMap<>();
        req.put("QID",id);
        PubCommonServiceImpl pub = new PubCommonServiceImpl(
                WelcomeActivity.welcomeActivity);
        String proc ="SF_CLIENT_PKS.QUERY_APPLAY_FILELIST";

        pub.loadDataList(req, proc, mHandler, 1);
    }

    /**
     * Sends only the course id under key SF_EDU.BMKG_CLIENTV1; the reply arrives as message 2.
     */
    private void qianshou(String qid){
        Map<String,Object> req = new HashMap<>();
        req.put("COURSEID",qid);
        PubCommonServiceImpl pub = new PubCommonServiceImpl(
                WelcomeActivity.welcomeActivity);
        String key ="SF_EDU.BMKG_CLIENTV1";
        pub.loadData(req, key, mHandler, 2);
    }
    /**
     * Sends the logged-in user's company and user id from the local database, with the course id
     * and the jyqk text, under SF_EDU.BMKG_CLIENTV2. The reply also arrives as message 2, so both
     * submit paths share one result case.
     */
    private void bm(String qid,String jyqk){
        Map<String,Object> req = new HashMap<>();
        req.put("COM_ID", CrashApplication.getDb().getUserInfo().getCompId());
        req.put("USER_ID",CrashApplication.getDb().getUserInfo().getUserId());
        req.put("COURSEID",qid);
        req.put("QJYQK",jyqk);

        PubCommonServiceImpl pub = new PubCommonServiceImpl(
                WelcomeActivity.welcomeActivity);
        String key ="SF_EDU.BMKG_CLIENTV2";
        pub.loadData(req, key, mHandler, 2);
    }


}
