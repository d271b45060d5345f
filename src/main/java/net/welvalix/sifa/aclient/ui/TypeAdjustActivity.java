/*
 * Shows the current user's category-adjustment records in a list and opens a detail screen for the
 * tapped one. onCreate registers with EventBus, builds the list and adapter, creates the Handler,
 * then asks PubCommonServiceImpl for "SF_CLIENT_PKS.QUERY_ADJUST_LIST". The reply arrives as
 * message what 1, and its rows are reshaped into display maps appended to the data list the
 * adapter reads. A tap posts that row's map as a sticky event, which TypeAdjustDetailActivity
 * receives after it starts. A TypeAdjustEvent with refresh set clears the list and reloads it.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.adapter.TypeAdjustAdapter;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.TypeAdjustEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 类别调整-- 列表展示
 **/
public class TypeAdjustActivity extends BaseActivity {
    private TextView activityTitle;
    private ListView list;
    /**
     * The one list shared with the adapter; the handler appends to it and refresh clears it, so it
     * must not be reassigned or the adapter would keep showing the old list.
     */
    private List<Map<String,Object>> data = new ArrayList<>();
    private TypeAdjustAdapter adapter;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_adjust);
        EventBus.getDefault().register(this);
        initView();
        // initHandler must run before initData, because initData hands mHandler to the service and
        // would otherwise pass null.
        initHandler();
        initData();
    }

    private void initView(){
        list = (ListView) findViewById(R.id.list);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("类别调整");
        adapter = new TypeAdjustAdapter(this,data);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Posted as sticky so that the detail activity, which registers with EventBus
                    // only after it is created, still gets this map in its showInfo(Map)
                    // subscriber.
                    EventBus.getDefault().postSticky(data.get(position));
                    Intent i = new Intent(TypeAdjustActivity.this,TypeAdjustDetailActivity.class);
                    startActivity(i);
            }
        });

    }

    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only what 1 is handled, matching the request code passed in initData.
                if(msg.what ==1){
                    PubDataList p = (PubDataList) msg.obj;
                if(p.getCode().equals("00")){
                    List<Map<String,Object>> list = p.getData();
                    if(list !=null && list.size()>0){
                        for(int i=0;i<list.size();i++){
                            String id = (String) list.get(i).get("ID");
                            String cur_level = (String) list.get(i).get("CUR_LEVEL");
                            String month = (String) list.get(i).get("EXAMINE_MONTH");
                            String adjutsable = (String) list.get(i).get("ADJUSTABLE");
                            String startData = (String) list.get(i).get("START_DATE");
                            String endData = (String) list.get(i).get("END_DATE");
                            String in_data = (String) list.get(i).get("IN_DATE");
                            String kh_result_name = (String) list.get(i).get("KH_RESULT_NAME");
                            String kh_result = (String) list.get(i).get("KH_RESULT");
                            String sign_status = (String) list.get(i).get("SIGNSTATUS");
                            Map<String,Object> map = new HashMap<>();
                            map.put("ID",id);
                            map.put("CUR_LEVEL",cur_level);
                            // The month is shown with a suffix, e.g. "3" becomes "3月".
                            map.put("EXAMINE_MONTH",month + "月");
                            // Codes 0, 1 and 2 become the labels not adjustable, can downgrade and
                            // can upgrade; any other code leaves ADJUSTABLE out of the map.
                            switch (adjutsable){
                                case "0":
                                    map.put("ADJUSTABLE","不可调整");
                                    break;
                                case "1":
                                    map.put("ADJUSTABLE","可降级");
                                    break;
                                case "2":
                                    map.put("ADJUSTABLE","可升级");
                                    break;
                                default:
                                    break;
                            }
                            // The date keys are renamed from *_DATE to *_DATA here, and the detail
                            // screen reads "IN_DATA", so both sides must change together.
                            map.put("START_DATA",getTime(startData));
                            map.put("END_DATA",getTime(endData));
                            map.put("IN_DATA",getTime(in_data));
                            map.put("KH_RESULT",kh_result);
                            map.put("KH_RESULT_NAME",kh_result_name);
                            map.put("SIGNSTATUS",sign_status);

                            // Rows are appended, not replaced; refresh clears the list first so a
                            // reload does not duplicate them.
                            data.add(map);
                        }
                        // The adapter is notified only when rows arrived; an empty or null list
                        // shows the toast for "list has no data" instead.
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.showMsg2Bottom(TypeAdjustActivity.this,"列表无数据");
                    }
                }else{
                    // Any code other than "00" shows the server's own message.
                    ToastUtil.showMsg2Bottom(TypeAdjustActivity.this,p.getMsg());
                }

                }
            }
        };
    }

    private void initData(){
        Map<String,String> map = new HashMap<>();
        map.put("USER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // Request code 1 makes the reply arrive in handleMessage as msg.what == 1.
        service.loadDataList(map, "SF_CLIENT_PKS.QUERY_ADJUST_LIST", mHandler,1);
    }

    /**
     * Turns an eight-character yyyyMMdd string into yyyy-MM-dd, e.g. "20210315" becomes
     * "2021-03-15"; null or any other length is returned unchanged, and the characters are not
     * checked for digits.
     */
    private String getTime(String time){
        String res;
        if(time != null && time.length() == 8){
            String year = time.substring(0,4);
            String month = time.substring(4,6);
            String day = time.substring(6);
            res = year + "-" + month + "-" + day;
        }else{
            res = time;
        }
        return  res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from calling refresh on a destroyed activity.
        EventBus.getDefault().unregister(this);


    }

    /**
     * Called on the main thread when the detail screen posts TypeAdjustEvent(true) after a
     * confirmation; clearing first lets the handler's appends start from an empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(TypeAdjustEvent event){
        if(event.isRefresh()){
            if(data!=null &&data.size() >0){
                data.clear();
                adapter.notifyDataSetChanged();
            }
            initData();
        }
    }
}
