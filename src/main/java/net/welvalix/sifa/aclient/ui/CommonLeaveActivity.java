/*
 * Builds and submits a leave application form, pre-filling the user's phone and name from the
 * local database and defaulting the application, start and end dates to today. Date fields open a
 * day-only picker through selectTime, and any change to the start or end date recomputes the
 * duration label. The submit button runs apply, which copies every field into the s-prefixed
 * string fields, checks the required ones and then calls uploadThread to send a map to the remote
 * service. The service answers through the Handler built in initHandler. That handler shows the
 * result, dismisses the progress dialog and closes the screen on the outcomes it accepts.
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

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.gyf.barlibrary.ImmersionBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 探亲申请
 */
public class CommonLeaveActivity extends MediaParent implements View.OnClickListener {
    private Button uploadbtn;
    /**
     * Editable inputs whose text apply copies into the matching s-prefixed strings below just
     * before validation and upload.
     */
    private EditText activityScope, familyAddress, targetAddress, vistorName,
            relationship, workDepartment, polityStatus, leaveReason,
            profession;
    /**
     * Display-only views; the date views and spinner are tapped to open pickers, while duration
     * only shows the computed day count.
     */
    private TextView starttime, endtime, spinner, username, duration, applytime;
    /**
     * Snapshot of the form taken by apply; uploadThread reads these fields rather than the views,
     * so apply must run first.
     */
    private String sactivityScope, sfamilyAddress, stargetAddress, svistorName,
            srelationship, sworkDepartment, spolityStatus, sleaveReason,
            susername, sduration;
    /**
     * Created in apply only once validation passes; the Handler dismisses it, so a response is
     * expected only after a dialog exists.
     */
    private ProgressDialog progressDialog = null;
    private SelectAdapter selectAdapter;
    private Calendar calendar;
    /**
     * Start date parts, kept separately so the picker can reopen on the last chosen start date;
     * the month is zero-based as Calendar uses it.
     */
    private int sYear;
    private int sMonth;
    private int sDay;
    /**
     * End date parts, zero-based month, used like the start fields.
     */
    private int eYear;
    private int eMonth;
    private int eDay;
    /**
     * Application date parts, zero-based month, used like the start fields.
     */
    private int aYear;
    private int aMonth;
    private int aDay;
    private Handler handler;
    /**
     * startdayString and enddayString mirror the start and end text views and feed the duration
     * calculation; phone is read once in onCreate.
     */
    private String startdayString, enddayString, phone, sprofession;
    private DatabaseHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent receives the layout plus a flag and a mode value that it handles itself.
        super.onCreate(savedInstanceState, R.layout.commonleave,
                true, 1);

        // 透明状态栏
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .statusBarDarkFont(true).init();

        // 实例化类
        dbHelper = new DatabaseHelper(this);

        //用户信息
        UserInfo userInfo = dbHelper.getUserInfo();
        // Phone and name are read here, before initView and initData, because initData writes
        // susername into the name view and uploadThread sends phone.
        phone = userInfo.getTelphone();
        susername = userInfo.getUserName();
        // Order matters: views must be looked up before initData fills them and before
        // initListener attaches click handling, and the Handler must exist before any submit can
        // return a response.
        initView();
        initData();
        initListener();
        initHandler();
    }

    /**
     * 实例化页面
     */
    private void initView() {

        uploadbtn = (Button) findViewById(R.id.applybtn);
        starttime = (TextView) findViewById(R.id.start_time_edit);
        endtime = (TextView) findViewById(R.id.c_end_time_edit);
        username = (TextView) findViewById(R.id.xingming);
        applytime = (TextView) findViewById(R.id.time_edit);
        activityScope = (EditText) findViewById(R.id.area_edit);
        familyAddress = (EditText) findViewById(R.id.home_edit);
        targetAddress = (EditText) findViewById(R.id.des_edit);
        vistorName = (EditText) findViewById(R.id.v_name_edit);
        relationship = (EditText) findViewById(R.id.rela_edit);
        workDepartment = (EditText) findViewById(R.id.unit_edit);
        polityStatus = (EditText) findViewById(R.id.face_edit);
        leaveReason = (EditText) findViewById(R.id.cause_edit);
        duration = (TextView) findViewById(R.id.howlongButton);
        spinner = (TextView) findViewById(R.id.goouttype);
        profession = (EditText) findViewById(R.id.pfo_edit);
    }

    /**
     * 注册事件
     */
    private void initListener() {
        starttime.setOnClickListener(this);
        endtime.setOnClickListener(this);
        applytime.setOnClickListener(this);
        spinner.setOnClickListener(this);
        uploadbtn.setOnClickListener(this);
    }

    /**
     * 初始化加载数据
     */
    private void initData() {
        username.setText(susername);
        calendar = Calendar.getInstance(Locale.CHINA);
        // All three dates start as today, so a new form shows the same date in each field and the
        // initial duration is computed from equal start and end dates.
        eYear = sYear = aYear = calendar.get(Calendar.YEAR);
        eMonth = sMonth = aMonth = calendar.get(Calendar.MONTH);
        eDay = sDay = aDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months run 0 to 11, so one is added for display; a MONTH value of 2 is shown as
        // the third month.
        applytime.setText(aYear + "-" + CommUtils.getDateInt2Str((aMonth + 1))
                + "-" + CommUtils.getDateInt2Str(aDay));

        starttime.setText(sYear + "-" + CommUtils.getDateInt2Str((sMonth + 1)) + "-"
                + CommUtils.getDateInt2Str(sDay));
        endtime.setText(eYear + "-" + CommUtils.getDateInt2Str((eMonth + 1)) + "-"
                + CommUtils.getDateInt2Str(eDay));

        startdayString = starttime.getText().toString();
        enddayString = endtime.getText().toString();
        // The duration is derived from the two displayed date strings, so it is only as current as
        // the last time those texts were read.
        sduration = CommUtil.getBetwenDays(startdayString, enddayString);

        duration.setText(sduration);

        // The leave type picker is bound to the spinner view; it is given the code list name and
        // the pattern 2\d{2}, which matches any three-character code starting with 2, and apply
        // later reads the chosen value from it.
        selectAdapter = new SelectAdapter(this, spinner, "PAR_SF_LEAVETYPE", "2\\d{2}");
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PubData pd = (PubData) msg.obj;
                // Success needs two levels: the transport code on PubData must be "00", and then
                // OCODE inside its data map decides the outcome.
                if (pd != null && "00".equals(pd.getCode())) {
                    // OCODE "00" shows success, passes OUTID to startUpload and closes the screen;
                    // "02" shows the server's ORES text and also closes; any other value keeps the
                    // form open so the user can retry.
                    if ("00".equals(pd.getData().get("OCODE"))) {
                        ToastUtil.showMsg2Bottom(CommonLeaveActivity.this,
                                "申请成功");
                        String ID = String.valueOf(pd.getData().get("OUTID"));
                        startUpload(ID);
                        finish();
                    } else if ("02".equals(pd.getData().get("OCODE"))) {
                        ToastUtil.showMsg2Bottom(CommonLeaveActivity.this,
                                String.valueOf(pd.getData().get("ORES")));
                        finish();
                    } else {
                        ToastUtil.showMsg2Bottom(CommonLeaveActivity.this,
                                "申请失败，请重新申请!");
                    }

                } else {
                    // A null message object or a non-"00" code shows the server message when there
                    // is one, otherwise a generic failure text.
                    ToastUtil.showMsg2Bottom(CommonLeaveActivity.this,
                            pd != null ? pd.getMsg() : "申请失败，请重新申请!");
                }

                // The dialog is dismissed on every path, including after finish(), so it never
                // stays on screen once a reply arrives.
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.applybtn:
                // The keyboard is hidden first so the toasts from validation are not covered.
                hideSoftKeyboard();
                apply();
                break;
            case R.id.goouttype:
                selectAdapter.showDialog();
                break;
            case R.id.start_time_edit:
                // Each date view passes its own type code so selectTime knows which stored date to
                // show and which fields to update.
                selectTime(2);
                break;
            case R.id.c_end_time_edit:
                selectTime(3);
                break;
            case R.id.time_edit:
                selectTime(1);
                break;
            default:
                break;
        }
    }

    /**
     * 提交申请
     */
    private void apply() {
        sactivityScope = activityScope.getText().toString();
        sfamilyAddress = familyAddress.getText().toString();
        stargetAddress = targetAddress.getText().toString();
        svistorName = vistorName.getText().toString();
        srelationship = relationship.getText().toString();
        sworkDepartment = workDepartment.getText().toString();
        spolityStatus = polityStatus.getText().toString();
        sleaveReason = leaveReason.getText().toString();
        // The name is re-read from its view, so the value sent is whatever the view displays,
        // normally the name loaded in onCreate.
        susername = username.getText().toString();
        sduration = duration.getText().toString();
        sprofession = profession.getText().toString();

        // Checks run in a fixed order and only the first missing field is reported; family
        // address, visitor name, relationship, department, political status and profession are
        // never required.
        if ("".equals(sactivityScope)) {
            ToastUtil.showMsg2Bottom(this, "请输入您的活动范围！");
        } else if ("".equals(stargetAddress)) {
            ToastUtil.showMsg2Bottom(this, "请输入外出地址！");
        } else if ("".equals(sleaveReason)) {
            ToastUtil.showMsg2Bottom(this, "请输入外出事由！");
        } else if ("".equals(startdayString)) {
            ToastUtil.showMsg2Bottom(this, "请选择开始时间！");
        } else if ("".equals(enddayString)) {
            ToastUtil.showMsg2Bottom(this, "请选择结束时间！");
        } else if ("".equals(sduration) || "几".equals(sduration)) {
            ToastUtil.showMsg2Bottom(this, "请输入一共几天！");
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("申请中");
            progressDialog.setMessage("正在申请,请稍候！");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Called only after the dialog is shown, because the Handler dismisses it when the
            // service replies.
            uploadThread();
        }
    }

    /**
     * 提交数据
     */
    public void uploadThread() {
        Map<String, Object> map = new HashMap<>();
        // User and company ids are read from the shared application database at send time rather
        // than from the UserInfo loaded in onCreate.
        map.put("USER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        map.put("COM_ID", CrashApplication.getDb().getUserInfo().getCompId());
        map.put("phone", phone);
        map.put("sactivityScope", sactivityScope);
        map.put("sfamilyAddress", sfamilyAddress);
        map.put("stargetAddress", stargetAddress);
        map.put("svistorName", svistorName);
        map.put("srelationship", srelationship);
        map.put("sprofession", sprofession);
        map.put("sworkDepartment", sworkDepartment);
        map.put("spolityStatus", spolityStatus);
        map.put("sleaveReason", sleaveReason);
        // Dates are sent without separators, so a displayed YYYY-MM-DD becomes YYYYMMDD; the dates
        // are taken from the views, not from the cached strings.
        map.put("startday", starttime.getText().toString().replaceAll("-", ""));
        map.put("endday", endtime.getText().toString().replaceAll("-", ""));
        map.put("sduration", sduration);
        map.put("sapplytime", applytime.getText().toString().replaceAll("-", ""));
        map.put("susername", susername);

        map.put("gooutType", selectAdapter.getValue());
        // The request goes to the named stored procedure with the shared handler and what code 1,
        // and the reply is handled in initHandler; the service is built from the static
        // WelcomeActivity reference.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map, "SF_CLIENT_PKS.SAVE_LEAVE_INFO", handler, 1);
    }

    /**
     * 选择时间 指定的日期
     *
     * @param type (1：申请时间  2：开始时间  3：结束时间)
     */
    private void selectTime(final int type) {
        // A fresh Calendar is seeded from the stored date for the given type, so the picker opens
        // on the last chosen value; an unknown type leaves it at the current time with an empty
        // title.
        final Calendar c = Calendar.getInstance();
        String title;
        switch (type) {
            case 1:
                c.set(Calendar.YEAR, aYear);
                c.set(Calendar.MONTH, aMonth);
                c.set(Calendar.DAY_OF_MONTH, aDay);
                title = "申请时间";
                break;
            case 2:
                c.set(Calendar.YEAR, sYear);
                c.set(Calendar.MONTH, sMonth);
                c.set(Calendar.DAY_OF_MONTH, sDay);
                title = "开始时间";
                break;
            case 3:
                c.set(Calendar.YEAR, eYear);
                c.set(Calendar.MONTH, eMonth);
                c.set(Calendar.DAY_OF_MONTH, eDay);
                title = "结束时间";
                break;
            default:
                title = "";
                break;
        }
        // 时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The same Calendar c is reused to split the chosen Date into year, month and day
                // for the type fixed when the picker was opened.
                c.setTime(date);
                switch (type) {
                    case 1:
                        aYear = c.get(Calendar.YEAR);
                        aMonth = c.get(Calendar.MONTH);
                        aDay = c.get(Calendar.DAY_OF_MONTH);
                        applytime.setText(aYear + "-"
                                + CommUtils.getDateInt2Str((aMonth + 1)) + "-"
                                + CommUtils.getDateInt2Str(aDay));
                        break;
                    case 2:
                        sYear = c.get(Calendar.YEAR);
                        sMonth = c.get(Calendar.MONTH);
                        sDay = c.get(Calendar.DAY_OF_MONTH);
                        starttime.setText(sYear + "-"
                                + CommUtils.getDateInt2Str((sMonth + 1)) + "-"
                                + CommUtils.getDateInt2Str(sDay));
                        // Changing the start date re-reads both texts and recomputes the duration,
                        // so the label always matches the latest pair of dates.
                        startdayString = starttime.getText().toString();
                        enddayString = endtime.getText().toString();
                        sduration = CommUtil.getBetwenDays(startdayString, enddayString);
                        duration.setText(sduration);
                        break;
                    case 3:
                        eYear = c.get(Calendar.YEAR);
                        eMonth = c.get(Calendar.MONTH);
                        eDay = c.get(Calendar.DAY_OF_MONTH);
                        endtime.setText(eYear + "-"
                                + CommUtils.getDateInt2Str((eMonth + 1)) + "-"
                                + CommUtils.getDateInt2Str(eDay));
                        // Same recalculation as for the start date, now driven by the new end
                        // date.
                        startdayString = starttime.getText().toString();
                        enddayString = endtime.getText().toString();
                        sduration = CommUtil.getBetwenDays(startdayString, enddayString);
                        duration.setText(sduration);
                        break;
                }
            }
        })
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, true, false, false, false})
                .setTitleText(title)
                .setCancelText("取消")
                .setSubmitText("确定")
                .isCenterLabel(false)
                .isCyclic(true)
                .setDate(c)
                .build();
        pvTime.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once and consumes the key, so an unsaved form is dropped
        // without a prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The status bar styling set up in onCreate is released here.
        ImmersionBar.with(this).destroy();
    }
}
