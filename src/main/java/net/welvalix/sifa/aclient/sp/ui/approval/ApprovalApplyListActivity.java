/*
 * Shows a four-row menu and opens one of four screens when a row is tapped. getData builds each
 * row as a map of an icon resource and a title, and a SimpleAdapter binds these to the row layout
 * by key. The click listener chooses the target activity by row position, so the row order and the
 * position checks must change together. The back key closes the screen directly.
 */
package net.welvalix.sifa.aclient.sp.ui.approval;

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
import net.welvalix.sifa.aclient.ui.R;

public class ApprovalApplyListActivity extends BaseActivity {
	private ListView listView = null;
	private TextView activityTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.commlist);
		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("报批工作");
		listView = (ListView) findViewById(R.id.commlists);
		// The key and view-id arrays are paired by index, and the keys must match the map keys
		// used in getData.
		SimpleAdapter adapter = new SimpleAdapter(
                ApprovalApplyListActivity.this, getData(),
				R.layout.commlistitem, new String[] { "imgico", "menutitle" },
				new int[] { R.id.imgico, R.id.menutitle });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Positions follow the order in which getData adds rows: 0 and 1 open the two
				// apply screens, and 2 and 3 open the two list screens.
				if (position == 0) {
					intent.setClass(ApprovalApplyListActivity.this, XzApplyActivity.class);
				} else if (position == 1) {
					intent.setClass(ApprovalApplyListActivity.this, SfApplyActivity.class);
				} else if (position == 2) {
					intent.setClass(ApprovalApplyListActivity.this, XzApplyListActivity.class);
				}else if (position == 3) {
					intent.setClass(ApprovalApplyListActivity.this, SfApplyListActivity.class);
				}
				// Only four rows exist, so one branch above always sets a target class before this
				// call.
				startActivity(intent);
			}
		});

	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgico", R.drawable.xzbpsq);
		map.put("menutitle", "行政报批申请");
		listmap.add(map);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("imgico", R.drawable.sfbpsq);
		map2.put("menutitle", "司法报批申请");
		listmap.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("imgico", R.drawable.xzbpcx);
		map3.put("menutitle", "行政报批事项查询");
		listmap.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("imgico", R.drawable.sfbpcx);
		map4.put("menutitle", "司法报批事项查询");
		listmap.add(map4);
		return listmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns true, so no further back handling runs; all other
		// keys go to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ApprovalApplyListActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode ,event);
	}
}
