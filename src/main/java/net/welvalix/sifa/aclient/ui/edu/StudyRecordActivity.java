/*
 * Lists study records from the SF_EDU.SF_EDU_SIGN_PAGE_CLIENT procedure, filtered by a title
 * keyword and a start and end date. onCreate sets the default range to run from 30 days before
 * today to today, wires both date fields to a date picker and the search button to a new query,
 * then builds the GetListData task and runs the first query. Every query is built by requestStr
 * from the stored keyword and the text of the two date views, so those views decide which dates
 * are sent.
 */
package net.welvalix.sifa.aclient.ui.edu;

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
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.CommUtils;

public class StudyRecordActivity extends BaseActivity{
    private TextView activityTitle;
    private EditText titletxt;
    private ImageButton searchbtn ;
    private TextView startdate;
    private TextView enddate;
    private int startOrEndFlag = -1;
    private GetListData mDataTask;
    /**
     * Used only for the default range; it is moved 30 days back after the end parts are read.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Start date parts, with month zero-based as in Calendar; they seed the picker and are
     * rewritten when a start date is picked.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * End date parts, in the same form as the start parts.
     */
    private int eYear;
    private int eMonth;
    private int eDay;
    private ListView listView = null;
    /**
     * Changed only when search is pressed; requestStr reads it, not the text field.
     */
    private String keyword = "";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareinfolist);

        activityTitle= (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("学习记录查询");

        this.listView = (ListView) this.findViewById(R.id.sharelists);
        // The footer holds the load-more button and progress bar whose ids are passed to
        // GetListData.
        View mLoadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        this.listView.addFooterView(mLoadMoreView);

        titletxt=(EditText) findViewById(R.id.title);
        startdate= (TextView) findViewById(R.id.startdate);
        enddate= (TextView) findViewById(R.id.enddate);

        // End parts must be read before the add below, which rolls back across months and years;
        // on the 10th of a month that follows a 31-day month, 10 - 30 = -20 gives a start on the
        // 11th of that earlier month.
        eYear=calendar.get(calendar.YEAR);
        eMonth=calendar.get(calendar.MONTH);
        eDay=calendar.get(calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        mYear=calendar.get(calendar.YEAR);
        mMonth=calendar.get(calendar.MONTH);
        mDay=calendar.get(calendar.DAY_OF_MONTH);

        // Months are shown plus one because Calendar counts them from 0; getDateInt2Str formats
        // the month and day parts.
        startdate.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-"
                + CommUtils.getDateInt2Str(mDay));

        enddate.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1) + "-"
                + CommUtils.getDateInt2Str(eDay));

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


        searchbtn = (ImageButton) findViewById(R.id.searchbtn);

        this.searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                keyword = titletxt.getText().toString();
                if ("".equals(keyword)|| null == keyword){
                    keyword = "";
                }
                // Runs a new query with the current keyword and the current date texts.
                mDataTask.exec(requestStr(), "");
            }
        });


        // The three keys fill the three row views in the same order, so EFF_DATE goes to itemtime.
        this.mDataTask = new GetListData(this, R.layout.shareinfolistitem,
                new String[] { "SHARE_ITEM", "SHARE_TYPE_NAME", "EFF_DATE"},
                new int[] { R.id.itemname, R.id.itemtype, R.id.itemtime },
                listView, mLoadMoreView, R.id.load_more_btn, R.id.progressBar1,
                DetailBrowse.class, "LIST");
        // The eleven keys and eleven ids pair by position, so ACTIVITY_TITLE goes to
        // activity_title and DURA to dura; a new field needs an entry at the same index in both
        // arrays.
        this.mDataTask.setDetailView(R.layout.signcourse,
                R.string.studycourseDetailTitle, new String[] { "ACTIVITY_TITLE","SHARE_ITEM",
                "SHARE_TYPE_NAME", "CREATE_TIME", "EFF_DATE", "TEACHER",
                "CLASSROOM", "SHARE_CONTENT", "USER_NAME","EXP_DATE","DURA" }, new int[] { R.id.activity_title ,R.id.infotitle, R.id.type,
                R.id.creattime, R.id.efftime, R.id.teacher, R.id.addr,
                R.id.content, R.id.author,R.id.exptime,R.id.dura});

        // First load, run once mDataTask exists; the search button reuses the same task.
        mDataTask.exec(this.requestStr(), "");
    }

    /**
     * Builds the request for every query: the procedure key, the keyword, and both dates with the
     * dashes removed, so yyyy-MM-dd text is sent as yyyyMMdd.
     */
    private Map<String, Object> requestStr() {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("sqlType", "proc");
        request.put("sqlKey", "SF_EDU.SF_EDU_SIGN_PAGE_CLIENT");//学习记录查询
        request.put("INFOTITLE",this.keyword );
        request.put("BEGINDATE",startdate.getText().toString().replaceAll("-", ""));
        request.put("ENDDATE", enddate.getText().toString().replaceAll("-", ""));
        return request;
    }

    /**
     * Opens a date picker seeded from the stored start or end parts; on confirm the same Calendar
     * splits the chosen Date back into parts, which are stored and shown in the matching field. A
     * new range only takes effect at the next search.
     */
    private void selectTime(final boolean isStartTime) {//isStartTime true 开始时间，false 结束时间

        final Calendar c = Calendar.getInstance();
        if (isStartTime){
            c.set(Calendar.YEAR,mYear);
            c.set(Calendar.MONTH,mMonth);
            c.set(Calendar.DAY_OF_MONTH,mDay);
        }else {
            c.set(Calendar.YEAR,eYear);
            c.set(Calendar.MONTH,eMonth);
            c.set(Calendar.DAY_OF_MONTH,eDay);
        }



        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                c.setTime(date);
                if (isStartTime){
                    mYear =c.get(Calendar.YEAR);
                    mMonth =c.get(Calendar.MONTH);
                    mDay =c.get(Calendar.DAY_OF_MONTH);
                    startdate.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-"
                            + CommUtils.getDateInt2Str(mDay));
                }else {
                    eYear =c.get(Calendar.YEAR);
                    eMonth =c.get(Calendar.MONTH);
                    eDay =c.get(Calendar.DAY_OF_MONTH);

                    enddate.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1) + "-"
                            + CommUtils.getDateInt2Str(eDay));
                }


            }
        }).setType(new boolean[]{true, true, true, false , false , false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(isStartTime ? "开始时间" : "结束时间")
                .isCyclic(true)
                .isCenterLabel(false)
                .setDate(c)
                .build();

        pvTime.show();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and returns true so the event counts as handled; other keys go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
