/*
 * Menu screen for leave and residence-change requests. getData builds six icon-and-title rows, a
 * SimpleAdapter binds them to the list, and a click opens the activity at the same position. The
 * click handler maps positions 0 to 5 by index, so the row order in getData and the branch order
 * in onItemClick must stay in step when entries are added or moved.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;

public class LeaveManageActivity extends BaseActivity {
    private ListView listView = null;

    private TextView activityTitle;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commlist);

        //导航标题设置
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("外出申请");

        listView = (ListView) findViewById(R.id.commlists);
        // The key array and the view-id array pair up by index: "imgico" fills R.id.imgico and
        // "menutitle" fills R.id.menutitle in each commlistitem row.
        SimpleAdapter adapter = new SimpleAdapter(this, getData(), R.layout.commlistitem, new String[]{"imgico", "menutitle"}, new int[]{R.id.imgico, R.id.menutitle});
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A bare Intent whose target class is chosen by position. For example, tapping the
                // third row (position 2) opens CommonLeaveHistoryActivity, matching the third map
                // in getData.
                Intent intent = new Intent();
                if (position == 0) {
                    intent.setClass(LeaveManageActivity.this, CommonLeaveActivity.class);
                } else if (position == 1) {
                    intent.setClass(LeaveManageActivity.this, CitiesAndCountiesActiveApplyActivity.class);
                } else if (position == 2) {
                    intent.setClass(LeaveManageActivity.this, CommonLeaveHistoryActivity.class);
                } else if (position == 3) {
                    intent.setClass(LeaveManageActivity.this, CityApplyListActivity.class);
                } else if (position==4){
                    intent.setClass(LeaveManageActivity.this, ChangeAddressManager.class);
                } else if (position==5){
                    intent.setClass(LeaveManageActivity.this, ChangeAddressListManager.class);
                }
                LeaveManageActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * Each row is a fresh HashMap holding a drawable resource id under "imgico" and the displayed
     * title under "menutitle". A new map is needed for each row, since reusing one would make
     * every row show the last entry.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.ybqj);
        map.put("menutitle", "外出申请");
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.tsqj);
        map.put("menutitle", "经常性跨市、县活动申请");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.ybqjls);
        map.put("menutitle", "外出审批事项查询");
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.tsqjls);
        map.put("menutitle", "经常性跨市县活动审批事项查询");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.jzdbgsq);
        map.put("menutitle", "执行地变更申请");
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.jzdbgsqjl);
        map.put("menutitle", "执行地变更申请审批查询");
        list.add(map);

        return list;
    }

    /**
     * 系统控制Listener
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
