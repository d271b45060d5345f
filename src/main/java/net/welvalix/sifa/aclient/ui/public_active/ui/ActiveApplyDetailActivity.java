/*
 * Loads one application by the "id" extra and fills the read-only fields from the returned map.
 * The request goes out at the end of onCreate. The reply arrives later in mHandler with code 1 and
 * is shown, or its error is toasted.
 */
package net.welvalix.sifa.aclient.ui.public_active.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 一条公益活动申请的详情（按 "id" 查询）：基地、负责人、起止时间、申请时间与审批结果。
 */
public class ActiveApplyDetailActivity extends BaseActivity {
    private TextView activityTitle, tvBaseName, tvContact, tvStartTime, tvEndTime, tvApplyTime, tvState, tvIdea, tvLead;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_apply_detail);
        initView();
        initHandler();
        // Must follow initHandler, because getData passes mHandler to loadData and would otherwise
        // pass null.
        getData(getIntent().getStringExtra("id"));
    }

    private void initView() {
        activityTitle = findViewById(R.id.activity_title);
        tvBaseName = findViewById(R.id.tv_base_name);
        tvContact = findViewById(R.id.tv_contact);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvApplyTime = findViewById(R.id.tv_apply_time);
        tvState = findViewById(R.id.tv_state);
        tvIdea = findViewById(R.id.tv_idea);
        tvLead = findViewById(R.id.tv_lead);
        activityTitle.setText("公益活动申请详情");
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    PubData pd = (PubData) msg.obj;
                    // Fields are only filled when the code is "00" and a data map came back. A
                    // success code with no data shows a toast instead, and since pd is not null,
                    // its message is used.
                    if (pd != null && "00".equals(pd.getCode()) && pd.getData() != null) {
                        Map<String, Object> map = pd.getData();
                        tvBaseName.setText(text(map, "BASE_NAME"));
                        // If either key is missing, text() turns it into an empty string, so the
                        // parentheses still show with nothing beside them.
                        tvContact.setText(text(map, "HEADER_MAN") + " ( " + text(map, "HEADER_TEL") + " )");
                        tvStartTime.setText(text(map, "STARTDATE"));
                        tvEndTime.setText(text(map, "ENDDATE"));
                        tvApplyTime.setText(text(map, "OPERDATE"));
                        tvState.setText(text(map, "SPSTATE"));
                        tvIdea.setText(text(map, "SP_CONTENT"));
                        tvLead.setText(text(map, "SPUSERNAME"));
                    } else {
                        ToastUtil.showMsg2Bottom(ActiveApplyDetailActivity.this, pd == null ? "请求异常" : pd.getMsg());
                    }
                }
            }
        };
    }

    /** 空字段显示为空文本，而不是 "null" */
    private static String text(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A missing "id" extra reaches here as null, and the request is sent with a null QID.
     */
    private void getData(String id) {
        Map<String, Object> param = new HashMap<>();
        param.put("QID", id);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(param,
                "SF_CLIENT_PUBLIC_PKS.QUERY_PUBLIC_APPLY_INFO", mHandler, 1);
    }
}
