/*
 * Collects one work-history entry (a start date, an end date, the employer and the position) and
 * sends it to the backend procedure that adds a resume record. The start and end dates each keep
 * their own picker state in separate year/month/day fields. A flag passed to one shared picker
 * method chooses which set is used. Submission checks every field, strips the dashes from both
 * dates and posts the reply to the handler from initHandler. On success that handler sets result
 * code 1111 and closes the screen.
 */
package net.welvalix.sifa.aclient.ui.check_in;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class AddJlActivity extends BaseActivity implements View.OnClickListener {
    private TextView commit;
    private Handler mHandler;
    private TextView tvResumeStartTime, tvResumeEndTime;
    private EditText etResumeUnit, etResumeJob;
    /**
     * The s-prefixed fields hold the last picked start date and the e-prefixed fields the end
     * date. Months are zero-based as in Calendar, and -1 marks a date not yet picked.
     */
    private int sYear = -1, sMonth = -1, sDay = -1, eYear = -1, eMonth = -1, eDay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_jl);
        initHandler();
        initView();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Same success rule as the family form: call code "00" and OUT_CODE "01". Any
                // other OUT_CODE leaves the form open without a message.
                if (msg.what == 1) {
                    PubData pdl = (PubData) msg.obj;
                    if (pdl != null && pdl.getCode().equals("00")) {
                        Map<String, Object> data = pdl.getData();
                        String outCode = (String) data.get("OUT_CODE");
                        if (outCode.equals("01")) {
                            ToastUtil.showMsg2Bottom(AddJlActivity.this, "添加成功");
                            setResult(1111);
                            finish();
                        }
                    } else {
                        ToastUtil.showMsg2Bottom(AddJlActivity.this, "接口请求异常");
                    }
                }
            }
        };
    }

    private void initView() {
        tvResumeStartTime = (TextView) findViewById(R.id.tv_resume_startTime);
        tvResumeEndTime = (TextView) findViewById(R.id.tv_resume_endTime);
        etResumeUnit = (EditText) findViewById(R.id.et_resume_unit);
        etResumeJob = (EditText) findViewById(R.id.et_resume_job);
        commit = (TextView) findViewById(R.id.commit);
        tvResumeStartTime.setOnClickListener(this);
        tvResumeEndTime.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_resume_startTime:
                // The stored values go in by value to seed the picker, and the isStart flag is
                // what tells the listener which set of fields to write back.
                selectBir(sYear, sMonth, sDay, true);
                break;
            case R.id.tv_resume_endTime:
                selectBir(eYear, eMonth, eDay, false);
                break;
            case R.id.commit:
                commitResume();
                break;
        }
    }

    /**
     * All four fields are required and are checked in order, stopping at the first blank one with
     * its own toast.
     */
    private void commitResume() {
        String startTime = tvResumeStartTime.getText().toString();
        if (startTime == null || startTime.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请选择开始时间");
            return;
        }
        String endTime = tvResumeEndTime.getText().toString();
        if (endTime == null || endTime.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请选择结束时间");
            return;
        }
        String unit = etResumeUnit.getText().toString();
        if (unit == null || unit.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请填写所在单位");
            return;
        }
        String job = etResumeJob.getText().toString();
        if (job == null || job.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请填写职务（职业）");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("IEMPFILEID", CrashApplication.getDb().getUserInfo().getEmployeeFileId());
        // Dashes are removed from the displayed date, so text like 2010-09-01 is sent as 20100901.
        params.put("ISTART_DATE", startTime.replaceAll("-", ""));
        params.put("IEND_DATE", endTime.replaceAll("-", ""));
        params.put("IENTERPRISE", unit);
        params.put("IPOSITION", job);
        // The reply returns to mHandler under what 1, the only message tag the handler acts on.
        PubCommonServiceImpl loadData = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        loadData.loadData(params, "SF_LHC_EXAM_CLIENT_PKS.RESUME_ADD", mHandler, 1);

    }

    private void selectBir(int year, int month, int day, boolean isStart) {
        hideSoftKeyboard();
        // Starts at today unless all three passed values are set, in which case the picker reopens
        // on the earlier choice.
        Calendar c = Calendar.getInstance();
        if (year != -1 && month != -1 && day != -1) {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
        }
        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                c.setTime(date);
                // Writes to the start or end fields and text view according to the flag captured
                // from the call. The parameters year, month and day themselves are not updated.
                if (isStart) {
                    sYear = c.get(Calendar.YEAR);
                    sMonth = c.get(Calendar.MONTH);
                    sDay = c.get(Calendar.DAY_OF_MONTH);
                    // Adding one to the month turns Calendar's 0-11 into 1-12 for display. Picking
                    // 1 September 2010 stores sMonth 8 and shows month 9.
                    tvResumeStartTime.setText(sYear + "-" + CommUtils.getDateInt2Str(sMonth + 1) + "-" + CommUtils.getDateInt2Str(sDay));
                } else {
                    eYear = c.get(Calendar.YEAR);
                    eMonth = c.get(Calendar.MONTH);
                    eDay = c.get(Calendar.DAY_OF_MONTH);
                    tvResumeEndTime.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1) + "-" + CommUtils.getDateInt2Str(eDay));
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})//显示到年月日
                .setTitleText("选择出生年月日")
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setDate(c)//开始时间
                .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label
                .isCyclic(true)//设置是否循环滚动
                .build();
        timePickerView.show();
    }
}
