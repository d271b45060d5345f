/*
 * Shows one reward or punishment record passed in the intent's "info" bundle and, for records not
 * yet signed, collects and confirms a handwritten signature. initView fills the labels and chooses
 * which review opinions and signing controls to show. initListener wires the clear, save and
 * confirm buttons, and initHandler builds the handler that receives the server reply. Saving draws
 * the pad to a PNG, compresses it in place, records it in signData and sets isSaveSignImg.
 * Confirming sends the record id to a stored procedure; on success the saved signature is queued
 * for background upload under the returned sign id, a refresh event is posted and the screen
 * closes.
 */
package net.welvalix.sifa.aclient.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.PunishEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class Detail extends BaseActivity {

    private TextView title;
    private TextView applicat;// 申请人
    private TextView applicatTime;// 申请时间
    private TextView according;// 申请依据
    private TextView reason;// 依据原因
    private TextView status;// 复核状态
    private TextView judicialView;// 司法所意见
    private TextView townCorrLeaderView;// 乡镇（街道）领导意见
    private TextView cityCorrLeaderView;// 市局领导意见
    private TextView checkPerson;// 审批人
    private TextView checkTime;// 审批时间
    private TextView backReason;// APP驳回原因

    private LinearLayout signLayout;// 签字
    private SignatureView signView;// 签名视图
    private TextView reset;// 清除按钮
    private TextView save;// 保存按钮
    private ImageView signIcon;
    private Button btn;// 确定按钮
    private LinearLayout sfsLayout;//司法所审核不通过
    private LinearLayout xzLayout;//乡镇审核不通过
    private LinearLayout sxLayout;//市局审核不通过
    private LinearLayout sfjLayout;//司法局审核不通过

    private LinearLayout iconLayout;//装载签名图片
    private TextView sfjIdea;//司法局的意见

    /**
     * Record type from the bundle. "C" selects the punishment title and any other value selects
     * the reward title.
     */
    private String myclasses = null;
    private Handler mHandler;

    /**
     * Record id read from the bundle and sent as QID when the user confirms.
     */
    private String id = "";

    /**
     * Holds at most one entry, at index 0, with keys "path", "type" and "size". A save first
     * clears it if a signature was already stored, and onSuccess adds a new entry only while
     * isSaveSignImg is false, setting the flag right after. uploadSign queues every entry that has
     * no "id" key.
     */
    private List<Map<String, Object>> signData = new ArrayList<Map<String, Object>>();//签名照片
    /**
     * True only after compression of the latest signature has succeeded. saveSignPic2File resets
     * it before replacing an earlier signature.
     */
    private boolean isSaveSignImg = false;//签名文件是否保存
    /**
     * Name relative to the app's external files directory. The rename listener returns the same
     * name, so the compressed output lands at the original path.
     */
    private String signFilePath = "";//签字图片的名称，以时间戳命名

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.detail);

        // initView must run first because the listeners attach to the views it looks up. The
        // handler is created before any click can reach sign().
        initView();
        initListener();
        initHandler();
    }

    /**
     * Reads everything from the bundle once. No label is refreshed later while the screen is open.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        applicat = (TextView) findViewById(R.id.applicattext);
        applicatTime = (TextView) findViewById(R.id.timetext);
        according = (TextView) findViewById(R.id.typetext);
        reason = (TextView) findViewById(R.id.causetext);
        status = (TextView) findViewById(R.id.statustext);
        judicialView = (TextView) findViewById(R.id.judicialViewtext);
        townCorrLeaderView = (TextView) findViewById(R.id.townCorrLeaderViewtext);
        cityCorrLeaderView = (TextView) findViewById(R.id.cityCorrLeaderViewtext);
        checkPerson = (TextView) findViewById(R.id.checkPersontext);
        checkTime = (TextView) findViewById(R.id.checkTimetext);
        backReason = (TextView) findViewById(R.id.reasonText);

        signLayout = (LinearLayout) findViewById(R.id.signLayout);
        signView = (SignatureView) findViewById(R.id.signView);
        reset = (TextView) findViewById(R.id.reset);
        save = (TextView) findViewById(R.id.save);
        signIcon = (ImageView) findViewById(R.id.sign_icon);
        btn = (Button) findViewById(R.id.btnup);
        sfsLayout = (LinearLayout) findViewById(R.id.sfsLayout);
        xzLayout = (LinearLayout) findViewById(R.id.xzLayout);
        sxLayout = (LinearLayout) findViewById(R.id.sxLayout);
        sfjLayout = (LinearLayout) findViewById(R.id.sfjLayout);
        iconLayout = (LinearLayout) findViewById(R.id.iconLayout);
        sfjIdea = (TextView) findViewById(R.id.sfjIdea);

        // The literal text "null" is treated like a missing value in the checks below, so those
        // fields show empty rather than the word.
        Bundle extras = getIntent().getBundleExtra("info");
        //获取记录id
        id = extras.getString("ID");
        //获取类型并设置标题
        myclasses = extras.getString("punishtype");
        title.setText(myclasses.equals("C") ? "我的惩戒" : "我的奖励");
        //展示审核时间
        String checkTimeStr = extras.getString("CHECK_TIIME");
        if (checkTimeStr != null && !"null".equals(checkTimeStr))
            checkTime.setText(checkTimeStr);
        else
            checkTime.setText("");
        //展示提起时间
        String createTime = extras.getString("APPLICAT_TIME");
        if (createTime != null && !"null".equals(createTime))
            applicatTime.setText(createTime);
        else
            applicatTime.setText("");
        //展示提起人
        applicat.setText(extras.getString("APPLICAT"));
        //申请依据
        according.setText(extras.getString("ACCODRING"));
        //依据原因
        reason.setText(extras.getString("ACCORDING"));
        //展示审核状态
        String tstatus = extras.getString("TSTATUSNAME");
        status.setText(tstatus);
        //展示司法所审批意见
        String judicialViewStr = extras.getString("JUDICIAL_VIEW");
        // Each opinion block appears, in red text, only when its value is non-null, not "null" and
        // not empty. Otherwise its whole layout is set to GONE, so levels that gave no opinion
        // take no space.
        if (judicialViewStr != null && !"null".equals(judicialViewStr) && !judicialViewStr.equals("")) {
            sfsLayout.setVisibility(View.VISIBLE);
            judicialView.setText(judicialViewStr);
            judicialView.setTextColor(Color.RED);
        } else {
            judicialView.setText("");
            sfsLayout.setVisibility(View.GONE);
        }
        //展示乡镇领导审批意见
        String townView = extras.getString("TOWN_CORR_LEADER_VIEW");
        if (townView != null && !"null".equals(townView) && !townView.equals("")) {
            xzLayout.setVisibility(View.VISIBLE);
            townCorrLeaderView.setText(townView);
            townCorrLeaderView.setTextColor(Color.RED);
        } else {
            townCorrLeaderView.setText("");
            xzLayout.setVisibility(View.GONE);
        }
        //市局领导意见
        String cityView = extras.getString("CITY_CORR_LEADER_VIEW");
        if (cityView != null && !"null".equals(cityView) && !cityView.equals("")) {
            sxLayout.setVisibility(View.VISIBLE);
            cityCorrLeaderView.setText(cityView);
            cityCorrLeaderView.setTextColor(Color.RED);
        } else {
            cityCorrLeaderView.setText("");
            sxLayout.setVisibility(View.GONE);
        }
        //司法局意见
        String sfjViewText = extras.getString("SFJ_CORR_LEADER_VIEW");
        if (sfjViewText != null && !"null".equals(sfjViewText) && !sfjViewText.equals("")) {
            sfjLayout.setVisibility(View.VISIBLE);
            sfjIdea.setText(sfjViewText);
            sfjIdea.setTextColor(Color.RED);
        } else {
            sfjIdea.setText("");
            sfjLayout.setVisibility(View.GONE);
        }
        //展示审核人
        String checkName = extras.getString("CHECK_PERSON");
        if (checkName != null && !"null".equals(checkName) && !checkName.equals(""))
            checkPerson.setText(checkName);
        else
            checkPerson.setText("");
        //展示app驳回
        String reason = extras.getString("REASON");
        if (reason != null && !"null".equals(reason) && !reason.equals(""))
            backReason.setText(reason);
        else
            backReason.setText("");

        // 签名
        String sign = extras.getString("SIGNSTATUS");
        String fithPath = extras.getString("FITH_PATH");
        // Status "0" means not yet signed, so the confirm button, signature pad and preview area
        // are shown. Status "1" hides the pad and button and shows the stored signature image only
        // when FITH_PATH holds a real path. Any other value leaves the layout's default
        // visibility.
        if (sign.equals("0")) {
            btn.setVisibility(View.VISIBLE);
            signLayout.setVisibility(View.VISIBLE);
            iconLayout.setVisibility(View.VISIBLE);
        } else if (sign.equals("1")) {
            btn.setVisibility(View.GONE);
            signLayout.setVisibility(View.GONE);
            if (fithPath == null || fithPath.equals("") || fithPath.equals("null")) {
                iconLayout.setVisibility(View.GONE);
            } else {
                iconLayout.setVisibility(View.VISIBLE);
                signIcon.setVisibility(View.VISIBLE);
                // Backslashes in the stored path become forward slashes before the path is
                // appended to the server base, so a\b.png is requested as a/b.png.
                Glide.with(this).load("http://portal.example/" + fithPath.replace("\\", "/")).into(signIcon);
            }
        }
    }

    /**
     * 添加监听
     */
    private void initListener() {
        //重签
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // signData and isSaveSignImg are not touched here, so a signature saved earlier
                // can still be confirmed after clearing the pad.
                signView.reset();
            }
        });
        //保存签字
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftKeyboard();
                saveSignPic2File();
            }
        });
        //确认按钮
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sign();
            }
        });
    }

    /**
     * 确认签字，到后台存储
     *
     */
    private void sign() {
        // The request is refused only when both conditions hold: no flag and an empty signData.
        // Either a set flag or a stored entry lets it through.
        if (!isSaveSignImg && signData.size() == 0) {
            ToastUtil.showMsg2Bottom(this, "请保存签名");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("QID", id);
        // The service is built from the welcome activity's static instance, not from this screen.
        // The reply arrives on mHandler with what set to 1.
        PubCommonServiceImpl pcis = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        //调用存储过程保存确认信息
        pcis.loadData(map, "SF_CLIENT_PKS.SIGN_READ", mHandler, 1);
    }

    private void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // 1 matches the request code passed in sign(). Code "00" marks success; a null
                // reply or any other code shows the request-error toast.
                if (msg.what == 1) {
                    PubData mPubData = (PubData) msg.obj;
                    if (mPubData == null
                            || !mPubData.getCode().equals("00")) {
                        ToastUtil.showMsg2Bottom(Detail.this,"接口请求异常");
                    } else {
                        Map<String, Object> map = mPubData.getData();
                        // A successful reply without SIGN_ID does nothing: there is no toast and
                        // no upload, and the screen stays open.
                        if (map.containsKey("SIGN_ID")) {
                            ToastUtil.showMsg2Bottom(Detail.this,"确认成功");
                            String signId = (String) map.get("SIGN_ID");
                            //上传签字到服务器,启动守护进程
                            uploadSign(signId);
                            //发送事件，刷新列表
                            EventBus.getDefault().post(new PunishEvent(true));
                            finish();
                        }
                    }
                }
            }
        };
    }

    private void uploadSign(String ID) {
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                // An entry with no "id" value counts as not yet uploaded. The maps built in
                // onSuccess never set "id", so every saved signature is queued.
                String recordId = signData.get(i).get("id") == null ? "" : (String) signData.get(i).get("id");
                if ("".equals(recordId)) {
                    CrashApplication.getDb().getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));
                    // String.valueOf turns a null sign id into the text "null" instead of
                    // throwing.
                    String taskId = String.valueOf(ID);
                    try {
                        // Links the file to the sign id as its task, together with the fixed value
                        // 6, the file's current size, status "00", the optional "desc" value and
                        // the upload statement name. A failure for one entry is printed, and the
                        // loop continues with the next.
                        DatabaseHelper.getFileTransferDb().savePictureInfo(taskId, 6, FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path"))), (String) signData.get(i).get("path"),
                                "00", signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "", "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();// 启动守护，守护进程中处理图片上传
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 保存签名图片到本地
     */
    private void saveSignPic2File() {
        if (isSaveSignImg) {
            if (signFilePath != null && !signFilePath.equals("")) {
                // The old file is found through signFilePath before that field is reassigned
                // below, so re-saving removes the previous signature file.
                File file = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if (file.exists()) {
                    boolean isDeleteSuccess = file.delete();
                    LoggerUtils.i("删除是否成功=" + isDeleteSuccess);
                }
            }
            // Clearing the list together with the flag makes onSuccess add a fresh entry instead
            // of overwriting one.
            signData.clear();
            isSaveSignImg = false;
        }
        signFilePath = DateStr.yyyyMMddHHmmssStr() + ".png";
        // If the bitmap cannot be written, no compression starts and signData stays as it was left
        // above.
        boolean isSaveSuccess = signView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(), signFilePath);
        if (isSaveSuccess) {
            String path = getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath;
            //压缩签名图片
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
                            // Logging the size can throw, so it is caught to let the preview and
                            // the bookkeeping below still run.
                            try {
                                LoggerUtils.i("压缩成功    " + "大小" + FileSizeUtil.getFileSize(file) + "\n"
                                        + "path=" + file.getPath() + "\n"
                                        + "path2=" + file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The preview is loaded from the compressed file, which is the file
                            // later queued for upload.
                            signIcon.setVisibility(View.VISIBLE);
                            Glide.with(Detail.this).load(file.getPath()).into(signIcon);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("path", file.getPath());
                            // type 90 and size 0 are fixed values stored next to the path.
                            // uploadSign reads only "path", "id" and "desc".
                            map.put("type", 90);
                            map.put("size", 0);
                            if (isSaveSignImg) {
                                // 已保存过签名，列表中已有该项，覆盖原来的值
                                signData.set(0, map);
                            } else {
                                signData.add(0, map);
                            }
                            // Set last, so confirmation becomes possible only once the entry is in
                            // signData.
                            isSaveSignImg = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The flag is left unset, so confirm stays blocked, and the
                            // uncompressed PNG remains on disk.
                            LoggerUtils.e("压缩失败");
                        }
                    }).launch();
        }
    }
}
