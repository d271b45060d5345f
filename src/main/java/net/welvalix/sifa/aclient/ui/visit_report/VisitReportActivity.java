/*
 * Collects a visit record on a form and sends it to the server, with optional photos. onCreate
 * reuses the work-record layout, relabels its fields, starts location lookup and wires the date
 * picker, the group dialog, the person picker (request 111), the camera and the preview. On
 * upload, newUpload checks the fields, shows a progress dialog and sends a parameter map through
 * PubCommonServiceImpl with the shared handler. On a "00" reply the handler takes PROJECTID,
 * queues the temporary type "3" photos for transfer through upImgs and closes the screen. Pressing
 * back instead deletes those temporary photo rows.
 */
package net.welvalix.sifa.aclient.ui.visit_report;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.PhotoView;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.PictureInfo;
import net.welvalix.sifa.aclient.ui.Correct_Per_Chs_Activity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.LocationUtil;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

/*
*
* 走访上报
* */
public class VisitReportActivity extends BaseActivity {

	private TextView timeEdt;
	private EditText numEdt ,recordEdt, addrEdt,hostEdt;
	private EditText contentEdt;
	private TextView typeSpin;
	private TextView groupSpin;
	private PhotoView photoView;
	private DatabaseHelper dbHelper;
	private Button uploadBtn;
	private Button previewBtn;
	private TextView activityTitle;
	private View mMidview;
	private ProgressDialog pDialog;
	private Button photoBtn;
	/**
	 * The two group choices in the group dialog. Index 0 is sent as "01" and index 1 as "03".
	 */
	private String[] dataTitle={"司法局","司法所"};
	private SelectAdapter groupAdapter,selectAdapter;
	/**
	 * Started in onCreate so a location fix can arrive before the user presses upload; bdLocation
	 * is read from it only at upload time.
	 */
	private LocationUtil mLocationUtil;
	private BDLocation bdLocation;

	private TextView tvTime,tvJzry,tvHddz,tvJlr;	//详情时间，具体人员，地址，记录人员
	private LinearLayout zcr_layout,jzry_layout,zzz_layout;
	/**
	 * mYear, mMonth and mDay hold the chosen date. mMonth uses Calendar's zero-based months, so it
	 * is shown as mMonth+1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private String fileName="";
	/**
	 * Read only once, in onCreate, to seed the chosen date with today.
	 */
	Calendar calendar = Calendar.getInstance(Locale.CHINA);//或得当前日历对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workrecord);
		dbHelper=CrashApplication.getDb();
		// The type "3" passed here is the same key that upImgs queries and that onKeyDown deletes,
		// which links photos taken here to this report.
		photoView=new PhotoView(VisitReportActivity.this,dbHelper,getExternalFilesDir("").getAbsoluteFile(),fileName,"3");

		timeEdt=(TextView)findViewById(R.id.record_time);
		numEdt=(EditText)findViewById(R.id.record_num);
		hostEdt=(EditText)findViewById(R.id.record_host);
		recordEdt=(EditText)findViewById(R.id.record_person);
		// Pre-fills the recorder field with the logged-in user's name; the user may edit it.
		recordEdt.setText(dbHelper.getUserInfo().getUserName());
		addrEdt=(EditText)findViewById(R.id.record_addr);
		contentEdt=(EditText)findViewById(R.id.record_content);
		typeSpin=(TextView)findViewById(R.id.record_type);
		groupSpin=(TextView)findViewById(R.id.record_zj);

		photoBtn=(Button)findViewById(R.id.photo_btn);
		previewBtn=(Button)findViewById(R.id.preview_btn);
		uploadBtn=(Button)findViewById(R.id.upload_btn);
		activityTitle=(TextView)findViewById(R.id.activity_title);
		activityTitle.setText("走访上报");
		typeSpin.setText("走访谈心");

		// The shared layout's labels and hints are replaced with visit-specific text.
		tvTime=(TextView)findViewById(R.id.tv_time);
		tvJlr=(TextView)findViewById(R.id.tv_jlr);
		tvHddz=(TextView)findViewById(R.id.tv_hddz);
		tvTime.setText("走访时间: ");
		tvJlr.setText("记录人: ");
		tvHddz.setText("走访地点: ");
		recordEdt.setHint("请输入走访人");
		addrEdt.setHint("请输入走访地点");
		contentEdt.setHint("请输入记录情况 （500字以内）");
		// This caps the number of visible lines, not the number of characters typed.
		contentEdt.setMaxLines(500);

		zcr_layout=(LinearLayout)findViewById(R.id.zcr_layout);
		jzry_layout=(LinearLayout)findViewById(R.id.jzry_layout);
		zzz_layout=(LinearLayout)findViewById(R.id.zzz_layout);
		tvJzry=(TextView)findViewById(R.id.tv_jzry);
		// Shows the host and person rows, which newUpload needs, and hides the row this screen
		// does not use.
		zcr_layout.setVisibility(View.VISIBLE);
		jzry_layout.setVisibility(View.VISIBLE);
		zzz_layout.setVisibility(View.GONE);

		mLocationUtil=new LocationUtil(this);
		mLocationUtil.initLocation();

		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		// For example, mMonth 0 is displayed as month 1.
		timeEdt.setText(mYear+"-"+ CommUtils.getDateInt2Str(mMonth+1)+"-"+CommUtils.getDateInt2Str(mDay));
		timeEdt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTime();
			}
		});

		// The selection in this adapter is read by newUpload to choose the in_group code.
		groupAdapter=new SelectAdapter(VisitReportActivity.this,groupSpin,"");
		groupAdapter.setDataTitle1(dataTitle);


		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				newUpload();
			}
		});

		tvJzry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSoftKeyboard();
				Intent intent=new Intent();
				intent.setClass(VisitReportActivity.this, Correct_Per_Chs_Activity.class);
				// The result comes back to onActivityResult under code 111, which sets person_id
				// and the displayed name.
				VisitReportActivity.this.startActivityForResult(intent,111);
			}
		});

		photoBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftKeyboard();
			// The camera opens only after the permission is granted.
			requestCameraPermission();
		}
		});
		previewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				photoView.photoView();
			}
		});
		groupSpin.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			groupAdapter.showDialog();
		}
		});

	}

	/**
	 * person_id stays empty until a person is picked, and newUpload refuses to send while it is
	 * empty.
	 */
	private String person_id="",group_id="",user_name="";
	/**
	 * Holds the PROJECTID returned for the saved record; upImgs files the queued photos under this
	 * id.
	 */
	private  String upInfoId;
	private String groupStr;

	/**
	 * msg.what is the last argument given to loadData: 0 from uoload and 1 from newUpload. The
	 * progress dialog is dismissed first, whatever the outcome.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(pDialog!=null)
				pDialog.dismiss();
			PubData pdata=(PubData)msg.obj;
			switch(msg.what){
			case 0:
				if(pdata!=null&&"00".equals(pdata.getCode())){
						// String.valueOf turns a missing PROJECTID into the text "null" rather
						// than throwing.
						upInfoId=String.valueOf(pdata.getData().get("PROJECTID"));
						// Photos are queued before finish() so that they are tied to the new
						// record.
						upImgs(upInfoId); //上传图片
						ToastUtil.showMsg2Bottom(VisitReportActivity.this, "数据上报成功");
						finish();
				}else{
					ToastUtil.showMsg2Bottom(VisitReportActivity.this, pdata.getMsg());
				}
				break;
			case 1:
				if(pdata!=null&&"00".equals(pdata.getCode())){
						upInfoId=String.valueOf(pdata.getData().get("PROJECTID"));
						upImgs(upInfoId); //上传图片
						ToastUtil.showMsg2Bottom(VisitReportActivity.this, "数据上报成功");
						finish();
				}else{
					// A null reply shows a generic failure text instead of the server message.
					ToastUtil.showMsg2Bottom(VisitReportActivity.this, pdata==null?"数据上报失败":pdata.getMsg());
				}
				break;
			}
		}
	};

	/**
	 * Checks run in this order: person, address, count, host. The first one that fails shows a
	 * toast and returns before any dialog or request. An empty content or recorder is sent as two
	 * single-quote characters.
	 */
	private void newUpload(){
        String timeStr=timeEdt.getText().toString();
        String numStr=numEdt.getText().toString();
		String hostStr=hostEdt.getText().toString();
		String recordStr=recordEdt.getText().toString();
        String addrStr=addrEdt.getText().toString();
        String contentStr=contentEdt.getText().toString();
		if("".equals(person_id)){
			ToastUtil.showMsg2Bottom(VisitReportActivity.this, "请选择矫正人员！");
			return;
		}
        if(addrStr==null||"".equals(addrStr)){
        	ToastUtil.showMsg2Bottom(VisitReportActivity.this, "请输入活动地址！");
        	return;
        }
		if(numStr==null||"".equals(numStr)){
			ToastUtil.showMsg2Bottom(VisitReportActivity.this, "请输入人数！");
			return;
		}
		if(hostStr==null||"".equals(hostStr)){
			ToastUtil.showMsg2Bottom(VisitReportActivity.this, "请输入主持人！");
			return;
		}
		if(contentStr==null||"".equals(contentStr)){
			contentStr="''";
		}
		if(recordStr==null||"".equals(recordStr)){
			recordStr="''";
		}
		// A date shown as YYYY-MM-DD is sent as YYYYMMDD.
		timeStr=timeStr.replaceAll("-","");	//去除日期中的-
		pDialog=new ProgressDialog(this);
		pDialog.setTitle("走访上报");
		pDialog.setMessage("正在上报走访记录,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();

		// If there is no fix yet, a fresh BDLocation carrying an explanatory address text is used,
		// so the coordinate and description keys are always filled.
		if(mLocationUtil!=null){
			bdLocation=mLocationUtil.getmBDLocation();
		}
		if(bdLocation==null){
			bdLocation=new BDLocation();
			bdLocation.setAddrStr("客户端定位接口未及时返回定位结果。");
		}

		Map map = new HashMap();
		map.put("in_time", timeStr);
		map.put("in_type", "09");
		map.put("in_num", numStr);
		map.put("in_host", hostStr);
		map.put("in_record", recordStr);
		map.put("in_addr", addrStr);
		map.put("in_cotent", contentStr);
		// The group chosen in groupSpin: selection 1 (司法所) is sent as "03", otherwise "01" (司法局).
		groupStr=groupAdapter.getSpstyleSelecd()==1?"03":"01";
		map.put("in_group", groupStr);
        map.put("in_employeeId", dbHelper.getUserInfo().getUserId());
		map.put("in_employeeFileid",person_id);
        map.put("ILONGITUDE",bdLocation.getLongitude());
        map.put("ILATITUDE",bdLocation.getLatitude());
		// The resolved address from LocationUtil is preferred; the BDLocation address text is used
		// only when it is null or empty.
		String address=mLocationUtil.getAddress();
		if(address==null||address.equals("")){
			map.put("ILOCDESC",bdLocation.getAddrStr());
		}else{
			map.put("ILOCDESC",address);
		}


		PubCommonServiceImpl dutyService = new PubCommonServiceImpl(
				WelcomeActivity.welcomeActivity);

		// The final argument 1 comes back as msg.what, which selects case 1 in the handler.
		dutyService.loadData(map, "SF_PROJECT_CLIENT.SF_SAVE_WORK_INFO_CLIENT_V1", handler,
				1);

	}

    /**
     * A variant of the upload that does not check the person and sends no person or location
     * fields. It calls the procedure without the V1 suffix and uses what code 0. groupStr keeps
     * its previous value if the selection is neither 0 nor 1.
     */
    private void uoload(){
        String timeStr=timeEdt.getText().toString();
        String numStr=numEdt.getText().toString();
		String hostStr=hostEdt.getText().toString();
		String recordStr=recordEdt.getText().toString();
        String addrStr=addrEdt.getText().toString();
        String contentStr=contentEdt.getText().toString();
		if(numStr==null||"".equals(numStr)){
			ToastUtil.showMsg2Bottom(VisitReportActivity.this, "请输入人数！");
			return;
		}
		if(hostStr==null||"".equals(hostStr)){
			ToastUtil.showMsg2Bottom(VisitReportActivity.this, "请输入主持人！");
			return;
		}
        if(addrStr==null||"".equals(addrStr)){
        	ToastUtil.showMsg2Bottom(VisitReportActivity.this, "请输入活动地址！");
        	return;
        }
        if(contentStr==null||"".equals(contentStr)){
        	contentStr="''";
        }
		if(recordStr==null||"".equals(recordStr)){
			recordStr="''";
		}
		timeStr=timeStr.replaceAll("-","");	//去除日期中的-
		pDialog=new ProgressDialog(this);
		pDialog.setTitle("走访上报");
		pDialog.setMessage("正在上报走访记录,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("in_time", timeStr);
		map.put("in_type", "09");
		map.put("in_num", numStr);
		map.put("in_host", hostStr);
		map.put("in_record", recordStr);
		map.put("in_addr", addrStr);
		map.put("in_cotent", contentStr);
		if(groupAdapter.getSpstyleSelecd()==0){
			groupStr="01";

		}else if(groupAdapter.getSpstyleSelecd()==1){
			groupStr="03";
		}
		map.put("in_group", groupStr);
        map.put("in_employeeId", dbHelper.getUserInfo().getUserId());


		PubCommonServiceImpl dutyService = new PubCommonServiceImpl(
				WelcomeActivity.welcomeActivity);

		dutyService.loadData(map, "SF_PROJECT_CLIENT.SF_SAVE_WORK_INFO_CLIENT", handler,
				0);

	}

	/**
	 * Explains the reason before asking and points to the settings screen after a permanent
	 * denial. The camera opens only when every requested permission is granted.
	 */
	private void requestCameraPermission(){
		// 打开相机
		PermissionX.init(this).permissions(Manifest.permission.CAMERA).
				onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
			@Override
			public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
				scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
			}
		}).onForwardToSettings(new ForwardToSettingsCallback() {
			@Override
			public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
				scope.showForwardToSettingsDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
			}
		}).request(new RequestCallback() {
			@Override
			public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
				if(allGranted){
					photoView.photoGraph();
				}else{
					ToastUtil.showMsg2Bottom(VisitReportActivity.this,"拒绝权限，无法使用该功能");
				}
			}
		});
	}

	/**
	 * Moves each temporary type "3" photo row into the transfer queue under projectId. For each
	 * photo it registers the file, measures its size, saves a transfer entry and deletes the
	 * temporary row. checkService runs once after the loop and only if at least one row was found;
	 * an empty result does nothing.
	 */
	public void upImgs(String projectId) {
		PictureInfo[] imgs =DatabaseHelper.getFileTransferDb().querynew("3",CrashApplication.tmpPath);// 获取要处理的文件
		if (imgs.length >0 )	//有文件需要处理
		{
			for(int i=0;i<imgs.length;i++){
				String loalPath=imgs[i].getFilePath();
				// querynew joins tmpPath and the picture name with no separator, so the photo's
				// path is rebuilt as the picture name inside tmpPath.
				String truePath=new File(CrashApplication.tmpPath,imgs[i].getPicName()).getPath();
				DatabaseHelper.getFileInfoDb().dbSaveFile(truePath); //插入图片信息到本地数据库

				getFileSize(truePath);
				long ilength=getFileSize(truePath);
				DatabaseHelper.getFileTransferDb().savePictureInfo(projectId,6,
						ilength, truePath, "00", imgs[i].getDesc(), "", "UpWorkRecord",
						"SF_PROJECT_CLIENT.SF_SAVE_WORK_IMAGE_CLIENT", "proc");

				// Removing the temporary row keeps the photo from being queued twice or deleted
				// later by the back key.
				DatabaseHelper.getFileTransferDb().delById(imgs[i].getId());	//删除临时表数据
			}
			CrashApplication.checkService();
		}
	}

	/**
	 * Returns 0 when the file is missing or cannot be read, so the queued entry then carries a
	 * length of 0.
	 */
	private long getFileSize(String filePath){
		File file = new File(filePath);
		long ilength=0;
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				// For a regular file that has just been opened, available() reports the bytes
				// remaining, which is the whole file.
				ilength=in.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			LoggerUtils.e("文件不存在!");
		}
		return ilength;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so a cancelled person picker leaves any earlier choice in
		// place.
		if (resultCode != RESULT_OK ) {
			return;
		}

		switch (requestCode) {
			case 0:
				// Code 0 is the camera result; PhotoView handles the captured image.
				photoView.onActivityResult();
				break;
			case 111:	//选择人返回
				// A missing or empty name leaves the earlier person_id and label unchanged.
				user_name=data.getStringExtra("person_name")==null?"":data.getStringExtra("person_name");
				if(!"".equals(user_name)){
					tvJzry.setText(user_name);
					person_id=data.getStringExtra("person_id");
					group_id=data.getStringExtra("group_id");
				}
				break;
		}
	}

	/**
	 * The picker opens on the current mYear/mMonth/mDay and shows only year, month and day.
	 * Confirming updates those fields and the label.
	 */
	private void selectTime(){
		final Calendar c=Calendar.getInstance();
		c.set(Calendar.YEAR, mYear);
		c.set(Calendar.MONTH, mMonth);
		c.set(Calendar.DAY_OF_MONTH, mDay);
		TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				c.setTime(date);
				mYear=c.get(Calendar.YEAR);
				mMonth=c.get(Calendar.MONTH);
				mDay=c.get(Calendar.DAY_OF_MONTH);
				timeEdt.setText(mYear+"-"+ CommUtils.getDateInt2Str(mMonth+1)+"-"+CommUtils.getDateInt2Str(mDay));
			}
		}).setType(new boolean[]{true, true, true, false, false, false})
				.setCancelText("取消")
				.setSubmitText("确定")
				.setTitleText("选择时间")
				.isCyclic(true)
				.isCenterLabel(false) //是否只显示中间的label
				.setDate(c)
				.build();

		pvTime.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Discards photos taken but not uploaded. After a successful upload, upImgs has
			// already deleted these rows.
			DatabaseHelper.getFileTransferDb().delByState("3");	//清除临时表数据3为走访
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
