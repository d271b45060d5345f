/*
 * Runs one face liveness capture and then either enrolls the face or checks it against an enrolled
 * one, using a remote face search service. Flags read from the launching intent in onCreate choose
 * the mode. On a completed capture the flow goes getBestImage, then getToken, then searchFace. In
 * enrolment mode a search with no match leads to registerFace, which saves and uploads the image
 * and reports the face token to the app backend; the handler then finishes or calls deleteFace.
 * The token and face_token fields carry values between these asynchronous callbacks, and
 * DetailBrowse.isCheckFace is a static flag this screen resets and sets for another screen to
 * read.
 */
package net.welvalix.sifa.aclient.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.ui.DetailBrowse;
import com.lorroza.cus.client.pub.util.Config;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.event.EducationEvent;
import net.welvalix.sifa.aclient.event.FaceEvent;
import net.welvalix.sifa.aclient.ui.face.ui.UserFaceInfoActivity;
import net.welvalix.sifa.aclient.ui.face.widget.LoadingBar;
import net.welvalix.sifa.aclient.ui.face.widget.TimeoutDialog;
import net.welvalix.sifa.aclient.ui.public_active.ui.PublicActiveActivity;
import net.welvalix.sifa.aclient.util.FileUtil;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * @Description:人脸检测和采集
 */
public class RegisterAndDetectionFaceActivity extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {
    /**
     * Created only when detection reports a timeout; onRecollect and onReturn null-check it before
     * dismissing.
     */
    private TimeoutDialog mTimeoutDialog;

    /**
     * Logged-in user read from the local database in onCreate; its employee file id and company id
     * are the search identity in plain check mode.
     */
    private UserInfo mUserInfo;

    /**
     * True when the caller asks to enrol a face; it then decides the loading text, the search
     * identity and what a search result leads to.
     */
    private boolean isRegister = false;//人脸采集、还是检测
    /**
     * Read only when isRegister and isEducation are both false; a successful match in this mode
     * sets DetailBrowse.isCheckFace instead of opening another screen.
     */
    private boolean isCheckFace = false;//人脸检测
    /**
     * Read only when isRegister is false; a match or a no-match result in this mode is posted as
     * an EducationEvent.
     */
    private boolean isEducation = false;//人脸检测

    /**
     * Set from the intent only in enrolment or education mode, so in plain check mode these three
     * stay null.
     */
    private String userId;
    private String userName;
    private String groupId;
    private LoadingBar loadingBar;

    private String activityName;
    private Bundle mBundle;
    private String title;
    private int type;

    /**
     * List position passed back in the FaceEvent after a successful enrolment; stays -1 when the
     * intent has no "position" extra.
     */
    private int position = -1;

    /**
     * Reads the mode flags from the intent, and in each mode only the extras that mode later uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Created after super.onCreate so the dialog is built on a set-up activity; the loading
        // helpers null-check it.
        loadingBar = new LoadingBar(this);

        // Runs before the intent is read; the permission answer comes back later in
        // onRequestPermissionsResult.
        initPermission();

        // Clears the shared check flag at the start of each visit, so an old success is not seen
        // as valid for this one.
        DetailBrowse.isCheckFace = false;
        mUserInfo = CrashApplication.getDb().getUserInfo();

        Intent intent = getIntent();
        isRegister = intent.getBooleanExtra("isRegister", false);
        // Enrolment mode takes the target user's id, name and group from the caller, plus the list
        // position used in the final event.
        if (isRegister) {//人脸采集
            mTitle.setText("人脸采集");
            userId = intent.getStringExtra("userId");
            userName = intent.getStringExtra("userName");
            groupId = intent.getStringExtra("groupId");
            position = intent.getIntExtra("position", -1);
        } else {
            // Any launch without isRegister is a check, in one of three modes: education, basic
            // check, or check then navigate.
            mTitle.setText("人脸检测");
            isEducation = intent.getBooleanExtra("isEducation", false);
            if (isEducation) {
                userId = intent.getStringExtra("userId");
                userName = intent.getStringExtra("userName");
                groupId = intent.getStringExtra("groupId");
            } else {
                // The navigate mode is the default when neither isEducation nor isCheckFace is
                // set.
                isCheckFace = intent.getBooleanExtra("isCheckFace", false);
                if (!isCheckFace) {
                    activityName = intent.getStringExtra("activityName");
                    // Keeps every extra of the launching intent so it can be passed on to the
                    // target screen after a match.
                    mBundle = intent.getExtras();
                    title = intent.getStringExtra("title");
                    // Falls back to -1 when the caller passes no "type"; the value is only
                    // forwarded to the target screen.
                    type = intent.getIntExtra("type", -1);
                }
            }
        }
    }

    /**
     * Storage is needed to save and compress the captured image, and the camera for the liveness
     * capture.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private List<String> mPermissionList = new ArrayList<>();

    /**
     * Collects the permissions not yet granted; if any are missing, it asks again for the whole
     * array under request code 1, which the result callback then checks.
     */
    private void initPermission() {
        // Cleared so a second call does not keep entries from an earlier check.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                //如果没有授予该权限，就添加到列表中
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * Finishes the screen if any permission asked under request code 1 is refused; answers for any
     * other request code are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;//有权限没有通过
        if (1 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // -1 is PackageManager.PERMISSION_DENIED; one denied entry is enough, so the loop
                // stops there.
                if (grantResults[i] == -1) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }

        //如果有权限没有被允许
        if (hasPermissionDismiss) {
            ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "没有相应的权限，无法使用该功能！");
            finish();
        }
    }

    /**
     * Called by the liveness base class when capture ends; only a full success or a detection
     * timeout is handled here.
     */
    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);

        // OK alone is not enough; the base class's mIsCompletion must also be set before the
        // images go on to matching.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            // Shows the base view's background behind the timeout dialog; onRecollect hides it
            // again.
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * 检测图片多张，只取分数最高的一张作为检测图片上传
     *
     * @param base64ImageCropMap
     * @param base64ImageSrcMap
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap) {

        // Stays null when the source map is null or empty, and getToken is still called with that
        // null value.
        String base64 = null;
        // Sorts the cropped images by score, highest first; the result is not read later in this
        // method.
        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> infoIds =
                    new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageCropMap.entrySet());
            // Keys are split on "_" and the third part is read as a float score; comparing o2 to
            // o1 gives descending order. For example "x_y_0.9" sorts before "x_y_0.7". A key with
            // fewer than three parts throws.
            Collections.sort(infoIds, new Comparator<Map.Entry<String, ImageInfo>>() {
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String scoress = o1.getKey().split("_")[2];//解析字符串 获得分值
                    return java.lang.Float.valueOf(o2.getKey().split("_")[2]).compareTo(java.lang.Float.valueOf(scoress));
                }
            });
        }
        // The picture sent to the service comes from the full source images, not the crops.
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> infoIds =
                    new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageSrcMap.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, ImageInfo>>() {
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String scoress = o1.getKey().split("_")[2];//解析字符串 获得分值
                    return java.lang.Float.valueOf(o2.getKey().split("_")[2]).compareTo(java.lang.Float.valueOf(scoress));
                }
            });
            // After the descending sort the first entry holds the highest score, so the loop reads
            // one value and stops.
            for (Map.Entry<String, ImageInfo> image : infoIds) {
                base64 = image.getValue().getBase64();
                break;//只取一张
            }
        }
        LoggerUtils.i("最终检测图片=" + base64);
        // Every path through here goes on to fetch an access token and then search with this
        // image.
        getToken(base64);
    }

    /**
     * 注册成功后将采集的人脸保存本地并上传
     */
    private void saveBase64Local(final String base64) {
        // Only enrolment keeps a local copy; in check mode this method does nothing.
        if (isRegister) {
            // The name is stored in a field so the Luban rename callback below gives the
            // compressed output the same name as the saved original.
            fileName = DateStr.yyyyMMddHHmmssStr() + "face.png";
            // Writing and compressing the file run on a new background thread, not the thread that
            // delivered the network callback.
            new Thread() {

                @Override
                public void run() {
                    // Writes the base64 image into the app's external files directory; compression
                    // and upload happen only if this write succeeds.
                    boolean flag = FileUtil.saveBase64(base64, getExternalFilesDir("").getAbsolutePath(), fileName);
                    LoggerUtils.i("保存图片是否成功=" + flag);

                    if (flag) {
                        String filePath = getExternalFilesDir("").getAbsolutePath() + "/" + fileName;
                        // Luban compresses the saved file into the same directory. Files under 100
                        // KB are skipped by ignoreBy, and the rename listener keeps the original
                        // name.
                        Luban.with(RegisterAndDetectionFaceActivity.this)
                                .load(filePath)
                                .ignoreBy(100)                                   //忽略不压缩图片的大小(单位为kb)
                                .setTargetDir(getExternalFilesDir("").getAbsolutePath())   //设置压缩后文件存储位置
                                .setRenameListener(new OnRenameListener() {    //此监听接口可更改输出文件名称
                                    @Override
                                    public String rename(String filePath) {
                                        // Returns the same name as the source, so the compressed
                                        // output takes the original's name in the same folder.
                                        return fileName;
                                    }
                                })
                                .setCompressListener(new OnCompressListener() { //设置回调
                                    @Override
                                    public void onStart() {
                                        LoggerUtils.i("开始压缩图片");
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // The size is only logged, so a failure to read it must
                                        // not stop the upload below.
                                        try {
                                            LoggerUtils.i("压缩成功    大小" + FileSizeUtil.getFileSize(file) + "\npath=" + file.getPath() + "\npath2=" + file.getAbsolutePath());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        //开始上传
                                        Map<String, Object> paramrow = new HashMap<>();
                                        // Queues the compressed file's path under the keys "path",
                                        // "type" and "size"; upload reads "path" and "desc" from
                                        // each entry.
                                        paramrow.put("path", file.getPath());
                                        paramrow.put("type", 90);
                                        paramrow.put("size", 0);
                                        // Entries are added and never removed here, so the list
                                        // grows with every successful compression while this
                                        // screen lives.
                                        signData.add(paramrow);
                                        upload();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On a failed compression nothing is queued or uploaded,
                                        // and only this log line records it.
                                        LoggerUtils.e("压缩失败");
                                    }
                                }).launch();
                    }
                }
            }.start();
        }
    }

    /**
     * Written by saveBase64Local before its thread starts and read inside that thread's rename
     * callback.
     */
    private String fileName = "";//原始图片的文件名，方便压缩进行重命名
    /**
     * 上传
     */
    private List<Map<String, Object>> signData = new ArrayList<>();//待上传的照片列表
    /**
     * For each queued entry with no "id", records the file in the file table and adds a transfer
     * record keyed by the target userId, then asks the app to run its transfer service.
     */
    private void upload() {
        //信息存入数据库中，
        if (signData.size() > 0) {
            for (int i = 0; i < signData.size(); i++) {
                // A missing "id" counts as empty, and an empty id means the entry has not been
                // uploaded.
                String id = signData.get(i).get("id") == null ? "" : (String) signData.get(i).get("id");
                if ("".equals(id)) {//id为空表示未上传
                    // Only the path goes into the file table; size, description and the SQL key go
                    // into the transfer record below.
                    DatabaseHelper.getFileInfoDb().dbSaveFile((String) signData.get(i).get("path"));

                    // The enrolled user's id is the owner id of the transfer record, so the upload
                    // is linked to that person.
                    String fileId = userId;
                    try {
                        // Reading the file size can throw; the try then skips both the transfer
                        // record and the service call for that entry, and the loop goes on.
                        DatabaseHelper.getFileTransferDb().savePictureInfo(
                                fileId, 6, FileSizeUtil.getFileSize(new File((String) signData.get(i).get("path"))),
                                (String) signData.get(i).get("path"), "00",
                                signData.get(i).containsKey("desc") ? String.valueOf(signData.get(i).get("desc")) : "",
                                "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");

                        //向后台发送请求
                        CrashApplication.checkService();
                    } catch (Exception e) {
                        // Failures are only printed, so the caller gets no sign that an entry was
                        // not recorded.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Filled by getToken and then read by searchFace, registerFace and deleteFace, so those calls
     * need a successful token request first.
     */
    private String token = "";

    /**
     * 获取token
     */
    private void getToken(final String base64) {
        // The loading dialog opens here and stays up until a later callback in the chain dismisses
        // it.
        if (isRegister) {
            showLoading("人脸注册中...");
        } else {
            showLoading("人脸对比中...");
        }
        // Asks the OAuth endpoint for a client-credentials access token; on success the result
        // goes straight into searchFace.
        OkGo
                .<String>get("https://aip.baidubce.com/oauth/2.0/token")
                .params("grant_type", "client_credentials")
                .params("client_id", "YOUR_CLIENT_ID")
                .params("client_secret", "YOUR_CLIENT_SECRET")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // An empty or null body does nothing at all, so the loading dialog stays
                        // open.
                        if (body != null && !body.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // A response without access_token is treated as an error and its
                                // error_description is shown to the user.
                                if (jsonObject.has("access_token")) {
                                    token = jsonObject.getString("access_token");
                                    searchFace(base64);
                                } else {
                                    String error_description = jsonObject.getString("error_description");
                                    dissmissLoading();
                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, error_description);
                                    // Calls the pause and then the resume handler, the same step
                                    // each retry branch here takes after its message asks the user
                                    // to scan again.
                                    onPause();
                                    onResume();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Transport failures hide the loader, show a network error and take the
                        // same retry step as the other failures.
                        LoggerUtils.e("error=" + response.message());
                        dissmissLoading();
                        ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "网络连接错误!");
                        onPause();
                        onResume();
                    }
                });
    }

    /**
     * Written by registerFace from the service reply and read by deleteFace when the backend
     * rejects the enrolment.
     */
    private String face_token;

    /**
     * 检测人脸
     */
    private void searchFace(final String img) {
        // Builds the search request: the base64 image, low quality control and normal liveness
        // control, plus a user id and group list that depend on the mode.
        HttpParams httpParams = new HttpParams();
        httpParams.put("access_token", token);
        httpParams.put("image", img);
        httpParams.put("image_type", "BASE64");
        httpParams.put("quality_control", "LOW");
        httpParams.put("liveness_control", "NORMAL");
        // Enrolment and education both search within the group the caller passed in, for the user
        // id the caller passed in.
        if (isRegister) {//注册
            httpParams.put("user_id", userId);
            httpParams.put("group_id_list", groupId);
        } else {//检测
            if (isEducation) {
                httpParams.put("user_id", userId);
                httpParams.put("group_id_list", groupId);
            } else {
                // Plain check mode uses the logged-in user's employee file id and company id.
                httpParams.put("user_id", mUserInfo.getEmployeeFileId());
                httpParams.put("group_id_list", mUserInfo.getCompId());
            }
        }

        // The JSON content type header is sent, while the values themselves are passed as OkGo
        // request params.
        OkGo.<String>post("https://aip.baidubce.com/rest/2.0/face/v3/search")
                .headers("Content-Type", "application/json")
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        LoggerUtils.json(body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // The reply's error_code picks the branch. 0 means a match was found,
                            // 222207 means no match, and the listed 2231xx codes and the default
                            // branch each give their own retry message.
                            int error_code = jsonObject.getInt("error_code");
                            switch (error_code) {
                                // Reads the first entry of result.user_list as the best match; an
                                // empty list throws JSONException, which is caught below.
                                case 0://正确
                                    dissmissLoading();
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    // When enrolling, a match means the face is already on file,
                                    // so the user is sent to that user's face info screen and this
                                    // screen closes.
                                    if (isRegister) {
                                        if (result != null) {
                                            JSONArray user_list = result.getJSONArray("user_list");
                                            JSONObject jsonObject1 = user_list.getJSONObject(0);
                                            if (jsonObject1 != null) {
                                                ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "人脸已注册");
                                                Intent intent = new Intent(RegisterAndDetectionFaceActivity.this, UserFaceInfoActivity.class);
                                                intent.putExtra("userId", userId);
                                                intent.putExtra("userName", userName);
                                                intent.putExtra("groupId", groupId);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    } else {//检测
                                        // When checking, a match counts only if its score is
                                        // strictly above 80, so 80.0 is rejected and 80.5 is
                                        // accepted.
                                        if (result != null) {
                                            JSONArray user_list = result.getJSONArray("user_list");
                                            JSONObject user = user_list.getJSONObject(0);
                                            if (user != null) {
                                                double score = user.getDouble("score");
                                                if (score > 80.0) {
                                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "验证成功!");
                                                    // What a pass does depends on the mode: education
                                                    // posts an EducationEvent, a basic check sets the
                                                    // shared flag, and the default mode opens the target
                                                    // screen.
                                                    if (isEducation) {
                                                        EventBus.getDefault().post(new EducationEvent(true));//通知验证结果
                                                    } else if (isCheckFace) {//基本信息验证
                                                        // Sets the static flag that onCreate and every
                                                        // failure branch here reset to false.
                                                        DetailBrowse.isCheckFace = true;
                                                    } else {//跳转目标界面
                                                        Intent intent = new Intent();
                                                        // These two targets are opened by class name alone,
                                                        // and no extras go with them.
                                                        if (activityName.contains("SubShareInfoListActivity") || activityName.contains("SignActivity")) {
                                                            intent.setClassName(Config.getPackageInfo().packageName, activityName);
                                                        }else {
                                                            // Every other target gets all the original extras
                                                            // back, with title and type set again from the
                                                            // stored fields.
                                                            intent.putExtras(mBundle);
                                                            intent.putExtra("title", title);
                                                            intent.putExtra("type", type);
                                                            // The title "公益活动" goes to PublicActiveActivity
                                                            // directly; any other title goes to the class named
                                                            // by activityName within this app's package.
                                                            if (title != null && title.equals("公益活动")) {
                                                                intent.setClass(RegisterAndDetectionFaceActivity.this, PublicActiveActivity.class);
                                                            } else {
                                                                intent.setClassName(Config.getPackageInfo().packageName, activityName);
                                                            }
                                                        }
                                                        startActivity(intent);
                                                    }
                                                    // Runs for every mode once the score check passes,
                                                    // so a successful check always closes this screen.
                                                    finish();
                                                } else {
                                                    // A match at or below the threshold asks for a new
                                                    // scan without closing the screen.
                                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "人脸检测不匹配，请重新扫描!");
                                                    onPause();
                                                    onResume();
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // No match: when enrolling, this is the expected case and
                                // registration goes ahead with the same image and token.
                                case 222207:
                                    DetailBrowse.isCheckFace = false;
                                    LoggerUtils.e("未找到匹配的用户");
                                    if (isRegister) {
                                        registerFace(img);
                                    } else {
                                        // When checking, no match means the user has no enrolled
                                        // face; education mode reports false, and then the screen
                                        // closes after a one-second sleep.
                                        dissmissLoading();
                                        ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "未找到匹配的用户,请先注册人脸信息!");
                                        if (isEducation) {
                                            EventBus.getDefault().post(new EducationEvent(false));
                                        }
                                        try {
                                            Thread.sleep(1000);
                                            finish();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                // The service rejected the capture as not live; the user is told
                                // and a new scan begins.
                                case 223120://活体检测
                                    DetailBrowse.isCheckFace = false;
                                    dissmissLoading();
                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "活体检测未通过!");
                                    onPause();
                                    onResume();
                                    break;
                                case 223114://姿态角(俯仰角、旋转角、偏航角)不满足要求
                                    DetailBrowse.isCheckFace = false;
                                    dissmissLoading();
                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "请拍摄时不要晃动手机!");
                                    onPause();
                                    onResume();
                                    break;
                                case 223121://左眼被遮挡
                                    DetailBrowse.isCheckFace = false;
                                    dissmissLoading();
                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "质量检测未通过 左眼遮挡程度过高!");
                                    onPause();
                                    onResume();
                                    break;
                                case 223122://右眼被遮挡
                                    DetailBrowse.isCheckFace = false;
                                    dissmissLoading();
                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "质量检测未通过 右眼遮挡程度过高!");
                                    onPause();
                                    onResume();
                                    break;
                                case 223124://右脸被遮挡
                                    DetailBrowse.isCheckFace = false;
                                    dissmissLoading();
                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "质量检测未通过 右脸遮挡程度过高!");
                                    onPause();
                                    onResume();
                                    break;
                                // Every other error code gets a generic message and the same retry
                                // step.
                                default:
                                    DetailBrowse.isCheckFace = false;
                                    dissmissLoading();
                                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "检测失败，请重新扫描识别人脸!");
                                    onPause();
                                    onResume();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed search request also clears the shared check flag before the
                        // retry step.
                        DetailBrowse.isCheckFace = false;
                        LoggerUtils.e("搜索人脸失败=" + response.message());
                        dissmissLoading();
                        ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "网络连接错误!");
                        onPause();
                        onResume();
                    }
                });
    }

    /**
     * 注册人脸
     */
    private void registerFace(final String img) {
        // Adds the image to the face set under groupId and userId, with userName as user_info;
        // only error_code 0 together with a non-empty face_token goes on to save the image.
        OkGo
                .<String>post("https://aip.baidubce.com/rest/2.0/face/v3/faceset/user/add")
                .headers("Content-Type", "application/json")
                .params("access_token", token)
                .params("image", img)
                .params("image_type", "BASE64")
                .params("group_id", groupId)
                .params("user_id", userId)
                .params("user_info", userName)
                .params("quality_control", "LOW")
                .params("liveness_control", "NORMAL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        LoggerUtils.json(body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int error_code = jsonObject.getInt("error_code");
                            String error_msg = jsonObject.getString("error_msg");
                            // The error_msg read above is not shown; any non-zero code gives a
                            // generic retry message instead.
                            if (error_code == 0) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                if (result != null) {
                                    // Kept in a field so deleteFace can remove this exact face if
                                    // the backend later rejects the enrolment.
                                    face_token = result.getString("face_token");//人脸的唯一标志
                                    // The local save and the backend report start one after the
                                    // other without waiting; the local save runs on its own
                                    // thread.
                                    if (face_token != null && !face_token.equals("")) {
                                        //图片保存本地
                                        saveBase64Local(img);

                                        //服务器保存
                                        saveFaceToServer(img, face_token);
                                    }
                                }
                            } else {
                                // On failure the loader is hidden here; on success it stays open
                                // until the handler gets the backend reply.
                                dissmissLoading();
                                ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "采集失败，请重新扫描!");
                                onPause();
                                onResume();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LoggerUtils.e("人脸注册失败=" + response.message());
                        dissmissLoading();
                        ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "网络连接错误!");
                        onPause();
                        onResume();
                    }
                });
    }

    /**
     * 上传到服务器
     *
     * @param img
     * @param token
     */
    private void saveFaceToServer(String img, String token) {
        // Sends the enrolled user id, the face token and the image to the app backend; the reply
        // comes back to handler with what set to 999.
        LoggerUtils.i("上传服务器");
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("IUSER_ID", userId);
        inMap.put("ITOKEN", token);
        // The value stored under IFILE_PATH is the base64 image itself, not a file path.
        inMap.put("IFILE_PATH", img);
        inMap.put("CURRENT_USER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        // The service is built with the static WelcomeActivity.welcomeActivity reference as its
        // context, not this activity.
        PubCommonServiceImpl commonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        commonService.loadData(inMap, "SF_LHL_FACE_INFO.SF_USER_INFO_ADD", handler, 999);
    }

    /**
     * Handles only what 999, the code saveFaceToServer passes with its backend request; any other
     * message is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 999) {
                dissmissLoading();
                PubData pubData = (PubData) msg.obj;
                // Code "00" counts as success; anything else, including a null reply, counts as
                // failure.
                if (pubData != null && "00".equals(pubData.getCode())) {
                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, "采集成功");

                    //通知采集列表更新
                    FaceEvent faceEvent = new FaceEvent(false);
                    // The event carries the caller's list position, so the list can update that
                    // one row; it is -1 when no position was given.
                    faceEvent.setPosition(position);
                    faceEvent.setRegister(true);
                    EventBus.getDefault().post(faceEvent);

                    try {
                        // Waits 1.2 seconds so the success toast can be seen before the screen
                        // closes.
                        Thread.sleep(1200);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Shows the backend's message if there is one, or a generic failure text.
                    ToastUtil.showMsg2Bottom(RegisterAndDetectionFaceActivity.this, pubData != null ? pubData.getMsg() : "采集失败");
                    // The face stays in the remote face set unless deleted, so a backend rejection
                    // removes it using the saved face_token.
                    deleteFace();
                }
            }
        }
    };

    /**
     * 删除人脸
     */
    private void deleteFace() {
        // Removes one face from the remote set, identified by user, group and face_token; it
        // depends on token and face_token from the earlier calls.
        OkGo
                .<String>post("https://aip.baidubce.com/rest/2.0/face/v3/faceset/face/delete")
                .headers("Content-Type", "application/json")
                .params("access_token", token)
                .params("user_id", userId)
                .params("group_id", groupId)
                .params("face_token", face_token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        LoggerUtils.json(body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int error_code = jsonObject.getInt("error_code");
                            String error_msg = jsonObject.getString("error_msg");
                            // Only a successful delete takes the retry step; on a failed delete
                            // the error is only logged.
                            if (error_code == 0) {
                                LoggerUtils.i("删除成功");
                                onPause();
                                onResume();
                            } else {
                                LoggerUtils.e(error_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure during the delete is only logged, and the screen is
                        // left as it is.
                        LoggerUtils.e("error=" + response.message());
                    }
                });

    }

    /**
     * The dialog cannot be dismissed by tapping outside it or pressing back, so the user must
     * choose one of its two buttons.
     */
    private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        // Pauses once the dialog is up; onRecollect resumes.
        onPause();
    }

    /**
     * Only delegates to the base finish.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Called when the user picks "recollect" in the timeout dialog: it hides the dialog and the
     * background shown by onLivenessCompletion, then resumes.
     */
    @Override
    public void onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    /**
     * Called when the user picks "return" in the timeout dialog: it closes the dialog and leaves
     * the screen.
     */
    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }

    /**
     * Shows the loader with no text, if the loader exists.
     */
    private void showLoading() {
        if (loadingBar != null) {
            loadingBar.show();
        }
    }

    /**
     * Makes the loader impossible to cancel, so it closes only when dissmissLoading is called
     * after a result.
     */
    private void showLoading(String msg) {
        if (loadingBar != null) {
            loadingBar.canCancellable(false);
        }
        // Unlike the line above, this call is outside the null check and needs loadingBar to be
        // set, which onCreate does.
        loadingBar.show(msg);
    }

    /**
     * Safe to call more than once: it acts only when the loader exists and is showing.
     */
    private void dissmissLoading() {
        if (loadingBar != null && loadingBar.isShowing()) {
            loadingBar.dissmiss();
        }
    }
}
