/*
 * Shows one category-adjustment or monthly-assessment record, lists its detail items and lets the
 * user draw, save and confirm a signature. The record arrives as the sticky Map posted by the list
 * screen. showInfo fills the header, decides whether the signature area shows and requests
 * "SF_CLIENT_PKS.QUERY_ADJUST_INFO", whose reply (what 1) fills a SimpleAdapter. Saving writes the
 * SignatureView bitmap to a timestamped PNG under the app's external files directory, compresses
 * it with Luban and keeps its path at index 0 of signData. Confirming sends
 * "SF_2021_PKS.LBTZ_SIGN_READ" (what 2); a reply with SIGN_ID queues the signature under that id,
 * posts a refresh event and closes the screen.
 */
package net.welvalix.sifa.aclient.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.sqlite.FileTransferDB;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.TypeAdjustEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.MyListView;
import net.welvalix.sifa.aclient.util.SignatureView;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * @Description 类别调整列表--详情
 **/
public class TypeAdjustDetailActivity extends BaseActivity {
    private TextView activityTitle;
    private MyListView list;
    private List<Map<String,Object>> data = new ArrayList<>();
    private List<Map<String,Object>> signData = new ArrayList<>();
    private Handler mHandler;
    private TextView name, month, time, type,khResult,save,reset;
    private Button btn;
    private SignatureView signView;
    private LinearLayout signLayout,iconLayout;
    private ImageView signIcon;
    /**
     * When true, index 0 of signData holds the current signature entry and signFilePath names its
     * file, so a new save replaces it instead of adding another.
     */
    private boolean isSaveSignImg = false;  //签名数据是否存在
    /**
     * File name only, relative to getExternalFilesDir(""); empty until the first save.
     */
    private String signFilePath = "";
    /**
     * Record ID taken from the sticky map and sent as QID when confirming.
     */
    private String id = "";
    /**
     * Read from the "isMonth" intent extra; the list screen starts this activity without it, so it
     * is false there and the adjustment title and signature area apply.
     */
    private boolean isMonth =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_adjust_detail);
        isMonth = getIntent().getBooleanExtra("isMonth",false);
        initView();
        initHandler();
        // Registering last matters: the sticky map is delivered to showInfo on registration, and
        // showInfo needs the views from initView and the mHandler from initHandler.
        EventBus.getDefault().register(this);
    }

    private void initView(){
        name = (TextView) findViewById(R.id.name);
        month = (TextView) findViewById(R.id.month);
        time = (TextView) findViewById(R.id.time);
        type = (TextView) findViewById(R.id.type);
        list = (MyListView) findViewById(R.id.list);
        activityTitle = (TextView) findViewById(R.id.activity_title);
        if(isMonth){
            activityTitle.setText("月度考核详情");
        }else{
            activityTitle.setText("类别调整详情");
        }


        khResult = (TextView) findViewById(R.id.kh_result);
        signLayout = (LinearLayout) findViewById(R.id.signLayout);
        iconLayout = (LinearLayout) findViewById(R.id.iconLayout); //签名缩略图
        reset = (TextView) findViewById(R.id.reset);
        save = (TextView) findViewById(R.id.save);
        signIcon = (ImageView) findViewById(R.id.sign_icon); //签名预览
        signView = (SignatureView) findViewById(R.id.signView);
        btn = (Button) findViewById(R.id.btnup);

        reset.setOnClickListener(new View.OnClickListener() { //重签按钮
            @Override
            public void onClick(View v) {
                signView.reset();
            }
        });

        save.setOnClickListener(new View.OnClickListener() { // 保存签名
            @Override
            public void onClick(View v) {
                saveSignPic2File();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() { //确定按钮
            @Override
            public void onClick(View v) {
               sign();
            }
        });

    }

    /**
     * Confirming needs a saved signature, either the flag or an entry in signData; otherwise a
     * toast asks the user to save the signature.
     */
    private void sign(){
        if(isSaveSignImg || signData.size() > 0){
            Map<String,String> map = new HashMap<>();
            map.put("QID",id);
            PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
            // loadData (a single record, not a list) with request code 2, answered in case 2 of
            // the handler.
            service.loadData(map,"SF_2021_PKS.LBTZ_SIGN_READ",mHandler,2);
        }else{
            ToastUtil.showMsg2Bottom(TypeAdjustDetailActivity.this,"请保存签名");

        }
    }

    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1://获取调整详情
                        PubDataList p = (PubDataList) msg.obj;
                        if(p != null && p.getCode().equals("00")){
                            List<Map<String,Object>> list = p.getData();
                            if(list != null && list.size()>0){
                                for(int i=0;i<list.size();i++){
                                    // Each detail row supplies RES, TITLE and REMARK; a null or
                                    // empty remark is replaced by the placeholder meaning "no
                                    // remark yet".
                                    String res = (String) list.get(i).get("RES");
                                    String title = (String) list.get(i).get("TITLE");
                                    String remark = (String) list.get(i).get("REMARK");
                                    Map<String,Object> map = new HashMap<>();
                                    map.put("res",res);
                                    map.put("title",title);
                                    if(remark!=null && !remark.equals("")){
                                        map.put("remark",remark);
                                    }else{
                                        map.put("remark","暂无备注");
                                    }
                                    data.add(map);
                                }

                                // Binds title, res and remark, in that order, to adjust_content,
                                // cena and notes in each row layout; a new adapter is built on
                                // every reply over the same appended data list.
                                SimpleAdapter adapter = new SimpleAdapter(TypeAdjustDetailActivity.this,data,
                                        R.layout.type_adjust_detail_item_layout,
                                        new String[]{"title","res","remark"},
                                        new int[]{R.id.adjust_content,R.id.cena,R.id.notes});
                                TypeAdjustDetailActivity.this.list.setAdapter(adapter);
                                TypeAdjustDetailActivity.this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                    }
                                });
                            }else{
                                ToastUtil.showMsg2Bottom(TypeAdjustDetailActivity.this,"列表无数据");
                            }
                        }else{
                            // A null reply shows the message for a failed request; otherwise the
                            // server's message is shown.
                            ToastUtil.showMsg2Bottom(TypeAdjustDetailActivity.this,p == null ? "接口请求异常" : p.getMsg());
                        }
                        break;
                    case 2:
                        PubData pd =(PubData) msg.obj;
                        if(pd!=null && pd.getCode().equals("00")){
                            Map<String,Object> map = pd.getData();
                            // Only a reply containing SIGN_ID counts as success; a "00" reply
                            // without it does nothing and the screen stays open.
                            if(map.containsKey("SIGN_ID")){
                                ToastUtil.showMsg2Bottom(TypeAdjustDetailActivity.this,"确认成功");
                                String signId = (String) map.get("SIGN_ID");
                                // The signature is queued under the returned SIGN_ID before the
                                // refresh event makes the list screen reload and this screen
                                // finishes.
                                uploadSign(signId);
                                EventBus.getDefault().post(new TypeAdjustEvent(true));
                                TypeAdjustDetailActivity.this.finish();
                            }

                        }else{
                            ToastUtil.showMsg2Bottom(TypeAdjustDetailActivity.this,"接口请求异常");
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * For each signData entry without an "id" value (entries made by saveSignPic2File never set
     * one), stores its path in the file-info database and records a picture row under signId with
     * type 6, the file size, the path as name, status "00" and the optional "desc" as remark, then
     * calls CrashApplication.checkService(). An exception is printed and the loop goes on to the
     * next entry.
     */
    private void uploadSign(String signId){
        if(signData.size()>0){
            for (int i = 0; i < signData.size(); i++) {
                // A missing or null id is treated as "", which selects the entry for upload.
                String id = signData.get(i).get("id")==null?"":(String) signData.get(i).get("id");
                if ("".equals(id)) {
                    String path = (String) signData.get(i).get("path");
                    DatabaseHelper.getFileInfoDb().dbSaveFile(path);

                    String fileInfoId_tmp = String.valueOf(signId);
                    try {
                        FileTransferDB db = DatabaseHelper.getFileTransferDb();
                        File file = new File((String) signData.get(i).get("path"));
                        long fileSize = FileSizeUtil.getFileSize(file);
                        String fileName = (String) signData.get(i).get("path");
                        String fileRemark = "";
                        if (signData.get(i).containsKey("desc")) {
                            fileRemark = String.valueOf(signData.get(i).get("desc"));
                        }
                        db.savePictureInfo(fileInfoId_tmp, 6, fileSize, fileName, "00", fileRemark, "", "UpInfo", "SQL_SF_UPINFO_SAVEATTACHMENT", "");
                        CrashApplication.checkService();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so the map posted by the list screen before this activity existed is delivered as
     * soon as onCreate registers; its keys are those built by the list screen's handler, e.g.
     * IN_DATA already holds the dashed date.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void showInfo(Map<String,Object> map){
        if(map!=null){
             id = (String) map.get("ID");
            name.setText(CrashApplication.getDb().getUserInfo().getUserName());
            month.setText((String) map.get("EXAMINE_MONTH"));
            time.setText((String) map.get("IN_DATA"));
            type.setText((String) map.get("CUR_LEVEL"));

            String kh_reuslt_name = (String) map.get("KH_RESULT_NAME"); //考核结果
            String kh_result = (String) map.get("KH_RESULT");// 考核结果
            khResult.setText(kh_reuslt_name);
            // KH_RESULT codes 1, 2 and 3 pick three colour resources; any other code keeps the
            // view's default colour.
            switch (kh_result){
                case "1":
                    khResult.setTextColor(getResources().getColor(R.color.text_09ba07));
                    break;
                case "2":
                    khResult.setTextColor(getResources().getColor(R.color.text_5687bf));
                    break;
                case "3":
                    khResult.setTextColor(getResources().getColor(R.color.text_f43e3e));
                    break;
                default:
                    break;
            }

            // The signature area shows only for a non-monthly record whose SIGNSTATUS is not "已确认"
            // (confirmed).
            if(! isMonth){ //非月度考核详情 才有底部签名栏
                if (((String) map.get("SIGNSTATUS")).equals("已确认")) { // 已签名隐藏签名区域
                    signLayout.setVisibility(View.GONE);
                    iconLayout.setVisibility(View.GONE);
                } else {
                    signLayout.setVisibility(View.VISIBLE);
                    iconLayout.setVisibility(View.VISIBLE);
                }
            }else{
                signLayout.setVisibility(View.GONE);
                iconLayout.setVisibility(View.GONE);
            }



            // The detail list is requested with the same ID as QID; its reply is handled as what
            // 1.
            Map<String,String> param = new HashMap<>();
            param.put("QID",(String) map.get("ID"));
            PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
            service.loadDataList(param,"SF_CLIENT_PKS.QUERY_ADJUST_INFO",mHandler,1);
        }
    }

    /**
     * A previous signature's file is deleted and its entry removed from index 0 before the new
     * bitmap is saved, so signData holds at most one signature made here. The new file is named by
     * a yyyyMMddHHmmss timestamp, then compressed; signData and the flag are updated only in the
     * compression success callback.
     */
    private void saveSignPic2File() {
       if (isSaveSignImg) {
            if (signFilePath != null && !signFilePath.equals("")) {
                File imgFile = new File(getExternalFilesDir("").getAbsolutePath() + "/" + signFilePath);
                if(imgFile.exists()){
                    boolean is =  imgFile.delete(); //删除原文件，重新签名
                    LoggerUtils.i("删除是否成功="+is);
                }
            }
            signData.remove(0);
            // Cleared so that if compression fails the old, now deleted signature is no longer
            // counted as saved.
            isSaveSignImg = false;
        }
        signFilePath = DateStr.yyyyMMddHHmmssStr()+".png";
        boolean isSave = signView.saveBitmap2File(getExternalFilesDir("").getAbsolutePath(),signFilePath);
        if (isSave) {
            String path = getExternalFilesDir("").getAbsolutePath()+"/"+ signFilePath;
            //开始压缩图片
            Luban.with(TypeAdjustDetailActivity.this)
                    .load(path)
                    .ignoreBy(100) //过滤掉小于值的图片
                    .setTargetDir(getExternalFilesDir("").getAbsolutePath())
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // With the target directory set to the same folder, returning the same
                            // name makes the compressed output land at the original path.
                            return signFilePath;
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            //开始压缩图片
                            LoggerUtils.i("开始压缩图片");
                        }

                        @Override
                        public void onSuccess(File file) {
                            //压缩成功的回调
                            try {
                                LoggerUtils.i("压缩成功    大小"+ FileSizeUtil.getFileSize(file)+"\npath="+file.getPath()+"\npath2="+file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            signIcon.setVisibility(View.VISIBLE);
                            Glide.with(TypeAdjustDetailActivity.this).load(file.getPath())
                                    .into(signIcon);

                            // uploadSign reads only "path" and "desc" from this entry; "type" and
                            // "size" are not read anywhere in these two classes.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("path", file.getPath());
                            map.put("type", 90);    //图片类型，90代表签名
                            map.put("size", 0);
                            // Because the flag was cleared at the start of saveSignPic2File, a
                            // normal save reaches the add branch here; set(0) applies only if the
                            // flag is already true when compression finishes.
                            if(isSaveSignImg){
                                signData.set(0,map);// 已存在签名数据时，进行更新
                            }else{
                                signData.add(0,map);//不存在，直接添加
                            }

                            // Set only on successful compression; after onError nothing is
                            // recorded and sign() keeps refusing to confirm.
                            isSaveSignImg = true;

                        }

                        @Override
                        public void onError(Throwable e) {
                            //压缩失败回调
                            LoggerUtils.e("压缩失败");
                        }
                    })
                    .launch();    //启动压缩
        }

    }



}
