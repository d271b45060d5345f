/*
 * Lists the current user's submitted applications page by page, with a search box and a footer
 * load-more button. getData sends the user id, search text, page number and page size. The
 * main-thread handler appends the returned rows to data and sets the footer state. Search and a
 * refresh event clear the list and restart at page 1. Load-more increments page, and the handler
 * steps page back when a reply is empty or fails. Tapping a row opens ActiveApplyDetailActivity
 * with its id, and the apply link opens PublicActiveApplyListActivity.
 */
package net.welvalix.sifa.aclient.ui.public_active.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.public_active.adapter.PublicActiveApplyAdapter;
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActiveApplyBean;
import net.welvalix.sifa.aclient.ui.public_active.event.ActiveApplyEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicActiveApplyActivity extends BaseActivity implements View.OnClickListener {
    private TextView activityTitle;
    private TextView tvApply;
    private EditText content;
    private ImageButton search;
    private RecyclerView list;
    private PublicActiveApplyAdapter adapter;
    /**
     * Passed to the adapter at construction; the handler appends to it, while search and
     * refreshData clear it.
     */
    private List<PublicActiveApplyBean> data = new ArrayList<>();
    private Handler mHandler;

    private Button loadMoreBtn;
    private ProgressBar bar;
    private View loadMoreView;
    /**
     * One-based number of the last page requested. pageSize is both the request size and the
     * end-of-list test in the handler.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Changes only on search, so load-more and refresh keep using the filter from the last search.
     */
    private String searchContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_active_apply);
        //注册EventBus
        EventBus.getDefault().register(this);

        initView();
        initHandler();
        // initView must run first because initData uses list. initHandler must run first because
        // getData passes mHandler.
        initData();

    }

    private void initView(){
        activityTitle = this.findViewById(R.id.activity_title);
        activityTitle.setText("公益活动申请");
        tvApply = this.findViewById(R.id.tv_apply);
        content = this.findViewById(R.id.content);
        list = this.findViewById(R.id.list);
        search = this.findViewById(R.id.search);

        tvApply.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler(){
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    PubData rs = (PubData)msg.obj;
                    // The footer spinner is hidden on every reply, whether it succeeds or fails.
                    bar.setVisibility(View.GONE);
                    if (rs != null && rs.getCode().equals("00")){
                        Map<String,Object> lists = rs.getData();
                        List<Map<String,Object>> dataList = (List<Map<String, Object>>) lists.get("LIST");
                        if (dataList != null && dataList.size() > 0){
                            for (int i = 0;i < dataList.size();i ++){
                                String id = (String) dataList.get(i).get("ID");
                                String title = (String) dataList.get(i).get("BASE_NAME");
                                String startTime = (String) dataList.get(i).get("QSTART_TIME");
                                String endTime = (String) dataList.get(i).get("QEND_TIME");
                                String type = (String) dataList.get(i).get("SP_STATE");
                                PublicActiveApplyBean bean = new PublicActiveApplyBean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setStartTime(startTime);
                                bean.setEndTime(endTime);
                                // Only the type is defaulted to empty; the other fields may stay
                                // null.
                                bean.setType(type == null ? "" : type);
                                data.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                            // A full page suggests more rows may exist. For example, 10 rows
                            // enables the button and 4 rows disables it with the end-of-list text.
                            // If the total is an exact multiple of 10, the next load gets an empty
                            // reply and ends in the branch below.
                            if (dataList.size() == pageSize){
                                loadMoreBtn.setEnabled(true);
                                loadMoreBtn.setText("点击加载更多");
                            }else{
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~~");
                            }
                        }else{
                            ToastUtil.showMsg2Bottom(PublicActiveApplyActivity.this,"列表无数据");
                            loadMoreBtn.setText("暂无数据");
                            loadMoreBtn.setEnabled(false);
                            // Undoes the increment made by load-more, so page again names the last
                            // page that returned rows. For example, page 3 comes back empty and
                            // page returns to 2. Page never drops below 1.
                            if (page > 1){
                                page--;
                            }
                        }
                    }else{
                        // A null result shows no message but still disables the button and rolls
                        // back the page.
                        if (rs != null) {
                            ToastUtil.showMsg2Bottom(PublicActiveApplyActivity.this, rs.getMsg());
                        }
                        loadMoreBtn.setText("暂无数据");
                        loadMoreBtn.setEnabled(false);
                        if (page > 1){
                            page--;
                        }
                    }
                }
            }
        };
    }

    private void initData(){
        // The request is sent before the adapter, footer button and spinner exist. handleMessage
        // uses all three, so a reply must be handled only after initData has returned.
        getData();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);
        adapter = new PublicActiveApplyAdapter(this,data);
        // The footer is inflated without a parent and then handed to the adapter as its footer
        // row.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreBtn = loadMoreView.findViewById(R.id.load_more_btn);
        loadMoreBtn.setOnClickListener(this);
        bar = loadMoreView.findViewById(R.id.progressBar1);
        list.setAdapter(adapter);
        adapter.addFooterView(loadMoreView);
        adapter.setItemClickListener(new PublicActiveApplyAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                Intent intent = new Intent(PublicActiveApplyActivity.this, ActiveApplyDetailActivity.class);
                intent.putExtra("id",data.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void getData(){
        Map<String,Object> param = new HashMap<>();
        // Filters by the user id held in CrashApplication's database. page and pageSize are boxed
        // to Integer in the map.
        param.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        param.put("QSEARCH",searchContent);
        param.put("QPAGENO",page);
        param.put("QPAGERECORDCOUNT",pageSize);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(
                param,"SF_CLIENT_PUBLIC_PKS.QUERY_PUBLIC_APPLIED_LIST",mHandler,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_apply:
                Intent intent = new Intent(this,PublicActiveApplyListActivity.class);
                startActivity(intent);
                break;
            case R.id.search:
                // Empties the list and restarts paging from page 1 with the text now in the
                // search box.
                hideSoftKeyboard();
                searchContent = content.getText().toString();
                // Clearing and notifying before the request keeps new results from being appended
                // after rows from the old filter.
                data.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getData();
                break;
            case R.id.load_more_btn:
                // The button stays disabled until a reply arrives, so repeated taps cannot advance
                // page more than once per request. Only a full page re-enables it.
                loadMoreBtn.setText("正在加载中...");
                loadMoreBtn.setEnabled(false);
                bar.setVisibility(View.VISIBLE);
                // The increment happens before the request; the handler reverses it if the page
                // comes back empty or fails.
                page++;
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode lets this touch the adapter. It does the same reset as search but keeps the
     * current searchContent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(ActiveApplyEvent event){
        if (event.isRefresh()){
            data.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            getData();
        }
    }
}
