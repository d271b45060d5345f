/*
 * Shows a fixed two-entry menu for starting a residence-change application and opens the matching
 * screen for the tapped entry. getData supplies the rows in display order, and SimpleAdapter binds
 * each row's icon and title. The click listener picks the activity by position, so reordering the
 * rows in getData also means changing the position checks, and the back key closes this screen.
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

public class ChangeAddressManager extends BaseActivity {
	private TextView activityTitle;
	private ListView listView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commlist);
        activityTitle = (TextView)findViewById(R.id.activity_title);
        activityTitle.setText("执行地变更申请");
        listView = (ListView)findViewById(R.id.commlists);
        // Each row's "imgico" value fills the icon view and its "menutitle" value fills the title
        // view.
        SimpleAdapter adapter = new SimpleAdapter(this,getData(),R.layout.commlistitem,
        		new String[]{"imgico","menutitle"}, new int[]{R.id.imgico,R.id.menutitle});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
        		// Position 0 is the first row getData adds; taps on positions other than 0 and 1
        		// start nothing.
        		if(position==0) { //外出务工、学习、经商申请
        			Intent intent=new Intent();
        			intent.setClass(ChangeAddressManager.this, ChangeAddressBussiness.class);
        			startActivity(intent);
        		}else if(position==1) { //随亲生活申请，链接到随亲生活申请
        			Intent intent=new Intent();
        			intent.setClass(ChangeAddressManager.this, ChangeAddressFollow.class);
        			startActivity(intent);
        		}
        	}
        });
}
    
    /**
     * Builds the two rows in display order, with a fresh map for each row so they do not share
     * entries.
     */
    private List<Map<String,Object>> getData(){
   	 List<Map<String,Object>> listitem = new ArrayList<Map<String,Object>>();
   	 	Map<String,Object> item = new HashMap<String,Object>();
   	 	item.put("imgico", R.drawable.wcjs);
   	 	item.put("menutitle", "外出务工、学习、经商");
   	 	listitem.add(item);
   	 	item = new HashMap<String,Object>();
   	 	item.put("imgico", R.drawable.sqshsq);
   	 	item.put("menutitle", "随  亲  生  活");
   	 	listitem.add(item);
   	 	return listitem;
    	
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and reports the key as handled; any other key goes to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
