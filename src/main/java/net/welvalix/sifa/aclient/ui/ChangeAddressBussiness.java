/*
 * Shows the form for applying to move the place of residence for work, study or business away from
 * home, with the name and date filled in from the local user record. On start it asks the server
 * for the stored old address as request 2, and a non-empty reply fills in that field and locks it.
 * The submit button checks the fields in order and needs at least one photo counted by
 * countFile(90). It then opens a progress dialog and sends the form on a background thread as
 * request 1. The one shared handler closes the dialog and acts on the reply code for either
 * request.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.DateTime;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 外出务工、经商、学习执行地变更申请
 */
public class ChangeAddressBussiness extends MediaParent
{

	private DatabaseHelper dbHelper;

	private Handler handler;

	private TextView activityTitle;

	private EditText et_oldAddress;//原居住地详细地址

	private String oldAddress;

	private TextView tv_time;//申请时间

    private String applicatTime;

	private TextView tv_uName;//用户姓名

    private String uName;

	private String phone;

	private EditText et_newAddress;//新居住地详细地址

	private String newAddress;


	//变更原因
	private TextView  spinner_changereason;
	/**
	 * Order matters: uploadThread turns the selected index 0, 1 or 2 into codes "01", "02" and
	 * "03", and the list screen turns those codes back into these labels.
	 */
	private final String data[] = {"外出务工","外出学习","外出经商"};
	private ArrayAdapter<String> arrayAdapter;      // 下拉框的适配器
	private SelectAdapter selectAdapter;			//变更原因
	private String changeReason;

	private String orgnizationName;//单位所在名称

	private EditText et_orgnizationName;

	private String orgAddress;//单位地址

	private EditText et_orgAddress;

	private String orgTel;//单位联系电话

	private EditText et_orgTel;


	private Button uploadButton;
	private ProgressDialog progressDialog = null;
	private StringBuilder reqxml = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.changeaddressbusiness,1);
		dbHelper = new DatabaseHelper(this);
		// The phone number read here is what identifies the applicant in the submit request; the
		// name is only displayed.
		UserInfo user = dbHelper.getUserInfo();
		phone = user.getTelphone();
		uName = user.getUserName();
		tv_uName =(TextView) findViewById(R.id.cab_username);
		tv_uName.setText(uName);

		tv_time = (TextView) findViewById(R.id.cab_time);
		// The date is only shown and is never added to the submit parameters.
		applicatTime =new DateTime().getDate();
		tv_time.setText(applicatTime);
		et_oldAddress =(EditText) findViewById(R.id.cab_oldaddress);
		et_newAddress =(EditText) findViewById(R.id.cab_newaddress);
		et_orgnizationName =(EditText) findViewById(R.id.cab_outorgname);
		et_orgAddress=(EditText)findViewById(R.id.cab_orgaddress);
		et_orgTel=(EditText)findViewById(R.id.cab_telephone);

		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("外出务工、经商、学习执行地变更申请");

		spinner_changereason =(TextView) findViewById(R.id.cab_changereason);
		// The adapter keeps the chosen row itself, and uploadThread reads it through
		// getSpstyleSelecd.
		selectAdapter = new SelectAdapter(ChangeAddressBussiness.this, spinner_changereason,"");
		selectAdapter.setDataTitle1(data);


		spinner_changereason.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectAdapter.showDialog();
			}
		});

		uploadButton = (Button) findViewById(R.id.cab_applybutton);
		uploadButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard();
				// The values are copied into fields because the background thread in uploadThread
				// reads these fields, not the views.
				oldAddress = et_oldAddress.getText().toString();
				newAddress = et_newAddress.getText().toString();
				orgnizationName = et_orgnizationName.getText().toString();
				orgAddress = et_orgAddress.getText().toString();
				orgTel = et_orgTel.getText().toString();
				// Only the first empty field is reported. The checks compare with "" exactly, so a
				// field holding only spaces passes.
				if ("".equals(oldAddress)) {
					ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "请输入原居住地详细地址！");
				}else if("".equals(newAddress)) {
					ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "请输入新居住地的详细地址！");
				}else if("".equals(orgnizationName)) {
					ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "请输入外出务工、学习、经商单位所在名称！");
				}else if("".equals(orgAddress)) {
					ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "请输入单位地址！");
				}else if("".equals(orgTel)) {
					ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "请输入单位联系电话！");
				}else if(countFile(90)<=0){
					ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "请自拍一张图片！");
				}else {
							progressDialog = new ProgressDialog(ChangeAddressBussiness.this);
							progressDialog.setTitle("申请中");
					        progressDialog.setMessage("正在申请,请稍候！");
					        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					        progressDialog.show();
							// The handler closes the dialog when the reply for request 1 arrives.
							uploadThread();
				}
			}
		});

		//处理提交结果(1)与原居住地详细地址查询结果(2)
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{

				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				PubData pubData = (PubData) msg.obj;
				// The what value says which request the reply is for: 1 is the submit from
				// uploadThread and 2 is the old-address lookup from onCreate.
				switch (msg.what){
					case 1:
						// The outer code "00" only means the call got through; OCODE in the data
						// holds the result of the application.
						if ((pubData != null) && ("00".equals(pubData.getCode())))
						{
							if (pubData.getData().get("OCODE") == null){
								ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "网络通讯异常，请稍后重试！");
								finish();
							}else {
								System.out.println(pubData.getData().get("OCODE"));
								// "00" is accepted and "02" means no personnel file exists, and
								// both close the screen. Any other OCODE leaves the form open so
								// the user can submit again.
								if("00".equals(pubData.getData().get("OCODE"))) {
									ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "申请成功");
									String fnid = (String) pubData.getData().get("FNID");
									//上传文件
									startUpload(fnid);
									finish();
								}else if("02".equals(pubData.getData().get("OCODE"))){
									ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "你的人员档案不存在，请与管理员联系！");
									finish();
								}else{
									ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, "申请失败，请重新申请");
								}
								if (progressDialog != null) {
									progressDialog.dismiss();
								}

							}
						}else
						{
							ToastUtil.showMsg2Bottom(ChangeAddressBussiness.this, pubData != null ? pubData.getMsg() : "网络通讯异常，请稍后重试！");
						}
						break;
					case 2:
						if ((pubData != null) && ("00".equals(pubData.getCode())))
						{
							// String.valueOf turns a missing value into the text "null", which is
							// why the next check compares against that string.
							String oldAddress = String.valueOf(pubData.getData().get("FIXED_ADDRESS"));
							if(oldAddress != null && oldAddress.trim().length()>0 && !"null".equals(oldAddress))
							{
								et_oldAddress.setText(oldAddress);
								// Locking the field means the address the server already has is
								// sent back unchanged on submit.
								et_oldAddress.setEnabled(false);				
							}
						}
						break;
				}
			}};

			//获取原居住地详细地址
			 Map<String,String> param = new HashMap<String,String>();
			 // The empty parameter map sends only the query name; the reply is handled in case 2.
			 new PubCommonServiceImpl().loadData(param, "SQL_SF_GETEMPLOYEE_FILE", handler, 2);
	}

	 public void uploadThread(){
		 new Thread(){
			 public void run() {
				 Map<String, String> params = new HashMap<String, String>();
				 params.put("phone", phone);
				 params.put("oldAddress", oldAddress);
				 params.put("newAddress", newAddress);
				 // For example, picking "外出经商" gives index 2 and code "03". An index outside 0 to
				 // 2 leaves changeReason unchanged, which is null before any submit.
				 int view = selectAdapter.getSpstyleSelecd();
				 switch (view) {
					 case 0:
						 changeReason = "01";
						 break;
					 case 1:
						 changeReason = "02";
						 break;
					 case 2:
						 changeReason = "03";
						 break;
				 }

				 params.put("changeReason", changeReason);
				 params.put("relName", "00");
				 params.put("relRelation", "00");
				 params.put("relAddress", "00");
				 params.put("relPolity", "00");

				 params.put("orgnizationName", orgnizationName);
				 params.put("orgAddress", orgAddress);
				 params.put("orgTel", orgTel);
				 // Passing 1 as what sends the reply to case 1 of the handler.
				 new PubCommonServiceImpl(
				 WelcomeActivity.welcomeActivity).loadData(params,"SF_CLIENT_PKS.SAVE_CHANGEADDR_BI_INFO",
				 handler, 1);

			 }
		 }.start();
	 }

	//返回键返回上一页
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back closes this screen directly and does not go up to MediaParent.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					this.finish();
					return true;
				}
			return super.onKeyDown(keyCode, event);
		}

	
}
