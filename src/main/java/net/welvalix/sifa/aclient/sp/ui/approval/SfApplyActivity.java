/*
 * Collects an application for one person and submits it. Tapping the name opens a person chooser;
 * its result (request 111) fills the read-only fields and jz_id. Two SelectAdapter dialogs fill
 * the type and a dependent basis list, and the user types facts and an opinion. The user also
 * draws and saves a signature. commit() checks every field and the signature state, then sends the
 * form to "SF_2021_PKS.SFBP_SAVE" with reply code 1. On success, mHandler uses the returned OID to
 * queue the signature file from signData for upload, then closes the screen. signFilePath,
 * isSfsSaveSignImg and signData carry the signature from saveSignPic2File() to commit() and
 * uploadSign().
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

/**
 * Description: 提交司法所奖惩意见(申请)
 */
public class SfApplyActivity extends BaseActivity {

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the UI thread's
     * Looper and handleMessage can touch views directly.
     */
    private Handler mHandler;
    //司法所相关
    private TextView tvName, tvAliasTitle, tvAlias, tvSex, tvRjTime, tvJg, tvAddress, tvZm, tvYpxq, tvXqqzTitle, tvXqqz, tvSqjzType, tvSqjzTime,
            tvJcType, tvJcyj,
            tvSignIcon, tvCommit, reset, save;
    private EditText etJcyj, etSs, etIdea;
    private SignatureView signView;
    private ImageView signIcon;
    /**
     * True only after a compressed signature has been recorded in signData; commit() refuses to
     * submit while it is false.
     */
    private boolean isSfsSaveSignImg = false;
    /**
     * Holds only a file name, resolved against getExternalFilesDir(""); it is reset to "" when
     * writing the bitmap fails.
     */
    private String signFilePath = "";
    /**
     * Each entry maps "path", "type" and "size". uploadSign() treats an entry with no "id" as not
     * yet uploaded, and entries made here never set "id".
     */
    private List<Map<String, Object>> signData = new ArrayList<>();
    /**
     * yjAdapter stays null until the type adapter first succeeds or changes selection, which is
     * why the tvJcyj click handler checks for null.
     */
    private SelectAdapter yjAdapter, typeAdapter;
    /**
     * Empty until the person chooser returns; commit() rejects an empty value and otherwise sends
     * it as IEMPFILEID.
     */
    private String jz_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sf_apply);
        // initView must run before initData because the adapters are bound to tvJcType and tvJcyj.
        // mHandler must exist before commit() can pass it to the service.
        initView();
        initHandler();
        initData();
        initListener();
    }

    private void initView() {
        tvName = findViewById(R.id.tv_name);
        tvAliasTitle = findViewById(R.id.tv_alias_title);
        tvAlias = findViewById(R.id.tv_alias);
        tvSex = findViewById(R.id.tv_sex);
        tvRjTime = findViewById(R.id.tv_rj_time);
        tvJg = findViewById(R.id.tv_jg);
        tvAddress = findViewById(R.id.tv_address);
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
        reset = findViewById(R.id.reset);
        save = findViewById(R.id.save);
        etJcyj = findViewById(R.id.et_jcyj);
        etSs = findViewById(R.id.et_ss);
        etIdea = findViewById(R.id.et_idea);
        signView = findViewById(R.id.signView);
        signIcon = findViewById(R.id.sign_icon);

        // The alias row is not used on this form, so its title and value are hidden.
        tvAliasTitle.setVisibility(View.GONE);
        tvAlias.setVisibility(View.GONE);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 is the reply code that commit() passes to loadData, so only the save
                // result is handled here.
                if (msg.what == 1) {
                    PubData pubData = (PubData) msg.obj;
                    // A code of "00" means the save succeeded; any other code, or a null reply,
                    // only shows the failure toast and keeps the form open.
                    if (pubData != null && pubData.getCode().equals("00")) {
                        ToastUtil.showMsg2Bottom(SfApplyActivity.this, "提交成功");
                        String oid = (String) pubData.getData().get("OID");
                        // The signature is queued only when the server returns a non-empty OID.
                        // The screen finishes either way, so without an OID the saved signature is
                        // never queued.
                        if (oid != null && !oid.equals("") && oid.length() > 0) {
                            uploadSign(oid);
                        }
                        finish();
                    } else {
                        ToastUtil.showMsg2Bottom(SfApplyActivity.this, "接口异常，提交失败");
                    }
                }
            }
        };
    }

    // 将尚未上传的签名图片登记到上传队列
    private void uploadSign(String oid) {
        // Each entry without an "id" has its file registered in the file-info table. It also gets
        // a transfer record with attachment type 6, the OID as attachment id and its path as file
        // id. CrashApplication.checkService() then runs after each record.
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                String id = signData.get(i).get("id") == null ? "" : (String) signData.get(i).get("id");
                if ("".equals(id)) {
                    CrashApplication.getDb().getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    String attachmentId = String.valueOf(oid);

                    // A failure in one entry is printed and the loop carries on with the next
                    // entry.
                    try {
                        FileTransferDB fileTransferDb = DatabaseHelper.getFileTransferDb();
                        int attachmentType = 6;
                        long fileSize = FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path")));
                        String fileId = (String) signData.get(i).get("path");
                        String serverCode = "00";
                        // Entries built in saveSignPic2File() have no "desc" key, so the
                        // description sent here is "".
                        String desc = signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "";
                        fileTransferDb.savePictureInfo(
                                attachmentId,
                                attachmentType,
                                fileSize,
                                fileId,
                                serverCode,
                                desc,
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
     * Makes the basis list depend on the chosen type. The sub-list key is "SUBPAR_JUS_RP_TYPE_"
     * plus the type value, so a type value of 3 loads "SUBPAR_JUS_RP_TYPE_3". Both basis listeners
     * copy the chosen text into etJcyj, which stays editable, and that edited text is what
     * commit() sends.
     */
    private void initData() {
        typeAdapter = new SelectAdapter(this, tvJcType, "PAR_JUSTICE_RP_TYPE");
        typeAdapter.setNeedSuccessListener(true);
        typeAdapter.setSelectListener(true);
        typeAdapter.setSuccessListener(new SelectAdapter.SuccessListener() {
            @Override
            public void onSuccessListener() {
                // Runs when typeAdapter reports success, and builds the first basis adapter for
                // whatever type value is current at that moment.
                yjAdapter = new SelectAdapter(SfApplyActivity.this, tvJcyj, "SUBPAR_JUS_RP_TYPE_" + (typeAdapter.getValue()));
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
                    public void itemSelectListener(int position) {
                        etJcyj.setText(yjAdapter.getText());
                    }
                });
            }
        });
        typeAdapter.setSelectListener(new SelectAdapter.SelectListener() {
            @Override
            public void itemSelectListener(int position) {
                // Picking the type already at getLastPos() keeps the current basis adapter. Only a
                // different position rebuilds it for the new type value.
                if (typeAdapter.getLastPos() != position) {
                    yjAdapter = new SelectAdapter(SfApplyActivity.this, tvJcyj, "SUBPAR_JUS_RP_TYPE_" + (typeAdapter.getValue()));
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
                        public void itemSelectListener(int position) {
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
        // 111 matches the request code used when the name field opens Correct_Per_Chs_Activity.
        // Other results, or a cancelled pick, leave the form unchanged.
        if (resultCode == RESULT_OK && requestCode == 111) {
            jz_id = data.getStringExtra("person_id");
            tvName.setText(data.getStringExtra("person_name"));
            tvSex.setText(data.getStringExtra("sex"));
            tvRjTime.setText(data.getStringExtra("rj_time"));
            tvJg.setText(data.getStringExtra("jg"));
            tvAddress.setText(data.getStringExtra("family_address"));
            tvZm.setText(data.getStringExtra("zm"));
            tvYpxq.setText(data.getStringExtra("ypqx"));
            tvXqqz.setText(data.getStringExtra("xqqz"));
            tvSqjzType.setText(data.getStringExtra("sqjz_type"));
            tvSqjzTime.setText(data.getStringExtra("sqjz_time"));
        }
    }

    private void initListener() {
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                Intent intent = new Intent();
                intent.setClass(SfApplyActivity.this, Correct_Per_Chs_Activity.class);
                // The "isSp" extra is set to true when the chooser is opened.
                intent.putExtra("isSp", true);
                startActivityForResult(intent, 111);
            }
        });
        tvJcType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeAdapter.showDialog();
            }
        });

        tvJcyj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yjAdapter != null) {
                    yjAdapter.showDialog();
                }
            }
        });
        // Clears only the drawing surface. A signature saved earlier stays in signData and on
        // disk, so it still satisfies commit() until the next save replaces it.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.reset();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before saving.
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

    }

    /**
     * Checks run in order: person, basis, facts, opinion, then signature. The first one that fails
     * shows its own toast and stops the submit.
     */
    private void commit() {
        if (jz_id.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请选择人员");
            return;
        }
        String jcyj = etJcyj.getText().toString();
        if (jcyj == null || jcyj.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请输入奖惩依据");
            return;
        }

        String ss = etSs.getText().toString();
        if (ss == null || ss.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请输入奖惩事实");
            return;
        }

        String idea = etIdea.getText().toString();
        if (idea == null || idea.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请输入司法所意见");
            return;
        }

        // A saved signature needs a stored file name, the saved flag and a signData entry.
        if ((signFilePath == null || signFilePath.equals("")) ||
                !isSfsSaveSignImg ||
                signData.size() == 0) {
            ToastUtil.showMsg2Bottom(this, "请保存司法所负责人签名图片");
            return;
        }

        // The signature is not sent with the form. It is queued for upload only after the server
        // returns the new record's OID.
        Map<String, Object> params = new HashMap<>();
        params.put("ICOM_ID", CrashApplication.getDb().getUserInfo().getCompId());
        params.put("IUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("IEMPFILEID", jz_id);
        // ICLASSES is the value of the selected type, while IACCORDING is the possibly hand-edited
        // text of etJcyj rather than the basis item's value.
        params.put("ICLASSES", typeAdapter.getValue());
        params.put("IACCORDING", jcyj);

        params.put("IACCORDING2", ss);
        params.put("ITOWNCORRLEADERVIEW", idea);

        // The reply arrives at mHandler with what = 1, which is handled in initHandler().
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_2021_PKS.SFBP_SAVE", mHandler, 1);


    }

    /**
     * 保存签名的方法
     */
    private void saveSignPic2File() {
        // On a re-save, the previous file is deleted and signData and the flag are cleared first,
        // so at most one signature file and entry exist.
        if (isSfsSaveSignImg) {
            if (signFilePath != null && !signFilePath.equals("")) {
                File file = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if (file.exists()) {
                    boolean isDelete = file.delete();
                    LoggerUtils.i("删除是否成功=" + isDelete);
                }
            }
            signData.clear();
            isSfsSaveSignImg = false;
        }
        // The timestamp prefix gives each save its own name. signFilePath is kept only when the
        // bitmap was written.
        signFilePath = DateStr.yyyyMMddHHmmssStr() + "sifasuo.png";
        // saveBitmap2File writes the drawing into the app's external files directory under
        // signFilePath and reports whether the write succeeded.
        boolean signSave = signView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
        if (!signSave) signFilePath = "";
        if (signSave) {
            //压缩
            String filePath = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
            // Luban leaves files smaller than 100 KB uncompressed. The rename listener returns
            // signFilePath and the target directory is the same, so the output keeps the saved
            // bitmap's name and location.
            Luban.with(SfApplyActivity.this)
                    .load(filePath)
                    .ignoreBy(100)
                    .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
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
                                LoggerUtils.i("压缩成功    " +
                                        "大小" + FileSizeUtil.getFileSize(file) +
                                        "\npath=" + file.getPath()
                                        + "\npath2=" + file.getAbsolutePath()
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            signIcon.setVisibility(View.VISIBLE);
                            // The compressed file is previewed in signIcon so the user can see
                            // what will be uploaded.
                            Glide.with(SfApplyActivity.this).load(file.getPath()).into(signIcon);

                            Map<String, Object> signMap = new HashMap<>();
                            signMap.put("path", file.getPath());
                            // uploadSign() reads only "path", "id" and "desc", so "type" and
                            // "size" are not used by the shown upload path.
                            signMap.put("type", 90);
                            signMap.put("size", 0);

                            // signData holds at most one signature, at index 0. It is emptied
                            // when a re-save starts, so each successful save inserts it.
                            if (isSfsSaveSignImg) {
                                signData.set(0, signMap);
                            } else {
                                signData.add(0, signMap);
                            }
                            // Set only after compression succeeds. If compression fails, signData
                            // stays empty and the signature must be saved again.
                            isSfsSaveSignImg = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoggerUtils.e("压缩失败");
                        }
                    }).launch();
        }
    }
}
