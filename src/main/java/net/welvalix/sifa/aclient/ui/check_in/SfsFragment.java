/*
 * Fetches the flat department list from the backend, turns it into a three-level tree and shows it
 * in an expandable list through ParentAdapter. Each row's RATING gives its level, and PARENT_ID
 * links it to a row one level up. A tap on a name at any level posts an SfsEvent with that node's
 * id and name on the default EventBus. It then asks the host CheckInActivity to hide its layout.
 * The handler and adapter are set up before the request goes out, and the adapter reads the same
 * list that the handler fills.
 */
package net.welvalix.sifa.aclient.ui.check_in;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.check_in.adapter.ParentAdapter;
import net.welvalix.sifa.aclient.ui.check_in.bean.CheckInBean;
import net.welvalix.sifa.aclient.ui.check_in.bean.SfsBean;
import net.welvalix.sifa.aclient.ui.check_in.event.SfsEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class SfsFragment extends Fragment {
    private ExpandableListView eList;
    private ParentAdapter adapter;
    /**
     * Tree of top-level departments, shared with the adapter by reference, so filling it and
     * calling notifyDataSetChanged updates the list. Replies only append to it, and nothing here
     * clears it.
     */
    private List<CheckInBean> data = new ArrayList<>();
    private Handler mHandler;
    private DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sfs, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eList = (ExpandableListView) view.findViewById(R.id.expand_list);
        // Order matters here. getData hands mHandler to the service, and the handler calls
        // adapter, so both must exist before the request is sent.
        initHandler();
        initAdapter();
        getData();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    PubDataList pdl = (PubDataList) msg.obj;
                    // Code "00" means the call worked. Any other code shows the server's message,
                    // and a null reply is ignored.
                    if (pdl != null && pdl.getCode().equals("00")) {
                        List<Map<String, Object>> data = pdl.getData();
                        // Rows are first sorted into three buckets by RATING. A rating other than
                        // "1", "2" or "3" drops the row.
                        if (data != null && data.size() > 0) {
                            List<SfsBean> dataC1 = new ArrayList<>();
                            List<SfsBean> dataC2 = new ArrayList<>();
                            List<SfsBean> dataC3 = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                String rating = (String) data.get(i).get("RATING");
                                String id = (String) data.get(i).get("ID");
                                String name = (String) data.get(i).get("DEPARTMENTNAME");
                                String parentId = (String) data.get(i).get("PARENT_ID");
                                switch (rating) {
                                    case "1":
                                        dataC1.add(new SfsBean(rating, id, name, parentId));
                                        break;
                                    case "2":
                                        dataC2.add(new SfsBean(rating, id, name, parentId));
                                        break;
                                    case "3":
                                        dataC3.add(new SfsBean(rating, id, name, parentId));
                                        break;
                                }
                            }
                            // Each level-1 row becomes a top entry. Level-2 rows whose PARENT_ID
                            // equals its ID become its groups, and level-3 rows whose PARENT_ID
                            // equals a group's ID become that group's children. For rows A (rating
                            // 1), B (rating 2, parent A) and C (rating 3, parent B), the tree is A
                            // > B > C. A row whose parent is missing one level up never appears.
                            for (int i = 0; i < dataC1.size(); i++) {
                                CheckInBean c = new CheckInBean();
                                c.setId(dataC1.get(i).getId());
                                c.setName(dataC1.get(i).getName());
                                List<CheckInBean.GroupBean> groupBeanList = new ArrayList<>();
                                for (int j = 0; j < dataC2.size(); j++) {
                                    if (dataC1.get(i).getId().equals(dataC2.get(j).getParentId())) {
                                        CheckInBean.GroupBean groupBean = new CheckInBean.GroupBean();
                                        groupBean.setId(dataC2.get(j).getId());
                                        groupBean.setName(dataC2.get(j).getName());
                                        List<CheckInBean.GroupBean.ChildBean> childBeanList = new ArrayList<>();
                                        for (int k = 0; k < dataC3.size(); k++) {
                                            if (dataC2.get(j).getId().equals(dataC3.get(k).getParentId())) {
                                                CheckInBean.GroupBean.ChildBean childBean = new CheckInBean.GroupBean.ChildBean();
                                                childBean.setId(dataC3.get(k).getId());
                                                childBean.setName(dataC3.get(k).getName());
                                                childBeanList.add(childBean);
                                            }
                                        }
                                        groupBean.setData(childBeanList);
                                        groupBeanList.add(groupBean);
                                    }
                                }
                                c.setData(groupBeanList);
                                // The local list named data shadows the field here, hence the
                                // explicit SfsFragment.this.
                                SfsFragment.this.data.add(c);
                            }
                            // The adapter is refreshed only when at least one top-level entry
                            // exists.
                            if (SfsFragment.this.data.size() > 0) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty or null row list shows a no-data toast and leaves the tree
                            // unchanged.
                            ToastUtil.showMsg2Bottom(getContext(), "列表无数据");
                        }
                    } else if (pdl != null) {
                        ToastUtil.showMsg2Bottom(getContext(), pdl.getMsg());
                    }
                }
            }
        };
    }

    private void initAdapter() {
        adapter = new ParentAdapter(getActivity(), data);
        eList.setAdapter(adapter);
        // The fragment must be hosted by CheckInActivity, or this cast fails with
        // ClassCastException.
        final CheckInActivity activity = (CheckInActivity) getActivity();
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Top-level tap: position indexes the data list directly.
        adapter.setGroupItemNameListener(new ParentAdapter.GroupItemNameListener() {
            @Override
            public void groupItemNameListener(int position) {
                String id = data.get(position).getId();
                String name = data.get(position).getName();
                EventBus.getDefault().post(new SfsEvent(id, name));
                activity.hideLayout();
            }
        });
        // Second-level tap: the group at childPosition inside the top entry is reported, and
        // grandChildPosition is not used.
        adapter.setChildGroupListener(new ParentAdapter.ChildGroupListener() {
            @Override
            public void childGroupListener(int groupPosition, int childPosition, int grandChildPosition) {
                String id = data.get(groupPosition).getData().get(childPosition).getId();
                String name = data.get(groupPosition).getData().get(childPosition).getName();
                EventBus.getDefault().post(new SfsEvent(id, name));
                activity.hideLayout();
            }
        });
        // Third-level tap: all three positions walk down the tree to the child entry.
        adapter.setChildChildViewListener(new ParentAdapter.ChildChildViewListener() {
            @Override
            public void onChildChildListener(int groupPosition, int childPosition, int grandChildPosition) {
                String id = data.get(groupPosition).getData().get(childPosition).getData().get(grandChildPosition).getId();
                String name = data.get(groupPosition).getData().get(childPosition).getData().get(grandChildPosition).getName();
                EventBus.getDefault().post(new SfsEvent(id, name));
                activity.hideLayout();
            }
        });
    }

    /**
     * The request takes no parameters, and the reply is delivered to mHandler with what 1.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        PubCommonServiceImpl loadList = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        loadList.loadDataList(params, "SF_LHC_EXAM_CLIENT_PKS.SELECT_DEPARTMENT_INFO_LIST", mHandler, 1);
    }
}
