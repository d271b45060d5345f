/*
 * Shows one person's location history over a chosen date and time range. onCreate reads name and
 * phone from the intent, sets the range to today from 00:00 to 23:59, writes it onto four buttons
 * and queries at once. The pickers later change the stored fields and labels, and the confirm
 * button rebuilds the range from those labels. Each query shows a progress dialog and sends a
 * request through the shared service, and the handler stores the returned rows for the list, the
 * location button and the row clicks.
 */
package net.welvalix.sifa.aclient.adminui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.XmlUtil;
import com.lorroza.cus.client.pub.view.MyListViewForScorllView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class EmployeeHistroyLocationInfoActivity extends AppCompatActivity{
	private Button startDateBtn;
	private Button endDateBtn;
	private Button location;
	private Button startTimeBtn;
	private Button endTimeBtn;
	private Button confrimBtn;
	private MyListViewForScorllView locationInfoList;
	/**
	 * Rows of the latest reply. Every reply with code 1 sets this to null before parsing, so it
	 * holds rows only after a successful reply.
	 */
	private List<Map<String, Object>> employeeHistroyLocationInfo;
	private String name;
	private String phone;
	private ProgressDialog pDialog;
	private	 TextView title_tv;
	private	 View mMidview;

	/**
	 * Read only in onCreate to give both ends of the range today's date; the pickers build their
	 * own calendars.
	 */
	Calendar calendar = Calendar.getInstance(Locale.CHINA);

	/**
	 * Start and end of the range. Months are zero-based as in Calendar, so every label and query
	 * string adds 1 before formatting.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int startHour;
	private int startMin;
	private int endYear;
	private int endMonth;
	private int endDay;
	private int endHour;
	private int endMin;
	private int startOrEndFlag = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.employeehistorylocationlist_ms);

		Intent intent = getIntent();
    	Bundle myBundle = new Bundle();
    	myBundle  = intent.getExtras();
		// The launching intent must carry extras, since getString is called on them directly.
		// Missing keys leave name or phone null, and both are sent with every query.
		name = myBundle.getString("name");
		phone = myBundle.getString("phone");

		startYear = endYear = calendar.get(Calendar.YEAR);
		startMonth = endMonth = calendar.get(Calendar.MONTH);
		startDay = endDay = calendar.get(Calendar.DAY_OF_MONTH);
		startHour = 0;
		startMin = 0;
		endHour = 23;
		endMin = 59;

		// Null, empty and the literal text "null" all count as no name and give the plain title.
		if(null!= name && !"".equals(name) && !"null".equals(name)){
			this.setTitle(name+"_历史轨迹");
		}else{
			this.setTitle("历史轨迹");
		}
		mMidview = this.findViewById(R.id.title_view);
		title_tv = (TextView)mMidview.findViewById(R.id.title_text);
		title_tv.setText("历史轨迹");
		
		startDateBtn = (Button)findViewById(R.id.startdatebtn);
		startTimeBtn = (Button)findViewById(R.id.starttimebtn);
		endDateBtn =  (Button)findViewById(R.id.enddatebtn);
		endTimeBtn =  (Button)findViewById(R.id.endtimebtn);
		confrimBtn = (Button)findViewById(R.id.confrimbtn);
		location =  (Button)findViewById(R.id.locationbtn);
		
		locationInfoList = (MyListViewForScorllView)findViewById(R.id.historylocationlist);

		// Labels take the form year-month-day and hour:minute. The confirm button later strips the
		// "-" and ":" back out, so these labels are the source of the range it sends.
		startDateBtn.setText(startYear+"-"+CommUtils.getDateInt2Str(startMonth+1)+"-"+CommUtils.getDateInt2Str(startDay));
		endDateBtn.setText(endYear+"-"+CommUtils.getDateInt2Str(endMonth+1)+"-"+CommUtils.getDateInt2Str(endDay));

		startTimeBtn.setText(CommUtils.getDateInt2Str(startHour)+":"+CommUtils.getDateInt2Str(startMin));
		endTimeBtn.setText(CommUtils.getDateInt2Str(endHour)+":"+CommUtils.getDateInt2Str(endMin));

		// The first query runs with the default range. It joins the same parts without separators
		// into the yyyymmddhhmi form noted in getHistoryLocationInfo.
		getHistoryLocationInfo(startYear+CommUtils.getDateInt2Str(startMonth+1)+CommUtils.getDateInt2Str(startDay)+CommUtils.getDateInt2Str(startHour)+CommUtils.getDateInt2Str(startMin),
				endYear+CommUtils.getDateInt2Str(endMonth+1)+CommUtils.getDateInt2Str(endDay)+CommUtils.getDateInt2Str(endHour)+CommUtils.getDateInt2Str(endMin));

		int startBtnHeight = startDateBtn.getHeight();
		System.out.println("startDateBtn height>>>" + startBtnHeight);
		
		startDateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    		selectData(true);
			}

		});
		startTimeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTime(true);
			}
		});
		
		endDateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    		selectData(false);
			}
		});
		endTimeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTime(false);
			}
		});
		confrimBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String startDate = startDateBtn.getText().toString();
				String startTime = startTimeBtn.getText().toString();
				String endDate = endDateBtn.getText().toString();
				String endTime = endTimeBtn.getText().toString();
				// A button still showing its placeholder label blocks the query. The start pair is
				// checked first, so at most one toast appears per click.
				if("开始日期".equals(startDate)|| "开始时间".equals(startTime)){
					ToastUtil.showMsg2Center(EmployeeHistroyLocationInfoActivity.this ,"请输入开始时间 ");
				}else if("结束日期".equals(endDate)|| "结束时间".equals(endTime)){
					ToastUtil.showMsg2Center(EmployeeHistroyLocationInfoActivity.this ,"请输入结束时间 ");
				}else{
					// Removing the separators turns a label such as "08:30" into "0830", which is
					// appended to the date digits to give the same form the first query used.
					String sDate = startDate.replaceAll("-", "");
					String sTime = startTime.replaceAll(":","");
					String eDate = endDate.replaceAll("-", "");
					String eTime = endTime.replaceAll(":","");
					getHistoryLocationInfo(sDate+sTime, eDate+eTime);
				}
				
			}
		});
		
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// With no rows from the last reply, a toast is shown instead of opening the next
				// screen.
				if(employeeHistroyLocationInfo != null && employeeHistroyLocationInfo.size() > 0){
					
	        	    	ArrayList<Bundle> deptsList= new ArrayList<Bundle>();
			    	// Each row map becomes a Bundle so the whole list can travel as one parcelable
			    	// ArrayList under the key "EmployeeHistoryLocation", together with the name.
			    	for(Map<String,Object> dept:employeeHistroyLocationInfo){
			    		Bundle deptBundle = XmlUtil.map2Bundle(dept);
			    		deptsList.add(deptBundle);
			    	}
		    	
			    	Intent intent = new Intent(EmployeeHistroyLocationInfoActivity.this, EmployeeHistoryMoreLocationActivity.class);
			    	Bundle bundle = new Bundle();
			    	bundle.putParcelableArrayList("EmployeeHistoryLocation",deptsList);	
			    	bundle.putString("name",name);
			    	intent.putExtras(bundle);
			    	startActivityForResult(intent, 1);
				}else{
					ToastUtil.showMsg2Center(EmployeeHistroyLocationInfoActivity.this ,"无位置信息 ");
				}
			}
		});
		
		locationInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			Intent intent = new Intent(EmployeeHistroyLocationInfoActivity.this, EmployeeHistoryLocationOnMapAcitivity.class);
	        Bundle bundle = new Bundle();
	        // position indexes the same list that backs the adapter, so the clicked row and the
	        // sent map match. When a reply fails the adapter is removed, so no stale rows can be
	        // clicked.
	        bundle.putAll(XmlUtil.map2Bundle(employeeHistroyLocationInfo.get(position)));
	        
	        intent.putExtras(bundle);
	        startActivityForResult(intent, 1);
			}		
		});
	}
		
	//查询历史轨迹信息
	public void getHistoryLocationInfo(String startTime,String endTime) {

        // phone, name and both ends of the range go to the service in one map together with the
        // paging settings.
        Map<String,Object> params = new  HashMap<String,Object>();
        params.put("phone", phone);
        params.put("name", name);
        params.put("starttime", startTime); // yyyymmddhhmi
   	 	params.put("endtime", endTime);
		
        Page page = new Page();
        // Page one with a page size of Integer.MAX_VALUE, sent as the text "2147483647", asks for
        // every row in a single page.
        page.setCurrentPage("1");
        page.setPageRecordCount(Integer.MAX_VALUE+"");
        params.put("page", page);
        // Each call builds a new dialog and stores it in pDialog. The handler closes whichever
        // dialog the field holds when a reply arrives.
        pDialog= new ProgressDialog(this);
		pDialog.setTitle("历史轨迹查询");
		pDialog.setMessage("正在查询人员历史轨迹,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
        PubCommonServiceImpl service = new PubCommonServiceImpl();
        // The final argument 1 is the message code the handler checks in msg.what.
        service.loadData(params, "SF_WORKER_CLIENT_PKS.GET_EMPLOYEE_LOCATION", handler, 1);
        
    }
	
	// 打印历史位置信息结果
	public void historyLocationListPirnt() {
		// Binds LOCDESC to the location text and LOCATIONTIME to the time text of each row item. A
		// new adapter replaces the old one on every successful reply.
		SimpleAdapter listAdapter = new SimpleAdapter(getApplicationContext(),
				employeeHistroyLocationInfo, R.layout.employeehistorylocationlistitem_ms, new String[] {
				"LOCDESC","LOCATIONTIME"}, new int[] {
				R.id.employeelocation, R.id.time});
		locationInfoList.setAdapter(listAdapter);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog closes before the code check, so it goes away for any message, not only
            // code 1.
            if (pDialog != null) {
            	pDialog.dismiss();
            }
        	if (msg.what == 1){
        		PubData data = (PubData)msg.obj;
        		// Cleared first so that a failed reply, or a reply with no data, does not leave
        		// rows from an earlier query for the location button and the row clicks.
        		employeeHistroyLocationInfo = null;
        		
        		if (data != null){
        			// Only code "00" counts as success. The rows are read from the "LIST" entry of
        			// the reply data.
        			if ("00".equals(data.getCode())){
        				Map<String, Object> map = data.getData();
        				// A reply whose code is not "00" leaves the list empty, so the rows are
        				// cleared below and the server message is shown.
        				employeeHistroyLocationInfo = (List<Map<String, Object>> )map.get("LIST");
        			}
        		}
				if (employeeHistroyLocationInfo != null){
		    		historyLocationListPirnt();
		    	}else{
		    		// Removing the adapter empties the list on screen. The server message is shown
		    		// only when a reply object was received.
		    		locationInfoList.setAdapter(null);
		    		if (data != null){
		    			ToastUtil.showMsg2Center(EmployeeHistroyLocationInfoActivity.this , data.getMsg());
		    		}
		    	}
        		
        	}
        }
    };
    
    /**
     * Sums the measured heights of every item scaled by 3/2, adds the dividers between items plus
     * 60, and sets the result as the list height. With no adapter the height is left unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) { 
        // 获取ListView对应的Adapter             
        ListAdapter listAdapter = listView.getAdapter();           
        if (listAdapter == null) { 
                return; 
        }  
        int totalHeight = 0;           
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目  
        		View listItem = listAdapter.getView(i, null, listView); // listItem代表一个listview的item项
        		// Passing 0 for both specs measures each item with unspecified size, so the result
        		// is its natural height.
        		listItem.measure(0, 0); // 计算子项View 的宽高 
        		// Integer arithmetic truncates: an item measured at 41 gives 41 * 3 / 2 = 61.
        		totalHeight += listItem.getMeasuredHeight() * 3 / 2; // 统计所有子项的总高度   
        } 
          
        // For 4 items of 40 each and a divider of 1, the height is 4 * 60 + 1 * 3 + 60 = 303. With
        // no items it is 60 minus one divider height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();           
        // listView.getDividerHeight()获取子项间分隔符占用的高度             
        // params.height最后得到整个ListView完整显示需要的高度   
        params.height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 60;           
        listView.setLayoutParams(params);      
    } 
	
	private void selectData(final boolean isStartData) {

        // A fresh calendar set to the stored start or end date. Its time of day stays at the
        // current time, which the date picker does not show.
        final Calendar c = Calendar.getInstance();

        if (isStartData) {
            c.set(Calendar.YEAR,  startYear);
            c.set(Calendar.MONTH, startMonth);
            c.set(Calendar.DAY_OF_MONTH, startDay);
        } else {
            c.set(Calendar.YEAR, endYear);
            c.set(Calendar.MONTH, endMonth);
            c.set(Calendar.DAY_OF_MONTH, endDay);
        }

        // The callback writes the picked date back to only the chosen end of the range and its
        // label. The hour and minute fields stay as they were.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                c.setTime(date);

                if (isStartData) {
                    startYear = c.get(Calendar.YEAR);
                    startMonth = c.get(Calendar.MONTH);
                    startDay = c.get(Calendar.DAY_OF_MONTH);

                    startDateBtn.setText(startYear+"-"+CommUtils.getDateInt2Str(startMonth+1)+"-"+CommUtils.getDateInt2Str(startDay));
                } else {
                    endYear = c.get(Calendar.YEAR);
                    endMonth = c.get(Calendar.MONTH);
                    endDay = c.get(Calendar.DAY_OF_MONTH);

                    endDateBtn.setText(endYear+"-"+CommUtils.getDateInt2Str(endMonth+1)+"-"+CommUtils.getDateInt2Str(endDay));
                }

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(isStartData? "选择开始年月日" :"选择结束年月日")
                .isCenterLabel(false)
                .isCyclic(true)
                .setDate(c)
                .build();
        // The picker opens on c and shows only the year, month and day wheels, which wrap around.
        pvTime.show();
    }

	/**
	 * Same flow as selectData for hour and minute. The calendar starts today at the stored time,
	 * and the picker shows only hour and minute wheels, so the picked date never reaches the date
	 * fields.
	 */
	private void selectTime(final boolean isStartTime) {

        final Calendar c = Calendar.getInstance();

        if (isStartTime) {
            c.set(Calendar.HOUR_OF_DAY, startHour);
            c.set(Calendar.MINUTE, startMin);
        } else {
            c.set(Calendar.HOUR_OF_DAY, endHour);
            c.set(Calendar.MINUTE, endMin);
        }

        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {

                c.setTime(date);

                if (isStartTime) {
                    startHour = c.get(Calendar.HOUR_OF_DAY);
                    startMin = c.get(Calendar.MINUTE);

                    startTimeBtn.setText(CommUtils.getDateInt2Str(startHour)+":"+CommUtils.getDateInt2Str(startMin));
                } else {
                    endHour = c.get(Calendar.HOUR_OF_DAY);
                    endMin = c.get(Calendar.MINUTE);

                    endTimeBtn.setText(CommUtils.getDateInt2Str(endHour)+":"+CommUtils.getDateInt2Str(endMin));
                }

            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(isStartTime? "选择开始时分" : "选择结束时分")
                .isCenterLabel(false)
                .isCyclic(true)
                .setDate(c)
                .build();
        pvTime.show();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the event; other keys keep default
		// handling.
		if (keyCode==  KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
