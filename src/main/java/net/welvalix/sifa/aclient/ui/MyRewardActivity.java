/*
 * Lists the user's reward records from the server and opens Detail for a tapped row, working the
 * same way as the punishment screen. onCreate registers with EventBus, creates the reply Handler
 * and starts the first load through getAssessList. getAssessList shows a spinner and hands its
 * request and that Handler to PubCommonServiceImpl. The Handler dismisses the spinner and fills
 * the list or shows a toast. A PunishEvent with isRefresh set reloads, and onDestroy unregisters.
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

public class MyRewardActivity  extends BaseActivity {
	private TextView activityTitle;
	private ListView rewardList = null;
	private Handler handler = null;
	private ProgressDialog pDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward);
        // Registration lasts until onDestroy, so refresh can run any time the activity is alive.
        EventBus.getDefault().register(this);

        activityTitle  = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("我的奖励");
        rewardList = (ListView) findViewById(R.id.rewardlist);

		// Must be assigned before getAssessList, since the field is passed to loadData; built on
		// the UI thread, so its callbacks can update views directly.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				pDialog.dismiss();
				PubData pd = (PubData) msg.obj;
				// Success is code "00"; any other code shows the server's message as a toast.
				if ("00".equals(pd.getCode())) {
					Map<String, Object> datamap = pd.getData();
					// The records sit under "LIST"; no data map, no list or an empty list all give
					// the "no information" toast.
					final List reData = datamap != null ? (List) datamap.get("LIST") : null;
					if (reData != null && reData.size()>0) {
						// false is the flag that separates this screen from the punishment screen,
						// which passes true to the same adapter.
						MyPunishAdapter myPunishAdapter = new MyPunishAdapter(MyRewardActivity.this,reData,false);
						rewardList.setAdapter(myPunishAdapter);
						rewardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,View view,
								int position,long id) {
							Intent intent = new Intent(MyRewardActivity.this, Detail.class);
				            Bundle bundle = new Bundle(); 
				            // The tapped row's map, found by indexing the adapter's own list with
				            // position, is turned into the "info" Bundle and marked punishtype "F"
				            // before Detail starts.
				            bundle = XmlUtil.map2Bundle((Map)reData.get(position));
				            bundle.putString("punishtype","F");
				            intent.putExtra("info", bundle);
				            MyRewardActivity.this.startActivity(intent);
						}});
					} else {
						ToastUtil.showMsg2Bottom(MyRewardActivity.this, "没有信息 ");
					}
				}
				else {
					ToastUtil.showMsg2Bottom(MyRewardActivity.this, pd.getMsg());
				}
			}
		};
		
		getAssessList("");
		
    }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getAssessList(String keyword) {

		// A fresh dialog is created per load and stored in pDialog, which the Handler later
		// dismisses.
		pDialog = new ProgressDialog(this);
		pDialog.setTitle("获取奖励信息...");
		pDialog.setMessage("正在获取奖励信息列表,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("keyword", keyword);
	    // "J" picks this screen's records from the shared procedure (punishments send "C"); the
	    // keyword is always empty here and pages hold 10 records.
	    param.put("myclasses", "J");
		Page page = new Page();
		page.setPageRecordCount("10");
		param.put("page", page);
		new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
				.loadData(param, "SF_CLIENT_PKS.GET_JUSTICE_REWARD_PUNISH_LIST", handler, 1);
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and reports the key as handled; other keys fall through to
		// BaseActivity.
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
    	// A PunishEvent refreshes this screen too, delivered on the main thread; events with
    	// isRefresh false are ignored.
    	if(event.isRefresh()){
    		getAssessList("");
    	}
    }
}
