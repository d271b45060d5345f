/*
 * Builds a settings screen from four grouped tables of rows and checks in the background for a
 * newer app version. onCreate loads the cached user record before the rows are built, because two
 * rows show slide switches whose state comes from that user's update and auto-login flags. The
 * version query runs on a worker thread and posts message 2 to the handler. The handler's
 * showNewVersion then stores the download path and description, sets hasNewVersion and shows the
 * badge on the version row. Row taps are dispatched on the row's label text, and switch changes
 * come back through OnChanged, which writes each new value to the database and to the cached user.
 */
package net.welvalix.sifa.aclient.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.sqlite.UserInfoDB;
import com.lorroza.cus.client.pub.util.Config;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.view.SlipButton;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.update.UpdateManager;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class SetingListActivity extends BaseActivity implements
        SlipButton.OnChangedListener {
    /**
     * 帐户设置
     */
    private final static String[] ACCOUNT_ITEMS = {"密码设置", "自动登录", "升级提醒",};
    /**
     * 版本检测
     */
    private final static String[] VERSION_ITEMS = {"版本检测"};
    /**
     * 隐私与协议、客服支持
     */
    private final static String[] PRIVACY_ITEMS = {"隐私与协议", "客服支持"};
    /**
     * 关于
     */
    private final static String[] ABOUT_ITEMS = {"关于"};
    private Button exit;

    /**
     * Created by initHandler; it must exist before getnewversioninfo starts its thread, because
     * the thread passes this reference to the service.
     */
    private Handler handler = null;
    private UpdateManager apkUpdate;

    private UserInfo user = null;
    private String state = null;

    /**
     * Set only by showNewVersion; until the version reply arrives, tapping the version row reports
     * that the app is already the latest version.
     */
    private boolean hasNewVersion = false;
    /**
     * Relative download path from the version reply; the version row prepends a fixed server
     * prefix when it opens the update dialog.
     */
    private String url;
    private String versiondesc;
    private LinearLayout ll_main;
    private TableLayout tableLayout;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Assigned in getView only for the version row, so it stays null until showTable has run;
     * showNewVersion checks for that.
     */
    private TextView new_Update;

    private TextView activityTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // The order matters: initData fills user, which getView dereferences; initView finds
        // ll_main, which showTable fills; initHandler must run before getnewversioninfo hands the
        // handler to the worker thread.
        initData();
        initView();
        initListener();

        showTable();
        initHandler();
        getnewversioninfo();
    }

    private void initData() {
        apkUpdate = new UpdateManager(this);
        user = CrashApplication.getDb().getUserInfo();
    }

    private void initView() {
        exit = findViewById(R.id.exit);
        ll_main = findViewById(R.id.ll_main);

        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("系统设置");
    }

    private void initListener() {
        exit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                new AlertDialog.Builder(SetingListActivity.this)
                        .setTitle("系统退出")
                        .setMessage("你确定退出系统吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Closes the welcome screen through its static helper and then
                                // this activity.
                                WelcomeActivity.finishAct();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // 取消按钮事件  
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The handler is created in onCreate, so it runs on the main thread and showNewVersion may
        // touch views. Code 2 is the one passed to loadData in getnewversioninfo; any other code
        // is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        PubData pub = (PubData) (msg.obj);
                        showNewVersion(pub);
                        break;
                }

            }
        };
    }

    private void showNewVersion(PubData pub) {
        // For example, a server versioncode of "12" against an installed code of 11 gives 11 < 12,
        // so the badge reads NEW and hasNewVersion becomes true. Equal or lower codes store url
        // and versiondesc but leave the flag false. A missing key becomes the text "null" through
        // String.valueOf.
        if (pub != null && pub.getData() != null && !pub.getData().isEmpty()) {
            //返回不为空
            int nversion = Integer.parseInt(String.valueOf(pub.getData().get("versioncode")));
            int gversion = Config.getVerCode();
            url = String.valueOf(pub.getData().get("FILE_PATH"));
            versiondesc = String.valueOf(pub.getData().get("versiondesc"));
            if (gversion < nversion) {
                if (new_Update != null) {
                    // 0 is the value of View.VISIBLE.
                    new_Update.setVisibility(0);
                    new_Update.setText("NEW");
                }
                hasNewVersion = true;
            }
        }
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    public void showTable() {
        // The same params give each group a top margin of 10 and a bottom margin of 30; getTable
        // also applies them to each table. Groups appear in the order they are added here.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 30;
        layoutParams.topMargin = 10;
        ll_main.addView(getTable(ACCOUNT_ITEMS), layoutParams);
        ll_main.addView(getTable(VERSION_ITEMS), layoutParams);
        ll_main.addView(getTable(PRIVACY_ITEMS), layoutParams);
        ll_main.addView(getTable(ABOUT_ITEMS), layoutParams);
    }

    /**
     * Each row holds one cell from getView. The cell is given its index and the group size so it
     * can pick a top, middle or bottom background. The tableLayout field is overwritten on every
     * call.
     */
    public TableLayout getTable(String[] ITEMS) {
        tableLayout = new TableLayout(this);
        tableLayout.setLayoutParams(layoutParams);
        tableLayout.setStretchAllColumns(true);
        for (int i = 0; i < ITEMS.length; i++) {
            TableRow tableRow = new TableRow(this);
            tableRow.addView(getView(ITEMS[i], i, ITEMS.length));
            tableLayout.addView(tableRow);
        }
        return tableLayout;
    }

    /**
     * Rows are identified by comparing the label with the constant arrays, so an array entry sets
     * both the shown text and the branch the row takes.
     */
    public View getView(final String msg, final int position, final int count) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(this).inflate(R.layout.settingitem_lib, null);
        view.setBackgroundDrawable(new BitmapDrawable());
        view.setFocusable(true);
        view.setClickable(true);

        TextView tv_item = view.findViewById(R.id.tv_list_item);

        View line = view.findViewById(R.id.line);

        SlipButton slipbtn = view.findViewById(R.id.slipbtn);

        View imagelayout = view.findViewById(R.id.imagelayout);
        // The auto-login and update-reminder rows show the switch and hide the arrow image; every
        // other row does the reverse.
        if (msg.equals(ACCOUNT_ITEMS[1]) || msg.equals(ACCOUNT_ITEMS[2])) {
            imagelayout.setVisibility(View.GONE);
        } else {
            slipbtn.setVisibility(View.GONE);
        }

        // Keeps the badge view so that showNewVersion can reveal it when the reply arrives.
        if (msg.equals(VERSION_ITEMS[0]))
            new_Update = view.findViewById(R.id.new_Update);
        if (msg.equals(ACCOUNT_ITEMS[2])) {
            // Both switches treat "0" as on. An updateTag of "1" leaves the switch unchecked,
            // while null or any other value checks it. For auto-login, only "0" checks it.
            state = user.getUpdateTag();
            if (state != null
                    && state.equals("1")) {
                slipbtn.setChecked(false);
            } else {
                slipbtn.setChecked(true);
            }
            // The database field name is registered as the switch name; OnChanged uses it to tell
            // the two switches apart.
            slipbtn.SetOnChangedListener(UserInfoDB.UserInfoDB_Field.updateTag.getValue(), this);
        }
        if (msg.equals(ACCOUNT_ITEMS[1])) {
            if ("0".equals(user.getAutoLogin())) {
                slipbtn.setChecked(true);
            } else {
                slipbtn.setChecked(false);
            }
            slipbtn.SetOnChangedListener(UserInfoDB.UserInfoDB_Field.autoLogin.getValue(), this);
        }
        tv_item.setText(msg);
        tv_item.setTextSize(20);

        // The switch rows have no branch here, so tapping them outside the switch does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msg.equals(ACCOUNT_ITEMS[0])) {//密码修改
                    startActivity(new Intent(SetingListActivity.this, UserPwdEidtActivity.class));
                } else if (msg.equals(VERSION_ITEMS[0])) {//版本升级
                    if (hasNewVersion) {
                        // Passes the description and the full download address, made of the fixed
                        // prefix plus the stored relative path.
                        apkUpdate.showNoticeDialog(versiondesc, "http://server.example/" + url);
                    } else {
                        ToastUtil.showMsg2Center(SetingListActivity.this, "您已经是最新版本！");
                    }
                } else if (msg.equals(ABOUT_ITEMS[0])) {//关于
                    Intent intent = new Intent();
                    intent.setClass(SetingListActivity.this, HelpActivity.class);
                    startActivity(intent);
                } else if (msg.equals(PRIVACY_ITEMS[0])) {//隐私与协议
                    Intent intent = new Intent();
                    intent.setClass(SetingListActivity.this, DisplayWebActivity.class);
                    startActivity(intent);
                } else if (msg.equals(PRIVACY_ITEMS[1])) {//客服支持
                    Intent intent = new Intent();
                    intent.setClass(SetingListActivity.this, CustomerSupportActivity.class);
                    startActivity(intent);
                }
            }
        });

        // A one-row group, such as version or about, gets the standalone background and no
        // divider, and is returned without the wrapper layout.
        if (count == 1) {
            // 单项表格直接返回条目本身
            view.setBackgroundResource(R.drawable.default_selector_lib);
            line.setVisibility(View.GONE);
            return view;
        }

        // With count 3, position 0 is the top, 1 is the center and 2 is the bottom; with count 2,
        // 0 is the top and 1 is the bottom.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.list_top_selector_lib);
        } else if (position == (count - 1)) {
            view.setBackgroundResource(R.drawable.list_bottom_selector_lib);
            // The last row hides its divider because no row follows it.
            line.setVisibility(View.GONE);
        } else {
            view.setBackgroundResource(R.drawable.list_center_selector_lib);
        }
        layout.addView(view);
        return layout;
    }

    /**
     * Checked writes "0" and unchecked writes "1", both to the database and to the cached user, so
     * rows built later read the same state. The two checks are independent, and an unknown name
     * changes nothing.
     */
    @Override
    public void OnChanged(String strName, boolean checkState) {
        //更新开关
        if (UserInfoDB.UserInfoDB_Field.updateTag.getValue().equals(strName)) {
            if (checkState) {
                DatabaseHelper.getUserInfoDb().updateField(
                        UserInfoDB.UserInfoDB_Field.updateTag, "0");
                user.setUpdateTag("0");
            } else {
                DatabaseHelper.getUserInfoDb().updateField(
                        UserInfoDB.UserInfoDB_Field.updateTag, "1");
                user.setUpdateTag("1");
            }
        }
        //自动登录开关
        if (UserInfoDB.UserInfoDB_Field.autoLogin.getValue().equals(strName)) {
            if (checkState) {
                DatabaseHelper.getUserInfoDb().updateField(
                        UserInfoDB.UserInfoDB_Field.autoLogin, "0");
                user.setAutoLogin("0");
            } else {
                DatabaseHelper.getUserInfoDb().updateField(
                        UserInfoDB.UserInfoDB_Field.autoLogin, "1");
                user.setAutoLogin("1");
            }
        }
    }

    /**
     * 获取最新版本信息
     */
    private void getnewversioninfo() {
        // The query runs off the main thread. The service receives the handler and code 2, so its
        // result reaches handleMessage. The map asks for version info of type apk for this app's
        // name, using the query selected by sqlKey.
        new Thread() {
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("versionname", Config.getAppName(SetingListActivity.this));
                map.put("versiontype", "apk");
                map.put("sqlType", "sql");
                map.put("sqlKey", "sql_get_versioninfo_client_new");
                PubCommonServiceImpl service = new PubCommonServiceImpl();
                service.loadData(map, handler, 2);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
