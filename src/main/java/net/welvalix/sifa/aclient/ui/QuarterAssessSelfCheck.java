/*
 * Collects a quarterly self-assessment (five capped item scores, an optional extra score and a
 * required improvement note) for a chosen year and quarter, then uploads it. The two spinners fill
 * the year and quarter fields through their listeners, and the upload button validates the text
 * fields before starting a worker thread. That thread sends all fields plus a computed total, and
 * the reply comes back on the main-thread handler. The handler closes the progress dialog and
 * either finishes the screen or shows an error.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateTime;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.R;
import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 季度考核自评表
 */
public class QuarterAssessSelfCheck extends BaseActivity {

	/**
	 * Non-null only while an upload is in flight; the handler and the back key both clear it, so
	 * each can tell whether a request is pending.
	 */
	private ProgressDialog progressDialog = null;
	private EditText et_item_10, et_item_24, et_item_18, et_item_36,
			et_item_12,et_otherScore,et_direction;
	private Spinner spinner_quarter, spinner_year;
	private Button uploadButton;
	private ArrayAdapter<String> arrayAdapter,arrayAdapter1;
	private Handler handler;
	private TextView activityTitle;
	/**
	 * Written on the main thread by the listeners and the click handler, then read by the upload
	 * thread started afterwards.
	 */
	private String phone,item_10, item_24,item_18,item_36,item_12,otherScore,direction, year, quarter;
	/**
	 * Index order matters: position i in this array is quarter i+1, and the initial selection
	 * below picks entries by index.
	 */
	private final String data2[] = { "第一季度", "第二季度", "第三季度", "第四季度" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quarterassessselfcheck);

		et_item_10 = (EditText) findViewById(R.id.editText_item10);
		et_item_24 = (EditText) findViewById(R.id.editText_item24);
		et_item_18 = (EditText) findViewById(R.id.editText_item18);
		et_item_36 = (EditText) findViewById(R.id.editText_item36);
        et_item_12 = (EditText) findViewById(R.id.editText_item12);
		et_otherScore = (EditText) findViewById(R.id.editText_otherscore);
        et_direction = (EditText) findViewById(R.id.editText_direction);
		spinner_quarter = (Spinner) findViewById(R.id.spinner_quarter);
		spinner_year = (Spinner) findViewById(R.id.spinner_year);
		
		activityTitle = (TextView)findViewById(R.id.activity_title);
		activityTitle.setText("季度考核自评");

		DateTime dt = new DateTime();
		int intyear = dt.getYearString();
		// Years run downwards from the current one, so index 0 is this year and index 1 last year,
		// which the initial selection below depends on.
		final String data[] = new String[] { intyear + "年", intyear - 1 + "年",
				intyear - 2 + "年", intyear - 3 + "年" };
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);
		arrayAdapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data2);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_year.setAdapter(arrayAdapter);
		spinner_quarter.setAdapter(arrayAdapter1);
		int intMonth =  dt.getMonthString();
		// Integer division maps the month value to a quarter count, e.g. 5/3 = 1, which selects
		// index 0 (first quarter) of the current year.
		intMonth = intMonth/3;

		// Values below 3 give 0, so the default becomes the fourth quarter of the previous year
		// (quarter index 3, year index 1).
		if (intMonth == 0) {
			spinner_quarter.setSelection(3);
			spinner_year.setSelection(1);
		} else {
			spinner_quarter.setSelection(intMonth - 1);
			spinner_year.setSelection(0);
		}
		// 季度选择
		spinner_quarter
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Converts the label at the selected position into the quarter number sent
						// to the server; year and quarter are assigned only in these listeners.
						if ("第一季度".equals(data2[arg2])) {
							quarter = "1";
						} else if ("第二季度".equals(data2[arg2])) {
							quarter = "2";
						} else if ("第三季度".equals(data2[arg2])) {
							quarter = "3";
						} else if ("第四季度".equals(data2[arg2])) {
							quarter = "4";
						} else {
							quarter = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Object selectedItem = arg0.getAdapter().getItem(arg2);
				String strSelectedItem = String.valueOf(selectedItem);
				// Strips the 年 suffix so that only the year digits are uploaded.
				year = strSelectedItem.replace("年", "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		uploadButton = (Button) findViewById(R.id.button_upload);
		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-read on every click, so the upload thread always sees the values that passed
				// validation.
				item_10 = et_item_10.getText().toString();
				item_24 = et_item_24.getText().toString();
				item_18 = et_item_18.getText().toString();
				item_36 = et_item_36.getText().toString();
                item_12 = et_item_12.getText().toString();
				otherScore = et_otherScore.getText().toString();
				direction = et_direction.getText().toString();
				phone = CrashApplication.getDb().getUserInfo().getTelphone();
				// The checks run in order and only the first failure is shown; each required score
				// must be non-empty and at most its cap of 10, 24, 18, 36 or 12.
				if ("".equals(item_10)) {
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"请输入第一项自查分！");
				} else if (!"".equals(item_10) && Integer.parseInt(item_10)>10){
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"第一项自查分不能大于10分！");

				}else if ("".equals(item_24)) {
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"请输入第二项自查分！");
				} else if (!"".equals(item_24) && Integer.parseInt(item_24)>24){
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"第二项自查分不能大于24分！");

				} else if ("".equals(item_18)) {
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"请输入第三项自查分！");
				} else if (!"".equals(item_18) && Integer.parseInt(item_18)>18){
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"第三项自查分不能大于18分！");
				} else if ("".equals(item_36)) {
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"请输入第四项自查分！");
				} else if (!"".equals(item_36) && Integer.parseInt(item_36)>36){
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"第四项自查分不能大于36分！");
				} else if ("".equals(item_12)) {
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"请选择第五项自查分！");
				} else if (!"".equals(item_12) && Integer.parseInt(item_12)>12){
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"第五项自查分不能大于12分！");
				} else if ("".equals(direction)){
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							"请输入努力方向！");
				}else {
					// The extra score is optional; an empty entry is sent as the text "null", and
					// the total treats that text as 0.
					if ("".equals(otherScore)){
						otherScore = "null";
					}
					progressDialog = new ProgressDialog(
							QuarterAssessSelfCheck.this);
					progressDialog.setTitle("申请中");
					progressDialog.setMessage("正在申请,请稍候！");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();

					// The dialog is shown before the thread starts and stays up until the handler
					// dismisses it.
					uploadThread();
				}
			}
		});
		// Created with no looper argument on the main thread, so replies are handled there. It is
		// assigned before onCreate returns, so it exists before any click can start an upload.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				PubData obj = (PubData) msg.obj;
				// A missing reply or an outer code other than "00" is a request failure; the
				// server's message is shown when one is available.
				if (obj == null || !"00".equals(obj.getCode())) {
					ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
							obj == null ? "申请失败，请重新申请" : obj.getMsg());
				} else {

					// The inner OCODE decides the outcome: "00" and "02" both close the screen,
					// and any other value keeps it open for another try.
					if ("00".equals(obj.getData().get("OCODE"))) {
						ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
								"申请成功");
						QuarterAssessSelfCheck.this.finish();
					} else if ("02".equals(obj.getData().get("OCODE"))) {
						ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
								"你的人员档案不存在，请与管理员联系！");
						QuarterAssessSelfCheck.this.finish();
					} else {
						ToastUtil.showMsg2Bottom(QuarterAssessSelfCheck.this,
								"申请失败，请重新申请");

					}
				}
			}
		};
	}

	/**
	 * Runs the request off the main thread and relies on fields set earlier on the main thread.
	 */
	public void uploadThread() {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("phone", phone);
				param.put("item_10", item_10);
				param.put("item_24", item_24);
				param.put("item_18", item_18);
				param.put("item_36", item_36);
                param.put("item_12", item_12);
				param.put("otherScore", otherScore);
				// The total is the sum of the five items plus the extra score, e.g. 8+20+15+30+10
				// with extra "null" gives "83".
				param.put("sumScore", String.valueOf(Integer.parseInt(item_10) + Integer.parseInt(item_24) + Integer.parseInt(item_18) + Integer.parseInt(item_36) + Integer.parseInt(item_12) + ("null".equals(otherScore) ? 0 : Integer.parseInt(otherScore))));
				param.put("direction",direction);
				param.put("year", year);
				param.put("quarter", quarter);
				// The named server procedure is called with these parameters, and the reply is
				// expected on handler as a Message whose obj is a PubData.
				new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
						.loadData(param, "SF_CLIENT_PKS.GET_QUARTER_ASSESS_LIST",
								handler, 1);

			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While an upload is pending, the first back press only closes the dialog; the request
			// still completes and the handler skips the dismiss. A later press finishes the
			// activity.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
