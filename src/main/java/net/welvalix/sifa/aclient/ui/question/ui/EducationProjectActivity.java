/*
 * Shows a list from a server query, filtered by keyword, through a GetListData task that also
 * drives the load-more footer and the detail screen opened from a row. Every load goes through
 * requestStr, which builds the query from the current keyword and the stored user id, so the first
 * load, a search click and a refresh event differ only in the keyword left in place. The activity
 * registers with EventBus in onCreate, unregisters in onDestroy, and reloads when a
 * SelectLessonEvent with isRefresh set arrives.
 */
package net.welvalix.sifa.aclient.ui.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.adapter.GetListData;
import com.lorroza.cus.client.pub.ui.DetailBrowse;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.question.event.SelectLessonEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EducationProjectActivity extends BaseActivity {

    private TextView activityTitle;
    private GetListData mDataTask;
    private EditText titletxt;
    private ImageButton searchbtn ;
    private TextView tvSelectLesson;
    private int startOrEndFlag = -1;
    private ListView listView = null;
    /**
     * Sent as QNAME; empty until a search is made, so the first load is unfiltered, and a refresh
     * event reuses the last searched value rather than the current box text.
     */
    private String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_project);
        EventBus.getDefault().register(this);
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("在线课堂");
        tvSelectLesson = findViewById(R.id.tv_select);
        listView = (ListView) this.findViewById(R.id.sharelists);
        // 实例化底部布局
        View loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        // 把底部局加入到ListView中
        listView.addFooterView(loadMoreView);
        titletxt = (EditText) findViewById(R.id.title);
        searchbtn = (ImageButton) findViewById(R.id.searchbtn);
        // mDataTask is assigned further down in onCreate, but a click can only be delivered after
        // onCreate returns, so it is set by then.
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                keyword = titletxt.getText().toString();
                if ("".equals(keyword) || keyword == null) {
                    keyword = "";
                }
                mDataTask.exec(requestStr(), "");
            }
        });
        tvSelectLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EducationProjectActivity.this, SelectLessonActivity.class);
                startActivity(intent);
            }
        });
        // Row columns and view ids are paired by position: SUBJECT_NAME fills itemname, EDU_STATUS
        // itemtype and CREATE_DATE itemtime.
        mDataTask = new GetListData(this, R.layout.shareinfolistitem,
                new String[]{"SUBJECT_NAME", "EDU_STATUS", "CREATE_DATE"},
                new int[]{R.id.itemname, R.id.itemtype, R.id.itemtime}, listView,
                loadMoreView, R.id.load_more_btn, R.id.progressBar1,DetailBrowse.class, "LIST");
        // 指定详细视图的显示方式
        mDataTask.setDetailView(R.layout.shareinfo,R.string.educationProject, new String[]{"ACTIVITY_TITLE"
                ,"PROJECT_TITLE", "SUBJECT_NAME", "type1", "EDU_STATUS", "CREATE_DATE", "SHARE_CONTENT"
                , "author_layout", "author1", "author", "exptime1", "EXP_DATE1", "sql_get_message_or_share_client", "sign", "REF_LEN"},
                new int[]{R.id.activity_title,R.id.tv_project, R.id.infotitle, R.id.type1, R.id.type, R.id.creattime, R.id.content,
                        R.id.author_layout, R.id.author1, R.id.author, R.id.exptime1, R.id.exptime, R.id.attashowlist,
                        R.id.sign, R.id.countDown}, "sql_get_message_or_share_client");
        mDataTask.exec(requestStr(), "");
    }

    /**
     * Builds a fresh map on each call and reads keyword and the stored user id at that moment;
     * sqlType and sqlKey are the same for every call.
     */
    private Map<String, Object> requestStr() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sqlType", "proc");
        params.put("sqlKey", "SF_LHC_EXAM_CLIENT_PKS.QUERY_COURSE_LIST");
        params.put("QNAME", keyword);
        params.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        return params;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key; all other keys fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; the event id is only logged and does not change the query, which
     * reloads with the last keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(SelectLessonEvent event) {
        if (event.isRefresh()) {
            LoggerUtils.i("id="+event.getId());
            //刷新数据
            mDataTask.exec(requestStr(), "");
        }
    }

}
