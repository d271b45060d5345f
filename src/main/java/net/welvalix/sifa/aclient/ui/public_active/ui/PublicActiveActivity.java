/*
 * A menu screen that maps each tapped row to a target Activity and starts it with a copy of its
 * own Intent. This way the title, type and other extras received here pass through to every
 * screen.
 */
package net.welvalix.sifa.aclient.ui.public_active.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;

/**
 * 公益活动：菜单入口（人脸验证通过后进入），列出活动报名（选择基地申请）、我的报名、活动表现，
 * 以及活动签到：菜单行原本指向的上报界面（extra "activityName"，即 ReportInfoActivity），
 * 带着菜单传来的 extras（type 3 公益活动签到签退）打开。
 */
public class PublicActiveActivity extends BaseActivity {
    /**
     * NAMES and SCREENS are parallel arrays indexed by the tapped row position, so both must keep
     * the same order and length.
     */
    private static final String[] NAMES = {"活动报名", "我的报名", "活动表现", "活动签到"};
    private static final String[] SCREENS = {
            "net.welvalix.sifa.aclient.ui.public_active.ui.PublicActiveApplyListActivity",
            "net.welvalix.sifa.aclient.ui.public_active.ui.PublicActiveApplyActivity",
            "net.welvalix.sifa.aclient.ui.public_active.ui.PublicActivePerformanceActivity",
            "net.welvalix.sifa.aclient.ui.ReportInfoActivity"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_active);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.activity_title)).setText(title == null ? "公益活动" : title);
        // Final because the click lambda captures it. It is null when the menu sent no
        // "activityName".
        final String report = getIntent().getStringExtra("activityName");
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NAMES));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Copying the incoming Intent forwards all of its extras, including "activityName" and
            // "title", before the target class is swapped.
            Intent intent = new Intent(getIntent());
            // Row 3 goes to the screen named in "activityName" when one was sent; otherwise it
            // falls back to SCREENS[3]. Rows 0 to 2 always use the array.
            intent.setClassName(getPackageName(), position == 3 && report != null ? report : SCREENS[position]);
            startActivity(intent);
        });
    }
}
