/*
 * Shows one type-adjustment application passed in the Intent and, when opened for approval, lets
 * the 司法所 level (qType "2") or the 市县局 level (qType "1") enter an opinion, draw a signature, and
 * agree or reject. onCreate calls initView, initHandler, initData and initListener in that order.
 * initView reads the Intent and sets layout visibility. initHandler must run before initData,
 * because initData passes mHandler to the service that sends the reply. Replies arrive on
 * mHandler: what=1 fills the detail, and what=2 or 3 carries the save result. A drawn signature is
 * written to the app's external files directory, compressed with Luban and kept in signData.
 * dataScreening requires it before sending, and uploadSign queues it after the save succeeds.
 */
package net.welvalix.sifa.aclient.ui.type_adjust;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.lorroza.cus.client.pub.view.AttachmentShowListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.CityAccessoryEntity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.type_adjust.bean.TypeAdjustListBean;
import net.welvalix.sifa.aclient.ui.type_adjust.event.TypeAdjustListEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

//调整类型查看详情
public class TypeAdjustInfoActivity extends BaseActivity {
    private TextView tvName,tvSpType,tvsfsName, tvTimeLimit, tvCurrentType, tvAdjustableType,//基本信息
            tvRzhzType, tvRzhzContent, tvMobileType, tvMobileContent, tvWcglType, tvWcglContent,//考核情况
            tvFaceType, tvFaceContent, tvJyxxType, tvJyxxContent, tvBgType, tvBgContent,
            tvXjType, tvXjContent, tvByjxContent, tvGyhdContent,
            tvAdjustableTypeTitle, tvSfsIdea, tvSfjIdea;
    private EditText etSfsIdea, etSfjIdea;
    private Button reject, consent;//驳回  同意
    private TextView sjReset,sjSave;//市县局清除按钮
    private TextView sfsReset,sfsSave;//司法所清除按钮
    /**
     * Read from the Intent extra "flag" with a default of false, so an Intent without it opens
     * read-only.
     */
    private boolean flag;//true 审批  false 查看
    private SignatureView sfsSignView,sjSignView;//司法所签名控件、市县局签名控件
    private LinearLayout sfsLayout, sfjLayout;//司法所和市县局局意见布局
    private LinearLayout inputSfsLayout,inputSfjLayout;//司法所和市县局输入意见布局
    private RelativeLayout sfsSignLayout,sjSignLayout;//司法所和市县局签名布局
    /**
     * Becomes true after the first successful compression at the 司法所 level. From then on a resave
     * replaces signData[0] instead of adding a new entry.
     */
    private boolean isSfsSaveSignImg = false;//司法所是否已经保存了签名图片
    private boolean isSjSaveSignImg = false;//市县局是否已经保存了签名图片
    /**
     * Comes from the Intent extra "data". initView reads its fields at once, and initData and
     * dataScreening use its id and qType, so the extra must be present.
     */
    private TypeAdjustListBean bean;
    private LinearLayout operateLayout;//底部按钮布局
    /**
     * Kept in a field because the Luban rename callback returns it later, when compression runs.
     */
    private String signFilePath="";//签名的图片文件名称
    /**
     * Holds at most one entry per level: the first save adds at index 0 and later saves overwrite
     * index 0. Each entry has "path", "type" and "size" keys, and no "id".
     */
    private List<Map<String, Object>> signData = new ArrayList<>();//用来存放最后需要上传的签名数据
    private List<CityAccessoryEntity> fileData = new ArrayList<>();//附件列表
    private AttachmentShowListView listView;//附件列表控件
    private ImageView signatureIcon;
    private TextView tvSignIcon;
    private Handler mHandler;

    /**
     * The call order matters: bean is set in initView, mHandler in initHandler, and initData needs
     * both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_adjust_info);
        //控件
        initView();
        //handler
        initHandler();
        //数据
        initData();
        //监听
        initListener();
    }

    /**
     * Binds every view and then configures the screen from the Intent. It must run before anything
     * that reads bean or flag.
     */
    private void initView() {
        tvName = findViewById(R.id.tv_name);
        tvSpType = findViewById(R.id.tv_sp_type);
        tvsfsName = findViewById(R.id.tv_sfs);
        tvTimeLimit = findViewById(R.id.tv_time_limit);
        tvCurrentType = findViewById(R.id.tv_current_type);

        tvRzhzType = findViewById(R.id.tv_rzhz_type);
        tvRzhzContent = findViewById(R.id.tv_rzhz_content);
        tvMobileType = findViewById(R.id.tv_mobile_type);
        tvMobileContent = findViewById(R.id.tv_mobile_content);
        tvWcglType = findViewById(R.id.tv_wcgl_type);
        tvWcglContent = findViewById(R.id.tv_wcgl_content);

        tvFaceType = findViewById(R.id.tv_face_type);
        tvFaceContent = findViewById(R.id.tv_face_content);
        tvJyxxType = findViewById(R.id.tv_jyxx_type);
        tvJyxxContent = findViewById(R.id.tv_jyxx_content);
        tvBgType = findViewById(R.id.tv_bg_type);
        tvBgContent = findViewById(R.id.tv_bg_content);

        tvXjType = findViewById(R.id.tv_xj_type);
        tvXjContent = findViewById(R.id.tv_xj_content);
        tvByjxContent = findViewById(R.id.tv_byjx_content);
        tvGyhdContent = findViewById(R.id.tv_gyhd_content);

        tvAdjustableTypeTitle = findViewById(R.id.tv_adjustable_type_title);
        tvAdjustableType = findViewById(R.id.tv_adjustable_type);
        tvSfsIdea = findViewById(R.id.tv_sfs_idea);
        tvSfjIdea = findViewById(R.id.tv_sfj_idea);

        listView = findViewById(R.id.file_list);
        sfsLayout = findViewById(R.id.sfs_layout);
        sfjLayout = findViewById(R.id.sfj_layout);
        inputSfsLayout = findViewById(R.id.input_sfs_Layout);
        inputSfjLayout = findViewById(R.id.input_sfj_Layout);
        operateLayout = findViewById(R.id.operate_layout);

        etSfsIdea = findViewById(R.id.et_sfs_idea);
        etSfjIdea = findViewById(R.id.et_sfj_idea);
        reject = findViewById(R.id.reject);
        consent = findViewById(R.id.consent);

        sjSignLayout = findViewById(R.id.sx_signLayout);
        sjSignView = findViewById(R.id.sx_signView);
        sjReset = findViewById(R.id.sx_reset);
        sjSave = findViewById(R.id.sx_save);

        sfsSignLayout = findViewById(R.id.sfs_signLayout);
        sfsSignView = findViewById(R.id.sfs_signView);
        sfsReset = findViewById(R.id.sfs_reset);
        sfsSave = findViewById(R.id.sfs_save);

        tvSignIcon = findViewById(R.id.tv_sign_icon);
        signatureIcon = findViewById(R.id.sign_icon);


        Intent intent = getIntent();
        flag = intent.getBooleanExtra("flag", false);
        bean = (TypeAdjustListBean) intent.getSerializableExtra("data");

        tvName.setText(bean.getName());
        tvsfsName.setText(bean.getSfsName());
        tvCurrentType.setText(bean.getCurrentLevel());
        tvAdjustableType.setText(bean.getChangeLevel());
        tvSpType.setText(bean.getTypeName());
        // Only the status text colour changes. "03" and "04" share one colour, and any value not
        // listed keeps the layout's default colour.
        switch (bean.getSpType()) {
            case "01"://待审核
                tvSpType.setTextColor(getResources().getColor(R.color.dsh));
                break;
            case "02"://审核中
                tvSpType.setTextColor(getResources().getColor(R.color.shz));
                break;
            case "03":
            case "04":
                tvSpType.setTextColor(getResources().getColor(R.color.shtg));
                break;
            case "05":
                tvSpType.setTextColor(getResources().getColor(R.color.shbtg));
                break;
        }
        // Chooses the visible blocks by level and mode. For a qType other than "1" or "2", neither
        // branch runs and every block keeps its inflated visibility.
        if (bean.getqType().equals("2")) {
            // The 司法所 approver sees its own input and signature area. No earlier opinion exists at
            // this level, so both opinion blocks are hidden.
            if (flag) {
                //司法所审批，能够操作
                inputSfsLayout.setVisibility(View.VISIBLE);
                inputSfjLayout.setVisibility(View.GONE);
                operateLayout.setVisibility(View.VISIBLE);
                sfsLayout.setVisibility(View.GONE);
                sfjLayout.setVisibility(View.GONE);
                sfsSignLayout.setVisibility(View.VISIBLE);
                sjSignLayout.setVisibility(View.GONE);
                tvSignIcon.setVisibility(View.VISIBLE);
            } else {
                //单纯查看详情信息，不能够操作
                inputSfsLayout.setVisibility(View.GONE);
                inputSfjLayout.setVisibility(View.GONE);
                operateLayout.setVisibility(View.GONE);
                // In read-only mode the 司法所 opinion block starts visible. The what=1 handler hides
                // it later if JUDICIAL_VIEW comes back empty.
                sfsLayout.setVisibility(View.VISIBLE);
                sfjLayout.setVisibility(View.GONE);
                sfsSignLayout.setVisibility(View.GONE);
                sjSignLayout.setVisibility(View.GONE);
                tvSignIcon.setVisibility(View.GONE);

            }
        } else if (bean.getqType().equals("1")) {
            // The 市县局 approver sees the 司法所 opinion above its own input and signature area.
            if (flag) {
                //市县局审批，能够操作
                inputSfsLayout.setVisibility(View.GONE);
                inputSfjLayout.setVisibility(View.VISIBLE);
                operateLayout.setVisibility(View.VISIBLE);
                sfsLayout.setVisibility(View.VISIBLE);
                sfjLayout.setVisibility(View.GONE);
                sfsSignLayout.setVisibility(View.GONE);
                sjSignLayout.setVisibility(View.VISIBLE);
                tvSignIcon.setVisibility(View.VISIBLE);
            } else {
                //单纯查看详情信息，不能够操作
                inputSfsLayout.setVisibility(View.GONE);
                inputSfjLayout.setVisibility(View.GONE);
                operateLayout.setVisibility(View.GONE);
                sfsLayout.setVisibility(View.VISIBLE);
                sfjLayout.setVisibility(View.VISIBLE);
                sfsSignLayout.setVisibility(View.GONE);
                sjSignLayout.setVisibility(View.GONE);
                tvSignIcon.setVisibility(View.GONE);
            }
        }

    }

    private void initHandler() {
        // Built without an explicit Looper, so it binds to the looper of the thread that runs
        // onCreate (the main thread). That lets handleMessage update views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cast before the switch so each case shares it. A null obj is tolerated because
                // both cases check data for null first.
                PubData data = (PubData) msg.obj;
                switch (msg.what) {
                    case 1:
                        //调整类型的详情
                        if (data != null && data.getCode().equals("00")) {
                            Map<String, Object> maps = data.getData();
                            // Only the first row of LIST is used, for the period, the activity
                            // count and the opinions.
                            List<Map<String, Object>> mapList = (List<Map<String, Object>>) maps.get("LIST");
                            if (mapList != null && mapList.size() > 0) {
                                Map<String, Object> map = mapList.get(0);
                                //矫正期限
                                tvTimeLimit.setText((String) map.get("JZQX"));
                                //公益活动次数
                                double num = (double) map.get("GYHD_NUM");
                                // Cuts the text at the last dot. For example, 3.0 becomes "3.0",
                                // lastIndexOf(".") is 1, and the result is "3", shown as "3次".
                                String numStr = String.valueOf(num).substring(0, String.valueOf(num).lastIndexOf("."));
                                tvGyhdContent.setText(numStr + "次");
                                // In approval mode the 市县局 approver sees the 司法所 opinion only when
                                // it is non-empty. The 司法所 approver has no earlier opinion, so
                                // both blocks stay hidden.
                                if (flag) {
                                    if (bean.getqType().equals("1")) {
                                        //司法所意见信息
                                        String sfsIdea = (String) map.get("JUDICIAL_VIEW");
                                        if (sfsIdea != null && sfsIdea.length() > 0) {
                                            tvSfsIdea.setText(sfsIdea);
                                            sfsLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            sfsLayout.setVisibility(View.GONE);
                                        }
                                    } else if (bean.getqType().equals("2")) {
                                        sfsLayout.setVisibility(View.GONE);
                                        sfjLayout.setVisibility(View.GONE);
                                    }

                                } else {
                                    // In read-only mode both opinions are written, and each block
                                    // shows only when its text is non-empty.
                                    String sfsIdea = (String) map.get("JUDICIAL_VIEW");
                                    tvSfsIdea.setText(sfsIdea);
                                    String sfjIdea = (String) map.get("CORR_WORKER_VIEW");
                                    tvSfjIdea.setText(sfjIdea);
                                    if (sfsIdea != null && sfsIdea.length() > 0) {
                                        sfsLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        sfsLayout.setVisibility(View.GONE);
                                    }
                                    if (sfjIdea != null && sfjIdea.length() > 0) {
                                        sfjLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        sfjLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // Each assessment row is matched to one display pair by a substring of
                            // TITLE. The first matching branch wins, and rows that match none are
                            // ignored.
                            List<Map<String, Object>> mapList2 = (List<Map<String, Object>>) maps.get("KH_LIST");
                            if (mapList2 != null && mapList2.size() > 0) {
                                for (int i = 0; i < mapList2.size(); i++) {
                                    String title = (String) mapList2.get(i).get("TITLE");
                                    String res = (String) mapList2.get(i).get("RES");
                                    String khStatus = (String) mapList2.get(i).get("KHSTATUS");
                                    String remark = (String) mapList2.get(i).get("REMARK");
                                    // A missing REMARK shows as "无". KHSTATUS "1" shows green 合格,
                                    // and every other value shows red 不合格.
                                    if (title.contains("认罪悔罪")) {
                                        tvRzhzContent.setText(remark == null ? "无" : remark);
                                        if (khStatus.equals("1")) {
                                            tvRzhzType.setText("合格");
                                            tvRzhzType.setTextColor(getResources().getColor(R.color.text_09ba07));
                                        } else {
                                            tvRzhzType.setText("不合格");
                                            tvRzhzType.setTextColor(getResources().getColor(R.color.text_f43e3e));
                                        }

                                    } else if (title.contains("手机定位")) {
                                        if (khStatus.equals("1")) {
                                            tvMobileType.setText("合格");
                                            tvMobileType.setTextColor(getResources().getColor(R.color.text_09ba07));
                                        } else {
                                            tvMobileType.setText("不合格");
                                            tvMobileType.setTextColor(getResources().getColor(R.color.text_f43e3e));
                                        }
                                        tvMobileContent.setText(remark == null ? "无" : remark);

                                    } else if (title.contains("外出管理")) {
                                        if (khStatus.equals("1")) {
                                            tvWcglType.setText("合格");
                                            tvWcglType.setTextColor(getResources().getColor(R.color.text_09ba07));
                                        } else {
                                            tvWcglType.setText("不合格");
                                            tvWcglType.setTextColor(getResources().getColor(R.color.text_f43e3e));
                                        }
                                        tvWcglContent.setText(remark == null ? "无" : remark);

                                    } else if (title.contains("指纹签到")) {
                                        if (khStatus.equals("1")) {
                                            tvFaceType.setText("合格");
                                            tvFaceType.setTextColor(getResources().getColor(R.color.text_09ba07));
                                        } else {
                                            tvFaceType.setText("不合格");
                                            tvFaceType.setTextColor(getResources().getColor(R.color.text_f43e3e));
                                        }
                                        tvFaceContent.setText(remark == null ? "无" : remark);

                                    } else if (title.contains("接受教育")) {
                                        if (khStatus.equals("1")) {
                                            tvJyxxType.setText("合格");
                                            tvJyxxType.setTextColor(getResources().getColor(R.color.text_09ba07));
                                        } else {
                                            tvJyxxType.setText("不合格");
                                            tvJyxxType.setTextColor(getResources().getColor(R.color.text_f43e3e));
                                        }
                                        tvJyxxContent.setText(remark == null ? "无" : remark);

                                    } else if (title.contains("各类汇报")) {
                                        if (khStatus.equals("1")) {
                                            tvBgType.setText("合格");
                                            tvBgType.setTextColor(getResources().getColor(R.color.text_09ba07));
                                        } else {
                                            tvBgType.setText("不合格");
                                            tvBgType.setTextColor(getResources().getColor(R.color.text_f43e3e));
                                        }
                                        tvBgContent.setText(remark == null ? "无" : remark);

                                    } else if (title.contains("训诫、处罚")) {
                                        if (khStatus.equals("1")) {
                                            tvXjType.setText("合格");
                                            tvXjType.setTextColor(getResources().getColor(R.color.text_09ba07));
                                        } else {
                                            tvXjType.setText("不合格");
                                            tvXjType.setTextColor(getResources().getColor(R.color.text_f43e3e));
                                        }
                                        tvXjContent.setText(remark == null ? "无" : remark);

                                    } else if (title.contains("表扬、减刑")) {
                                        tvByjxContent.setText(remark == null ? "无" : remark);
                                    }
                                }
                            }
                            // setSp(true) is applied before listAttachment fills the list. An
                            // empty or missing FILE_LIST hides the control entirely.
                            List<Map<String, Object>> fileList = (List<Map<String, Object>>) maps.get("FILE_LIST");
                            if (fileList != null && fileList.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                listView.setSp(true);
                                listView.listAttachment(fileList);
                            } else {
                                listView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(TypeAdjustInfoActivity.this, "未找到数据详情");
                        }

                        break;
                    // Agree (what=2) and reject (what=3) are handled the same way. dataScreening
                    // picks the what value only so the two requests can be told apart.
                    case 2:
                    case 3:
                        //点击同意或驳回按钮后的结果
                        if (data != null && data.getCode().equals("01")) {
                            ToastUtil.showMsg2Bottom(TypeAdjustInfoActivity.this, "操作成功");
                            // Runs before finish(), while signData still holds the signature, so
                            // the file is queued for upload only once the decision is accepted.
                            uploadSign();
                            //刷新列表
                            EventBus.getDefault().post(new TypeAdjustListEvent(true));
                            finish();

                        } else {
                            ToastUtil.showMsg2Bottom(TypeAdjustInfoActivity.this, "请求异常");
                        }
                        break;
                }
            }
        };
    }

    /**
     * Requests the detail through the SF_2021_PKS.LBTZ_SINGLE procedure, with the application id
     * and the current user's ids. The reply comes back on mHandler as what=1.
     */
    private void initData() {
        Map<String, String> param = new HashMap<>();
        param.put("QID", bean.getId());
        //--获取当前用户Id
        param.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        //--获取当前用户所属司法所Id
        param.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());

        // The service is built with the static WelcomeActivity.welcomeActivity reference rather
        // than this activity.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(param, "SF_2021_PKS.LBTZ_SINGLE", mHandler, 1);

    }

    /**
     * Both save buttons call the same method, which branches on bean's qType rather than on the
     * button pressed.
     */
    private void initListener() {
        //司法所重置
        sfsReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the drawing. signData and the saved flag stay as they are, so
                // an earlier saved signature still passes dataScreening.
                sfsSignView.reset();
            }
        });
        //司法所保存图片到本地文件
        sfsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignPic2File();
            }
        });
        //市县局重置
        sjReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sjSignView.reset();
            }
        });
        //市县局保存图片到本地文件
        sjSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignPic2File();
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataScreening(false);
            }
        });
        consent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataScreening(true);
            }
        });
    }

    // 数据筛选
    private void dataScreening(boolean flag) {
        String idea = "";
        if (bean.getqType().equals("2")) {
            //司法所
            idea = etSfsIdea.getText().toString();
            // Only an empty string is refused. A text of spaces counts as an opinion.
            if (idea == null || idea.equals("")) {
                ToastUtil.showMsg2Bottom(this, "请输入意见");
                return;
            }
            // The check passes when the saved flag is set or when signData has an entry.
            if (!isSfsSaveSignImg) {
                //没有保存过文件
                if (signData.size() == 0) {
                    ToastUtil.showMsg2Bottom(this, "请保存签名");
                    return;
                }
            }
        } else if (bean.getqType().equals("1")) {
            //市县局
            idea = etSfjIdea.getText().toString();
            if (idea == null || idea.equals("")) {
                ToastUtil.showMsg2Bottom(this, "请输入意见");
                return;
            }
            if (!isSjSaveSignImg) {
                //没有保存过文件
                if (signData.size() == 0) {
                    ToastUtil.showMsg2Bottom(this, "请保存签名");
                    return;
                }
            }
        }
        String status="";
        // The current user's company and user ids go with every decision, whatever the level.
        Map<String, String> param = new HashMap<>();
        param.put("ICOM_ID",CrashApplication.getDb().getUserInfo().getCompId());
        param.put("IUSER_ID",CrashApplication.getDb().getUserInfo().getUserId());
        // A rejection sends status "05" at both levels. Agreeing sends "02" from 司法所 and "03" from
        // 市县局.
        if(bean.getqType().equals("2")){
            //司法所
            param.put("IJUDICIAL_VIEW",idea);
            if(flag){
                //同意
                status = "02";
            }else{
                //驳回
                status = "05";
            }

        }else if(bean.getqType().equals("1")){
            //市县局
            param.put("ICITY_CORR_LEADER_VIEW",idea);

            if(flag){
                //同意
                status = "03";
            }else{
                //驳回
                status = "05";
            }
        }
        param.put("ISTATUS",status);
        // IAPPLYID carries the same bean id that initData sent as QID.
        param.put("IAPPLYID",bean.getId());

        // what becomes 2 for agree and 3 for reject, and both land in the same handler case.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(param, "SF_2021_PKS.LBTZ_SAVE", mHandler, flag?2:3);
    }

    //上传签名
    private void uploadSign() {
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                String id = "";
                // A missing key and an empty string are treated the same, so every entry built by
                // saveSignPic2File qualifies.
                if (signData.get(i).get("id") == null) {
                    id = "";
                } else {
                    id = (String) signData.get(i).get("id");
                }
                //id为空则保存到本地等待上传
                if ("".equals(id)) {
                    // 主表
                    CrashApplication.getDb().getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    //子表数据设置
                    String businessId = String.valueOf(bean.getId());
                    try {
                        // Any exception here, such as the size lookup failing, is printed. The
                        // loop then moves on to the next entry, and nothing is rolled back.
                        long fileSize = FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path")));
                        // saveSignPic2File never sets a "desc" key, so drawn signatures are stored
                        // with an empty description.
                        CrashApplication.getDb().getFileTransferDb()
                                .savePictureInfo(businessId, 6, fileSize,
                                        (String) signData.get(i).get("path"), "00",
                                        signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "", "",
                                        "UpInfo",
                                        "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        // Called after each record is written, so every queued entry is followed
                        // by this call.
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    //将画布上的签名保存成文件，并调用压缩功能
    private void saveSignPic2File() {
        if (bean.getqType().equals("1")) {
            // The timestamp prefix gives each save its own name, and deleteOldSign relies on the
            // old and new paths differing.
            signFilePath = DateStr.yyyyMMddHHmmssStr() + "shixiansifaju.png";
            //本地保存图片
            boolean saveFile = sjSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
            if (saveFile) {
                //保存成功后，进行压缩操作
                String path = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                // ignoreBy(100) sets Luban's size threshold (in kilobytes) below which the image
                // is not compressed.
                Luban.with(this).load(path).ignoreBy(100)
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                // Returning signFilePath makes Luban write the compressed file
                                // under the same name in the same directory. It replaces the
                                // uncompressed bitmap, so each save leaves one file, and the
                                // next successful save deletes it by its stored path.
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
                                // The size is read only for the log line. A failure here does not
                                // stop the signature from being recorded.
                                try {
                                    long fileSize = FileSizeUtil.getFileSize(file);
                                    LoggerUtils.i("压缩成功    大小" + fileSize + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                signatureIcon.setVisibility(View.VISIBLE);
                                // Shows the compressed file, not the original bitmap, so the
                                // preview matches what will be uploaded.
                                Glide.with(TypeAdjustInfoActivity.this).load(file.getPath()).into(signatureIcon);//展示签名图片
                                Map<String, Object> map = new HashMap<>();
                                map.put("path", file.getPath());
                                // "type" 90 and "size" 0 are stored exactly as given. uploadSign
                                // reads only "path", "id" and "desc".
                                map.put("type", 90);
                                map.put("size", 0);
                                if (isSjSaveSignImg) {
                                    // The old file is removed only once the new one is ready;
                                    // otherwise each resave would leave an unused image.
                                    String oldPath = (String) signData.get(0).get("path");
                                    signData.set(0,map);
                                    deleteOldSign(oldPath, file.getPath());
                                }else {
                                    signData.add(0,map);
                                }
                                // Set after the entry is stored, so the next save takes the
                                // replace path above.
                                isSjSaveSignImg = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoggerUtils.e("压缩失败");
                            }
                        }).launch();
            }
        } else if (bean.getqType().equals("2")) {
            // Mirrors the 市县局 branch, using the 司法所 view, file name and saved flag.
            signFilePath = DateStr.yyyyMMddHHmmssStr() + "sifasuo.png";
            //本地保存图片
            boolean saveFile = sfsSignView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
            if (saveFile) {
                //保存成功后，进行压缩操作
                String path = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
                Luban.with(this).load(path).ignoreBy(100)//加载原图
                        .setTargetDir(getExternalFilesDir("").getAbsolutePath())//压缩路径
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                // Uses the same in-place naming as the 市县局 branch, so the
                                // compressed file replaces the uncompressed one.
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
                                    long fileSize = FileSizeUtil.getFileSize(file);
                                    LoggerUtils.i("压缩成功    大小" + fileSize + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                signatureIcon.setVisibility(View.VISIBLE);
                                Glide.with(TypeAdjustInfoActivity.this).load(file.getPath()).into(signatureIcon);//展示签名图片
                                Map<String, Object> map = new HashMap<>();
                                map.put("path", file.getPath());
                                map.put("type", 90);
                                map.put("size", 0);
                                // Replaces the earlier 司法所 signature and then removes its file, as
                                // in the 市县局 branch.
                                if (isSfsSaveSignImg) {
                                    String oldPath = (String) signData.get(0).get("path");
                                    signData.set(0,map);
                                    deleteOldSign(oldPath, file.getPath());
                                }else {
                                    signData.add(0,map);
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
    }

    //把原来的文件删除
    private void deleteOldSign(String oldPath, String newPath) {
        if (oldPath != null && !oldPath.equals(newPath)) {
            File file = new File(oldPath);
            if (file.exists()) {
                // The result is only logged. A file that fails to delete is left on disk, and
                // signData already points to the new file.
                boolean delete = file.delete();
                LoggerUtils.i("删除是否成功=" + delete);
            }
        }
    }

}
