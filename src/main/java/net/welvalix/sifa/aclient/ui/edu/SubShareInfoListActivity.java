/*
 * Shows a searchable list of shared learning material, filtered by a title keyword and a date
 * range that starts thirty days before today and ends today. onCreate wires up the date labels,
 * the search button and a GetListData task bound to the list and its load-more footer. requestStr
 * turns the keyword and the two label texts into the request map for each query. selectTime picks
 * a new start or end day, but the list only reloads when search is pressed.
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

public class SubShareInfoListActivity extends BaseActivity{
	private TextView activityTitle;

	private TextView startdate,enddate;
	private int startOrEndFlag = -1;
	/**
	 * Used only in onCreate, where it is moved back 30 days, so the end-date fields must be read
	 * from it before that shift.
	 */
	Calendar calendar = Calendar.getInstance(Locale.CHINA);
	private ImageButton searchbtn;

	private ListView listView = null;

	private GetListData mDataTask;

	/**
	 * Start date parts, with mMonth in Calendar's zero-based form (0 is January), which is why the
	 * label adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * End date parts, in the same zero-based month form; they seed the picker when the end label
	 * is tapped.
	 */
	private int eYear;
	private int eMonth;
	private int eDay;
	private EditText titletxt;

	/**
	 * Starts empty and is only replaced when search is pressed, so the first query carries an
	 * empty INFOTITLE.
	 */
	private String keyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareinfolist);

		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("网络学习资料");

		listView = (ListView) findViewById(R.id.sharelists);
		//初始化底部“加载”按钮
		View loadMoreView = getLayoutInflater().inflate(R.layout.load_more,null);
		//设置底部布局
		listView.addFooterView(loadMoreView);

		titletxt=(EditText)findViewById(R.id.title);
		startdate=(TextView)findViewById(R.id.startdate);
		enddate=(TextView)findViewById(R.id.enddate);

		//结束时间即当前时间
		eYear=calendar.get(Calendar.YEAR);
		eMonth=calendar.get(Calendar.MONTH);
		eDay=calendar.get(Calendar.DATE);
		// 设置开始日期为三十天前
		calendar.add(Calendar.DAY_OF_MONTH, -30);
		mYear=calendar.get(Calendar.YEAR);
    	mMonth=calendar.get(Calendar.MONTH);
    	mDay=calendar.get(Calendar.DATE);
    	
    	// Labels are written before the first query because requestStr reads the range back from
    	// this text, not from the int fields.
    	startdate.setText(mYear+"-"+CommUtils.getDateInt2Str(mMonth+1)+"-"+CommUtils.getDateInt2Str(mDay));
    	enddate.setText(eYear+"-"+CommUtils.getDateInt2Str(eMonth+1)+"-"+CommUtils.getDateInt2Str(eDay));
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

		searchbtn=(ImageButton)findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//关闭键盘
				hideSoftKeyboard();

				keyword = titletxt.getText().toString();

				if("".equals(keyword) || null == keyword){
					keyword = "";
				}
				// Rebuilds the request map on each press, so the current keyword and label dates
				// are used.
				mDataTask.exec(requestStr(), "");
			}
		});

		
		// Each key in the string array is paired by position with the view id in the int array;
		// the detail mapping below follows the same one-key-one-id rule.
		mDataTask=new GetListData(this,R.layout.shareinfolistitem,
				new String[]{"SHARE_ITEM","SHARE_TYPE_NAME","CREATE_TIME"},
				new int[]{R.id.itemname,R.id.itemtype,R.id.itemtime},
				listView,loadMoreView,R.id.load_more_btn,R.id.progressBar1,DetailBrowse.class,"LIST");
		mDataTask.setDetailView(R.layout.shareinfo, R.string.shareDetailTitle,
				new String[]{"ACTIVITY_TITLE","SHARE_ITEM","SHARE_TYPE_NAME",
								"CREATE_TIME","SHARE_CONTENT","USER_NAME","EXP_DATE","sql_get_message_or_share_client"},
				new int[]{R.id.activity_title,R.id.infotitle,R.id.type,R.id.creattime,R.id.content,R.id.author,R.id.exptime,R.id.attashowlist},"BASIC_SHARE_INFO_PKS.UPDATE_SHARE_STATED");
		mDataTask.exec(requestStr(),"");
	
	}

	/**
	 * Builds a stored-procedure request with the keyword and both dates with dashes removed, so
	 * yyyy-MM-dd label text becomes yyyyMMdd.
	 */
	private Map<String, Object> requestStr(){
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("sqlType", "proc");
		parameters.put("sqlKey", "BASIC_SHARE_INFO_PKS.SF_SHARE_LIST_INFO_PAGE_CLIENT");
		
		parameters.put("INFOTITLE", keyword);
		parameters.put("BEGINDATE", startdate.getText().toString().replaceAll("-", ""));
		parameters.put("ENDDATE", enddate.getText().toString().replaceAll("-", ""));
		
		return parameters;
		
	}

	/**
	 * Seeds a fresh calendar from the stored start or end fields and shows a year-month-day
	 * picker; on confirm only those fields and the matching label change.
	 */
	private void selectTime(boolean isStartTime){

		Calendar c = Calendar.getInstance();
		if (isStartTime){
			c.set(Calendar.YEAR, mYear);
			c.set(Calendar.MONTH, mMonth);
			c.set(Calendar.DAY_OF_MONTH, mDay);
		} else {
			c.set(Calendar.YEAR, eYear);
			c.set(Calendar.MONTH, eMonth);
			c.set(Calendar.DAY_OF_MONTH, eDay);
		}

		TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				c.setTime(date);
				if(isStartTime){
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
					startdate.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-" + CommUtils.getDateInt2Str(mDay));
				}else{
					eYear = c.get(Calendar.YEAR);
					eMonth = c.get(Calendar.MONTH);
					eDay = c.get(Calendar.DAY_OF_MONTH);
					enddate.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1) + "-" + CommUtils.getDateInt2Str(eDay));
				}
			}
		})
				.setType(new boolean[]{true, true, true, false, false, false})
				.setCancelText("取消")
				.setSubmitText("确定")
				.setTitleText(isStartTime?"开始时间":"结束时间")
				.isCyclic(true)
				.isCenterLabel(false)
				.setDate(c)
				.build();
		pvTime.show();
	}
	/**
	 * Back finishes the activity and consumes the event; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
