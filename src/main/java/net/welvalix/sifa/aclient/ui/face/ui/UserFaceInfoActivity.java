/*
 * Shows one person's stored face and lets the user delete it. onCreate reads the extras, then
 * queries the server through PubCommonServiceImpl, whose reply arrives on mHandler as WHAT_QUERY.
 * That reply supplies the face token and a base64 image, and only a non-empty token enables the
 * delete button. Deletion runs two chained HTTP calls: getToken fetches an access token and, on
 * success, deleteFace removes the face by user id, group id and face token. After a successful
 * delete, a FaceEvent with the list position is posted and the screen closes.
 */
package net.welvalix.sifa.aclient.ui.face.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.FaceEvent;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.face.utils.BitmapUtil;
import net.welvalix.sifa.aclient.ui.face.widget.LoadingBar;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:已采集人员的人脸信息：显示姓名和采集时保存的人脸照片，可删除人脸以便重新采集。
 * 从人脸列表（已采集的行）或人脸采集界面（检测到已注册）进入，extras：userId、userName、groupId、position（列表行号，可无）。
 */
public class UserFaceInfoActivity extends BaseActivity {

    private static final int WHAT_QUERY = 0;

    private String userId;
    private String userName;
    private String groupId;
    /**
     * -1 means the screen was not opened from a list row; deleteFace checks it before posting a
     * FaceEvent.
     */
    private int position = -1;

    private String faceToken;//人脸库中该人脸的唯一标志，删除时使用
    /**
     * Set in getToken's success path just before deleteFace runs, which is the only place
     * deleteFace is called from.
     */
    private String token = "";

    private TextView activityTitle;
    private ImageView faceImg;
    private TextView nameText;
    private Button deleteBtn;
    private LoadingBar loadingBar;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_face_info);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        groupId = intent.getStringExtra("groupId");
        position = intent.getIntExtra("position", -1);

        loadingBar = new LoadingBar(this);
        initView();
        // initHandler must run before getUserFaceInfo, because the query hands mHandler to the
        // service; in the other order it would receive null.
        initHandler();
        getUserFaceInfo();
    }

    private void initView() {
        activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText("人脸信息");
        faceImg = (ImageView) findViewById(R.id.face_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        nameText.setText(userName == null ? "" : userName);
        deleteBtn = (Button) findViewById(R.id.delete_btn);
        //查到人脸信息后才能删除
        deleteBtn.setEnabled(false);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only the query reply is handled and other message codes are ignored; the bar is
                // hidden first so every outcome, error or success, removes the spinner.
                if (msg.what == WHAT_QUERY) {
                    loadingBar.dissmiss();
                    PubData pubData = (PubData) msg.obj;
                    if (pubData == null) {
                        ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, "网络连接错误!");
                        return;
                    }
                    // Success means code "00" with a data map; anything else shows the server's
                    // message, or a generic one when it has none.
                    if (!"00".equals(pubData.getCode()) || pubData.getData() == null) {
                        ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, pubData.getMsg() != null ? pubData.getMsg() : "获取人脸信息失败");
                        return;
                    }
                    Map<String, Object> data = pubData.getData();
                    // Values may arrive as non-strings, so String.valueOf turns them into text,
                    // while a missing key stays null instead of becoming "null".
                    faceToken = data.get("QTOKEN") == null ? null : String.valueOf(data.get("QTOKEN"));
                    String faceBase64 = data.get("QFILE_PATH") == null ? null : String.valueOf(data.get("QFILE_PATH"));
                    // The image is shown even when no token came back, so a picture can appear
                    // while deletion stays disabled.
                    showFace(faceBase64);
                    // Deleting needs the face token, so the button is enabled only for a non-empty
                    // token; with QTOKEN absent it stays disabled and 未查询到人脸信息 is shown.
                    if (faceToken != null && faceToken.length() > 0) {
                        deleteBtn.setEnabled(true);
                    } else {
                        ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, "未查询到人脸信息");
                    }
                }
            }
        };
    }

    /**
     * 查询该人员的人脸信息：QTOKEN 为人脸库中的 face_token，QFILE_PATH 为采集时上传的人脸图片 base64
     */
    private void getUserFaceInfo() {
        loadingBar.show("正在获取人脸信息...");
        Map<String, Object> params = new HashMap<>();
        params.put("IUSER_ID", userId);
        // The reply is delivered to mHandler tagged WHAT_QUERY, which handleMessage matches.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_LHL_FACE_INFO.SF_USER_INFO_QUERY", mHandler, WHAT_QUERY);
    }

    private void showFace(String faceBase64) {
        // Missing or empty image data leaves the ImageView unchanged; decode errors are logged and
        // swallowed, and a null bitmap is skipped.
        if (faceBase64 == null || faceBase64.length() == 0) {
            return;
        }
        try {
            Bitmap bitmap = BitmapUtil.base64ToBitmap(faceBase64);
            if (bitmap != null) {
                faceImg.setImageBitmap(bitmap);
            }
        } catch (Exception e) {//不是合法的 base64 图片时不显示
            LoggerUtils.e("人脸图片解析失败");
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle("删除人脸")
                .setMessage("确定删除" + (userName == null ? "" : userName) + "的人脸信息吗？删除后需重新采集。")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This confirmation is the only path into getToken, so a deletion always
                        // takes two taps.
                        dialog.dismiss();
                        getToken();
                    }
                }).show();
    }

    /**
     * 获取人脸库访问 token，成功后删除人脸
     */
    private void getToken() {
        // The bar cannot be cancelled, so the user cannot dismiss it while the token and delete
        // calls run back to back.
        loadingBar.canCancellable(false);
        loadingBar.show("人脸删除中...");
        OkGo
                .<String>get("https://aip.baidubce.com/oauth/2.0/token")
                .params("grant_type", "client_credentials")
                .params("client_id", "YOUR_CLIENT_ID")
                .params("client_secret", "YOUR_CLIENT_SECRET")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            // A null body is parsed as an empty string, which throws JSONException
                            // and ends in the 获取授权失败 branch.
                            JSONObject jsonObject = new JSONObject(body == null ? "" : body);
                            // On success the bar stays up and deleteFace starts at once; only the
                            // failure branches here dismiss it, because deleteFace dismisses it
                            // when it finishes.
                            if (jsonObject.has("access_token")) {
                                token = jsonObject.getString("access_token");
                                deleteFace();
                            } else {
                                loadingBar.dissmiss();
                                // Shows the service's error_description when it is present,
                                // otherwise a fallback text.
                                ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, jsonObject.optString("error_description", "获取授权失败"));
                            }
                        } catch (JSONException e) {
                            loadingBar.dissmiss();
                            ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, "获取授权失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LoggerUtils.e("error=" + response.message());
                        loadingBar.dissmiss();
                        ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, "网络连接错误!");
                    }
                });
    }

    /**
     * 从人脸库删除该人员的人脸；成功后通知列表（该行变为未采集）和首页（重新判断人脸状态）
     */
    private void deleteFace() {
        OkGo
                .<String>post("https://aip.baidubce.com/rest/2.0/face/v3/faceset/face/delete")
                .headers("Content-Type", "application/json")
                .params("access_token", token)
                .params("user_id", userId)
                .params("group_id", groupId)
                .params("face_token", faceToken)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Either outcome ends the request, so the bar is dismissed before the body
                        // is parsed.
                        loadingBar.dissmiss();
                        String body = response.body();
                        LoggerUtils.json(body);
                        try {
                            JSONObject jsonObject = new JSONObject(body == null ? "" : body);
                            // getInt throws when error_code is absent, so such a reply goes to the
                            // catch and the generic 删除失败 message.
                            int error_code = jsonObject.getInt("error_code");
                            if (error_code == 0) {
                                // Only error_code 0 counts as deleted; any other code keeps the
                                // screen open and shows error_msg.
                                ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, "删除成功");
                                // 列表按 position 更新对应行，没有行号（不是从列表进入）时不能发送，否则列表越界
                                if (position >= 0) {
                                    // FaceEvent(true) marks a deletion, and the position tells the
                                    // receiver which row changed.
                                    FaceEvent faceEvent = new FaceEvent(true);
                                    faceEvent.setPosition(position);
                                    EventBus.getDefault().post(faceEvent);
                                }
                                // The screen closes only on success; after a failure it stays open
                                // and the button stays enabled, so the user can retry with the
                                // same face token.
                                finish();
                            } else {
                                ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, "删除失败：" + jsonObject.optString("error_msg"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, "删除失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LoggerUtils.e("人脸删除失败=" + response.message());
                        loadingBar.dissmiss();
                        ToastUtil.showMsg2Bottom(UserFaceInfoActivity.this, "网络连接错误!");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so a bar still showing when the screen closes, for
        // example during an unfinished delete, is taken down with it.
        loadingBar.dissmiss();
        super.onDestroy();
    }
}
