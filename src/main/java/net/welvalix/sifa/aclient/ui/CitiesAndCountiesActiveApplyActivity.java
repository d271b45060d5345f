/*
 * Runs a form for applying to travel regularly to another city or county, and sends it to the
 * server once every field passes its check. onCreate calls initView, initData, initHandler and
 * initListener in that order; the later steps need the views and the start/end date fields set by
 * the earlier ones. The date pickers and apply() share the mYear/mMonth/mDay and eYear/eMonth/eDay
 * fields and the two date labels. apply() builds a parameter map and hands it, with mHandler, to
 * PubCommonServiceImpl. The reply comes back to that handler, which shows a toast, may close the
 * screen, and dismisses the progress dialog that apply() opened.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.gyf.barlibrary.ImmersionBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class CitiesAndCountiesActiveApplyActivity extends MediaParent implements View.OnClickListener {
	private TextView tvName;
	private EditText etCityName, etCityTime, etCityCount, etMobile;
	private EditText etCityLine, etFact;
	private TextView tvStartTime;
	private TextView tvEndTime;
	/**
	 * Only initData uses this calendar; after initData it holds tomorrow's date.
	 */
	private Calendar calendar;
	private Handler mHandler;
	/**
	 * Start date as picked; the month is zero-based as Calendar returns it, so the labels add 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private String startTime;
	private String endTime;
	private UserInfo userInfo;
	private ProgressDialog progressDialog = null;
	private Button btnApply;
	/**
	 * End date, kept in the same zero-based form as the start date fields.
	 */
	private int eYear;
	private int eMonth;
	private int eDay;
	private TextView applyType;
	/**
	 * Drives the selection dialog for the application type and writes the choice into applyType;
	 * apply() reads it back through getText().
	 */
	private SelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cities_and_counties_active_apply, true, 1);

		ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

		initView();

		initData();

		initHandler();

		initListener();
	}

	private void initView() {
		tvName = (TextView) findViewById(R.id.tv_name);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		etCityTime = (EditText) findViewById(R.id.et_city_time);
		etCityName = (EditText) findViewById(R.id.et_city_name);
		etCityCount = (EditText) findViewById(R.id.et_city_count);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		btnApply = (Button) findViewById(R.id.applybtn);
		applyType = (TextView) findViewById(R.id.apply_type);
		etCityLine = (EditText) findViewById(R.id.et_city_line);
		etFact = (EditText) findViewById(R.id.et_fact);

		// Calls the inherited hideAudioAndVideo before any data is loaded.
		hideAudioAndVideo();
	}

	private void initData() {
		userInfo = CrashApplication.getDb().getUserInfo();
		tvName.setText(userInfo.getUserName());
		calendar = Calendar.getInstance(Locale.CHINA);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Moves the calendar one day ahead so the end date starts as tomorrow. For example, on the
		// last day of a month, add() rolls over to day 1 of the next month and eMonth goes up by
		// one.
		calendar.add(Calendar.DATE, 1);
		eYear = calendar.get(Calendar.YEAR);
		eMonth = calendar.get(Calendar.MONTH);
		eDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Calendar months run from 0 to 11, so mMonth + 1 gives the month number the user reads;
		// the end label below is built the same way.
		tvStartTime.setText(mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-" + CommUtils.getDateInt2Str(mDay));
		tvEndTime.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1) + "-" + CommUtils.getDateInt2Str(eDay));

		adapter = new SelectAdapter(this,applyType,"PAR_SF_GOOUTTYPE_V2");
	}

	private void initHandler() {
		// Created during onCreate, so this Handler is bound to the main thread's looper, and
		// handleMessage can touch views and the dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				PubData dataBody = (PubData) msg.obj;
				// The reply is read at two levels: the outer code "00" means the call itself
				// worked, and OCODE inside the data tells the outcome of the application.
				if (dataBody != null && "00".equals(dataBody.getCode())) {
					if ("00".equals(dataBody.getData().get("OCODE"))) {

						// FNID from a successful reply goes to the inherited startUpload before
						// the screen closes.
						String fnid = (String) dataBody.getData().get("FNID");
						startUpload(fnid);
						ToastUtil.showMsg2Bottom(CitiesAndCountiesActiveApplyActivity.this, "申请成功");
						finish();
					} else if ("02".equals(dataBody.getData().get("OCODE"))) {
						ToastUtil.showMsg2Bottom(CitiesAndCountiesActiveApplyActivity.this,
								String.valueOf(dataBody.getData().get("ORES")));
						finish();
					} else {
						ToastUtil.showMsg2Bottom(CitiesAndCountiesActiveApplyActivity.this, "申请失败，请重新申请");
					}
				} else {
					ToastUtil.showMsg2Bottom(CitiesAndCountiesActiveApplyActivity.this,
							dataBody != null ? dataBody.getMsg() : "申请失败，请重新申请");
				}
				// Runs on every path, so the dialog is closed whatever the reply was. It only
				// works because apply() set progressDialog before starting the request.
				progressDialog.dismiss();
			};
		};
	}

	private void initListener() {
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		applyType.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_start_time:
			selectTime(true);
			break;
		case R.id.tv_end_time:
			selectTime(false);
			break;
		case R.id.applybtn:
			// The keyboard is hidden before validation so the toasts are not covered.
			hideSoftKeyboard();
			apply();
			break;
		case R.id.apply_type:
			adapter.showDialog();
			break;
		default:
			break;
		}
	}

	private void apply() {
		// Fields are checked in form order and the method stops at the first failure, so only one
		// toast shows at a time.
		String name = tvName.getText().toString();// 姓名
		if (name.isEmpty()) {
			ToastUtil.showMsg2Bottom(this, "请输入姓名");
			return;
		}
		String cityName = etCityName.getText().toString();// 经常性去往市、县名称
		if (cityName.isEmpty()) {
			ToastUtil.showMsg2Bottom(this, "请输入经常性去往市、县名称");
			return;
		}
		String cityTime = etCityTime.getText().toString();// 经常性去往市、县每月次数
		if (cityTime.isEmpty()) {
			ToastUtil.showMsg2Bottom(this, "请输入经常性去往市、县每月次数");
			return;
		}
		String cityCount = etCityCount.getText().toString();// 经常性去往市、县每次天数
		if (cityCount.isEmpty()) {
			ToastUtil.showMsg2Bottom(this, "请输入经常性去往市、县每次天数");
			return;
		}
		String cityLine = etCityLine.getText().toString();// 经常性去往市、县的交通路线
		if (cityLine.isEmpty()) {
			ToastUtil.showMsg2Bottom(this, "请输入经常性去往市、县交通路线");
			return;
		}
		String fact = etFact.getText().toString();// 情况事实及依据
		if (fact.isEmpty()) {
			ToastUtil.showMsg2Bottom(this, "请输入事实及依据");
			return;
		}
		String mobile = etMobile.getText().toString();// 手机号码
		if (mobile.isEmpty()) {
			ToastUtil.showMsg2Bottom(this, "请输入手机号码");
			return;
		}
		// Only the length is checked: the number must be exactly 11 characters.
		if (mobile.length() != 11) {
			ToastUtil.showMsg2Bottom(this, "请输入11位手机号码");
			return;
		}

		// The inherited countFile(90) must return more than zero; otherwise the user is asked to
		// take a selfie and nothing is sent.
		int fileSize = countFile(90);
		if (fileSize <= 0) {
			ToastUtil.showMsg2Bottom(this, "请自拍一张图片");
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("USER_ID", CrashApplication.getDb().getUserInfo().getUserId());
		params.put("COM_ID", CrashApplication.getDb().getUserInfo().getCompId());
		params.put("IORGADDR", cityName);
		params.put("IORGTEL", mobile);
		params.put("ILEAVEREASON", adapter.getText());
		// Strips the dashes from the displayed dates so the server gets the digits only; the
		// fields keep this form after the call.
		startTime = tvStartTime.getText().toString().replaceAll("-", "");
		endTime = tvEndTime.getText().toString().replaceAll("-", "");
		params.put("ISTARTDAY", startTime);
		params.put("IENDDAY", endTime);
		params.put("IREGULAR_TIME", cityTime);
		params.put("IFREQUENCY", cityCount);
		params.put("IROUTE", cityLine);
		params.put("IBASIS", fact);
		progressDialog = ProgressDialog.show(this, "申请中", "正在申请,请稍候！");
		// The last argument, 1, is passed along with mHandler; the reply then arrives in
		// handleMessage above.
		new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_CLIENT_PKS.GO_OUT_APPLAY",
				mHandler, 1);
	}

	private void selectTime(final boolean isStartTime) {
		// The picker starts on the date stored for the chosen side, so reopening it shows the last
		// value picked, not today.
		final Calendar c = Calendar.getInstance();
		if (isStartTime) {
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
			public void onTimeSelect(Date date, View v) {// 选中事件回调
				// Writes the pick back into the matching fields and label; apply() later reads the
				// label text, not these fields.
				c.setTime(date);
				if (isStartTime) {
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
					tvStartTime.setText(
							mYear + "-" + CommUtils.getDateInt2Str(mMonth + 1) + "-" + CommUtils.getDateInt2Str(mDay));
				} else {
					eYear = c.get(Calendar.YEAR);
					eMonth = c.get(Calendar.MONTH);
					eDay = c.get(Calendar.DAY_OF_MONTH);
					tvEndTime.setText(
							eYear + "-" + CommUtils.getDateInt2Str(eMonth + 1) + "-" + CommUtils.getDateInt2Str(eDay));
				}
			}
		}).setType(new boolean[] { true, true, true, false, false, false })// 只显示年月日
				.setCancelText("取消")// 取消按钮文字
				.setSubmitText("确定")// 确认按钮文字
				.setTitleText(isStartTime ? "开始时间" : "结束时间")// 标题文字
				.isCyclic(true)// 是否循环滚动
				.isCenterLabel(false) // 是否只显示中间选中项的label文字
				.setDate(c)
				.build();

		pvTime.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes this screen at once and consumes the key event, so the default back
			// handling never runs.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ImmersionBar set up in onCreate.
		ImmersionBar.with(this).destroy();
	}

}
