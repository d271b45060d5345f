/*
 * Collects a special-leave application and submits it on a background thread. onCreate loads the
 * stored user's name and phone. It prefills the start and out dates with today and the end date
 * with tomorrow. It wires the three date fields so that focusing any one of them opens a shared
 * date picker, and btnopt decides which field the picked date is written to. The submit button
 * checks the fields, shows a progress dialog and calls uploadThread. The service reply comes back
 * through handler, which shows a toast, dismisses the dialog and may close the screen.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.gyf.barlibrary.ImmersionBar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.util.ToastUtil;

public class SpecialLeaveActivity extends AppCompatActivity {

    /**
     * The s-prefixed strings hold the values sent to the server. The three dates are stored as
     * year, month and day digits with no separators, while their fields show the same date with
     * dashes.
     */
    private String suserName, sstartTime, sleaveReason, s_endtime,
            soutTime, soutOrganization, sorganizationAddress, sorganizationTel, phone;
    private EditText startTime, leaveReason, outTime, outOrganization,
            organizationAddress, organizationTel, endtime;
    private DatabaseHelper dbHelper;
    private TextView userName, spinner;
    private ProgressDialog progressDialog = null;
    private SelectAdapter selectAdapter;
    private Calendar calendar;
    private StringBuilder reqxml = null;
    /**
     * Tells onDateSet which field to fill: 0 is start, 1 is end, 2 is out. It starts at -1, and
     * while it is -1 a picked date only updates mYear, mMonth and mDay.
     */
    private int btnopt = -1;
    /**
     * Shared date state, seeded with today in onCreate and overwritten by every picked date.
     * onCreateDialog reads it when it builds a picker.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private Button uploadbtn;
    private Handler handler;
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // DatePicker months are 0-based, so 1 is added before formatting. Month and day are
            // zero-padded to two digits. For example, month index 2 and day 5 become "03" and
            // "05", so the stored value is the year followed by 0305 and the field shows
            // year-03-05.
            String mm = String.valueOf(mMonth + 1);
            if ((mMonth + 1) < 10) {
                mm = "0" + (mMonth + 1);
            } else if ((mMonth + 1) > 12) {
                mm = "01";
            }
            String dd = String.valueOf(mDay);
            if (mDay < 10) {
                dd = "0" + mDay;
            }

            // Writes the compact form into the field variable that gets uploaded and the dashed
            // form into the matching EditText.
            if (btnopt == 0) {
                sstartTime = mYear + mm + dd;// 赋时间值
                startTime.setText(mYear + "-" + mm + "-" + dd);
            } else if (1 == btnopt) {
                s_endtime = mYear + mm + dd;// 赋时间值
                endtime.setText(mYear + "-" + mm + "-" + dd);
            } else if (2 == btnopt) {
                soutTime = mYear + mm + dd;// 赋时间值
                outTime.setText(mYear + "-" + mm + "-" + dd);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specialleave);
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        dbHelper = new DatabaseHelper(this);
        // The user record is read through the static getUserInfoDb accessor. Its phone is kept
        // only for the upload, and its name prefills the name view.
        UserInfo user = DatabaseHelper.getUserInfoDb().getUserInfo();
        phone = user.getTelphone();
        suserName = user.getUserName();
        uploadbtn = (Button) findViewById(R.id.applybtn);
        userName = (TextView) findViewById(R.id.s_name_edit);
        userName.setText(suserName);
        startTime = (EditText) findViewById(R.id.s_time_edit);
        leaveReason = (EditText) findViewById(R.id.s_cause_edit);
        outTime = (EditText) findViewById(R.id.out_time_edit);
        outOrganization = (EditText) findViewById(R.id.s_unit_edit);
        organizationAddress = (EditText) findViewById(R.id.s_address_edit);
        organizationTel = (EditText) findViewById(R.id.s_phone_edit);
        endtime = findViewById(R.id.s_endtime_edit);
        // 更新日期
        calendar = Calendar.getInstance(Locale.CHINA);
        // Seeds the date state with today from a China-locale calendar. updateDisplay_2(-1) then
        // fills the default dates from it.
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDisplay_2(-1);
        // TYPE_NULL stops the soft keyboard from editing these fields, so their values change only
        // through the picker.
        startTime.setInputType(InputType.TYPE_NULL);
        endtime.setInputType(InputType.TYPE_NULL);
        outTime.setInputType(InputType.TYPE_NULL);
        // 设置输入焦点弹出时间选择器
        startTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // showDialog runs first, but the picker's callback fires only after the user
                // confirms a date. By then updateDisplay_2 has already set btnopt to this field's
                // index.
                if (hasFocus) {
                    // 更新日期
                    showDialog(0);
                    updateDisplay_2(0);
                }
            }
        });
        endtime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 更新日期
                    showDialog(1);
                    updateDisplay_2(1);
                }
            }
        });
        outTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 更新日期
                    showDialog(2);
                    updateDisplay_2(2);
                }
            }
        });
        spinner = findViewById(R.id.goouttype);
        // Tapping the spinner view opens this adapter's dialog, and its getValue() result is
        // uploaded as gooutType.
        selectAdapter = new SelectAdapter(this, spinner, "PAR_SF_GOOUTTYPE", "1\\d{2}");
        // 提交申请
        handler = new Handler() {
            // Handles the PubData posted by loadData. Success needs both an outer code of "00" and
            // an OCODE of "00" in the data map. OCODE "02" shows the server's ORES text and still
            // closes the form. Any other OCODE, a non-"00" code or a null reply shows a failure
            // toast and keeps the form open for another try.
            @Override
            public void handleMessage(Message msg) {
                PubData re = (PubData) msg.obj;
                if (re != null && "00".equals(re.getCode())) {
                    if ("00".equals(re.getData().get("OCODE"))) {
                        ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this, "申请成功");
                        finish();
                    } else if ("02".equals(re.getData().get("OCODE"))) {
                        ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this, String.valueOf(re.getData().get("ORES")));
                        finish();
                    } else
                        ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this, "申请失败，请重新申请");
                } else
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this, re != null ? re.getMsg() : "申请失败，请重新申请");
                // Runs after whichever branch above was taken, closing the dialog that the submit
                // button opened.
                progressDialog.dismiss();
            }
        };
        // 上传数据
        uploadbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text fields are read again at tap time. The date strings are not read back
                // from their fields; they come from onDateSet or from the defaults.
                suserName = userName.getText().toString();
                sleaveReason = leaveReason.getText().toString();
                soutOrganization = outOrganization.getText().toString();
                sorganizationAddress = organizationAddress.getText()
                        .toString();
                sorganizationTel = organizationTel.getText().toString();
                // The checks run in this fixed order and stop at the first empty value, showing
                // one toast for it. The request is sent only when every check passes.
                if ("".equals(suserName)) {
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this,"请输入您的姓名！");
                } else if ("".equals(sstartTime)) {
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this,"请选择申请时间！");
                } else if ("".equals(sleaveReason)) {
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this,"请输入申请事由！");
                } else if ("".equals(soutTime)) {
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this,"请选择申请外出时间！");
                } else if ("".equals(soutOrganization)) {
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this,"请输入务工、学习、经商单位所在名称！");
                } else if ("".equals(sorganizationAddress)) {
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this,"请输入单位详细地址！");
                } else if ("".equals(sorganizationTel)) {
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this,"请输入联系电话！");
                } else if ("".equals(s_endtime)) {
                    ToastUtil.showMsg2Bottom(SpecialLeaveActivity.this,"请选择结束时间！");
                } else {
                    // progressDialog is assigned before the upload starts, because the handler
                    // dismisses it when the reply arrives.
                    progressDialog = ProgressDialog.show(SpecialLeaveActivity.this, "申请中", "正在申请,请稍候！");
                    uploadThread(suserName, sstartTime, sleaveReason, soutTime,
                            soutOrganization, sorganizationAddress, sorganizationTel, s_endtime);
                }
            }
        });
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAdapter.showDialog();
            }
        });
    }

    /**
     * The parameters are final so the anonymous Thread can capture them. They shadow the fields
     * with the same names.
     */
    public void uploadThread(final String suserName, final String sstartTime, final String sleaveReason,
                             final String soutTime, final String soutOrganization,
                             final String sorganizationAddress, final String sorganizationTel,
                             final String s_endtime) {
        new Thread() {
            @Override
            public void run() {
                // These keys become the parameters of the save call. gooutType is read from
                // selectAdapter at send time on the background thread.
                Map<String, Object> pm = new HashMap<String, Object>();
                pm.put("phone", phone);
                pm.put("suserName", suserName);
                pm.put("sstartTime", sstartTime);
                pm.put("sleaveReason", sleaveReason);
                pm.put("soutTime", soutTime);
                pm.put("soutOrganization", soutOrganization);
                pm.put("sorganizationAddress", sorganizationAddress);
                pm.put("sorganizationTel", sorganizationTel);
                pm.put("s_endtime", s_endtime);
                pm.put("gooutType", selectAdapter.getValue());
                // The reply is posted to handler. That handler was created in onCreate on the main
                // thread, so its handleMessage runs there and can update views.
                new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(pm, "SF_CLIENT_PKS.SAVE_SPECIALLEAVE_INFO", handler, 1);
            }

        }.start();
    }

    /** 创建日期选择对话框 */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id produces the same kind of picker with the same listener. The id matters
        // only through btnopt.
        return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
                mDay);
    }

    /**
     * 更新日期显示
     */
    private void updateDisplay_2(int sign) {
        // Cases 0 to 2 only record which field the picker will fill. Any other value fills the
        // defaults: start and out dates from the seeded date, and the end date one day later.
        switch (sign) {
            case 0:
                btnopt = 0;
                break;
            case 1:
                btnopt = 1;
                break;
            case 2:
                btnopt = 2;
                break;
            default:
                // Uses the same 0-based month shift and zero padding as onDateSet.
                String mm = String.valueOf(mMonth + 1);
                if ((mMonth + 1) < 10) {
                    mm = "0" + (mMonth + 1);
                } else if ((mMonth + 1) > 12) {
                    mm = "01";
                }
                String dd = String.valueOf(mDay);
                if (mDay < 10) {
                    dd = "0" + mDay;
                }
                sstartTime = mYear + mm + dd;// 赋时间值
                startTime.setText(mYear + "-" + mm + "-" + dd);
                soutTime = mYear + mm + dd;// 赋时间值
                outTime.setText(mYear + "-" + mm + "-" + dd);
                // The end date defaults to the day after today; add() rolls over month and year,
                // and the field shows the same date that is sent.
                Calendar next = (Calendar) calendar.clone();
                next.add(Calendar.DATE, 1);
                // %tY%<tm%<td prints a four-digit year followed by a two-digit month and day, all
                // from the one argument through "<". This matches the compact form of the other
                // dates.
                s_endtime = String.format(Locale.CHINA, "%tY%<tm%<td", next);// 赋时间值
                endtime.setText(String.format(Locale.CHINA, "%tY-%<tm-%<td", next));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the form directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in onCreate.
        ImmersionBar.with(this).destroy();
    }
}
