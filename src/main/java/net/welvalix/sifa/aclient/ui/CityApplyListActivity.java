/*
 * Shows the current user's applications for regular cross-city or cross-county travel and opens
 * the details of any row that is tapped. onCreate registers with EventBus and builds mHandler
 * before initData sends the query, so the handler exists when the reply comes. The handler turns
 * each map in the reply's LIST into a CityApplyListEntity, hands the list to CityApplyListAdapter,
 * and wires up item clicks. A CommonLeaveEvent with its refresh flag set runs the query again.
 * onDestroy unregisters from EventBus and drops queued messages.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.adapter.CityApplyListAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.CityApplyListEntity;
import net.welvalix.sifa.aclient.event.CommonLeaveEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 经常性跨市县活动审批事项查询
 */
public class CityApplyListActivity extends BaseActivity {
	private ListView list;
	/**
	 * Replaced by each query; initData and onDestroy dismiss it if it is still showing.
	 */
	private ProgressDialog pDialog;
	private Handler mHandler;
	private TextView activityTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_apply_list);
		EventBus.getDefault().register(this);
		initView();
		initHandler();
		initData();
		initListener();
	}

	private void initView() {
		list = (ListView) findViewById(R.id.list);
		activityTitle = (TextView)findViewById(R.id.activity_title);
		activityTitle.setText("经常性跨市县活动审批事项查询");
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what == 1 matches the last argument given to loadData in initData.
				if (msg.what == 1) {
					pDialog.dismiss();
					PubData body = (PubData) msg.obj;
					// result stays null when no body arrives, so the check below falls through to
					// the toast, which uses the server's message or a default text.
					Map<String, Object> result = body != null ? body.getData() : null;
					if (result != null && "00".equals(body.getCode())) {
						if (body.getData() != null) {
							// This local list hides the ListView field of the same name, which is
							// why the field is reached through CityApplyListActivity.this.list.
							List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("LIST");
							if (list.size() > 0) {
								// Final so the click listener can use it. The adapter gets the
								// same list, so a click position picks the entity shown in that
								// row.
								final List<CityApplyListEntity> data = new ArrayList<CityApplyListEntity>();
								for (int i = 0; i < list.size(); i++) {
									CityApplyListEntity entity = new CityApplyListEntity();
									entity.setROUTE((String)list.get(i).get("ROUTE"));
									entity.setSTART_TIME((String)list.get(i).get("START_TIME"));
									entity.setTOWN_CORR_LEADER_VIEW((String)list.get(i).get("TOWN_CORR_LEADER_VIEW"));
									entity.setREGULAR_TIME((String)list.get(i).get("REGULAR_TIME"));
									entity.setTOWN_NAME((String)list.get(i).get("TOWN_NAME"));
									entity.setEND_TIME((String)list.get(i).get("END_TIME"));
									entity.setCITY_CORR_LEADER_VIEW((String)list.get(i).get("CITY_CORR_LEADER_VIEW"));
									entity.setDESTINATION((String)list.get(i).get("DESTINATION"));
									entity.setFREQUENCY((String)list.get(i).get("FREQUENCY"));
									entity.setCITY_NAME((String)list.get(i).get("CITY_NAME"));
									entity.setQTYPE((String)list.get(i).get("QTYPE"));
									entity.setCHECKRES((String)list.get(i).get("CHECKRES"));
									entity.setTEL((String)list.get(i).get("TEL"));
									entity.setID((String)list.get(i).get("ID"));
									entity.setAPPLY_REASON((String)list.get(i).get("APPLY_REASON"));
									entity.setREMARK((String)list.get(i).get("REMARK"));
									entity.setBASIS((String)list.get(i).get("BASIS"));
									entity.setmSIGNSTATUS((String)list.get(i).get("SIGNSTATUS"));
									entity.setmSIGNSTATUSNAME((String)list.get(i).get("SIGNSTATUSNAME"));
									data.add(entity);
								}
								CityApplyListAdapter adapter = new CityApplyListAdapter(CityApplyListActivity.this, data,false, true);
								CityApplyListActivity.this.list.setAdapter(adapter);
								CityApplyListActivity.this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										Intent mintent = new Intent(CityApplyListActivity.this, CityApplyInfoActivity.class);
										// The cast to Serializable throws at runtime unless
										// CityApplyListEntity implements it; the details screen
										// also receives the flag and isLocal booleans.
										mintent.putExtra("data", (Serializable) data.get(position));
										mintent.putExtra("flag", false);
										mintent.putExtra("isLocal", true);
										startActivity(mintent);
									}
								});
								ToastUtil.showMsg2Bottom(CityApplyListActivity.this, "加载完毕");
							} else {
								ToastUtil.showMsg2Bottom(CityApplyListActivity.this, "列表无数据");
							}
						} else {
							ToastUtil.showMsg2Bottom(CityApplyListActivity.this, "没有信息 ");
						}
					} else {
						ToastUtil.showMsg2Bottom(CityApplyListActivity.this, body != null ? body.getMsg() : "没有信息 ");
					}
				}
			};
		};
	}

	private void initData() {
		// On a refresh, any dialog still showing is closed before a new one replaces the field, so
		// it cannot be left on screen with nothing to dismiss it.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		pDialog = new ProgressDialog(this);
		pDialog.setTitle("正在获取列表...");
		pDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		
		// Only the logged-in user's id is sent, so the list holds that user's applications only.
		params.put("USER_ID", CrashApplication.getDb().getUserInfo().getUserId());
		new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_CLIENT_PKS.QUERY_APPLAY_LIST", mHandler, 1);
	}

	private void initListener() {
		
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops queued messages for this handler, so a reply that arrives after the screen closes
        // is not handled.
        mHandler.removeCallbacksAndMessages(null);
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
	/**
	 * Delivered on the main thread, so initData can create and show its dialog safely; events with
	 * isRefresh() false are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(CommonLeaveEvent event) {
        if (event.isRefresh()) {
			initData();
        }
    }
}
