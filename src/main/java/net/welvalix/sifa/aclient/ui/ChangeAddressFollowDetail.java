/*
 * Displays one submitted residence-change application, read from the empMoveInfo map in the
 * starting intent, then loads its attachment list and shows only the image entries. onCreate
 * formats the text fields, creates the handler through initHandler and only then calls getFile,
 * because the list request posts its reply to that handler with what 1. The handler filters the
 * returned rows by file extension into accessoryData and hands them to BaseFileAdapter, hiding the
 * list when no image remains.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseFileAdapter;
import net.welvalix.sifa.aclient.entity.FileBean;
import net.welvalix.sifa.aclient.util.MyListView;

public class ChangeAddressFollowDetail extends AppCompatActivity {

    private TextView tv_uName;
    private TextView tv_applicatTime;
    private TextView tv_oldAddress;
    private TextView tv_newAddress;
    private TextView tv_changeReason;
    private TextView et_relName;
    private TextView et_relRelation;
    private TextView et_relAddress;
    private TextView et_relPolity;
    private TextView et_relJob;
    private TextView tv_judicaialview;
    private TextView tv_cityleaderView;

    private HashMap<String, Object> empMove;
    private List<FileBean> accessoryData = new ArrayList<>();
    private MyListView listView;

    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeaddressfollowdetail);

        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        tv_uName = findViewById(R.id.cafd_username);
        tv_applicatTime = findViewById(R.id.cafd_time);
        tv_oldAddress = findViewById(R.id.cafd_oldaddress);
        tv_newAddress = findViewById(R.id.cafd_newaddress);
        tv_changeReason = findViewById(R.id.cafd_reason);
        et_relName = findViewById(R.id.cafd_relname);
        et_relRelation = findViewById(R.id.cafd_relrelation);
        et_relAddress = findViewById(R.id.cafd_reladdress);
        et_relPolity = findViewById(R.id.cafd_relpoltity);
        et_relJob = findViewById(R.id.cafd_relenterparise);
        tv_judicaialview = findViewById(R.id.cafd_jucitialview);
        tv_cityleaderView = findViewById(R.id.cafd_cityleaderview);
        listView = findViewById(R.id.listView);
        //获取intent
        Intent intent = getIntent();
        // The screen depends on the intent carrying empMoveInfo as a HashMap; without it every
        // empMove.get call below fails with a NullPointerException.
        empMove = (HashMap<String, Object>) intent.getSerializableExtra("empMoveInfo");


        // Optional text fields are shown only when they are non-null, non-empty and not the
        // literal text null; otherwise the view is cleared.
        String applicat = (String) empMove.get("APPLICAT");
        if (!"null".equals(applicat) && applicat != null && !"".equals(applicat)) {
            tv_uName.setText(applicat);
        } else {
            tv_uName.setText("");
        }
        String applicatTime = (String) empMove.get("APPLICAT_TIME");
        if (!"null".equals(applicatTime) && applicatTime != null && !"".equals(applicatTime)) {
            // The stored time is read as eight leading characters split 4-2-2, for example
            // 12345678 becomes 1234-56-78; a value shorter than eight characters makes substring
            // throw.
            applicatTime = applicatTime.substring(0, 4) + "-" + applicatTime.substring(4, 6) + "-" + applicatTime.substring(6, 8);
            tv_applicatTime.setText(applicatTime);
        } else {
            tv_applicatTime.setText("");
        }
        String oldAddress = (String) empMove.get("OLD_HOMEADDR");
        if (!"null".equals(oldAddress) && oldAddress != null && !"".equals(oldAddress)) {
            tv_oldAddress.setText(oldAddress);
        } else {
            tv_oldAddress.setText("");
        }

        // New address and the related person's fields below are set as they are, without the
        // null-text filtering used for the other fields.
        tv_newAddress.setText((String) empMove.get("NEW_HOMEADDR"));
        String changeReason = (String) empMove.get("MOVE_REASON");
        String str_reason = "";
        // Code 04, the value the application screen always submits, is turned into the label 随亲生活;
        // any other reason is shown as its raw value.
        if ("04".equals(changeReason)) {
            str_reason = "随亲生活";
        } else {
            str_reason = changeReason;
        }
        tv_changeReason.setText(str_reason);
        String judicaialview = (String) empMove.get("JUSTICE_VIEW");
        if (!"null".equals(judicaialview) && judicaialview != null && !"".equals(judicaialview)) {
            tv_judicaialview.setText(judicaialview);
        } else {
            tv_judicaialview.setText("");
        }
        String cityleaderView = (String) empMove.get("CITY_CORR_LEADER_VIEW");
        if (!"null".equals(cityleaderView) && cityleaderView != null && !"".equals(cityleaderView)) {
            tv_cityleaderView.setText(cityleaderView);
        } else {
            tv_cityleaderView.setText("");
        }
        et_relName.setText((String) empMove.get("NAME"));
        et_relRelation.setText((String) empMove.get("RELATION"));
        et_relAddress.setText((String) empMove.get("ADDRESS"));
        et_relPolity.setText((String) empMove.get("POLITICS"));
        et_relJob.setText((String) empMove.get("ENTERPARISE"));
        // initHandler must run before getFile so that mHandler is set when the request is made;
        // the application ID is what the attachment query receives as QID.
        initHandler();
        String fnid = (String) empMove.get("ID");
        getFile(fnid);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //附件列表，只显示图片
                if (msg.what == 1) {
                    PubDataList result = (PubDataList) msg.obj;
                    // Only replies with code 00 are handled; for any other code the list keeps the
                    // visibility the layout gives it.
                    if (result != null && result.getCode().equals("00")) {
                        List<Map<String, Object>> resultList = result.getData();
                        if (resultList != null && resultList.size() > 0) {
                            for (int i = 0; i < resultList.size(); i++) {
                                // An ATTACHMENT_PATH without a '.' is no image and is skipped.
                                String temPath = (String) resultList.get(i).get("ATTACHMENT_PATH");
                                if (temPath == null || temPath.lastIndexOf(".") < 0) continue;
                                // The suffix starts at the last dot, so upload/a.b.jpg yields
                                // .jpg; the test is a case-sensitive substring match, so .PNG is
                                // skipped while .png, .jpg and .jpeg pass.
                                String preffix = temPath.substring(temPath.lastIndexOf("."));
                                if (preffix.contains("png") || preffix.contains("jpeg") || preffix.contains("jpg")) {
                                    FileBean fileBean = new FileBean();
                                    fileBean.setATTACHMENT_PATH_OLD((String) resultList.get(i).get("ATTACHMENT_PATH_OLD"));
                                    fileBean.setATTACHMENT_PATH(temPath);
                                    fileBean.setDESC_INFO((String) resultList.get(i).get("DESC_INFO"));
                                    accessoryData.add(fileBean);
                                }
                            }
                            // The list stays hidden when no row passed the image filter, even if
                            // the server returned attachments of other types.
                            if (accessoryData.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                BaseFileAdapter baseFileAdapter = new BaseFileAdapter(ChangeAddressFollowDetail.this, accessoryData);
                                listView.setAdapter(baseFileAdapter);
                            } else {
                                listView.setVisibility(View.GONE);
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
    }


    /**
     * Queries the attachment list for one application; the service is built on WelcomeActivity's
     * static instance and replies to mHandler as what 1.
     */
    private void getFile(String qid) {
        Map<String, Object> pageinfoMap = new HashMap<>();
        pageinfoMap.put("QID", qid);
        PubCommonServiceImpl ps2 = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        ps2.loadDataList(pageinfoMap, "SF_CLIENT_PKS.QUERY_APPLAY_FILELIST", mHandler, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in onCreate.
        ImmersionBar.with(this).destroy();
    }
}
