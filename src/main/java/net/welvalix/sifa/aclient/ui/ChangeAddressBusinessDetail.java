/*
 * Shows one address-change application that arrives as a HashMap extra "empMoveInfo", and lists
 * its image attachments. onCreate binds the views first. showData then fills them from the map,
 * blanks empty values and maps reason codes, creates mHandler, and only then calls getFile to
 * query the attachment list by the map's ID. The handler keeps png, jpeg and jpg entries as
 * FileBean items in accessoryData and shows them through BaseFileAdapter in the MyListView, hiding
 * the list when none qualify.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseFileAdapter;
import net.welvalix.sifa.aclient.entity.FileBean;
import net.welvalix.sifa.aclient.util.MyListView;

public class ChangeAddressBusinessDetail extends AppCompatActivity{
	
	private TextView tv_uName,tv_applicatTime,tv_oldAddress;
	private TextView tv_newAddress,tv_changeReason,tv_orgnizationName;
	private TextView tv_orgAddress,tv_orgTel,tv_judicaialview,tv_cityleaderView;
	private HashMap<String, Object> empMove;
	private Handler mHandler;
	private MyListView listView;
	/**
	 * Filled only by the handler; it starts empty and is appended to, never replaced.
	 */
	private List<FileBean>  accessoryData = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeaddressbussinessdetail);
		ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
		// initView must run first because showData writes straight into the TextViews that it
		// looks up.
		initView();
		showData();
	}
	
	private void showData(){
		//获取数据
		Intent intent = getIntent();
		// The map is used without a null check, so the caller must supply this extra.
		empMove=(HashMap<String, Object>) intent.getSerializableExtra("empMoveInfo");
		String uName = (String)empMove.get("APPLICAT");
		tv_uName.setText(uName);
		String applicatTime = (String)empMove.get("APPLICAT_TIME");
		// The literal string "null", null and "" all count as empty; the literal is tested first,
		// so a null value reaches no method call.
		if("null".equals(applicatTime)||applicatTime==null||"".equals(applicatTime)) {
			tv_applicatTime.setText("");
		}else {
			// Expects at least eight characters and reformats the first eight as 4-2-2 groups,
			// e.g. "12345678" becomes "1234-56-78"; anything after the eighth character is
			// dropped.
			applicatTime = applicatTime.substring(0, 4)+"-"+applicatTime.substring(4, 6)+"-"+applicatTime.substring(6, 8);
			tv_applicatTime.setText(applicatTime);
		}
		String oldAddress = (String)empMove.get("OLD_HOMEADDR");
		if("null".equals(oldAddress)||oldAddress==null||"".equals(oldAddress)) {
			tv_oldAddress.setText("");
		}else {
			tv_oldAddress.setText(oldAddress);
		}
		String newAddress = (String)empMove.get("NEW_HOMEADDR");
		tv_newAddress.setText(newAddress);
		String changeReason = (String)empMove.get("MOVE_REASON");
		// Codes 01, 02 and 03 become readable labels; any other value is shown unchanged.
		if("01".equals(changeReason)) changeReason = "外出务工";
		else if("02".equals(changeReason)) changeReason = "外出学习";
		else if("03".equals(changeReason)) changeReason = "外出经商";
		tv_changeReason.setText(changeReason);
		String orgnizationName = (String)empMove.get("MOVE_COMPANY_NAME");
		tv_orgnizationName.setText(orgnizationName);
		String orgAddress =  (String)empMove.get("COMPANY_ADDR");
		tv_orgAddress.setText(orgAddress);
		String orgTel = (String)empMove.get("COMPANY_TEL");
		tv_orgTel.setText(orgTel);
		String judicialview = (String)empMove.get("JUSTICE_VIEW");
		if("null".equals(judicialview)||judicialview==null||"".equals(judicialview)) {
			tv_judicaialview.setText("");
		}else {
			tv_judicaialview.setText(judicialview);
		}
		String cityleaderView = (String)empMove.get("CITY_CORR_LEADER_VIEW");
		if("null".equals(cityleaderView)||cityleaderView==null||"".equals(cityleaderView)) {
			tv_cityleaderView.setText("");
		}else {
			tv_cityleaderView.setText(cityleaderView);
		}
		
		// mHandler must exist before getFile passes it to the service, so this call stays ahead of
		// getFile.
		initHandler();
		String id = (String)empMove.get("ID");
		getFile(id);
	}
	
	private void initView() {
		tv_uName = (TextView) findViewById(R.id.cabd_username);
		tv_applicatTime = (TextView) findViewById(R.id.cabd_time);
		tv_oldAddress = (TextView) findViewById(R.id.cabd_oldaddress);
		tv_newAddress = (TextView) findViewById(R.id.cabd_newaddress);
		tv_changeReason = (TextView) findViewById(R.id.cabd_reason);
		tv_orgnizationName = (TextView) findViewById(R.id.cabd_orgname);
		tv_orgAddress = (TextView) findViewById(R.id.cabd_orgaddress);
		tv_orgTel = (TextView) findViewById(R.id.cabd_orgtel);
		tv_judicaialview = (TextView) findViewById(R.id.cabd_jucitialview);
		tv_cityleaderView = (TextView) findViewById(R.id.cabd_cityleaderview);
		listView = (MyListView) findViewById(R.id.listView);
	}
	
	private void  initHandler() {
		mHandler = new Handler() {
			public void handleMessage(final android.os.Message msg) {
				switch (msg.what) {
				case 1:
					PubDataList dataList = (PubDataList) msg.obj;
					// Only case 1, the what value that getFile passes, is handled; a null response
					// or a non-"00" code leaves the list's visibility unchanged.
					if (dataList != null
							&& dataList.getCode().equals("00")) {
						List<Map<String, Object>> newData = dataList.getData();
						if (newData != null && newData.size() > 0) {
							for(int i=0;i<newData.size();i++) {
								String attachmentpath = (String)newData.get(i).get("ATTACHMENT_PATH");
								// Paths without a dot are skipped. The suffix runs from the last
								// dot, so "a.b.png" yields ".png" and is kept, while ".pdf" or an
								// upper-case ".JPG" is not.
								if(attachmentpath==null||attachmentpath.lastIndexOf(".")<0) continue;
								//后缀名
								String suffix = attachmentpath.substring(attachmentpath.lastIndexOf("."));	
								if(suffix.contains("png") || suffix.contains("jpeg") || suffix.contains("jpg")){
									FileBean bean = new FileBean();
									bean.setATTACHMENT_PATH_OLD((String)newData.get(i).get("ATTACHMENT_PATH_OLD"));
									bean.setATTACHMENT_PATH(attachmentpath);
									bean.setDESC_INFO((String)newData.get(i).get("DESC_INFO"));
									accessoryData.add(bean);
								}
							}
								// The adapter is built once, after all rows are filtered; if no
								// image remains, the list is hidden.
								if(accessoryData.size()>0) {
									listView.setVisibility(View.VISIBLE);
									BaseFileAdapter baseFileAdapter=new BaseFileAdapter(ChangeAddressBusinessDetail.this, accessoryData);
									listView.setAdapter(baseFileAdapter);
								}else {
									listView.setVisibility(View.GONE);
								}
						}else {
							listView.setVisibility(View.GONE);
						}
					}
					break;
				}
			};
		};
	}
	
	private void getFile(String QID) {
		Map<String, Object> params = new HashMap<String, Object>();
		// QID is the application's ID from the intent map; the service is built from the static
		// WelcomeActivity.welcomeActivity reference.
		params.put("QID", QID);
		PubCommonServiceImpl pubCommonServiceImpl = new PubCommonServiceImpl(
				WelcomeActivity.welcomeActivity);
		pubCommonServiceImpl.loadDataList(params,
				"SF_CLIENT_PKS.QUERY_APPLAY_FILELIST",
				mHandler, 1);
	} 
	

	/*
	 * 点击硬件键返回上一页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns true, so the key event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
