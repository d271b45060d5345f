/*
 * Shows a paged, searchable list of users with their face registration state, loaded from the
 * remote list query SF_CLIENT_PKS.QUERY_JZ_LIST. onCreate registers with EventBus, builds the
 * views, listeners and Handler, then requests page 1. getUserFaceList passes the Handler to the
 * service with message code 0 (first page or search, with a progress dialog) or 1 (load more), and
 * the Handler fills the shared data list shown by the adapter. Tapping a row opens the face detail
 * or registration screen based on its file count. FaceEvent posts later set that row's count to 0
 * or 1.
 */
package net.welvalix.sifa.aclient.ui.face.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.FaceEvent;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.RegisterAndDetectionFaceActivity;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.face.adapter.UserFaceListAdapter;
import net.welvalix.sifa.aclient.ui.face.bean.FaceListBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFaceListActivity extends BaseActivity {

    private UserInfo mUserInfo;
    /**
     * Shared by the adapter, the Handler and the event subscriber; it is cleared and refilled in
     * place and never reassigned after construction.
     */
    private List<FaceListBean> data;
    private UserFaceListAdapter adapter;
    private ListView listView;
    private View loadMoreView;
    private Button loadMoreBtn;
    private ProgressBar progressBar;
    private Handler mHandler;
    /**
     * 1-based page sent as QPAGENO: load more increments it, search resets it to 1, and a failed
     * load more rolls it back.
     */
    private int page = 1;
    /**
     * A reply with exactly this many rows is taken to mean more pages may exist.
     */
    private final int pageSize = 10;
    /**
     * Created only for first-page or search requests; the Handler dismisses it when a reply
     * arrives.
     */
    private ProgressDialog pDialog;
    private ImageButton searchBtn;
    private EditText searchContent;
    /**
     * Search text captured at the last first-page or search request and reused for load-more
     * requests.
     */
    private String content;
    private TextView activityTitle;

    public UserFaceListActivity() {
        data = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_face_list);

        // Unregistered in onDestroy; while registered, deleteFaceTokenSuccess receives FaceEvent
        // posts on the main thread.
        EventBus.getDefault().register(this);

        mUserInfo = CrashApplication.getDb().getUserInfo();
        initView();
        initListener();
        // Must run before the first request, because mHandler is handed to the service there.
        initHandler();
        getUserFaceList(true);
    }

    private void initView(){
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("人脸列表");
        listView = (ListView) findViewById(R.id.listView);
        searchBtn = (ImageButton) findViewById(R.id.search_btn);
        searchContent = (EditText) findViewById(R.id.search_edit);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreBtn = (Button) loadMoreView.findViewById(R.id.load_more_btn);
        progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(loadMoreView);
        adapter = new UserFaceListAdapter(this, data);
        listView.setAdapter(adapter);
    }

    private void initListener(){
        loadMoreBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadMoreBtn.setVisibility(View.INVISIBLE);
                // With an empty list, load more asks for page 1 again rather than page + 1; after
                // a 10-row page 1, a click requests page 2.
                if(data.size() > 0){
                    page = page + 1;
                }else{
                    page = 1;
                }
                // false sends code 1: no dialog, rows are appended, and the earlier search text is
                // kept.
                getUserFaceList(false);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getUserFaceList(true);
            }
        });
        /**
         * 列表项点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("fxx", "点击了"+position+"个");
                // Positions at or past data.size() belong to the load-more footer, so taps on it
                // are ignored.
                if(position >= data.size()){
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("userId", data.get(position).getUserId());
                intent.putExtra("groupId", data.get(position).getGroupId());
                intent.putExtra("userName", data.get(position).getUserName());
                // The position travels with the intent so a later FaceEvent can name this row.
                intent.putExtra("position", position);
                // A positive count opens the detail screen; zero opens registration with
                // isRegister set.
                if(data.get(position).getFileCount()>0){
                    intent.setClass(UserFaceListActivity.this, UserFaceInfoActivity.class);
                }else{
                    intent.putExtra("isRegister", true);
                    intent.setClass(UserFaceListActivity.this, RegisterAndDetectionFaceActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                PubDataList result = (PubDataList) msg.obj;
                // Code 0 is a first page or search reply, code 1 a load-more reply; other codes
                // are ignored.
                if(msg.what == 0 || msg.what == 1){
                    // pDialog is created by the onCreate request before any reply can arrive.
                    if(pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                    loadMoreBtn.setVisibility(View.VISIBLE);

                    if(msg.what == 0){
                        // A code-0 reply replaces the list; a code-1 reply appends to it.
                        data.clear();
                    }

                    // "00" is the success code; anything else, or a null result, takes the error
                    // branch.
                    if(result != null && result.getCode().equals("00")){
                        List<Map<String, Object>> resultData = result.getData();
                        if(resultData != null && resultData.size() > 0){
                            for (int i = 0; i < resultData.size(); i++) {
                                // FILECOUNT arrives as a Double and is truncated to int, so 2.0
                                // becomes 2.
                                double fileCount = (Double) resultData.get(i).get("FILECOUNT");
                                int f = new Double(fileCount).intValue();
                                String departmentname = (String) resultData.get(i).get("DEPARTMENTNAME");
                                String userId = (String) resultData.get(i).get("USER_ID");
                                String userInfo = (String) resultData.get(i).get("USER_INFO");
                                String groupId = (String) resultData.get(i).get("GROUP_ID");
                                String terminalcode = (String) resultData.get(i).get("TERMINALCODE");
                                FaceListBean fb = new FaceListBean(f, departmentname, userId, userInfo, groupId, terminalcode);
                                data.add(fb);
                            }
                            // A full page of 10 keeps load more enabled; a short page, say 4 rows,
                            // disables it and shows the end-of-list label.
                            if(resultData.size() == pageSize){
                                loadMoreBtn.setEnabled(true);
                                loadMoreBtn.setText(getResources().getString(R.string.more_data));
                            }else{
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty first page hides the footer button; an empty load-more page
                            // leaves it visible.
                            if(msg.what == 0){
                                loadMoreBtn.setVisibility(View.GONE);
                            }
                            Toast.makeText(UserFaceListActivity.this, "列表无数据", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(msg.what == 0){
                            loadMoreBtn.setVisibility(View.GONE);
                        }
                        // Rolling back lets a retry ask for the same page: if page 3 fails, page
                        // drops to 2 and the next click asks for 3 again.
                        if(msg.what == 1 && page > 1){
                            page = page - 1;
                        }
                        // A null result clears the UI state without a toast.
                        if(result != null){
                            Toast.makeText(UserFaceListActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }

    /**
     * isShowProgress picks the mode: true shows a dialog, re-reads the search box and replaces the
     * list; false appends the next page.
     */
    private void getUserFaceList(boolean isShowProgress){
        if(isShowProgress){
            pDialog = new ProgressDialog(UserFaceListActivity.this);
            pDialog.setTitle("获取人脸列表信息");
            pDialog.setMessage("正在获取人脸列表信息,请稍候...");
            pDialog.show();
        }
        // Read only for a first page or search, so load-more pages keep the query of that
        // request.
        if(isShowProgress){
            content = searchContent.getText().toString();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("QUSERID", mUserInfo.getUserId());
        params.put("QCOMPID", mUserInfo.getCompId());
        params.put("QTERCODE", "");
        params.put("QEMPNAME", content);
        params.put("QPAGENO", page);
        params.put("QPAGERECORDCOUNT", pageSize);
        // The isShowProgress flag becomes the message code the Handler switches on.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadDataList(params, "SF_CLIENT_PKS.QUERY_JZ_LIST", mHandler, isShowProgress ? 0 : 1);
    }

    //如果注册了配置型Subscribe则取消订阅
    @Override
    protected void onDestroy() {
        // The dialog is dismissed here because the activity's window goes away when it is
        // destroyed.
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 创建订阅者方法，用于更新列表。
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteFaceTokenSuccess(FaceEvent event){
        android.util.Log.e("fxx","更新人脸列表接口");
        // The position is the one sent with the intent: deleting sets 0, so the next tap opens
        // registration; registering sets 1, so it opens the detail screen.
        if(event.isDelete()){
            data.get(event.getPosition()).setFileCount(0);
            adapter.notifyDataSetChanged();
        }else{
            if(event.isRegister()){
                data.get(event.getPosition()).setFileCount(1);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
