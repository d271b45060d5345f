/*
 * Shows a three-row approval menu and opens the list screen that matches the tapped row. onCreate
 * calls initView before initData, because initData uses the listView field that initView assigns.
 * The row order built by getData must match the positions that the click switch checks.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.os.Bundle;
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
import net.welvalix.sifa.aclient.ui.leave.LeaveApproveListActivity;
import net.welvalix.sifa.aclient.ui.type_adjust.TypeAdjustListActivity;

public class SpActivity extends BaseActivity {

    private ListView listView = null;
    private TextView activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commlist);
        initView();
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.commlists);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("审批审核");
    }

    private void initData() {
        // SimpleAdapter pairs the two arrays by index: each row map's "imgico" value goes into
        // R.id.imgico and its "menutitle" value into R.id.menutitle.
        SimpleAdapter listViewAdapter = new SimpleAdapter(this, getData(), R.layout.commlistitem, new String[]{"imgico", "menutitle"}, new int[]{R.id.imgico, R.id.menutitle});
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions follow the insertion order in getData. The list has exactly three
                // rows, so cases 0 to 2 cover every row that can be tapped.
                switch (position) {
                    case 0:
                        intent.setClass(SpActivity.this, LeaveApproveListActivity.class);
                        break;
                    case 1:
                        intent.setClass(SpActivity.this, ApproveListActivity.class);
                        break;
                    case 2:
                        intent.setClass(SpActivity.this, TypeAdjustListActivity.class);
                        break;
                }
                startActivity(intent);
            }

        });
    }

    /**
     * A fresh HashMap is created for each row. Reusing one map would make all three list entries
     * point to the same map, so every row would show the last icon and title. Reordering the adds
     * changes which screen each row opens.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.wcsp);
        map.put("menutitle", "外出审批");
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.ksxsp);
        map.put("menutitle", "经常性跨市县活动审批");
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.lbtzsp);
        map.put("menutitle", "类别调整审批");
        list.add(map);
        return list;
    }

}
