/*
 * Reads the chosen base from the Intent, lets the user pick a start and an end time, and sends
 * both times with the user and base IDs to the server. The reply comes back asynchronously through
 * mHandler with what set to 1, the same code passed to loadData. The handler then toasts the
 * result, and on success it posts the refresh event and closes the screen.
 */
package net.welvalix.sifa.aclient.ui.public_active.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActiveApplyListBean;
import net.welvalix.sifa.aclient.ui.public_active.event.ActiveApplyEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请到所选基地参加公益活动：显示基地信息，选择开始与结束时间后提交。
 * 提交成功后发出 ActiveApplyEvent，我的申请列表随之刷新。
 */
public class ActiveApplyActivity extends BaseActivity implements View.OnClickListener {
    private TextView activityTitle, tvBaseName, tvContact, tvAddress, tvStartTime, tvEndTime, commit;
    /**
     * Cast from the "data" extra. initView dereferences it right away, so the caller must always
     * supply it.
     */
    private PublicActiveApplyListBean bean;
    /**
     * Created in initHandler before any click can reach commit, so loadData never receives a null
     * handler.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_apply);
        // 由 PublicActiveApplyListActivity 传入所选基地
        bean = (PublicActiveApplyListBean) getIntent().getSerializableExtra("data");
        initView();
        initHandler();
    }

    private void initView() {
        activityTitle = findViewById(R.id.activity_title);
        tvBaseName = findViewById(R.id.tv_base_name);
        tvContact = findViewById(R.id.tv_contact);
        tvAddress = findViewById(R.id.tv_address);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        commit = findViewById(R.id.commit);

        activityTitle.setText("公益活动申请");
        tvBaseName.setText(bean.getTitle());
        tvContact.setText(bean.getName() + " ( " + bean.getMobile() + " )");
        tvAddress.setText(bean.getAddress());

        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread, so the replies can touch views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    PubData pd = (PubData) msg.obj;
                    // "00" is the server's success code; a null PubData and any other code both
                    // fall to the error toast.
                    if (pd != null && "00".equals(pd.getCode())) {
                        ToastUtil.showMsg2Bottom(ActiveApplyActivity.this, "申请成功");
                        // The event is posted before finish so the list screen reloads while this
                        // screen closes.
                        EventBus.getDefault().post(new ActiveApplyEvent(true));
                        finish();
                    } else {
                        // With no reply object there is no server message to show, so fixed text
                        // is used instead.
                        ToastUtil.showMsg2Bottom(ActiveApplyActivity.this, pd == null ? "申请失败，请重新申请" : pd.getMsg());
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The two time fields share selectTime and differ only in which TextView receives the
        // picked value.
        switch (v.getId()) {
            case R.id.tv_start_time:
                selectTime(tvStartTime);
                break;
            case R.id.tv_end_time:
                selectTime(tvEndTime);
                break;
            case R.id.commit:
                commit();
                break;
        }
    }

    private void commit() {
        String startTime = tvStartTime.getText().toString();
        // Only a value picked in selectTime fills these fields, so empty text means no time was
        // chosen.
        if (startTime.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请选择开始时间");
            return;
        }
        String endTime = tvEndTime.getText().toString();
        if (endTime.equals("")) {
            ToastUtil.showMsg2Bottom(this, "请选择结束时间");
            return;
        }
        // 两个时间同为 yyyy-MM-dd HH:mm，按文本比较即按时间先后比较
        if (endTime.compareTo(startTime) <= 0) {
            ToastUtil.showMsg2Bottom(this, "结束时间必须晚于开始时间");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The user and company IDs come from the locally stored login info, not from this screen.
        params.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("QCOM_ID", CrashApplication.getDb().getUserInfo().getCompId());
        params.put("QBASE_ID", bean.getId());
        params.put("QSTART_TIME", startTime);
        params.put("QEND_TIME", endTime);
        // This runs asynchronously; the result arrives later in mHandler.handleMessage as message
        // 1.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params,
                "SF_CLIENT_PUBLIC_PKS.SAVE_PUBLIC_APPLY", mHandler, 1);
    }

    /**
     * Writes the picked time into target in the same pattern that commit compares as text.
     */
    private void selectTime(final TextView target) {
        hideSoftKeyboard();
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                target.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("选择时间")
                .setCancelText("取消")
                .setSubmitText("确定")
                .setDate(Calendar.getInstance())
                .isCenterLabel(false)
                .build();
        pvTime.show();
    }
}
