/*
 * Collects one application form and submits it together with a handwritten signature. The user
 * picks a person in Correct_Per_Chs_Activity (request 111), which fills jz_id and the read-only
 * person fields. The user then chooses a category and a dependent basis through two chained
 * SelectAdapter pickers, fills three text fields, and saves the SignatureView drawing to a PNG
 * that Luban compresses. commit() accepts the form only after a signature save has completed and
 * sends it to SF_2021_PKS.XZBP_SAVE with reply code 1. mHandler then queues the signature file for
 * upload under the returned OID and closes the screen.
 */
package net.welvalix.sifa.aclient.sp.ui.approval;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.sqlite.FileTransferDB;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.Correct_Per_Chs_Activity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class XzApplyActivity extends BaseActivity {
    private EditText etJcyj;
    private EditText etJcss;
    private EditText etIdea;
    private TextView tvCommit;
    private TextView reset,save;
    private SignatureView signView;
    private ImageView signIcon;


    /**
     * Becomes true only when Luban's onSuccess has recorded the compressed signature in signData,
     * and false again when writing the bitmap fails. commit() refuses to submit while it is false,
     * and saveSignPic2File() uses it to decide whether to delete the previous file and replace
     * entry 0 instead of inserting.
     */
    private boolean isSfsSaveSignImg = false;
    /**
     * File name, not full path, of the last signature written under getExternalFilesDir(""); the
     * directory is prepended wherever the file is opened or deleted, and the name is reset to
     * empty when a bitmap write fails.
     */
    private String signFilePath = "";
    /**
     * Signature attachments to upload, each a map with path, type and size; saving puts the
     * current one at index 0. uploadSign() treats entries without an id value as new, and no entry
     * built in this class carries one.
     */
    private List<Map<String,Object>> signData = new ArrayList<>();


    private  Handler mHandler;
    private TextView tvName,tvSex,tvRjTime,tvZm,tvYpxq,
            tvXqqzTitle,tvXqqz,tvSqjzType,tvSqjzTime,tvJcType,
                tvJcyj,tvSignIcon;

    /**
     * Picker for the category, loaded from the PAR_ADMIN_RP_TYPE key; its selected value is sent
     * as ICLASSES and also chooses which list yjAdapter loads.
     */
    private SelectAdapter typeAdapter;
    /**
     * Picker for the basis under the current category; it stays null until typeAdapter's list has
     * loaded, which is why its click handler checks for null.
     */
    private SelectAdapter yjAdapter;

    /**
     * Id of the person chosen in the picker activity; it is empty until a result arrives, and
     * commit() stops with a prompt while it is empty.
     */
    private String jz_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xz_apply);
        // Order matters: views must be bound before the adapters and listeners reference them, and
        // mHandler must exist before any request can reply to it.
        initView();
        initHandler();
        initData();
        initListener();
    }

    private void initView(){
        tvName = findViewById(R.id.tv_name);
        tvSex = findViewById(R.id.tv_sex);
        tvRjTime = findViewById(R.id.tv_rj_time);
        tvZm = findViewById(R.id.tv_zm);
        tvYpxq = findViewById(R.id.tv_ypxq);
        tvXqqzTitle = findViewById(R.id.tv_xqqz_title);
        tvXqqz = findViewById(R.id.tv_xqqz);
        tvSqjzType = findViewById(R.id.tv_sqjz_type);
        tvSqjzTime = findViewById(R.id.tv_sqjz_time);
        tvJcType = findViewById(R.id.tv_jc_type);
        tvJcyj = findViewById(R.id.tv_jcyj);
        tvSignIcon = findViewById(R.id.tv_sign_icon);

        tvCommit = findViewById(R.id.commit);
        reset= findViewById(R.id.reset);
        save = findViewById(R.id.save);
        etJcyj = findViewById(R.id.et_jcyj);
        etJcss = findViewById(R.id.et_jcss);
        etIdea = findViewById(R.id.et_idea);
        signView = findViewById(R.id.signView);  //自定义的手写板
        signIcon= findViewById(R.id.sign_icon);   //手写板保存后的图
    }

    private void initHandler(){
        // Created on the main thread, so replies from loadData are handled where the views can be
        // touched. Only what == 1, the save reply, is handled; a null reply or any code other than
        // "00" shows the failure toast and keeps the form open for another attempt.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    PubData pubData = (PubData) msg.obj;
                    if (pubData != null && pubData.getCode().equals("00")) {
                        //成功
                        ToastUtil.showMsg2Bottom(XzApplyActivity.this, "提交成功");
                        //根据OID上传签名图片
                        Map<String,Object> dataObj = pubData.getData();
                        // The server returns the new record's id under OID. The signature is
                        // queued only when that id is non-empty, while the screen closes on
                        // success either way.
                        String bp_id = (String) dataObj.get("OID");
                        if (bp_id != null && !bp_id.equals("") && bp_id.length() > 0) {
                            uploadSign(bp_id);
                        }

                        finish();   //提交成功 关闭当前页面
                    } else {
                        ToastUtil.showMsg2Bottom(XzApplyActivity.this, "接口异常，提交失败");
                    }
                }
            }
        };
    }
    //根据oid上传手写板照片
    private void uploadSign(String oid){
        // For each signature entry without an id, registers the file path with the file-info store
        // and writes a transfer record tied to oid, with the file size read from disk and the
        // optional desc defaulting to empty. A failure on one entry is printed and the loop moves
        // on to the next.
        if(signData .size() > 0){
            for (int index = 0;index < signData .size();index++){
                // A missing id counts the same as an empty one, so both take the new-entry branch.
                String oldId = signData.get(index).get("id")==null?"":(String)signData.get(index).get("id");
                //新增的
                if("".equals(oldId)){
                    DatabaseHelper.getFileInfoDb().dbSaveFile((String)signData.get(index).get("path"));
                    String myoid = String.valueOf( oid);
                    try {
                        DatabaseHelper.getFileTransferDb().savePictureInfo(
                                myoid, 6,
                                FileSizeUtil.getFileSize(new File((String) signData.get(index).get("path"))),
                                (String) signData.get(index).get("path"), "00",
                                signData.get(index).containsKey("desc") ? String.valueOf(signData.get(index).get("desc")) : "",
                                "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT","");
                        // Sits inside the try after the record is saved, so it is skipped when
                        // saving that record throws.
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private void initData(){
        // Both listeners are enabled so the basis picker is built once the category list has
        // loaded and rebuilt whenever the category changes.
        typeAdapter = new SelectAdapter(XzApplyActivity.this,tvJcType,"PAR_ADMIN_RP_TYPE");
        typeAdapter.setNeedSuccessListener(true);
        typeAdapter.setSelectListener(true);
        typeAdapter.setSuccessListener(new SelectAdapter.SuccessListener() {
            @Override
            public void onSuccessListener() {
                // The basis list key is the category value appended to SUBPAR_RP_TYPE_, e.g. a
                // category value of 3 loads SUBPAR_RP_TYPE_3. Both its load and its selection copy
                // the chosen text into etJcyj, which stays editable, so the user can adjust the
                // wording before submitting.
                yjAdapter = new SelectAdapter(XzApplyActivity.this,tvJcyj,
                        "SUBPAR_RP_TYPE_"+typeAdapter.getValue());
                yjAdapter.setNeedSuccessListener(true);
                yjAdapter.setSelectListener(true);
                yjAdapter.setSuccessListener(new SelectAdapter.SuccessListener() {
                    @Override
                    public void onSuccessListener() {
                        etJcyj.setText(yjAdapter.getText());
                    }
                });
                yjAdapter.setSelectListener(new SelectAdapter.SelectListener() {
                    @Override
                    public void itemSelectListener(int selectPos) {
                        etJcyj.setText(yjAdapter.getText());
                    }
                });
            }
        });
        typeAdapter.setSelectListener(new SelectAdapter.SelectListener() {
            @Override
            public void itemSelectListener(int selectPos) {
                // Only a change of category rebuilds the basis picker; choosing the same item
                // again keeps the current basis list. etJcyj is rewritten only by the new picker's
                // own listeners.
                if(typeAdapter .getLastPos() != selectPos){
                    yjAdapter = new SelectAdapter(XzApplyActivity.this,tvJcyj,
                            "SUBPAR_RP_TYPE_"+typeAdapter.getValue());
                    yjAdapter.setNeedSuccessListener(true);
                    yjAdapter.setSelectListener(true);
                    yjAdapter.setSuccessListener(new SelectAdapter.SuccessListener() {
                        @Override
                        public void onSuccessListener() {
                            etJcyj.setText(yjAdapter.getText());
                        }
                    });
                    yjAdapter.setSelectListener(new SelectAdapter.SelectListener() {
                        @Override
                        public void itemSelectListener(int selectPos) {
                            etJcyj.setText(yjAdapter.getText());
                        }
                    });
                }
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of request 111 is read; a cancelled pick leaves jz_id and the
        // shown details unchanged. person_id becomes the id sent as IEMPFILEID.
        if (resultCode == RESULT_OK && requestCode == 111){
            jz_id = data.getStringExtra("person_id");
            tvName.setText(data.getStringExtra("person_name"));
            tvSex.setText(data.getStringExtra("sex"));
            tvRjTime.setText(data.getStringExtra("rj_time"));
            tvZm.setText(data.getStringExtra("zm"));
            tvYpxq.setText(data.getStringExtra("ypqx"));
            tvXqqz.setText(data.getStringExtra("xqqz"));
            tvSqjzType.setText(data.getStringExtra("sqjz_type"));
            tvSqjzTime.setText(data.getStringExtra("sqjz_time"));
        }
    }

    private void initListener(){
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                Intent intent = new Intent();
                intent.setClass(XzApplyActivity.this, Correct_Per_Chs_Activity.class);
                // isSp is passed to the person picker, whose result comes back through
                // onActivityResult.
                intent.putExtra("isSp",true);
                startActivityForResult(intent,111);
            }
        });

        tvJcType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeAdapter.showDialog();
            }
        });
        tvJcyj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Null until the category list has loaded, so tapping before then does nothing.
               if (yjAdapter != null) yjAdapter.showDialog();
            }
        });
        //清除手绘板上的图
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the drawing; an already saved file and signData entry remain valid
                // for commit().
                signView.reset();
            }
        });
        //保存手写板的图
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });


    }


    /**
     * Validates in a fixed order and stops at the first gap with a prompt: person, basis, facts,
     * opinion, then the saved signature. Values are read from the fields at tap time, so text
     * typed after saving the signature is still included. The signature is not part of this
     * request; it is attached after the reply by uploadSign().
     */
    private void commit(){
        //行政拟批表人员id
        if(jz_id .equals("")){
            ToastUtil.showMsg2Bottom(XzApplyActivity.this, "请选择人员");
            return;
        }
        //奖惩依据
        String jcyj = etJcyj.getText().toString();
        if (jcyj == null || jcyj.equals("")) {
            ToastUtil.showMsg2Bottom(XzApplyActivity.this, "请输入奖惩依据");
            return;
        }
        //奖惩事实
        String jcss = etJcss.getText().toString();
        if (jcss == null || jcss.equals("")) {
            ToastUtil.showMsg2Bottom(XzApplyActivity.this, "请输入奖惩事实");
            return;
        }
        //司法所意见
        String idea = etIdea.getText().toString();
        if (idea == null || idea.equals("")) {
            ToastUtil.showMsg2Bottom(XzApplyActivity.this, "请输入司法所意见");
            return;
        }
        // A saved signature is required: the path, the saved flag and a stored entry.
        if ((signFilePath == null || signFilePath.equals("")) || !isSfsSaveSignImg
                    || signData.size() == 0) {
                ToastUtil.showMsg2Bottom(XzApplyActivity.this, "请保存司法所负责人签名图片");
                return;
            }

        //行政拟批表提交
        Map<String,Object> content = new HashMap<String, Object>();
        // Company and user ids come from the logged-in user record; the category value comes from
        // typeAdapter even if the basis text was typed by hand.
        content.put("ICOM_ID",CrashApplication.getDb().getUserInfo().getCompId());
            content.put("IUSER_ID",CrashApplication.getDb().getUserInfo().getUserId());
            content.put("IEMPFILEID",jz_id);
            content.put("ICLASSES",typeAdapter.getValue());
            content.put("IACCORDING",jcyj);
            content.put("IACCORDING2",jcss);
            content.put("ITOWNCORRLEADERVIEW",idea);
            // Sent through the shared service with what = 1, the only code mHandler acts on.
            new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData
                    (content, "SF_2021_PKS.XZBP_SAVE", mHandler, 1);
    }



    /**
     * 将手写签名保存为文件
     */
    private void saveSignPic2File(){
        //如果再次保存  删除原来保存的图片文件  重新生成一个
        if(isSfsSaveSignImg){
            // A repeat save first deletes the previous file, so only the latest signature is kept
            // on disk.
            if(signFilePath  != null && !signFilePath .equals("")){
                File deleteFile = new  File(this.getExternalFilesDir("").getAbsolutePath()+"/"+signFilePath);
                if(deleteFile .exists()){
                    boolean   flag = deleteFile .delete();
                    LoggerUtils.i("删除是否成功="+flag);
                }
            }
        }
        // A 14-digit timestamp plus a fixed suffix, so each save gets a new name inside the app's
        // external files directory.
        signFilePath = DateStr.yyyyMMddHHmmssStr() + "sifasuo.png";
        boolean flag = signView.saveBitmap2File(this.getExternalFilesDir("").getAbsolutePath(),signFilePath);
        // A failed write also discards any earlier save, so commit() asks for the signature again.
        if (!flag) {
            signFilePath = "";   //未写入签名图片时不算已保存
            isSfsSaveSignImg = false;
            signData.clear();
        }
        if(flag){
            // Luban reads this full path, and ignoreBy(100) lets small files of up to about 100 KB
            // through without compressing them.
            String filePath = this.getExternalFilesDir("").getAbsolutePath()+"/"+signFilePath;
            //压缩图片预览    调用Luban压缩
            Luban.with(this)
                    .load(filePath)
                    .ignoreBy(100)
                    .setTargetDir(this.getExternalFilesDir("").getAbsolutePath())
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Returning the same name in the same target directory makes the
                            // compressed output path equal to the file just written.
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
                        LoggerUtils.i("压缩成功    大小"+FileSizeUtil.getFileSize(file)+"\npath="+file.getPath()+"\npath2="+file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only on successful compression does the preview appear and the save count
                    // for commit().
                    signIcon.setVisibility(View.VISIBLE);  //显示图片
                    Glide.with(XzApplyActivity.this )
                            .load(file.getPath())
                            .into(signIcon);
                    // type and size are fixed values here; uploadSign() reads only path and the
                    // optional desc and id keys.
                    Map<String,Object> newMap = new HashMap<>();
                    newMap.put("path",file.getPath());
                    newMap.put("type", 90);
                    newMap.put("size",0);
                    // A repeat save replaces entry 0 rather than growing the list.
                    if(isSfsSaveSignImg){
                        signData.set(0,newMap);   //如果再次保存  替换
                    }else{
                        signData.add(0,newMap);
                    }
                    isSfsSaveSignImg = true;
                }
                @Override
                public void onError(Throwable e) {
                    // On failure signData and the saved flag are left as they were.
                    LoggerUtils.e("压缩失败");;
                }
            }).launch();
        }
    }

    
}
