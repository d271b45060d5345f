/*
 * Shows one quarterly assessment record, passed in by QuarterAssessActivity as the info Bundle,
 * with one TextView per field. onCreate styles the status bar and looks up every view. For each
 * key it then shows the string, or an empty text when the value is missing or is the literal text
 * null. The three opinion fields also turn red when they hold a value, and onDestroy releases the
 * ImmersionBar state set up in onCreate.
 */
package net.welvalix.sifa.aclient.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;

public class QuarterAssessDetail extends AppCompatActivity {
    /**
     * Header fields, shown from EMPLOYEE_NAME, APPLICAT_TIME, START_DATE, END_DATE and CHECK_TIME.
     */
    private TextView applicat, applicatTime, startDatetext, endDatetext, checktimetext;
    /**
     * Score fields, each named after the ITEM key it shows, e.g. item18_4scoretext holds ITEM18_4.
     */
    private TextView item10scoretext, item18_4scoretext, item12_21scoretext, item10_20scoretext, item10_22scoretext;
    private TextView item24scoretext, item18scoretext, item36scoretext, item12scoretext;
    /**
     * Shown from OTHER_SCORE, OTHER_SCORE_REASON and DIRECTION respectively.
     */
    private TextView otherScoretext, getScorecausetext, directiontext;
    /**
     * Opinion texts that turn red when filled; the next line holds the values of JUDICIAL_NAME and
     * CORR_WORKER_NAME.
     */
    private TextView judicialView_text, corrWorkerView_text, townLeaderView_text;
    private TextView judicialName_text, corrWorkerName_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quarterassessdetail);
        // Sets a white status bar with dark icons so they stay visible; the matching release is in
        // onDestroy.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        // Every id must exist in the quarterassessdetail layout, because each view is used below
        // without a null check.
        applicat = (TextView) findViewById(R.id.applicat);
        applicatTime = (TextView) findViewById(R.id.applicatTime);
        startDatetext = (TextView) findViewById(R.id.startDatetext);
        endDatetext = (TextView) findViewById(R.id.endDatetext);
        checktimetext = (TextView) findViewById(R.id.checktimetext);
        item10scoretext = (TextView) findViewById(R.id.item10scoretext);
        item18_4scoretext = (TextView) findViewById(R.id.item18_4scoretext);
        item12_21scoretext = (TextView) findViewById(R.id.item12_21scoretext);
        item10_20scoretext = (TextView) findViewById(R.id.item10_20scoretext);
        item10_22scoretext = (TextView) findViewById(R.id.item10_22scoretext);
        item24scoretext = (TextView) findViewById(R.id.item24scoretext);
        item18scoretext = (TextView) findViewById(R.id.item18scoretext);
        item36scoretext = (TextView) findViewById(R.id.item36scoretext);
        item12scoretext = (TextView) findViewById(R.id.item12scoretext);
        otherScoretext = (TextView) findViewById(R.id.otherScoretext);
        getScorecausetext = (TextView) findViewById(R.id.getScorecausetext);
        directiontext = (TextView) findViewById(R.id.directiontext);
        judicialView_text = (TextView) findViewById(R.id.judicialView_text);
        corrWorkerView_text = (TextView) findViewById(R.id.corrWorkerView_text);
        townLeaderView_text = (TextView) findViewById(R.id.townLeaderView_text);
        judicialName_text = (TextView) findViewById(R.id.judicialName_text);
        corrWorkerName_text = (TextView) findViewById(R.id.corrWorkerName_text);

        // The info extra is required: without it bundle is null and the first getString throws
        // NullPointerException. Its keys are the column names of one row from the list query.
        Bundle bundle = this.getIntent().getBundleExtra("info");
        String employeeNameValue = bundle.getString("EMPLOYEE_NAME");
        // Treats the literal string null like a missing key, so both cases show an empty field
        // instead of the word null.
        if ("null".equals(employeeNameValue) || employeeNameValue == null) {
            applicat.setText("");
        } else {
            applicat.setText(employeeNameValue);
        }
        // Same rule as above; every text field in this method follows this pattern of blank on
        // null or the text null, otherwise the value as sent.
        String applicatTimeValue = bundle.getString("APPLICAT_TIME");
        if ("null".equals(applicatTimeValue) || applicatTimeValue == null) {
            applicatTime.setText("");
        } else {
            applicatTime.setText(applicatTimeValue);
        }
        // Period dates are shown exactly as received, with no parsing or formatting.
        String startDateValue = bundle.getString("START_DATE");
        if ("null".equals(startDateValue) || startDateValue == null) {
            startDatetext.setText("");
        } else {
            startDatetext.setText(startDateValue);
        }
        String endDateValue = bundle.getString("END_DATE");
        if ("null".equals(endDateValue) || endDateValue == null) {
            endDatetext.setText("");
        } else {
            endDatetext.setText(endDateValue);
        }
        String checkTimeValue = bundle.getString("CHECK_TIME");
        if ("null".equals(checkTimeValue) || checkTimeValue == null) {
            checktimetext.setText("");
        } else {
            checktimetext.setText(checkTimeValue);
        }
        // The score keys are read in a different order than the views are declared, but each key
        // still goes to its own matching view.
        String item10Value = bundle.getString("ITEM10");
        if ("null".equals(item10Value) || item10Value == null) {
            item10scoretext.setText("");
        } else {
            item10scoretext.setText(item10Value);
        }
        String item24Value = bundle.getString("ITEM24");
        if ("null".equals(item24Value) || item24Value == null) {
            item24scoretext.setText("");
        } else {
            item24scoretext.setText(item24Value);
        }
        String item18Value = bundle.getString("ITEM18");
        if ("null".equals(item18Value) || item18Value == null) {
            item18scoretext.setText("");
        } else {
            item18scoretext.setText(item18Value);
        }
        String item36Value = bundle.getString("ITEM36");
        if ("null".equals(item36Value) || item36Value == null) {
            item36scoretext.setText("");
        } else {
            item36scoretext.setText(item36Value);
        }
        String item12Value = bundle.getString("ITEM12");
        if ("null".equals(item12Value) || item12Value == null) {
            item12scoretext.setText("");
        } else {
            item12scoretext.setText(item12Value);
        }
        // The suffixed keys such as ITEM18_4 are separate entries from ITEM18 and fill their own
        // views.
        String item18_4Value = bundle.getString("ITEM18_4");
        if ("null".equals(item18_4Value) || item18_4Value == null) {
            item18_4scoretext.setText("");
        } else {
            item18_4scoretext.setText(item18_4Value);
        }
        String item12_21Value = bundle.getString("ITEM12_21");
        if ("null".equals(item12_21Value) || item12_21Value == null) {
            item12_21scoretext.setText("");
        } else {
            item12_21scoretext.setText(item12_21Value);
        }
        String item10_20Value = bundle.getString("ITEM10_20");
        if ("null".equals(item10_20Value) || item10_20Value == null) {
            item10_20scoretext.setText("");
        } else {
            item10_20scoretext.setText(item10_20Value);
        }
        String item10_22Value = bundle.getString("ITEM10_22");
        if ("null".equals(item10_22Value) || item10_22Value == null) {
            item10_22scoretext.setText("");
        } else {
            item10_22scoretext.setText(item10_22Value);
        }
        // OTHER_SCORE fills otherScoretext, and OTHER_SCORE_REASON below fills getScorecausetext,
        // whose name differs from its key.
        String otherScoreValue = bundle.getString("OTHER_SCORE");
        if ("null".equals(otherScoreValue) || otherScoreValue == null) {
            otherScoretext.setText("");
        } else {
            otherScoretext.setText(otherScoreValue);
        }
        String otherScoreCauseValue = bundle.getString("OTHER_SCORE_REASON");
        if ("null".equals(otherScoreCauseValue) || otherScoreCauseValue == null) {
            getScorecausetext.setText("");
        } else {
            getScorecausetext.setText(otherScoreCauseValue);
        }
        String directionValue = bundle.getString("DIRECTION");
        if ("null".equals(directionValue) || directionValue == null) {
            directiontext.setText("");
        } else {
            directiontext.setText(directionValue);
        }
        // Unlike the fields above, a present opinion is also colored red; the color is set only in
        // this branch, so an empty opinion keeps the layout's own color.
        String judicialViewValue = bundle.getString("JUDICIAL_VIEW");
        if ("null".equals(judicialViewValue) || judicialViewValue == null) {
            judicialView_text.setText("");
        } else {
            judicialView_text.setText(judicialViewValue);
            judicialView_text.setTextColor(Color.RED);
        }
        String corrWorkerViewValue = bundle.getString("CORR_WORKER_VIEW");
        if ("null".equals(corrWorkerViewValue) || corrWorkerViewValue == null) {
            corrWorkerView_text.setText("");
        } else {
            corrWorkerView_text.setText(corrWorkerViewValue);
            corrWorkerView_text.setTextColor(Color.RED);
        }
        // Same red-when-present rule as the two opinions above.
        String townLeaderViewValue = bundle.getString("TOWN_LEADER_VIEW");
        if ("null".equals(townLeaderViewValue) || townLeaderViewValue == null) {
            townLeaderView_text.setText("");
        } else {
            townLeaderView_text.setText(townLeaderViewValue);
            townLeaderView_text.setTextColor(Color.RED);
        }
        // The name fields go back to the plain rule, with no color change.
        String judicialNameValue = bundle.getString("JUDICIAL_NAME");
        if ("null".equals(judicialNameValue) || judicialNameValue == null) {
            judicialName_text.setText("");
        } else {
            judicialName_text.setText(judicialNameValue);
        }
        String corrWorkerNameValue = bundle.getString("CORR_WORKER_NAME");
        if ("null".equals(corrWorkerNameValue) || corrWorkerNameValue == null) {
            corrWorkerName_text.setText("");
        } else {
            corrWorkerName_text.setText(corrWorkerNameValue);
        }
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and consumes the key; because QuarterAssessActivity finished
        // itself when opening this one, the list is not shown again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            QuarterAssessDetail.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the ImmersionBar set up in onCreate, after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
}
