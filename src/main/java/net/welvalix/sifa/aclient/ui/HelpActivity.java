/*
 * Builds an "about" screen. The app version and screen resolution are appended to label texts
 * taken from the layout, and fixed site and hotline values are filled in. Both the options menu
 * item and the back key close the screen.
 */
package net.welvalix.sifa.aclient.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.lorroza.cus.client.pub.util.Config;

import net.welvalix.sifa.aclient.base.BaseActivity;

/**
 * 系统信息展示类
 */
public class HelpActivity extends BaseActivity {
	private TextView activityTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("关于");
		String vername = Config.getVerName(this);

		TextView sversion = (TextView) findViewById(R.id.sversion);
		// Appends to the layout's own label text, so the label's prefix is kept in front of the
		// version name.
		sversion.setText(sversion.getText() + vername);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixel size of the default display, shown after the label as, for example, "1080 * 1920".
		String width = String.valueOf(dm.widthPixels);
		String height = String.valueOf(dm.heightPixels);

		TextView phonesize = (TextView) findViewById(R.id.phonesize);
		phonesize.setText(phonesize.getText().toString() + width + " * "
				+ height);

		TextView website = (TextView) findViewById(R.id.website);
		website.setText("http://portal.example/");

		TextView servicehotline = (TextView) findViewById(R.id.servicehotline);
		servicehotline.setText("0000-00000000");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 1 is the value onOptionsItemSelected checks before closing the screen.
		menu.add(0, 1, 1, "返回登录界面").setIcon(R.drawable.icon_delete);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 1:
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and just closes the activity, so the superclass handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
