/*
 * Builds a centered dialog from a layout resource and theme, sizes its window in
 * density-independent units, and gives access to a message text view that is looked up on first
 * use. The two shorter constructors supply a 180 by 180 size, and the no-argument one also
 * supplies a default layout and theme, before delegating to the full constructor.
 */
package com.lorroza.cus.client.pub.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.welvalix.sifa.aclient.ui.R;

/**
 * 自定义提示框
 */
public class CustomDialog extends Dialog {
	private static int default_width = 180;
	private static int default_height = 180;

	private TextView message;

	public CustomDialog(Context context, int layout, int style) {
		this(context, default_width, default_height, layout, style);
	}

	public CustomDialog(Context context) {
		this(context, default_width, default_height, R.layout.layout_dialog, R.style.Theme_dialog);
	}

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = getDensity(context);
		// Sizes are scaled by screen density and truncated, so the default 180 becomes 360 pixels
		// at density 2.0.
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	public void setMessage(String strMessage) {
		getMessage().setText(strMessage);
	}

	public TextView getMessage() {
		// The view is found once and cached; setContentView in the constructor has already run, so
		// the lookup can succeed.
		if (message == null) {
			message = (TextView) findViewById(droidninja.filepicker.R.id.message);
		}
		return message;
	}
	
	
	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
