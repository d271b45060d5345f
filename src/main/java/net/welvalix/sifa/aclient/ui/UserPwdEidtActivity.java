/*
 * Lets the signed-in user change their password. onCreate reads the stored user from the local
 * user database, shows their phone number and wires the change button. A click checks the fields
 * and the new-password pattern, asks for confirmation, then shows a progress dialog and sends the
 * old and new passwords to the LOGIN_PKS.MODIFY_VALID service along with the activity's handler.
 * The handler closes the dialog and reports the service's answer; on success it also writes the
 * new password back to the local database. newpwd carries the value read on click through to that
 * reply.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.sqlite.UserInfoDB;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class UserPwdEidtActivity extends BaseActivity {
    private ProgressDialog progressDialog = null;
    private TextView activityTitle, terminalCode;
    private ImageButton pwdeditbtn;
    /**
     * User row read once in onCreate; its phone number is both the displayed terminal code and the
     * key used to update the stored password.
     */
    private UserInfo self;
    private EditText oldPassword, newPasswrod;
    /**
     * Assigned at the end of onCreate. The click path only hands it to the service after the user
     * confirms, and by then it is already set.
     */
    private Handler handler = null;
    /**
     * New password as read at click time, kept so the reply handler can show it and store it
     * locally.
     */
    private String newpwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editpwd);
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("密码修改");
        terminalCode = this.findViewById(R.id.terminalCode);
        pwdeditbtn = this.findViewById(R.id.pwdeditbtn);
        oldPassword = this.findViewById(R.id.oldPassword);
        newPasswrod = this.findViewById(R.id.newPassword);
        oldPassword.setInputType(129);//设置输入框中的内容为隐文本
        newPasswrod.setInputType(129);

        // The user is loaded before the button is wired because both the validation and the
        // success path use self.getTelphone().
        UserInfoDB db = DatabaseHelper.getUserInfoDb();
        self = db.getUserInfo();
        terminalCode.setText(self.getTelphone());
        pwdeditbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newpwd = newPasswrod.getText().toString();
                // Accepts 8 to 20 characters drawn only from letters, digits and #@!~%^&*, with at
                // least one of each kind; for example "abc12345#" (9 chars, letter, digit, '#')
                // matches, while "abcdefgh1" has no symbol and is rejected.
                String pwd = "((?=.*[a-zA-Z])(?=.*\\d)(?=.*[#@!~%^&*])[a-zA-Z\\d#@!~%^&*]{8,20})";
                Pattern _pattern = Pattern.compile(pwd);
                Matcher _matcher = _pattern.matcher(newpwd);
                Boolean isPwd = _matcher.matches();
                LoggerUtils.i("newPwd=******");
                // Checks run in this order and stop at the first failure with a toast, so an empty
                // field is reported before a bad format.
                if (self.getTelphone().length() == 0) {
                    ToastUtil.showMsg2Bottom(UserPwdEidtActivity.this, "手机号不能为空！");
                    return;
                } else if ("".equals(oldPassword.getText().toString())) {
                    ToastUtil.showMsg2Bottom(UserPwdEidtActivity.this, "原密码不能为空！");
                    return;
                } else if ("".equals(newpwd)) {
                    ToastUtil.showMsg2Bottom(UserPwdEidtActivity.this, "新密码不能为空！");
                    return;
                } else if (!isPwd) {
                    ToastUtil.showMsg2Bottom(UserPwdEidtActivity.this, "密码必须由8-20位英文字母、数字及特殊符号组成!");
                    return;
                } else {
                    // Nothing is sent until the user confirms; the cancel button only closes the
                    // dialog.
                    new AlertDialog.Builder(UserPwdEidtActivity.this).setTitle("密码修改").setMessage("你确定修改密码吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("NEWPWD", newpwd);
                            map.put("OLDPWD", oldPassword.getText().toString());
                            // The progress dialog is shown before the request starts so the
                            // handler has a dialog to dismiss when the reply arrives.
                            UserPwdEidtActivity.this.progressDialog = ProgressDialog.show(UserPwdEidtActivity.this, "用户密码修改", "正在修改用户密码,请稍候！");
                            // The handler ignores message.what, so every message it receives is
                            // treated as this reply.
                            new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
                                    .loadData(map, "LOGIN_PKS.MODIFY_VALID", handler, 1);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // 结束对话框
                UserPwdEidtActivity.this.progressDialog.dismiss();
                PubData pubData = (PubData) message.obj;
                // Codes "00" and "01" count as a delivered reply; a null reply shows a generic
                // failure, and any other code shows the server's message.
                if (pubData == null ||!("00".equals(pubData.getCode()) || "01".equals(pubData.getCode()))) {
                    ToastUtil.showMsg2Bottom(UserPwdEidtActivity.this, pubData == null ? "修改失败！" : pubData.getMsg());
                } else if ("0".equals(pubData.getData().get("OCODE"))) {
                    ToastUtil.showMsg2Bottom(UserPwdEidtActivity.this, "修改成功,您的新密码为" + newpwd);
                    UserInfoDB db = DatabaseHelper.getUserInfoDb();
                    // Keeps the locally stored password in step with the server for this phone
                    // number.
                    db.updateUserPwd(self.getTelphone(), newpwd);
                } else {
                    ToastUtil.showMsg2Bottom(UserPwdEidtActivity.this, "修改失败！" + pubData.getData().get("ORES"));
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single item gets id Menu.FIRST, which onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.FIRST, 1, "返回主菜单");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                // Returns to WelcomeActivity and finishes this screen so it is not left on the
                // back stack.
                Intent intent = new Intent();
                intent.setClass(UserPwdEidtActivity.this, WelcomeActivity.class);
                UserPwdEidtActivity.this.startActivity(intent);
                UserPwdEidtActivity.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen and returns true, so the default key handling does not run.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
