/*
 * Lists support records and lets the user search them by keyword. GetListData runs the query
 * configured under SQL_SF_CORRECT_WORK_INFOV2 with the current keyword and fills each row from
 * three columns. It adds a load-more footer, and a tapped row opens DetailBrowseMedia with the
 * wordkinfodetail layout. The search button reads the keyword again and runs the same task.
 */
package net.welvalix.sifa.aclient.adminui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.adapter.GetListData;
import com.lorroza.cus.client.pub.ui.DetailBrowseMedia;
import com.lorroza.cus.client.pub.ui.SingleListActivity;
import com.lorroza.cus.client.pub.util.Config;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;

/**
 * 帮扶记录
 */
public class WorkInfoListActivity extends SingleListActivity {

    private ListView listView = null;
    private String keyword = "";
    private EditText title;
    private TextView activityTitle;
    private GetListData mDataTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workinfolist);

        title = (EditText) findViewById(androidx.media.R.id.title);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("帮扶记录");
        // The field has only just been inflated, so the first load uses whatever text the layout
        // gives it.
        keyword = title.getText().toString();
        ImageButton searchbtn = (ImageButton) findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                keyword = title.getText().toString();
                // requestStr builds a new map on each call, so the search uses the keyword that
                // was just read.
                mDataTask.exec(requestStr(), "");
            }
        });
        listView = (ListView) findViewById(R.id.sharelists);
        View moreBtn = getLayoutInflater().inflate(R.layout.load_more, null);
        listView.addFooterView(moreBtn);
        if ("".equals(keyword) || keyword == null) {
            keyword = "";
        }

        // Each column name lines up by position with a view id in the array that follows it.
        mDataTask = new GetListData(this, R.layout.shareinfolistitem,
                new String[]{"WORKTYPENAME", "NAME", "WORK_TIME"}, new int[]{R.id.itemname,
                R.id.itemtype, R.id.itemtime}, listView, moreBtn, R.id.load_more_btn, R.id.progressBar1, DetailBrowseMedia.class,
                "LIST");
        // WORKTYPENAME fills both the type view and the title view in the detail screen.
        mDataTask.setDetailViewMedia(R.layout.wordkinfodetail,
                R.string.workInfoDetailTitle, new String[]{"WORKTYPENAME", "WORK_TIME", "NAME", "EMPLOYEE_NAME",
                "WORKTYPENAME", "CONTENT"}, new int[]{R.id.vold_helptype,
                R.id.vold_worktime, R.id.vold_workname, R.id.vold_username, R.id.vold_title,
                R.id.vold_content}, 1, 10);
        mDataTask.exec(requestStr(), "");
    }

    private Map<String, Object> requestStr() {
        Map<String, Object> pMap = new HashMap<String, Object>();
        pMap.putAll(Config.getSqlInfo(this, "SQL_SF_CORRECT_WORK_INFOV2"));
        pMap.put("keyword", keyword);
        return pMap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back just closes the list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
