/*
 * Shows a searchable list of notices limited to a date range. onCreate sets the date labels to a
 * default range from one month ago to today. It then configures a GetListData task with the row
 * layout, a load-more footer and a detail screen, and runs the first query. The picker callback
 * and requestStr share the date fields. A date picked in the dialog therefore reaches the server
 * only on the next search-button press, which also re-reads the keyword.
 */
package net.welvalix.sifa.aclient.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.GetListData;
import com.lorroza.cus.client.pub.ui.DetailBrowse;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;

public class MessageInfoListActivity extends BaseActivity {

    private TextView activityTitle;
    private GetListData mDataTask;
    private ListView listView = null;
    private String keyword = "";
    private EditText titletxt;
    private ImageButton searchbtn;
    private TextView startdate, enddate;
    /**
     * Months are zero-based, as Calendar.MONTH returns them, and every display or request adds 1
     * first. The m* fields hold the range start and the e* fields hold the end.
     */
    private int mYear, mMonth, mDay;
    private int eYear, eMonth, eDay;
    private Calendar today;
    private int startOrEndFlag = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareinfolist);

        this.activityTitle = (TextView) this.findViewById(R.id.activity_title);
        activityTitle.setText("通知公告");
        listView = (ListView) this.findViewById(R.id.sharelists);
        View load_more = getLayoutInflater().inflate(R.layout.load_more, null);
        this.listView.addFooterView(load_more);
        titletxt = (EditText) this.findViewById(R.id.title);
        startdate = (TextView) this.findViewById(R.id.startdate);
        enddate = (TextView) this.findViewById(R.id.enddate);
        today = Calendar.getInstance(Locale.CHINA);
        // 起始时间默认为一个月前
        Calendar start = Calendar.getInstance(Locale.CHINA);
        // Calendar.add also rolls the year back, so in January the start becomes December of the
        // previous year.
        start.add(Calendar.MONTH, -1);
        mYear = start.get(Calendar.YEAR);
        mMonth = start.get(Calendar.MONTH);
        mDay = start.get(Calendar.DAY_OF_MONTH);
        eYear = today.get(Calendar.YEAR);
        eMonth = today.get(Calendar.MONTH);
        eDay = today.get(Calendar.DAY_OF_MONTH);
        startdate.setText(mYear + "-" + getStr2Int((mMonth + 1))
                + "-" + getStr2Int(mDay));
        enddate.setText(eYear + "-" + getStr2Int((eMonth + 1))
                + "-" + getStr2Int(eDay));
        searchbtn = (ImageButton) this.findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSoftKeyboard();
                keyword = titletxt.getText().toString();
                if ("".equals(keyword) || keyword == null) keyword = "";
                // A search always sends the current keyword and both date fields, with an empty
                // second argument, the same as the first load.
                mDataTask.exec(requestStr(), "");
            }
        });
        startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectData(true);
            }
        });
        enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectData(false);
            }
        });
        // The key and id arrays are parallel: MESSAGE_ITEM fills itemname, MESSAGE_TYPE_NAME fills
        // itemtype and CREATE_TIME fills itemtime in each row. The footer added above is passed in
        // along with its button and progress bar ids.
        mDataTask = new GetListData(this, R.layout.shareinfolistitem, new String[]{
                "MESSAGE_ITEM", "MESSAGE_TYPE_NAME", "CREATE_TIME"}, new int[]{
                R.id.itemname, R.id.itemtype, R.id.itemtime}, listView,
                load_more, R.id.load_more_btn, R.id.progressBar1,
                DetailBrowse.class, "LIST");

        // These eight ids must stay index-aligned with the eight keys given to setDetailView
        // below, so a new detail field must be inserted into both arrays at the same position.
        int[] ids = new int[]{R.id.activity_title,
                R.id.infotitle, R.id.type, R.id.creattime, R.id.content, R.id.author,
                R.id.exptime, R.id.attashowlist};
        //从得到的数据中挑出需要在画面上显示的项及显示位置
        this.mDataTask.setDetailView(R.layout.shareinfo,
                R.string.messageDetailTitle, new String[]{
                "ACTIVITY_TITLE", "MESSAGE_ITEM", "MESSAGE_TYPE_NAME",
                "CREATE_TIME", "MESSAGE_CONTENT", "USER_NAME",
                "EXP_DATE", "sql_get_message_or_share_client"}, ids,
                "MESSAGE_INFO_PKS.UPDATE_MESSAGE_STATED");
        //执行数据获取与显示
        mDataTask.exec(requestStr(), "");
    }

    /**
     * Opens a picker preset to the current start or end value. isStart decides which field set the
     * callback overwrites and which label it updates.
     */
    private void selectData(final boolean isStart) {
        Calendar selectedDate = Calendar.getInstance();
        if (isStart) {
            selectedDate.set(Calendar.YEAR, mYear);
            selectedDate.set(Calendar.MONTH, mMonth);
            selectedDate.set(Calendar.DAY_OF_MONTH, mDay);
        } else {
            selectedDate.set(Calendar.YEAR, eYear);
            selectedDate.set(Calendar.MONTH, eMonth);
            selectedDate.set(Calendar.DAY_OF_MONTH, eDay);
        }
        //控制显示的
        boolean[] type = new boolean[]{true, true, true, false, false, false};
        // The callback only updates the fields and the label. It does not re-query.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选择事件回调
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.setTime(date);
                if (isStart) {
                    mYear = selectedDate.get(Calendar.YEAR);
                    mMonth = selectedDate.get(Calendar.MONTH);
                    mDay = selectedDate.get(Calendar.DAY_OF_MONTH);
                    startdate.setText(mYear + "-" + getStr2Int(mMonth+1) + "-" + getStr2Int(mDay));
                } else {
                    eYear = selectedDate.get(Calendar.YEAR);
                    eMonth = selectedDate.get(Calendar.MONTH);
                    eDay = selectedDate.get(Calendar.DAY_OF_MONTH);
                    enddate.setText(eYear + "-" + getStr2Int(eMonth+1) + "-" + getStr2Int(eDay));
                }
            }
        })
                .setType(type)//年月日时分秒 的显示与否
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(isStart ? "开始时间" : "结束时间")
                .isCyclic(true)//是否循环滚动
                .setDate(selectedDate)
                .isCenterLabel(false) //是否显示为对齐样式
                .build();
        pvTime.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the parameters for the paged stored-procedure call, sending dates as digit strings
     * with no separators. Because getStr2Int returns a String, the + concatenates instead of
     * adding: month index 2 and day 5 give the year followed by 0305.
     */
    private Map<String, Object> requestStr() {
        Map<String, Object> sqlData = new HashMap<String, Object>();
        sqlData.put("sqlType", "proc");
        sqlData.put("sqlKey", "MESSAGE_INFO_PKS.SF_MESSAGE_LIST_PAGE_CLIENT");
        sqlData.put("INFOTITLE", keyword);
        sqlData.put("BEGINDATE", mYear + getStr2Int((mMonth + 1)) + getStr2Int(mDay));
        sqlData.put("ENDDATE", eYear + getStr2Int((eMonth + 1)) + getStr2Int((eDay)));
        return sqlData;
    }

    /**
     * Left-pads to two digits: 5 becomes 05, and 10 and above come back unchanged.
     */
    private String getStr2Int(int idate) {
        String res = "";
        if (idate > 9) {
            res = String.valueOf(idate);
        } else {
            res = "0" + idate;
        }
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns true, so the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
