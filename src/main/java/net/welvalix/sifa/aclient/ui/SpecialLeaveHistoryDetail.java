/*
 * Shows one leave record whose fields arrive as strings in the "info" bundle extra of the
 * launching intent. onCreate styles the status bar, looks up the text views, and turns the three
 * date fields from eight packed digits into dash-separated form. It then fills every view,
 * painting a non-blank check result red. The back key closes the screen, and onDestroy releases
 * the status-bar state set up in onCreate.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;

public class SpecialLeaveHistoryDetail extends AppCompatActivity {
	private TextView userName,checkResult,outTime,outOrganization,startTime,
	organizationAddress,organizationTel,endtime,leaveReason,sleaveId,c_goouttype_text;
	private String soutTime,sstartTime,s_endtime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialleavehistorydetail);

		ImmersionBar.with(this)
				.statusBarDarkFont(true)
				.statusBarColor(R.color.white)
				.init();

		userName = (TextView) findViewById(R.id.s_name_text);
		checkResult= (TextView) findViewById(R.id.s_check_text);
		outTime = (TextView) findViewById(R.id.out_time_text);
		outOrganization = (TextView) findViewById(R.id.s_unit_text);
		startTime = (TextView) findViewById(R.id.s_time_text);
		organizationAddress = (TextView) findViewById(R.id.s_address_text);
		organizationTel = (TextView) findViewById(R.id.s_phone_text);
		endtime = (TextView) findViewById(R.id.s_endtime_text);
		leaveReason = (TextView) findViewById(R.id.s_cause_text);
		c_goouttype_text = (TextView) findViewById(R.id.c_goouttype_text);

		Intent intent = this.getIntent();
		// Each lookup fetches the "info" bundle again, so the intent must carry that bundle or
		// getString is called on null and throws NullPointerException.
		soutTime = intent.getBundleExtra("info").getString("outTime");
		sstartTime=intent.getBundleExtra("info").getString("startTime");
		s_endtime=intent.getBundleExtra("info").getString("endTime");

		// A non-null date is split by position into 4, 2 and 2 characters, so "12345678" becomes
		// "1234-56-78". A non-null value shorter than eight characters makes substring throw
		// StringIndexOutOfBoundsException.
		if(soutTime!=null)
		{
			soutTime = soutTime.substring(0, 4) + "-"
					+ soutTime.substring(4, 6) + "-"
					+ soutTime.substring(6, 8);
		}
		if(sstartTime!=null)
		{
			sstartTime = sstartTime.substring(0, 4) + "-"
					+ sstartTime.substring(4, 6) + "-"
					+ sstartTime.substring(6, 8);
		}
		if(s_endtime!=null)
		{
			s_endtime = s_endtime.substring(0, 4) + "-"
					+ s_endtime.substring(4, 6) + "-"
					+ s_endtime.substring(6, 8);
		}
		userName.setText(intent.getBundleExtra("info").getString("userName"));
		String checkresultText = intent.getBundleExtra("info").getString("checkResult");

		// The literal text "null" is treated like a missing or empty value and blanks the view.
		// Only a real result is shown, and it is shown in red.
		if("null".equals(checkresultText)||checkresultText==null||"".equals(checkresultText))
		{
			checkResult.setText("");
		}
		else {
			checkResult.setText(checkresultText);
			checkResult.setTextColor(Color.RED);
		}

		outTime.setText(soutTime);
		outOrganization.setText(intent.getBundleExtra("info").getString("outOrganization"));
		organizationAddress.setText(intent.getBundleExtra("info").getString("organizationAddress"));
		startTime.setText(sstartTime);
		organizationTel.setText(intent.getBundleExtra("info").getString("organizationTel"));
		leaveReason.setText(intent.getBundleExtra("info").getString("leaveReason"));
		endtime.setText(s_endtime);
		c_goouttype_text.setText(intent.getBundleExtra("info").getString("gooutTypeName"));
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns true to consume the event. Every other key gets
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the ImmersionBar.with(this) setup in onCreate so the bar state tied to this
		// activity is released.
		ImmersionBar.with(this).destroy();
	}
}
