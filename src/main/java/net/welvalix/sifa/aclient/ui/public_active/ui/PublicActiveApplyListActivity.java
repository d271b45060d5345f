/*
 * Lets the user search and page through bases and pick one to apply for. It reuses the
 * applied-list layout, hiding the apply link and the state column. It follows the same paging
 * pattern: getData sends user id, search text, page and page size. The handler appends rows to
 * data and sets the footer button. Load-more advances page, and an empty or failed reply steps it
 * back. The request goes through loadDataList, so the reply carries its rows directly rather than
 * under a LIST key. Tapping a row passes the whole bean to ActiveApplyActivity.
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

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.public_active.adapter.PublicActiveApplyListAdapter;
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActiveApplyListBean;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class PublicActiveApplyListActivity extends BaseActivity implements View.OnClickListener {
    private TextView activityTitle;
    private TextView tvApply;
    private TextView tvTitle;
    private TextView state;
    private EditText content;
    private ImageButton search;
    private RecyclerView list;
    private PublicActiveApplyListAdapter adapter;
    /**
     * Shared with the adapter; only the handler adds to it, and only search clears it.
     */
    private List<PublicActiveApplyListBean> data = new ArrayList<>();
    private Handler mHandler;

    private Button loadMoreBtn;
    private ProgressBar bar;
    private View loadMoreView;
    /**
     * One-based number of the last page requested; pageSize also serves as the full-page test.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Changes only on search, so load-more keeps the last search's filter.
     */
    private String searchContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with PublicActiveApplyActivity; initView adjusts which parts show.
        setContentView(R.layout.activity_public_active_apply);

        initView();
        initHandler();
        initData();
    }

    private void initView(){
        activityTitle = this.findViewById(R.id.activity_title);
        tvApply = this.findViewById(R.id.tv_apply);
        tvTitle = this.findViewById(R.id.tv_title);
        state = this.findViewById(R.id.state);
        content = this.findViewById(R.id.content);
        search = this.findViewById(R.id.search);
        list = this.findViewById(R.id.list);

        activityTitle.setText("公益活动申请");
        // Hidden with no listener set, so onClick has no case for tv_apply.
        tvApply.setVisibility(View.GONE);
        tvTitle.setText("请选择申请基地名称");
        // INVISIBLE keeps the view's space in the layout, unlike GONE, so the header keeps its
        // shape.
        state.setVisibility(View.INVISIBLE);

        search.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler(){
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The reply is a PubDataList because the request goes through loadDataList;
                    // its getData returns the row list itself.
                    PubDataList rs = (PubDataList)msg.obj;
                    // The footer spinner is hidden on every reply.
                    bar.setVisibility(View.GONE);
                    if (rs != null && rs.getCode().equals("00")){
                        List<Map<String,Object>> dataList = rs.getData();
                        if (dataList != null && dataList.size() > 0){
                            for (int i = 0;i < dataList.size();i ++){
                                String id = (String) dataList.get(i).get("ID");
                                String title = (String) dataList.get(i).get("BASE_NAME");
                                // Contact and address fields are copied unchanged and may be null.
                                String name = (String) dataList.get(i).get("CONTACT_MAN");
                                String mobile = (String) dataList.get(i).get("CONTACT_TEL");
                                String address = (String) dataList.get(i).get("BASE_ADDR");
                                PublicActiveApplyListBean bean = new PublicActiveApplyListBean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setName(name);
                                bean.setMobile(mobile);
                                bean.setAddress(address);
                                data.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                            // For example, 10 rows keeps the button enabled and 3 rows disables it
                            // with the end-of-list text.
                            if (dataList.size() == pageSize){
                                loadMoreBtn.setEnabled(true);
                                loadMoreBtn.setText("点击加载更多");
                            }else{
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~~");
                            }
                        }else{
                            ToastUtil.showMsg2Bottom(PublicActiveApplyListActivity.this,"列表无数据");
                            loadMoreBtn.setText("暂无数据");
                            loadMoreBtn.setEnabled(false);
                            // Rolls back the load-more increment so page names the last page that
                            // had rows, for example from 4 back to 3. Page never drops below 1.
                            if (page > 1){
                                page--;
                            }
                        }
                    }else{
                        // A null result shows no message but still disables the button and rolls
                        // back the page.
                        if (rs != null){
                            ToastUtil.showMsg2Bottom(PublicActiveApplyListActivity.this, rs.getMsg());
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
        // The request goes out before the adapter, button and spinner exist. The handler uses
        // them, so a reply must be handled only after initData returns.
        getData();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);
        adapter = new PublicActiveApplyListAdapter(this,data);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreBtn = loadMoreView.findViewById(R.id.load_more_btn);
        loadMoreBtn.setOnClickListener(this);
        bar = loadMoreView.findViewById(R.id.progressBar1);
        list.setAdapter(adapter);
        adapter.addFooterView(loadMoreView);
        adapter.setItemClickListener(new PublicActiveApplyListAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                Intent intent = new Intent(PublicActiveApplyListActivity.this, ActiveApplyActivity.class);
                // The cast succeeds at run time only if PublicActiveApplyListBean implements
                // Serializable. ActiveApplyActivity receives the bean under the "data" key.
                intent.putExtra("data", (Serializable) data.get(position));
                startActivity(intent);
            }
        });
    }

    private void getData(){
        Map<String,Object> param = new HashMap<>();
        // Sent as the user id from CrashApplication's database, with page and pageSize boxed to
        // Integer.
        param.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        param.put("QSEARCH",searchContent);
        param.put("QPAGENO",page);
        param.put("QPAGERECORDCOUNT",pageSize);
        // Uses loadDataList rather than loadData, which matches the PubDataList cast in the
        // handler; the reply comes back with tag 1.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadDataList(
                param,"SF_CLIENT_PUBLIC_PKS.QUERY_BASEINFO_LIST",mHandler,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search:
                hideSoftKeyboard();
                searchContent = content.getText().toString();
                // The page reset, clear and notify all happen before getData, so new results are
                // not mixed with rows from the old filter.
                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData();
                break;
            case R.id.load_more_btn:
                loadMoreBtn.setText("正在加载中...");
                // The button stays disabled until the reply decides whether another page may
                // exist, so taps cannot advance page twice.
                loadMoreBtn.setEnabled(false);
                bar.setVisibility(View.VISIBLE);
                page++;
                getData();
                break;
            default:
                break;
        }
    }
}
