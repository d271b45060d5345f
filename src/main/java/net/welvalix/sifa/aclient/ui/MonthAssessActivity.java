/*
 * Lists monthly assessment records filtered by year and an optional month. Two text views act as
 * selectors backed by SelectAdapter dialogs, and their shown text becomes the search word.
 * getAssessList shows a progress dialog and asks PubCommonServiceImpl for the procedure result.
 * The handler turns each returned row into a display map and appends it to the list shared with
 * MonthAssessAdapter. Tapping a row posts that map as a sticky EventBus event and opens
 * TypeAdjustDetailActivity with isMonth set, so the detail screen gets the row from the bus, not
 * from the intent.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.adapter.MonthAssessAdapter;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class MonthAssessActivity extends BaseActivity {
    private TextView activityTitle;

    private ListView monthAssessList = null;
    /**
     * The adapter shares this list by reference. It is only changed in place (clear, add) and then
     * followed by notifyDataSetChanged, so assigning a new list object would leave the adapter
     * showing stale rows.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private MonthAssessAdapter adapter;

    private TextView spinner1;
    private TextView spinner2;
    private Button searchButton;

    private ArrayAdapter<String> arrayAdapter1;
    private ArrayAdapter<String> arrayAdapter2;

    private Handler handler = null;

    private String cyear = "";
    private String cmonth = "";
    private SelectAdapter yearAdapter;
    private SelectAdapter monthAdapter;
    private String searchWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthassess);
        activityTitle = (TextView) this.findViewById(R.id.activity_title);
        activityTitle.setText("月度考核");

        monthAssessList = (ListView) this.findViewById(R.id.monthlist);
        adapter = new MonthAssessAdapter(this, data);
        monthAssessList.setAdapter(adapter);

        monthAssessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly, which holds because no header views are added to
                // this list.
                EventBus.getDefault().postSticky(data.get(position));
                Intent intent = new Intent(MonthAssessActivity.this, TypeAdjustDetailActivity.class);
                intent.putExtra("isMonth", true);
                startActivity(intent);
            }
        });

        spinner1 = (TextView) this.findViewById(R.id.spinner1);
        spinner2 = (TextView) this.findViewById(R.id.spinner2);
        DateTime sysDate = new DateTime();
        int year_num = sysDate.getYearString();

        // Offers the current year and the three before it, newest first.
        String[] yearArray = new String[]
                {year_num + "年", year_num - 1 + "年", year_num - 2 + "年", year_num - 3 + "年"};
        String[] monthArray = new String[]
                {"不限", "01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"};

        yearAdapter = new SelectAdapter(this, spinner1, "");
        yearAdapter.setDataTitle1(yearArray);

        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MONTH);//月份是从0开始的，而不是1
        monthAdapter = new SelectAdapter(this, spinner2, "");
        // m is zero-based, so m + 1 is the current month's index in monthArray, where index 0 is
        // the no-limit entry. For March, m is 2 and index 3 holds 03月.
        monthAdapter.setDataTitle1(monthArray, m + 1);

        spinner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearAdapter.showDialog();
            }
        });

        spinner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthAdapter.showDialog();
            }
        });


        searchButton = (Button) this.findViewById(R.id.searchbtn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the year and month suffix characters from the shown texts. A year label
                // plus 03月 gives the four year digits followed by 03, and the no-limit month
                // leaves only the year digits.
                searchWord = spinner1.getText().toString().replace("年", "")
                        + (spinner2.getText().toString().equals("不限") ? "" : spinner2.getText().toString().replace("月", ""));
                System.out.println("searchWord>>>>>" + searchWord);
                // Rows are cleared before the request because the handler only appends, so results
                // of an earlier search would otherwise mix with the new ones.
                data.clear();
                adapter.notifyDataSetChanged();
                getAssessList(searchWord);
            }
        });

        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // onDestroy sets pDialog to null, so a reply that arrives after it is dropped
                // here.
                if (pDialog == null) {
                    return;
                }
                pDialog.dismiss();
                PubData message = (PubData) msg.obj;
                // Only code 00 counts as success. Any other reply shows its own message, and a
                // null reply shows the no-information text.
                if (message != null && "00".equals(message.getCode())) {
                    Map<String, Object> res = (Map<String, Object>) message.getData();
                    List<Map<String, Object>> list = res == null ? null : (List<Map<String, Object>>) res.get("LIST");
                    if (list != null && list.size() > 0) {
                        List<Map<String, Object>> newData = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < list.size(); i++) {
                            String id = (String) list.get(i).get("ID");
                            String cur_level = (String) list.get(i).get("CUR_LEVEL");
                            String examine_year = (String) list.get(i).get("EXAMINE_YEAR");
                            String examine_month = (String) list.get(i).get("EXAMINE_MONTH");
                            String adjustable = (String) list.get(i).get("ADJUSTABLE");
                            String in_data = (String) list.get(i).get("IN_DATE");
                            String kh_result_name = (String) list.get(i).get("KH_RESULT_NAME");
                            String kh_result = (String) list.get(i).get("KH_RESULT");

                            Map<String, Object> m = new HashMap<String, Object>();
                            m.put("ID", id);
                            m.put("CUR_LEVEL", cur_level);
                            m.put("EXAMINE_YEAR", examine_year + "年");
                            m.put("EXAMINE_MONTH", examine_month + "月");
                            // Maps the ADJUSTABLE code to a label. A value other than 0, 1 or 2
                            // leaves the key absent from the row.
                            switch (adjustable) {
                                case "0":
                                    m.put("ADJUSTABLE", "不可调整");
                                    break;
                                case "1":
                                    m.put("ADJUSTABLE", "可降级");
                                    break;
                                case "2":
                                    m.put("ADJUSTABLE", "可升级");
                                    break;
                            }
                            // The IN_DATE value is reformatted by getTime and stored under the key
                            // IN_DATA.
                            m.put("IN_DATA", getTime(in_data));
                            m.put("KH_RESULT", kh_result);
                            m.put("KH_RESULT_NAME", kh_result_name);
                            data.add(m);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showMsg2Bottom(MonthAssessActivity.this, "没有信息 ");
                    }
                } else {
                    ToastUtil.showMsg2Bottom(MonthAssessActivity.this, message != null ? message.getMsg() : "没有信息 ");
                }
            }
        };

        // The initial load builds its search word from the default selector texts, the same way
        // the search button does.
        searchWord = spinner1.getText().toString().replace("年", "")
                + (spinner2.getText().toString().equals("不限") ? "" : spinner2.getText().toString().replace("月", ""));
        getAssessList(searchWord);

    }

    private ProgressDialog pDialog;

    @Override
    protected void onDestroy() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        // Drops queued result messages so handleMessage cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each call creates a new progress dialog and replaces pDialog, and the handler dismisses
     * whichever dialog is current when a reply comes in. Requests ask for a page size of 20 and
     * pass the handler whose handleMessage reads the PubData reply from msg.obj.
     */
    private void getAssessList(String keyword) {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("获取月度考核...");
        pDialog.setMessage("正在获取月度考核列表,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", keyword);
        Page page = new Page();
        page.setPageRecordCount("20");
        params.put("page", page);
        PubCommonServiceImpl pci = new PubCommonServiceImpl(
                WelcomeActivity.welcomeActivity);
        pci.loadData(params, "SF_CLIENT_PKS.GET_MONTH_ASSESS_LIST", handler, 1);
    }

    private String getTime(String time) {
        // Inserts dashes after the fourth and sixth characters, turning 12345678 into 1234-56-78.
        // The value needs at least six characters, or substring throws.
        return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6);
    }
}
