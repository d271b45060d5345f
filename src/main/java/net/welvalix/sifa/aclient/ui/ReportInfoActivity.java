/*
 * Lets a logged-in user file one of six kinds of report, with text, a phone-camera photo and a
 * hand-drawn signature, or sign in and out of study and public-service sessions. The report kind
 * comes from a launch extra or from the spinner, and it is kept in infoType as "label,index". Each
 * button first checks location permission, then upbtnClick or signDown checks the entries for that
 * kind. Requests go through the shared service class, and the results come back to one Handler,
 * which shows a message, sends the next request, or uploads attachments and closes the screen.
 * Photo and signature entries are added to the parent's attachment list, and startUpload sends
 * them under the id the server returns.
 */
package net.welvalix.sifa.aclient.ui;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.lorroza.cus.client.pub.util.WqUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.R;
import net.welvalix.sifa.aclient.event.ScanEvent;
import net.welvalix.sifa.aclient.util.LocationUtil;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * The attachment state (list, file_adapter, isSaveSignImg) and the helpers countFile and
 * startUpload come from the parent class. Every network reply is delivered to the single handler
 * field, and msg.what tells which request it answers.
 */
public class ReportInfoActivity extends MediaParent {
	private TextView activityTitle;//标题
	private ImageButton photographbtn;// 拍照按钮
	private Button uploadbtn;// 上传按钮
	private Button signUp;// 签到按钮
    private Button signDown;// 签退按钮
	private EditText reportcontent;// 上报信息文字内容
	private ProgressDialog progressDialog = null;// 弹出对话框
	private ImageView view;// 照片预览
	private TextView imgsize;// 照片尺寸
	private TextView imgbyte;// 照片大小

	private TextView tx_shichang, tx_xiaoshi;// 时长，小时
	private EditText et_duration;// 时长
	private String durationString;// 时长
	private LinearLayout llbeginTime;// 开始时间
	private TextView tvbeginTime;//开始时间

	private String phone;

	private BDLocation bdLocation;// 百度定位信息

	private byte[] imgdata = null;// 照片数据大小以字节为单位
	private Bundle extras = null;// 手机照相功能获取到的照片Bundle
	private Bitmap photoBitmap = null;// 手机照相时获取到的Bitmap对象

	private TextView tvTitle;
	private Spinner spinner;// 下拉框布局
	/**
	 * The order matters. A spinner position is used as an index here and as the numeric suffix of
	 * infoType, and upbtnClick compares infoType with literals such as "思想报告,1", so reordering or
	 * renaming entries breaks that matching.
	 */
	private String[] data = {"日常报到",
			"思想报告", "学习教育", "公益活动", "月度小结(月报)", "身体情况(季报)"};
	private String[] titles;// 上报内容标题文字
	private String[] hints;// 上报内容提示文字

	/**
	 * Set only by a reply to the open sign-in lookup (what 2). The sign-out button refuses to act
	 * while both ids are empty, and the ids are sent as UID/UAID in the sign-out request.
	 */
	private String upinfoId;// 签到ID
	private String upinfoAttrId;// 签到属性ID
    /**
     * Holds 0 for sign-in or 1 for sign-out across the scanner round trip. signUp stores it before
     * launching the scanner, and onActivityResult reads it to pick reply code 22 or 32.
     */
    private int SIGNCODE;

    /**
     * Request codes that let onActivityResult tell a scanner result from a camera result.
     */
    private static final int REQUEST_CODE_TAKE_SCAN = 10;
    private static final int RESULT_CAPTURE_IMAGE = 0;

	// 定位工具
	private LocationUtil mLocationUtil;
	private String filePath;

    private RelativeLayout signLayout;
    private SignatureView signView;    // 签名布局
    private TextView reset,save;    // 重写和保存

    // 上报的信息类型
	private String infoType;

	// 保存签名的图片路径
	private String signFilePath;

	private Handler handler;
	private Intent captureIntent;// 拍照Intent

	private String hint = "";// 签退提示信息
	private String isCanSignDown = "";

	/**
	 * The order inside matters. initView must fill the view fields before initListener attaches
	 * listeners to them, and initHandler must run before the switch below, because getUpinfo
	 * passes handler to the service.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.reportinfo,1);
		phone = CrashApplication.getDb().getUserInfo().getTelphone();

		EventBus.getDefault().register(this);

		// 获取页面传递过来的数据
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// A value of -1 (no extra) means the user picks the kind in the spinner. Any other value
		// is used directly as an index into titles and hints, so it must lie within those arrays.
		int type = intent.getIntExtra("type", -1);

		initView();
		initListener();
		initHandler();

		titles = getResources().getStringArray(R.array.report_title_text_array);// 上报内容标题文字
		hints = getResources().getStringArray(R.array.report_content_hint_array);// 上报内容提示文字

		activityTitle=findViewById(R.id.activity_title);
		activityTitle.setText(title);

		// 指定了类型时显示标题文本,否则显示下拉框
		if (type != -1) {
			// 显示文本框
			tvTitle.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);

			// Builds the same "label,index" form the spinner produces. For type 3 it gives
			// titles[3] + ",3", and upbtnClick only recognises it if that title text equals the
			// matching entry in data.
			infoType = titles[type] + "," + type;
			tvTitle.setText(titles[type]);
			reportcontent.setHint(hints[type]);
		} else {
			tvTitle.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
		}

		// 按上报类型显示对应的按钮
		switch (type) {
			case 0:// 日常报到
				// 直接显示上传和输入框
				uploadbtn.setVisibility(View.VISIBLE);
				signUp.setVisibility(View.GONE);
                signDown.setVisibility(View.GONE);
                tx_shichang.setVisibility(View.GONE);
                tx_xiaoshi.setVisibility(View.GONE);
                et_duration.setVisibility(View.GONE);

				signLayout.setVisibility(View.GONE);
				break;
			case 1:// 思想报告
				uploadbtn.setVisibility(View.VISIBLE);
				signUp.setVisibility(View.GONE);
                signDown.setVisibility(View.GONE);
                tx_shichang.setVisibility(View.GONE);
                tx_xiaoshi.setVisibility(View.GONE);
                et_duration.setVisibility(View.GONE);

				signLayout.setVisibility(View.VISIBLE);
				break;
			case 2:// 学习教育
				uploadbtn.setVisibility(View.GONE);
				signUp.setVisibility(View.VISIBLE);
                signDown.setVisibility(View.VISIBLE);
                tx_shichang.setVisibility(View.GONE);
                tx_xiaoshi.setVisibility(View.GONE);
                et_duration.setVisibility(View.GONE);

				signLayout.setVisibility(View.GONE);
				// The reply arrives later on what 2 and may switch the buttons again: an open
				// sign-in hides the sign-in button and fills the content, the start time and the
				// ids.
				getUpinfo("2");// 查询是否签到未签退
				break;
			case 3:// 公益活动
				uploadbtn.setVisibility(View.GONE);
				signUp.setVisibility(View.VISIBLE);
                signDown.setVisibility(View.VISIBLE);

				signLayout.setVisibility(View.GONE);
				getUpinfo("3");
				break;
		}

		// Location starts after the lookups are sent. This is safe because getUpinfo needs only
		// the user id, and every later location read happens on a button press.
		mLocationUtil = new LocationUtil(ReportInfoActivity.this);
		mLocationUtil.initLocation();

	}

	private void initView(){
		photographbtn = (ImageButton) findViewById(R.id.photograph);
		uploadbtn = (Button) findViewById(R.id.upload);
		signUp = (Button) findViewById(R.id.signUp);
        signDown = (Button) findViewById(R.id.signDown);// 签退
		reportcontent = (EditText) findViewById(R.id.reportcontent);
		view = (ImageView) findViewById(R.id.imageview);
		imgsize = (TextView) findViewById(R.id.imagesize1);
		imgbyte = (TextView) findViewById(R.id.imagebyte1);

		tx_shichang = findViewById(R.id.tx_shichang);
		tx_xiaoshi = findViewById(R.id.tx_xiaoshi);
		et_duration = (EditText) findViewById(R.id.et_duration);

        llbeginTime=findViewById(R.id.llbeginTime);
		llbeginTime.setVisibility(View.GONE);//默认隐藏
        tvbeginTime=(TextView)findViewById(R.id.tvbeginTime);


		tx_shichang.setVisibility(View.GONE);
		tx_xiaoshi.setVisibility(View.GONE);
		et_duration.setVisibility(View.GONE);
		// INVISIBLE keeps the preview's space in the layout. onActivityResult makes it visible
		// once a photo has decoded.
		view.setVisibility(View.INVISIBLE);
		imgsize.setVisibility(View.INVISIBLE);
		imgbyte.setVisibility(View.INVISIBLE);// 图片默认不显示

		spinner = (Spinner) findViewById(R.id.reporttype);
		tvTitle = (TextView) findViewById(R.id.tv_title);

        signLayout = (RelativeLayout) findViewById(R.id.signLayout);// 签名布局
        signView = (SignatureView) findViewById(R.id.signView);   // 签名面板
        reset = (TextView) findViewById(R.id.reset);// 重置
        save = (TextView) findViewById(R.id.save);// 保存

		// Backed by data, so the position passed to onItemSelected indexes data directly.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //绑定 Adapter到控件
        spinner.setAdapter(adapter);
    }

	/**
	 * 初始化监听对象
	 */
	private void initListener(){
		// 下拉框的选择事件
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// On every selection this resets the screen to upload mode and clears the sign-in ids.
			// Then the study and public-service branches switch to the sign-in and sign-out
			// buttons and start a fresh lookup, so ids from another kind can never be used for a
			// sign-out.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// For position 2 this gives "学习教育,2".
				infoType = data[arg2] + "," + arg2;//如"日常报到,0"
				llbeginTime.setVisibility(View.GONE);// 开始日期
				uploadbtn.setVisibility(View.VISIBLE);
                signDown.setVisibility(View.GONE);
				signUp.setVisibility(View.GONE);

				upinfoId=null;
				upinfoAttrId=null;

				if ("日常报到".equals(data[arg2])) {
					tx_shichang.setVisibility(View.GONE);
					tx_xiaoshi.setVisibility(View.GONE);
					et_duration.setVisibility(View.GONE);
					// The literal text "null" is sent to the server as the duration by
					// uploadThread. The sign-in path in upbtnClick replaces it with "1".
					durationString="null";
					reportcontent.setHint("请按管理规定每天上传日常报到，字数不能为空。");
				} else if ("思想报告".equals(data[arg2])) {
					tx_shichang.setVisibility(View.GONE);
					tx_xiaoshi.setVisibility(View.GONE);
					et_duration.setVisibility(View.GONE);
					durationString="null";
					reportcontent.setHint("请汇报思想工作、生活情况，字数100以上，并要求拍本人头像，一类社区矫正对象每周汇报一次，二类社区矫正对象每两周汇报一次，三类社区矫正对象每月汇报一次。每次汇报不得相同。");
				} else if ("学习教育".equals(data[arg2])) {
					tx_shichang.setVisibility(View.GONE);
					tx_xiaoshi.setVisibility(View.GONE);
					et_duration.setVisibility(View.GONE);
					durationString="null";
					getUpinfo("2");// 查询是否签到未签退
                    uploadbtn.setVisibility(View.GONE);
                    signDown.setVisibility(View.VISIBLE);
                    signUp.setVisibility(View.VISIBLE);
					reportcontent.setHint("请汇报参加司法所组织的学习教育活动内容。如参加X年X月X日司法所组织XXX学习教育活动，现场拍照上传本人参加学习教育的照片。");
				} else if ("公益活动".equals(data[arg2])) {
					getUpinfo("3");// 查询是否签到未签退
                    uploadbtn.setVisibility(View.GONE);
                    signDown.setVisibility(View.VISIBLE);
                    signUp.setVisibility(View.VISIBLE);
					reportcontent.setHint("请汇报参加公益活动的时间、地点、活动内容、工时，并拍下现场劳动照片。");
				} else if ("月度小结(月报)".equals(data[arg2])) {
					tx_shichang.setVisibility(View.GONE);
					tx_xiaoshi.setVisibility(View.GONE);
					et_duration.setVisibility(View.GONE);
					durationString="null";
					reportcontent.setHint("请汇报每月参加矫正活动情况以及本人学习、工作、生活的情况，月度考核得分，不足方面，字数不少于100字。");
				} else if ("身体情况(季报)".equals(data[arg2])) {
					tx_shichang.setVisibility(View.GONE);
					tx_xiaoshi.setVisibility(View.GONE);
					et_duration.setVisibility(View.GONE);
					durationString="null";
					reportcontent.setHint("请填写自己在某一段时间内身体状况，内容需包括具体时间以及详细情况描述！");
				} else {
					tx_shichang.setVisibility(View.GONE);
					tx_xiaoshi.setVisibility(View.GONE);
					et_duration.setVisibility(View.GONE);
					durationString="null";
					reportcontent.setHint("请输入内容！");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to the first kind so that infoType is never left unset when the
				// selection is cleared.
				infoType = data[0]+",0";//默认选中日常报到
			}
		});

		// 点击拍照按钮
		photographbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an output URI, the camera app returns only a small bitmap in the "data"
				// extra, which onActivityResult reads.
				captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(captureIntent, RESULT_CAPTURE_IMAGE);
				// The labels are reset to their bare prefixes here because onActivityResult
				// appends to their current text. Without this, repeated photos would stack their
				// sizes.
				imgsize.setText("图片尺寸:");
				imgbyte.setText("图片大小:");
				view.setImageBitmap(null);// 清除上次的数据
			}
		});


		// 签到
		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// The permission state is handled the same way by all three buttons. 0 goes ahead,
				// -1 shows the util's own dialog, 1 restarts location, and 2 shows this screen's
				// settings dialog. Any other value does nothing.
				final int type = mLocationUtil.getPermissionState();
				switch (type) {
					case -1:
						mLocationUtil.showDialog();
						break;
					case 0:
						// Sign-in shares upbtnClick with upload. For the study and public-service
						// kinds upbtnClick ends in signUp, so one validation path serves both
						// buttons.
						upbtnClick();
						break;
					case 1:
						mLocationUtil.initLocation();
						break;
					case 2:
						showDialog();
						break;
				}


			}
		});

		// 签退
		signDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				if (!WqUtils.isNotEmpty(upinfoId) && !WqUtils.isNotEmpty(upinfoAttrId)) {
					ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "请先签到，再做签退！");
					return;
				}

				final int type = mLocationUtil.getPermissionState();
				switch (type) {
					case -1:
						mLocationUtil.showDialog();
						break;
					case 0:
						// signDown acts only for the study and public-service kinds. For any other
						// infoType the tap passes the permission check and then does nothing.
						signDown();
						break;
					case 1:
						mLocationUtil.initLocation();
						break;
					case 2:
						showDialog();
						break;
				}


			}
		});

		// 点击上传按钮
		uploadbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				final int type = mLocationUtil.getPermissionState();
				switch (type) {
					case -1:
						mLocationUtil.showDialog();
						break;
					case 0:
						upbtnClick();
						break;
					case 1:
						mLocationUtil.initLocation();
						break;
					case 2:
						showDialog();
						break;
				}

			}
		});

        // 点击签名面板上的重置按钮
        reset.setOnClickListener(v -> {
            hideSoftKeyboard();
            signView.reset();
        });

        // 点击签名面板上的保存按钮
        save.setOnClickListener(v -> {
            hideSoftKeyboard();
            // Deletes the signature saved before, so only the newest signature file stays on disk
            // when the user saves again.
            if (isSaveSignImg && signFilePath != null && !signFilePath.equals("")) {
                File file = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if (file.exists()) {
                    boolean isSuc = file.delete();
					LoggerUtils.i("删除是否成功=" + isSuc);
                }
            }

            // The name is a timestamp followed by "signature.png", so two saves within the same
            // second would share a name.
            signFilePath = DateStr.yyyyMMddHHmmssStr() + "signature.png";//创建一个签名图片文件出来
            boolean isSaveSucc = signView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);// 保存
            if (isSaveSucc) {
                String sourcePath = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                // Files under 100 KB are left uncompressed. The rename listener returns the same
                // name in the same directory, so the compressed output takes the saved signature's
                // own path.
                Luban.with(this)
                        .load(sourcePath)         //传人要压缩的图片路径
                        .ignoreBy(100)            //忽略不压缩图片的大小,此处为100KB
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())
						.setRenameListener(new OnRenameListener() {
							@Override
							public String rename(String filePath) {
								return signFilePath;
							}
						})
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                LoggerUtils.i("开始压缩图片");
                            }

                            @Override
                            public void onSuccess(File outFile) {
                                Map<String, Object> filemap = new HashMap<String, Object>();
                                filemap.put("path", outFile.getPath());
                                // Type 90 shows the signature as a picture; upbtnClick does not count it as a photo.
                                filemap.put("type", 90);
                                filemap.put("size", 0);

                                try {
                                    LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(outFile) + "\npath="+outFile.getPath() + "\npath2="+outFile.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Index 0 is the signature's slot. Replacing it when a signature
                                // already exists keeps exactly one signature entry, while photos
                                // are appended at the end in onActivityResult.
                                if (isSaveSignImg) {//已经添加了签名图片,需要替换
                                    list.set(0, filemap);//默认签名在第一位
                                } else {
                                    list.add(0, filemap);//默认签名在第一位
                                }

                                file_adapter.notifyDataSetChanged();
                                // The flag is set only after compression succeeds. upbtnClick
                                // relies on it to require a signature and to discount that entry
                                // when counting photos.
                                isSaveSignImg = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoggerUtils.e("压缩失败");
                            }
                        }).launch();
            }
        });

	}

	/**
	 * 初始化Handler
	 */
	private void initHandler(){
		// Created on the main thread in onCreate, so it uses the main Looper and can touch views
		// directly. Codes: 1 report saved, 2 open sign-in lookup, 3 sign-out result, 21 and 31
		// area checks for sign-in and sign-out, 22 and 32 scanned-code checks for sign-in and
		// sign-out.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismisses on every reply, including lookups that never showed a dialog, so the
				// progress shown before a request disappears however the request ends.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				PubData pubdata = null;
				String oupid = "";

				switch (msg.what) {
					case 1://信息上报
						pubdata = (PubData) msg.obj;
						// Two layers of status: "00" in getCode means the call returned, and "000"
						// in OCODE means the server accepted it. Otherwise ORES carries the reason
						// shown to the user.
						if (null != pubdata && "00".equals(pubdata.getCode())) {// 服务器链接成功，且有返回结果
						    if ("000".equals(pubdata.getData().get("OCODE"))) {// 000为信息上传成功
                                ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "信息上报成功！");
								oupid = String.valueOf(pubdata.getData().get("OUPID"));
								// Attachments are uploaded only after the report row exists, keyed
								// by the server's OUPID, and then the screen closes.
								startUpload(oupid, infoType);
								finish();
							} else {// 否则为失败
								// 返回消息就是失败描述
								String msgString = (String) pubdata.getData().get("ORES");
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, msgString);
							}
						} else {
							ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "请求失败！");
						}
						break;
					case 2://获取签到记录
						pubdata = (PubData) msg.obj;
						// 服务器链接成功，且有返回结果
						if (null != pubdata && "00".equals(pubdata.getCode())) {
							if (pubdata.getData() != null && pubdata.getData().size() > 0) {
								Map<String, Object> signUpMap = pubdata.getData();
								// String.valueOf turns a missing key into the text "null", so
								// these fields are always non-null strings after a reply with
								// data.
								upinfoId = String.valueOf(signUpMap.get("ID"));// 签到ID
								upinfoAttrId = String.valueOf(signUpMap.get("UAID"));// 签到属性ID
								reportcontent.setText(String.valueOf(signUpMap.get("CONTENT")));// 签到时的内容

                                llbeginTime.setVisibility(View.VISIBLE);// 开始日期
                                tvbeginTime.setText(String.valueOf(signUpMap.get("BEGINTIME")));

								hint = String.valueOf(signUpMap.get("MSG"));// 签退提示信息
								isCanSignDown = String.valueOf(signUpMap.get("STATUS"));
								// An open sign-in exists, so only sign-out is offered. An empty
								// data map takes the other branch and offers sign-in instead.
								signUp.setVisibility(View.GONE);
								signDown.setVisibility(View.VISIBLE);

							} else {
								// 服务器没有返数据，显示签到
								signUp.setVisibility(View.VISIBLE);
								signDown.setVisibility(View.GONE);
							}
						}
						break;
					case 3://签退结果
						pubdata = (PubData) msg.obj;
						if (null != pubdata && "00".equals(pubdata.getCode())) {
							if ("000".equals(pubdata.getData().get("OCODE"))) {// 000为签退成功
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "签退成功！");
								// A sign-out has no new server id, so its attachments go under the
								// id of the open sign-in found by the lookup.
								oupid = upinfoId;
                                startUpload(oupid, infoType);
                                finish();
							} else {
								String msgString = (String) pubdata.getData().get("ORES");
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, msgString);
							}
						} else {
							ToastUtil.showMsg2Bottom(ReportInfoActivity.this, null != pubdata ? pubdata.getMsg() : "请求失败！");
						}
						break;

					case 21://是否在有效范围内签到，isinregion=1区域内签到,否则不进行签到
						pubdata = (PubData) msg.obj;
						if (null != pubdata && "00".equals(pubdata.getCode())) {
							// "1" means inside the area, "0" means outside, and any other value,
							// including a missing key (read as "null"), gets the no-plan or
							// no-area message.
							if ("1".equals(String.valueOf(pubdata.getData().get("isinregion")))) {
								// A passed check saves the sign-in as an ordinary report through
								// uploadThread, so its final result comes back on code 1.
								uploadThread(infoType, reportcontent.getText().toString(), null);
							} else if ("0".equals(String.valueOf(pubdata.getData().get("isinregion")))) {
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "你当前不在有效范围内，请移步到有效签到范围打开GPS,重新签到!");
							} else {
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "你今天没有公益活动计划或者服务点未配置有效范围，请与司法局联系!");
							}
						} else {
							ToastUtil.showMsg2Bottom(ReportInfoActivity.this, null != pubdata ? pubdata.getMsg() : "请求失败！");
						}
						break;


					case 22://验证签到码是否有效
						pubdata = (PubData) msg.obj;
						if (null != pubdata && "00".equals(pubdata.getCode())) {
							if ("000".equals(pubdata.getData().get("OCODE"))) {// 000为验证成功
								uploadThread(infoType, reportcontent.getText().toString(), null);
							} else {
								//OCODE不为000
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "签到码不正确，请重新签到!");
							}
						} else {
							ToastUtil.showMsg2Bottom(ReportInfoActivity.this, null != pubdata ? pubdata.getMsg() : "请求失败！");
						}
						break;

					case 31://是否在有效范围内签退，isinregion=1区域内签退,否则不进行签退
						pubdata = (PubData) msg.obj;
						if (null != pubdata && "00".equals(pubdata.getCode())) {
							if ("1".equals(String.valueOf(pubdata.getData().get("isinregion")))) {
								//执行签退方法
								Map<String, Object> param = new HashMap<String, Object>();
								param.put("UID", upinfoId);
								param.put("UAID", upinfoAttrId);
								param.put("content", reportcontent.getText().toString());
								new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(param, "SF_CLIENT_PKS.SIGN_DOWN", handler, 3);
							} else if ("0".equals(String.valueOf(pubdata.getData().get("isinregion")))) {
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "你当前不在有效范围内，请移步到有效签到范围打开GPS,重新签到!");
							} else {
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "你今天没有公益活动计划或者服务点未配置有效范围，请与司法局联系!");
							}
						} else {
							ToastUtil.showMsg2Bottom(ReportInfoActivity.this, null != pubdata ? pubdata.getMsg() : "请求失败！");
						}
						break;

					case 32://验证签退码是否有效
						pubdata = (PubData) msg.obj;
						if (null != pubdata && "00".equals(pubdata.getCode())) {
							if ("000".equals(pubdata.getData().get("OCODE"))) {
								//执行签退方法
								Map<String, Object> param = new HashMap<String, Object>();
								param.put("UID", upinfoId);
								param.put("UAID", upinfoAttrId);
								param.put("content", reportcontent.getText().toString());
								new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(param, "SF_CLIENT_PKS.SIGN_DOWN", handler, 3);
							} else {
								ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "签到码不正确，请重新签退!");
							}
						} else {
							ToastUtil.showMsg2Bottom(ReportInfoActivity.this, null != pubdata ? pubdata.getMsg() : "请求失败！");
						}
						break;


					default:
						break;
				}
			}

		};

	}

	/**
	 * Checks each kind's rules in order, and the first one that fails shows a message and stops.
	 * If all pass, it shows the progress dialog and either saves the report directly or starts the
	 * sign-in step for the study and public-service kinds.
	 */
	private void upbtnClick() {
        LoggerUtils.i("infoType=" + infoType);
		String content = reportcontent.getText().toString();
		if ("".equals(infoType)) {
			ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "请输入标题！");
		}

		// Exact string matching, so infoType must have exactly the "label,index" form built in
		// onCreate or the spinner listener.
		if ("日常报到,0".equals(infoType)) {
			reportcontent.setHint("请按管理规定每天上传日常报到。");
			if ("".equals(content)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "内容不能为空，请输入内容！");
			} else if (countFile(90) <= (isSaveSignImg ? 1 : 0)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "请自拍一张！");
			} else {
				progressDialog = ProgressDialog.show(ReportInfoActivity.this,"数据上报", "正在上报数据,请稍候！");
				sendMessage(infoType, content);
			}
		} else if ("思想报告,1".equals(infoType)) {
			if ("".equals(content)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "内容不能为空，请输入内容！");
			} else if (content.length() < 100) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "内容字数不能少于100字！");
			} else if (!isSaveSignImg) {
			    ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "请签名并保存！");
			} else if (countFile(90) <= (isSaveSignImg ? 1 : 0)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "请自拍一张！");
			} else {
				progressDialog = ProgressDialog.show(ReportInfoActivity.this,
						"数据上报", "正在上报数据,请稍候！");
				sendMessage(infoType, content);
			}
		} else if ("学习教育,2".equals(infoType)) {
			if ("".equals(content)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "内容不能为空，请输入内容！");
			} else if (countFile(90) <= (isSaveSignImg ? 1 : 0)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "请拍照本人参加学习教育的照片！");
			} else {
				progressDialog = ProgressDialog.show(ReportInfoActivity.this, "数据上报", "正在上报数据,请稍候！");
				// 学习教育通过扫描签到码签到
				durationString="1";
				// Opens the scanner. The progress dialog stays up until a code-check reply, a scan
				// with no result, or a scanBack cancel event.
				signUp("2", 0);
			}
		} else if ("公益活动,3".equals(infoType)) {
			LoggerUtils.i("公益活动" + " 签到");
			if ("".equals(content)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "内容不能为空，请输入内容！");
			} else if (countFile(90) <= (isSaveSignImg ? 1 : 0)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "请在劳动现场来一张自拍照！");
			} else {
			    durationString="1";
				progressDialog = ProgressDialog.show(ReportInfoActivity.this, "数据上报", "正在上报数据,请稍候！");
				// signUp reads the last stored fix. When there is none, it restarts location and
				// asks the user to retry.
				mLocationUtil.startLocation();
				signUp("3", 0);
			}
		} else if ("月度小结(月报),4".equals(infoType)) {
			if ("".equals(content)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "内容不能为空，请输入内容！");
			} else if (content.length() < 100) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "内容字数不能少于100字！");
			} else {
				progressDialog = ProgressDialog.show(ReportInfoActivity.this, "数据上报", "正在上报数据,请稍候！");
				sendMessage(infoType, content);
			}
		} else if ("身体情况(季报),5".equals(infoType) || "身体情况(季报),10".equals(infoType)) {
			if ("".equals(content)) {
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "内容不能为空，请输入内容！");
			} else {
				progressDialog = ProgressDialog.show(ReportInfoActivity.this, "数据上报", "正在上报数据,请稍候！");
				infoType = "身体情况(季报),10";
				sendMessage(infoType, content);
			}
		}
	}

	/**
	 * 显示位置信息权限提示框
	 */
	private void showDialog() {
		// Opens this app's system details page, where the user can grant location permission.
		// onRestart then checks whether it was granted.
		new AlertDialog.Builder(this).setTitle("位置信息权限")
				.setMessage("是否前往应用设置页面手动打开位置信息权限？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from the settings page, location is started only when the util reports state
		// 999.
		if (mLocationUtil.getPermissionState() == 999) {//从设置界面返回 --设置了权限
			mLocationUtil.initLocation();
		}
	}

	/**
	 * 手机照相获取图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. A cancelled camera or scanner leaves everything as
		// it was.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CAPTURE_IMAGE) {
                extras = data.getExtras();
                if (extras != null && !extras.isEmpty()) {
                    // This is the thumbnail the camera put in the "data" extra.
                    Bitmap bmp = (Bitmap) extras.get("data");
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    opts.inSampleSize = (opts.outHeight / 320 + opts.outWidth
                            / 240) / 2;
                    opts.inJustDecodeBounds = false;
                    opts.inDither = false;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Encoding to bytes and decoding them again gives a new bitmap decoded with
                    // the options above.
                    byte[] p = CommUtil.Bitmap2Bytes(bmp);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(p, 0, p.length,opts);

                    photoBitmap = bitmap;
                    if (photoBitmap != null) {
                        // 横屏插入的照片宽320，高240
                        if (photoBitmap.getWidth() < photoBitmap.getHeight()) {
                            photoBitmap = CommUtil.resizeImage(photoBitmap, 240,
                                    320);// 按固定大小对图片进行压缩
                        } else {
                            photoBitmap = CommUtil.resizeImage(photoBitmap, 320,
                                    240);// 按固定大小对图片进行压缩
                        }
                        imgdata = CommUtil.Bitmap2Bytes(photoBitmap);
                        int size = imgdata.length;// 字节为单位
                        if (size != 0) {
                            imgsize.setText(imgsize.getText().toString() + photoBitmap.getWidth() + "*" + photoBitmap.getHeight());
                            // Integer division by 1024, so for example 1,500 bytes shows as "1KB"
                            // and anything under 1,024 bytes shows as "0KB".
                            imgbyte.setText(imgbyte.getText() + String.valueOf(size / 1024) + "KB");
                            view.setImageBitmap(photoBitmap);// 设置image显示
                            view.setVisibility(View.VISIBLE);// 让图片显示
                            imgsize.setVisibility(View.VISIBLE);
                            imgbyte.setVisibility(View.VISIBLE);
                            filePath = createFile(photoBitmap);// 将照片存到手机本地
                            if (filePath != null) {// 照片加入附件列表，计数并随上报上传
                                Map<String, Object> photo = new HashMap<String, Object>();
                                photo.put("path", filePath);
                                photo.put("type", 90);
                                photo.put("size", 0);
                                // Photos are appended at the end, which leaves index 0 for the
                                // signature the save button inserts there.
                                list.add(photo);
                                file_adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ToastUtil.showMsg2Bottom(this, "无预览图片！");
                    }
                }
            }  else if (requestCode == REQUEST_CODE_TAKE_SCAN) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String scan = bundle.getString("str");

                    Map<String, Object> paramsmap = new HashMap<String, Object>();
                    // With SIGNCODE 1 the reply goes to 32, which sends the sign-out. Otherwise it
                    // goes to 22, which saves the sign-in.
                    paramsmap.put("SIGNUPDOWN", SIGNCODE);//0签到1签退
                    paramsmap.put("SIGNCODE", scan);

                    new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(paramsmap, "SF_CLIENT_PKS.VALID_SIGNUP_CODE",
                            handler, SIGNCODE == 1 ? 32 : 22);

                } else {
                    progressDialog.dismiss();
                    ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "扫描无结果,请重新操作!");
                }
            }
        }

	}

	/**
	 * @return : String
     * 将bitmap 保存到本地并返回文件路径
	 * 
	 */
	private String createFile(Bitmap bmp) {
		// Returns the absolute path of the PNG written under the app's temp directory, or null
		// after any exception. A null return means the caller adds no attachment. Names have
		// one-second resolution, so two captures in the same second share one file.
		try {
			// 保存的路径
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = sf.format(new Date());
			String fileName = date + ".png";

			File file = new File(CrashApplication.tmpPath, fileName);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// 第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差 ，第三个参数：保存压缩后的数据的流
			// 质量压缩算法，先把压缩后的数据存放到ByteArrayOutputStream中
			// 这里压缩到512kb压缩过程中不会改变图片的像素
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			int options = 100;
			System.out.println("size()>>>>>>>>>>>>"
					+ (baos.toByteArray().length));
			// Integer division of the length in bytes. 524,288 bytes gives 512, which is not above
			// 512, so the loop is skipped; 525,312 bytes gives 513 and enters it.
			while (((baos.toByteArray().length) / 1024) > 512) {
				baos.reset();// 重置baos 即让baos 清空
				options -= 10;
				bmp.compress(Bitmap.CompressFormat.PNG, options, baos);
				// 将压缩后的图片保存到baos 中
			}
			// try-with-resources closes the stream even when the write throws. The exception is
			// then caught below and the method returns null.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(baos.toByteArray());
				fos.flush();
			}

			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 查询签到
     */
	public void getUpinfo(String pInfoType) {
		// Asks whether the user has an open sign-in for the given kind code ("2" or "3"). The
		// reply arrives on what 2.
		LoggerUtils.i("是否签到  infotype=" + pInfoType);
		Map<String, Object> paramsmap = new HashMap<String, Object>();
		paramsmap.put("pinfoType", pInfoType);
		paramsmap.put("USER_ID", CrashApplication.getDb().getUserInfo().getUserId());

		new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(paramsmap, "SF_CLIENT_QUPINFO_SQL",
				handler, 2);
	}

    /**
     * 签退
     */
	private void signDown() {
		// Maps the current kind to its sign-out check: study scans a code, and public service
		// checks the device's location area.
		if ("学习教育,2".equals(infoType)) {
			// 学习教育扫描签退码签退
			signUp("2", 1);
		} else if ("公益活动,3".equals(infoType)) {
			// 公益活动判断是否在范围内签退
			signUp("3", 1);
		}
	}

    /**
     * 上报信息
     * @param infoType
     * @param content
     * @param pics
     */
	public void uploadThread(final String infoType, final String content, final String[] pics) {

		// Builds the request on a worker thread. The service then returns the result to handler as
		// code 1, where it is handled on the main thread.
		new Thread() {
			@Override
			public void run() {
				CommUtil.getIMSI(ReportInfoActivity.this);
				Map<String, Object> paramsmap = new HashMap<String, Object>();
				paramsmap.put("phone", phone);
				paramsmap.put("infoType", infoType);
				paramsmap.put("content", content);

				// 百度返回的定位信息
				if (mLocationUtil != null) {
					bdLocation = mLocationUtil.getmBDLocation();
				}

				// With no fix yet, the report is still sent, using an empty BDLocation whose
				// address text says no location came back.
				if (bdLocation == null) {
					bdLocation = new BDLocation();
					bdLocation.setAddrStr("客户端定位接口未及时返回定位结果。");
				}

				// 百度定位信息
				paramsmap.put("flagType", bdLocation.getLocType());//定位类型
				paramsmap.put("Latitude", bdLocation.getLatitude());//纬度
				paramsmap.put("Longitude", bdLocation.getLongitude());//经度
				paramsmap.put("Altitude", bdLocation.getAltitude());//海拔
				// Prefers the util's address text and uses the BDLocation address only when that
				// is null or empty.
				String locAddr = mLocationUtil.getAddress();// 获取当前具体地址信息
				if (locAddr == null || locAddr.equals("")) {
					paramsmap.put("ILOCDESC", bdLocation.getAddrStr());// 具体位置
				} else {
					paramsmap.put("ILOCDESC", locAddr);// 具体位置
				}

				// 时长
				paramsmap.put("durationString", durationString);
				new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
						.loadData(paramsmap, "SF_CLIENT_PKS.SAVE_UP_INFO",
								handler, 1);
			}

		}.start();

	}

    /**
     * 签到或验证签退
     * @param type
     */
	private void signUp(String type, int signUpDownCode) {//signUpDownCode 0签到1签退

		// Type "2" opens the scanner and continues in onActivityResult. Type "3" checks the stored
		// location against the server's area and replies on 21 for sign-in or 31 for sign-out. Any
		// other type does nothing.
		if ("2".equals(type)) {//type=2扫描签到码
			// Set before the scanner starts, because onActivityResult needs it to choose the reply
			// code.
			SIGNCODE = signUpDownCode;
			Intent intent = new Intent(ReportInfoActivity.this, ScannerActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TAKE_SCAN);
		}

		if ("3".equals(type)) {//type=3判断是否在范围内
			Map<String, Object> paramsmap = new HashMap<String, Object>();
			paramsmap.put("sqlType", "nosql");
			// 百度返回的定位信息
			if (mLocationUtil != null) {
				bdLocation = mLocationUtil.getmBDLocation();
			}

			// No fix is available yet, so the dialog shown by the caller is dismissed here, since
			// no request will be sent to dismiss it in the handler.
			if (bdLocation == null) {
				mLocationUtil.startLocation();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "未取到你的位置，请打开GPS,并移步到室外重试！");
			} else {
				Map<String, Object> interfaceconfig = new HashMap<String, Object>();
				interfaceconfig.put("interfaceName", "judgInterface");
				// Configures the server call to check the area, sent with the coordinates below.
				interfaceconfig.put("asyn", "false");
				interfaceconfig.put("methodName", "regionjudg");
				paramsmap.put("interfaceConfig", interfaceconfig);


				paramsmap.put("LATITUDE", bdLocation.getLatitude());
				paramsmap.put("LONGITTUDE", bdLocation.getLongitude());

				if (signUpDownCode == 0) {
					new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
							.loadData(paramsmap, handler, 21);
				} else if (signUpDownCode == 1) {
					new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
							.loadData(paramsmap, handler, 31);
				}
			}

		}

	}

	/**
	 * Sends the report straight to uploadThread with no picture array. Photos and the signature
	 * travel later through startUpload.
	 */
	public void sendMessage(String infoType, String content) {
		uploadThread(infoType, content, null);
	}

    /**
     * 返回按钮
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the progress dialog before finishing, so no dialog window stays attached to
        // a finished activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (progressDialog != null) {
					progressDialog.dismiss();
				}
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面结束时,关闭百度定位
     */
    @Override
    protected void onDestroy() {
        // Stops location updates and removes the event subscription made in onCreate.
        mLocationUtil.stopLocation();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread when the scanner posts a ScanEvent. A back event removes the
     * progress dialog left from the sign-in or sign-out step, and the toast appears only if that
     * dialog was still showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanBack(ScanEvent event) {
        if (event.isBack()) {
            // 取消扫描签到码
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                ToastUtil.showMsg2Bottom(ReportInfoActivity.this, "取消扫描");
            }
        }
    }
}
