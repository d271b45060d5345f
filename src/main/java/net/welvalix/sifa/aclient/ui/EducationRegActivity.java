/*
 * Provides a form for registering an education-service report for a chosen person: the report
 * type, content text, an optional duration and a camera photo, submitted together with the current
 * location. The type picker sets infoType as "label,index" and changes the hint and the duration
 * fields. The person chooser and the camera return through onActivityResult, which fills
 * person_id, group_id, user_name and the preview and photo file. Upload first checks the location
 * permission, then either opens face detection or, once an EventBus event has set isFaceDiscern,
 * validates the fields and starts uploadThread. uploadThread's result comes back through the
 * main-thread handler.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lorroza.cus.client.pub.adapter.SelectAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.event.EducationEvent;
import net.welvalix.sifa.aclient.util.LocationUtil;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 教育服务登记活动
 */
public class EducationRegActivity extends MediaParent {


  // location声明

  private LocationUtil mLocationUtil;
  private BDLocation bdLocation;
  private TextView activityTitle;
  private static final int REQUEST_CODE_PIC = 0;
  private static final int REQUEST_CODE_CHOOSE_PERSON = 1;
  private ProgressDialog progressDialog = null;
  private byte[] imgdata = null;
  private EditText reportcontent;
  private ImageButton photographbtn, uploadbtn;
  private ImageView imageView;
  private Intent cameraIntent;
  private Bundle extras = null;
  private Bitmap previewBitmap = null;
  private String filePath;
  private TextView imgsize, imgbyte;
  private TextView reportperson_edit;
  private TextView spinner;
  private TextView tx_shichang;
  private TextView tx_xiaoshi;
  private EditText et_duration;
  private SelectAdapter adapter;
  /**
   * The order matters: the index of each label becomes the numeric part of infoType, and the
   * upload branches compare against strings such as "公益活动,3".
   */
  private String[] data = {"日常报到", "思想报告", "学习教育", "公益活动"};
  private String infoType;
  private Handler handler;
  private String person_id = "";
  private String group_id = "";
  private String user_name = "";
  private String phone;
  /**
   * Holds the literal text "null" unless the public-welfare type is submitted, in which case it
   * holds the typed duration; it is sent as IDURATIONSTR.
   */
  private String durationString;
  /**
   * Set only by the EventBus subscriber and cleared whenever a new person is chosen; while false,
   * the upload button opens face detection instead of submitting.
   */
  private boolean isFaceDiscern = false;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.educationreg, 1);

    // 注册EventBus
    EventBus.getDefault().register(this);

    activityTitle = (TextView) findViewById(R.id.activity_title);
    activityTitle.setText("教育服务登记");
    photographbtn = (ImageButton) findViewById(R.id.photograph);
    uploadbtn = (ImageButton) findViewById(R.id.upload);
    reportcontent = (EditText) findViewById(R.id.reportcontent);
    imageView = (ImageView) findViewById(R.id.imageview);
    imgsize = (TextView) findViewById(R.id.imagesize1);
    imgbyte = (TextView) findViewById(R.id.imagebyte1);
    reportperson_edit = (TextView) findViewById(R.id.reportperson_edit);

    tx_shichang = (TextView) findViewById(R.id.tx_shichang);
    tx_xiaoshi = (TextView) findViewById(R.id.tx_xiaoshi);
    et_duration = (EditText) findViewById(R.id.et_duration);
    // The duration label, unit and input appear only for the public-welfare type (index 3); every
    // other type hides them again.
    tx_shichang.setVisibility(View.GONE);
    tx_xiaoshi.setVisibility(View.GONE);
    et_duration.setVisibility(View.GONE);

    imageView.setVisibility(View.INVISIBLE);
    imgsize.setVisibility(View.INVISIBLE);
    imgbyte.setVisibility(View.INVISIBLE);
    cameraIntent = getIntent();

    //动态列表控件
    spinner = (TextView) findViewById(R.id.reporttype);
    adapter = new SelectAdapter(this, spinner, "");
    adapter.setDataTitle1(data, 2); //设置显示的默认值
    // Starts at index 2 so that it matches the default passed to setDataTitle1, giving "学习教育,2"
    // before the user picks anything.
    infoType = data[2] + "," + 2 + "";

    tx_shichang.setVisibility(View.GONE);
    tx_xiaoshi.setVisibility(View.GONE);
    et_duration.setVisibility(View.GONE);
    durationString = "null";
    reportcontent.setHint("请汇报参加司法所组织的学习教育活动内容。如参加X年X月X日司法所组织XXX学习教育活动，现场拍照上传矫正人员参加学习教育的照片。");



    spinner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        adapter.showDialog();
      }
    });
    adapter.setSelectListener(true);
    adapter.setSelectListener(new SelectAdapter.SelectListener() {


      @Override
      public void itemSelectListener(int position) {
        // Builds the same "label,index" form the upload branches compare against; for example,
        // position 3 gives "公益活动,3".
        infoType = data[position] + "," + position;
        LoggerUtils.i("infotype=" + infoType);
        switch (position){
          case 0:
            tx_shichang.setVisibility(View.GONE);
            tx_xiaoshi.setVisibility(View.GONE);
            et_duration.setVisibility(View.GONE);
            // Types 0 to 2 reset the duration to the "null" text so that a duration typed under
            // type 3 is not sent with them.
            durationString = "null";
            reportcontent.setHint("请按管理级别要求协助报告矫正人员的生活生产情况，字数30~50字。");
            break;
          case 1:
            tx_shichang.setVisibility(View.GONE);
            tx_xiaoshi.setVisibility(View.GONE);
            et_duration.setVisibility(View.GONE);
            durationString = "null";
            reportcontent.setHint("请汇报思想工作，生活情况，字数100以上，并要求拍矫正人员照片。");
            break;
          case 2:
            tx_shichang.setVisibility(View.GONE);
            tx_xiaoshi.setVisibility(View.GONE);
            et_duration.setVisibility(View.GONE);
            durationString = "null";
            reportcontent.setHint("请汇报参加司法所组织的学习教育活动内容。如参加X年X月X日司法所组织XXX学习教育活动，现场拍照上传矫正人员参加学习教育的照片。");
            break;
          case 3:
            tx_shichang.setVisibility(View.VISIBLE);
            tx_xiaoshi.setVisibility(View.VISIBLE);
            et_duration.setVisibility(View.VISIBLE);
            et_duration.setFocusable(true);
            et_duration.setEnabled(true);
            reportcontent.setHint("请汇报参加公益活动的时间、地点、活动内容、工时，并拍下矫正人员现场劳动照片。");
            break;
        }

      }
    });


    // Created in onCreate on the main thread, so handleMessage runs there and can dismiss the
    // progress dialog and show toasts. It handles only what == 1, the value uploadThread passes to
    // loadData.
    handler = new Handler() {
      public void handleMessage(Message msg) {
        PubData data = (PubData) msg.obj;
        switch (msg.what) {
          case 1:
            // Two codes must both match for success: the response code "00" and the OCODE entry
            // "000" in its data map. Otherwise ORES or the response message is shown instead.
            if (data != null && "00".equals(data.getCode())) {
              // 返回编码为00成功
              if ("000".equals(data.getData().get("OCODE"))) {
                ToastUtil.showMsg2Bottom(EducationRegActivity.this, "信息上报成功！");
                String strUpId = String.valueOf(data.getData().get("OUPID"));
                // The server's OUPID for the saved record is passed to startUpload together with
                // the type, and the activity then closes.
                startUpload(strUpId, infoType);
                finish();
              } else {
                ToastUtil.showMsg2Bottom(EducationRegActivity.this,
                    (String) data.getData().get("ORES"));
              }
              progressDialog.dismiss();
            } else {
              // With a null response, the dialog is closed and no toast is shown.
              progressDialog.dismiss();
              if (data != null) {
                ToastUtil.showMsg2Bottom(EducationRegActivity.this, data.getMsg());
              }
            }
            break;
          default:
            break;
        }
      }
    };

    //百度定位初始化
    mLocationUtil = new LocationUtil(this);
    mLocationUtil.initLocation();

    photographbtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The camera's extras are read back in onActivityResult under REQUEST_CODE_PIC.
        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, REQUEST_CODE_PIC);
        // The labels are reset here because onActivityResult appends the new size and KB figures
        // to their current text; without the reset, each new photo would add to the old values.
        imgsize.setText("图片尺寸:");
        imgbyte.setText("图片大小:");
        imageView.setImageBitmap(null);
      }
    });

    reportperson_edit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The chosen person's name, id and group come back in onActivityResult under
        // REQUEST_CODE_CHOOSE_PERSON.
        hideSoftKeyboard();
        Intent intent = new Intent();
        intent.setClass(EducationRegActivity.this, Correct_Per_Chs_Activity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PERSON);
      }
    });
    uploadbtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hideSoftKeyboard();

        // 判断是否有定位权限
        int permissionState = mLocationUtil.getPermissionState();
        // Only state 0 continues to the report. 1 restarts location, -1 uses LocationUtil's own
        // dialog, 2 opens this activity's settings prompt, and any other value does nothing.
        switch (permissionState) {
          case 1:
            mLocationUtil.initLocation();
            break;
          case -1:
            mLocationUtil.showDialog();
            break;
          case 2:

            showDialog();

            break;
          case 0:
            // 定位权限OK开始业务
            if (!person_id.equals("") && !user_name.equals("") && !group_id.equals("")) {
              // 判断是否需要人脸识别
              if (isFaceDiscern) {
                String content = reportcontent.getText().toString();
                if ("".equals(infoType)) {
                  ToastUtil.showMsg2Bottom(EducationRegActivity.this, "请输入标题！");
                }
                if (person_id == null || "".equals(person_id)) {
                  ToastUtil.showMsg2Bottom(EducationRegActivity.this, "请选择矫正人员！");
                }
                if ("日常报到,0".equals(infoType)) {
                  reportcontent.setHint("按管理级别要求报告自己的生活生产情况");
                  if ("".equals(content)) {
                    ToastUtil.showMsg2Bottom(EducationRegActivity.this, "内容不能为空，请输入内容！");
                  } else {
                    int imgWidth = 90;
                    // A submission goes ahead only when countFile(90) returns more than zero;
                    // otherwise the toast asks for a photo.
                    if (countFile(imgWidth + 0) <= 0) {
                      ToastUtil.showMsg2Bottom(EducationRegActivity.this, "请给矫正人员拍一张照片！");
                    } else {
                      // The dialog is dismissed by the handler when the result arrives, or by the
                      // back key.
                      progressDialog =
                          ProgressDialog.show(EducationRegActivity.this, "数据上报", "正在上报数据,请稍候！");
                      String strIMSI = CommUtil.getIMSI(EducationRegActivity.this);
                      sendMessage(strIMSI, infoType, content);
                    }
                  }
                } else if ("思想报告,1".equals(infoType)) {
                  if ("".equals(content)) {
                    ToastUtil.showMsg2Bottom(EducationRegActivity.this, "内容不能为空，请输入内容！");
                  } else {
                    int imgWidth = 90;
                    if (countFile(imgWidth + 0) <= 0) {
                      ToastUtil.showMsg2Bottom(EducationRegActivity.this, "请给矫正人员拍一张照片！");
                    } else {
                      progressDialog =
                          ProgressDialog.show(EducationRegActivity.this, "数据上报", "正在上报数据,请稍候！");
                      String strIMSI = CommUtil.getIMSI(EducationRegActivity.this);
                      sendMessage(strIMSI, infoType, content);
                    }
                  }
                } else if ("学习教育,2".equals(infoType)) {
                  if ("".equals(content)) {
                    ToastUtil.showMsg2Bottom(EducationRegActivity.this, "内容不能为空，请输入内容！");
                  } else {
                    int imgWidth = 90;
                    if (countFile(imgWidth + 0) <= 0) {
                      ToastUtil.showMsg2Bottom(EducationRegActivity.this, "请给矫正人员拍一张参加学习教育的照片！");
                    } else {
                      progressDialog =
                          ProgressDialog.show(EducationRegActivity.this, "数据上报", "正在上报数据,请稍候！");
                      String strIMSI = CommUtil.getIMSI(EducationRegActivity.this);
                      sendMessage(strIMSI, infoType, content);
                    }
                  }
                } else if ("公益活动,3".equals(infoType)) {
                  // For public welfare the checks run in order: duration, then content, then
                  // photo. Only the first one that fails produces a toast.
                  if ("".equals(et_duration.getText().toString())) {
                    ToastUtil.showMsg2Bottom(EducationRegActivity.this, "请输入公益活动时长！");
                  } else {
                    if ("".equals(content)) {
                      ToastUtil.showMsg2Bottom(EducationRegActivity.this, "内容不能为空，请输入内容！");
                    } else {
                      int imgWidth = 90;
                      if (countFile(imgWidth + 0) <= 0) {
                        ToastUtil
                            .showMsg2Bottom(EducationRegActivity.this, "请给矫正人员拍一张在劳动现场的照片！");
                      } else {
                        // The duration is copied into the field just before the thread starts,
                        // because uploadThread reads durationString rather than the input box.
                        durationString = et_duration.getText().toString();
                        progressDialog =
                            ProgressDialog.show(EducationRegActivity.this, "数据上报", "正在上报数据,请稍候！");
                        String strIMSI = CommUtil.getIMSI(EducationRegActivity.this);
                        sendMessage(strIMSI, infoType, content);
                      }
                    }

                  }
                }
              } else {
                //人脸识别
                Intent intent = new Intent(EducationRegActivity.this, RegisterAndDetectionFaceActivity.class);
                intent.putExtra("isRegister", false);
                intent.putExtra("isEducation", true);
                intent.putExtra("userId", person_id);
                intent.putExtra("userName", user_name);
                intent.putExtra("groupId", group_id);
                startActivity(intent);
              }
            } else {
              ToastUtil.showMsg2Bottom(EducationRegActivity.this, "请选择矫正人员");
            }
            break;
        }
      }
    });

  }

  // 弹出框
  private void showDialog() {
    // Shown for permission state 2; it offers to open this app's system settings page so the
    // location permission can be granted by hand.
    new AlertDialog.Builder(this)
        .setTitle("定位权限")
        .setMessage("是否前往应用设置页面手动打开位置信息权限？")
        .setPositiveButton("确定",
            new android.content.DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // NEW_TASK lets the settings screen start in its own task, apart from this
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // API 9 and later use the application-details settings action with a "package:"
                // URI. Older releases open the InstalledAppDetails component directly and pass the
                // package name as an extra.
                if (Build.VERSION.SDK_INT >= 9) {
                  intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                  intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                  intent.setAction(Intent.ACTION_VIEW);
                  intent.setClassName("com.android.settings",
                      "com.android.settings.InstalledAppDetails");
                  intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(intent);
              }
            })
        .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .create().show();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Location is started again after returning, for example from the settings page, when
    // LocationUtil reports state 999.
    if (mLocationUtil.getPermissionState() == 999) {
      mLocationUtil.initLocation();

    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_CODE_CHOOSE_PERSON) {
        // A missing name is treated as empty, and then the id, the group and the face flag are
        // left unchanged.
        user_name =
            data.getStringExtra("person_name") == null ? "" : data.getStringExtra("person_name");
        if (!"".equals(user_name)) {
          reportperson_edit.setText(user_name);
          person_id = data.getStringExtra("person_id");
          group_id = data.getStringExtra("group_id");
          // Choosing a person clears face verification, so each newly chosen person must go
          // through detection again.
          isFaceDiscern = false;
        }
      } else if (requestCode == REQUEST_CODE_PIC) {
        // Reads the thumbnail the camera returns under the "data" extra; empty or absent extras
        // leave the preview untouched.
        extras = data.getExtras();
        if (extras != null && !extras.isEmpty()) { // 检测点2：防止intent.getExtras为空

          Bitmap mBitmap = (Bitmap) extras.get("data");
          BitmapFactory.Options option = new BitmapFactory.Options();
          option.inJustDecodeBounds = true;

          //计算缩放位图的倍数
          option.inSampleSize = (option.outHeight / 320 + option.outWidth / 240) / 2;
          option.inJustDecodeBounds = false;
          option.inDither = false;
          option.inPreferredConfig = Bitmap.Config.ARGB_8888;
          // The returned bitmap is turned into bytes and decoded again with these options to
          // produce previewBitmap.
          byte[] dataBM = CommUtil.Bitmap2Bytes(mBitmap);
          previewBitmap = BitmapFactory.decodeByteArray(dataBM, 0, dataBM.length, option);
          if (previewBitmap != null) {
            // Portrait images are scaled to 240x320, and landscape or square images to 320x240.
            if (previewBitmap.getWidth() < previewBitmap.getHeight()) {
              previewBitmap = CommUtil.resizeImage(previewBitmap, 240, 320);
            } else {
              previewBitmap = CommUtil.resizeImage(previewBitmap, 320, 240);
            }
            imgdata = CommUtil.Bitmap2Bytes(previewBitmap);
            int length = imgdata.length;
            // The labels then get, for example, "图片尺寸:320*240" and, for 150000 bytes,
            // "图片大小:146KB", because integer division truncates 146.48.
            if (length != 0) {

              imgsize.setText(imgsize.getText().toString() + previewBitmap.getWidth() + "*"
                  + previewBitmap.getHeight());
              imgbyte.setText(imgbyte.getText().toString() + (length / 1024) + "KB");
              imageView.setImageBitmap(previewBitmap);
              imageView.setVisibility(View.VISIBLE);
              imgsize.setVisibility(View.VISIBLE);
              imgbyte.setVisibility(View.VISIBLE);
              // filePath is null if writing the file throws.
              filePath = createFile(previewBitmap);
            }
          } else {
            ToastUtil.showMsg2Bottom(EducationRegActivity.this, "无预览图片！");
          }

        }
      }
    }
  }

  /**
   * Writes the bitmap as a PNG into CrashApplication.tmpPath and returns its absolute path, or
   * null on any exception.
   */
  private String createFile(Bitmap bitmap) {
    File file;
    FileOutputStream fos;
    try {
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
      // The name has one-second precision, so a second photo taken in the same second is written
      // over the same file.
      String filename = df.format(new Date());
      filename = filename + ".png";
      File file2 = new File(CrashApplication.tmpPath, filename);
      if (!file2.exists()) {
        // Creates any missing directories of tmpPath before the empty file is created.
        file2.getParentFile().mkdirs(); //创建父路径
        file2.createNewFile();
      }
      file = file2;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int options = 100;
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
      System.out.println("size()>>>>>>>>>>>>" + baos.toByteArray().length);
      //循环判断如果压缩后图片是否大于512kb。大于继续压缩
      while (baos.toByteArray().length / 1024 > 512) {
        // Clearing the buffer before each retry makes it hold only the latest encoding, so its
        // length reflects that attempt alone.
        baos.reset(); //重置baos即让下一次的写入覆盖之前的内容
        options -= 10;//图片质量每次减少10
        bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
      }
      fos = new FileOutputStream(file);
      try {
        fos.write(baos.toByteArray());
        fos.flush();
      } finally {
        // The stream is closed in finally even if the write or flush throws; the outer catch then
        // turns that into a null return.
        fos.close();
      }
      return file.getAbsolutePath();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    return null;
  }

  /**
   * 在后台线程上报登记信息及定位信息
   */
  public void uploadThread(final String imsi, final String infoType, final String content,
      final String[] sGetPicFile) {
    new Thread() {
      public void run() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("IPERSONID", person_id);
        map.put("IINFOTYPE", infoType);
        map.put("ICONTENT", content);
        if (mLocationUtil != null) {
          // Takes the latest location fix held by LocationUtil at the moment the thread runs.
          bdLocation = mLocationUtil.getmBDLocation();
        }
        if (bdLocation == null) {
          // With no fix yet, a fresh BDLocation stands in, so the request still carries its type,
          // coordinates and altitude, plus an address text saying the location came back too late.
          bdLocation = new BDLocation();
          bdLocation.setAddrStr("客户端定位接口未及时返回定位结果！");
        }
        map.put("IFLAGTYPE", bdLocation.getLocType());
        map.put("ILATITUDE", bdLocation.getLatitude());
        map.put("ILONGITUDE", bdLocation.getLongitude());
        map.put("IALTITUDE", bdLocation.getAltitude());
        String strTmpAddr = mLocationUtil.getAddress();
        // The address from LocationUtil is preferred; when it is null or empty, the BDLocation
        // address string, including the placeholder above, is sent.
        if (strTmpAddr == null || strTmpAddr.equals("")) {
          map.put("ILOCDESC", bdLocation.getAddrStr());
        } else {
          map.put("ILOCDESC", strTmpAddr);
        }
        map.put("IDURATIONSTR", durationString);
        // WelcomeActivity.welcomeActivity, a static reference, is passed as the service's
        // constructor argument rather than this activity.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity)
            .loadData(map, "SF_CLIENT_PKS.SAVE_UP_INFO_EDUCATION_REG", handler, 1);
      }
    }.start();
  }

  private void sendMessage(String strIMSI, String infoType, String content) {
    // The photo-file argument is passed as null.
    uploadThread(strIMSI, infoType, content, null);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes any open progress dialog, finishes the activity and consumes the key; every
    // other key goes to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (progressDialog != null) {

        progressDialog.dismiss();
      }
      this.finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    // Location updates stop before teardown, and the EventBus registration made in onCreate is
    // removed so the bus no longer holds this activity.
    mLocationUtil.stopLocation();
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void isFaceDiscern(EducationEvent educationEvent) {
    if (educationEvent != null) {
      isFaceDiscern = educationEvent.isFaceDiscern();
    }
  }
}
