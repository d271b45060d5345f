/*
 * Lists education items in one of two modes chosen by the "type" intent extra. A value of 1 shows
 * study notices to sign for, filtered by year and month; any other value shows training courses to
 * register for, filtered by year only. getData sends a paged query through PubCommonServiceImpl.
 * mHandler receives the reply as what 0 for a fresh load or 1 for the next page, and turns each
 * row map into a StudyBmBean in the data list behind StudyBmAdapter. Tapping a row opens
 * StudyBmDetailActivity, and a StudyEvent posted through EventBus marks the remembered row as
 * signed or registered.
 */
package net.welvalix.sifa.aclient.ui.edu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.GetListData;
import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.edu.adapter.StudyBmAdapter;
import net.welvalix.sifa.aclient.ui.edu.bean.StudyBmBean;
import net.welvalix.sifa.aclient.ui.edu.event.StudyEvent;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class studyBmActivity extends BaseActivity{
	private TextView activityTitle;
	
	private TextView startdate, enddate;
	private int startOrEndFlag = -1;
	Calendar calendar = Calendar.getInstance(Locale.CHINA);
	private ImageButton searchbtn;
	
	private ListView listView = null;
	
	private GetListData mDataTask;
	
	private int year;
	private int month;
	
	private EditText titletxt;
	
	private String keyword = "";
	
	/**
	 * One-based number of the last page requested. It is decremented when a later page comes back
	 * empty or failed, so the next load-more asks for the same page again.
	 */
	private int page = 1;
	/**
	 * A list whose length is an exact multiple of this is taken as possibly having more rows.
	 */
	private int pageSize = 10;
	
	private Button loadMoreBtn;
	private ProgressBar progressBar;
	/**
	 * 1 means notice mode and anything else means training registration; it picks the labels, the
	 * query and whether XXYQ/XXYJ are read.
	 */
	private int type;
	private View loadMoreView;
	private List<StudyBmBean> data = new ArrayList<>();
	private ProgressDialog mDialog;
	private StudyBmAdapter adapter;
	private Handler mHandler;

	/**
	 * Index of the row last opened in the detail screen; refresh edits this row, and it stays -1
	 * until a row has been tapped.
	 */
	private int pos = -1;

	//定义更新ui的Handler，获取网络数据后，更新ui
	private void initHandler(){
		// Created on the main thread in onCreate, so handleMessage runs there and can touch views.
		// Both cases stop the progress dialog and footer spinner before reading the reply.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					//初始加载
					if(msg.what==0){
						data.clear();
					}
					adapter.notifyDataSetChanged();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					progressBar.setVisibility(View.GONE);
					loadMoreBtn.setVisibility(View.VISIBLE);
					
					PubData pubData = (PubData) msg.obj;
					// A missing reply or any code other than "00" counts as failure. On a later
					// page the counter is rolled back and the footer shows the end text; on the
					// first page it shows the empty text.
					if(pubData == null || !pubData.getCode().equals("00")){
						if(page > 1){
							page--;
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("我也是有底线的~~~");
						}else{
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("列表无数据~~~");
						}
						ToastUtil.showMsg2Bottom(studyBmActivity.this, pubData == null ? "列表无数据" : pubData.getMsg());
						break;
					}
					Map<String, Object> dataMap = pubData.getData();
					if(dataMap == null){
						break;
					}
					List<Map<String,Object>> datalist = (List<Map<String, Object>>) dataMap.get("LIST");
					if(datalist != null && datalist.size() >0){
					for(int i = 0; i < datalist.size(); i++){
						String uuid = (String) datalist.get(i).get("ID");
						String subjectid = (String) datalist.get(i).get("SUBJECT_ID");
						String active_content = (String)datalist.get(i).get("SHARE_ITEM");
						String touchway = (String) datalist.get(i).get("SHARE_TYPE_NAME");
						String teacher = (String) datalist.get(i).get("TEACHER");
						String begintime = (String) datalist.get(i).get("EFF_DATE");
						String endtime = (String) datalist.get(i).get("EXP_DATE");
						String place = (String) datalist.get(i).get("CLASSROOM");
						String date = (String) datalist.get(i).get("CREATE_TIME");
						String author = (String) datalist.get(i).get("USER_NAME");
						String content = (String) datalist.get(i).get("SHARE_CONTENT");
						// SIGNSTATUS arrives as a Double and is cut at the last dot, so 1.0
						// becomes "1" and 0.0 becomes "0".
						String signStatusTemp = String.valueOf(((Double)datalist.get(i).get("SIGNSTATUS")).doubleValue());
						String signStatus = signStatusTemp.substring(0, signStatusTemp.lastIndexOf("."));
						String signName = (String) datalist.get(i).get("SIGNSTATUSNAME");
						String bmType = (String) datalist.get(i).get("STATUS");
						String bmTypeName = (String) datalist.get(i).get("BMSTATUSNAME");
						String xxyq = "";
						String xxyj = "";
						// Only notice mode reads XXYQ and XXYJ; other rows keep empty strings.
						if(type == 1){
							xxyq = (String) datalist.get(i).get("XXYQ");
							xxyj = (String) datalist.get(i).get("XXYJ");
						}
						StudyBmBean stu = new StudyBmBean(uuid, subjectid, active_content, touchway, teacher, begintime, endtime, place, date, author, content, signStatus, signName, bmType, bmTypeName, xxyq, xxyj);
						data.add(stu);
					}
					// With pageSize 10, 20 rows leaves load-more enabled, while 17 rows disables
					// it with the end text. An exact multiple stays enabled even when no rows
					// remain, and the next load then lands in the empty branch below.
					if(data.size() % pageSize == 0){
						loadMoreBtn.setEnabled(true);
						loadMoreBtn.setText(getResources().getString(R.string.more_data));
					}else{
						loadMoreBtn.setEnabled(false);
						loadMoreBtn.setText("我也是有底线的~~~");
					}
						adapter.notifyDataSetChanged();
					}else{
						if(page > 1){
							page--;
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("我也是有底线的~~~");
						}else{
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("列表无数据~~~");
						}
						ToastUtil.showMsg2Bottom(studyBmActivity.this, "列表无数据");
					}

					break;
				case 1://加载更多
					// Here msg.what is 1, so this clear never runs and the new page is appended to
					// the rows already shown.
					if(msg.what==0){
						data.clear();
					}
					adapter.notifyDataSetChanged();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					progressBar.setVisibility(View.GONE);
					loadMoreBtn.setVisibility(View.VISIBLE);

					PubData pubData1 = (PubData) msg.obj;
					if(pubData1 == null || !pubData1.getCode().equals("00")){
						if(page > 1){
							page--;
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("我也是有底线的~~~");
						}else{
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("列表无数据~~~");
						}
						ToastUtil.showMsg2Bottom(studyBmActivity.this, pubData1 == null ? "列表无数据" : pubData1.getMsg());
						break;
					}
					Map<String, Object> dataMap1 = pubData1.getData();
					if(dataMap1 == null){
						break;
					}
					List<Map<String,Object>> datalist1 = (List<Map<String, Object>>) dataMap1.get("LIST");
					if(datalist1 != null && datalist1.size() >0){
						for(int i = 0; i < datalist1.size(); i++){
							String uuid = (String) datalist1.get(i).get("ID");
							String subjectid = (String) datalist1.get(i).get("SUBJECT_ID");
							String active_content = (String)datalist1.get(i).get("SHARE_ITEM");
							String touchway = (String) datalist1.get(i).get("SHARE_TYPE_NAME");
							String teacher = (String) datalist1.get(i).get("TEACHER");
							String begintime = (String) datalist1.get(i).get("EFF_DATE");
							String endtime = (String) datalist1.get(i).get("EXP_DATE");
							String place = (String) datalist1.get(i).get("CLASSROOM");
							String date = (String) datalist1.get(i).get("CREATE_TIME");
							String author = (String) datalist1.get(i).get("USER_NAME");
							String content = (String) datalist1.get(i).get("SHARE_CONTENT");
							String signStatusTemp = String.valueOf(((Double)datalist1.get(i).get("SIGNSTATUS")).doubleValue());
							String signStatus = signStatusTemp.substring(0, signStatusTemp.lastIndexOf("."));
							String signName = (String) datalist1.get(i).get("SIGNSTATUSNAME");
							String bmType = (String) datalist1.get(i).get("STATUS");
							String bmTypeName = (String) datalist1.get(i).get("BMSTATUSNAME");
							String xxyq = "";
							String xxyj = "";
							if(type == 1){
								xxyq = (String) datalist1.get(i).get("XXYQ");
								xxyj = (String) datalist1.get(i).get("XXYJ");
							}
							StudyBmBean stu = new StudyBmBean(uuid, subjectid, active_content, touchway, teacher, begintime, endtime, place, date, author, content, signStatus, signName, bmType, bmTypeName, xxyq, xxyj);
							data.add(stu);
						}
						if(data.size() % pageSize == 0){
							loadMoreBtn.setEnabled(true);
							loadMoreBtn.setText(getResources().getString(R.string.more_data));
						}else{
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("我也是有底线的~~~");
						}
						adapter.notifyDataSetChanged();
					}else{
						if(page > 1){
							page--;
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("我也是有底线的~~~");
						}else{
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("列表无数据~~~");
						}
						ToastUtil.showMsg2Bottom(studyBmActivity.this, "列表无数据");
					}

					break;
				}
			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_bm_activity);

		EventBus.getDefault().register(this);

		// Defaults to -1 when the extra is missing, which falls into training registration mode.
		type = getIntent().getIntExtra("type", -1);
		
		activityTitle = (TextView) findViewById(R.id.activity_title);
		
		listView = (ListView) findViewById(R.id.sharelists);
		//初始化底部“加载”按钮
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more,null);
		// The button and spinner live inside the footer view, so they are looked up there rather
		// than in the activity layout.
		loadMoreBtn = (Button) loadMoreView.findViewById(R.id.load_more_btn);
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
		//设置底部布局
		listView.addFooterView(loadMoreView);

		titletxt=(EditText)findViewById(R.id.title);
		
		adapter = new StudyBmAdapter(studyBmActivity.this, data, type);
		listView.setAdapter(adapter);
		
		startdate=(TextView)findViewById(R.id.startdate);
    	enddate=(TextView)findViewById(R.id.enddate);

		if(type == 1){
			activityTitle.setText("教育学习通知签收");
			enddate.setVisibility(View.VISIBLE);
		}else{
			activityTitle.setText("职业技术培训报名");
			// INVISIBLE hides the month filter, which only notice mode sends, while still keeping
			// its space in the layout.
			enddate.setVisibility(View.INVISIBLE);
		}
		
    	year=calendar.get(Calendar.YEAR);
    	month = calendar.get(Calendar.MONTH);
    	
    	// getData reads the query year and month back from these labels by stripping the 年 and 月
    	// suffixes, so the label format must match.
    	startdate.setText(year+"年");
    	enddate.setText(CommUtils.getDateInt2Str(month+1)+"月");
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
				// A search always restarts at page 1, which also makes getData show the progress
				// dialog.
				data.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getData(true);
			}
		});
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits at position data.size(), so taps on it, or on anything past the
				// rows, are ignored.
				if(position >= data.size()){
					return;
				}
				pos = position;
				Intent intent = new Intent(studyBmActivity.this, StudyBmDetailActivity.class);
				intent.putExtra("data", (Serializable)data.get(position));
				intent.putExtra("type", type);
				startActivity(intent);
				
			}
		});
    	loadMoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same multiple-of-page-size test as the handler. The spinner replaces the button
				// until the handler restores it, and getData(false) makes the reply arrive as what
				// 1.
				if(data.size()%pageSize == 0){
					loadMoreBtn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					page++;
					getData(false);
				}else{
					ToastUtil.showMsg2Bottom(studyBmActivity.this, "我也是有底线的~~~");
				}
			}
		});
    	// The handler must exist before the first getData call, which passes mHandler to the
    	// service.
    	initHandler();
    	getData(true);
	}
	
	/**
	 * Sends the keyword and filter labels as a paged query; isRef selects handler case 0 or 1. The
	 * dialog is only created for page 1, and the first call is always page 1, so mDialog exists
	 * before the handler dismisses it.
	 */
	private void getData(boolean isRef){
		
		hideSoftKeyboard();

		if(page == 1){
			mDialog = new ProgressDialog(this);
			mDialog.setTitle("正在获取列表...");
			mDialog.show();
		}
		// This local map of request parameters hides the data field that holds the list rows.
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put("INFOTITLE", keyword);
		data.put("QYEAR", startdate.getText().toString().replaceAll("年", ""));
		// Notice mode pages with a Page object holding string values and uses the V1 procedure.
		// The other mode sends company and user ids, with PAGENO and PAGERECORDNUM as integers,
		// and uses V2.
		if(type == 1){
			data.put("QMONTH", enddate.getText().toString().replaceAll("月", ""));
			//分页
			Page p = new Page();
			p.setCurrentPage(String.valueOf(page));
			p.setPageRecordCount(String.valueOf(pageSize));
			data.put("page", p);
			new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(data, "SF_EDU.SF_EDU_COURSE_PAGE_CLIENTV1", mHandler,  isRef ? 0 : 1);
		}else{
			data.put("COM_ID", CrashApplication.getDb().getUserInfo().getCompId());
			
			data.put("USER_ID", CrashApplication.getDb().getUserInfo().getUserId());
			data.put("PAGENO", page);
			data.put("PAGERECORDNUM", pageSize);
			new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(data,
					"SF_EDU.SF_EDU_COURSE_PAGE_CLIENTV2", mHandler,  isRef ? 0 : 1);
		}


	}
	
	private Map<String, Object> requestStr(){
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("sqlType", "proc");
		parameters.put("sqlKey", "SF_EDU.SF_EDU_COURSE_PAGE_CLIENT");
		
		parameters.put("INFOTITLE", keyword);
		parameters.put("BEGINDATE", startdate.getText().toString().replaceAll("-", ""));
		parameters.put("ENDDATE", enddate.getText().toString().replaceAll("-", ""));
		
		return parameters;
		
	}



	/**
	 * Seeds a fresh calendar with only the stored year or month and shows a picker with just that
	 * one column. On confirm it updates the field and its label; the list reloads only on the next
	 * search.
	 */
	private void selectTime(boolean isStartTime){

		Calendar c = Calendar.getInstance();
		if (isStartTime){
			c.set(Calendar.YEAR, year);
		} else {
			c.set(Calendar.MONTH, month);
		}

		TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				c.setTime(date);
				if(isStartTime){
					year = c.get(Calendar.YEAR);
					startdate.setText(year + "年");
				}else{
					month = c.get(Calendar.MONTH);
					enddate.setText(CommUtils.getDateInt2Str(month + 1) + "月");
				}
			}
		})
				.setType(isStartTime? new boolean[]{true, false, false, false, false, false} :new boolean[]{false, true, false, false, false, false})
				.setCancelText("取消")
				.setSubmitText("确定")
				.setTitleText(isStartTime?"年份":"月份")
				.isCyclic(true)
				.isCenterLabel(false)
				.setDate(c)
				.build();
		pvTime.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so events stop reaching this activity once it
		// is destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the main thread because it updates the adapter. It edits the row at pos in place,
	 * name and code together, instead of reloading the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refresh(StudyEvent entity){

		if(entity.isRefresh()){
			if(type == 1){
				data.get(pos).setSignName("已签收");
				data.get(pos).setSignStatus("1");
				adapter.notifyDataSetChanged();
			}else{
				data.get(pos).setBmTypeName("已报名");
				data.get(pos).setBmType("1");
				adapter.notifyDataSetChanged();
			}
		}

	}
}
