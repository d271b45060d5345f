/*
 * Lists the user's punishment records fetched from the server and opens a detail screen for a
 * tapped row. onCreate registers with EventBus, builds a UI-thread Handler, then calls
 * getAssessList. getAssessList shows a spinner and asks PubCommonServiceImpl to load the list,
 * with that Handler as the reply target. The Handler closes the spinner and either binds the rows
 * or shows a toast. A refreshing PunishEvent repeats the load, and onDestroy unregisters.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.adapter.MyPunishAdapter;
import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.R;
import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.PunishEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPunishActivity extends BaseActivity {
	private TextView activityTitle;
	private ListView rewardList = null;
	private Handler handler = null;
	private ProgressDialog pDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.punish);
        // Paired with unregister in onDestroy; while registered, refresh receives posted
        // PunishEvents.
        EventBus.getDefault().register(this);

        activityTitle  = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("我的惩戒");
        rewardList = (ListView) findViewById(R.id.punishlist);

		// Created on the UI thread, so handleMessage runs there; it must exist before
		// getAssessList runs because the field's value is handed to loadData.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				pDialog.dismiss();
				PubData pd = (PubData) msg.obj;
				
				// Code "00" means success; a null PubData or any other code falls to the toast,
				// which shows the server message when one exists.
				if (pd != null && "00".equals(pd.getCode())) {
					Map<String, Object> datamap = pd.getData();
					// Rows come from the "LIST" entry; a missing data map, a missing list or an
					// empty list all lead to the "no information" toast.
					final List reData = datamap != null ? (List) datamap.get("LIST") : null;
					if (reData != null && reData.size()>0) {
						// Each successful load replaces the adapter and click listener; this
						// screen passes true where the reward screen passes false.
						MyPunishAdapter myPunishAdapter = new MyPunishAdapter(MyPunishActivity.this,reData,true);
						rewardList.setAdapter(myPunishAdapter);
						rewardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
								Intent intent = new Intent(MyPunishActivity.this, Detail.class);
					            Bundle bundle = new Bundle(); 
					            // position indexes reData, the same list given to the adapter, and
					            // that row's map becomes the "info" Bundle Detail reads, tagged
					            // with punishtype "C".
					            bundle = XmlUtil.map2Bundle((Map)reData.get(position));
					            bundle.putString("punishtype","C");
					            intent.putExtra("info", bundle);
					            MyPunishActivity.this.startActivity(intent);
						}});
					} else {
						ToastUtil.showMsg2Bottom(MyPunishActivity.this, "没有信息 ");
					}
				}
				else {
					ToastUtil.showMsg2Bottom(MyPunishActivity.this, pd != null ? pd.getMsg() : "获取惩戒信息失败");
				}
			}
		};
		
		getAssessList("");
		
    }
    
	private void getAssessList(String keyword) {

		// Each call replaces pDialog with a new dialog; the Handler dismisses whichever one is
		// current when the reply arrives.
		pDialog = new ProgressDialog(this);
		pDialog.setTitle("获取惩戒信息...");
		pDialog.setMessage("正在获取惩戒信息列表,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("keyword", keyword);
		Page page = new Page();
		page.setPageRecordCount("10");
		param.put("page", page);
	    // This screen sends myclasses "C" to the shared list procedure, where MyRewardActivity
	    // sends "J"; keyword is always empty from both callers and the page size is 10.
	    param.put("myclasses", "C");
		new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
				.loadData(param, "SF_CLIENT_PKS.GET_JUSTICE_REWARD_PUNISH_LIST", handler, 1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    @Override
    protected void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(PunishEvent event){
    	// Only events whose isRefresh is true reload; ThreadMode.MAIN lets the reload show the
    	// dialog from the UI thread.
    	if(event.isRefresh()){
    		getAssessList("");
    	}
    }
}
