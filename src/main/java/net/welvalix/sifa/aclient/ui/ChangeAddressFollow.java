/*
 * Shows and submits the 随亲生活 residence-change application form. onCreate fills the name and
 * today's date from the locally stored user record and wires the submit button and a Handler. It
 * then asks the service for the stored file record with what 2, so the reply can pre-fill and lock
 * the old address. The button checks the fields in a fixed order and, once the photo count check
 * passes, shows a spinner that cannot be cancelled and calls uploadThread, which sends the form to
 * the same handler under what 1. Field values pass from the click listener to the worker thread
 * through instance fields.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.DateTime;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.util.ToastUtil;

/** 随亲生活居住地变更申请
 */
public class ChangeAddressFollow extends MediaParent {
    private DatabaseHelper dbHelper;
    private Handler handler;
    private TextView activityTitle;
    private Button uploadButton;
    private ProgressDialog progressDialog = null;

    //所需字段
    private String phone;//申请人手机号


    private TextView et_uName;
    private TextView et_applicatTime;
    private EditText et_oldAddress;
    private EditText et_newAddress;
    private EditText et_changeReason;
    private EditText et_relName;
    private EditText et_relRelation;
    private EditText et_relAddress;
    private EditText et_relPolity;
    private EditText et_relJob;


    //输入内容
    private String uName;//姓名
    private String applicatTime;//申请时间
    private String oldAddress;//原居住地地址
    private String newAddress;//新居住地地址
    private String changeReason;//居住地变更原因
    private String relName;//随亲姓名
    private String relRelation;//随亲与社区矫正对象关系
    private String relAddress;//随亲家庭地址
    private String relPolity;//随亲政治面貌
    private String relJob;//随亲就业情况

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.changeaddressfollow, 1);
        dbHelper = new DatabaseHelper(this);
        // Name and phone come from the local database's user record; phone is kept only for the
        // request's phone key, since the form has no phone box.
        UserInfo userInfo = dbHelper.getUserInfo();
        phone = userInfo.getTelphone();
        uName = userInfo.getUserName();
        et_uName = findViewById(R.id.caf_username);
        et_uName.setText(uName);//username
        // Application time is today's date and is only displayed; it is not put into the submitted
        // map.
        applicatTime = new DateTime().getDate();
        et_applicatTime = findViewById(R.id.caf_time);
        et_applicatTime.setText(applicatTime);//time
        et_oldAddress = findViewById(R.id.caf_oldaddress);
        et_newAddress = findViewById(R.id.caf_newaddress);
        et_changeReason = findViewById(R.id.caf_changereason);
        et_relName = findViewById(R.id.caf_relname);
        et_relRelation = findViewById(R.id.caf_relrelation);
        et_relAddress = findViewById(R.id.caf_reladdress);
        et_relPolity = findViewById(R.id.caf_relpoltity);
        et_relJob = findViewById(R.id.caf_reljob);
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("随亲生活居住地变更申请");
        uploadButton = findViewById(R.id.caf_applybutton);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Values are read again on every click, so the worker thread sends what is on
                // screen at the moment of submission; the change-reason box is not read because
                // the request always sends the code 04.
                oldAddress = et_oldAddress.getText().toString();
                newAddress = et_newAddress.getText().toString();
                relName = et_relName.getText().toString();
                relRelation = et_relRelation.getText().toString();
                relAddress = et_relAddress.getText().toString();
                relPolity = et_relPolity.getText().toString();
                relJob = et_relJob.getText().toString();
                // Checks run one at a time and only the first empty field is reported, so this
                // order decides which message the user sees; a field holding only spaces passes,
                // because the test is exact equality with the empty string.
                if ("".equals(oldAddress)) {
                    ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "请输入原居住地详细地址！");
                } else if ("".equals(newAddress)) {
                    ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "请输入新居住地的详细地址！");
                } else if ("".equals(relName)) {
                    ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "请输入随亲姓名！");
                } else if ("".equals(relAddress)) {
                    ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "请输入随亲家庭地址！");
                } else if ("".equals(relPolity)) {
                    ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "请输入随亲政治面貌！");
                } else if ("".equals(relJob)) {
                    ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "请输入随亲就业情况！");
                } else if ("".equals(relRelation)) {
                    ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "请输入随亲与社区矫正对象关系！");
                } else if (countFile(90) <= 0) {
                    ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "请自拍一张图片！");
                } else {
                    // The dialog cannot be cancelled, so the user stays blocked until the handler
                    // receives a message and dismisses it.
                    progressDialog = new ProgressDialog(ChangeAddressFollow.this);
                    progressDialog.setTitle("申请中");
                    progressDialog.setMessage("正在申请,请稍候！");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    uploadThread();
                }
            }
        });
        // One handler serves both requests, told apart by msg.what: 1 for the submission reply, 2
        // for the file record lookup; the dialog is dismissed on every message, including the what
        // 2 lookup.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PubData result;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                //更新ui
                result = (PubData) msg.obj;
                switch (msg.what) {
                    case 1:
                        // Both the outer PubData code and the OCODE inside its data map must be 00
                        // for success; OCODE 02 means the personnel file is missing and also
                        // closes the screen, while any other OCODE keeps the form open for a
                        // retry.
                        if (result != null && "00".equals(result.getCode())) {
                            if ("00".equals(result.getData().get("OCODE"))) {
                                ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "申请成功");
                                // FNID from the reply identifies the saved application;
                                // startUpload is called with it before finish so the attachments
                                // go up under that id.
                                String fnid = (String) result.getData().get("FNID");
                                //同时上传文件
                                startUpload(fnid);
                                finish();
                            } else if ("02".equals(result.getData().get("OCODE"))) {
                                ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "你的人员档案不存在，请与管理员联系！");
                                finish();
                            } else {
                                ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, "申请失败，请重新申请");
                            }

                        } else {
                            // When the outer code fails, the server's message is shown, falling
                            // back to a generic text when no result came back.
                            ToastUtil.showMsg2Bottom(ChangeAddressFollow.this, result != null ? result.getMsg() : "申请失败，请重新申请");
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 2:
                        if (result != null && "00".equals(result.getCode())) {
                            Object fixedAddress_obj = result.getData().get("FIXED_ADDRESS");
                            // String.valueOf turns a missing FIXED_ADDRESS into the text null,
                            // which is why the check below rejects the literal null as well as
                            // blank text.
                            String fixedAddress=String.valueOf(fixedAddress_obj);
                            if (fixedAddress != null && fixedAddress.trim().length() > 0&&!"null".equals(fixedAddress)) {
                                //获取默认的地址
                                et_oldAddress.setText(fixedAddress);
                                // With a stored address the old-address box is filled and
                                // disabled, so the user cannot send a different original address.
                                et_oldAddress.setEnabled(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        PubCommonServiceImpl ps = new PubCommonServiceImpl();
        Map<String, Object> map = new HashMap();
        // Sent with an empty map and what 2; the reply lands in case 2 above, so the handler must
        // exist before this call.
        ps.loadData(map, "SQL_SF_GETEMPLOYEE_FILE", handler, 2);


    }

    /**
     * Builds the request on a new thread from the fields captured at click time; changeReason is
     * fixed at 04, which the detail screen shows as 随亲生活, and the three organisation entries are
     * each sent as 00.
     */
    public void uploadThread() {
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("phone", phone);
                map.put("oldAddress", oldAddress);
                map.put("newAddress", newAddress);
                map.put("changeReason", "04");
                map.put("relName", relName);
                map.put("relRelation", relRelation);
                map.put("relAddress", relAddress);
                map.put("relPolity", relPolity);
                map.put("relJob", relJob);
                String orgnizationName = "00";
                map.put("orgnizationName", orgnizationName);
                String orgAddress ="00";
                map.put("orgAddress",orgAddress );
                String orgTel = "00";
                map.put("orgTel", orgTel);
                // The service is built on WelcomeActivity's static instance rather than this
                // activity; the reply still goes to this screen's handler as what 1.
                PubCommonServiceImpl ps = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
                ps.loadData(map, "SF_CLIENT_PKS.SAVE_CHANGEADDR_BI_INFO", handler, 1);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
