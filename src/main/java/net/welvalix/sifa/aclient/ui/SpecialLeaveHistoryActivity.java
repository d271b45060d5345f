/*
 * Fetches the user's special-leave application history from the server, lists it, and opens a
 * detail screen for a tapped row. onCreate creates the handler before calling getHistoryList,
 * because that method passes the handler to the service call. The handler turns the reply's LIST
 * rows into list items. It keeps the raw rows so the click listener can copy a row's columns into
 * a Bundle for SpecialLeaveHistoryDetail.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.SpecialLeaveInfo;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class SpecialLeaveHistoryActivity extends BaseActivity {

    private String reqxml = null;
    private DatabaseHelper sqlutil;
    private ProgressDialog pDialog;
    private EditText inputText;
    private SpecialLeaveInfo[] specialLeaveInfo = null;
    private ListView specialleaveList = null;
    private Handler handler = null;
    private String keyword = "0";
    private TextView activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sqlutil = new DatabaseHelper(this);
        setContentView(R.layout.specialleavehistory);
        specialleaveList = (ListView) findViewById(R.id.special_list);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("经常性跨市县活动审批事项查询");
        // Created on the main thread in onCreate, so handleMessage runs there and can set the
        // adapter.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismisses the dialog first, so it closes no matter which branch follows.
                pDialog.dismiss();
                PubData re = (PubData) msg.obj;
                // A null reply, a missing data map or a non-"00" code leads to the error toast. A
                // "00" reply without LIST leads to the no-records toast.
                Map<String, Object> da = re != null ? re.getData() : null;
                if (da != null && "00".equals(re.getCode())) {
                    if (da.get("LIST") != null) {
                        List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
                        // reData is final so the click listener can index the same rows the
                        // adapter was built from. One item is added per row in order, so list
                        // positions match row indexes.
                        final List<Map<String, Object>> reData = (List<Map<String, Object>>) da.get("LIST");
                        for (int i = 0; i < reData.size(); i++) {
                            // START_TIME is cut at fixed offsets and must have at least eight
                            // characters. For example, eight digits ABCDEFGH become ABCD-EF-GH,
                            // and a null value is passed through as null.
                            String sTime = (String) reData.get(i).get("START_TIME");
                            if (null != sTime) {
                                sTime = sTime.substring(0, 4) + "-" + sTime.substring(4, 6) + "-" + sTime.substring(6, 8);
                            }
                            Map<String, Object> item = new HashMap<String, Object>();
                            // The layout fields are reused: itemname shows the company, itemtype
                            // the start date and itemtime the reason.
                            item.put("itemname", (String) reData.get(i).get("COMPANY_NAME"));
                            item.put("itemtype", sTime);
                            item.put("itemtime", (String) reData.get(i).get("APPLY_REASON"));
                            item.put("downimg", R.drawable.ico_more);
                            lst.add(item);
                        }
                        SimpleAdapter adapter = new SimpleAdapter(SpecialLeaveHistoryActivity.this, lst, R.layout.shareinfolistitem, new String[]{"itemname", "itemtype", "itemtime", "downimg"}, new int[]{R.id.itemname, R.id.itemtype, R.id.itemtime, R.id.downimg});
                        specialleaveList.setAdapter(adapter);
                        specialleaveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(SpecialLeaveHistoryActivity.this, SpecialLeaveHistoryDetail.class);
                                Bundle bundle = new Bundle();
                                // Bundle keys do not follow column names: startTime carries
                                // CREATE_TIME and outTime carries START_TIME. GOOUTTYPENAME goes
                                // through String.valueOf, so a missing value arrives as the text
                                // "null".
                                bundle.putString("userName", (String) reData.get(position).get("APPLICAT"));
                                bundle.putString("outOrganization", (String) reData.get(position).get("COMPANY_NAME"));
                                bundle.putString("checkResult", (String) reData.get(position).get("REASON"));
                                bundle.putString("organizationAddress", (String) reData.get(position).get("ADDRESS"));
                                bundle.putString("outTime", (String) reData.get(position).get("START_TIME"));
                                bundle.putString("startTime", (String) reData.get(position).get("CREATE_TIME"));
                                bundle.putString("organizationTel", (String) reData.get(position).get("TEL"));
                                bundle.putString("leaveReason", (String) reData.get(position).get("APPLY_REASON"));
                                bundle.putString("sleaveId", (String) reData.get(position).get("ID"));
                                bundle.putString("endTime", (String) reData.get(position).get("END_TIME"));
                                bundle.putString("gooutTypeName", String.valueOf(reData.get(position).get("GOOUTTYPENAME")));
                                // The whole bundle travels under the single extra key "info".
                                intent.putExtra("info", bundle);
                                startActivity(intent);
                            }
                        });
                    } else {
                        ToastUtil.showMsg2Center(SpecialLeaveHistoryActivity.this,"没有信息 ");
                    }
                } else {
                    ToastUtil.showMsg2Bottom(SpecialLeaveHistoryActivity.this,re != null ? re.getMsg() : "没有信息 ");
                }
            }
        };
        getHistoryList("");
    }

    //获取请假历史列表
    private void getHistoryList(String key) {
        // Built and shown here, and dismissed by the handler.
        pDialog = new ProgressDialog(SpecialLeaveHistoryActivity.this);
        // The dialog is shown before the request is sent, and the handler dismisses it when the
        // reply arrives.
        pDialog.setTitle("获取特殊请假历史...");
        pDialog.setMessage("正在获取特殊请假历史列表,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
        sqlutil = new DatabaseHelper(this);
        // userId and compId are sent empty. The local keyword shadows the field of the same name,
        // so the argument, which is "" from onCreate, is what gets sent rather than the field's
        // "0".
        Map<String, Object> pm = new HashMap<String, Object>();
        String userId = "";
        String compId = "";
        String keyword = key;
        pm.put("userId", userId);
        pm.put("compId", compId);
        pm.put("keyword", keyword);
        Page p = new Page();
        p.setPageRecordCount("10");
        pm.put("type", "2");
        // The reply is delivered to the handler created in onCreate, which fills the list and
        // closes pDialog.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(pm, "SF_CLIENT_PKS.GET_LEAVE_LIST_INFO_PAGE", handler, 1);
    }


    private void gethistoryResultListThread(final String keyword) {
        pDialog.show();
        new Thread() {
            @Override
            public void run() {
                specialLeaveInfo = null;
                Message msg = handler.obtainMessage();
                msg.obj = specialLeaveInfo;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
