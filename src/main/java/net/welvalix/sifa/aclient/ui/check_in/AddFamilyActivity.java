/*
 * Collects one family member's details in a form and sends them to the backend procedure that adds
 * a family record. Tapping the birthday field opens a year-month-day picker that remembers the
 * last choice in three int fields. Tapping the commit button checks the form and submits it. The
 * backend answer comes back on the handler built in initHandler, which has to exist before any
 * submit. On success it sets result code 1111 and closes the screen.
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

public class AddFamilyActivity extends BaseActivity implements View.OnClickListener {
    private TextView commit;
    private Handler mHandler;
    private TextView tvFamilyBir;
    private EditText etFamilyRelation, etFamilyName, etFamilyZzmm, etFamilyUnit, etFamilyJob,
            etFamilyAddress, etFamilyMobile;
    /**
     * Last picked birthday, with the month zero-based as in Calendar. -1 in each means nothing has
     * been picked yet, and the three are only ever set together.
     */
    private int year = -1, month = -1, day = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family);
        initHandler();
        initView();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 matches the tag passed to loadData in commitFamily, and the reply is a
                // single-record PubData.
                if (msg.what == 1) {
                    PubData pdl = (PubData) msg.obj;
                    if (pdl != null && pdl.getCode().equals("00")) {
                        Map<String, Object> data = pdl.getData();
                        String outCode = (String) data.get("OUT_CODE");
                        // Only OUT_CODE "01" counts as success. Any other value leaves the form
                        // open with no message, while a failed call code shows a generic error
                        // toast.
                        if (outCode.equals("01")) {
                            ToastUtil.showMsg2Bottom(AddFamilyActivity.this, "添加成功");
                            setResult(1111);
                            finish();
                        }
                    } else {
                        ToastUtil.showMsg2Bottom(AddFamilyActivity.this, "接口请求异常");
                    }
                }
            }
        };
    }

    private void initView() {
        tvFamilyBir = (TextView) findViewById(R.id.et_family_bir);
        etFamilyRelation = (EditText) findViewById(R.id.et_family_relation);
        etFamilyName = (EditText) findViewById(R.id.et_family_name);
        etFamilyZzmm = (EditText) findViewById(R.id.et_family_zzmm);
        etFamilyUnit = (EditText) findViewById(R.id.et_family_unit);
        etFamilyJob = (EditText) findViewById(R.id.et_family_job);
        etFamilyAddress = (EditText) findViewById(R.id.et_family_address);
        etFamilyMobile = (EditText) findViewById(R.id.et_family_mobile);
        commit = (TextView) findViewById(R.id.commit);
        tvFamilyBir.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_family_bir:
                selectBir();
                break;
            case R.id.commit:
                commitFamily();
                break;
        }
    }

    /**
     * Relation, name and phone are required and are checked in that order, stopping at the first
     * blank one. Political status, unit, job, address and birthday may be empty and are then sent
     * as empty strings.
     */
    private void commitFamily() {
        String relation = etFamilyRelation.getText().toString();
        if (relation == null || relation.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请填写关系");
            return;
        }
        String name = etFamilyName.getText().toString();
        if (name == null || name.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请填写姓名");
            return;
        }
        String bir = tvFamilyBir.getText().toString();
        String zzmm = etFamilyZzmm.getText().toString();
        String unit = etFamilyUnit.getText().toString();
        String job = etFamilyJob.getText().toString();
        String address = etFamilyAddress.getText().toString();
        String mobile = etFamilyMobile.getText().toString();
        if (mobile == null || mobile.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请填写联系电话");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The employee file id and company id come from the logged-in user record held in
        // CrashApplication's database, so the family member is added to the current user.
        params.put("IEMPFILEID", CrashApplication.getDb().getUserInfo().getEmployeeFileId());
        params.put("ICOM_ID", CrashApplication.getDb().getUserInfo().getCompId());
        params.put("INAME", name);
        params.put("IPOLITICS", zzmm);
        params.put("IRELATION", relation);
        // The birthday goes out exactly as the picker wrote it into the text view, dashes
        // included.
        params.put("IBIRDAY", bir);
        params.put("IENTERPRISE", unit);
        params.put("IPOSITION", job);
        params.put("IADDRESS", address);
        params.put("ITEL", mobile);
        // The service is built from WelcomeActivity's static instance rather than this activity,
        // and its reply comes back to mHandler with what 1.
        PubCommonServiceImpl loadData = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        loadData.loadData(params, "SF_LHC_EXAM_CLIENT_PKS.FAMILY_ADD", mHandler, 1);
    }

    private void selectBir() {
        hideSoftKeyboard();
        // One Calendar is both the picker's starting date and the scratch object the listener
        // reads the chosen date from, so it is final to be usable inside the anonymous listener.
        final Calendar c = Calendar.getInstance();
        // With a previous choice the picker opens on it, otherwise on today.
        if (year != -1 && month != -1 && day != -1) {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
        }
        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                c.setTime(date);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // Calendar months run 0 to 11, so one is added for display. Picking 5 March 1980
                // stores month 2 and displays 1980, then month 3 and day 5 as formatted by
                // getDateInt2Str.
                tvFamilyBir.setText(year + "-" + CommUtils.getDateInt2Str(month + 1) + "-" + CommUtils.getDateInt2Str(day));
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
