/*
 * Shows a searchable, paged list of people from the "sql_survey_assess_list_client" query run
 * through PubCommonServiceImpl.loadDataList. Results come back on the shared handler: what 0
 * carries the first page after open or search, and what 1 carries a further page requested by
 * pull-to-load. Both branches append to one list that backs a single SimpleAdapter. current and
 * total track the page position and switch pull-loading on or off. Tapping a row opens
 * Survey_Assess_Info_Activity with that row's EMPLOYEEFILEID and FEID.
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
import com.lorroza.cus.client.pub.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class Surver_Assess_List_Activity extends BaseActivity implements XListView.IXListViewListener {
    private ImageButton search_btn;
    private EditText search_edit;
    private TextView activityTitle;
    private Handler mHandler;
    private XListView listview;
    /**
     * current is the 1-based page to request next. total is replaced by the server's page count on
     * each first-page response.
     */
    private int current=1,total=1;
    private int pageSize=20;
    private SimpleAdapter adapter;
    private ProgressDialog pDialog=null;
    /**
     * Backing data for the adapter. It is changed in place and followed by notifyDataSetChanged,
     * so the adapter never needs rebuilding.
     */
    private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.correct_per_chs);
        initView();
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        // Only pull-up loading is used; onRefresh does nothing.
        listview.setPullRefreshEnable(false);
        mHandler = new Handler();
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("获取详细信息");
        pDialog.setMessage("正在获取详细信息,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getpersonlist();
        initListener();
    }
    private void initView() {
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("调查评估");
        search_edit=(EditText) findViewById(R.id.search_edit);
        search_btn=(ImageButton) findViewById(R.id.search_btn);
        listview = (XListView) findViewById(R.id.personlist);
    }

    private void initListener(){
        search_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftKeyboard();
                // A new search restarts at page 1 and empties the rows first, so the what 0
                // branch, which only appends, shows just the new results.
                current = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getpersonlist();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                Intent intent=new Intent();
                intent.setClass(Surver_Assess_List_Activity.this, Survey_Assess_Info_Activity.class);
                // The click position is shifted down by one before indexing rows, so position 1
                // opens list item 0.
                intent.putExtra("EMPLOYEEFILEID", (String)list.get(pos-1).get("EMPLOYEEFILEID"));
                intent.putExtra("fileId", (String)list.get(pos-1).get("FEID"));
                startActivity(intent);
            }

        });
    }

    private void getpersonlist(){
        // Shown only for first-page requests, but the handler dismisses it for every message.
        pDialog.show();
        Map map = new HashMap();
        map.put("qemployeeName", search_edit.getText().toString().trim());
        map.put("qstatus", "");
        map.put("qText", "");
        Map page = new HashMap();
        // With current 1 and pageSize 20, the server is asked for records 1 to 20.
        page.put("currentPage", current);
        page.put("pageRecordCount", pageSize);
        map.put("page", page);
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl();
        // The final argument 0 becomes msg.what and selects the first-page branch in handler.
        pubCommonService.loadDataList(map, "sql_survey_assess_list_client", handler, 0);
    }

    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            pDialog.dismiss();
            switch (msg.what) {
                case 0:
                    PubDataList pdata = (PubDataList) msg.obj;
                    if (pdata != null && "00".equals(pdata.getCode())) {
                        // parseInt throws NumberFormatException if the page count is not numeric.
                        // A count of "1" turns pull-loading off because there is nothing more to
                        // fetch.
                        total = Integer.parseInt(pdata.getPage().getPageCount());
                        if (total == 1) {
                            listview.setPullLoadEnable(false);
                        } else {
                            listview.setPullLoadEnable(true);
                        }
                        list.addAll(pdata.getData());
                        if (adapter == null) {
                            // Built on the first successful response only. It binds EMPLOYEENAME,
                            // TERMINAL_CODE and CARD_NO to the three text views of each row.
                            adapter = new SimpleAdapter(Surver_Assess_List_Activity.this, list, R.layout.correct_person_listitem,
                                    new String[] { "EMPLOYEENAME", "TERMINAL_CODE", "CARD_NO" },
                                    new int[] {  R.id.name_text, R.id.tel_text,
                                            R.id.card_text });
                            listview.setAdapter(adapter);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null result or a code other than "00" empties the list, stops further
                        // paging and tells the user no people were found.
                        listview.setPullLoadEnable(false);
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.showMsg2Bottom(
                                Surver_Assess_List_Activity.this, "没有获取到人员列表！ ");
                    }
                    break;
                case 1:// load more
                    PubDataList pubDataList = (PubDataList) msg.obj;
                    if (pubDataList != null && "00".equals(pubDataList.getCode())) {
                        list.addAll(pubDataList.getData());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new SimpleAdapter(Surver_Assess_List_Activity.this, list, R.layout.correct_person_listitem,
                                    new String[] { "EMPLOYEENAME", "TERMINAL_CODE", "CARD_NO" },
                                    new int[] {  R.id.name_text, R.id.tel_text,
                                            R.id.card_text });
                            listview.setAdapter(adapter);
                        }
                        // Example: with total 3, loading page 3 leaves current at 3, which is at
                        // least total, so the load-more footer is switched off.
                        if (current >= total) {
                            listview.setPullLoadEnable(false);
                        }
                    } else {
                        // A failed load-more leaves current already incremented and only disables
                        // further loading, so the list keeps its earlier rows.
                        listview.setPullLoadEnable(false);
                        ToastUtil.showMsg2Bottom(
                                Surver_Assess_List_Activity.this, "已经是最后一页！ ");
                    }

                    break;
                default:
                    break;
            }
        }

    };

    @SuppressWarnings("static-access")
    private void onLoad() {
        // Resets the list's pull states. It runs right after a request is sent, not when the
        // response arrives.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // After a 2000 ms delay, advances to the next page and requests it with what 1.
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
     * Builds the same query as getpersonlist, using the current search text and page, but without
     * the progress dialog. It tags the reply with what 1 so rows are appended as a further page.
     */
    private void geneItems(String type){
        Map map = new HashMap();
        map.put("qemployeeName", search_edit.getText().toString().trim());
        map.put("qstatus", "");
        map.put("qText", "");
        Map page = new HashMap();
        page.put("currentPage", current);
        page.put("pageRecordCount", pageSize);
        map.put("page", page);
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl();
        pubCommonService.loadDataList(map, "sql_survey_assess_list_client",
                handler, 1);



    }

}
