/*
 * Shows a filterable list of uploaded reports for a date range and an optional person. onCreate
 * sets the range to the last seven days, then requests the full person list. The reply arrives on
 * handler with what 1, fills the person selector with "不限" as the first entry, and runs the first
 * report query with an empty EMPID. Later queries come from the search button and read the chosen
 * person through requestStr. Tapping a date opens a year-month-day picker that writes back into
 * the m* (start) or e* (end) fields, which both the labels and the queries read.
 */
package net.welvalix.sifa.aclient.adminui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.GetListData;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 结对矫正
 */
public class ReportInfoTday extends BaseActivity {

	/* 显示标题 */
	private TextView activityTitle;

	private ImageButton searchBtn; // 查询

	private ListView listview;

	private TextView startdate; // 起始时间

	private TextView enddate; // 截至时间

	/**
	 * Start date parts. The month is 0-based like Calendar.MONTH, so every display and query
	 * string adds 1 to it.
	 */
	private int mYear;

	private int mMonth;

	private int mDay;

	/**
	 * End date parts, kept in the same 0-based month form as the start fields.
	 */
	private int eYear;

	private int eMonth;

	private int eDay;

	private int startOrEndFlag = -1;

	private GetListData mDataTask;

	private TextView et_correctObject; // 被纠正人

	private Handler handler;

	/**
	 * Person records from the service, in the same order as selector entries 1..n, since selector
	 * entry 0 is "不限".
	 */
	List<Map<String, Object>> data3 = null; // 被纠正人档案集合
	private ArrayAdapter<String> arrayAdapter3;

	private SelectAdapter adapter;
	private int seleIndex = -1;

	/**
	 * Used only in onCreate to compute the default range; selectTime builds its own Calendar.
	 */
	Calendar calendar = Calendar.getInstance(Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreportinfos);

		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("结对矫正");

		listview = (ListView) findViewById(R.id.list);
		LayoutInflater inflater = getLayoutInflater();
		View footer = inflater.inflate(R.layout.load_more, null);
		listview.addFooterView(footer);

		startdate = (TextView) findViewById(R.id.startdate); // 开始日期
		enddate = (TextView) findViewById(R.id.enddate); // 结束日期
		searchBtn = (ImageButton) findViewById(R.id.searchbtn); // 查询按钮
		et_correctObject = (TextView) findViewById(R.id.com_object); // 被纠正人

		// 设置日历控件默认开始日期为一周前，结束日期为当前日期
		// 得到系统的日期
		eYear = calendar.get(Calendar.YEAR);
		eMonth = calendar.get(Calendar.MONTH); // 0-11
		eDay = calendar.get(Calendar.DAY_OF_MONTH);

		// 取一周前日期
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		// 显示在文本框
		startdate.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1)
				+ "-" + CommUtils.getDateInt2Str(mDay));
		enddate.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1)
				+ "-" + CommUtils.getDateInt2Str(eDay));

		startdate.setOnClickListener(new View.OnClickListener() {// 选择日期事件

			public void onClick(View v) {
				selectTime(true);
			}
		});

		enddate.setOnClickListener(new View.OnClickListener() {// 选择日期事件

			public void onClick(View v) {
				selectTime(false);
			}

		});

		searchBtn.setOnClickListener(new View.OnClickListener() {// 查询按钮事件

			public void onClick(View v) {
				// The query date is the year, month+1 and day joined without separators.
				// requestStr later appends the time of day.
				String start = mYear
						+ CommUtils.getDateInt2Str(mMonth + 1)
						+ CommUtils.getDateInt2Str(mDay);
				String end = eYear
						+ CommUtils.getDateInt2Str(eMonth + 1)
						+ CommUtils.getDateInt2Str(eDay);
				// Passing false makes requestStr take EMPID from the person currently shown in the
				// selector.
				mDataTask.exec(requestStr(false,start, end), "");
			}

		});

		et_correctObject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// adapter stays null until the person list has loaded, so taps before then do
				// nothing.
				if (adapter != null) {
					adapter.showDialog();
				}
			}
		});

		// The four result keys are bound in order to the four view ids of each row. The footer's
		// load-more button and progress bar are handed over too, along with the detail activity
		// class. The task is created before the person request is sent at the end of onCreate, so
		// the handler can use it.
		mDataTask = new GetListData(this, R.layout.infoitem, new String[] {
				"TITLE", "CREATETIME", "STATE", "UPLOADNAME" }, new int[] {
				R.id.title, R.id.content, R.id.state, R.id.uploadname },
				listview, footer, R.id.load_more_btn, R.id.progressBar1,
				UserReportInfosDetail.class, "LIST");

		// Created on the UI thread, so it runs there and can update views directly. Success needs
		// a non-null list and code "00". Otherwise a toast shows the service message, or a fixed
		// text when no result came back.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					PubDataList data = (PubDataList) msg.obj;
					data3 = data == null ? null : data.getData();
					if (data3 != null && "00".equals(data.getCode())) {
						if (data3 != null) {
							// One extra slot is added. For 5 records, item has 6 entries: item[0]
							// = "不限" and item[1..5] are the EMPLOYEEFILENAME values.
							String[] item = new String[data3.size() + 1];
							int i = 0;
							String name = "不限";
							item[i++] = name;
							for (int index = 0; index < data3.size(); index++) {
								item[i++] = String.valueOf(data3.get(index)
										.get("EMPLOYEEFILENAME"));
							}

							adapter = new SelectAdapter(ReportInfoTday.this, et_correctObject,"");
							adapter.setDataTitle1(item);

							String start = mYear
									+ CommUtils.getDateInt2Str(mMonth + 1)
									+ CommUtils.getDateInt2Str(mDay);
							String end = eYear
									+ CommUtils.getDateInt2Str(eMonth + 1)
									+ CommUtils.getDateInt2Str(eDay);
							// This is the first report query after the people load. Passing true
							// forces an empty EMPID, so all people are included.
							mDataTask.exec(requestStr(true,start, end), "");
						}
					} else {
						ToastUtil.showMsg2Bottom(ReportInfoTday.this,
								data == null ? "获取人员列表失败" : data.getMsg());
					}
				}
			}
		};

		Map<String, Object> paramMap2 = new HashMap<String, Object>();
		paramMap2.put("keyword", "");
		// Integer.MAX_VALUE as the page size asks for every record in a single page.
		paramMap2.put("pageRecordCount", Integer.MAX_VALUE);
		new PubCommonServiceImpl().loadDataList(paramMap2,
				"SQL_SF_EMP_FILE_CLIENTV2", handler, 1);
	}

	/**
	 * Builds the query parameters. The date strings get "0000" and "2359" appended so the range
	 * covers the whole start and end days. When first is false and a person is chosen, selector
	 * index 3 maps to data3 index 2, because selector entry 0 is "不限". The listing SQL info from
	 * Config is merged last, so its keys replace any of the same name.
	 */
	private Map<String, Object> requestStr(boolean first,String startTime, String endTime) {
		Map<String, Object> paramMap2=new HashMap<String, Object>();
		paramMap2.put("startTime", startTime+"0000");
		paramMap2.put("endTime", endTime+"2359");
		if(first) {
			paramMap2.put("EMPID", "");
		} else {
			Object empfileid = "";
			if(!et_correctObject.getText().equals("不限")) {
				empfileid = data3.get(adapter.getSpstyleSelecd() - 1).get("EMPLOYEEFILEID");
			}
			paramMap2.put("EMPID", empfileid);
		}
		paramMap2.putAll(Config.getSqlInfo(this, "SQL_SF_UPINFO_LIST_CLIENTV2"));
		return paramMap2;
	}

	@SuppressWarnings("deprecation")
	private void selectTime(final boolean start) {
		// Seeded from the start or end fields so the picker opens on the value shown now.
		final Calendar calendar = Calendar.getInstance();
		if(start) {
			calendar.set(Calendar.YEAR, mYear);
			calendar.set(Calendar.MONTH, mMonth);
			calendar.set(Calendar.DAY_OF_MONTH, mDay);
		} else {
			calendar.set(Calendar.YEAR, eYear);
			calendar.set(Calendar.MONTH, eMonth);
			calendar.set(Calendar.DAY_OF_MONTH, eDay);
		}

		TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				calendar.setTime(date);
				if(start) {
					mYear = calendar.get(Calendar.YEAR);
					mMonth = calendar.get(Calendar.MONTH);
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
					// 设置TextView显示最新的时间
					startdate.setText(mYear + "-"
							+ CommUtils.getDateInt2Str(mMonth + 1) + "-"
							+ CommUtils.getDateInt2Str(mDay));
				} else {
					eYear = calendar.get(Calendar.YEAR);
					eMonth = calendar.get(Calendar.MONTH);
					eDay = calendar.get(Calendar.DAY_OF_MONTH);
					// 设置TextView显示最新的时间
					enddate.setText(eYear + "-"
							+ CommUtils.getDateInt2Str(eMonth + 1) + "-"
							+ CommUtils.getDateInt2Str(eDay));
				}
			}
		})
				.setType(new boolean[]{true, true, true, false, false, false})
				.setCancelText("取消")
				.setSubmitText("确定")
				.setTitleText(start?"开始时间":"结束时间")
				.isCyclic(true)
				.isCenterLabel(false)
				.setDate(calendar)
				.build();
		pvTime.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly instead of going through the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
