/*
 * Shows one support record passed in through the launching Intent. onCreate reads the
 * TSfCorrectWorkInfo extra, turns the work type code into its label and puts hyphens into the
 * compact date. It then fills six text views, blanking each one whose value is null, empty or the
 * literal string "null". Back reopens WorkInfoListActivity.
 */
package net.welvalix.sifa.aclient.adminui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import net.welvalix.sifa.aclient.entity.TSfCorrectWorkInfo;
import net.welvalix.sifa.aclient.ui.R;

/**
 * 帮扶详情
 */
public class WorkInfoDetail extends Activity {

    private TextView tv_helptype;
    private TextView tv_worktime;
    private TextView tv_workname;
    private TextView tv_username;
    private TextView tv_title;
    private TextView tv_content;
    /**
     * Set once from the Intent extra. getCorrectWorkType is called on it without a null check, so
     * the launching Intent must carry the extra under the key tSfCorrectWorkInfo.
     */
    private TSfCorrectWorkInfo tSfCorrectWorkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordkinfodetail);
        tv_helptype = (TextView) findViewById(R.id.vold_helptype);
        tv_worktime = (TextView) findViewById(R.id.vold_worktime);
        tv_workname = (TextView) findViewById(R.id.vold_workname);
        tv_username = (TextView) findViewById(R.id.vold_username);
        tv_title = (TextView) findViewById(R.id.vold_title);
        tv_content = (TextView) findViewById(R.id.vold_content);

        Intent intent = getIntent();
        tSfCorrectWorkInfo = (TSfCorrectWorkInfo) intent.getSerializableExtra("tSfCorrectWorkInfo");
        // 帮教类型
        String correctworktype = tSfCorrectWorkInfo.getCorrectWorkType();
        // Codes 05 through 14 map to labels; any other code, such as 01, is shown as it is.
        if("05".equals(correctworktype)){
            correctworktype = "技能培训";
        }else if("06".equals(correctworktype)){
            correctworktype = "落实低保";
        }else if("07".equals(correctworktype)){
            correctworktype = "落实责任田";
        }else if("08".equals(correctworktype)){
            correctworktype = "指导就业";
        }else if("09".equals(correctworktype)){
            correctworktype = "走访谈心";
        }else if("10".equals(correctworktype)){
            correctworktype = "物质、金钱救助";
        }else if("11".equals(correctworktype)){
            correctworktype = "技术帮扶";
        }else if("12".equals(correctworktype)){
            correctworktype = "就业介绍";
        }else if("13".equals(correctworktype)){
            correctworktype = "法制宣传";
        }else if("14".equals(correctworktype)){
            correctworktype = "监督管理";
        }
        // The literal "null" string counts as missing, which matches how VoluteerApplyInfo sends
        // blank optional fields.
        if(!"null".equals(correctworktype) && null != correctworktype && !"".equals(correctworktype)){
            tv_helptype.setText(correctworktype);
        }else{
            tv_helptype.setText("");
        }

        // 活动时间
        String worktime = tSfCorrectWorkInfo.getWorkTime();
        // A non-empty worktime must hold at least eight characters in year, month, day order. A
        // non-empty value shorter than eight characters throws StringIndexOutOfBoundsException.
        if(!"null".equals(worktime) && null != worktime && !"".equals(worktime)){
            String worktimes = worktime.substring(0,4) + "-" + worktime.substring(4,6) + "-" + worktime.substring(6,8);
            tv_worktime.setText(worktimes);
        }else{
            tv_worktime.setText("");
        }

        // 活动名称
        String workinfoname = tSfCorrectWorkInfo.getWorkInfoName();
        if(!"null".equals(workinfoname) && null != workinfoname && !"".equals(workinfoname)){
            tv_workname.setText(workinfoname);
        }else{
            tv_workname.setText("");
        }

        // 活动人员
        String employeename = tSfCorrectWorkInfo.getEmployeeFileName();
        if(!"null".equals(employeename) && null != employeename && !"".equals(employeename)){
            tv_username.setText(employeename);
        }else{
            tv_username.setText("");
        }

        // 主题
        String theme = tSfCorrectWorkInfo.getTheme();
        // The theme goes into the title view and shows as blank when it was stored as "null".
        if(!"null".equals(theme) && null != theme && !"".equals(theme)){
            tv_title.setText(theme);
        }else{
            tv_title.setText("");
        }

        // 内容
        String content = tSfCorrectWorkInfo.getContent();
        if(!"null".equals(content) && null != content && !"".equals(content)){
            tv_content.setText(content);
        }else{
            tv_content.setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A new WorkInfoListActivity is started before this one finishes, so the list is shown
            // again even if it had been closed.
            Intent intent = new Intent(this,WorkInfoListActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
