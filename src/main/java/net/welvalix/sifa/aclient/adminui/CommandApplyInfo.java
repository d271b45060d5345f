/*
 * Shows a form for filing a supervision report and sends it to the server. onCreate fills in the
 * user's name and today's date, sets up the pickers, and starts loading the list of people who can
 * be chosen. Both server replies come back on one Handler: what 1 carries that list and builds
 * nameAdapter, and what 2 carries the save result. uploadThread maps the chosen picker index back
 * into data3, so it depends on the what 1 reply having arrived. The year, month and day fields are
 * shared by the date picker and the upload.
 */
package net.welvalix.sifa.aclient.adminui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class CommandApplyInfo extends MediaParent {
	private TextView tv_userName;
	private TextView tv_feedTime;
	/**
	 * The picker that writes into this label is typeAdapter; its getValue, not the label text, is
	 * what gets sent.
	 */
	private TextView jgType; // 上报类型
	private EditText receptionPeople; // 接待人
	private TextView et_comTitle;
	private TextView et_correctObject;
	private EditText et_comContent;

	private Handler handler;
	private ArrayAdapter<String> arrayAdapter1;
	private ArrayAdapter<String> arrayAdapter2;
	private ArrayAdapter<String> arrayAdapter3;
	private ArrayAdapter<String> arrayAdapterTitle;
	private String commonth;
	private String comyear;
	private String feedTime;
	private String comTitle;
	private EditText mobile;
	private String textMobile;
	private String textPeople;
	private String comContent;

	
	private SelectAdapter nameAdapter;
	private SelectAdapter typeAdapter;

	private SelectAdapter titleAdapter;
	
	private Button uploadbtn;
	private TextView activityTitle;
	/**
	 * Date of the report as Calendar gives it: month is zero-based, so January is 0, and +1 is
	 * added wherever it is formatted.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Stays -1 until uploadThread reads the picker's selected position.
	 */
	private int seleIndex = -1;
	private int seleTitle = -1;

	/**
	 * Rows from the employee list reply. The picker's names are built in the same order, so
	 * position i in the picker is row i here.
	 */
	List<Map<String, Object>> data3 = null;
	private List<Map<String, Object>> dataTitle = null;

	private int btnopt = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.commandapply,
				1);
		
		et_correctObject = (TextView) findViewById(R.id.com_object);
		tv_userName = (TextView) findViewById(R.id.com_username);
		String name = CrashApplication.getDb().getUserInfo().getUserName();
		tv_userName.setText(name);
		tv_feedTime = (TextView) findViewById(R.id.com_time);
		activityTitle=(TextView)findViewById(R.id.activity_title);
		activityTitle.setText("监管上报");
		et_comTitle = (TextView) findViewById(R.id.com_title);
		et_comContent = (EditText) findViewById(R.id.com_content);
		mobile = (EditText) findViewById(R.id.mobile);
		jgType=(TextView)findViewById(R.id.jg_type);
		receptionPeople=(EditText)findViewById(R.id.reception_people);
		// Seed the date with today; the picker and the upload both start from these fields.
		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);
		day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		tv_feedTime.setText(year + "-"
				+ CommUtils.getDateInt2Str(month + 1) + "-"
				+ CommUtils.getDateInt2Str(day));
		tv_feedTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTime();
			}
		});
		
		// Bound to jgType so a choice is written into that label.
		typeAdapter = new SelectAdapter(CommandApplyInfo.this, jgType, "PAR_SF_SFJGTYPE");
		jgType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				typeAdapter.showDialog();
			}
		});
		et_correctObject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// nameAdapter only exists after the employee list reply, so a tap before that does
				// nothing.
				if (nameAdapter != null) {
					nameAdapter.showDialog();
				}
			}
		});
		
		et_comTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// titleAdapter is created in getEmployeeList, which runs at the end of onCreate,
				// so it exists before any tap is handled.
				titleAdapter.showDialog();
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed first for either reply kind, so the spinner never outlives its
				// request.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					PubDataList pubDataList = (PubDataList) msg.obj;
					data3 = pubDataList.getData();
					// The reply is accepted only with code "00" and non-null data; otherwise the
					// server's message is shown and nameAdapter stays null.
					if (data3 == null
							|| !"00".equals(pubDataList.getCode())) {
						ToastUtil.showMsg2Bottom(CommandApplyInfo.this, pubDataList.getMsg());
						return;
					}
					if (data3 != null) {
						// String.valueOf turns a missing name into the text "null" rather than
						// throwing.
						String[] da = new String[data3.size()];
						for (int i = 0; i < data3.size(); i++) {
							da[i] = String.valueOf(data3.get(i).get(
									"EMPLOYEEFILENAME"));
						}
						// Built with an empty key and fed the names directly, unlike the
						// key-driven type and title pickers.
						nameAdapter = new SelectAdapter(
								CommandApplyInfo.this,
								et_correctObject, "");
						nameAdapter.setDataTitle1(da);
					}
					break;
				case 2:
					progressDialog.dismiss();
					PubData pubData = (PubData) msg.obj;
					Map<String, Object> map = pubData.getData();
					// The outer code "00" only means the call went through. The nested OCODE tells
					// whether the save itself succeeded.
					if (map == null || !"00".equals(pubData.getCode())) {
						ToastUtil.showMsg2Bottom(CommandApplyInfo.this, pubData.getMsg());
						return;
					}
					if ("00".equals(String.valueOf(map.get("OCODE")))) {
						ToastUtil.showMsg2Bottom(CommandApplyInfo.this, "提交成功");
						// OUPID is the id of the saved report. It is passed to startUpload, which
						// this class does not define, before returning to WelcomeActivity.
						String applyid = String.valueOf(map.get("OUPID"));
						startUpload(applyid);
						Intent intent = new Intent();
						intent.setClass(CommandApplyInfo.this, WelcomeActivity.class);
						startActivity(intent);
						finish();
					} else {
						// On a rejected save the server's ORES text is shown and the form stays
						// open for another try.
						ToastUtil.showMsg2Bottom(CommandApplyInfo.this,
								String.valueOf(map.get("ORES")));
					}
					break;
				default:
					break;

				}
			}
		};
		uploadbtn = (Button) findViewById(R.id.applybtn);
		uploadbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideSoftKeyboard();
				// These snapshots must be taken before uploadThread, which reads the fields rather
				// than the views.
				textMobile = mobile.getText().toString();
				textPeople = receptionPeople.getText().toString();
				comContent = et_comContent.getText().toString();
				System.out.println("comTitle=" + comTitle);
				// The checks run in order and only the first failure is reported; nothing is sent
				// until all pass.
				if (et_correctObject.getText().toString().equals("")) {
					ToastUtil.showMsg2Bottom(CommandApplyInfo.this, "请选择矫正对象");
				} else if (et_comTitle.getText().toString().equals("")) {
					ToastUtil.showMsg2Bottom(CommandApplyInfo.this, "请选择标题");
				} else if (textMobile.equals("")) {
					ToastUtil.showMsg2Bottom(CommandApplyInfo.this, "请填写监管人联系电话！");

				}else if ((textMobile.length() != 11)) {
					ToastUtil.showMsg2Bottom(CommandApplyInfo.this, "手机号码不正确！");
				} else if (textPeople.equals("")) {
					ToastUtil.showMsg2Bottom(CommandApplyInfo.this, "请填写接待人！");
				
				}else if("".equals(comContent)){
					ToastUtil.showMsg2Bottom(CommandApplyInfo.this, "请填写反馈信息内容！");
				
				} else {
					uploadThread();
				}

			}
		});
		getEmployeeList();
	}

	/**
	 * Asks for every employee row at once, using an empty keyword and Integer.MAX_VALUE as the
	 * page size, with reply code 1.
	 */
	public void getEmployeeList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", "");
		params.put("pageRecordCount", Integer.MAX_VALUE);

		PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl();
		pubCommonService.loadDataList(params, "SQL_SF_EMP_FILE_CLIENTV2",
				handler, 1);
		
		titleAdapter= new SelectAdapter(CommandApplyInfo.this, et_comTitle, "PAR_SF_SFBTITLE");
	}

	/** 上传反馈信息 */
	public void uploadThread() {
		// progressDialog is held by the parent class and dismissed by the handler when reply 2
		// arrives.
		progressDialog = new ProgressDialog(CommandApplyInfo.this);
		progressDialog.setTitle("提交信息");
		progressDialog.setMessage("正在提交监管上报信息,请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("adminId", CrashApplication.getDb().getUserInfo().getUserId());
		params.put("usernameStr", CrashApplication.getDb().getUserInfo().getUserName());
		// These locals shadow the fields, hence this.month + 1 to get the calendar month.
		String month = CommUtils.getDateInt2Str(this.month + 1);
		String day = CommUtils.getDateInt2Str(this.day);
		// Sent as year, month and day run together with no separators, unlike the dashed on-screen
		// label.
		feedTime = year + month + day;
		params.put("feedTime", feedTime);
		// The index comes from the picker and must be a valid row of data3. The check on
		// et_correctObject's text is what keeps an unchosen picker from reaching here.
		seleIndex = nameAdapter
				.getSpstyleSelecd();
		params.put("employeeFileId",
				data3.get(seleIndex).get("EMPLOYEEFILEID"));
		params.put("employeeFileName",
				data3.get(seleIndex)
						.get("EMPLOYEEFILENAME"));
		// Title and type are sent as the adapters' values, not the label text.
		params.put("comTitle", titleAdapter.getValue());
		params.put("comContent", comContent);
		params.put("RECEIVEPERSON", textPeople);
		params.put("JGTYPE", typeAdapter.getValue());
		params.put("JGPHONE", textMobile);
		// Reply code 2 routes the result to the save branch of the handler.
		pubCommonService.loadData(params,
				"SF_WORKER_CLIENT_PKS.SAVE_SUPERVISE_FEED_BACK_NEW", handler,
				2);
	}

	/**
	 * Opens the picker at the currently stored date. On confirm it writes the new date back to the
	 * fields and the label, which is what uploadThread later reads.
	 */
	private void selectTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		TimePickerView pvTime = new TimePickerView.Builder(this,
				new TimePickerView.OnTimeSelectListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onTimeSelect(Date date, View v) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = calendar.get(Calendar.DAY_OF_MONTH);
						tv_feedTime.setText(year
								+ "-"
								+ CommUtils.getDateInt2Str(month + 1)
								+ "-"
								+ CommUtils.getDateInt2Str(day));
					}
				})
				.setType(new boolean[] { true, true, true, false, false, false })
				.setCancelText("取消").setSubmitText("确定").setTitleText("选择时间")
				.setDate(calendar).isCyclic(true).isCenterLabel(false).build();
		pvTime.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the form and consumes the key, discarding any unsent input.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
