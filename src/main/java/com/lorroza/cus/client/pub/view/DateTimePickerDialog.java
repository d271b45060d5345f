/*
 * Shows a date picker, a time picker or a combined date-and-time dialog for a view whose text
 * holds the current value, and writes the chosen value back into that view as text. Each mode
 * seeds its picker by parsing the view's text, or, when the text is empty, by moving today by the
 * given number of days. In the combined mode the pickers, the dialog and the formatted string are
 * kept in fields. The change callbacks rebuild the "yyyy-MM-dd HH:mm" string from both pickers and
 * show it as the dialog title, and the positive button copies it into the view. Because those
 * callbacks read the fields, they only work once the combined dialog exists.
 */
package com.lorroza.cus.client.pub.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * 多参数带默认值的日期时间选择器
 * 
 */
public class DateTimePickerDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog alertDialog;
	/**
	 * Latest formatted value; in the combined mode this is what the positive button writes into
	 * the view.
	 */
	private String dateTime;
	private Activity activity;
	
	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}
	
	
	/**
	 * 初始化时间
	 * @param datePicKer
	 * @param timePicker
	 * @param initMinuteChange 初始化后的日期与现在的日期的偏移量(天)
	 * @param timeView
	 */
	public void init(DatePicker datePicKer, TimePicker timePicker, int initMinuteChange, View timeView) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time_str = "";
		if (timeView instanceof EditText) {
			time_str = ((EditText)timeView).getText().toString().trim();
		}else if (timeView instanceof TextView) {
			time_str = ((TextView)timeView).getText().toString().trim();
		}
		System.out.println("time_str>>>>>>>>>>" + time_str);
		Calendar cal = Calendar.getInstance();
		if ("".equals(time_str)) {
			// The offset counts days, as Calendar.DATE: 3 starts three days from now at the
			// current time of day.
			cal.add(Calendar.DATE, initMinuteChange);
		} else {
			try {
				// If the text does not match the pattern, only the stack trace is printed and the
				// calendar keeps the current time without the offset.
				cal.setTime(dateFormat.parse(time_str));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Passing this registers the class as the date listener, so each date change reaches
		// onDateChanged; Calendar months are zero-based, as DatePicker expects.
		datePicKer.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	}
	/**
	 * @param timeView 显示时间的视图
	 * @param keyType 1：年月日 2：时分 其他：年月日时分
	 * @param initMinuteChange 初始日期与当前日期的天数差 	
	 * @return 类型1、2时返回null，已在此方法内进行了时间回显
	 */
	public AlertDialog dateTimePicKDialog(final View timeView, int keyType, int initMinuteChange) {
		LoggerUtils.i("type="+keyType);
		switch (keyType) {
		case 1://年月日
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String time_str = "";
			if (timeView instanceof EditText) {
				time_str = ((EditText)timeView).getText().toString().trim();
			}else if (timeView instanceof TextView) {
				time_str = ((TextView)timeView).getText().toString().trim();
			}
			//时间回显
			Calendar cal = Calendar.getInstance();
			if ("".equals(time_str)) {
				cal.add(Calendar.DATE, initMinuteChange);
			} else {
				try {
					// DateFormat.parse reads only the leading date, so text with a time after it
					// still parses.
					cal.setTime(dateFormat.parse(time_str));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
					Calendar initCalendar = Calendar.getInstance();
					// Values are read back from the picker; the time of day left in the calendar
					// is dropped by the date-only format.
					initCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					dateTime = dateFormat.format(initCalendar.getTime());
					if (timeView instanceof EditText) {
						((EditText)timeView).setText(dateTime);
					}else if (timeView instanceof TextView) {
						((TextView)timeView).setText(dateTime);
					}
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			return null;
		case 2://时分
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String time_str1 = "";
			if (timeView instanceof EditText) {
				time_str1 = ((EditText)timeView).getText().toString().trim();
			}else if (timeView instanceof TextView) {
				time_str1 = ((TextView)timeView).getText().toString().trim();
			}
			//时间回显
			Calendar cal1 = Calendar.getInstance();
			if ("".equals(time_str1)) {
				// Adding days leaves the hour and minute unchanged, so an empty field starts at
				// the current time.
				cal1.add(Calendar.DATE, initMinuteChange);
			} else {
				try {
					// Parsing "HH:mm" sets only hour and minute as far as this dialog is
					// concerned, since only those fields are read below.
					cal1.setTime(timeFormat.parse(time_str1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker _timePicker, int hourOfDay, int minute) {
					Calendar initCalendar = Calendar.getInstance();
					// The date set here does not appear in the HH:mm output; hour 9 and minute 5
					// give "09:05".
					initCalendar.set(1, 2, 5, _timePicker.getCurrentHour(), _timePicker.getCurrentMinute());
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					dateTime = timeFormat.format(initCalendar.getTime());
					if (timeView instanceof EditText) {
						((EditText)timeView).setText(dateTime);
					}else if (timeView instanceof TextView) {
						((TextView)timeView).setText(dateTime);
					}
				}
			}, cal1.get(Calendar.HOUR_OF_DAY), cal1.get(Calendar.MINUTE), true).show();
			return null;
		default://年月日时分	
			//1.定义布局
			LinearLayout ll = new LinearLayout(activity);
			datePicker = new DatePicker(activity);
			timePicker = new TimePicker(activity);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.addView(datePicker, param);
			ll.addView(timePicker, param);
			
			//2.定义并显示初始值
	        init(datePicker, timePicker, initMinuteChange, timeView);
	        
			timePicker.setIs24HourView(true);
			timePicker.setOnTimeChangedListener(this);
			// The positive button writes whatever dateTime holds at click time, which the change
			// callbacks keep current.
			alertDialog = new AlertDialog.Builder(activity).setView(ll).setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (timeView instanceof EditText) {
						((EditText)timeView).setText(dateTime);
					}else if (timeView instanceof TextView) {
						((TextView)timeView).setText(dateTime);
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();

			// Runs once after alertDialog is assigned, because onDateChanged sets its title; this
			// fills dateTime and the title with the initial value, so pressing the button without
			// changing anything writes that value.
			onDateChanged(null, 0, 0, 0);
			return alertDialog;
		}
	}
	
	/**
	 * Time changes reuse onDateChanged, which rereads both pickers, so the arguments are not
	 * needed.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Built from the pickers' current state rather than the arguments, which is why callers
		// may pass null and zeros.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateTime = dateFormat.format(calendar.getTime());
		alertDialog.setTitle(dateTime);
	}

}
