/*
 * Shows a menu of approval categories for the current user. onCreate builds a message handler and
 * a list adapter, then asks the shared data service for the category rows, which come back to the
 * handler as message 1. The handler turns each returned row into a list item appended to data, the
 * same list the adapter displays. Tapping an item opens XzApprovalListActivity with that item's
 * name, code and level in the extras.
 */
package net.welvalix.sifa.aclient.sp.ui.xzjcsp;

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

public class XzAllApprovalActivity extends BaseActivity {
    private RecyclerView list;
    private Handler mHandler;
    private SpAdapter adapter;
    private List<SpLiseBean> data = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xz_all_approval);
        list = findViewById(R.id.list);
        // The handler and adapter must exist before getData runs, because the request is given
        // mHandler and the reply fills the adapter's list.
        initHandler();
        initAdapter();
        getData();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        PubData pubData = (PubData) msg.obj;
                        // Only a reply with code "00" is read; a null reply or any other code
                        // shows an error toast, while a "00" reply with no LIST rows changes
                        // nothing and shows no message.
                        if (pubData != null && pubData.getCode().equals("00")) {
                            List<Map<String, Object>> list = (List<Map<String, Object>>) pubData.getData().get("LIST");
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    String count = (String) list.get(i).get("ATTR_VALUE");
                                    String iconColor = (String) list.get(i).get("SPJB");
                                    String name = (String) list.get(i).get("TITLE");
                                    String code = (String) list.get(i).get("SUBCODE");
                                    // Rows map TITLE to the name, ATTR_VALUE to the count, SUBCODE
                                    // to the code and SPJB to the icon colour argument; items are
                                    // appended and never cleared, so each reply adds to what is
                                    // already shown.
                                    SpLiseBean spLiseBean = new SpLiseBean(name, count, code, iconColor);
                                    data.add(spLiseBean);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(XzAllApprovalActivity.this, "获取列表异常！！！");
                        }
                        break;
                }

            }
        };
    }

    private void initAdapter() {
        adapter = new SpAdapter(this, data);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setItemClickListener(new SpAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent = new Intent(XzAllApprovalActivity.this, XzApprovalListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("NAME", data.get(position).getName());
                // The extra named iconColor carries the item's code, which XzApprovalListActivity
                // reads back and sends as the list category.
                bundle.putString("iconColor", data.get(position).getCode());
                bundle.putString("KEYTEXT", data.get(position).getLevel());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void getData() {

        Map<String, Object> map = new HashMap<>();
        // Company and user ids come from the logged-in user record; the rows return through
        // mHandler with what set to 1.
        map.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        map.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map, "SF_2021_PKS.GET_XZSP_MENU_LIST", mHandler, 1);
    }
}
