/*
 * Shows one out-of-city leave application passed in the launching Intent, and lets a reviewer
 * approve or reject it or lets the applicant sign for it. The "flag" extra picks the mode.
 * Approval mode uses QTYPE 1 or 2 to choose which opinion inputs and signature pad to show. View
 * mode shows earlier opinions and a coloured status, plus a receipt signature pad when mSIGNSTATUS
 * is "0". Each server call passes mHandler and a what code to PubCommonServiceImpl, and
 * handleMessage switches on 1 (attachments), 2 (approval) and 3 (receipt). Signatures are drawn on
 * a SignatureView, written under getExternalFilesDir(""), compressed with Luban and held at index
 * 0 of signData; uploadSign queues them in the local file transfer database only after the server
 * reports success.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.gyf.barlibrary.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.R;
import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.CityAccessoryEntity;
import net.welvalix.sifa.aclient.entity.CityApplyListEntity;
import net.welvalix.sifa.aclient.event.ApproveEvent;
import net.welvalix.sifa.aclient.event.CommonLeaveEvent;
import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;
import net.welvalix.sifa.aclient.util.CommUtils;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.MyListView;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * @Description: 市外请假审批
 */
public class CityApplyInfoActivity extends BaseActivity {
    /**
     * Read-only detail views, the reset and save text buttons of the two reviewer signature pads,
     * and the remark title and text that only view mode fills.
     */
    private TextView tvName, tvSfs, tvCityName, tvApplyType, tvAuditType, tvSignIcon,tvStartTime,tvEndTime,tvCityLine,
            sjReset, sjSave, sfsReset, sfsSave, tvNode, tvNodeTitle;
    /**
     * Reviewer opinion and leader-name inputs. tvCityTime, tvCityCount and tvFact are editable
     * despite their prefix, and approve sends whatever text they hold at submit time.
     */
    private EditText etSfsIdea, etSfsLead, etSfjIdea, etSfjLead, etNodes,tvCityTime,tvCityCount,tvFact;
    private TextView tvSfsIdea, tvSfsLead, tvSfjIdea, tvSfjLead;
    private TextView tvMobile;

    /**
     * reject and consent both go through dataScreening; userUp sends the applicant's receipt
     * through qianshou.
     */
    private Button reject, consent, userUp;
    private RelativeLayout sjSignLayout, sfsSignLayout;
    /**
     * One pad for the bureau reviewer (type 1), one for the office reviewer (type 2) and one for
     * the applicant in view mode. initData leaves at most one of them visible.
     */
    private SignatureView sjSignView, sfsSignView, userSignView;
    private CheckBox checkBox;
    private ImageView signatureIcon, userSignIcon;

    private LinearLayout operateLayout, accessoryLayout, userSignLayout;
    private LinearLayout sfsLayout, sfjLayout, inputSfsLayout, inputSfjLayout, stateLayout;
    private TextView userSave, userReset;
    private MyListView listView;
    /**
     * Both are set to the application ID from the Intent. id goes into the approval and receipt
     * requests; objid is the business ID under which signatures are queued after an approval.
     */
    private String id, objid;
    /**
     * Receives every service result; created in initHandler before initData starts the first
     * request.
     */
    private Handler mHandler;
    private UserInfo userInfo;

    /**
     * True selects approval mode; the Intent extra defaults to false, which gives the read-only
     * view with the receipt pad.
     */
    private boolean flag;
    /**
     * Set only in approval mode. In view mode it stays 0, so dataScreening matches neither branch
     * and sends nothing.
     */
    private int type; //该申请单是司法所类型还是司法局类型  1 司法局， 2 司法所
    /**
     * Start and end date parts that showTime parses and the picker updates. Months are held
     * 1-based (1 to 12), not in Calendar's 0-based form.
     */
    private int sYear,sMonth,sDay,eYear,eMonth,eDay;

    //签名图片是否已保存，及保存的签名图片路径
    private boolean isSfsSaveSignImg = false, isSjSaveSignImg = false, isUserSaveSignImg = false;
    /**
     * Bare file name, not a full path, of the latest signature under getExternalFilesDir(""). All
     * three pads share it. It locates the old file to delete on a re-save and is the name Luban's
     * rename listener returns.
     */
    private String signFilePath = "";
    /**
     * Each entry is a map with "path", "type" and "size"; index 0 holds the current signature.
     * uploadSign also reads "id" and "desc", which these maps do not set.
     */
    private List<Map<String, Object>> signData = new ArrayList<>(); //本地存储的签名图片
    /**
     * Filled by handleMessage case 1 with image attachments only, and read directly by MyAdapter.
     */
    private List<CityAccessoryEntity> accessoryData = new ArrayList<>(); //图片附件

    /**
     * Created only in view mode when a receipt is pending, so it stays null in every other case
     * and qianshou then shows nothing.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // comes first.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_city_apply_info);
        // White status bar with dark icons; onDestroy releases this ImmersionBar setup.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        // initView must come first because the later steps use the bound fields. mHandler must
        // exist before initData, since initData starts the attachment request that reports to it.
        initView();
        initHandler();
        initData();
        initListener();
    }

    /**
     * Binds every field from activity_city_apply_info. initData and initListener use these fields
     * with no lookup of their own.
     */
    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_name); //申请人
        tvSfs = (TextView) findViewById(R.id.tv_sfs); //司法所名称
        tvCityName = (TextView) findViewById(R.id.tv_city_name); //目的地
        // Declared as an EditText even though its name starts with tv; approve sends its current
        // text as IREGULAR_TIME.
        tvCityTime = (EditText) findViewById(R.id.tv_city_time); //定时时间
        tvCityCount = (EditText) findViewById(R.id.tv_city_count); //发生次数
        tvApplyType = (TextView) findViewById(R.id.tv_apply_type); //请假事由
        tvMobile = (TextView) findViewById(R.id.tv_mobile); //手机号码
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvAuditType = (TextView) findViewById(R.id.tv_audit_type); //审核状态
        tvCityLine = (TextView) findViewById(R.id.tv_city_line); //换乘路线
        tvFact = (EditText) findViewById(R.id.tv_fact); //实际
        tvSfsIdea = (TextView) findViewById(R.id.tv_sfs_idea); //司法所-意见
        tvSfsLead = (TextView) findViewById(R.id.tv_sfs_lead); //司法所-所长
        tvSfjIdea = (TextView) findViewById(R.id.tv_sfj_idea); //司法局-意见
        tvSfjLead = (TextView) findViewById(R.id.tv_sfj_lead); //司法局-县（办）局领导
        tvNodeTitle = (TextView) findViewById(R.id.tv_node_title); //司法所-公共事务注意事项——标题
        tvNode = (TextView) findViewById(R.id.tv_node); //司法所-公共事务注意事项

        listView = findViewById(R.id.listView);
        accessoryLayout = findViewById(R.id.listLayout);

        stateLayout = findViewById(R.id.state_layout);
        sfsLayout = findViewById(R.id.sfs_layout); //司法所意见布局
        sfjLayout = findViewById(R.id.sfj_layout); //司法局意见布局
        inputSfsLayout = findViewById(R.id.input_sfs_Layout); //输入司法所意见布局
        inputSfjLayout = findViewById(R.id.input_sfj_Layout); //输入司法局意见布局
        operateLayout = findViewById(R.id.operate_layout); //司法所/司法局输入框布局
        etSfsIdea = findViewById(R.id.et_sfs_idea); //司法所意见
        etSfsLead = findViewById(R.id.et_sfs_lead); //司法所-所长
        etSfjIdea = findViewById(R.id.et_sfj_idea); //司法局意见
        etSfjLead = findViewById(R.id.et_sfj_lead); //司法所负责人(局长)
        etNodes = findViewById(R.id.et_sjf_notes); //公共事务注意事项
        checkBox = findViewById(R.id.send_msg); //是否发送短信
        reject = findViewById(R.id.reject); //不同意
        consent = findViewById(R.id.consent); //同意
        sjSignLayout = findViewById(R.id.sx_signLayout);
        sjSignView = findViewById(R.id.sx_signView);
        sjReset = findViewById(R.id.sx_reset);
        sjSave = findViewById(R.id.sx_save);
        sfsSignLayout = findViewById(R.id.sfs_signLayout);
        sfsSignView = findViewById(R.id.sfs_signView);
        sfsReset = findViewById(R.id.sfs_reset);
        sfsSave = findViewById(R.id.sfs_save);
        tvSignIcon = findViewById(R.id.tv_sign_icon);
        signatureIcon = findViewById(R.id.sign_icon); //签名截图


        userSignLayout = findViewById(R.id.user_sign_layout);
        userReset = findViewById(R.id.user_reset);
        userSave = findViewById(R.id.user_save);
        userSignView = findViewById(R.id.user_signView);
        userSignIcon = findViewById(R.id.user_sign_icon);
        userUp = findViewById(R.id.user_up);
    }

    /**
     * Loads the signed-in user from the local database and the application from the "data" extra.
     * It sets panel visibility for the chosen mode, fills the detail fields, wires the date
     * pickers and starts the attachment query.
     */
    private void initData() {
        userInfo = CrashApplication.getDb().getUserInfo();

        Intent intent = getIntent();
        flag = intent.getBooleanExtra("flag", false);
        boolean isLocal = intent.getBooleanExtra("isLocal", false);
        CityApplyListEntity data = (CityApplyListEntity) intent.getSerializableExtra("data");
        // The "data" extra is required: if it is absent, data is null and getID throws before any
        // view is filled.
        id = data.getID();
        // flag 为 true 时显示司法所/司法局审批操作
        if (flag) {
            stateLayout.setVisibility(View.GONE);
            sfjLayout.setVisibility(View.GONE);

            // Integer.valueOf throws NumberFormatException on a non-numeric QTYPE. A number other
            // than 1 or 2 skips both branches below, and the approve buttons then do nothing.
            type = Integer.valueOf(data.getQTYPE());
            // A bureau reviewer sees the office's earlier opinion and leader name above the
            // bureau's own input, but only when that opinion is non-empty.
            if (type == 1) { //司法局
                inputSfsLayout.setVisibility(View.GONE);
                inputSfjLayout.setVisibility(View.VISIBLE);
                if (data.getTOWN_CORR_LEADER_VIEW() != null && !data.getTOWN_CORR_LEADER_VIEW().equals("")) {
                    sfsLayout.setVisibility(View.VISIBLE);
                    tvSfsIdea.setText(data.getTOWN_CORR_LEADER_VIEW());
                    tvSfsLead.setText(data.getTOWN_NAME());
                } else {
                    sfsLayout.setVisibility(View.GONE);
                }

                sfsSignLayout.setVisibility(View.GONE);
                sjSignLayout.setVisibility(View.VISIBLE);
                // Stays hidden until a compression in saveSignPic2File succeeds and loads the
                // preview.
                signatureIcon.setVisibility(View.GONE);
            } else if (type == 2){ //司法所
                inputSfsLayout.setVisibility(View.VISIBLE);
                inputSfjLayout.setVisibility(View.GONE);
                sfsLayout.setVisibility(View.GONE);

                sfsSignLayout.setVisibility(View.VISIBLE);
                sjSignLayout.setVisibility(View.GONE);
                signatureIcon.setVisibility(View.GONE);
            }
            // Shown for both types; the input layouts chosen above decide which fields appear
            // inside it.
            operateLayout.setVisibility(View.VISIBLE);
            userSignLayout.setVisibility(View.GONE);
        } else {
            sjSignLayout.setVisibility(View.GONE);
            sfsSignLayout.setVisibility(View.GONE);
            tvSignIcon.setVisibility(View.GONE);
            signatureIcon.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            // Set visible here, then hidden again below when the matching opinion is null or
            // empty.
            sfsLayout.setVisibility(View.VISIBLE);
            sfjLayout.setVisibility(View.VISIBLE);
            inputSfjLayout.setVisibility(View.GONE);
            inputSfsLayout.setVisibility(View.GONE);
            operateLayout.setVisibility(View.GONE);

            if (data.getTOWN_CORR_LEADER_VIEW() != null && !data.getTOWN_CORR_LEADER_VIEW().equals("")) {
                sfsLayout.setVisibility(View.VISIBLE);
                tvSfsIdea.setText(data.getTOWN_CORR_LEADER_VIEW());
                tvSfsLead.setText(data.getTOWN_NAME());
            } else {
                sfsLayout.setVisibility(View.GONE);
            }
            if (data.getCITY_CORR_LEADER_VIEW() != null && !data.getCITY_CORR_LEADER_VIEW().equals("")) {
                sfjLayout.setVisibility(View.VISIBLE);
                tvSfjIdea.setText(data.getCITY_CORR_LEADER_VIEW());
                tvSfjLead.setText(data.getCITY_NAME());

                // The remark belongs with the bureau opinion, so it can only appear when that
                // opinion is present.
                if (data.getREMARK() != null && !data.getREMARK().equals("")) {
                    tvNodeTitle.setVisibility(View.VISIBLE);
                    tvNode.setVisibility(View.VISIBLE);
                    tvNode.setText(data.getREMARK());
                } else {
                    tvNodeTitle.setVisibility(View.GONE);
                    tvNode.setVisibility(View.GONE);
                }
            } else {
                sfjLayout.setVisibility(View.GONE);
            }
            // Only the exact status "0" shows the applicant's pad. The receipt progress dialog is
            // built here too, so it exists only in that case.
            if (data.getmSIGNSTATUS() != null && data.getmSIGNSTATUS().length() > 0) {
                if (data.getmSIGNSTATUS().equals("0")) {
                    userSignLayout.setVisibility(View.VISIBLE);
                    dialog = new ProgressDialog(this);
                    dialog.setTitle("签收");
                    dialog.setMessage("处理中....");
                    dialog.setCancelable(false);
                } else {
                    userSignLayout.setVisibility(View.GONE);
                }
            } else {
                userSignLayout.setVisibility(View.GONE);
            }


            // CHECKRES must not be null, because a switch on a null String throws
            // NullPointerException. Text matching none of the four cases keeps the view's default
            // colour.
            tvAuditType.setText(data.getCHECKRES()); //审核状态
            switch (data.getCHECKRES()) {
                case "审核中":
                    tvAuditType.setTextColor(getResources().getColor(R.color.shz));
                    break;
                case "待审核":
                    tvAuditType.setTextColor(getResources().getColor(R.color.dsh));
                    break;
                case "审核通过":
                    tvAuditType.setTextColor(getResources().getColor(R.color.shtg));
                    break;
                case "审核不通过":
                    tvAuditType.setTextColor(getResources().getColor(R.color.shbtg));
                    break;
            }
        }
        // isLocal 表示该详情页面是否由 本地数据 跳转过来的，如果为true 则申请人的名字从本地取。返之在传递的对象中获取。
        if (isLocal) {
            tvName.setText(userInfo.getUserName());
        } else {
            tvName.setText(data.geteMPLOYEE_NAME());
        }

        tvCityName.setText(data.getDESTINATION()); //目的地
        tvCityTime.setText(data.getREGULAR_TIME()); //定时时间
        tvCityCount.setText(data.getFREQUENCY()); //发生次数
        tvMobile.setText(data.getTEL()); //手机号码
        tvApplyType.setText(data.getAPPLY_REASON()); //请假事由
        // Besides formatting, showTime stores the parsed parts in sYear…eDay. selectTime seeds its
        // picker from those fields, so they are set here before any tap can open it.
        tvStartTime.setText(showTime(data.getSTART_TIME(),true));
        tvEndTime.setText(showTime(data.getEND_TIME(),false));
        tvCityLine.setText(data.getROUTE()); //换乘路线
        tvFact.setText(data.getBASIS()); //实际
        // Same value as id; kept separately as the business ID that uploadSign uses after an
        // approval.
        objid = data.getID();
        // The date views are clickable in both modes, but edited dates reach the server only
        // through approve.
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始时间
                selectTime(true);
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束时间
                selectTime(false);
            }
        });


        //获取图片附件
        getAccessory(data.getID());
    }

    /**
     * Called on the main thread from onCreate, so the no-argument Handler binds to the main looper
     * and the UI updates below run there.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Attachment list. Code "00" means rows exist. Only paths with an image
                    // extension are kept in accessoryData.
                    case 1:
                        //获取附件
                        PubDataList dataList = (PubDataList) msg.obj;
                        if (dataList != null) {
                            if (dataList.getCode().equals("00")) { //"00"为存在有数据
                                List<Map<String, Object>> list = dataList.getData();
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        String path = (String) list.get(i).get("ATTACHMENT_PATH");
                                        // Takes the text from the last dot, so "a/b/c.JPG" gives
                                        // ".JPG", which matches "JPG". A path without a dot makes
                                        // lastIndexOf return -1, and substring(-1) throws.
                                        String lFile = path.substring(path.lastIndexOf("."));
                                        if (lFile.contains("png") || lFile.contains("jpeg") || lFile.contains("jpg") ||
                                                lFile.contains("PNG") || lFile.contains("JPEG") || lFile.contains("JPG")) {
                                            CityAccessoryEntity e = new CityAccessoryEntity();
                                            e.setATTACHMENT_PATH_OLD((String) list.get(i).get("ATTACHMENT_PATH_OLD"));
                                            e.setATTACHMENT_PATH(path);
                                            e.setDESC_INFO((String) list.get(i).get("DESC_INFO"));
                                            accessoryData.add(e);
                                        }

                                    }
                                    // The panel is shown only if at least one image remained after
                                    // filtering. A list of only video or audio files leaves it
                                    // hidden.
                                    if (accessoryData.size() > 0) {
                                        accessoryLayout.setVisibility(View.VISIBLE);
                                        // The adapter reads accessoryData directly, so it is
                                        // attached only after the list is filled.
                                        MyAdapter myAdapter = new MyAdapter(CityApplyInfoActivity.this);
                                        listView.setAdapter(myAdapter);
                                    } else {
                                        accessoryLayout.setVisibility(View.GONE);
                                    }

                                } else {
                                    accessoryLayout.setVisibility(View.GONE);
                                }
                            } else {
                                accessoryLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                    // Approval. Success is code "01" here, unlike the "00" used by the other two
                    // calls.
                    case 2:
                        //审批
                        PubData result = (PubData) msg.obj;
                        // A null result or any other code leaves the screen open with the server's
                        // message, or a fixed text if there is no result, so the reviewer can
                        // retry.
                        if (result != null && result.getCode().equals("01")) {
                            ToastUtil.showMsg2Bottom(CityApplyInfoActivity.this, "审批成功");

                            //保存签名图片
                            uploadSign(objid);

                            EventBus.getDefault().post(new ApproveEvent(true));
                            finish();
                        } else {
                            ToastUtil.showMsg2Bottom(CityApplyInfoActivity.this, result != null ? result.getMsg() : "审批失败");
                        }
                        break;
                    // Receipt. The dialog is dismissed first, so every outcome below leaves it
                    // closed.
                    case 3:
                        //签收
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        PubData pd = (PubData) msg.obj;
                        // Success needs code "00" and a data map. The signature is queued under
                        // the returned SIGN_ID, not under the application ID.
                        if (pd != null && pd.getCode().equals("00")) {
                            Map<String, Object> map = pd.getData();
                            if (map != null) {
                                String SIGN_ID = (String) map.get("SIGN_ID");

                                //保存签名图片
                                uploadSign(SIGN_ID);

                                ToastUtil.showMsg2Bottom(CityApplyInfoActivity.this, "签收成功");
                                EventBus.getDefault().post(new CommonLeaveEvent(true));
                                finish();
                            } else {
                                ToastUtil.showMsg2Bottom(CityApplyInfoActivity.this, "签收失败");
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(CityApplyInfoActivity.this, "签收失败");
                        }

                        break;
                }
            }
        };
    }

    //保存签名图片
    private void uploadSign(String ID) {
        // Each entry without an "id" is treated as new: its file is recorded in the file info
        // database and then queued with the business ID in the file transfer database. Maps built
        // by saveSignPic2File have no "id", so each of them is queued.
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                String id = signData.get(i).get("id") == null ? "" : (String) signData.get(i).get("id");
                if ("".equals(id)) {
                    //保存图片文件信息
                    CrashApplication.getDb().getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));

                    // String.valueOf turns a null ID into the text "null". That happens when the
                    // receipt reply lacks SIGN_ID.
                    String lBusinessId = String.valueOf(ID);
                    try {
                        // getFileSize or either database call can throw. The catch only prints the
                        // trace, so the loop moves on to the next entry.
                        DatabaseHelper.getFileTransferDb().savePictureInfo(lBusinessId, 6, FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path"))), (String) signData.get(i).get("path"), "00"
                                , signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "", ""
                                , "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * All three save buttons call the same saveSignPic2File. It picks the pad from flag and type,
     * not from which button was pressed.
     */
    private void initListener() {
        sfsReset.setOnClickListener(new View.OnClickListener() { //司法所 重置按钮
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                sfsSignView.reset();
            }
        });
        sfsSave.setOnClickListener(new View.OnClickListener() { //司法所 保存按钮
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });

        sjReset.setOnClickListener(new View.OnClickListener() { //市局 重置按钮
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                sjSignView.reset();
            }
        });
        sjSave.setOnClickListener(new View.OnClickListener() { //市局 保存按钮
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });

        reject.setOnClickListener(new View.OnClickListener() { //不同意按钮
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // false maps to the reject status in dataScreening; consent below passes true.
                dataScreening(false);
            }
        });
        consent.setOnClickListener(new View.OnClickListener() { //同意按钮
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                dataScreening(true);
            }
        });

        //签收相关监听
        userReset.setOnClickListener(new View.OnClickListener() { //重置按钮
            @Override
            public void onClick(View v) {
                userSignView.reset();
            }
        });
        userSave.setOnClickListener(new View.OnClickListener() { //保存按钮
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });
        // No saved signature is required before the receipt is sent. uploadSign later queues
        // whatever signData holds at that moment.
        userUp.setOnClickListener(new View.OnClickListener() { //签收按钮
            @Override
            public void onClick(View v) {
                qianshou();
            }
        });
    }

    /**
     * Sends the application ID as QID; the reply arrives in handleMessage case 3.
     */
    private void qianshou() {
        Map<String, Object> params = new HashMap<>();
        params.put("QID", id);
        // The dialog is null unless initData saw a pending receipt, and then nothing is shown
        // while the request runs.
        if (dialog != null) {
            dialog.show();
        }
        // The service is built with the static WelcomeActivity instance, not with this activity,
        // as in approve and getAccessory.
        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        service.loadData(params, "SF_CLIENT_PKS.GO_OUT_SIGN_READ", mHandler, 3);
    }

    /**
     * 保存签名图片
     */
    private void saveSignPic2File() {
        // All three branches follow the same steps. If this pad saved before, the old file and
        // signData[0] are dropped. A new timestamped name is written from the pad and compressed
        // by Luban into the same directory under the same name, so the output takes the saved
        // file's path. On success a preview is loaded and the map is placed at index 0.
        if (flag) {
            if (type == 1) { //司法局
                //判断之前有没有保存过，需要把原来的签名文件删除
                if (isSjSaveSignImg) {
                    if (signFilePath != null && !signFilePath.equals("")) {
                        // signFilePath is a bare name, so the directory is added back to locate
                        // the previous file.
                        File signFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                        if (signFile.exists()) {
                            boolean b = signFile.delete();
                            LoggerUtils.i("删除是否成功=" + b);
                        }
                    }
                    // This is safe only because the flag becomes true solely in onSuccess, after a
                    // map has been placed at index 0.
                    signData.remove(0);
                    isSjSaveSignImg = false;
                }

                // A DateStr timestamp followed by a fixed suffix. It is stored before writing so
                // the rename listener and any later re-save see it.
                signFilePath = DateStr.yyyyMMddHHmmssStr() + "shixiansifaju.png";
                // If the pad fails to write, nothing else happens. The flag was already cleared,
                // so dataScreening refuses to submit until a later save succeeds.
                if (sjSignView.saveBitmap2File(this.getExternalFilesDir("").getAbsolutePath(), signFilePath)) {
                    String path = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                    // Images below the ignoreBy threshold of 100 are not compressed; Luban then
                    // reports the original file in onSuccess.
                    Luban.with(this)
                            .load(path)
                            .ignoreBy(100)
                            .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                            .setRenameListener(new OnRenameListener() {
                                @Override
                                public String rename(String filePath) {
                                    // Returns the field, not filePath, so the compressed output
                                    // keeps the name that was just written.
                                    return signFilePath;
                                }
                            })
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    LoggerUtils.i("开始压缩图片");
                                }

                                @Override
                                public void onSuccess(File file) {
                                    try {
                                        LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(file) + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The preview appears only once a usable file exists; a failed
                                    // compression leaves it as it was.
                                    signatureIcon.setVisibility(View.VISIBLE);
                                    Glide.with(CityApplyInfoActivity.this).load(file.getPath()).into(signatureIcon);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("path", file.getPath());
                                    map.put("type", 90);
                                    map.put("size", 0);
                                    // The flag is set only in onSuccess. A re-save has already
                                    // dropped the earlier entry, so the save inserts at index 0 and
                                    // one signature is held. If compression fails, none is held
                                    // until the next save.
                                    if (isSjSaveSignImg) {
                                        signData.set(0, map);
                                    } else {
                                        signData.add(0, map);
                                    }
                                    isSjSaveSignImg = true;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoggerUtils.e("压缩失败");
                                }
                            }).launch();


                }
            } else if (type == 2){ //司法所
                //判断之前有没有保存过，需要把原来的签名文件删除
                if (isSfsSaveSignImg) {
                    if (signFilePath != null && !signFilePath.equals("")) {
                        File signFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                        if (signFile.exists()) {
                            boolean b = signFile.delete();
                            LoggerUtils.i("删除是否成功=" + b);
                        }
                    }
                    signData.remove(0);
                    isSfsSaveSignImg = false;
                }

                // Same steps as the bureau branch, with the office pad and its own suffix.
                signFilePath = DateStr.yyyyMMddHHmmssStr() + "sifasuo.png";
                if (sfsSignView.saveBitmap2File(this.getExternalFilesDir("").getAbsolutePath(), signFilePath)) {
                    String path = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                    Luban.with(this)
                            .load(path)
                            .ignoreBy(100)
                            .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                            .setRenameListener(new OnRenameListener() {
                                @Override
                                public String rename(String filePath) {
                                    return signFilePath;
                                }
                            })
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    LoggerUtils.i("开始压缩图片");
                                }

                                @Override
                                public void onSuccess(File file) {
                                    try {
                                        LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(file) + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    signatureIcon.setVisibility(View.VISIBLE);
                                    Glide.with(CityApplyInfoActivity.this).load(file.getPath()).into(signatureIcon);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("path", file.getPath());
                                    map.put("type", 90);
                                    map.put("size", 0);
                                    // set replaces index 0 when the flag is already true at
                                    // callback time, so a second quick save keeps one entry
                                    // instead of adding another.
                                    if (isSfsSaveSignImg) {
                                        signData.set(0, map);
                                    } else {
                                        signData.add(0, map);
                                    }
                                    isSfsSaveSignImg = true;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoggerUtils.e("压缩失败");
                                }
                            }).launch();


                }
            }
        } else {
            //判断之前有没有保存过，需要把原来的签名文件删除
            if (isUserSaveSignImg) {
                // Applicant branch of the same steps; its flag is separate from the reviewers'
                // flags but shares signFilePath and signData.
                if (signFilePath != null && !signFilePath.equals("")) {
                    File signFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                    if (signFile.exists()) {
                        boolean b = signFile.delete();
                        LoggerUtils.i("删除是否成功=" + b);
                    }
                }
                signData.remove(0);
                isUserSaveSignImg = false;
            }

            // The applicant's file name is only the timestamp and ".png", with no role suffix.
            signFilePath = DateStr.yyyyMMddHHmmssStr() + ".png";
            if (userSignView.saveBitmap2File(this.getExternalFilesDir("").getAbsolutePath(), signFilePath)) {
                String path = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                Luban.with(this)
                        .load(path)
                        .ignoreBy(100)
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                return signFilePath;
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                LoggerUtils.i("开始压缩图片");
                            }

                            @Override
                            public void onSuccess(File file) {
                                try {
                                    LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(file) + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The applicant's preview goes to userSignIcon, not to the
                                // reviewers' signatureIcon.
                                userSignIcon.setVisibility(View.VISIBLE);
                                Glide.with(CityApplyInfoActivity.this).load(file.getPath()).into(userSignIcon);
                                Map<String, Object> map = new HashMap<>();
                                map.put("path", file.getPath());
                                map.put("type", 90);
                                map.put("size", 0);
                                if (isUserSaveSignImg) {
                                    signData.set(0, map);
                                } else {
                                    signData.add(0, map);
                                }
                                isUserSaveSignImg = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoggerUtils.e("压缩失败");
                            }
                        }).launch();

            }
        }
    }

    //数据筛选
    private void dataScreening(boolean isApproval) {
        // Checks the inputs for the current type and turns the button choice into a status.
        // Approve gives "03" for the bureau or "02" for the office; reject gives "04" for both.
        // The first failed check shows a toast and returns without sending.
        String remark = ""; //备注
        // Stays "04" only as a default; a type other than 1 or 2 returns without any request.
        String status = "04"; //状态

        if (type == 1) { //司法局(市县)
            String leaderView = etSfjIdea.getText().toString();
            if (leaderView.isEmpty()) {
                ToastUtil.showMsg2Bottom(this, "意见不能为空");
                return;
            }

            String leaderName = etSfjLead.getText().toString();
            if (leaderName.isEmpty()) {
                ToastUtil.showMsg2Bottom(this, "市县负责人不能为空");
                return;
            }

            // Only the bureau sends a notes text; the office branch sends the empty remark.
            String text = etNodes.getText().toString();
            // Submission needs a signature that was written and compressed. signFilePath is
            // assigned before the pad is written, so it alone does not show a saved signature.
            if (signFilePath == null || signFilePath.equals("") || !isSjSaveSignImg || signData.size() == 0) {
                ToastUtil.showMsg2Bottom(this, "请保存市县负责人签名图片");
                return;
            }

            if (isApproval) { //同意
                status = "03";
            } else { //不同意
                status = "04";
            }
            approve(leaderView, leaderName, text, status, "", id, String.valueOf(type));
        } else if (type == 2){ //司法所
            String it = etSfsIdea.getText().toString();
            if (it.isEmpty()) {
                ToastUtil.showMsg2Bottom(this, "意见不能为空");
                return;
            }

            String st = etSfsLead.getText().toString();
            if (st.isEmpty()) {
                ToastUtil.showMsg2Bottom(this, "司法所负责人不能为空");
                return;
            }
            // Same signature test as the bureau branch, using the office pad's flag.
            if (signFilePath == null || signFilePath.equals("") || !isSfsSaveSignImg || signData.size() == 0) {
                ToastUtil.showMsg2Bottom(this, "请保存司法所负责人签名图片");
                return;
            }

            if (isApproval) { //同意
                status = "02";
            } else { //不同意
                status = "04";
            }
            // The fifth argument, IISSMS, is sent as an empty string by both branches.
            approve(it, st, remark, status, "", id, String.valueOf(type));
        }
    }

    /**
     * Builds the approval request from the arguments and the current text of the editable detail
     * views, so a reviewer's edits go with it. The reply is handled by handleMessage case 2.
     */
    private void approve(String leaderView, String leaderName, String text, String status, String issms,
                         String id, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("ICOMID", userInfo.getCompId());
        params.put("IUSERID", userInfo.getUserId());
        params.put("ILEADERVIEW", leaderView);
        params.put("ILEADERNAME", leaderName);
        params.put("IREMARK", text);
        params.put("ISTATUS", status);
        params.put("IISSMS", issms);
        params.put("IAPPLYID", id);
        params.put("ITYPE", type);
        // Hyphens are removed, so yyyy-MM-dd text from showTime or the picker is sent as yyyyMMdd.
        params.put("ISTART_TIME", tvStartTime.getText().toString().replaceAll("-",""));
        params.put("IEND_TIME", tvEndTime.getText().toString().replaceAll("-",""));
        params.put("IREGULAR_TIME", tvCityTime.getText().toString());
        params.put("IFREQUENCY", tvCityCount.getText().toString());
        params.put("IBASIS", tvFact.getText().toString());

        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        pubCommonService.loadData(params,
                "SF_CLIENT_PKS.GO_OUT_APPROVAL_V1", mHandler, 2);
    }

    /**
     * Queries the application's attachment list by QID; rows arrive in handleMessage case 1.
     */
    private void getAccessory(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("QID", id);
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        pubCommonService.loadDataList(params, "SF_CLIENT_PKS.QUERY_APPLAY_FILELIST", mHandler, 1);
    }


    /**
     * Accepts yyyyMMdd with or without hyphens. Characters 0–3 are the year, 4–5 the month, and
     * everything from 6 on the day; for example, month text "07" is stored as 7. Text shorter than
     * six characters throws, and any trailing characters after the day make Integer.valueOf throw.
     */
    private String showTime(String times, boolean isStartTime) {
        if (times.contains("-")) {
            times = times.replaceAll("-", "");
        }
        String year = times.substring(0, 4);
        String month = times.substring(4, 6);
        String day = times.substring(6);

        if (isStartTime) {
            sYear = Integer.valueOf(year);
            sMonth = Integer.valueOf(month);
            sDay = Integer.valueOf(day);
        } else {
            eYear = Integer.valueOf(year);
            eMonth = Integer.valueOf(month);
            eDay = Integer.valueOf(day);
        }

        return year + "-" + month + "-" + day;
    }


    /**
     * Seeds a Calendar from the stored fields, subtracting 1 because Calendar months are 0-based
     * (stored 7 becomes MONTH 6). It then opens a year-month-day picker whose selection updates
     * the fields and the matching view.
     */
    private void selectTime(boolean isStartTime) {
        Calendar c = Calendar.getInstance();
        if (isStartTime) {
            c.set(Calendar.YEAR, sYear);
            c.set(Calendar.MONTH, sMonth - 1);
            c.set(Calendar.DAY_OF_MONTH, sDay);
        } else {
            c.set(Calendar.YEAR, eYear);
            c.set(Calendar.MONTH, eMonth - 1);
            c.set(Calendar.DAY_OF_MONTH, eDay);
        }

        TimePickerView tpv = new TimePickerView.Builder(CityApplyInfoActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Writes the chosen date into the same Calendar that seeded the picker, then reads
                // the parts back out.
                c.setTime(date);
                if (isStartTime) {
                    sYear = c.get(Calendar.YEAR);
                    sMonth = c.get(Calendar.MONTH) + 1;
                    sDay = c.get(Calendar.DAY_OF_MONTH);

                    // Calendar.MONTH is 0-based, so 1 is added when it is stored. This gives the same
                    // yyyy-MM-dd shape that showTime produced.
                    tvStartTime.setText(sYear + "-" + CommUtils.getDateInt2Str(sMonth) + "-" + CommUtils.getDateInt2Str(sDay));
                } else {
                    eYear = c.get(Calendar.YEAR);
                    eMonth = c.get(Calendar.MONTH) + 1;
                    eDay = c.get(Calendar.DAY_OF_MONTH);

                    tvEndTime.setText(eYear + "-" + CommUtils.getDateInt2Str(eMonth) + "-" + CommUtils.getDateInt2Str(eDay));
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleText(isStartTime ? "开始时间" : "结束时间")//标题文字
                .isCyclic(true)//是否循环滚动
                .isCenterLabel(false)
                .setDate(c)
                .build();
        // Nothing changes until the user confirms; cancel leaves the fields and views as they
        // were.
        tpv.show();
    }

    /**
     * Releases the ImmersionBar state set up in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }


    /**
     * Lists accessoryData by position, choosing the picture, video or audio row layout from the
     * file extension.
     */
    private class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return accessoryData.size();
        }

        @Override
        public Object getItem(int position) {
            return accessoryData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in the tag is reused.
            MyHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.accessory_item_layout, parent, false);
                holder = new MyHolder();
                holder.picIcon = convertView.findViewById(R.id.photo);
                holder.picLayout = convertView.findViewById(R.id.picLayout);
                holder.audioLayout = convertView.findViewById(R.id.audioLayout);
                holder.videoLayout = convertView.findViewById(R.id.videoLayout);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }

            String path = accessoryData.get(position).getATTACHMENT_PATH();
            // Same extension test as handleMessage case 1, and it throws the same way on a path
            // without a dot.
            String lFile = path.substring(path.lastIndexOf("."));
            if (lFile.contains("png") || lFile.contains("jpeg") || lFile.contains("jpg") ||
                    lFile.contains("PNG") || lFile.contains("JPEG") || lFile.contains("JPG")) {
                holder.picLayout.setVisibility(View.VISIBLE);
                holder.videoLayout.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.GONE);

                // Loads from a fixed server prefix joined to the stored relative path, showing a
                // placeholder until the image arrives.
                Glide.with(context).load("http://sifa.example/" + path).placeholder(R.drawable.video_blackground).into(holder.picIcon);
                holder.picLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds full URLs for all attachments so PhotoActivity can page through
                        // them. pos is the tapped row's index; for duplicate paths, indexOf
                        // returns the first match.
                        ArrayList<String> pics = new ArrayList<>();
                        for (int i = 0; i < accessoryData.size(); i++) {
                            String l = "http://sifa.example/" + accessoryData.get(i).getATTACHMENT_PATH();
                            pics.add(l);
                        }
                        int pos = pics.indexOf("http://sifa.example/" + path);
                        Intent intent = new Intent(CityApplyInfoActivity.this, PhotoActivity.class);
                        intent.putStringArrayListExtra("list", pics);
                        intent.putExtra("pos", pos);
                        startActivity(intent);
                    }
                });
            } else if (lFile.contains("mp4") || lFile.contains("MP4")) {
                holder.picLayout.setVisibility(View.GONE);
                holder.videoLayout.setVisibility(View.VISIBLE);
                holder.audioLayout.setVisibility(View.GONE);
            } else if (lFile.contains("amr") || lFile.contains("AMR")) {
                holder.picLayout.setVisibility(View.GONE);
                holder.videoLayout.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        private class MyHolder {
            ImageView picIcon;
            RelativeLayout picLayout;

            RelativeLayout audioLayout;
            RelativeLayout videoLayout;
        }
    }


}
