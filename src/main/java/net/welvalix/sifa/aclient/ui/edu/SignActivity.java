/*
 * Runs a study-session check-in and check-out screen: on start it asks the server whether an open
 * check-in exists and shows the check-in or the check-out button to match. Either button first
 * checks location permission, then opens ScannerActivity for a code, which the server validates. A
 * valid check-in code leads to a background upload of content, location and IMSI; a valid
 * check-out code submits a sign-down request for the stored record. All server replies arrive on
 * one Handler keyed by message code, which dismisses any progress dialog, updates upinfoId,
 * upinfoAttrId and the visible buttons, and finishes the activity on success. The SIGNCODE field
 * carries whether a scan is for check-in or check-out across the scanner round trip.
 */
package net.welvalix.sifa.aclient.ui.edu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.WqUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.ScannerActivity;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.LocationUtil;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * countFile, startUpload, hideSoftKeyboard and the three-argument onCreate are not defined here
 * and come from MediaParent.
 */
public class SignActivity extends MediaParent {
	private TextView activityTitle;
	private ImageButton photographbtn;
	private Button uploadbtn;
	private EditText et_duration;
	private LocationUtil mLocationUtil;
	private BDLocation bdLocation;
	private String filePath;
	private EditText reportcontent;
	private ImageView view;
	private Intent captureIntent;
	private TextView imgsize;
	private TextView imgbyte;
	private TextView tx_shichang;
	private TextView tx_xiaoshi;
	/**
	 * Shown only by uploadThread; the handler and the back key dismiss it when it is not null.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Compressed bytes of the resized camera preview, filled in onActivityResult.
	 */
	private byte[] imgdata = null;
	private Bundle extras = null;
	/**
	 * Sent as durationString with each upload; initView sets it to the text "null" and upbtnClick
	 * sets it to "1" once the photo check passes.
	 */
	private String durationString;
	private LinearLayout llbeginTime,llreportType;
	private TextView tvbeginTime;
	private String phone; // 上报人手机号码

	private String infoType;// 信息类型
	private Spinner spinner;
	private LinearLayout contentLayout;
	private LinearLayout HintLayout;// 背景图
	private Bitmap capturedBitmap = null;
	/**
	 * Last scanned code, sent as SIGNCODE for validation and again as ISIGNCODE in the check-in
	 * upload.
	 */
	private String signCode = ""; //学习教育签到码
	/**
	 * 0 for check-in, 1 for check-out; signUp sets it before the scanner starts, and
	 * onActivityResult reads it to choose reply code 22 or 32.
	 */
	private int SIGNCODE;
	private static final int REQUEST_CODE_TAKE_SCAN = 10; // 扫描码二维码返回值

	//签到码数据回传
	private Handler handler;

	private Button signUp,signDown;  //上报扫下，上报签到码，上报签退码
	/**
	 * IDs of the open check-in record from the query reply; check-out is refused while both are
	 * empty, and SIGN_DOWN sends them as UID and UAID.
	 */
	private String upinfoId,upinfoAttrId;

	/**
	 * The views and the handler must exist before getUpinfo posts its query, because the reply
	 * updates those views through the handler.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.reportinfo, 1);
		phone = CrashApplication.getDb().getUserInfo().getTelphone();
		initView();
		initHandler();
		getUpinfo("2");
		// Location starts after the query is posted; the listeners are attached last, once every
		// view and the location helper exist.
		mLocationUtil = new LocationUtil(this);
		mLocationUtil.initLocation();
		initListener();
	}

	private void initListener() {
		photographbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(captureIntent, 0);
				imgsize.setText("图片尺寸:");
				imgbyte.setText("图片大小:");
				view.setImageBitmap(null);
			}
		});

		// Only permission state 0 proceeds to check-in; -1 shows the location helper's dialog, 1
		// restarts location, and 2 offers the app settings page through showDialog.
		signUp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard();
				int permissionState=mLocationUtil.getPermissionState();
				switch(permissionState){
					case -1:
						mLocationUtil.showDialog();
						break;
					case 1:
						mLocationUtil.initLocation();
						break;
					case 0:
						upbtnClick(); // 确定上报时的逻辑
						break;
					case 2:
						showDialog();
						break;
					default:break;
				}
			}
		});

		signDown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard();
				//判断是否已签到
				if(WqUtils.isNotEmpty(upinfoId) || WqUtils.isNotEmpty(upinfoAttrId)){
					// Same permission dispatch as check-in, but state 0 leads to signDown, which
					// scans with SIGNCODE 1.
					int permissionState=mLocationUtil.getPermissionState();
					switch(permissionState){
						case -1:
							mLocationUtil.showDialog();
							break;
						case 1:
							mLocationUtil.initLocation();
							break;
						case 0:
							signDown();
							break;
						case 2:
							showDialog();
							break;
						default:break;
					}
				}else{ //如未签，执行提示操作
					ToastUtil.showMsg2Bottom(SignActivity.this, "请先签到，再做签退！");
				}
			}
		});

		// initView hides this button, yet it is wired exactly like the check-in button.
		uploadbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard();
				int permissionState=mLocationUtil.getPermissionState();
				switch(permissionState){
					case -1:
						mLocationUtil.showDialog();
						break;
					case 1:
						mLocationUtil.initLocation();
						break;
					case 0:
						upbtnClick(); // 确定上报时的逻辑
						break;
					case 2:
						showDialog();
						break;
					default:break;
				}
			}
		});
	}

	private void initHandler() {

		// Each reply first dismisses the progress dialog if one exists, so the dialog from
		// uploadThread closes on any outcome.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
					case 1:// 集体学习上报反馈
						PubData uploadData = (PubData) msg.obj;
						// Success needs both the reply code "00" and the procedure's OCODE "000";
						// otherwise the ORES text or the reply message is shown, and a null reply
						// shows a network error.
						if (uploadData != null && "00".equals(uploadData.getCode())) {
							Map<String, Object> uploadMapUpload = uploadData.getData();
							Object flag = uploadMapUpload.get("OCODE");
							if ("000".equals(flag)) {
								ToastUtil.showMsg2Bottom(SignActivity.this,"信息上报成功！");
								// OUPID from the reply identifies the new record, which goes to
								// startUpload with infoType before the screen closes.
								String newUpinfoId = String.valueOf(uploadData.getData().get("OUPID"));
								startUpload(newUpinfoId,infoType);
								SignActivity.this.finish();

							} else {
								ToastUtil.showMsg2Bottom(SignActivity.this,(String) uploadData.getData().get("ORES"));
							}
						} else {
							ToastUtil.showMsg2Bottom(SignActivity.this,uploadData != null ? uploadData.getMsg() : "网络异常，请稍后重试！");
						}
						break;
					case 2://查询是否已签到反馈
						PubDataList uploadDataList=(PubDataList)msg.obj;
						if(uploadDataList !=null && "00".equals(uploadDataList.getCode())){
							// A non-empty list means a check-in is open: its first row fills the
							// IDs, content and start time, and only check-out stays visible. An
							// empty list shows only check-in, and a failed query leaves both
							// buttons as initView set them.
							if(uploadDataList.getData()!=null && uploadDataList.getData().size()>0){
								Map<String, Object> reportMap = (Map<String, Object>)uploadDataList.getData().get(0);
								upinfoId = String.valueOf(reportMap.get("ID"));
								upinfoAttrId = String.valueOf(reportMap.get("UAID"));
								reportcontent.setText(String.valueOf(reportMap.get("CONTENT")));
								llbeginTime.setVisibility(View.VISIBLE);
								tvbeginTime.setText(String.valueOf(reportMap.get("BEGINTIME")));
								signUp.setVisibility(View.GONE); //签到按钮不显示
								signDown.setVisibility(View.VISIBLE); //签退按钮显示
							}else{
								signUp.setVisibility(View.VISIBLE); //签到按钮显示
								signDown.setVisibility(View.GONE); //签退按钮不显示
							}
						}
						break;
					case 32://实名扫描二维码(签退)
						PubData uploadDataCode = (PubData) msg.obj;
						if (uploadDataCode != null
								&& "00".equals(uploadDataCode.getCode())) {
							Map<String, Object> dataInfo = uploadDataCode.getData();
							Object sflag = dataInfo.get("OCODE");
							if ("000".equals(sflag)) { //签退信息处理提交

								// A valid check-out code goes straight to SIGN_DOWN with the
								// stored IDs and the current content text; its reply returns as
								// message 3.
								Map<String, Object> paramsMapStudyReport = new HashMap<String, Object>();
								paramsMapStudyReport.put("UID", upinfoId);
								paramsMapStudyReport.put("UAID", upinfoAttrId);
								paramsMapStudyReport.put("content", reportcontent.getText().toString());
								new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(
										paramsMapStudyReport, "SF_CLIENT_PKS.SIGN_DOWN",
										handler, 3);

							} else {
								ToastUtil.showMsg2Bottom(SignActivity.this,
										"签到码不正确，请重新签退!");
							}
						} else
							ToastUtil.showMsg2Bottom(SignActivity.this,
									uploadDataCode != null ? uploadDataCode.getMsg() : "网络异常，请稍后重试！");
						break;
					case 22://实名扫描二维码(签到)
						PubData uploadDataCodeUp = (PubData) msg.obj;
						if(uploadDataCodeUp != null
								&& "00".equals(uploadDataCodeUp.getCode())){
							Map<String, Object> dataInfoUp = uploadDataCodeUp.getData();
							Object uflag = dataInfoUp.get("OCODE");
							if("000".equals(uflag)){

								// A valid check-in code starts the upload path: sendMessage runs
								// uploadThread with the device IMSI, and that reply returns as
								// message 1.
								String bodyStr=CommUtil.getIMSI(SignActivity.this);
								SignActivity.this.sendMessage(bodyStr,infoType,
										reportcontent.getText().toString());

							}else{
								ToastUtil.showMsg2Bottom(SignActivity.this,
										"签到码不正确，请重新签到!");
							}
						}else
							ToastUtil.showMsg2Bottom(SignActivity.this,
									uploadDataCodeUp != null ? uploadDataCodeUp.getMsg() : "网络异常，请稍后重试！");
						break;
					case 3: //提交签退信息处理反馈

						PubData submitData = (PubData) msg.obj;
						if (submitData != null
								&& "00".equals(submitData.getCode())) {
							Map<String, Object> submitInfo = submitData.getData();
							Object downFlag = submitInfo.get("OCODE");
							if ("000".equals(downFlag)) {
								ToastUtil.showMsg2Bottom(SignActivity.this,
										"签退成功！");

								// Check-out passes the stored upinfoId, not a new ID, to
								// startUpload.
								startUpload(upinfoId,infoType);
								SignActivity.this.finish();

							} else {
								ToastUtil.showMsg2Bottom(SignActivity.this,
										(String) submitInfo.get("ORES"));
							}
						} else
							ToastUtil.showMsg2Bottom(SignActivity.this,
									submitData != null ? submitData.getMsg() : "网络异常，请稍后重试！");
						break;
				}
			}
		};
	}

	/**
	 * Hides the duration, report-type, start-time and preview widgets and the generic upload
	 * button, and leaves both sign buttons visible until the query reply picks one.
	 */
	private void initView() {

		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("集体学习签到签退");

		photographbtn = (ImageButton) findViewById(R.id.photograph);

		uploadbtn = (Button) findViewById(R.id.upload);

		signUp = (Button) findViewById(R.id.signUp);
		signDown = (Button) findViewById(R.id.signDown);

		reportcontent = (EditText) findViewById(R.id.reportcontent);

		view = (ImageView) findViewById(R.id.imageview);
		imgsize = (TextView) findViewById(R.id.imagesize1);
		imgbyte = (TextView) findViewById(R.id.imagebyte1);
		tx_shichang = (TextView) findViewById(R.id.tx_shichang);
		tx_xiaoshi = (TextView) findViewById(R.id.tx_xiaoshi);
		et_duration = (EditText) findViewById(R.id.et_duration);
		llbeginTime=(LinearLayout) findViewById(R.id.llbeginTime);
		llbeginTime.setVisibility(View.GONE);
		llreportType=(LinearLayout) findViewById(R.id.llreportType);
		llreportType.setVisibility(View.GONE);
		tvbeginTime=(TextView) findViewById(R.id.tvbeginTime);
		tx_shichang.setVisibility(View.GONE);
		tx_xiaoshi.setVisibility(View.GONE);
		et_duration.setVisibility(View.GONE);
		view.setVisibility(View.INVISIBLE);
		imgsize.setVisibility(View.INVISIBLE);
		imgbyte.setVisibility(View.INVISIBLE);

		spinner = (Spinner) findViewById(R.id.reporttype);
		spinner.setVisibility(View.GONE);
		tx_shichang.setVisibility(View.GONE);
		tx_xiaoshi.setVisibility(View.GONE);
		et_duration.setVisibility(View.GONE);
		durationString = "null";

		uploadbtn.setVisibility(View.GONE);
		signDown.setVisibility(View.VISIBLE);
		signUp.setVisibility(View.VISIBLE);
		reportcontent.setHint("请汇报参加司法所组织的学习教育活动内容。如参加X年X月X日司法所组织XXX学习教育活动，现场拍照上传本人参加学习教育的照片。");

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		HintLayout = (LinearLayout) findViewById(R.id.hintLayout);

		// The content area starts hidden and the hint background is shown.
		contentLayout.setVisibility(View.GONE);
		HintLayout.setVisibility(View.VISIBLE);

	}

	private void upbtnClick() {

		String content = reportcontent.getText().toString();
		// Check-in starts only when countFile(90) reports at least one file; otherwise the user is
		// asked to take a photo first.
		int num = countFile(90);
		if(num<=0){
			ToastUtil.showMsg2Bottom(SignActivity.this,
					"请拍照本人参加学习教育的照片！");
		}else{
			durationString = "1";
			// Type "2" with signUpType 0 means check-in, so the scanner result is validated under
			// reply code 22.
			signUp("2",0);
		}
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("定位权限").setMessage("是否前往应用设置页面手动打开位置信息权限？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转到应用设置界面
						Intent intent = new Intent();
						// The new-task flag lets the settings screen start as its own task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Every SDK level falls into one of the two branches: 9 and above open the
						// app's detail settings by package URI, and 8 and below open the older
						// InstalledAppDetails screen with the package name as an extra.
						if (Build.VERSION.SDK_INT >= 9) {
							intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
							intent.setData(Uri.fromParts("package", getPackageName(), null));
						} else if (Build.VERSION.SDK_INT <= 8) {
							intent.setAction(Intent.ACTION_VIEW);
							intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
							intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
						}
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create()
				.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the activity comes back, for example from the settings page, location is started
		// again if the helper reports state 999.
		if(mLocationUtil.getPermissionState() == 999){
			mLocationUtil.initLocation();
		}
	}

	// 处理拍照和扫码的返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only RESULT_OK is handled, so a cancelled camera or scanner changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0: {
					// The camera returns its preview bitmap under the "data" extra; with no extras
					// there is nothing to show.
					extras = intent.getExtras();
					if (extras == null || extras.isEmpty()) {
						break;
					}
					Bitmap bitmap = (Bitmap) extras.get("data");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// 根据图片的宽和高计算缩放比例
					options.inSampleSize = (options.outHeight / 320 + options.outWidth
							/ 240) / 2;
					options.inJustDecodeBounds = false;
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					byte[] bitmapBytes = CommUtil.Bitmap2Bytes(bitmap);
					// 产生reSize后的Bitmap对象
					Bitmap bitMap = BitmapFactory
							.decodeByteArray(bitmapBytes, 0, bitmapBytes.length,
									options);
					capturedBitmap = bitMap;
					if (capturedBitmap != null) {
						// Portrait frames (width less than height) are resized to 240 by 320, all
						// others to 320 by 240.
						if (capturedBitmap.getWidth() < capturedBitmap
								.getHeight()) {
							capturedBitmap = CommUtil.resizeImage(
									capturedBitmap, 240, 320);
						} else {
							capturedBitmap = CommUtil.resizeImage(
									capturedBitmap, 320, 240);
						}

						imgdata = CommUtil.Bitmap2Bytes(capturedBitmap);
						int length = imgdata.length;

						if (length != 0
								) {
							// Both labels are appended to their current text, which the photograph
							// click resets to the bare prefixes first; for example, a 320 by 240
							// image of 51,200 bytes shows 320*240 and 50KB, and under 1024 bytes
							// integer division shows 0KB.
							String sizeText = imgsize.getText().toString() + capturedBitmap.getWidth() + "*" + capturedBitmap.getHeight();
							imgsize.setText(sizeText);
							imgbyte.setText(imgbyte.getText() + String.valueOf(length / 1024) + "KB");
							view.setImageBitmap(capturedBitmap);
							view.setVisibility(View.VISIBLE);
							imgsize.setVisibility(View.VISIBLE);
							imgbyte.setVisibility(View.VISIBLE);
							// The saved PNG path, or null if createFile failed.
							filePath = createFile(capturedBitmap);
						}
					} else {
						ToastUtil.showMsg2Bottom(SignActivity.this,
								"无预览图片！");
					}
					break;
				}


				case REQUEST_CODE_TAKE_SCAN: //扫描条码
					Bundle bunde = intent.getExtras();
					// The scanner returns its code under "str"; only a non-empty code is sent for
					// validation.
					String str = bunde.getString("str");
					signCode = str;

					if(WqUtils.isNotEmpty(str)){

						//发送签到码到程序处理进程
						LoggerUtils.i("返回参数="+signCode+"\nSIGNUPDOWN="+SIGNCODE);
						//扫码签到或签退的验证准备
						Map<String,Object> paraRep = new HashMap<String,Object>();
						// SIGNUPDOWN carries SIGNCODE, and the same value picks reply code 32 for
						// check-out (1) or 22 for check-in (0).
						paraRep.put("SIGNUPDOWN", SIGNCODE);
						paraRep.put("SIGNCODE", signCode);
						new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
								.loadData(paraRep,"SF_CLIENT_PKS.VALID_SIGNUP_CODE", handler, SIGNCODE==1 ? 32:22);
					}
					break;
			}
		}
	}

	/**
	 * Writes the bitmap as PNG under CrashApplication.tmpPath, named yyyyMMddHHmmss.png from the
	 * current time, so two saves in the same second share a name. Returns the absolute path, or
	 * null if any step throws.
	 */
	private String createFile(Bitmap bitmap) {
		try {
			String dateStr = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = dateStr + ".png";
			File file = new File(CrashApplication.tmpPath, fileName);

			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int options = 100;
			// 把压缩后的数据存放到baos中
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			System.out.println("size()>>>>>>>>>>>>" + baos.toByteArray().length);

			// Size is checked in whole kilobytes: 614,400 bytes is 600 KB, above 512, so the
			// buffer is cleared and the bitmap compressed again with the quality argument lowered
			// by 10 on each pass.
			while (baos.toByteArray().length / 1024 > 512) {
				// 循环判断如果压缩后图片是否大于512kb,大于继续压缩
				baos.reset();
				// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;
				bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
			}

			FileOutputStream fos = new FileOutputStream(file);
			// The finally block closes the stream even when the write or flush throws.
			try {
				// 把压缩后的数据写入文件
				fos.write(baos.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
	}

	// 上报返回是否已签到信息
	public void getUpinfo(String infoType){
		// The parameter shadows the infoType field. The list reply arrives as message 2 and
		// decides which sign button shows.
		Map<String,Object> paraRep = new HashMap<String,Object>();
		paraRep.put("pinfoType",infoType); //信息类型
		new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
				.loadDataList(paraRep,"SF_CLIENT_QUPINFO_SQL", handler, 2);
	}

	// 签退功能
	private void signDown(){
		// Reuses signUp with type "2" and signUpType 1, so check-out also goes through the
		// scanner.
		signUp("2",1);
	}
	
	// 提交服务器信息,需开启新线程完成。
	public void uploadThread(final String imsi, final String infoType,
			 final String content,final  String[] attachments) {

		// The dialog is shown on the calling thread before the request is built on a new thread;
		// the handler dismisses it when message 1 arrives.
		progressDialog = ProgressDialog.show(SignActivity.this, "数据上报",
				"正在上报数据,请稍候！");

		new Thread() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("phone", phone);
				params.put("infoType", infoType); // 上报信息类型
				params.put("content", content);

				params.put("ISIGNCODE", signCode); // 签到、签退码

				// 当前上报的地点、地址
				if (mLocationUtil != null) {
					// The helper's latest fix is used; if there is none, a blank BDLocation
					// carries a placeholder address so the location fields below still get values.
					bdLocation = mLocationUtil.getmBDLocation();
				}
				if (bdLocation == null) {   //百度定位未返回结果
					bdLocation = new BDLocation();
					bdLocation.setAddrStr("客户端定位接口未及时返回定位结果");
				}
				params.put("flagType", bdLocation.getLocType());
				params.put("Latitude", bdLocation.getLatitude());
				params.put("Longitude", bdLocation.getLongitude());
				params.put("Altitude", bdLocation.getAltitude());
				String addStr = mLocationUtil.getAddress();
				// The helper's address is preferred when it is non-empty; otherwise the BDLocation
				// address string is sent.
				if (addStr != null && !addStr.equals("")) {
					params.put("ILOCDESC", addStr);
				} else {
					params.put("ILOCDESC",
							bdLocation.getAddrStr());
				}

				params.put("durationString", durationString);

				new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
						.loadData(params, "SF_CLIENT_PKS.SAVE_UP_INFOV1", handler,1);
			}
		}.start();
	}

	// 提交签到签退信息 type:2学习教育；signUpType:0签到、1签退
	private void signUp(String type,int signUpType) {
		// Only type "2" is handled: it sets infoType, stores signUpType in SIGNCODE for the
		// scanner result, and starts ScannerActivity with request code 10.
		if("2".equals(type)) {
			infoType="学习教育,2";
            this.SIGNCODE = signUpType; 
			// 签到、签退扫描二维码、条码            
            Intent intent1 = new Intent(SignActivity.this,
      				ScannerActivity.class);
      		startActivityForResult(intent1,
      				REQUEST_CODE_TAKE_SCAN);
		}
	}

	public void sendMessage(final String imsi, String infoType, String content) {

		// Starts uploadThread with no attachments; the result comes back to the handler as message
		// 1.
		uploadThread(imsi, infoType, content, null);

	}

	// 按返回键结束。
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses any progress dialog and finishes, consuming the key; other keys go to the
		// parent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		// Location updates are stopped before the parent tears down the activity.
		mLocationUtil.stopLocation();
		super.onDestroy();
	}
}
