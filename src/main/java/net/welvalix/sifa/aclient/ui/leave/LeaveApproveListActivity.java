/*
 * Shows leave and out-of-town requests for approval, page by page, and opens one for handling when
 * tapped. It relies on fields inherited from BaseApproveActivity: data, page, pageSize, type,
 * listView, loadMoreBtn, progressBar, mDialog, userInfo and searchContent. showList sends page 1
 * with message code 0 and later pages with code 1. The handler then turns each returned row into a
 * LeaveApproveListBean, appending it to data, which the adapter shows. A LeaveApproveEvent asking
 * for a refresh clears the list and reloads page 1 with the current search.
 */
package net.welvalix.sifa.aclient.ui.leave;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseApproveActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.leave.adapter.LeaveApproveListAdapter;
import net.welvalix.sifa.aclient.ui.leave.bean.LeaveApproveListBean;
import net.welvalix.sifa.aclient.ui.leave.event.LeaveApproveEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeaveApproveListActivity extends BaseApproveActivity<LeaveApproveListBean> {
    private LeaveApproveListAdapter adapter;

    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Both codes carry a PubDataList reply in msg.obj, which may be null.
                PubDataList dl = (PubDataList) msg.obj;
                switch (msg.what) {
                    case 0:
                    case 1:
                        // A first-page reply replaces the list, so data is emptied before rows are
                        // added; a later-page reply appends to it.
                        if (msg.what == 0) {
                            data.clear();
                        }
                        adapter.notifyDataSetChanged();
                        // The dialog is created only for page 1, so it is dismissed only when
                        // showing.
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        progressBar.setVisibility(View.GONE);
                        loadMoreBtn.setVisibility(View.VISIBLE);
                        if (dl != null && "00".equals(dl.getCode())) {
                            List<Map<String, Object>> list = dl.getData();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    LeaveApproveListBean item = new LeaveApproveListBean();
                                    item.setId((String) list.get(i).get("ID"));//编号
                                    item.setName((String) list.get(i).get("EMPLOYEE_NAME"));//姓名
                                    item.setSp_type((String) list.get(i).get("CHECKRES"));//审批状态
                                    item.setApplyTime((String) list.get(i).get("APPLICAT_TIME"));
                                    item.setType((String) list.get(i).get("OUT_TYPE"));
                                    item.setActive_scope((String) list.get(i).get("ACTIVE_SCOPE"));
                                    item.setLeaveAddress((String) list.get(i).get("DESTINATION"));
                                    item.setApply_reason((String) list.get(i).get("APPLY_REASON"));
                                    item.setStartTime((String) list.get(i).get("START_TIME"));
                                    item.setEndTime((String) list.get(i).get("END_TIME"));
                                    // DAYS arrives as a Double, and everything from the decimal
                                    // point on is cut off. For example, 3.0 gives "3.0" and then
                                    // "3", and 2.5 gives "2".
                                    String days = String.valueOf(((Double) (list.get(i).get("DAYS"))).doubleValue());
                                    days = days.substring(0, days.indexOf("."));
                                    item.setDay(days);
                                    item.setName2((String) list.get(i).get("NAME"));
                                    item.setFamilyAddress((String) list.get(i).get("ADDRESS"));
                                    item.setRelation((String) list.get(i).get("RELATION"));
                                    item.setJob((String) list.get(i).get("POSITION"));
                                    item.setZzmm((String) list.get(i).get("POLITICS"));
                                    item.setJobAddress((String) list.get(i).get("ENTERPARISE"));
                                    item.setSfsName((String) list.get(i).get("TOWN_NAME"));
                                    item.setSfsIdea((String) list.get(i).get("TOWN_CORR_LEADER_VIEW"));
                                    item.setSfjName((String) list.get(i).get("CITY_NAME"));
                                    item.setSfjIdea((String) list.get(i).get("CITY_CORR_LEADER_VIEW"));
                                    item.setRemake((String) list.get(i).get("REMARK"));
                                    item.setQtype((String) list.get(i).get("QTYPE"));
                                    data.add(item);
                                }
                                // A full page means more rows may follow. With pageSize 10, ten
                                // rows keep the button on and seven rows turn it off. An exact
                                // multiple needs one more request, which comes back empty.
                                if (list.size() == pageSize) {
                                    loadMoreBtn.setEnabled(true);
                                    loadMoreBtn.setText(getResources().getString(R.string.more_data));
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                }
                                adapter.notifyDataSetChanged();
                            } else {//列表无数据
                                // An empty later page moves page back one, so an empty page 3
                                // leaves page at 2, the last page that had rows. An empty first
                                // page shows the "no data" label instead.
                                if (page > 1) {
                                    page--;
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("列表无数据~~~");
                                }
                                ToastUtil.showMsg2Bottom(LeaveApproveListActivity.this, "列表无数据");
                            }
                        } else {
                            // A failed or missing reply is treated like an empty page, and the
                            // server message is shown only when a reply exists.
                            if (page > 1) {
                                page--;
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            } else {
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("列表无数据~~~");
                            }
                            if (dl != null) {
                                ToastUtil.showMsg2Bottom(LeaveApproveListActivity.this, dl.getMsg());
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void initAdapter() {
        adapter = new LeaveApproveListAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LeaveApproveListActivity.this, LeaveApproveApplyActivity.class);
                // The bean is cast to Serializable to pass through the Intent.
                intent.putExtra("data", (Serializable) data.get(position));
                LoggerUtils.i("传递的数据=" + data.get(position).toString());
                // flag tells the next screen whether the list was loaded with type 0, the same
                // value sent as QSTATE.
                if (type == 0) {
                    intent.putExtra("flag", true);
                } else {
                    intent.putExtra("flag", false);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void showList(String search, int pageNo) {
        /*参数一iUserId
        参数二iComId
        参数三qsearch
        参数四，QPAGENO
        参数五QPAGERECORDCOUNT*/
        if (pageNo == 1) {
            // A new dialog is built for each first-page request, and no dialog is shown for later
            // pages.
            mDialog = new ProgressDialog(this);
            mDialog.setTitle("正在获取列表...");
            mDialog.show();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("IUSERID", userInfo.getUserId());
        params.put("ICOMID", userInfo.getCompId());
        params.put("QSEARCH", search);
        params.put("QPAGENO", pageNo);
        params.put("QPAGERECORDCOUNT", pageSize);
        // type filters the list by state on the server and also decides the flag passed when an
        // item is opened.
        params.put("QSTATE", type);
        PubCommonServiceImpl pubService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // The message code tells the handler whether to replace the list (0) or append to it (1).
        pubService.loadDataList(params, "SF_CLIENT_PKS.QUERY_GO_OUT_LIST", mHandler, pageNo == 1 ? 0 : 1);
    }

    /**
     * Called on the main thread by EventBus, so it can update the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(LeaveApproveEvent event) {
        if (event.isRefresh()) {
            data.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            // Reloading page 1 shows the dialog again and sends code 0, so the handler clears data
            // again before adding the new rows.
            showList(searchContent, page);
        }
    }

    @Override
    protected String getActivityTitle() {
        return "外出请假审批列表";
    }
}
