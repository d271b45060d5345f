/*
 * Lists rows from a paged server query for the current user, ten per page, with a radio group
 * switching between two listings, a keyword search and a load-more footer. getData builds the
 * query from page, flag and Qname, and the reply goes through a per-request Handler to mHandler,
 * which appends rows to data, updates the footer and rolls page back when a reply has no rows or
 * fails. A tab switch, search or QuestionEvent refresh clears data, resets page to 1 and calls
 * getData; load-more increments page first. Tapping a row opens QuestionActivity with the row id
 * and an isTest flag.
 */
package net.welvalix.sifa.aclient.ui.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.question.adapter.NetworkAdapter;
import net.welvalix.sifa.aclient.ui.question.bean.NetworkBean;
import net.welvalix.sifa.aclient.ui.question.event.QuestionEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetworkClassroomActivity extends BaseActivity implements View.OnClickListener {
    private TextView activityTitle;
    private RecyclerView listView = null;
    private View loadMoreView;
    private Button loadMoreBtn;
    private NetworkAdapter adapter;
    private Handler mHandler;
    private ProgressBar bar;
    /**
     * Page number of the request most recently sent; load-more raises it before sending, and a
     * reply with no rows or an error lowers it again, never below 1.
     */
    private int page = 1;
    private int pageSize = 10;
    private TextView type;
    private RadioGroup group;
    private RadioButton noTest, hasTest;
    private EditText content;
    private ImageButton search;
    /**
     * Selected tab, 0 for no_test and 1 for has_test; sent as QTYPE, and it decides whether rows
     * carry pass fields and how a row click sets isTest.
     */
    private int flag = 0;
    /**
     * Search keyword sent as QNAME; copied from the text box only on a search click or a refresh
     * event, so typing alone does not change the next load-more.
     */
    private String Qname = "";
    private List<NetworkBean> data = new ArrayList<>();
    // Advanced whenever the list starts over from page 1; replies to earlier requests are ignored.
    private int generation = 0;


    /**
     * initHandler must run before getData, because the reply to the first request is forwarded to
     * mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_classroom);
        EventBus.getDefault().register(this);
        initView();
        initHandler();
        getData();
        initListener();
    }

    private void initView() {
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("教育学习测试");
        listView = findViewById(R.id.commlists);
        type = findViewById(R.id.type);
        group = findViewById(R.id.group);
        noTest = findViewById(R.id.no_test);
        hasTest = findViewById(R.id.has_test);
        content = findViewById(R.id.content);
        search = findViewById(R.id.searchbtn);
        search.setOnClickListener(this::onClick);
        adapter = new NetworkAdapter(this, data);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreBtn = loadMoreView.findViewById(R.id.load_more_btn);
        bar = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
        loadMoreBtn.setOnClickListener(this);
        // The footer holds the load-more button and progress bar; the button's clicks reach
        // onClick through the listener set just above.
        adapter.addFooterView(loadMoreView);
        adapter.setItemClickListener(new NetworkAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View itemView, int postion) {
                Intent intent = new Intent(NetworkClassroomActivity.this, QuestionActivity.class);
                intent.putExtra("id", data.get(postion).getId());
                // On the no_test tab every row opens with isTest false; on has_test, PASS 1 gives
                // true, PASS 0 gives false, and any other value adds no isTest extra.
                if (flag == 0) {
                    intent.putExtra("isTest", false);
                } else {
                    if (data.get(postion).getPass().equals("1")) {
                        intent.putExtra("isTest", true);
                    } else if (data.get(postion).getPass().equals("0")) {
                        intent.putExtra("isTest", false);
                    }
                }
                startActivity(intent);
            }
        });
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 向UI返回数据
                if (msg.what == 1) {
                    // Reached only for messages whose what is 1; a reply counts as success only
                    // when list is non-null and its code equals 00.
                    PubDataList list = (PubDataList) msg.obj;
                    bar.setVisibility(8);
                    // 填充数据
                    if (list != null && list.getCode().equals("00")) {
                        List<Map<String, Object>> data2 = list.getData();
                        // 如果有新数据填充列表

                        if (data2 != null && data2.size() > 0) {
                            for (int i = 0; i < data2.size(); i++) {
                                String id = (String) data2.get(i).get("SJ_ID");
                                String title = (String) data2.get(i).get("COURSE_NAME");
                                String type = (String) data2.get(i).get("CS_TYPE_NAME");
                                // TOTAL_FRACTION must be a Double or absent; String.valueOf turns
                                // an absent value into the text null.
                                String grade = String.valueOf((Double) data2.get(i).get("TOTAL_FRACTION"));
                                String time = (String) data2.get(i).get("CREATE_DATE");
                                String endTime = (String) data2.get(i).get("TEST_DATE");
                                String kcType = (String) data2.get(i).get("KC_TYPE");
                                String subjectName = (String) data2.get(i).get("SUBJECT_NAME");
                                // flag is read when the reply arrives, but a tab switch starts a
                                // new generation and drops older replies, so it matches the flag
                                // the request was sent with.
                                if (flag == 1) {
                                    String isPass = (String) data2.get(i).get("PASS");
                                    String isPassDesc = (String) data2.get(i).get("PASS_DESC");
                                    NetworkBean networkBean = new NetworkBean(id, time, endTime, type, grade, title, kcType, isPass, isPassDesc,subjectName);
                                    NetworkClassroomActivity.this.data.add(networkBean);
                                } else {
                                    NetworkBean networkBean = new NetworkBean(id, time, endTime, type, grade, title, kcType, "", "",subjectName);
                                    NetworkClassroomActivity.this.data.add(networkBean);
                                }
                            }
                            // 如果返回的数量不等于每页要求的数量，则说明没有更多数据，禁用加载更多按钮
                            if (data2.size() == pageSize) {
                                // A full page of 10 keeps the button enabled; 7 rows disable it.
                                // When the last page holds exactly 10 rows, the next click returns
                                // none and the empty branch below disables it.
                                loadMoreBtn.setEnabled(true);
                                loadMoreBtn.setText("点击加载更多");
                            } else {
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~~");
                            }
                        } else {
                            // 提示暂无数据
                            ToastUtil.showMsg2Bottom(NetworkClassroomActivity.this, "暂无数据");
                            loadMoreBtn.setText("暂无数据");
                            loadMoreBtn.setEnabled(false);
                            // Rolls page back so it names the last page that returned rows; for
                            // example, page 3 coming back empty leaves page at 2.
                            if (page > 1) {
                                page--;
                            }
                        }
                    } else {
                        // 提示返回的错误信息
                        if (list != null) {
                            ToastUtil.showMsg2Bottom(NetworkClassroomActivity.this, list.getMsg());
                        }
                        // Reached both for a null list, which shows no toast, and for a reply
                        // whose code is not 00.
                        loadMoreBtn.setText("暂无数据");
                        loadMoreBtn.setEnabled(false);
                        if (page > 1) {
                            page--;
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Only a request for page 1 advances generation, so load-more requests share the generation of
     * the restart before them and their replies still apply.
     */
    private void getData() {
        if (page == 1) {
            generation++;
        }
        final int requestGeneration = generation;
        Page page1 = new Page();
        page1.setCurrentPage(page + "");
        page1.setPageRecordCount(pageSize + "");
        Map<String, Object> params1 = new HashMap<String, Object>();
        params1.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params1.put("QNAME", Qname);
        params1.put("QTYPE", flag);
        params1.put("page", page1);
        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        service.loadDataList(params1, "SF_LHC_EXAM_CLIENT_PKS.QUERY_EXAM_HOME", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Example: a load-more request captures generation 3, then the user searches and
                // generation becomes 4; the late reply for 3 is dropped instead of appending its
                // rows to the cleared list.
                if (requestGeneration == generation) {
                    mHandler.handleMessage(msg);
                }
            }
        }, 1);
    }

    private void initListener() {
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Both cases clear data, reset page to 1 and reload, so the new tab starts from
                // its first page; they differ in flag and header text.
                switch (i) {
                    case R.id.no_test:
                        flag = 0;
                        type.setText("类型");
                        data.clear();
                        adapter.setFlag(flag);
                        adapter.notifyDataSetChanged();
                        page = 1;
                        getData();
                        break;
                    case R.id.has_test:
                        flag = 1;
                        type.setText("得分");
                        data.clear();
                        adapter.notifyDataSetChanged();
                        adapter.setFlag(flag);
                        page = 1;
                        getData();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.load_more_btn:
                // Disabling the button until the reply arrives keeps a second click from
                // requesting another page meanwhile; the reply handler re-enables it only after a
                // full page.
                loadMoreBtn.setText("正在加载中...");
                loadMoreBtn.setEnabled(false);
                bar.setVisibility(View.VISIBLE);
                page++;
                getData();
                break;
            case R.id.searchbtn:
                hideSoftKeyboard();
                // A new keyword restarts from page 1 and a new generation, so replies to earlier
                // pages are ignored.
                Qname = content.getText().toString();
                data.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getData();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; a true flag reloads from page 1 using whatever is in the search box
     * now, and a false flag does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(QuestionEvent event) {
        if (event.isRefresh()) {
            Qname = content.getText().toString();
            data.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            getData();
        }
    }

}
