/*
 * Lists the records under one parent id, taken from the launching Intent and optionally filtered
 * by year and month, and opens a detail screen for a tapped row. onCreate binds the views, builds
 * the main-thread Handler, then runs initData, which reads the id, seeds mYear and mMonth, sends
 * the first query and wires the RecyclerView. getData sends the current filters to a stored
 * procedure with mHandler and what=1. The Handler turns each returned map into a bean and appends
 * it to the data list that the adapter shows. Search empties that list first, because the Handler
 * only ever appends.
 */
package net.welvalix.sifa.aclient.ui.public_active.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.public_active.adapter.PublicActivePerformance2Adapter;
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActivePerformance2Bean;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.RecycleViewDivider;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class PublicActivePerformance2Activity extends BaseActivity implements View.OnClickListener{

    private TextView year, month;
    private TextView search;
    private RecyclerView list;
    private PublicActivePerformance2Adapter adapter;
    /**
     * Backing list shared with the adapter by reference; the Handler appends to it and the search
     * click empties it, each followed by notifyDataSetChanged so the RecyclerView redraws.
     */
    private List<PublicActivePerformance2Bean> data = new ArrayList<>();

    private Handler mHandler;

    private ProgressBar bar;
    private Button loadMoreBtn;
    private View loadMoreView;

    private int page = 1;
    private int pageSize = 10;

    /**
     * mYear holds the picked year; mMonth is zero-based as in Calendar.MONTH (January is 0), so it
     * is shown and sent as mMonth + 1.
     */
    private int mYear, mMonth;
    /**
     * Parent record id from the "id" Intent extra, sent as QID; getStringExtra gives null when the
     * extra is absent.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_active_performance2);
        initView();
        initHandler();
        initData();
    }

    private void initView() {
        year = findViewById(R.id.year);
        month = findViewById(R.id.month);
        search = findViewById(R.id.search);
        list = findViewById(R.id.list);

        year.setOnClickListener(this);
        month.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only what=1 is handled, which is the code getData passes to loadDataList.
                if(msg.what==1){
                    PubDataList dataList = (PubDataList) msg.obj;
                    // "00" marks success; a response with another code shows its server message,
                    // while a null response shows nothing.
                    if(dataList!=null && dataList.getCode().equals("00")){
                        List<Map<String, Object>> dataList2 = dataList.getData();
                        if(dataList2!=null && dataList2.size()>0){
                            for(int i=0; i<dataList2.size(); i++){
                                String id = (String) dataList2.get(i).get("ID");
                                String title = (String) dataList2.get(i).get("INFO_TITLE");
                                String time = (String) dataList2.get(i).get("QDATE");
                                String state = (String) dataList2.get(i).get("ASSESS");
                                // DURATION arrives as a Double and is turned into text such as
                                // "12.0" so that the fraction can be cut off below.
                                String count = String.valueOf((double) (Double) dataList2.get(i).get("DURATION"));

                                PublicActivePerformance2Bean bean = new PublicActivePerformance2Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setTime(time);
                                // A missing ASSESS value is stored as "" so the bean does not hold
                                // null.
                                bean.setState(state == null ? "" : state);
                                // Keeps the text before the last dot: "12.0" becomes "12" and
                                // "7.5" becomes "7", so a fraction is dropped rather than rounded.
                                bean.setCount(count.substring(0, count.lastIndexOf(".")));
                                data.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // A success with no rows only shows a toast; after a search the list
                            // therefore stays empty.
                            ToastUtil.showMsg2Bottom(PublicActivePerformance2Activity.this, "列表无数据");
                        }
                    }else if(dataList!=null){
                        ToastUtil.showMsg2Bottom(PublicActivePerformance2Activity.this, dataList.getMsg());
                    }
                }
            }
        };
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        // Seeds the pickers with the current year and month.
        mYear = Calendar.getInstance().get(Calendar.YEAR);
        mMonth = Calendar.getInstance().get(Calendar.MONTH);
        // This first query runs with empty year and month texts, since neither picker has been
        // used yet.
        getData();
        list.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 25, getResources().getColor(R.color.white)));
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PublicActivePerformance2Adapter(this, data);
        list.setAdapter(adapter);
        // The index is the adapter position, so it maps straight into data to fetch the row id
        // that the detail screen receives as "id".
        adapter.setItemClickListener(new PublicActivePerformance2Adapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View v, int index) {
                Intent intent = new Intent(PublicActivePerformance2Activity.this, PerformanceDetailActivity.class);
                intent.putExtra("id", data.get(index).getId());
                startActivity(intent);
            }
        });
    }

    private void getData() {
        Map<String, Object> params = new HashMap<>();
        // The logged-in user's id from the app database scopes the query to that user.
        params.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("QID", id);
        // The year and month shown by the pickers ("2024年", "3月" sent as "03"); empty until chosen.
        params.put("QYEAR", year.getText().toString().replace("年", ""));
        params.put("QMONTH", month.getText().length() == 0 ? "" : CommUtils.getDateInt2Str(mMonth + 1));
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // The result comes back to mHandler as a message with what=1 and a PubDataList in obj.
        pubCommonService.loadDataList(params, "SF_CLIENT_PUBLIC_PKS.QUERY_UPINFOLIST_BYKHQ", mHandler, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.year:
                selectTime(true);
                break;
            case R.id.month:
                selectTime(false);
                break;
            case R.id.search:
                // Clearing before the reload is needed because the Handler appends; without it the
                // new results would be added after the old rows.
                data.clear();
                adapter.notifyDataSetChanged();
                getData();
                break;
        }
    }

    private void selectTime(final boolean isSelectYear) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the stored year or month, with the other fields left at today's
        // values.
        if(isSelectYear)calendar.set(Calendar.YEAR, mYear);
        else calendar.set(Calendar.MONTH, mMonth);
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(PublicActivePerformance2Activity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The captured calendar is reused only to read back the field the picker set.
                calendar.setTime(date);
                if(isSelectYear){
                    mYear = calendar.get(Calendar.YEAR);
                    // The text written here, such as "2024年" or "3月", is what getData later reads
                    // back as the filter.
                    year.setText(mYear + "年");
                }else{
                    mMonth = calendar.get(Calendar.MONTH);
                    month.setText((mMonth + 1) + "月");
                }
            }
        }).setType(isSelectYear ? new boolean[]{true, false, false, false, false, false} :
                new boolean[]{false, true, false, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleText(isSelectYear ? "选择年份" : "选择月份")//标题文字
                .isCenterLabel(false)
                .isCyclic(true)//是否循环滚动
                .setDate(calendar)
                .build();
        pvTime.show();
    }

}
