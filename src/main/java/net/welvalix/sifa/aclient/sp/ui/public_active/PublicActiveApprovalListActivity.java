/*
 * Lists approval applications page by page on top of BaseApproveActivity, filling and reading its
 * inherited fields such as data, page, pageSize, type, searchContent, mDialog, listView and
 * loadMoreBtn. showList requests one page and tags the reply with what code 0 for the first page
 * and 1 for later pages. The Handler clears the list on 0, appends parsed rows, and sets the
 * load-more button from the row count. A refresh event restarts from page one. Tapping a row opens
 * PublicActiveInfoActivity with that row's bean.
 */
package net.welvalix.sifa.aclient.sp.ui.public_active;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseApproveActivity;
import net.welvalix.sifa.aclient.sp.adapter.PublicActiveAdapter;
import net.welvalix.sifa.aclient.sp.bean.PublicActiveApprovalListBean;
import net.welvalix.sifa.aclient.sp.event.SpPublicActiveEvent;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicActiveApprovalListActivity extends BaseApproveActivity<PublicActiveApprovalListBean> {
    private PublicActiveAdapter adapter;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(SpPublicActiveEvent spEvent) {
        // On a refresh, the rows are cleared and shown empty right away, then page 1 is requested
        // with the current search text; that request uses what code 0, so the handler clears again
        // before adding new rows.
        if (spEvent.isRefresh()) {
            data.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            showList(searchContent, page);
        }
    }


    @SuppressLint("HandlerLeak")
    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The cast happens before the what check; both handled codes carry a PubDataList
                // or null.
                PubDataList result = (PubDataList) msg.obj;
                if (msg.what == 0 || msg.what == 1) {
                    if (msg.what == 0) {
                        // Only a first-page reply drops the old rows; a later page appends to
                        // them.
                        data.clear();
                    }
                    adapter.notifyDataSetChanged();

                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    // The spinner is hidden and the button shown again whether the request
                    // succeeded or not.
                    progressBar.setVisibility(View.GONE);
                    loadMoreBtn.setVisibility(View.VISIBLE);

                    if (result != null && "00".equals(result.getCode())) {
                        List<Map<String, Object>> list = result.getData();
                        if (list != null && list.size() > 0) {
                            // 成功获取表格数据
                            for (int i = 0; i < list.size(); i++) {
                                PublicActiveApprovalListBean mData = new PublicActiveApprovalListBean();

                                mData.setId((String) list.get(i).get("ID"));
                                mData.setSpState((String) list.get(i).get("SPSTATE"));
                                mData.setState((String) list.get(i).get("SP_STATE"));

                                mData.setMobile((String) list.get(i).get("TERMINAL_CODE"));
                                mData.setBaseName((String) list.get(i).get("BASE_NAME"));
                                mData.setName((String) list.get(i).get("EMPLOYEE_NAME"));

                                mData.setStartTime((String) list.get(i).get("STARTDATE"));
                                mData.setEndTime((String) list.get(i).get("ENDDATE"));

                                mData.setTime((String) list.get(i).get("OPERDATE"));

                                // ROWNUMINDEX arrives as a Double and is turned into an int
                                // through its text: 3.0 becomes "3.0", the part before the last
                                // "." is "3", and that parses to 3.
                                Double doubleIndex = (Double) list.get(i).get("ROWNUMINDEX");

                                String stringIndex = String.valueOf(doubleIndex.doubleValue());
                                int index = Integer.parseInt(stringIndex.substring(0, stringIndex.lastIndexOf(".")));
                                mData.setIndex(index);
                                data.add(mData);
                            }

                            // A full page (size equal to pageSize) means more rows may exist, so
                            // load-more stays enabled; a shorter page marks the end of the list.
                            if (list.size() == pageSize) {
                                loadMoreBtn.setEnabled(true);
                                loadMoreBtn.setText(getResources().getString(R.string.more_data));
                            } else {
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            }
                            adapter.notifyDataSetChanged();

                        } else {// 无数据

                            // An empty later page reverts the page counter to the last page that
                            // returned rows and disables load-more; an empty first page shows the
                            // empty-list text instead.
                            if (page > 1) {
                                page--;
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");

                            } else {

                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("列表无数据~~~");
                            }

                            ToastUtil.showMsg2Bottom(PublicActiveApprovalListActivity.this, "列表无数据");
                        }
                    } else {

                        // A failed request rolls back the page the same way as an empty reply, but
                        // shows the request-error toast.
                        if (page > 1) {
                            page--;
                            loadMoreBtn.setEnabled(false);
                            loadMoreBtn.setText("我也是有底线的~~~");

                        } else {

                            loadMoreBtn.setEnabled(false);
                            loadMoreBtn.setText("列表无数据~~~");
                        }

                        ToastUtil.showMsg2Bottom(PublicActiveApprovalListActivity.this, "请求异常");
                    }

                }
            }
        };
    }


    @Override
    protected void showList(final String searchcontent, final int pageno) {
        // Only the first page opens a progress dialog; later pages show none.
        if (pageno == 1) {
            mDialog = new ProgressDialog(this);
            mDialog.setTitle("正在获取列表...");
            mDialog.show();
        }

        Map<String, Object> reqMap = new HashMap<>();

        reqMap.put("ICOMID", CrashApplication.getDb().getUserInfo()
                .getCompId());

        reqMap.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());

        reqMap.put("QSTATE", type);

        reqMap.put("QSEARCH", searchcontent);
        reqMap.put("QPAGENO", pageno);
        reqMap.put("QPAGERECORDCOUNT", pageSize);


        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // what code 0 for the first page and 1 otherwise tells the handler whether to replace or
        // append rows.
        service.loadDataList(reqMap, "SF_2021_PKS.SERVICE_APPLY_LIST", mHandler, pageno == 1 ? 0 : 1);
    }


    @Override
    protected void initAdapter() {
        adapter = new PublicActiveAdapter(this, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(PublicActiveApprovalListActivity.this, PublicActiveInfoActivity.class);

                // The cast requires PublicActiveApprovalListBean to be Serializable to be passed
                // as the "data" extra.
                intent.putExtra("data", (Serializable) data.get(position));

                LoggerUtils.i("传递的数据=" + data.get(position).toString());


                // The detail screen receives flag true only when the inherited type is 0.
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
    protected String getActivityTitle() {
        return "公益活动审批";
    }


}
