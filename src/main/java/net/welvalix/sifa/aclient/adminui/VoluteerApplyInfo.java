/*
 * Collects a volunteer support record and submits it. On create it fills the volunteer name from
 * the stored user info, starts the date at today and requests the personnel file list. That list
 * request and the later save both report to one Handler, which tells them apart by message code: 2
 * for the list and 3 for the save. The rows kept in data2 feed the object picker, and the chosen
 * position indexes them again when the save map is built on a worker thread. A successful save, or
 * a missing personnel file, sends the user back to WelcomeActivity.
 */
package net.welvalix.sifa.aclient.adminui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 申请志愿
 */
public class VoluteerApplyInfo extends MediaParent {
    /**
     * Copies of the form text taken on each submit click; uploadThread reads these from its worker
     * thread.
     */
    private String volname, voltheme, voladdress, volcontent, applytime;
    /**
     * mMonth holds the zero-based month that Calendar returns, so every place that displays or
     * sends it adds one.
     */
    private int spstyleSelecd, employeeFileSelecd, mYear, mMonth, mDay;
    private Button uploadbtn;
    private TextView et_applytime, et_volobject, tv_volname, sp_style, activityTitle;
    private EditText et_voltheme, et_voladdress, et_volcontent;
    private ProgressDialog pDialog;
    private Calendar calendar;
    private SelectAdapter typeAdapter;
    private ArrayAdapter<String> arrayAdapter;
    private ArrayAdapter<String> arrayAdapter2;
    private SelectAdapter nameAdapter; // 被纠正人员集合

    /**
     * Created in onCreate without a Looper argument, so it is bound to the UI thread's looper and
     * can touch views even when the save was started from a background thread.
     */
    private Handler handler;

    /**
     * Rows from the personnel file query; row i matches title i in nameAdapter, which is how the
     * chosen position is turned back into an id and a name.
     */
    private List<Map<String, Object>> data2 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.volunteerapply, 1);


        tv_volname = (TextView) findViewById(R.id.vol_volname);
        tv_volname.setText(CrashApplication.getDb().getUserInfo().getUserName());
        et_applytime = (TextView) findViewById(R.id.vol_voltime);
        et_volobject = (TextView) findViewById(R.id.vol_object);
        et_voltheme = (EditText) findViewById(R.id.vol_helptheme);
        et_voladdress = (EditText) findViewById(R.id.vol_address);
        et_volcontent = (EditText) findViewById(R.id.vol_content);
        uploadbtn = (Button) findViewById(R.id.applybtn);
        sp_style = (TextView) findViewById(R.id.vol_helpstyle);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("适应性帮扶");

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every reply closes whichever progress dialog is open, the list one or the submit
                // one, because both are kept in pDialog.
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                // Code 2 is the personnel list reply; any other code is handled as the save reply,
                // which is posted with code 3.
                if (msg.what != 2) {
                    PubData data = (PubData) msg.obj;
                    LoggerUtils.i("====================提交数据====================");
                    // Two levels must succeed: first the reply code, then OCODE inside the
                    // returned data. Only an OCODE of "00" reaches the success path.
                    if (data != null && "00".equals(data.getCode())) {
                        if (data != null && "00".equals(data.getData().get("OCODE"))) {
                            ToastUtil.showMsg2Bottom(VoluteerApplyInfo.this, "提交成功");
                            // OUPID from the save reply is passed to startUpload, inherited from
                            // MediaParent, before the screen leaves for WelcomeActivity.
                            String ouid = String.valueOf(data.getData().get("OUPID"));
                            startUpload(ouid);

                            Intent intent = new Intent();
                            intent.setClass(VoluteerApplyInfo.this, WelcomeActivity.class);
                            startActivity(intent);
                            finish();

                        } else if ("02".equals(data.getData().get("OCODE"))) {
                            ToastUtil.showMsg2Bottom(VoluteerApplyInfo.this, "人员档案不存在，请与管理员取得联系！");
                            Intent intent = new Intent();
                            intent.setClass(VoluteerApplyInfo.this, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showMsg2Bottom(VoluteerApplyInfo.this, "提交失败，请重新填写！");
                        }

                    } else {
                        ToastUtil.showMsg2Bottom(VoluteerApplyInfo.this, data != null ? data.getMsg() : "提交失败，请重新填写！");
                    }
                } else {
                    // 查询人员档案数据
                    PubDataList data2s = (PubDataList) msg.obj;
                    data2 = data2s == null ? null : data2s.getData();
                    // Titles are built only when rows came back with code "00"; otherwise
                    // nameAdapter stays null and clicking the object field does nothing.
                    if (data2 != null && "00".equals(data2s.getCode())) {
                        if (data2 != null) {
                            String[] dataTitle = new String[data2.size()];
                            for (int i = 0; i < data2.size(); i++) {
                                dataTitle[i] = String.valueOf(data2.get(i).get("EMPLOYEEFILENAME"));
                            }
                            nameAdapter = new SelectAdapter(VoluteerApplyInfo.this, et_volobject, "");
                            nameAdapter.setDataTitle1(dataTitle);
                        }
                    } else {
                        ToastUtil.showMsg2Bottom(VoluteerApplyInfo.this, data2s == null ? "获取人员列表失败" : data2s.getMsg());
                    }

                }

            }
        };

        // The date fields start at today; seleteTime overwrites them later.
        calendar = Calendar.getInstance(Locale.CHINA);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        et_applytime.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-" + CommUtils.getDateInt2Str(mDay));

        et_applytime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入时间选择
                seleteTime();
            }
        });

        uploadbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                volname = tv_volname.getText().toString();
                voltheme = et_voltheme.getText().toString();
                voladdress = et_voladdress.getText().toString();
                volcontent = et_volcontent.getText().toString();

                // The checks run in order and stop at the first failure: object, then style, then
                // content. Theme and address are optional.
                if (et_volobject.getText().toString().equals("")) {
                    ToastUtil.showMsg2Bottom(VoluteerApplyInfo.this, "您暂无帮扶的矫正对象，请与管理员联系！");
                } else if (sp_style.getText().toString().equals("")) {
                    ToastUtil.showMsg2Bottom(VoluteerApplyInfo.this, "您暂无帮扶的帮教形式");
                } else if ("".equals(volcontent) || volcontent == null) {
                    ToastUtil.showMsg2Bottom(VoluteerApplyInfo.this, "请输入帮教活动的内容！");
                } else {
                    pDialog = ProgressDialog.show(VoluteerApplyInfo.this, "提交中", "正在提交中,请稍候！");
                    // Blank optional fields are sent as the literal string "null"; WorkInfoDetail
                    // treats that string as empty when it displays a record.
                    if ("".equals(voltheme)) {
                        voltheme = "null";
                    }
                    if ("".equals(voladdress)) {
                        voladdress = "null";
                    }
                    uploadThread();
                }
            }
        });

        sp_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typeAdapter is assigned at the end of onCreate, so it exists before any click
                // can arrive.
                typeAdapter.showDialog();
            }
        });

        et_volobject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameAdapter != null) {
                    nameAdapter.showDialog();
                }
            }
        });
        getEmployeeList();
        typeAdapter = new SelectAdapter(this, sp_style, "PAR_SF_CORRECTWORKTYPE");

    }

    /**
     * 查询人员档案信息
     */
    public void getEmployeeList() {
        // This dialog is not closed here; the handler dismisses it when the code 2 reply arrives.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("获取人员列表");
        pDialog.setMessage("正在获取人员列表,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
        Map<String, Object> pMap = new HashMap<String, Object>();
        pMap.put("keyword", "''");
        // Integer.MAX_VALUE as the page size asks for all rows in one page, so the picker holds
        // the whole list.
        pMap.put("pageRecordCount", Integer.MAX_VALUE);
        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        service.loadDataList(pMap, "SQL_SF_EMP_FILE_CLIENTV2", this.handler, 2);
    }


    public void uploadThread() {
        // The request is built and sent off the UI thread, and the reply comes back through
        // handler with code 3.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("adminID", CrashApplication.getDb().getUserInfo().getUserId());

                map.put("volname", volname);
                // The picked position indexes data2 directly, which relies on the title array
                // having been built in the same order.
                employeeFileSelecd = nameAdapter.getSpstyleSelecd();
                map.put("employeeFileId", data2.get(employeeFileSelecd).get("EMPLOYEEFILEID"));
                map.put("employeeFileName", data2.get(employeeFileSelecd).get("EMPLOYEEFILENAME"));
                map.put("volstyle", typeAdapter.getValue());
                // The date is sent as the year followed by the month and day strings with no
                // separators, while the screen shows them joined by hyphens. One is added to the
                // month because Calendar months start at 0, so an mMonth of 2 is sent as month 3.
                applytime = mYear + CommUtils.getDateInt2Str(mMonth + 1) + CommUtils.getDateInt2Str(mDay);
                map.put("applytime", applytime);
                map.put("voltheme", voltheme);
                map.put("voladdress", voladdress);
                map.put("volcontent", volcontent);

                PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
                service.loadData(map, "SF_WORKER_CLIENT_PKS.SAVE_CORRECT_WORK_INFO", handler, 3);
            }

        }.start();
    }

    /**
     * 进入时间选择
     */
    private void seleteTime() {
        // The picker opens at the last chosen date, not at today.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR,mYear);
        startDate.set(Calendar.MONTH,mMonth);
        startDate.set(Calendar.DAY_OF_MONTH,mDay);

        // Only the year, month and day columns are shown. A selection updates the fields that
        // uploadThread reads and the date text on screen.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calender = Calendar.getInstance();
                calender.setTime(date);
                mYear = calender.get(Calendar.YEAR);
                mMonth = calender.get(Calendar.MONTH);
                mDay = calender.get(Calendar.DAY_OF_MONTH);
                et_applytime.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-" + CommUtils.getDateInt2Str(mDay));
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setCancelText("取消").setSubmitText("确定").setTitleText("选择时间").isCenterLabel(false).isCyclic(true).setDate(startDate).build();
        pvTime.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back just closes this screen, unlike WorkInfoDetail, which reopens its list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
