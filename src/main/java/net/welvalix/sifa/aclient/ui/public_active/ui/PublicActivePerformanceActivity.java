/*
 * Shows a list of rows, each with a planned count and an actual count, for the chosen year, and
 * opens PublicActivePerformance2Activity with the id of a tapped row. onCreate sets the title,
 * binds the views, creates the Handler and runs initData, which sends the first query and attaches
 * the adapter to the shared data list. getData posts the user id and the chosen year to a stored
 * procedure. The Handler turns each returned map into a bean appended to data. The year picker
 * only updates the filter text; the search button clears data and queries again.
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
import net.welvalix.sifa.aclient.ui.public_active.adapter.PublicActivePerformanceAdapter;
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActivePerformanceBean;
import net.welvalix.sifa.aclient.util.RecycleViewDivider;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class PublicActivePerformanceActivity extends BaseActivity implements View.OnClickListener{

    private TextView activityTitle;
    private TextView year;
    private TextView search;
    private RecyclerView list;
    private PublicActivePerformanceAdapter adapter;
    /**
     * Backing list shared with the adapter; the Handler appends to it and search empties it, each
     * followed by notifyDataSetChanged.
     */
    private List<PublicActivePerformanceBean> data = new ArrayList<>();

    private Handler mHandler;

    private ProgressBar bar;
    private Button loadMoreBtn;
    private View loadMoreView;

    private int page = 1;
    private int pageSize = 10;

    /**
     * Year last picked, used to open the picker; initData sets it to the current year while the
     * year text stays empty until a pick.
     */
    private int mYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_active_performance);
        initView();
        initHandler();
        initData();
    }

    private void initView() {
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("公益活动完成情况");
        year = findViewById(R.id.year);
        search = findViewById(R.id.search);
        list = findViewById(R.id.list);

        year.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only what=1 is handled, matching the code getData passes to loadDataList.
                if(msg.what==1){
                    PubDataList dataList = (PubDataList) msg.obj;
                    // "00" marks success; another code shows the server message, and a null
                    // response shows nothing.
                    if(dataList!=null && dataList.getCode().equals("00")){
                        List<Map<String, Object>> dataList2 = dataList.getData();
                        if(dataList2!=null && dataList2.size()>0){
                            for(int i=0; i<dataList2.size(); i++){
                                String name = (String) dataList2.get(i).get("KHQ");
                                String id = (String) dataList2.get(i).get("ID");
                                // Both counts arrive as Double values; they are kept as doubles
                                // for the comparison below and turned into text for display.
                                double count1 = (Double) dataList2.get(i).get("QPLAN_COUNT");
                                double count2 = (Double) dataList2.get(i).get("QCOUNT");

                                String countStr1 = String.valueOf(count1);
                                String countStr2 = String.valueOf(count2);
                                PublicActivePerformanceBean bean = new PublicActivePerformanceBean();
                                bean.setId(id);
                                bean.setKHQ(name);
                                // The text before the last dot is kept, so "30.0" shows as "30"
                                // and "29.5" shows as "29".
                                bean.setCount1(countStr1.substring(0, countStr1.lastIndexOf(".")));
                                bean.setCount2(countStr2.substring(0, countStr2.lastIndexOf(".")));
                                // Type 0 marks a row whose actual count equals the plan, e.g. 30
                                // of 30; any other pair gets 1. The doubles are compared before
                                // truncation, so 30.0 against 30.4 gives 1 even though both show
                                // "30".
                                bean.setType(count1 == count2 ? 0 : 1);
                                data.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // A success with no rows only shows a toast and leaves the list as it
                            // is.
                            ToastUtil.showMsg2Bottom(PublicActivePerformanceActivity.this, "列表无数据");
                        }
                    }else if(dataList!=null){
                        ToastUtil.showMsg2Bottom(PublicActivePerformanceActivity.this, dataList.getMsg());
                    }
                }
            }
        };
    }

    private void initData() {
        mYear = Calendar.getInstance().get(Calendar.YEAR);
        // The first query runs with an empty year text, since the picker has not been used yet.
        getData();
        list.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 25, getResources().getColor(R.color.white)));
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PublicActivePerformanceAdapter(this, data);
        list.setAdapter(adapter);
        adapter.setItemClickListener(new PublicActivePerformanceAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View v, int index) {
                Intent intent = new Intent(PublicActivePerformanceActivity.this, PublicActivePerformance2Activity.class);
                intent.putExtra("id", data.get(index).getId());
                startActivity(intent);
            }
        });
    }

    private void getData() {
        Map<String, Object> params = new HashMap<>();
        // The logged-in user's id from the app database scopes the query to that user.
        params.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        // The year shown by the picker ("2024年"); empty until one is chosen, which asks for all years.
        params.put("QYEAR", year.getText().toString().replace("年", ""));
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // The result returns to mHandler as a what=1 message carrying a PubDataList.
        pubCommonService.loadDataList(params, "SF_CLIENT_PUBLIC_PKS.QUERY_FINISH_LIST", mHandler, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.year:
                selectYear();
                break;
            case R.id.search:
                // Clearing first is needed because the Handler only appends; without it the new
                // rows would follow the old ones.
                data.clear();
                adapter.notifyDataSetChanged();
                getData();
                break;
        }
    }

    private void selectYear() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on mYear, so a second pick starts from the last chosen year.
        calendar.set(Calendar.YEAR, mYear);
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // This local Calendar hides the outer one and only reads back the picked year.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                mYear = calendar.get(Calendar.YEAR);
                // The text written here, such as "2024年", is what getData reads as the filter on
                // the next search.
                year.setText(mYear + "年");
            }
        }).setType(new boolean[]{true, false, false, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleText("选择年份")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDate(calendar)
                .build();
        pvTime.show();
    }

}
