/*
 * Lists, page by page, the approval requests of one category chosen in XzAllApprovalActivity,
 * using the list view, load-more button, page counter and search text inherited from
 * BaseApproveActivity. showList sends the user, search text, category code, state type and page to
 * the data service. The reply reaches the handler as message 0 for the first page or 1 for later
 * ones. The handler rebuilds or extends data and sets the load-more button from the row count.
 * Tapping a row opens a location screen when type is 0 or a detail screen otherwise, and an
 * XzApprovalEvent asking for refresh restarts the list from page 1.
 */
package net.welvalix.sifa.aclient.sp.ui.xzjcsp;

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
import net.welvalix.sifa.aclient.sp.event.XzApprovalEvent;
import net.welvalix.sifa.aclient.sp.ui.approval.XzInfoActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XzApprovalListActivity extends BaseApproveActivity<SfApplyBean> {
    private SfApplyAdapter adapter;
    private String title;
    private String code;
    private String mType;
    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 answers a first-page request and clears data before new rows are
                // added, so a reload replaces the list; message 1 answers a later page and
                // appends. The progress dialog is dismissed and the load-more button shown again
                // whatever the reply holds.
                if (msg.what == 0 || msg.what == 1) {
                    if (msg.what == 0) {
                        data.clear();
                    }
                    adapter.notifyDataSetChanged();
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                    loadMoreBtn.setVisibility(View.VISIBLE);
                    PubData pubData = (PubData) msg.obj;
                    if (pubData != null && pubData.getCode().equals("00")) {
                        Map<String, Object> dataMap = pubData.getData();
                        if (dataMap != null) {
                            List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("LIST");
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    String punishStatus = (String) list.get(i).get("PUNISHSTATUS");
                                    String status = (String) list.get(i).get("STATUS");
                                    String id = (String) list.get(i).get("ID");
                                    String employeeFileId = (String) list.get(i).get("EMPLOYEEFILEID");
                                    String applicattime = (String) list.get(i).get("APPLICATTIME");
                                    String employeeName = (String) list.get(i).get("EMPLOYEENAME");
                                    String type = (String) list.get(i).get("QTYPE");
                                    // Each row becomes an SfApplyBean from PUNISHSTATUS, STATUS,
                                    // ID, EMPLOYEEFILEID, APPLICATTIME, EMPLOYEENAME and QTYPE, in
                                    // that order.
                                    SfApplyBean sfApplyBean = new SfApplyBean(punishStatus, status, id, employeeFileId, applicattime, employeeName,type);
                                    data.add(sfApplyBean);
                                }
                                // A full page suggests more rows may follow: if pageSize were 10,
                                // a reply of 10 rows keeps load more enabled, while 7 rows mark
                                // the end of the list.
                                if (list.size() == pageSize) {
                                    loadMoreBtn.setEnabled(true);
                                    loadMoreBtn.setText(getResources().getString(R.string.more_data));
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                // An empty page past the first steps page back by one so it again
                                // names the last page that held rows; on page 1 the list is simply
                                // empty. The same handling repeats below for a missing data map
                                // and for a failed reply.
                                if (page > 1) {
                                    page--;
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("列表无数据~~~");
                                }
                                ToastUtil.showMsg2Bottom(XzApprovalListActivity.this, "列表无数据");
                            }
                        } else {
                            if (page > 1) {
                                page--;
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            } else {
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("列表无数据~~~");
                            }
                            ToastUtil.showMsg2Bottom(XzApprovalListActivity.this, "列表无数据");
                        }
                    } else {
                        if (page > 1) {
                            page--;
                            loadMoreBtn.setEnabled(false);
                            loadMoreBtn.setText("我也是有底线的~~~");
                        } else {
                            loadMoreBtn.setEnabled(false);
                            loadMoreBtn.setText("列表无数据~~~");
                        }
                        ToastUtil.showMsg2Bottom(XzApprovalListActivity.this, "接口请求错误");
                    }
                }
            }
        };

    }

    @Override
    protected void initAdapter() {
        adapter = new SfApplyAdapter(this, data, true, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Type 0 items open ElectronicLocationActivity with the category code, title, menu
                // level and the row's QTYPE value; any other type opens XzInfoActivity with only
                // the id and title.
                if (type == 0) {
                    intent.setClass(XzApprovalListActivity.this, ElectronicLocationActivity.class);
                    intent.putExtra("id", data.get(position).getId());
                    intent.putExtra("code", code);
                    intent.putExtra("title",title);
                    intent.putExtra("mType",mType);
                    intent.putExtra("qType",data.get(position).getType());
                } else {
                    intent.setClass(XzApprovalListActivity.this, XzInfoActivity.class);
                    intent.putExtra("id", data.get(position).getId());
                    intent.putExtra("title",title);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void showList(String search, int page) {
        // Only a first-page request opens the progress dialog that the handler later dismisses.
        if (page == 1) {
            mDialog = new ProgressDialog(this);
            mDialog.setTitle("正在获取列表...");
            mDialog.show();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        map.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        map.put("QSEARCH", search);
        map.put("ICLASS", code);
        map.put("QSTATE", type);
        map.put("QPAGENO", page);
        map.put("QPAGERECORDCOUNT", pageSize);
        // The handler's message code is chosen from page: page 1 gives 0, so the reply clears the
        // list, and page 3 gives 1, so its rows are appended.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map, "SF_2021_PKS.XZSP_LIST", mHandler, page == 1 ? 0 : 1);
    }

    @Override
    protected String getActivityTitle() {
        Bundle bundle = getIntent().getExtras();
        // NAME, iconColor and KEYTEXT are the extras XzAllApprovalActivity writes, and iconColor
        // holds the category code that showList sends as ICLASS. Reading them here fills title,
        // code and mType, which showList and the click handler use.
        title = bundle.getString("NAME");
        code = bundle.getString("iconColor");
        // String.valueOf turns a missing KEYTEXT into the text "null" rather than a null
        // reference.
        mType = String.valueOf(bundle.getString("KEYTEXT"));
        LoggerUtils.i("title="+title+"\ncode="+code+"\ntype="+mType);
        return title;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(XzApprovalEvent event) {
        // Runs on the main thread; a refresh event empties the list, resets to page 1 and fetches
        // again with the current search text, so the reply arrives as message 0.
        if (event.isRefresh()) {
            data.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            showList(searchContent, page);
        }
    }
}
