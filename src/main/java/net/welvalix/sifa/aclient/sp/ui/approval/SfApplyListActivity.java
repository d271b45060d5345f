/*
 * Shows a paged, name-searchable list of submitted applications, using fields such as data, page,
 * pageSize, mDialog, progressBar, loadMoreBtn, listView and content from BaseApproveActivity.
 * showList() asks "SF_2021_PKS.SFBP_LIST" for page p. The reply comes back as code 0 for page 1,
 * which replaces the rows, or code 1 for later pages, which appends them. The handler turns each
 * LIST entry into an SfApplyBean, sets the load-more button's state from the page size, and
 * tapping a row opens SfInfoActivity with that row's ID.
 */
package net.welvalix.sifa.aclient.sp.ui.approval;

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
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SfApplyListActivity extends BaseApproveActivity<SfApplyBean> {

    private SfApplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The radio group is hidden and the search box hint is set to search by name.
        hideRadioGroup();
        content.setHint("输入姓名搜索");
    }

    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 0 comes from a page-1 request, so the old rows are cleared before new ones
                // are added. Code 1 appends to the rows already shown.
                if (msg.what == 0 || msg.what == 1) {

                    if (msg.what == 0) {
                        data.clear();
                    }
                    adapter.notifyDataSetChanged();
                    // mDialog is created only for page-1 requests, so the isShowing check skips
                    // dismissing when a later page finishes.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                    loadMoreBtn.setVisibility(View.VISIBLE);

                    PubData pubData = (PubData) msg.obj;
                    if (pubData != null && pubData.getCode().equals("00")) {
                        Map<String, Object> data1 = pubData.getData();
                        if (data1 != null) {
                            List<Object> list = (List<Object>) data1.get("LIST");
                            if (list != null && list.size() > 0) {

                                for (int i = 0; i < list.size(); i++) {
                                    String statusName = (String) ((Map<?, ?>) list.get(i)).get("STATUSNAME");
                                    String status = (String) ((Map<?, ?>) list.get(i)).get("STATUS");
                                    String id = (String) ((Map<?, ?>) list.get(i)).get("ID");
                                    String employeeFileId = (String) ((Map<?, ?>) list.get(i)).get("EMPLOYEEFILEID");
                                    String applicatTime = (String) ((Map<?, ?>) list.get(i)).get("APPLICATTIME");
                                    String name = (String) ((Map<?, ?>) list.get(i)).get("EMPLOYEENAME");

                                    // The last field of each bean is always passed as "".
                                    SfApplyBean task = new SfApplyBean(statusName, status, id, employeeFileId, applicatTime, name, "");

                                    data.add(task);
                                }


                                // A full page suggests more rows may exist. For example, with
                                // pageSize 10, a reply of 10 rows keeps the button active, while 7
                                // rows disables it as the end of the list.
                                if (list.size() == pageSize) {
                                    loadMoreBtn.setEnabled(true);
                                    loadMoreBtn.setText(getResources().getString(R.string.more_data));
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                // Above page 1, page is decremented and the button shows the
                                // end-of-list label. On page 1 the button shows the empty-list
                                // label instead.
                                if (page > 1) {
                                    page--;
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("列表无数据~~~");
                                }
                                ToastUtil.showMsg2Bottom(SfApplyListActivity.this, "列表无数据");
                            }
                        } else {
                            // A reply without a data map is handled the same way as an empty LIST.
                            if (page > 1) {
                                page--;
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            } else {
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("列表无数据~~~");
                            }
                            ToastUtil.showMsg2Bottom(SfApplyListActivity.this, "列表无数据");
                        }
                    } else {
                        // A non-"00" code, or a null reply, gets the same page and button handling
                        // but shows a request-error toast instead.
                        if (page > 1) {
                            page--;
                            loadMoreBtn.setEnabled(false);
                            loadMoreBtn.setText("我也是有底线的~~~");
                        } else {
                            loadMoreBtn.setEnabled(false);
                            loadMoreBtn.setText("列表无数据~~~");
                        }
                        ToastUtil.showMsg2Bottom(SfApplyListActivity.this, "接口请求错误");
                    }
                }
            }
        };
    }

    @Override
    protected void initAdapter() {
        adapter = new SfApplyAdapter(SfApplyListActivity.this, data, false, false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SfApplyListActivity.this, SfInfoActivity.class);
                // Only the row's ID is passed on, so SfInfoActivity uses it to look up the
                // record's details.
                intent.putExtra("id", data.get(position).getId());
                intent.putExtra("title", "司法报批详情");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void showList(String search_content, final int p) {
        // The blocking progress dialog is shown only for the first page; later pages rely on
        // progressBar and loadMoreBtn, which the handler resets.
        if (p == 1) {
            mDialog = new ProgressDialog(SfApplyListActivity.this);
            mDialog.setTitle("正在获取列表...");
            mDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        params.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("QSEARCH", search_content);
        params.put("QPAGENO", p);
        params.put("QPAGERECORDCOUNT", pageSize);
        // The reply code tells the handler whether to replace the list (0) or append to it (1).
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_2021_PKS.SFBP_LIST", mHandler, p == 1 ? 0 : 1);
    }

    @Override
    protected String getActivityTitle() {
        return "司法报批申请列表查询";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(String type) {

    }
}
