/*
 * Shows a fixed two-entry menu for looking up residence-change application records and opens the
 * matching list screen when an entry is tapped. getData builds the rows and SimpleAdapter binds
 * each row's icon and title. The click listener chooses the target activity by row position, so
 * the order in which getData adds rows must match the positions tested there, and the back key
 * closes the screen.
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

public class ChangeAddressListManager extends BaseActivity {
	private TextView activityTitle;
	private ListView listView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commlist);
        activityTitle = (TextView)findViewById(R.id.activity_title);
        activityTitle.setText("执行地变更申请审批查询");
        listView = (ListView)findViewById(R.id.commlists);
        // The keys "imgico" and "menutitle" are bound in order to the icon view and title view of
        // each row.
        SimpleAdapter adapter = new SimpleAdapter(this,getData(),R.layout.commlistitem,
        		new String[]{"imgico","menutitle"}, new int[]{R.id.imgico,R.id.menutitle});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
        		// Position 0 is the first row getData adds; any position other than 0 or 1 does
        		// nothing.
        		if(position==0) { //外出务工、学习、经商记录查询
        			Intent intent=new Intent();
        			intent.setClass(ChangeAddressListManager.this, ChangeAddressBussinessList.class);
        			startActivity(intent);
        		}else if(position==1) { //随亲生活申请记录查询，链接到随亲生活申请记录查询
        			Intent intent=new Intent();
        			intent.setClass(ChangeAddressListManager.this, ChangeAddressFollowList.class);
        			startActivity(intent);
        		}
        	}
        });
}
    
    /**
     * Rows are returned in display order, and a new map is made for the second row so the two
     * entries keep separate values.
     */
    private List<Map<String,Object>> getData(){
   	 List<Map<String,Object>> listitem = new ArrayList<Map<String,Object>>();
   	 	Map<String,Object> item = new HashMap<String,Object>();
   	 	item.put("imgico", R.drawable.wcjsjl);
   	 	item.put("menutitle", "外出务工、学习、经商记录");
   	 	listitem.add(item);
   	 	item = new HashMap<String,Object>();
   	 	item.put("imgico", R.drawable.sqshsqjl);
   	 	item.put("menutitle", "  随  亲  生  活  申  请  记  录  ");
   	 	listitem.add(item);
   	 	return listitem;
    	
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
