/*
 * Lists the user's leave applications: onCreate sets up a RecyclerView backed by the wcData list,
 * builds a Handler and requests the first page through getHistoryList. The Handler appends each
 * returned LIST to wcData and refreshes the adapter, so results build up until something clears
 * the list. A CommonLeaveEvent received on the main thread with its refresh flag set clears the
 * list and requests it again. The destroyed flag and the queued-message removal in onDestroy stop
 * late replies from touching the UI.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.adapter.WcAdapter;
import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.CommonLeaveEvent;
import net.welvalix.sifa.aclient.util.RecycleViewDivider;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 探亲访友治病申请事项查询
 */
public class CommonLeaveHistoryActivity extends BaseActivity {

    // 变量定义
    private RecyclerView commonleaveList = null;
    private ProgressDialog pDialog;
    private Handler handler = null;
    private TextView activityTitle;
    /**
     * Set in onDestroy before messages are removed; the Handler checks it first, so a reply that
     * arrives after teardown is ignored.
     */
    private boolean destroyed = false;

    /**
     * Shared with the adapter by reference; rows are added and cleared here and then announced
     * with notifyDataSetChanged.
     */
    private List<Map<String, Object>> wcData = new ArrayList<>();
    private WcAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonleavehistory);
        // Registered in onCreate and unregistered in onDestroy so refresh events reach only a live
        // screen.
        EventBus.getDefault().register(this);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("外出审批事项查询");
        //实例化组件
        commonleaveList = (RecyclerView) findViewById(R.id.common_list);
        commonleaveList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 25, getResources().getColor(R.color.white)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commonleaveList.setLayoutManager(layoutManager);
        adapter = new WcAdapter(this, wcData,true);
        commonleaveList.setAdapter(adapter);

        //初始化Handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                PubData pd = (PubData) msg.obj;
                if (pd != null && "00".equals(pd.getCode())) {

                    // The list sits under the LIST key of the data map; a missing map or key is
                    // treated the same as an empty list.
                    List<Map<String, Object>> tyq = pd.getData() != null ? (List<Map<String, Object>>) pd.getData().get("LIST") : null;
                    if (tyq != null && tyq.size() > 0) {

                        ToastUtil.showMsg2Bottom(CommonLeaveHistoryActivity.this, "加载完毕");

                        //停止载入圈圈
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        // Rows are appended rather than replaced, so a repeat request without
                        // clearing would show duplicates.
                        wcData.addAll(tyq);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showMsg2Bottom(CommonLeaveHistoryActivity.this, "没有信息");
                    }

                } else {
                    ToastUtil.showMsg2Bottom(CommonLeaveHistoryActivity.this, pd != null ? pd.getMsg() : "没有信息");
                }
            }
        };
        getHistoryList("");
    }

    /**
     * 获取申请列表
     */
    private void getHistoryList(String keyword) {

        System.out.println("_____" + keyword);

        // A new dialog replaces the field on each request; the Handler dismisses whichever dialog
        // is current when the reply arrives.
        pDialog = new ProgressDialog(CommonLeaveHistoryActivity.this);
        pDialog.setTitle("获取探亲、访友、治病请假记录...");
        pDialog.setMessage("正在获取探亲、访友、治病请假记录列表,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("keyword", keyword);
        // The request asks for type "1" and a page of 30 records; only one page is ever requested,
        // so only the first 30 results are shown.
        map.put("type", "1");
        Page page = new Page();
        page.setPageRecordCount("30");
        map.put("page", page);

        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map, "SF_CLIENT_PKS.GET_LEAVE_LIST_INFO_PAGE", handler, 1);

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Passing null removes every pending message and callback on this Handler.
        handler.removeCallbacksAndMessages(null);
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(CommonLeaveEvent event) {
        if (event.isRefresh()) {
            // The list is cleared before the reload because the Handler appends, otherwise the old
            // rows would remain above the new ones.
            wcData.clear();
            adapter.notifyDataSetChanged();
            getHistoryList("");
        }
    }
}
