/*
 * Shows a two-row menu; tapping the first row opens ConsultActivity and the second
 * CaseCorrectActivity.
 */
package net.welvalix.sifa.aclient.ui.psychology.ui.staff;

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
import net.welvalix.sifa.aclient.ui.R;

/**
 *   入口
 */

public class PsychologyActivity extends BaseActivity {

    private TextView activityTitle;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychology);
        initView();
    }

    private void initView(){
        activityTitle = (TextView) findViewById(R.id.activity_title);
        listView = (ListView) findViewById(R.id.commlists);
        activityTitle.setText("心理矫治");

        // Each map's "imgico" drawable and "menutitle" text fill the row's imgico and menutitle
        // views.
        SimpleAdapter adapter = new SimpleAdapter(this, getData(),
                R.layout.commlistitem, new String[] { "imgico", "menutitle" }, new int[] { R.id.imgico, R.id.menutitle });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position follows getData's row order; any position other than 0 or 1 does
                // nothing.
                switch (i){
                    case 0:      //心理咨询
                        startActivity(new Intent(PsychologyActivity.this, ConsultActivity.class));
                        break;
                    case 1:      //个案矫治
                        startActivity(new Intent(PsychologyActivity.this, CaseCorrectActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * Rows are built in the order the click handler expects, so reordering them here also requires
     * changing the switch.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.xlzx);
        map.put("menutitle", "心理咨询");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.gajz);
        map.put("menutitle", "个案矫治");
        list.add(map);

        return list;
    }
}
