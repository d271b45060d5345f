/*
 * Shows a paged list of type adjustment records for a chosen year, month and approval state,
 * loaded through PubCommonServiceImpl. onCreate builds the views and the Handler, selects the
 * previous calendar month and loads page 1. The handler parses each reply into TypeAdjustListBean
 * rows, appends them to the data list shared with the adapter and updates the footer button.
 * Search, a radio change or a refresh event resets to page 1 and clears data before reloading,
 * while the footer button asks for the next page. Tapping a row opens TypeAdjustInfoActivity with
 * that bean.
 */
package net.welvalix.sifa.aclient.ui.type_adjust;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.type_adjust.adapter.TypeAdjustListAdapter;
import net.welvalix.sifa.aclient.ui.type_adjust.bean.TypeAdjustListBean;
import net.welvalix.sifa.aclient.ui.type_adjust.event.TypeAdjustListEvent;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TypeAdjustListActivity extends BaseActivity {

    private TextView tvYear;//匹配查询到的年份
    private TextView tvMonth;//匹配查询到的月份
    private TextView tvSearch;//提交查询操作
    private RadioGroup rgGroup;//未审核\已审核状态组
    private RadioButton noApprove;//未审核
    private RadioButton approve;//已审核
    private ListView list;
    private Button loadMoreBtn;//底部是否还有更多数据加载点击
    private ProgressBar progressBar;
    private View loadMoreView;
    private Handler mHandler;
    private ProgressDialog mDialog;

    private int mYear;
    private int mMonth;
    /**
     * 0 for the no_Approve button and 1 for the approve button; sent as QSTATE and turned into the
     * detail screen's flag.
     */
    private int type = 0;
    private List<TypeAdjustListBean> data = new ArrayList<>();
    private TypeAdjustListAdapter adapter;

    /**
     * Pages start at 1. When a later page comes back empty or fails, the handler steps this back
     * so the next request asks for the same page again.
     */
    private int page = 1;
    /**
     * A reply with exactly this many rows means another page may exist; the load-more click also
     * tests data.size() against it.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_adjust_list);

        // Registered here and unregistered in onDestroy so refresh events only reach a live
        // activity.
        EventBus.getDefault().register(this);

        mDialog = new ProgressDialog(this);
        mDialog.setTitle("正在获取列表...");

        // initView must run first because initData writes to tvYear and tvMonth. initHandler must
        // come before initData, since initData calls getData at once and hands mHandler to the
        // service.
        initView();
        initHandler();
        initData();
        initListener();
    }


    /**
     * 构建初始页面
     **/
    private void initView() {

        tvYear = (TextView) findViewById(R.id.year);
        tvMonth = (TextView) findViewById(R.id.month);
        tvSearch = (TextView) findViewById(R.id.search);

        rgGroup = (RadioGroup) findViewById(R.id.group);
        noApprove = (RadioButton) findViewById(R.id.no_Approve);
        approve = (RadioButton) findViewById(R.id.approve);

        list = (ListView) findViewById(R.id.list);

        // The footer is added before setAdapter, which older Android releases require. It also
        // becomes the row at position data.size().
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreBtn = (Button) loadMoreView.findViewById(R.id.load_more_btn);
        progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
        list.addFooterView(loadMoreView);
        adapter = new TypeAdjustListAdapter(this, data);
        list.setAdapter(adapter);
    }

    /**
     * 处理handler中的数据
     **/
    protected void initHandler() {

        // A Handler built without a Looper binds to the creating thread, here the main thread, so
        // handleMessage may touch views directly.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                PubData pub = (PubData) msg.obj;
                switch (msg.what) {
                    // First-page and later-page replies are handled the same way; the two values
                    // only differ when the request is made.
                    case 1:
                    case 2:
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // Only a reply with code "00" is parsed. A null reply or any other code
                        // falls to the last branch with the "接口异常" toast.
                        if (pub != null && pub.getCode().equals("00")) {
                            Map<String, Object> map = pub.getData();
                            if (map != null) {
                                // LIST holds rows as maps from upper-case column names to strings;
                                // a missing key leaves that bean field null.
                                List<Map<String, String>> tempList = (List<Map<String, String>>) map.get("LIST");

                                if (tempList != null && tempList.size() > 0) {

                                    String id;
                                    String employeeName;
                                    String curLevelName;
                                    String targetLevelName;
                                    String status;
                                    String statusName;
                                    String qtype;
                                    String deptName;

                                    for (int i = 0; i < tempList.size(); i++) {

                                        id = tempList.get(i).get("ID");
                                        employeeName = tempList.get(i).get("EMPLOYEENAME");
                                        curLevelName = tempList.get(i).get("CUR_LEVEL_NAME");
                                        targetLevelName = tempList.get(i).get("TARGET_LEVEL_NAME");
                                        status = tempList.get(i).get("STATUS");
                                        statusName = tempList.get(i).get("STATUSNAME");
                                        qtype = tempList.get(i).get("QTYPE");
                                        deptName = tempList.get(i).get("DEPTNAME");
                                        TypeAdjustListBean bean = new TypeAdjustListBean(id, employeeName, curLevelName, targetLevelName, status, statusName, qtype, deptName);
                                        // Rows are appended, so later pages extend the list; every
                                        // path that starts over clears data before calling
                                        // getData.
                                        data.add(bean);
                                    }

                                    // With pageSize 10, a reply of 10 rows keeps the button
                                    // enabled for another page, while 7 rows disables it.
                                    if (tempList.size() == pageSize) {
                                        loadMoreBtn.setEnabled(true);
                                        loadMoreBtn.setText(getResources().getString(R.string.more_data));
                                    } else {
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("我也是有底线的~~~");
                                    }

                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty later page rolls page back. For example, an empty
                                    // page 3 leaves page at 2 and the button disabled; an empty
                                    // first page shows the no-data text instead.
                                    if (page > 1) {
                                        page--;
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("我也是有底线的~~~");
                                    } else {
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("列表无数据~~~");
                                    }
                                    ToastUtil.showMsg2Bottom(TypeAdjustListActivity.this, "列表无数据");
                                }
                            } else {
                                // The same rollback applies when the reply carries no data map.
                                if (page > 1) {
                                    page--;
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("列表无数据~~~");
                                }
                                ToastUtil.showMsg2Bottom(TypeAdjustListActivity.this, "列表无数据");
                            }
                        } else {
                            // A failed reply rolls back the same way, with a different toast.
                            if (page > 1) {
                                page--;
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            }else {
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("列表无数据~~~");
                            }
                            ToastUtil.showMsg2Bottom(TypeAdjustListActivity.this, "接口异常");
                        }
                        break;
                }
            }
        };
    }


    private void initData() {
        // Calendar.MONTH is zero-based, hence the +1. The default query month is the previous one,
        // so a current month of 1 becomes 12 of the year before.
        mYear = Calendar.getInstance().get(Calendar.YEAR);
        mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (mMonth == 1) {
            mYear = mYear - 1;
            mMonth = 12;
        } else {
            mMonth = mMonth - 1;
        }
        tvYear.setText(mYear + "年");
        tvMonth.setText(CommUtils.getDateInt2Str(mMonth) + "月");
        getData();
    }

    /**
     * 点击事件处理
     **/
    private void initListener() {

        tvYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a year or month only updates mYear or mMonth and the label; nothing
                // reloads until search is tapped.
                selectTime(true);
            }
        });
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime(false);
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging is reset and the list emptied before the request so the results replace
                // the old rows.
                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        });

        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id keeps the previous type but still triggers a reload.
                switch (checkedId) {
                    case R.id.no_Approve:
                        type = 0;
                        break;
                    case R.id.approve:
                        type = 1;
                        break;
                    default:
                        break;
                }

                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        });

        loadMoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The next page is only requested when the loaded rows fill whole pages. For
                // example, 20 rows with pageSize 10 requests page 3, while 17 rows only shows the
                // toast.
                if (data.size() % pageSize == 0) {
                    page++;
                    getData();
                } else {
                    ToastUtil.showMsg2Bottom(TypeAdjustListActivity.this, "我也是有底线的~~~");
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past data.size() belong to the footer row, so tapping it opens
                // nothing.
                if (position >= data.size()) {
                    return;
                }
                Intent intent = new Intent(TypeAdjustListActivity.this, TypeAdjustInfoActivity.class);
                // The flag is true for the unapproved state and false for the approved one.
                if (type == 0) {
                    intent.putExtra("flag", true);
                } else if (type == 1) {
                    intent.putExtra("flag", false);
                }

                intent.putExtra("data", (Serializable) data.get(position));
                startActivity(intent);
            }
        });

    }

    private void getData() {
        // Only first-page loads show the blocking dialog, and the handler dismisses it for either
        // reply kind.
        if (page == 1) {
            mDialog.show();
        }

        Map<String, Object> params = new HashMap<>();
        // Company and user ids come from the user info kept in the application database.
        params.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        params.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("QSTATE", type);
        params.put("QYEAR", mYear);
        // Months below 10 are sent as zero-padded strings, so 3 becomes "03", while 10 to 12 go as
        // integers.
        params.put("QMONTH", mMonth >= 10 ? mMonth : "0" + mMonth);
        params.put("QPAGENO", page);
        params.put("QPAGERECORDCOUNT", pageSize);

        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // The last argument is 1 for the first page and 2 otherwise, the two values handleMessage
        // handles.
        service.loadData(params, "SF_2021_PKS.LBTZ_LIST", mHandler, page == 1 ? 1 : 2);
    }

    /**
     * 选择时间
     * isYear true代表选择年，false代表选择月
     * */
    private void selectTime(boolean isYear) {

        // The picker opens on the current date, with only the field being chosen set from mYear or
        // mMonth. When choosing the month, the day is set to 1 so every month can hold it.
        Calendar c = Calendar.getInstance();
        if (isYear) {
            c.set(Calendar.YEAR, mYear);
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, mMonth - 1);
        }
        // The listener reads the picked date back through the same Calendar c. The setType flags
        // show just one wheel, in the library's order year, month, day, hour, minute, second.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // Only the chosen field is read back; in month mode a picked March gives MONTH 2,
                // so mMonth becomes 3.
                c.setTime(date);

                if (isYear) {
                    mYear = c.get(Calendar.YEAR);
                    tvYear.setText(mYear + "年");
                } else {
                    mMonth = c.get(Calendar.MONTH) + 1;
                    tvMonth.setText(CommUtils.getDateInt2Str(mMonth) + "月");
                }
            }
        })
                .setType(isYear ? new boolean[]{true, false, false, false, false, false} : new boolean[]{false, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(isYear ? "选择年份" : "选择月份")
                .setDate(c)
                .isCenterLabel(false)
                .isCyclic(true)
                .build();
        pvTime.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering drops the bus's reference to this activity so no events reach it after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it clears the list and touches the adapter. Only events
     * whose flag is true restart loading from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(TypeAdjustListEvent event) {

        if (event.isRefresh()) {
            page = 1;
            data.clear();
            adapter.notifyDataSetChanged();
            getData();
        }
    }
}
