/*
 * Loads the approval menu for the signed-in user and shows it as a list, and tapping an entry
 * opens SfApprovalListActivity for that entry. onCreate builds the handler and the adapter before
 * getData sends the company and user ids to PubCommonServiceImpl.loadData. The handler turns each
 * LIST row of a "00" reply into an SpLiseBean in data. That list is what the adapter displays and
 * what the click listener indexes by position.
 */
package net.welvalix.sifa.aclient.sp.ui.sfjcsp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.sp.adapter.SpAdapter;
import net.welvalix.sifa.aclient.sp.bean.SpLiseBean;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class SfAllApprovalActivity extends BaseActivity {
    private RecyclerView list;
    /**
     * Only the handler fills this list, and the click listener reads the entry at the tapped
     * position, so it must stay in step with what the adapter shows.
     */
    private List<SpLiseBean> data = new ArrayList<>();
    private Handler mHandler;
    private SpAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sf_all_approval);
        list = findViewById(R.id.list);
        // Order matters: mHandler must exist before getData hands it to loadData, and the adapter
        // must exist before the handler calls notifyDataSetChanged.
        initHandler();
        initAdapter();
        getData();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only replies tagged 1, the value getData passes to loadData, are handled here,
                // and they need the code "00". A null reply or any other code shows an error
                // toast. A success with an empty or missing LIST leaves the list unchanged and
                // shows no message.
                if (msg.what == 1) {
                    PubData backInfo = (PubData) msg.obj;
                    if (backInfo != null && backInfo.getCode().equals("00")) {
                        List listData = (List) backInfo.getData().get("LIST");
                        if (listData != null && listData.size() > 0) {
                            for (int i = 0; i < listData.size(); i++) {
                                String code = (String) ((Map) listData.get(i)).get("ATTR_VALUE");
                                String type = (String) ((Map) listData.get(i)).get("SPJB");
                                String title = (String) ((Map) listData.get(i)).get("TITLE");
                                String spType = (String) ((Map) listData.get(i)).get("SUBCODE");
                                // Each row map supplies TITLE, ATTR_VALUE, SUBCODE and SPJB, in
                                // that constructor order, and all four are cast to String.
                                SpLiseBean info = new SpLiseBean(title, code, spType, type);
                                data.add(info);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showMsg2Bottom(SfAllApprovalActivity.this, "获取列表异常！！！");
                    }
                }
            }
        };
    }

    private void initAdapter() {
        adapter= new SpAdapter(SfAllApprovalActivity.this,data);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setItemClickListener(new SpAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent = new Intent(SfAllApprovalActivity.this,SfApprovalListActivity.class);
                Bundle bundle = new Bundle();
                // SfApprovalListActivity.getActivityTitle reads back these three keys: NAME as its
                // title, iconColor as the class code it sends as ICLASS, and KEYTEXT as mType.
                bundle.putString("NAME",data.get(position).getName());
                bundle.putString("iconColor",data.get(position).getCode());
                bundle.putString("KEYTEXT",data.get(position).getLevel());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void getData() {
        Map<String, Object> searchMap = new HashMap<>();
        searchMap.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        searchMap.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        service.loadData(searchMap, "SF_2021_PKS.GET_SFSP_MENU_LIST", mHandler, 1);
    }
}
