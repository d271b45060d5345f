/*
 * Loads one person's file, keyed by the PID extra, through a single GET_BASIC_INFO_V1 service call
 * and spreads the reply over eight tabbed panels: a form of basic fields plus seven lists.
 * onCreate binds the views and adapters and then calls requestStr. The reply arrives in handler as
 * message 0, which appends rows to the shared backing lists, notifies their adapters and then
 * calls loadFileList. The backing lists are only ever appended to, so both reload paths, a
 * successful legal-document delete answered as message 1 and a FlwsEvent asking for a refresh,
 * clear all seven lists and the inherited list before calling requestStr again. When the type
 * extra is 1 the screen also offers adding legal-document entries, and the inherited upload hooks
 * start startUpload for the same PID.
 */
package net.welvalix.sifa.aclient.ui.gjf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.adapter.CityApplyListAdapter;
import com.lorroza.cus.client.pub.adapter.FlwsAdapter;
import com.lorroza.cus.client.pub.adapter.WcAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.WqUtils;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.entity.CityApplyListEntity;
import net.welvalix.sifa.aclient.entity.FlwsBean;
import net.welvalix.sifa.aclient.event.FlwsEvent;
import net.welvalix.sifa.aclient.sp.adapter.SfApplyAdapter;
import net.welvalix.sifa.aclient.sp.bean.SfApplyBean;
import net.welvalix.sifa.aclient.sp.ui.approval.SfInfoActivity;
import net.welvalix.sifa.aclient.sp.ui.approval.XzInfoActivity;
import net.welvalix.sifa.aclient.ui.CityApplyInfoActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.check_in.adapter.FamilyAdapter;
import net.welvalix.sifa.aclient.ui.check_in.adapter.JlAdapter;
import net.welvalix.sifa.aclient.ui.check_in.bean.FamilyBean;
import net.welvalix.sifa.aclient.ui.check_in.bean.JlBean;
import net.welvalix.sifa.aclient.util.RecycleViewDivider;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Builds on MediaParent, whose three-argument onCreate and its loadFileList, startUpload, recMsg,
 * list and progressDialog members are used here; every service reply comes back through handler.
 */
public class EmpFileDetailActivity extends MediaParent {
    private TextView activityTitle;
    private LinearLayout bottomLayout;
    /**
     * Intent extras. PID is sent with every request and upload, and EFNAME forms the title.
     * onCreate reads them without a null check, so the launching intent must carry extras.
     */
    private Bundle bn;
    private ProgressDialog pDialog = null;
    private TabLayout tabLayout;
    private LinearLayout baseInfoLayout;
    private RelativeLayout jlLayout;
    private RelativeLayout familyLayout;
    private RelativeLayout flwsLayout;
    private RelativeLayout wcqjLayout;
    private RelativeLayout ksxLayout;
    private RelativeLayout sfLayout;
    private RelativeLayout xzLayout;

    private RecyclerView jlList;
    private RecyclerView familyList;
    private RecyclerView flwsList;
    private RecyclerView wcqjList;
    private ListView ksxList;
    private ListView sfList;
    private ListView xzList;

    private TextView jlHint;
    private TextView familyHint;
    private TextView flwsHint;
    private TextView wcqjHint;
    private TextView ksxHint;
    private TextView sfHint;
    private TextView xzHint;

    /**
     * Screen mode from the type extra, -1 when absent. 1 shows the add button and passes true to
     * FlwsAdapter; 0 and 1 both hide the bottom bar.
     */
    private int type;
    private Button addFlws;

    /**
     * what 0 is the detail load sent by requestStr and what 1 is the delete sent from the confirm
     * dialog. The no-argument Handler binds to the looper of the thread that builds the activity,
     * so the view updates below run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed first for every reply, including reloads started with showDialog false,
            // where it was never shown; dismissing a hidden dialog has no effect.
            pDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // Only code "00" counts as success here. A null object or any other code skips
                    // all parsing and shows the request error toast, yet control still falls
                    // through to loadFileList below.
                    PubData pubData = (PubData) msg.obj;
                    if (pubData != null
                            && "00".equals(pubData.getCode())) {
                        // Tabs are added here, on the first successful response, not in onCreate;
                        // reloads keep them. Their order must match the positions handled in
                        // onTabSelected.
                        if (tabLayout.getTabCount() == 0) {
                            loadTabData();
                        }
                        // Each section key is read separately from getData(). A missing key gives
                        // null and lands in that section's empty branch. Only the first LISTBASIC
                        // row is used, even if more rows come back.
                        List<Map<String, Object>> data = (List<Map<String, Object>>) pubData.getData().get("LISTBASIC");
                        if (data != null && data.size() > 0) {
                            // Fills the basic fields and sets comId and empId, which the sf, xz
                            // and add-button handlers read later; without a row, both keep their
                            // earlier values.
                            Map<String, Object> map = data.get(0);
                            initView(map);
                        } else {
                            ToastUtil.showMsg2Bottom(EmpFileDetailActivity.this, "没有检索到符合条件的人员信息！ ");
                        }
                        
                        // Resume rows are appended to mJlData rather than replacing it, so every
                        // caller must clear the list before requesting again, or the entries
                        // repeat.
                        List<Map<String, Object>> jlData = (List<Map<String, Object>>) pubData.getData().get("LISTRESUME");
                        if (jlData != null && jlData.size() > 0) {
                            jlList.setVisibility(View.VISIBLE);
                            jlHint.setVisibility(View.GONE);
                            for (int i=0; i<jlData.size(); i++) {
                                String id = (String) jlData.get(i).get("ID");
                                // Rows with a null or empty ID are dropped without a message.
                                if (id != null && !id.equals("")) {
                                    String startDate = (String) jlData.get(i).get("START_DATE");
                                    String endDate = (String) jlData.get(i).get("END_DATE");
                                    String enterprise = (String) jlData.get(i).get("ENTERPRISE");
                                    String position = (String) jlData.get(i).get("POSITION");
                                    JlBean bean = new JlBean(id, startDate, endDate, enterprise, position);
                                    mJlData.add(bean);
                                }
                            }
                            // mJlData is tested instead of jlData because the ID filter may drop
                            // everything. For example, three rows that all lack an ID leave size
                            // 0, so the list is hidden and the hint shown, the same as an empty
                            // reply.
                            if (mJlData.size()>0) {
                                jlAdapter.notifyDataSetChanged();
                            } else {
                                jlList.setVisibility(View.GONE);
                                jlHint.setVisibility(View.VISIBLE);
                            }
                        } else {
                            jlList.setVisibility(View.GONE);
                            jlHint.setVisibility(View.VISIBLE);
                        }
                        
                        // Family rows follow the resume pattern: the same ID filter and the same
                        // fallback to the hint when no row survives it.
                        List<Map<String, Object>> familyData = (List<Map<String, Object>>) pubData.getData().get("LISTREL");
                        if (familyData != null && familyData.size() > 0) {
                            familyList.setVisibility(View.VISIBLE);
                            familyHint.setVisibility(View.GONE);
                            for(int j=0; j < familyData.size(); j++) {
                                String id = (String) familyData.get(j).get("ID");
                                if (id != null && !id.equals("")) {
                                    String relation = (String) familyData.get(j).get("RELATION");
                                    String name = (String) familyData.get(j).get("NAME");
                                    // Keys are read exactly as spelled here, such as BIRDAY and
                                    // ENTERPARISE. If the service spells a key differently, that
                                    // field becomes null and no error is raised.
                                    String birthday = (String) familyData.get(j).get("BIRDAY");
                                    String politics = (String) familyData.get(j).get("POLITICS");
                                    String enterprise = (String) familyData.get(j).get("ENTERPARISE");
                                    String position = (String) familyData.get(j).get("POSITION");
                                    String address = (String) familyData.get(j).get("ADDRESS");
                                    String tel = (String) familyData.get(j).get("TEL");
                                    FamilyBean bean = new FamilyBean(id, relation, name, birthday, politics, enterprise, position, address, tel);
                                    mFamilyData.add(bean);
                                }
                            }
                            if (mFamilyData.size() > 0) {
                                familyAdapter.notifyDataSetChanged();
                            } else {
                                familyList.setVisibility(View.GONE);
                                familyHint.setVisibility(View.VISIBLE);
                            }
                        } else {
                            familyList.setVisibility(View.GONE);
                            familyHint.setVisibility(View.VISIBLE);
                        }
                
                        // Legal-document rows have no ID filter. Every row becomes a FlwsBean, and
                        // its ID is the value the delete dialog later sends as QID.
                        List<Map<String, Object>> flwsData = (List<Map<String, Object>>) pubData.getData().get("FLWS_LIST");
                        if (flwsData != null && flwsData.size() > 0) {
                            flwsList.setVisibility(View.VISIBLE);
                            flwsHint.setVisibility(View.GONE);
                            for(int k=0; k<flwsData.size(); k++) {
                                String id = (String) flwsData.get(k).get("ID");
                                String name = (String) flwsData.get(k).get("ATTACHMENT_TYPE_NAME");
                                String type = (String) flwsData.get(k).get("ATTACHMENT_TYPE");
                                String content = (String) flwsData.get(k).get("DESC_INFO");
                                String url = (String) flwsData.get(k).get("ATTACHMENT_PATH");
                                String newName = (String) flwsData.get(k).get("LEGAL_WRITING_NAME");
                                String date = (String) flwsData.get(k).get("ATTACHMENT_DATE");
                                
                                FlwsBean bean = new FlwsBean(id, content, name, url, type, date, newName);
                                mFlwsData.add(bean);
                            }
                            flwsAdapter.notifyDataSetChanged();
                        } else {
                            flwsList.setVisibility(View.GONE);
                            flwsHint.setVisibility(View.VISIBLE);
                        }
                        
                        // Outing and leave rows go to WcAdapter as raw maps, with no conversion or
                        // filtering.
                        List<Map<String, Object>> wcData = (List<Map<String, Object>>) pubData.getData().get("WC_LIST");
                        if (wcData != null && wcData.size() > 0) {
                            wcqjList.setVisibility(View.VISIBLE);
                            wcqjHint.setVisibility(View.GONE);
                            mWcData.addAll(wcData);
                            wcAdapter.notifyDataSetChanged();
                        } else {
                            wcqjList.setVisibility(View.GONE);
                            wcqjHint.setVisibility(View.VISIBLE);
                        }
    
                        // Each cross-city row is copied field by field into a CityApplyListEntity.
                        // Several keys differ from the setter names: STARTTIME goes to START_TIME,
                        // TOWNCORRLEADERNAME to TOWN_NAME and STATUSNAME to CHECKRES.
                        List<Map<String, Object>> ksxData = (List<Map<String, Object>>) pubData.getData().get("KSX_LIST");
                        if (ksxData != null && ksxData.size() > 0) {
                            ksxList.setVisibility(View.VISIBLE);
                            ksxHint.setVisibility(View.GONE);
                            for(int m=0; m<ksxData.size(); m++) {
                                CityApplyListEntity cityApplyListEntity = new CityApplyListEntity();
                                cityApplyListEntity.setROUTE((String)ksxData.get(m).get("ROUTE"));
                                cityApplyListEntity.setSTART_TIME((String)ksxData.get(m).get("STARTTIME"));
                                cityApplyListEntity.setTOWN_CORR_LEADER_VIEW((String) ((Map) ksxData.get(m)).get("TOWNCORRLEADERVIEW"));
                                // ROWNUMINDEX is cast to Double, so the parsed value must be a
                                // Double object. Any other type throws ClassCastException, and a
                                // missing key gives null.
                                cityApplyListEntity.setROWNUMINDEX((Double)ksxData.get(m).get("ROWNUMINDEX"));
                                cityApplyListEntity.setREGULAR_TIME((String)ksxData.get(m).get("REGULAR_TIME"));
                                cityApplyListEntity.setTOWN_NAME((String)ksxData.get(m).get("TOWNCORRLEADERNAME"));
                                cityApplyListEntity.setEND_TIME((String)ksxData.get(m).get("ENDTIME"));
                                cityApplyListEntity.setCITY_CORR_LEADER_VIEW((String)ksxData.get(m).get("CITYCORRLEADERVIEW"));
                                cityApplyListEntity.setDESTINATION((String)ksxData.get(m).get("DESTINATION"));
                                cityApplyListEntity.setFREQUENCY((String)ksxData.get(m).get("FREQUENCY"));
                                cityApplyListEntity.setCITY_NAME((String)ksxData.get(m).get("CITYCORRLEADERNAME"));
                                cityApplyListEntity.setCHECKRES((String)ksxData.get(m).get("STATUSNAME"));
                                cityApplyListEntity.setTEL((String)ksxData.get(m).get("TEL"));
                                cityApplyListEntity.setID((String)ksxData.get(m).get("ID"));
                                cityApplyListEntity.setAPPLY_REASON((String)ksxData.get(m).get("APPLYREASON"));
                                cityApplyListEntity.setREMARK((String)ksxData.get(m).get("REMARK"));
                                cityApplyListEntity.setBASIS((String)ksxData.get(m).get("BASIS"));
                                cityApplyListEntity.seteMPLOYEE_NAME((String)ksxData.get(m).get("EMPLOYEENAME"));
                                mKsxData.add(cityApplyListEntity);
                            }
                            ksxAdapter.notifyDataSetChanged();
                        } else {
                            ksxList.setVisibility(View.GONE);
                            ksxHint.setVisibility(View.VISIBLE);
                        }
                        
                        // SF_LIST and XZ_LIST share the SfApplyBean shape and the same seven keys;
                        // they differ only in the list and adapter they fill.
                        List<Map<String, Object>> sfData = (List<Map<String, Object>>) pubData.getData().get("SF_LIST");
                        if (sfData != null && sfData.size() > 0) {
                            sfList.setVisibility(View.VISIBLE);
                            sfHint.setVisibility(View.GONE);
                            for(int n=0; n<sfData.size(); n++) {
                                // The raw Map cast does not change the lookup. Each value must be
                                // a String or null, or the String cast throws.
                                String punishStatus = (String)((Map) sfData.get(n)).get("PUNISHSTATUS");
                                String status = (String)((Map) sfData.get(n)).get("STATUS");
                                String id = (String)((Map) sfData.get(n)).get("ID");
                                String employeeFileId = (String)((Map) sfData.get(n)).get("EMPLOYEEFILEID");
                                String applicatTime = (String)((Map) sfData.get(n)).get("APPLICATTIME");
                                String employeeName = (String)((Map) sfData.get(n)).get("EMPLOYEENAME");
                                String classesName = (String)((Map) sfData.get(n)).get("CLASSESNAME");
                                SfApplyBean sfApplyBean = new SfApplyBean(punishStatus, status, id, employeeFileId, applicatTime, employeeName, classesName);
                                mSfData.add(sfApplyBean);
                            }
                            sfAdapter.notifyDataSetChanged();
                        } else {
                            sfList.setVisibility(View.GONE);
                            sfHint.setVisibility(View.VISIBLE);
                        }

                        List<Map<String, Object>> xzData = (List<Map<String, Object>>) pubData.getData().get("XZ_LIST");
                        if (xzData != null && xzData.size() > 0) {
                            xzList.setVisibility(View.VISIBLE);
                            xzHint.setVisibility(View.GONE);
                            for(int n=0; n<xzData.size(); n++) {
                                String punishStatus = (String)((Map) xzData.get(n)).get("PUNISHSTATUS");
                                String status = (String)((Map) xzData.get(n)).get("STATUS");
                                String id = (String)((Map) xzData.get(n)).get("ID");
                                String employeeFileId = (String)((Map) xzData.get(n)).get("EMPLOYEEFILEID");
                                String applicatTime = (String)((Map) xzData.get(n)).get("APPLICATTIME");
                                String employeeName = (String)((Map) xzData.get(n)).get("EMPLOYEENAME");
                                String classesName = (String)((Map) xzData.get(n)).get("CLASSESNAME");
                                SfApplyBean sfApplyBean = new SfApplyBean(punishStatus, status, id, employeeFileId, applicatTime, employeeName, classesName);
                                mXzData.add(sfApplyBean);
                            }
                            xzAdapter.notifyDataSetChanged();
                        } else {
                            xzList.setVisibility(View.GONE);
                            xzHint.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.showMsg2Bottom(EmpFileDetailActivity.this,
                                "请求异常");
                    }

                    // Runs after both the success branch and the failure branch, so loadFileList
                    // is always asked for this PID. Its key is employeeFileId, not the
                    // qemployeefileid that requestStr sends.
                    Map<String, Object> map = new HashMap<>();
                    map.put("employeeFileId", bn.getString("PID"));

                    loadFileList(map);

                    break;
                // Reply to the legal-document delete sent from the confirmation dialog in
                // initView.
                case 1:
                    // A second dismiss of a dialog already dismissed at the top of handleMessage,
                    // so it has no further effect.
                    pDialog.dismiss();
                    PubData deletePD = (PubData)msg.obj;
                    // The delete reports success with code "01", unlike the "00" the detail load
                    // expects. On success the page reloads; on failure the lists stay as they are.
                    if (deletePD != null && deletePD.getCode().equals("01")) {
                        ToastUtil.showMsg2Bottom(EmpFileDetailActivity.this, "删除成功");
                        
                        // All seven lists are cleared because the reload appends every section
                        // again. Without this step, each entry would appear twice after one
                        // delete.
                        mJlData.clear();
                        mFamilyData.clear();
                        mFlwsData.clear();
                        mWcData.clear();
                        mKsxData.clear();
                        mSfData.clear();
                        mXzData.clear();
                        
                        // list is an inherited field, emptied together with the local lists before
                        // the reload.
                        if (list!=null && list.size() > 0) {
                            list.clear();
                        }
                        
                        // Reloads without showing the progress dialog; the reply arrives as
                        // message 0 and refills every section.
                        requestStr(bn.getString("PID"), false);

                    } else {
                        ToastUtil.showMsg2Bottom(EmpFileDetailActivity.this, "删除失败");
                    }
                    break;
            }
        }
    };
    
    private JlAdapter jlAdapter;
    /**
     * The backing lists are created once, given to their adapters in initView and then changed
     * only in place, by add, addAll and clear, followed by notifyDataSetChanged.
     */
    private List<JlBean> mJlData = new ArrayList<>();

    private FamilyAdapter familyAdapter;
    private List<FamilyBean> mFamilyData = new ArrayList<>();

    private FlwsAdapter flwsAdapter;
    private List<FlwsBean> mFlwsData = new ArrayList<>();

    private WcAdapter wcAdapter;
    private List<Map<String, Object>> mWcData = new ArrayList<>();
    
    private CityApplyListAdapter ksxAdapter;
    private List<CityApplyListEntity> mKsxData = new ArrayList<>();
    
    private SfApplyAdapter sfAdapter;
    private List<SfApplyBean> mSfData = new ArrayList<>();
    
    private SfApplyAdapter xzAdapter;
    private List<SfApplyBean> mXzData = new ArrayList<>();

    /**
     * Filled from the first LISTBASIC row. Until that row arrives, the sf and xz detail intents
     * and the add button send these initial values.
     */
    private String comId = "";
    private String empId = "";
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses MediaParent's three-argument onCreate with the layout id; the findViewById calls
        // that follow depend on that layout.
        super.onCreate(savedInstanceState,R.layout.gjf_empfiledetail,0);

        // Registered before any request, so a FlwsEvent posted while this screen is alive reaches
        // refresh. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        bn = getIntent().getExtras();
        activityTitle = (TextView)findViewById(R.id.activity_title);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
        // type must be read before initView, which uses it to set the add button and the
        // FlwsAdapter mode.
        type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            bottomLayout.setVisibility(View.GONE);
        } else if (type == 1) {
            bottomLayout.setVisibility(View.GONE);
        }
        
        // Binds views and adapters before requestStr, so that the reply never meets a null list,
        // hint or adapter.
        initView();
        activityTitle.setText(bn.getString("EFNAME")+"详细信息");
        // pDialog must exist before requestStr shows it, and before any reply, since handleMessage
        // dismisses it without a check.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("获取详细信息");
        pDialog.setMessage("正在获取详细信息,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Only this first load shows the spinner; reloads pass false.
        requestStr(bn.getString("PID"), true);
    }

    /**
     * Binds every panel, list and hint, attaches the adapters to the shared lists and sets up the
     * click, delete and tab listeners. It must run once, before the first reply.
     */
    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        baseInfoLayout = (LinearLayout) findViewById(R.id.base_info_layout);
        jlLayout = (RelativeLayout) findViewById(R.id.resume_layout);
        familyLayout = (RelativeLayout) findViewById(R.id.family_layout);
        flwsLayout = (RelativeLayout) findViewById(R.id.flws_layout);
        wcqjLayout = (RelativeLayout) findViewById(R.id.wcqj_layout);
        ksxLayout = (RelativeLayout) findViewById(R.id.ksx_layout);
        sfLayout = (RelativeLayout) findViewById(R.id.sf_layout);
        xzLayout = (RelativeLayout) findViewById(R.id.xz_layout);

        jlList = (RecyclerView) findViewById(R.id.job_list);
        familyList = (RecyclerView) findViewById(R.id.family_list);
        flwsList = (RecyclerView) findViewById(R.id.flws_list);
        wcqjList = (RecyclerView) findViewById(R.id.wcqj_list);
        ksxList = (ListView) findViewById(R.id.ksx_list);
        sfList = (ListView) findViewById(R.id.sf_list);
        xzList = (ListView) findViewById(R.id.xz_list);

        jlHint = (TextView) findViewById(R.id.resume_hint);
        familyHint = (TextView) findViewById(R.id.family_hint);
        flwsHint = (TextView) findViewById(R.id.flws_hint);
        wcqjHint = (TextView) findViewById(R.id.wcqj_hint);
        ksxHint = (TextView) findViewById(R.id.ksx_hint);
        sfHint = (TextView) findViewById(R.id.sf_hint);
        xzHint = (TextView) findViewById(R.id.xz_hint);
        
        addFlws = (Button) findViewById(R.id.add_flws);
        // Only mode 1 shows the add button. The click passes empId, so before the first reply
        // fills it, the extra carries the field's initial value.
        if (type == 1) {
            addFlws.setVisibility(View.VISIBLE);
            addFlws.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EmpFileDetailActivity.this, AddFlwsActivity.class);
                    intent.putExtra("empId", empId);
                    startActivity(intent);
                }
            });
        } else {
            addFlws.setVisibility(View.GONE);
        }

        jlList.addItemDecoration(new RecycleViewDivider(this, 1, 25, getResources().getColor(R.color.white)));
        jlList.setLayoutManager(new LinearLayoutManager(this));
        jlAdapter = new JlAdapter(this, mJlData);
        jlAdapter.setType("04");
        jlList.setAdapter(jlAdapter);

        familyList.addItemDecoration(new RecycleViewDivider(this, 1, 25, getResources().getColor(R.color.white)));
        familyList.setLayoutManager(new LinearLayoutManager(this));
        familyAdapter = new FamilyAdapter(this, mFamilyData);
        familyAdapter.setType("04");
        familyList.setAdapter(familyAdapter);
        
        flwsList.addItemDecoration(new RecycleViewDivider(this, 1, 25, getResources().getColor(R.color.white)));
        flwsList.setLayoutManager(new LinearLayoutManager(this));
        // The third argument is true only in mode 1, the same mode that shows the add button; the
        // delete listener below is registered in every mode.
        flwsAdapter = new FlwsAdapter(this, mFlwsData, type == 1);
        flwsList.setAdapter(flwsAdapter);
        // Asks for confirmation and then sends the entry's id as QID to FLWS_DELETE with what 1.
        // pos is looked up in mFlwsData again when the user confirms, and the reply is handled in
        // handler case 1.
        flwsAdapter.setDeleteItemListener(new FlwsAdapter.DeleteItemListener() {
            @Override
            public void onDeleteListener(final int pos) {
                new AlertDialog.Builder(EmpFileDetailActivity.this)
                        .setTitle("删除法律文书")
                        .setMessage("是否删除 " + mFlwsData.get(pos).getName() + " 法律文书附件？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pDialog.setMessage("正在删除");
                                Map<String, Object> map = new ArrayMap<>();
                                map.put("QID", mFlwsData.get(pos).getId());
                                // This path passes WelcomeActivity.welcomeActivity to the service
                                // constructor, while requestStr uses the no-argument one.
                                PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
                                pubCommonService.loadData(map, "SF_PRINT_PKS.FLWS_DELETE",handler,1);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        
        wcqjList.addItemDecoration(new RecycleViewDivider(this, 1, 25, getResources().getColor(R.color.white)));
        wcqjList.setLayoutManager(new LinearLayoutManager(this));
        wcAdapter = new WcAdapter(this, mWcData, false);
        wcqjList.setAdapter(wcAdapter);

        ksxAdapter = new CityApplyListAdapter(this,mKsxData, false, false);
        ksxList.setAdapter(ksxAdapter);
        ksxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EmpFileDetailActivity.this, CityApplyInfoActivity.class);
                // The cast needs CityApplyListEntity to be Serializable at run time. position
                // indexes mKsxData directly, in the order the handler appended the rows.
                intent.putExtra("data", (Serializable)mKsxData.get(position));
                intent.putExtra("flag",false);

                intent.putExtra("isLocal",false);
                startActivity(intent);
            }
        });

        // The same adapter class as xzAdapter; only the third flag differs, false here and true
        // for xz.
        sfAdapter = new SfApplyAdapter(this, mSfData, false, true);
        sfList.setAdapter(sfAdapter);
        sfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(EmpFileDetailActivity.this, SfInfoActivity.class);
                // Sends the row id, getType() as the title, isEmp true and comId from the basic
                // info; the xz click below sends the same extras to XzInfoActivity.
                intent.putExtra("id", mSfData.get(position).getId());
                intent.putExtra("title", mSfData.get(position).getType());
                intent.putExtra("isEmp", true);
                intent.putExtra("com_id", comId);
                startActivity(intent);
            }
        });

        xzAdapter = new SfApplyAdapter(this, mXzData, true, true);
        xzList.setAdapter(xzAdapter);
        xzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(EmpFileDetailActivity.this, XzInfoActivity.class);
                intent.putExtra("id", mXzData.get(position).getId());
                intent.putExtra("title", mXzData.get(position).getType());
                intent.putExtra("isEmp", true);
                intent.putExtra("com_id", comId);
                startActivity(intent);
            }
        });

        // Each position shows one of the eight panels and hides the other seven. In TabLayout,
        // adding the first tab selects it, so this listener fires for position 0 during
        // loadTabData and the basic-info panel shows first.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        baseInfoLayout.setVisibility(View.VISIBLE);
                        jlLayout.setVisibility(View.GONE);
                        familyLayout.setVisibility(View.GONE);
                        flwsLayout.setVisibility(View.GONE);
                        wcqjLayout.setVisibility(View.GONE);
                        ksxLayout.setVisibility(View.GONE);
                        sfLayout.setVisibility(View.GONE);
                        xzLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        baseInfoLayout.setVisibility(View.GONE);
                        jlLayout.setVisibility(View.VISIBLE);
                        familyLayout.setVisibility(View.GONE);
                        flwsLayout.setVisibility(View.GONE);
                        wcqjLayout.setVisibility(View.GONE);
                        ksxLayout.setVisibility(View.GONE);
                        sfLayout.setVisibility(View.GONE);
                        xzLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        baseInfoLayout.setVisibility(View.GONE);
                        jlLayout.setVisibility(View.GONE);
                        familyLayout.setVisibility(View.VISIBLE);
                        flwsLayout.setVisibility(View.GONE);
                        wcqjLayout.setVisibility(View.GONE);
                        ksxLayout.setVisibility(View.GONE);
                        sfLayout.setVisibility(View.GONE);
                        xzLayout.setVisibility(View.GONE);
                        break;
                    case 3:
                        baseInfoLayout.setVisibility(View.GONE);
                        jlLayout.setVisibility(View.GONE);
                        familyLayout.setVisibility(View.GONE);
                        flwsLayout.setVisibility(View.VISIBLE);
                        wcqjLayout.setVisibility(View.GONE);
                        ksxLayout.setVisibility(View.GONE);
                        sfLayout.setVisibility(View.GONE);
                        xzLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        baseInfoLayout.setVisibility(View.GONE);
                        jlLayout.setVisibility(View.GONE);
                        familyLayout.setVisibility(View.GONE);
                        flwsLayout.setVisibility(View.GONE);
                        wcqjLayout.setVisibility(View.VISIBLE);
                        ksxLayout.setVisibility(View.GONE);
                        sfLayout.setVisibility(View.GONE);
                        xzLayout.setVisibility(View.GONE);
                        break;
                    case 5:
                        baseInfoLayout.setVisibility(View.GONE);
                        jlLayout.setVisibility(View.GONE);
                        familyLayout.setVisibility(View.GONE);
                        flwsLayout.setVisibility(View.GONE);
                        wcqjLayout.setVisibility(View.GONE);
                        ksxLayout.setVisibility(View.VISIBLE);
                        sfLayout.setVisibility(View.GONE);
                        xzLayout.setVisibility(View.GONE);
                        break;
                    case 6:
                        baseInfoLayout.setVisibility(View.GONE);
                        jlLayout.setVisibility(View.GONE);
                        familyLayout.setVisibility(View.GONE);
                        flwsLayout.setVisibility(View.GONE);
                        wcqjLayout.setVisibility(View.GONE);
                        ksxLayout.setVisibility(View.GONE);
                        sfLayout.setVisibility(View.VISIBLE);
                        xzLayout.setVisibility(View.GONE);
                        break;
                    case 7:
                        baseInfoLayout.setVisibility(View.GONE);
                        jlLayout.setVisibility(View.GONE);
                        familyLayout.setVisibility(View.GONE);
                        flwsLayout.setVisibility(View.GONE);
                        wcqjLayout.setVisibility(View.GONE);
                        ksxLayout.setVisibility(View.GONE);
                        sfLayout.setVisibility(View.GONE);
                        xzLayout.setVisibility(View.VISIBLE);
                        break;
                    // Not reached in practice, since loadTabData adds exactly eight tabs, at
                    // positions 0 to 7.
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });


    }

    /**
     * Adds the eight tab labels in display order. The loop and switch amount to eight addTab calls
     * in sequence, made only once because the handler checks the tab count first.
     */
    private void loadTabData() {
        for (int i = 0; i < 8; i++) {
            switch(i) {
                case 0:
                    tabLayout.addTab(tabLayout.newTab().setText("人员基本信息"));
                    break;
                case 1:
                    tabLayout.addTab(tabLayout.newTab().setText("个人简历"));
                    break;
                case 2:
                    tabLayout.addTab(tabLayout.newTab().setText("家庭成员"));
                    break;
                case 3:
                    tabLayout.addTab(tabLayout.newTab().setText("法律文书"));
                    break;
                case 4:
                    tabLayout.addTab(tabLayout.newTab().setText("外出请假审批"));
                    break;
                case 5:
                    tabLayout.addTab(tabLayout.newTab().setText("经常性跨市县活动审批"));
                    break;
                case 6:
                    tabLayout.addTab(tabLayout.newTab().setText("司法奖惩情况"));
                    break;
                case 7:
                    tabLayout.addTab(tabLayout.newTab().setText("行政奖惩情况"));
                    break;
            }
        }
    }


    /**
     * Fills the basic-info panel from the first LISTBASIC row and records comId and empId for
     * later intents.
     */
    private void initView(Map<String, Object> map) {
        comId = (String) map.get("COM_ID");
        // empId is read with the lower-case key employeefileid, not the EMPLOYEEFILEID key used in
        // the SF and XZ rows.
        empId = (String)map.get("employeefileid");
        // view ids paired by index with the keys in cStr
        int cid[] = {
                R.id.txtEMPFILE_CODE, R.id.txtCOMNAME, R.id.txtdepartmentName, R.id.txtname, R.id.txtsex, R.id.txtalias,
                R.id.txtbirthday, R.id.txtcardno, R.id.txtedution, R.id.txtnation, R.id.txtoldpolitics,
                R.id.txtMANAGE_LEVEL,R.id.txtAccessoryPunishStartDate,R.id.txtAccessoryPunishEndDate,R.id.txtcrime,R.id.txtfixedAddress,R.id.txtnativeAddress,
                R.id.txtmarriage,R.id.txtterminalCode,R.id.txttermOriginally,R.id.txtTERMSTARTDATE, R.id.txtTERMENDDATE, R.id.txtrulingAuthority,
                R.id.txtexecuteType1, R.id.txtSTARTDATECH, R.id.txtENDDATECH, R.id.txtcrimeFact,R.id.txtworkCompany,R.id.txtcompanyTel,
                R.id.txtoriDetentionPlaces, R.id.txtBANCONTENTA, R.id.txtEMPLOYEECONTACT, R.id.txtjudgmentDateCH,R.id.txtJUDGMENT_DEPARTMENT,R.id.txtnativePlace,
                R.id.txtjudgmentNo, R.id.txtVOCATIONNAME, R.id.txtJZQX, R.id.txtRULINGDATE
        };

        // Must keep the same length and order as cid. For example, index 3 pairs txtname with
        // employeeName and index 6 pairs txtbirthday with birthdate.
        String cStr[] = {
                "EMPFILE_CODE", "COMNAME", "departmentName", "employeeName", "sex", "alias", "birthdate", "cardNo",
                "education", "nation", "oldPolitics", "MANAGE_LEVEL", "AccessoryPunishStartDate","AccessoryPunishEndDate", "crime", "fixedAddress", "nativeAddress",
                "marriage","terminalCode", "termOriginally", "TERMSTARTDATE", "TERMENDDATE", "rulingAuthority", "executeType1", "STARTDATECH", "ENDDATECH",
                "crimeFact", "workCompany", "companyTel", "oriDetentionPlaces", "BANCONTENTA", "EMPLOYEECONTACT", "judgmentDateCH", "JUDGMENT_DEPARTMENT",
                "nativePlace", "judgmentNo", "VOCATIONNAME", "JZQX", "RULINGDATE"
        };
        // 39 is the length of both arrays. A pair added without raising the bound leaves its view
        // unfilled, and a pair removed without lowering it throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 39; i++) {
            // An id that is missing from the layout gives null, which fails both instanceof tests
            // and is skipped.
            View v = findViewById(cid[i]);
            if (v instanceof TextView) {
                // String.valueOf turns a missing key into the text "null" before setViewText's
                // emptiness test sees it.
                setViewText((TextView) v, String.valueOf(map.get(cStr[i])));
            }
            // ImageView is not a subclass of TextView, so at most one of the two branches runs for
            // any view.
            if (v instanceof ImageView) {
                setViewImage((ImageView) v, String.valueOf(map.get(cStr[i])));
            }
        }

    }

    /**
     * Treats str as a drawable resource id when it parses as an int, otherwise as a URI. For
     * example, a string of digits goes to setImageResource, while a path or a content string
     * reaches setImageURI.
     */
    public void setViewImage(ImageView imageView, String str) {
        try {
            imageView.setImageResource(Integer.parseInt(str));
        } catch (NumberFormatException nfe) {
            imageView.setImageURI(Uri.parse(str));
        }

    }

    /**
     * Shows str when WqUtils.isNotEmpty accepts it; otherwise it sets empty text, so a reload does
     * not leave an old value in the field.
     */
    public void setViewText(TextView v, String str) {
        v.setText(
                WqUtils.isNotEmpty(str)?str:"");
    }
    
    /**
     * Posts the detail query for pid, and the reply reaches handler as what 0. showDialog is true
     * only for the first load, from onCreate.
     */
    private void requestStr(String pid, boolean showDialog) {
        if (showDialog) {
            pDialog.show();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("qemployeefileid", pid);
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl();
        pubCommonService.loadData(map, "SF_PRINT_PKS.GET_BASIC_INFO_V1",handler,0);
    }

    /**
     * On any RESULT_OK, whatever the requestCode, starts an upload for this PID. The progress
     * dialog is built and shown only the first time; later results find progressDialog non-null
     * and skip the block.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            startUpload(bn.getString("PID"));
            if(progressDialog==null){
                progressDialog=new ProgressDialog(this);
                progressDialog.setTitle("文件上传");
                progressDialog.setMessage("文件已开始上传,请稍候刷新页面查看...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        }
    }

    /**
     * Starts the same upload as onActivityResult, for any activityname and event, after the parent
     * has handled the message; params is not read here.
     */
    @Override
    public void recMsg(String activityname, int event, String params) {
        super.recMsg(activityname, event, params);
        startUpload(bn.getString("PID"));
        if(progressDialog==null){
            progressDialog=new ProgressDialog(this);
            progressDialog.setTitle("文件上传");
            progressDialog.setMessage("文件已开始上传,请稍候刷新页面查看...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Matches the register call in onCreate, so refresh is no longer delivered to this activity
     * once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    
    /**
     * Runs on the main thread, so clearing the lists and notifying adapters happen on the UI
     * thread. Only events whose isRefresh is true reload, with the same steps as the
     * delete-success branch of handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(FlwsEvent flwsEvent) {
        if (flwsEvent.isRefresh()) {
            // The same clear-before-reload rule as in handler; without it, the appended rows would
            // appear twice.
            mJlData.clear();
            mFamilyData.clear();
            mFlwsData.clear();
            mWcData.clear();
            mKsxData.clear();
            mSfData.clear();
            mXzData.clear();

            if (list!=null && list.size() > 0) {
                list.clear();
            }
            
            // No spinner for this reload; the reply rebuilds every section through message 0.
            requestStr(bn.getString("PID"), false);
        }
    }
}
