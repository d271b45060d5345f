/*
 * Shows the details of one record fetched by id. onCreate must run initView, initHandler and
 * initData in that order. The views must exist before the reply is handled, and mHandler must
 * exist before initData hands it to the request. The request carries the id plus a company id
 * taken from the launching Intent or from CrashApplication's stored user info. On a reply with
 * what code 1, the handler fills the text views from the first row of LIST and colours the status
 * by STATUS. It hides each optional label/value pair whose field is empty, and shows or hides the
 * attachment list depending on ATTACHMENTLIST.
 */
package net.welvalix.sifa.aclient.sp.ui.approval;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.view.AttachmentShowListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class XzInfoActivity extends BaseActivity {

    private TextView activityTitle;
    private Handler mHandler;

    private TextView tvName;
    private TextView tvStatu;
    private TextView tvSex;
    private TextView tvSfs;
    private TextView tvRjTimeTitle;
    private TextView tvRjTime;
    private TextView tvZm;
    private TextView tvYpxq;
    private TextView tvXqqzTitle;
    private TextView tvXqqz;
    private TextView tvSqjzType;
    private TextView tvSqjzTime;
    private TextView tvJcType;
    private TextView tvJcyj;
    private TextView tvJcss;
    private TextView tvSfsIdeaTitle;
    private TextView tvSfsIdea;
    private TextView tvSfjIdeaTitle;
    private TextView tvSfjIdea;
    private TextView tvJzIdeaTitle;
    private TextView tvJzIdea;
    private TextView tvJcbhTitle;
    private TextView tvJcbh;

    private AttachmentShowListView fileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xz_info);
        initView();
        initHandler();
        initData();
    }


    /**
     * 初始化控件
     */
    private void initView() {

        // The caller must supply the "title" extra; it is used directly, with no fallback.
        String title = getIntent().getStringExtra("title");

        activityTitle = findViewById(R.id.activity_title);
        // The suffix is added only when the title does not already contain it, so "X" becomes
        // "X详情" while "X详情" is shown unchanged.
        if (title.contains("详情")) {
            activityTitle.setText(title);
        } else {
            activityTitle.setText(title + "详情");
        }

        tvName = findViewById(R.id.tv_name);
        tvStatu = findViewById(R.id.tv_statu);
        tvSex = findViewById(R.id.tv_sex);
        tvSfs = findViewById(R.id.tv_sfs);
        tvRjTimeTitle = findViewById(R.id.tv_rj_time_title);
        tvRjTime = findViewById(R.id.tv_rj_time);
        tvZm = findViewById(R.id.tv_zm);
        tvYpxq = findViewById(R.id.tv_ypxq);
        tvXqqzTitle = findViewById(R.id.tv_xqqz_title);
        tvXqqz = findViewById(R.id.tv_xqqz);
        tvSqjzType = findViewById(R.id.tv_sqjz_type);
        tvSqjzTime = findViewById(R.id.tv_sqjz_time);
        tvJcType = findViewById(R.id.tv_jc_type);
        tvJcyj = findViewById(R.id.tv_jcyj);
        tvJcss = findViewById(R.id.tv_jcss);
        tvSfsIdeaTitle = findViewById(R.id.tv_sfs_idea_title);
        tvSfsIdea = findViewById(R.id.tv_sfs_idea);
        tvSfjIdeaTitle = findViewById(R.id.tv_sfj_idea_title);
        tvSfjIdea = findViewById(R.id.tv_sfj_idea);
        tvJzIdeaTitle = findViewById(R.id.tv_jz_idea_title);
        tvJzIdea = findViewById(R.id.tv_jz_idea);
        fileList = findViewById(R.id.file_list);

        tvJcbh = findViewById(R.id.tv_jcbh);
        tvJcbhTitle = findViewById(R.id.tv_jcbh_title);

        // The check-code and INDATE pairs start hidden, so they stay hidden unless a reply row has
        // a non-empty value for them, including when no row arrives at all.
        tvJcbhTitle.setVisibility(View.GONE);
        tvJcbh.setVisibility(View.GONE);

        tvRjTimeTitle.setVisibility(View.GONE);
        tvRjTime.setVisibility(View.GONE);

    }


    /**
     * 初始化Handler
     * 拿到相应的数据之后
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // Only what code 1 is handled, matching the code initData passes to loadData; any
                // other message is ignored.
                if (msg.what != 1) {
                    return;
                }
                PubData result = (PubData) msg.obj;

                // A code other than "00" counts as failure: a toast is shown and the views keep
                // their layout defaults.
                if (result == null || !result.getCode().equals("00")) {
                    ToastUtil.showMsg2Bottom(XzInfoActivity.this, "接口请求错误");
                    return;
                }

                Map<String, Object> resultMap = result.getData();

                // Both entries are cast unchecked to lists of string-keyed maps; either may be
                // absent, which is handled by the null checks further down.
                List<Map<String, Object>> data = (List<Map<String, Object>>) resultMap.get("LIST");
                List<Map<String, Object>> fileDatas = (List<Map<String, Object>>) resultMap.get("ATTACHMENTLIST");

                if (data != null && data.size() > 0) {
                    // Only the first row is displayed; any further rows in LIST are ignored.
                    Map<String, Object> map = data.get(0);

                    tvName.setText((String) map.get("EMPLOYEENAME"));
                    tvStatu.setText((String) map.get("PUNISHSTATUS"));

                    String statu = (String) map.get("STATUS");

                    // The status text comes from PUNISHSTATUS, but its colour is chosen by the
                    // separate STATUS code; "03" and "05" share a colour, and any other value
                    // keeps the colour the view already had.
                    switch (statu) {
                        case "01":
                            tvStatu.setTextColor(getResources().getColor(R.color.dsh));
                            break;
                        case "02":
                            tvStatu.setTextColor(getResources().getColor(R.color.shz));
                            break;
                        case "03":
                        case "05":
                            tvStatu.setTextColor(getResources().getColor(R.color.shtg));
                            break;
                        case "04":
                            tvStatu.setTextColor(getResources().getColor(R.color.shbtg));
                            break;
                    }


                    tvSex.setText((String) map.get("SEX"));
                    tvSfs.setText((String) map.get("DEPTNAME"));

                    String init = (String) map.get("INDATE");
                    // A null or empty INDATE hides both the value and its title; otherwise both
                    // are made visible with the date text.
                    if (init == null || init.equals("")) {
                        tvRjTime.setVisibility(View.GONE);
                        tvRjTimeTitle.setVisibility(View.GONE);
                    } else {
                        tvRjTime.setText(init);
                        tvRjTime.setVisibility(View.VISIBLE);
                        tvRjTimeTitle.setVisibility(View.VISIBLE);
                    }

                    tvZm.setText((String) map.get("CRIME"));
                    tvYpxq.setText((String) map.get("TERMORIGINALLY"));
                    String starTime = (String) map.get("TERMSTARTDATE");
                    String endTime = (String) map.get("TERMENDDATE");

                    // The term row is hidden only when both ends are empty; if just one is present
                    // the other prints blank, e.g. start "A" and end null give "自 A 起  至  止".
                    if ((starTime == null || starTime.equals("")) && (endTime == null || endTime.equals(""))) {

                        tvXqqzTitle.setVisibility(View.GONE);
                        tvXqqz.setVisibility(View.GONE);

                    } else {
                        tvXqqz.setText("自 " + (starTime == null ? "" : starTime) + " 起  至 " + (endTime == null ? "" : endTime) + " 止");

                        tvXqqzTitle.setVisibility(View.VISIBLE);
                        tvXqqz.setVisibility(View.VISIBLE);
                    }


                    tvSqjzType.setText((String) map.get("EXECUTETYPE"));
                    String sqStartTime = (String) map.get("STARTDATE");
                    String sqEndTime = (String) map.get("ENDDATE");

                    // Unlike the term row, this period row is always shown; with both ends null it
                    // reads "自  起  至  止".
                    tvSqjzTime.setText("自 " + (sqStartTime == null ? "" : sqStartTime) + " 起  至 " + (sqEndTime == null ? "" : sqEndTime) + " 止");
                    tvJcType.setText((String) map.get("CLASSES"));
                    tvJcyj.setText((String) map.get("ACCORDING"));
                    tvJcss.setText((String) map.get("ACCORDING2"));

                    // Each of the next four optional fields follows the same rule: its value and
                    // title are shown only when the string is non-null and non-empty, otherwise
                    // both are hidden.
                    String str = (String) map.get("JUDICIAL_VIEW");
                    if (str != null && !str.equals("")) {
                        tvSfsIdea.setText(str);
                        tvSfsIdea.setVisibility(View.VISIBLE);
                        tvSfsIdeaTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvSfsIdea.setVisibility(View.GONE);
                        tvSfsIdeaTitle.setVisibility(View.GONE);
                    }

                    str = (String) map.get("CITY_CORR_LEADER_VIEW");
                    if (str != null && !str.equals("")) {
                        tvSfjIdeaTitle.setVisibility(View.VISIBLE);
                        tvSfjIdea.setVisibility(View.VISIBLE);
                        tvSfjIdea.setText(str);
                    } else {
                        tvSfjIdeaTitle.setVisibility(View.GONE);
                        tvSfjIdea.setVisibility(View.GONE);
                    }

                    str = (String) map.get("SFJ_CORR_LEADER_VIEW");
                    if (str != null && !str.equals("")) {
                        tvJzIdea.setVisibility(View.VISIBLE);
                        tvJzIdeaTitle.setVisibility(View.VISIBLE);
                        tvJzIdea.setText(str);
                    } else {
                        tvJzIdea.setVisibility(View.GONE);
                        tvJzIdeaTitle.setVisibility(View.GONE);
                    }

                    // A non-empty CHECK_CODE is the only way the check-code pair hidden in
                    // initView becomes visible.
                    str = (String) map.get("CHECK_CODE");
                    if (str != null && !str.equals("")) {
                        tvJcbh.setText(str);
                        tvJcbh.setVisibility(View.VISIBLE);
                        tvJcbhTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvJcbh.setVisibility(View.GONE);
                        tvJcbhTitle.setVisibility(View.GONE);
                    }

                } else {
                    // Having no row only triggers a toast; the attachment list below is still
                    // processed from the same reply.
                    ToastUtil.showMsg2Bottom(XzInfoActivity.this, "未找到数据信息");
                }

                // Attachments are shown independently of LIST, so a reply with no rows can still
                // display files.
                if (fileDatas != null && fileDatas.size() > 0) {
                    fileList.setVisibility(View.VISIBLE);
                    fileList.setSp(true);
                    fileList.listAttachment(fileDatas);
                } else {
                    fileList.setVisibility(View.GONE);
                }


            }
        };
    }

    /**
     * 获取数据
     */
    private void initData() {

        String id = getIntent().getStringExtra("id");

        // Defaults to false when the extra is absent, in which case the company id comes from the
        // stored user info.
        boolean isEmp = getIntent().getBooleanExtra("isEmp", false);


        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("QID", id);
        if (isEmp) {
            String comID = getIntent().getStringExtra("com_id");
            reqMap.put("ICOMID", comID);
        } else {
            reqMap.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        }


        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // Passes mHandler with what code 1, the only code the handler accepts, so this call must
        // follow initHandler.
        service.loadData(reqMap, "SF_2021_PKS.XZBP_SINGLE", mHandler, 1);

    }
}
