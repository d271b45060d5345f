// Stand-in for the Android-PickerView library (not served by any registry here): a date/time dialog from AlertDialog, DatePicker and TimePicker.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows an AlertDialog with a DatePicker (when year, month or day is in the type) and a 24-hour
 * TimePicker (when hour or minute is); the submit button calls onTimeSelect with the chosen date.
 * Fields that are not shown keep the value of the initial date (setDate, else now).
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder b;
    private AlertDialog dialog;

    private TimePickerView(Builder b) {
        this.b = b;
    }

    public void show() {
        // The Holo dialog theme gives the pickers their spinner form.
        AlertDialog.Builder ab = new AlertDialog.Builder(b.context, android.R.style.Theme_Holo_Light_Dialog);
        Context c = ab.getContext();
        final Calendar initial = (Calendar) (b.date != null ? b.date.clone() : Calendar.getInstance());
        boolean[] t = b.type;

        LinearLayout content = new LinearLayout(c);
        content.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker;
        if (t[0] || t[1] || t[2]) {
            datePicker = new DatePicker(c);
            datePicker.setCalendarViewShown(false);
            datePicker.setSpinnersShown(true);
            datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), null);
            hide(datePicker, "year", !t[0]);
            hide(datePicker, "month", !t[1]);
            hide(datePicker, "day", !t[2]);
            content.addView(datePicker);
        } else {
            datePicker = null;
        }
        final TimePicker timePicker;
        if (t[3] || t[4]) {
            timePicker = new TimePicker(c);
            timePicker.setIs24HourView(true);
            timePicker.setHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(initial.get(Calendar.MINUTE));
            hide(timePicker, "hour", !t[3]);
            hide(timePicker, "minute", !t[4]);
            content.addView(timePicker);
        } else {
            timePicker = null;
        }

        ab.setTitle(b.titleText)
                .setView(content)
                .setNegativeButton(b.cancelText, null)
                .setPositiveButton(b.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = (Calendar) initial.clone();
                        if (datePicker != null) {
                            datePicker.clearFocus();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (timePicker != null) {
                            timePicker.clearFocus();
                            chosen.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                            chosen.set(Calendar.MINUTE, timePicker.getMinute());
                        }
                        if (b.listener != null) {
                            b.listener.onTimeSelect(chosen.getTime(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                        }
                    }
                });
        dialog = ab.create();
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        dialog.show();
    }

    /** Hides one spinner of a picker, found by its framework id (year, month, day, hour, minute). */
    private static void hide(View picker, String idName, boolean hide) {
        if (!hide) {
            return;
        }
        int id = Resources.getSystem().getIdentifier(idName, "id", "android");
        View v = id == 0 ? null : picker.findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String cancelText = "Cancel";
        private String submitText = "OK";
        private String titleText;
        private boolean cyclic;
        private boolean centerLabel;
        private Calendar date;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** {year, month, day, hour, minute, second}: which fields the picker shows. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        /** Recorded only: the spinners always wrap. */
        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** Recorded only: the spinners have no unit labels. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
