/*
 * Check-in screen that collects a department and counts the family members and resume entries
 * added. The department comes from SfsFragment in a start-side drawer: tapping the department
 * field opens the drawer, and an SfsEvent received through EventBus updates the text. Both add
 * buttons launch forms for a result; only result code 1111 bumps the matching counter, so a
 * cancelled form leaves the counts unchanged. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package net.welvalix.sifa.aclient.ui.check_in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.check_in.event.SfsEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 报到登记：从侧滑的司法所树（SfsFragment）选择所属部门，添加家庭成员（AddFamilyActivity）
 * 与个人简历（AddJlActivity）。两个表单保存成功时返回结果码 1111。
 */
public class CheckInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 1111 is agreed with both forms; RESULT_OK (-1) and RESULT_CANCELED (0) are ignored.
     */
    private static final int REQUEST_FAMILY = 1, REQUEST_RESUME = 2, RESULT_ADDED = 1111;

    private DrawerLayout drawerLayout;
    private TextView activityTitle, tvDepartment, tvFamily, tvResume;
    private int familyCount, resumeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        // Paired with unregister in onDestroy; without this registration selectDepartment would
        // never receive an SfsEvent.
        EventBus.getDefault().register(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        activityTitle = findViewById(R.id.activity_title);
        tvDepartment = findViewById(R.id.tv_department);
        tvFamily = findViewById(R.id.tv_family);
        tvResume = findViewById(R.id.tv_resume);
        activityTitle.setText("报到登记");
        tvDepartment.setOnClickListener(this);
        findViewById(R.id.add_family).setOnClickListener(this);
        findViewById(R.id.add_resume).setOnClickListener(this);
        // 司法所树放在侧滑抽屉里
        getSupportFragmentManager().beginTransaction().replace(R.id.sfs_layout, new SfsFragment()).commit();
    }

    /** 收起司法所抽屉（SfsFragment 选中部门后调用） */
    public void hideLayout() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_department:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.add_family:
                startActivityForResult(new Intent(this, AddFamilyActivity.class), REQUEST_FAMILY);
                break;
            case R.id.add_resume:
                startActivityForResult(new Intent(this, AddJlActivity.class), REQUEST_RESUME);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Counters only grow: each form that returns 1111 adds one, e.g. two saved family forms
        // show 已添加 2 位家庭成员. They are plain fields, so they restart at 0 if the activity is
        // recreated.
        if (resultCode != RESULT_ADDED) {
            return;
        }
        if (requestCode == REQUEST_FAMILY) {
            familyCount++;
            tvFamily.setText("已添加 " + familyCount + " 位家庭成员");
        } else if (requestCode == REQUEST_RESUME) {
            resumeCount++;
            tvResume.setText("已添加 " + resumeCount + " 条简历");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectDepartment(SfsEvent event) {
        tvDepartment.setText(event.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
