/*
 * Searches work records between a start and an end date and shows them in a paged list. The start
 * date defaults to yesterday and is held in mYear/mMonth/mDay; the end date defaults to today and
 * is held in eYear/eMonth/eDay. selectTime edits one of the two. onCreate and the search button
 * both call mDataTask.exec with requestStr, which merges the two dates with the SQL settings from
 * Config. GetListData binds result columns to row views and drives the load-more footer.
 */
package net.welvalix.sifa.aclient.adminui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.GetListData;
import com.lorroza.cus.client.pub.util.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.CommUtils;

public class WorkRecordListActivity extends BaseActivity {

    private GetListData mDataTask;

    private TextView activityTitle;//activity标题
    private ListView listview;
    private TextView startdate, enddate;
    private ImageButton searchBtn;

    private int mYear;
    private int mMonth;
    private int mDay;
    private int eYear;
    private int eMonth;
    private int eDay;
    private int startOrEndFlag = -1;

    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.workrecordlist);

        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("工作记录查询");

        listview = (ListView) findViewById(R.id.list);

        // The footer is added before GetListData is built, and its button and progress bar ids are
        // passed in with it.
        final View loadmore = getLayoutInflater().inflate(R.layout.load_more, null);
        listview.addFooterView(loadmore);

        startdate = (TextView) findViewById(R.id.startdate);
        enddate = (TextView) findViewById(R.id.enddate);
        searchBtn = (ImageButton) findViewById(R.id.searchbtn);

        // The end date is captured before the shared calendar is moved back a day, so it stays
        // today.
        eYear = calendar.get(Calendar.YEAR);
        eMonth = calendar.get(Calendar.MONTH);
        eDay = calendar.get(Calendar.DAY_OF_MONTH);
        // add rolls over month and year, so on the first of a month the start falls on the last
        // day of the previous month, and on the first of January it falls on the previous year's
        // last day.
        calendar.add(Calendar.DATE, -1);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        startdate.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-" + CommUtils.getDateInt2Str(mDay));
        enddate.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1) + "-" + CommUtils.getDateInt2Str(eDay));
        startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime(true);
            }
        });
        enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime(false);
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Dates are sent as yyyyMMdd digits without dashes, unlike the labels. The label
                // text is not read here; the int fields are.
                mDataTask.exec(requestStr(mYear + CommUtils.getDateInt2Str(mMonth + 1) + CommUtils.getDateInt2Str(mDay),
                        eYear + CommUtils.getDateInt2Str(eMonth + 1) + CommUtils.getDateInt2Str(eDay)), "");
            }
        });

        // Column keys and view ids pair by position: WORKTIME goes to time, HOSTPERSON to hostname
        // and CONTENT to content.
        mDataTask = new GetListData(this,
                R.layout.workrecordlistitem, new String[]{"WORKTIME", "HOSTPERSON", "CONTENT"},
                new int[]{R.id.time, R.id.hostname, R.id.content}, listview, loadmore,
                R.id.load_more_btn, R.id.progressBar1,
                WorkRecordListDetailActivity.class, "LIST");

        // The first query runs immediately with the default range, so mDataTask must be built
        // before this line.
        mDataTask.exec(requestStr(mYear + CommUtils.getDateInt2Str(mMonth + 1) + CommUtils.getDateInt2Str(mDay),
                eYear + CommUtils.getDateInt2Str(eMonth + 1) + CommUtils.getDateInt2Str(eDay)), "");

    }

    /**
     * The dates are put in first and the Config entries after, so a Config key named startTime or
     * endTime would overwrite the chosen date.
     */
    private Map<String, Object> requestStr(String dateStart, String dateEnd) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("startTime", dateStart);
        map.put("endTime", dateEnd);
        map.putAll(Config.getSqlInfo(WorkRecordListActivity.this, "SQL_SF_WORK_LIST_CLIENTV2"));

        return map;
    }

    /**
     * isStartTime selects which date triple seeds the picker, which one receives the pick, which
     * label is updated and which title is shown.
     */
    private void selectTime(final boolean isStartTime) {
        final Calendar c = Calendar.getInstance();
        if (isStartTime) {
            c.set(Calendar.YEAR, mYear);
            c.set(Calendar.MONTH, mMonth);
            c.set(Calendar.DAY_OF_MONTH, mDay);
        } else {
            c.set(Calendar.YEAR, eYear);
            c.set(Calendar.MONTH, eMonth);
            c.set(Calendar.DAY_OF_MONTH, eDay);
        }

        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() { //选中事件回调
            @Override
            public void onTimeSelect(Date date, View v) {
                c.setTime(date);
                if (isStartTime) {
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    startdate.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-"
                            + CommUtils.getDateInt2Str(mDay));
                } else {
                    eYear = c.get(Calendar.YEAR);
                    eMonth = c.get(Calendar.MONTH);
                    eDay = c.get(Calendar.DAY_OF_MONTH);
                    enddate.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1) + "-" + CommUtils.getDateInt2Str(eDay));
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleText(isStartTime ? "开始时间" : "结束时间")//标题文字
                .isCenterLabel(false)
                .isCyclic(true)//是否循环滚动
                .setDate(c)
                .build();
        pvTime.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
