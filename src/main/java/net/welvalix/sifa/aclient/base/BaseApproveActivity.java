/*
 * Template for approval list screens. onCreate inflates a shared layout, registers with EventBus,
 * then calls the hooks in a fixed order, so a subclass's handler and adapter exist before initData
 * triggers the first showList. Subclasses supply the title and the fetch logic. This class keeps
 * the paging state, the search text and the approved/unapproved type, and reloads page 1 whenever
 * the filter or the search changes. The load-more footer asks for the next page only while the row
 * count is a whole multiple of the page size.
 */
package net.welvalix.sifa.aclient.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 审批基本
 */

public abstract class BaseApproveActivity<T> extends BaseActivity {

    protected TextView activityTitle;
    protected Context mContext;
    protected ListView listView;
    /**
     * Page length used by the load-more check. Subclasses should fetch this many rows per page for
     * the check to hold.
     */
    protected int pageSize = 10;
    protected RadioGroup group;
    protected RadioButton noApprove, approve;
    protected LinearLayout adminLayout;
    protected Button loadMoreBtn;
    protected ProgressBar progressBar;
    protected Handler mHandler;
    protected UserInfo userInfo;
    protected ImageButton searchBtn;
    protected EditText content;
    /**
     * 1-based page number passed to showList.
     */
    protected int page;
    /**
     * Rows shown so far. Subclasses fill it, and its size drives the load-more check.
     */
    protected List<T> data = new ArrayList<>();
    /**
     * Last submitted search text. Load-more reuses it, so paging stays on the same query even if
     * the text in the box has changed.
     */
    protected String searchContent = "";
    protected View loadMoreView;
    /**
     * 0 for unapproved, 1 for approved, set by the radio group.
     */
    protected int type = 0;
    protected ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_apply_list);
        mContext = this;
        // EventBus rejects a subscriber class that has no @Subscribe method, so each subclass must
        // declare one. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        // These hooks run before initData because initData calls showList at once.
        initHandler();
        initAdapter();
        initData();
        initListener();
    }

    private void initView() {
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText(getActivityTitle());
        listView = (ListView) findViewById(R.id.list);
        group = (RadioGroup) findViewById(R.id.group);
        noApprove = (RadioButton) findViewById(R.id.no_Approve);
        approve = (RadioButton) findViewById(R.id.approve);
        adminLayout = (LinearLayout) findViewById(R.id.admin_layout);
        searchBtn = (ImageButton) findViewById(R.id.searchbtn);
        content = (EditText) findViewById(droidninja.filepicker.R.id.content);
        adminLayout.setVisibility(View.VISIBLE);

        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreBtn = (Button) loadMoreView.findViewById(R.id.load_more_btn);
        progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
        // The footer is attached here, before initAdapter, since older Android releases accept
        // footers only before setAdapter.
        listView.addFooterView(loadMoreView);
    }

    private void initData() {
        // User info is loaded before the first showList so that subclasses can read it there.
        userInfo = CrashApplication.getDb().getUserInfo();
        page = 1;
        showList(searchContent, page);
    }

    private void initListener() {
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing tab resets to page 1 because the set of rows changes.
                switch (checkedId) {
                    case R.id.no_Approve:   //未审批
                        type = 0;
                        page = 1;
                        showList(searchContent, page);
                        break;
                    case R.id.approve:   //已审批
                        type = 1;
                        page = 1;
                        showList(searchContent, page);
                        break;

                }
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text is captured on the tap, not read live.
                searchContent = content.getText().toString();
                page = 1;
                showList(searchContent, page);
            }
        });
        loadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full last page suggests more rows. With pageSize 10, 20 rows load page 3,
                // while 15 rows show the end toast. An empty list also passes this test.
                if (0 == data.size() % pageSize) {
                    page++;
                    showList(searchContent, page);
                } else {
                    ToastUtil.showMsg2Bottom(BaseApproveActivity.this,
                            "我也是有底线的~~~");
                }
            }
        });
    }

    /**
     * For subclasses without the approval filter; type then stays 0.
     */
    protected void hideRadioGroup() {
        group.setVisibility(View.GONE);
    }

    protected abstract String getActivityTitle();

    /**
     * Called with page 1 on each reset and with the next page on load more. The subclass decides
     * whether to replace or append to data.
     */
    protected abstract void showList(String searchContent, int page);

    protected abstract void initHandler();

    protected abstract void initAdapter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
