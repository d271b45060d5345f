/*
 * Shows quarterly assessment scores for a chosen year and quarter as a list, and opens one record
 * in QuarterAssessDetail when it is tapped. onCreate fills a quarter spinner and a year spinner,
 * preselects a quarter from the current month, and wires listeners that keep the year and quarter
 * fields in step with the spinners. getAssessList clears the shared row list, shows a progress
 * dialog and asks PubCommonServiceImpl to run a named query with the handler as callback. The
 * handler dismisses the dialog, turns each returned row into a list item and binds the click that
 * passes the raw row onward.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.DateTime;
import com.lorroza.cus.client.pub.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

/*
 * 季度考核
 */
public class QuarterAssessActivity extends BaseActivity {

    private ListView quarterAssessList = null;
    // 季度考核
    private TextView activityTitle;
    /**
     * Replaced by each getAssessList call; when a reply arrives, the handler dismisses only the
     * dialog held here.
     */
    private ProgressDialog pDialog;
    /**
     * Rows shown by the list adapter, each with the keys quarter and totalScore; cleared at the
     * start of each request and refilled by the handler, so its order matches the reData list that
     * item clicks index into.
     */
    List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Year as plain digits without the 年 suffix, set by the default selection and the year spinner
     * listener, and read by the search button.
     */
    private String year;
    private Handler handler = null;
    /**
     * Quarter picker backed by data; spinner1 below is the year picker backed by years.
     */
    private Spinner spinner;
    private Spinner spinner1;
    private ArrayAdapter<String> sadapter;
    private ArrayAdapter<String> sadapter1;
    /**
     * Quarter number 1 to 4 as text, or an empty string when 不限 is selected; it is sent unchanged
     * as the quarter parameter.
     */
    private String quarter;
    private Button searchBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quarterassess);
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("季度考核");
        final int nowYear = new DateTime().getYearString();
        // Newest first, so index 0 is the current year and index 1 the year before; the default
        // selection below relies on this order.
        final String[] years = {
                nowYear + "年",
                (nowYear - 1) + "年",
                (nowYear - 2) + "年",
                (nowYear - 3) + "年"
        };
        // Each index equals its quarter number, with 0 for 不限; setSelection(quarterNum) below
        // relies on this.
        final String[] data = {"不限", "第一季度", "第二季度", "第三季度", "第四季度"};
        quarterAssessList = findViewById(R.id.quarterlist);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        //	适配器
        sadapter = new ArrayAdapter<String>(QuarterAssessActivity.this, android.R.layout.simple_spinner_item, data);
        sadapter1 = new ArrayAdapter<String>(QuarterAssessActivity.this, android.R.layout.simple_spinner_item, years);
        //	设置样式
        sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sadapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //	加载适配器
        spinner.setAdapter(sadapter);
        spinner1.setAdapter(sadapter1);
        //启动页面，弹出最近一个考核季度
        int m = new DateTime().getMonthString();
        // Integer division maps the month to a spinner index: 3 to 5 give 1, 6 to 8 give 2, 9 to
        // 11 give 3, 12 gives 4, and anything below 3 gives 0.
        int quarterNum = m / 3;
        // Index 0 would select 不限, so the fourth quarter of the previous year is chosen instead,
        // at year index 1 and quarter index 4.
        if (quarterNum == 0) {
            spinner1.setSelection(1);
            spinner.setSelection(4);
            int lyear = nowYear - 1;
            year = lyear + "";
            quarter = "4";
        } else {
            spinner1.setSelection(0);
            // For example, a month of 7 gives quarterNum 2, which selects 第二季度 and sends quarter 2
            // with the current year.
            spinner.setSelection(quarterNum);
            year = nowYear + "";
            quarter = quarterNum + "";
        }
        //	加载事件
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen label back to its quarter number; the only other label, 不限,
                // leaves quarter empty.
                if (data[position].equals("第一季度")) {
                    quarter = "1";
                } else if (data[position].equals("第二季度")) {
                    quarter = "2";
                } else if (data[position].equals("第三季度")) {
                    quarter = "3";
                } else if (data[position].equals("第四季度")) {
                    quarter = "4";
                } else {
                    quarter = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       View view, int position, long id) {
                // 获取被选择的数据
                Object obj = parent.getAdapter().getItem(position);
                // Strips the 年 suffix so only the number is sent, e.g. an item of the form N年
                // becomes N.
                year = String.valueOf(obj).replace("年", "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //查询按钮
        searchBtn = (Button) findViewById(R.id.searchbtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the year is checked; an empty quarter is sent as is.
                if ("".equals(year)) {
                    ToastUtil.showMsg2Center(QuarterAssessActivity.this, "请选择年份和季度 ");
                    return;
                } else {
                    getAssessList(year, quarter);
                }
            }
        });
        // Created with the no-argument constructor on the thread running onCreate, so
        // handleMessage runs on the UI thread and may touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // msg.obj is cast to the PubData reply; a null reply falls through to the failure
                // toast below.
                PubData data = (PubData) msg.obj;
                Map<String, Object> resultData = data != null ? data.getData() : null;

                final List<Map<String, String>> reData;
                // Code 00 marks success, and the rows are then read from the LIST entry of the
                // data map.
                if (data != null && "00".equals(data.getCode())) {
                    reData = (List<Map<String, String>>) resultData.get("LIST");
                    if (reData != null) {
                        for (int i = 0; i < reData.size(); i++) {
                            Map<String, Object> listItem = new HashMap<>();
                            String quarterStr = reData.get(i).get("QUARTER");
                            // Builds the label from QYEAR and QUARTER, e.g. QYEAR Y with QUARTER 3
                            // gives Y年3季度.
                            String yearStr = reData.get(i).get("QYEAR") + "年" + quarterStr + "季度";
                            listItem.put("quarter", yearStr);
                            listItem.put("totalScore", reData.get(i).get("ASSESS_SCORE"));
                            list.add(listItem);
                        }
                        // A new adapter is built on each reply over the same list field, so it
                        // shows exactly the rows appended above.
                        SimpleAdapter listItemAdapter = new SimpleAdapter(QuarterAssessActivity.this,
                                list,
                                R.layout.assesslistitem,
                                new String[]{"quarter", "totalScore"},
                                new int[]{R.id.assess_text, R.id.score_text}
                        );
                        quarterAssessList.setAdapter(listItemAdapter);

                        // Position indexes reData directly; this holds because list is cleared
                        // before each request and filled from reData in the same order.
                        quarterAssessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(QuarterAssessActivity.this, QuarterAssessDetail.class);
                                Bundle bundle = new Bundle();
                                // The whole row, not only the two shown fields, is converted to a
                                // Bundle under the key info, which QuarterAssessDetail reads for
                                // every detail field.
                                bundle = XmlUtil.map2Bundle((Map) reData.get(position));
                                intent.putExtra("info", bundle);
                                QuarterAssessActivity.this.startActivity(intent);
                                // Finishing here removes the list from the back stack, so leaving
                                // the detail screen does not return to it.
                                QuarterAssessActivity.this.finish();
                            }
                        });
                    } else {
                        ToastUtil.showMsg2Center(QuarterAssessActivity.this, "没有信息 ");
                    }
                } else {
                    // Any code other than 00 shows the server message; a null reply shows 没有信息
                    // instead.
                    ToastUtil.showMsg2Bottom(QuarterAssessActivity.this, data != null ? data.getMsg() : "没有信息 ");
                }
            }
        };
        // Must run after the handler is assigned, because getAssessList passes the handler field
        // to the service and it is null before that point.
        getAssessList(year, quarter);
    }

    /**
     * 加载季度考核列表
     */
    @SuppressWarnings({"rawtypes"})
    private void getAssessList(String year, String quarter) {
        pDialog = new ProgressDialog(QuarterAssessActivity.this);
        pDialog.setTitle("获取季度考核...");
        pDialog.setMessage("正在获取季度考核列表,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
        // 清空list
        list.clear();
        // Refreshes the existing adapter so the old rows disappear while the new request is
        // pending; skipped on the first call, when no adapter is set yet.
        if (quarterAssessList.getAdapter() != null) {
            ((SimpleAdapter) quarterAssessList.getAdapter()).notifyDataSetChanged();
        }
        Map<String, Object> param = new HashMap<>();
        param.put("year", year);
        param.put("quarter", quarter);
        // Asks for 10 records per page; no page number is set here.
        Page page = new Page();
        page.setPageRecordCount("10");
        param.put("page", page);
        // Uses the static WelcomeActivity.welcomeActivity as context rather than this activity;
        // the reply is delivered to handler.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
                .loadData(param, "SF_CLIENT_PKS.GET_QUARTER_ASSESS_LIST", handler, 1);
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen and reports the key as consumed; all other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            QuarterAssessActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
