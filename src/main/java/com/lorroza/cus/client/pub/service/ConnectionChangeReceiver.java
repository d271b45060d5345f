/*
 * Reacts to connectivity broadcasts in two ways. When the network drops, it stores the current
 * time under "lasttime" in the "breaknetwork" preferences. When the network returns, it reads and
 * clears that time. It then builds a map with the phone number, IMSI, that break time, the network
 * type and any Wi-Fi SSID/BSSID, and hands it as JSON to the five-thread pool for upload. With a
 * stored user, it also fetches the sign-in reminder list on a new thread whenever the saved day is
 * missing or older, and the handler writes today's day back when the reply code is "00".
 */
package com.lorroza.cus.client.pub.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.XmlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 当网络状态改变时接收通知信息
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * dbhelper, telnum and context are replaced on every onReceive and read later by the fetch
	 * thread and the handler, so they hold whatever the latest broadcast set.
	 */
	private DatabaseHelper dbhelper;
	private String telnum;// 手机号码
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private Context context;

	/**
	 * The handler uses the looper of the thread that constructs the receiver; it reacts only to
	 * arg1 == 6, which getScheduleweek sends with the loaded list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 签到提醒列表获取成功后记录更新日期
			if (msg.arg1 == 6) {
				PubDataList flist = (PubDataList) msg.obj;
				if (flist == null) {
					return;
				}
				// The day is saved only on code "00"; any other reply leaves "updatetime"
				// unchanged, so the next reconnect fetches again.
				if(flist.getCode().equals("00")){
					SharedPreferences sp = context.getSharedPreferences("signoption", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("updatetime",CommUtil.getCurrDay());
					ed.commit();
				}
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		dbhelper = new DatabaseHelper(context);
		this.context = context;
		// An empty telnum means no stored user, and both the reminder fetch and the monitoring
		// upload are then skipped.
		if (dbhelper.getUserInfo() == null) {
			telnum = "";
		} else {
			telnum = dbhelper.getUserInfo().getTelphone();
		}

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取系统的连接服务
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();

			// 判断网络是否连接
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				if(!"".equals(telnum)){
					SharedPreferences sp = context.getSharedPreferences("signoption", Context.MODE_PRIVATE);
					String currtime = sp.getString("updatetime", null);
					// Plain string compareTo of day strings: a null value means never fetched;
					// otherwise the fetch runs only when today's string sorts after the stored
					// one.
					if(null==currtime || CommUtil.getCurrDay().compareTo(currtime)>0){
						getScheduleweek();
					}
				}
				Map<String, Object> map=new HashMap<String,Object>();//客户端断网情况向监控平台上传	
				SharedPreferences preferences = context.getSharedPreferences(
						"breaknetwork", Context.MODE_PRIVATE);
				String lasttime = preferences.getString("lasttime", "");
				// The preferences are cleared before the upload decision, so a break time is
				// reported at most once and is dropped even when the upload is skipped.
				preferences.edit().clear().commit();
				map.put("teminal_code", telnum);
				map.put("imsi", CommUtil.getIMSI(context));
				map.put("lastbreak_time", lasttime);
				map.put("sqlType", "proc");
				map.put("sqlKey", "proc_upload_networkmonitor_client");
				
				String networkState="wifi";
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					// 获取WIFI连接信息
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					networkState="wifi";
					map.put("network_type", networkState);
					if (connectionInfo != null) {
						// getSSID returns the name wrapped in double quotes; they are stripped
						// before sending.
						String ssid = connectionInfo.getSSID().replace("\"", "");
						String bssid = connectionInfo.getBSSID();
						map.put("SSID", ssid);
						map.put("BSSID", bssid);
					}
				} else {
					// 非WIFI网络
					networkState="3G";
					map.put("network_type", networkState);
				}
				if(!"".equals(telnum) && CrashApplication.isNerwork_monitor()){
					String xml=XmlUtil.obj2JSON(map);
					// The JSON string is already built, so clearing the map does not affect what
					// upload sends.
					map.clear();
					upload(xml);
				}
			} else {
				// Offline: each disconnect broadcast overwrites "lasttime", so only the latest
				// break time is kept until the next reconnect.
				SharedPreferences mySharedPreferences = context
						.getSharedPreferences("breaknetwork",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				String currenttime = CommUtil.getcurrenttime();
				editor.putString("lasttime", currenttime);
				editor.commit();
			}
		}
	}
	/**
	 * The upload runs on a pool thread because it does network I/O; its result is not used.
	 */
	private void upload(final String xml){
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				PubCommonServiceImpl serviceImpl = new PubCommonServiceImpl();
				serviceImpl.updateData(xml);				
			}
		});
	}

	/**
	 * 获取签到提醒列表
	 */
	private void getScheduleweek() {
		// This runs on a fresh thread and reads getUserInfo again there; the result goes back
		// through the handler with arg1 = 6.
		Thread td = new Thread() {
			public void run() {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("empId", dbhelper.getUserInfo().getUserId());
				paramMap.put("sqlType", "sql");
				paramMap.put("sqlKey", "sql_get_signremind_list_client");
				paramMap.put("compId", dbhelper.getUserInfo()
						.getCompId());
				String xmlInfo = XmlUtil.obj2JSON(paramMap);
				// 调用接口获取数据
				PubCommonServiceImpl service = new PubCommonServiceImpl();
				PubDataList flist = service.loadDataList(xmlInfo);
				Message msg = handler.obtainMessage();
				msg.arg1 = 6;
				msg.obj = flist;
				handler.sendMessage(msg);
			}
		};
		td.start();
	}
}
