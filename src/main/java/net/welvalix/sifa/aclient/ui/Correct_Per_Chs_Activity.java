/*
 * Shows a searchable, paged list of corrected persons for the logged-in user, and returns the
 * tapped person to the calling activity. getpersonlist requests page "current" at 20 rows and gets
 * its reply with what = 0. onLoadMore waits two seconds, advances "current" and calls geneItems,
 * which sends the same query with what = 1. Both replies go to one handler that appends rows to
 * "list", the single list behind the SimpleAdapter. A search resets the page to 1 and clears the
 * list before reloading.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class Correct_Per_Chs_Activity extends BaseActivity implements XListView.IXListViewListener {
    private XListView listview;
    /**
     * current is the 1-based page last requested; total is the page count the server reported in
     * the what = 0 reply, compared with current to stop loading more.
     */
    private int current = 1;
    private int total = 1;
    private ProgressDialog pDialog = null;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismisses the spinner for every reply, including load-more replies, which never show
            // it.
            pDialog.dismiss();
            switch (msg.what) {
                case 0:
                    PubDataList model = (PubDataList) msg.obj;
                    // A missing reply or non-"00" code empties the list, turns off load-more and
                    // shows the server's message when there is one.
                    if (model == null || !"00".equals(model.getCode())) {
                        listview.setPullLoadEnable(false);
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (model != null) {
                            ToastUtil.showMsg2Bottom(Correct_Per_Chs_Activity.this, model.getMsg());
                        }
                    } else {

                        // pageCount arrives as text and is parsed to an int. With exactly one
                        // page, load-more is turned off at once.
                        total = Integer.parseInt(model.getPage().getPageCount());
                        if (total == 1) {
                            listview.setPullLoadEnable(false);
                        }
                        // Rows are appended, not replaced, so the caller must clear "list" before
                        // a fresh first-page load, as the search button does.
                        list.addAll(model.getData());
                        if (adapter == null) {
                            adapter = new SimpleAdapter(Correct_Per_Chs_Activity.this, list,
                                    R.layout.correct_person_listitem, new String[]{"EMPLOYEE_NAME", "TERMINAL_CODE", "CARD_NO"},
                                    new int[]{R.id.name_text, R.id.tel_text, R.id.card_text});
                            listview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    }
                    break;
                case 1:
                    PubDataList model2 = (PubDataList) msg.obj;
                    if (model2 != null && "00".equals(model2.getCode())) {

                        list.addAll(model2.getData());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new SimpleAdapter(Correct_Per_Chs_Activity.this, list,
                                    R.layout.correct_person_listitem, new String[]{"EMPLOYEE_NAME", "TERMINAL_CODE", "CARD_NO"},
                                    new int[]{R.id.name_text, R.id.tel_text, R.id.card_text});
                            listview.setAdapter(adapter);
                        }
                        // Scrolls to the newest row after appending a page.
                        listview.setSelection(list.size() - 1);
                        // Example: with total = 3, the third load-more reply sets current to 3,
                        // and further loading stops.
                        if (current >= total) {
                            listview.setPullLoadEnable(false);
                        }
                    } else {
                        listview.setPullLoadEnable(false);
                        if (model2 != null) {
                            ToastUtil.showMsg2Bottom(Correct_Per_Chs_Activity.this, model2.getMsg());
                        }

                    }

                    break;
            }

        }

    };
    private Handler mHandler;
    private SimpleAdapter adapter;
    private EditText search_edit;
    private ImageButton search_btn;
    private TextView activityTitle;
    private boolean isSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.correct_per_chs);
        // When true, the result Intent also carries the person's sex, crime, dates, addresses and
        // correction details, not just the name and ids.
        isSp = getIntent().getBooleanExtra("isSp", false);// 是否需要返回人员的详细数据
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("矫正人员列表");
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_btn = (ImageButton) findViewById(R.id.search_btn);
        listview = (XListView) findViewById(R.id.personlist);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(false);
        mHandler = new Handler();
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("获取详细信息");
        pDialog.setMessage("正在获取详细信息,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getpersonlist();
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the search from page 1 with an empty list, and turns load-more back on in
                // case an earlier last page or error turned it off.
                current = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listview.setPullLoadEnable(true);
                getpersonlist();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Intent intent = new Intent();
                // Rows are read at position - 1, which assumes the list reports a header row at
                // position 0.
                intent.putExtra("person_name", (String) list.get(position - 1).get("EMPLOYEE_NAME"));
                intent.putExtra("person_id", (String) list.get(position - 1).get("ID"));
                intent.putExtra("group_id", (String) list.get(position - 1).get("GROUPID"));

                if (isSp) {// 需要时一并返回人员的详细数据
                    intent.putExtra("sex", (String) list.get(position - 1).get("SEX"));
                    intent.putExtra("zm", (String) list.get(position - 1).get("CRIME"));
                    intent.putExtra("rj_time", (String) list.get(position - 1).get("IN_DATE"));//入监时间
                    intent.putExtra("family_address", (String) list.get(position - 1).get("FIXED_ADDRESS"));
                    intent.putExtra("sqjz_type", (String) list.get(position - 1).get("CORR_TYPE"));
                    intent.putExtra("sqjz_time", (String) list.get(position - 1).get("CORR_DATE"));
                    intent.putExtra("xqqz", (String) list.get(position - 1).get("TERM_DATE"));
                    intent.putExtra("ypqx", (String) list.get(position - 1).get("TERM_ORIGINALLY"));
                    intent.putExtra("jg", (String) list.get(position - 1).get("NATIVE_ADDRESS"));
                }

                // Hands the chosen person back through RESULT_OK and closes the picker.
                Correct_Per_Chs_Activity.this.setResult(RESULT_OK, intent);
                Correct_Per_Chs_Activity.this.finish();
            }
        });
    }

    private void getpersonlist() {
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("IUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("search_key", search_edit.getText().toString().trim());
        Map<String, Object> page = new HashMap<String, Object>();
        page.put("currentPage", current);
        // The page size is fixed at 20 rows, and the same value is sent by geneItems.
        page.put("pageRecordCount", 20);

        params.put("page", page);
        new PubCommonServiceImpl().loadDataList(params, "sql_correct_personlist_client_v1", handler, 0);

    }

    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    /**
     * Left empty; pull-to-refresh is disabled in onCreate.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // current is incremented inside the delayed task, just before the request, so the request
        // asks for the next page. onLoad then resets the list footer without waiting for the
        // reply.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                current++;
                geneItems("onLoadMore");
                onLoad();
            }
        }, 2000);

    }

    /**
     * Builds the same parameters as getpersonlist but tags the reply with what = 1, which appends
     * without showing the progress dialog.
     */
    private void geneItems(String string) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("IUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("search_key", search_edit.getText().toString().trim());
        Map<String, Object> page = new HashMap<String, Object>();
        page.put("currentPage", current);
        page.put("pageRecordCount", 20);

        params.put("page", page);
        new PubCommonServiceImpl().loadDataList(params, "sql_correct_personlist_client_v1", handler, 1);
    }
}
