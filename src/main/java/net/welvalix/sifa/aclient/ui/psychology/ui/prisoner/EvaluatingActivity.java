/*
 * Lists the assessment papers returned by a server query for the current user and opens
 * ExplainActivity for the tapped one. onCreate registers with EventBus, builds the views, creates
 * the Handler and then sends the query. That order matters because initData hands mHandler to the
 * service, which delivers the reply with what 1. The handler fills the data list that the
 * SimpleAdapter reads and stores the phone number used by the call dialog. A QuestionEvent whose
 * refresh flag is true clears the list and repeats the query.
 */
package net.welvalix.sifa.aclient.ui.psychology.ui.prisoner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.psychology.event.QuestionEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EvaluatingActivity extends BaseActivity {
    public Handler mHandler;
    private ListView listView;
    /**
     * Backing list shared with the SimpleAdapter. Rows are the server's own maps, so the click
     * handler reads ID, PAPER_NAME and REMARK straight from them.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;
    private RelativeLayout callPhone;
    /**
     * Set from the TEL field of the last successful reply; until then it stays empty and the dial
     * URI is a bare "tel:".
     */
    private String tel = "";

    private TextView activityTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluating);
        // Registered here and unregistered in onDestroy, so refresh events only reach a live
        // activity.
        EventBus.getDefault().register(this);
        initView();
        initHandler();
        initData();
    }

    private void initView(){
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("心理评测");

        listView = (ListView) findViewById(R.id.commlists);
        callPhone = (RelativeLayout) findViewById(R.id.call_phone);

        // The img value is a drawable id added by the handler, and PAPER_NAME is the server's
        // paper name.
        adapter = new SimpleAdapter(this, data, R.layout.commlistitem,
                new String[] { "img", "PAPER_NAME" }, new int[] { R.id.imgico, R.id.menutitle });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EvaluatingActivity.this,ExplainActivity.class);
                // The extras reuse the server's keys, so ExplainActivity receives the paper id,
                // name and remark text as strings.
                intent.putExtra("id",(String)data.get(position).get("ID"));
                intent.putExtra("title",(String)data.get(position).get("PAPER_NAME"));
                intent.putExtra("remark",(String)data.get(position).get("REMARK"));
                startActivity(intent);
            }
        });
        callPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhoneDialog();
            }
        });
    }
    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only what 1 is handled, which is the code passed to loadData; the server reply
                // arrives as a PubData in msg.obj.
                switch (msg.what){
                    case 1:
                        PubData pubData1 = (PubData) msg.obj;
                        // Only a non-null reply with code "00" counts as success; otherwise the
                        // reply's own message, or a generic no-data text when there is no reply,
                        // is shown.
                        if(pubData1!=null&&pubData1.getCode().equals("00")){
                            Map<String,Object> map = pubData1.getData();
                            if(map!=null) {
                                tel = (String) map.get("TEL");
                                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("LIST");
                                for (int i = 0; i < list.size(); i++) {
                                    Map<String, Object> temp = list.get(i);
                                    String title = (String) temp.get("PAPER_NAME");
                                    // The icon is picked by matching phrases in the paper name.
                                    // The first phrase that matches wins, and a name that matches
                                    // none gets no img entry, so its row has no bound icon.
                                    if (title.contains("危险程度可能性评估量表")){
                                        temp.put("img", R.drawable.wxcd);
                                    }else if (title.contains("社区服刑人员自陈量表")){
                                        temp.put("img",R.drawable.sqfx);
                                    }else if (title.contains("症状自评量表")){
                                        temp.put("img",R.drawable.zzzp);
                                    }
                                    // Rows are appended, so a reload has to clear data first or
                                    // the same papers would be listed twice.
                                    data.add(temp);
                                }
                                // The adapter is notified only when rows exist; an empty list
                                // shows a toast instead.
                                if(data.size()>0){
                                    adapter.notifyDataSetChanged();
                                }else {
                                    ToastUtil.showMsg2Bottom(EvaluatingActivity.this,"列表无数据");
                                }
                            }else {
                                ToastUtil.showMsg2Bottom(EvaluatingActivity.this,"数据为空");
                            }
                        }else {
                            ToastUtil.showMsg2Bottom(EvaluatingActivity.this,pubData1!=null?pubData1.getMsg():"数据为空");
                        }
                        break;
                }
            }
        };
    }
    private void initData(){
        // The only request parameter is the current user's id, read from the app database.
        Map map = new HashMap<>();
        map.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        // The service is built with the WelcomeActivity instance, and the reply is delivered to
        // mHandler with what 1.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map,
                "SF_LHC_EXAM_CLIENT_PKS.QUERY_XLCP_LIST",mHandler,1);
    }
    private void callPhoneDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        // The custom layout replaces the window content after show(), and the img view is looked
        // up only after that.
        dialog.getWindow().setContentView(R.layout.call_phone_dialog);

        ImageView img = dialog.findViewById(R.id.img);
        Window window = dialog.getWindow();
        // 设置窗口背景
        window.setBackgroundDrawableResource(R.drawable.call_phone_bg);
        // 设置显示位置
        window.setGravity(Gravity.BOTTOM);
        // 设置窗口大小
        WindowManager.LayoutParams attr = window.getAttributes();
        // Full width and content height, together with bottom gravity, make the dialog sit as a
        // strip along the bottom of the screen.
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        // 设置显示动画
        window.setWindowAnimations(R.style.dialog_style);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // has to place the call.
                Uri uri = Uri.parse("tel:"+tel);
                Intent intent   = new Intent(Intent.ACTION_DIAL);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //-------------------------------响应刷新列表-------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(QuestionEvent event) {
        // Clearing and notifying before the new query removes the old rows at once and keeps the
        // append loop in the handler from duplicating them.
        if(event.isRefresh()){
            data.clear();
            adapter.notifyDataSetChanged();
            initData();
        }
    }
}
