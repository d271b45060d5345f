/*
 * Shows a list of sent SMS records filtered by a date range and an optional receiver. On creation
 * it sets the date fields to today and seven days earlier. It then asks the server for an employee
 * list to fill the receiver picker and wires a list loader (GetListData) to the list view and its
 * load-more footer. A query runs on every resume and on each search tap. requestStr builds each
 * query from the shown date texts and the picker selection, mapping the picked row back into the
 * employee list, while the date pickers keep the stored year/month/day fields and the visible text
 * in step.
 */
package net.welvalix.sifa.aclient.adminui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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

public class WorkerSmsSendListActivity extends BaseActivity {
	private TextView startdate;
	private TextView enddate;
	/**
	 * Start date parts. The month is zero-based as in Calendar, which is why it is shown with +1
	 * added.
	 */
	private int mYear,mMonth,mDay;
	private int eYear,eMonth,eDay;
	private Handler handler;	
	private int startOrEndFlag = -1;
	private ListView listview;	
	private ImageButton searchBtn;
	private GetListData mDataTask;
	private TextView activityTitle;
	private TextView et_correctObject;
	/**
	 * Employee rows from the server. Row i here is picker title i+1, because title 0 is the
	 * no-filter entry.
	 */
	List<Map<String, Object>> data3 = null;
	private int seleIndex = -1;
	private SelectAdapter adapter;
	/**
	 * Used only in onCreate, where it is moved back seven days after the end date is read, so
	 * afterwards it no longer holds today.
	 */
	Calendar calendar=Calendar.getInstance(Locale.CHINA); 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workersmssendlist);
		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("短信列表");
		listview = (ListView) findViewById(R.id.list);
		View moreView = getLayoutInflater().inflate(R.layout.load_more, null);
		listview.addFooterView(moreView);
		startdate = (TextView) findViewById(R.id.startdate);
		enddate = (TextView) findViewById(R.id.enddate);
		searchBtn = (ImageButton) findViewById(R.id.searchbtn);
		et_correctObject =(TextView)findViewById(R.id.com_object);

		// The end date is read before the seven-day step back. Reading it afterwards would make
		// both dates the same past day.
		eYear=calendar.get(Calendar.YEAR);
		eMonth=calendar.get(Calendar.MONTH);
		eDay=calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.add rolls the month and year, so day 3 of a month that follows a 31-day month
		// becomes the 27th of that previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		mYear=calendar.get(Calendar.YEAR);
		mMonth=calendar.get(Calendar.MONTH);
		mDay=calendar.get(Calendar.DAY_OF_MONTH);
		
		startdate.setText(mYear+"-"+CommUtils.getDateInt2Str(mMonth+1)+"-"+CommUtils.getDateInt2Str(mDay));
		enddate.setText(eYear+"-"+CommUtils.getDateInt2Str(eMonth+1)+"-"+CommUtils.getDateInt2Str(eDay));
		startdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTime(true);
			}
		});	
		enddate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTime(false);
			}
		});	
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Search reads the shown date text, not the int fields, so both must stay in step;
				// the selectTime callback keeps them so.
				mDataTask.exec(requestStr(startdate.getText().toString(),enddate.getText().toString()),"");
			}
			
		});
		// Built before the employee list arrives; the handler fills its titles later.
		adapter=new SelectAdapter(this,et_correctObject,"");
		et_correctObject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.showDialog();
			}
		});
		// The four column keys map in order to the four row view ids. The footer, plus the ids of
		// the button and progress bar inside it, are handed to the loader.
		mDataTask=new GetListData(this, R.layout.workersmssendlistitem, 
				new String[]{"RECEIVERNAME","STATENAME","SEND_TIME","MESSAGE"}, 
				new int[]{R.id.RECEIVERNAME,R.id.STATENAME,R.id.SENDTIME,R.id.MESSAGE}, 
				listview, moreView, 
				R.id.load_more_btn, R.id.progressBar1, null,"LIST");
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Reacts only to what 1, the same code given to loadDataList below. A response
				// code of "00" counts as success; any other code shows the server message.
				if(msg.what==1){						
					PubDataList data = (PubDataList)msg.obj;
					data3 = data.getData();
					if(data3 != null&&"00".equals(data.getCode())) {
						if(data3 != null){
							// One slot longer than the data so that "不限" (no limit) sits at index
							// 0; three employees give four titles.
							String[] dataTitle1 = new String[data3.size()+1];
							dataTitle1[0] = "不限";
							for (int i=0;i<data3.size();i++) {
								dataTitle1[i+1] = String.valueOf(data3.get(i).get("EMPLOYEEFILENAME"));
							}
							adapter.setDataTitle1(dataTitle1);
						}
					}else {
						ToastUtil.showMsg2Bottom(WorkerSmsSendListActivity.this, data.getMsg());
					}
				}
			}
		};
		Map<String, Object> reqMap = new HashMap<>();
		reqMap.put("keyword", "");
		// Sent only after the handler exists, since the handler receives the reply.
		new PubCommonServiceImpl().loadDataList(reqMap,"SQL_SF_EMP_FILE_CLIENTV2",handler,1);
	}

	private Map<String, Object> requestStr(String startdate,String enddate){
		Map<String, Object> requestStr=new HashMap<String,Object>();
		requestStr.put("startDate", startdate);
		requestStr.put("endDate", enddate);
		requestStr.put("content", "");
		// A picker index of 0 or below means no receiver filter. Index 2 takes the PHONE of data3
		// row 1, offsetting the "不限" entry.
		seleIndex =adapter.getSpstyleSelecd();
		requestStr.put("receiveGroup", seleIndex>0? data3.get(seleIndex-1).get("PHONE"):"");
		// The SQL call details from Config are added last, so any key they share with the entries
		// above overrides them.
		requestStr.putAll(Config.getSqlInfo(this,"SEND_MESSAGE_PKS.SFCLIENT_GET_SMS_LIST"));
		return requestStr;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this call loads the first page, and the list reloads
		// whenever the screen returns to the front.
		mDataTask.exec(requestStr(startdate.getText().toString(),enddate.getText().toString()),"");
	}
	private void selectTime(final boolean isStartTime){
		// Seeded from the stored fields so the picker opens on the current choice. The callback
		// reuses the same instance to split the picked Date into parts.
		final Calendar c = Calendar.getInstance();		
		if(isStartTime){
			c.set(Calendar.YEAR, mYear);c.set(Calendar.MONTH, mMonth);c.set(Calendar.DAY_OF_MONTH, mDay);
		}else{
			c.set(Calendar.YEAR, eYear);c.set(Calendar.MONTH, eMonth);c.set(Calendar.DAY_OF_MONTH, eDay);
		}
		
		//时间选择器
		TimePickerView pvCustomTime = new TimePickerView.Builder(WorkerSmsSendListActivity.this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				
				c.setTime(date);
				// The stored fields and the text change only here, inside the selection callback.
				if(isStartTime){
					mYear=c.get(Calendar.YEAR);mMonth=c.get(Calendar.MONTH);mDay=c.get(Calendar.DAY_OF_MONTH);
					startdate.setText(mYear+"-"+CommUtils.getDateInt2Str(mMonth+1)+"-"+CommUtils.getDateInt2Str(mDay));
				}else{
					eYear=c.get(Calendar.YEAR);eMonth=c.get(Calendar.MONTH);eDay=c.get(Calendar.DAY_OF_MONTH);
					enddate.setText(eYear+"-"+CommUtils.getDateInt2Str(eMonth+1)+"-"+CommUtils.getDateInt2Str(eDay));
				}
			}
		})
				.setType(new boolean[]{true, true, true, false, false, false})
				.setCancelText("取消")//取消按钮文字
				.setSubmitText("确定")//确认按钮文字
				.setTitleText(isStartTime?"开始时间":"结束时间")
				.isCyclic(true)//是否循环滚动
				.isCenterLabel(false)
				.setDate(c)
				.build();
		pvCustomTime.show();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and is reported as handled; other keys get the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
			
		return super.onKeyDown(keyCode, event);
	}
}
