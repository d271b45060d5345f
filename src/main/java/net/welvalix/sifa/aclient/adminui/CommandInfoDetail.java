/*
 * Shows one supervision report, read-only, from the bundle the list screen puts under
 * "tSfSuperviseFeedBack". Each field is copied into its TextView, with null, empty and the text
 * "null" all shown as blank. It then asks loadFileList for files tied to the record's ID. The
 * status bar styling set in onCreate is released in onDestroy.
 */
package net.welvalix.sifa.aclient.adminui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorroza.cus.client.pub.ui.MediaParent;
import com.gyf.barlibrary.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;

public class CommandInfoDetail extends MediaParent {
	private Bundle tSfSuperviseFeedBack;
	private TextView tv_adminName;
	private TextView tv_befeedName;
	private TextView tv_feedTime;
	private TextView tv_receiveRecord;
	private TextView tv_title;
	private TextView tv_content;
	private TextView mobile;
	private TextView type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.commandinfodetail,
				1, 10);

		ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

		tv_adminName = (TextView) findViewById(R.id.cmd_adminname);
		tv_befeedName = (TextView) findViewById(R.id.cmd_befeedname);
		tv_feedTime = (TextView) findViewById(R.id.cmd_applytime);
		tv_receiveRecord = (TextView) findViewById(R.id.cmd_receiverecord);
		tv_title = (TextView) findViewById(R.id.cmd_title);
		tv_content = (TextView) findViewById(R.id.cmd_content);
		type=(TextView)findViewById(R.id.type);
		mobile=(TextView)findViewById(R.id. mobile);
		// The caller must supply this extra; if the bundle is null, the next getString throws.
		tSfSuperviseFeedBack = getIntent().getBundleExtra("tSfSuperviseFeedBack");
		String adminname = tSfSuperviseFeedBack.getString("WORKINFONAME");
		// The literal text "null" is treated like a missing value so it is never displayed.
		if (!"null".equals(adminname) && adminname != null
				&& !"".equals(adminname)) {
			tv_adminName.setText(adminname);
		} else {
			tv_adminName.setText("");
		}
		String befeedname = tSfSuperviseFeedBack.getString("EMPLOYEEFILENAME");
		if (!"null".equals(befeedname) && befeedname != null
				&& !"".equals(befeedname)) {
			tv_befeedName.setText(befeedname);
		} else {
			tv_befeedName.setText("");
		}

		String feedTime = tSfSuperviseFeedBack.getString("FEED_BACK_TIME_NEW");
		if (feedTime != null && !"null".equals(feedTime)
				&& !"".equals(feedTime)) {
			tv_feedTime.setText(feedTime);
		} else {
			tv_feedTime.setText("");
		}

		String receiverecord = tSfSuperviseFeedBack.getString("RECEIVE_PERSON");
		if (!"null".equals(receiverecord) && receiverecord != null
				&& !"".equals(receiverecord)) {
			tv_receiveRecord.setText(receiverecord);
		} else {
			tv_receiveRecord.setText("");
		}

		String title = tSfSuperviseFeedBack.getString("TITLE");
		if (!"null".equals(title) && title != null && !"".equals(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setText("");
		}

		String content = tSfSuperviseFeedBack.getString("CONTENT");
		if (!"null".equals(content) && content != null && !"".equals(content)) {
			tv_content.setText(content);
		} else {
			tv_content.setText("");
		}
		
		String jgType=tSfSuperviseFeedBack.getString("JGTYPE");
		if (jgType != null && !"null".equals(jgType)
				&& !"".equals(jgType)) {
			type.setText(jgType);
		} else {
			type.setText("");
		}
		String jgPhone=tSfSuperviseFeedBack.getString("JGPHONE");
		if (jgPhone != null && !"null".equals(jgPhone)
				&& !"".equals(jgPhone)) {
			mobile.setText(jgPhone);
		} else {
			mobile.setText("");
		}

		// The record's ID goes in as OBJID, as the Object stored in the bundle, for the inherited
		// loadFileList.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OBJID", tSfSuperviseFeedBack.get("ID"));
		loadFileList(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommandInfoDetail.this.finish();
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
