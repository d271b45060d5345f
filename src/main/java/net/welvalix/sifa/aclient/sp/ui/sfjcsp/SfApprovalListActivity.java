/*
 * Shows a paged, searchable list of approval applications for one menu class, reached from
 * SfAllApprovalActivity. getActivityTitle reads the name, class code and level from the launching
 * intent. showList sends the class code with the search text, state and page number to the
 * SF_2021_PKS.SFSP_LIST procedure, and the handler fills the shared data list and sets the
 * load-more button from the reply. The first page is posted with what 0 and replaces the rows,
 * while later pages use 1 and append. Tapping a row opens a detail screen chosen by type, and an
 * SfApprovalEvent asking for a refresh reloads from page one.
 */
package net.welvalix.sifa.aclient.sp.ui.sfjcsp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseApproveActivity;
import net.welvalix.sifa.aclient.sp.adapter.SfApplyAdapter;
import net.welvalix.sifa.aclient.sp.bean.SfApplyBean;
import net.welvalix.sifa.aclient.sp.event.SfApprovalEvent;
import net.welvalix.sifa.aclient.sp.ui.approval.SfInfoActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 审批列表
 */
public class SfApprovalListActivity extends BaseApproveActivity<SfApplyBean> {

    private SfApplyAdapter adapter;

    /**
     * Class code from the iconColor extra. showList sends it as ICLASS and the click listener
     * forwards it, so getActivityTitle must have run before either of them.
     */
    private String code;
    private String title;
    /**
     * Level text from the KEYTEXT extra, only forwarded to RepealProbationActivity; the row target
     * is chosen by type, not by this field.
     */
    private String mType;

    @SuppressLint("HandlerLeak")
    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                    case 1:
                        // Clearing happens here, after the first-page reply arrives, so a new
                        // search or refresh replaces the old rows instead of adding to them.
                        if (msg.what == 0) {
                            data.clear();
                        }
                        adapter.notifyDataSetChanged();
                        // showList creates the dialog only for page 1, so for later pages this
                        // dismisses whichever dialog an earlier page created, if it is still
                        // showing.
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        progressBar.setVisibility(View.GONE);
                        loadMoreBtn.setVisibility(View.VISIBLE);
                        PubData backInfo = (PubData) msg.obj;
                        if (backInfo != null && backInfo.getCode().equals("00")) {
                            Map<String, Object> backMap = backInfo.getData();
                            if (backMap != null) {
                                List listData = (List) backMap.get("LIST");
                                if (listData != null && listData.size() > 0) {
                                    for (int i = 0; i < listData.size(); i++) {
                                        String punishStatus = (String) ((Map) listData.get(i)).get("PUNISHSTATUS");
                                        String status = (String) ((Map) listData.get(i)).get("STATUS");
                                        String employeeFileId = (String) ((Map) listData.get(i)).get("ID");
                                        String contractEmployeeFileId = (String) ((Map) listData.get(i)).get("EMPLOYEEFILEID");
                                        String applicatTime = (String) ((Map) listData.get(i)).get("APPLICATTIME");
                                        // This local title holds EMPLOYEENAME and shadows the
                                        // field, which keeps the menu name that is passed on
                                        // click.
                                        String title = (String) ((Map) listData.get(i)).get("EMPLOYEENAME");
                                        String qType = (String) ((Map) listData.get(i)).get("QTYPE");
                                        SfApplyBean info = new SfApplyBean(punishStatus, status, employeeFileId, contractEmployeeFileId, applicatTime, title, qType);
                                        data.add(info);
                                    }
                                    // A full page means more rows may follow. With pageSize 10, a
                                    // reply of 10 rows keeps the button enabled, while 7 rows
                                    // disable it and show the end-of-list text.
                                    if (listData.size() == pageSize) {
                                        loadMoreBtn.setEnabled(true);
                                        loadMoreBtn.setText(getResources().getString(R.string.more_data));
                                    } else {
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("我也是有底线的~~~");
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty later page steps page back by one, for example 3 to
                                    // 2, since the requested page brought nothing. On page 1 the
                                    // button instead says the list has no data.
                                    if (page > 1) {
                                        page--;
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("我也是有底线的~~~");
                                    } else {
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("列表无数据~~~");

                                    }
                                    ToastUtil.showMsg2Bottom(SfApprovalListActivity.this, "列表无数据");
                                }
                            } else {
                                // Same handling as an empty LIST, for a reply that carries no data
                                // map.
                                if (page > 1) {
                                    page--;
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("列表无数据~~~");

                                }

                                ToastUtil.showMsg2Bottom(SfApprovalListActivity.this, "列表无数据");
                            }
                        } else {
                            // A null reply or a code other than "00" gets the same button handling
                            // as an empty page, but the toast reports a request error.
                            if (page > 1) {
                                page--;
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            } else {
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("列表无数据~~~");
                            }
                            ToastUtil.showMsg2Bottom(SfApprovalListActivity.this, "接口请求错误");
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void initAdapter() {
        adapter = new SfApplyAdapter(this, data, false, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // type 0 opens RepealProbationActivity with the row id, class code, menu title,
                // mType and the row's type. Any other value opens SfInfoActivity with only the id
                // and title.
                if (type == 0) {
                    intent.setClass(SfApprovalListActivity.this, RepealProbationActivity.class);
                    intent.putExtra("id", data.get(position).getId());
                    intent.putExtra("code", code);
                    intent.putExtra("title", title);
                    intent.putExtra("mType", mType);
                    intent.putExtra("qType", data.get(position).getType());
                } else {
                    intent.setClass(SfApprovalListActivity.this, SfInfoActivity.class);
                    intent.putExtra("id", data.get(position).getId());
                    intent.putExtra("title", title);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void showList(String searchContext, int pageNo) {
        // Only the first page shows a progress dialog, and the handler dismisses it when a reply
        // arrives.
        if (pageNo == 1) {
            mDialog = new ProgressDialog(this);
            mDialog.setTitle("正在获取列表...");
            mDialog.show();
        }
        Map<String, Object> searchMap = new HashMap<>();
        searchMap.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        searchMap.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        searchMap.put("QSEARCH", searchContext);
        searchMap.put("ICLASS", code);
        // QSTATE uses type, the same value that picks the detail screen on click.
        searchMap.put("QSTATE", type);
        searchMap.put("QPAGENO", pageNo);
        searchMap.put("QPAGERECORDCOUNT", pageSize);
        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // Tag 0 for page 1 makes the handler clear data before adding rows, while tag 1 appends
        // the page to the existing rows.
        service.loadData(searchMap, "SF_2021_PKS.SFSP_LIST", mHandler, pageNo == 1 ? 0 : 1);
    }

    @Override
    protected String getActivityTitle() {
        Bundle b = getIntent().getExtras();
        title = b.getString("NAME");
        code = b.getString("iconColor");
        // String.valueOf turns a missing KEYTEXT into the text "null" rather than a null
        // reference, so mType is never null.
        mType = String.valueOf(b.getString("KEYTEXT"));
        LoggerUtils.i("title=" + title + "\n" + "code=" + code + "\n" + "type=" + mType);
        return title;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(SfApprovalEvent event) {
        // Clears the rows and resets to page 1 at once, then reloads with the current search text.
        // The first-page reply clears data again before filling it.
        if (event.isRefresh()) {
            data.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            showList(searchContent, page);
        }
    }
}
