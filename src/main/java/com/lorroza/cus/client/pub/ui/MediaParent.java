/*
 * Base activity that collects photos, album images, videos and voice recordings into a shared list
 * of maps and then queues them for upload. The list is handed to a FileAdapter that shows it, the
 * server's file rows are added through the handler, and camera, album and recorder results are
 * added in onActivityResult and recMsg. Each entry carries a "path" and a numeric "type": 90 for
 * images, 91 for audio, 93 for video and 99 for anything else. Subclasses must call one of the
 * onCreate overloads with a layout id, and a key when the list is shown, before loadFileList or
 * startUpload. startUpload then stores every entry that has no server id in the local databases.
 */
package com.lorroza.cus.client.pub.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lorroza.cus.client.pub.adapter.FileAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DateStr;
import com.lorroza.cus.client.pub.util.FileSizeUtil;
import com.lorroza.cus.client.pub.util.RecordPlayList;
import com.lorroza.cus.client.pub.view.MyListViewForScorllView;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.CitiesAndCountiesActiveApplyActivity;
import net.welvalix.sifa.aclient.ui.CommonLeaveActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * @ClassName MediaParent 添加视频音频图片到文件列表
 */
@SuppressLint("HandlerLeak")
public class MediaParent extends BaseActivity implements RecordPlayList.ReceiveMsg{

	/**
	 * recordView is inflated once and reused for each recording popup; mView is the button that
	 * started recording and is the popup's anchor.
	 */
	private View recordView,mView;
    private Context mContext;
	protected FileAdapter file_adapter;
	private RecordPlayList record;
	/**
	 * Passed to RecordPlayList as its size limit: 1024 * 10000 = 10,240,000.
	 */
	long max_file_size = 1024*10000;
	/**
	 * Passed to RecordPlayList as its duration limit: 60 * 60 * 1000 * 60 = 216,000,000, which
	 * still fits in an int.
	 */
	int max_duration_ms = 60 * 60 * 1000 * 60;
	/**
	 * Name of the photo being captured; it is also kept in SharedPreferences so onActivityResult
	 * can recover it when the field is empty.
	 */
	private String fileName;
	private TextView time;
	private MyListViewForScorllView listview;
	private ImageButton videobtn,picbtn,voicebtn, deleteVoiceBtn;
	private PopupWindow pop;
	private Button stopBtn;
	/**
	 * 0 means idle, 1 means recording and the timer runs, and 2 is set only while the delete
	 * button stops the recorder, so that recMsg drops that recording.
	 */
	private int flag = 0;   //1为录音中
	/**
	 * Seconds counted by the timer; recMsg stores it as the recording's "size".
	 */
	private int recordTime;
	/**
	 * Generation of the running timer thread; each getRecordTime call increments it, so an older
	 * thread and its queued ticks are ignored.
	 */
	private volatile int recordGen;
	/**
	 * Row of FileAdapter.sqlKeys used by loadFileList and startUpload; startUpload resets it to 0
	 * when it is out of range.
	 */
	private int keyindex=0;
	/**
	 * The same list instance is given to the FileAdapter, so adding to it and calling
	 * notifyDataSetChanged is how new files appear on screen.
	 */
	protected List<Map<String, Object>> list = new ArrayList<>();
	protected ProgressDialog progressDialog = null;
	
	protected boolean isSaveSignImg = false;//是否添加了手签

	/**
	 * Sets up the views with a custom show code and then the key; the key must come after initView
	 * because setKey writes to file_adapter.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutid, int key, int showlayout) {
        	onCreate(showlayout, savedInstanceState, layoutid);	
        	this.setKey(key);  
    		mContext = this;
		
	}
	
	protected void onCreate(Bundle savedInstanceState,int layoutid,int key){		
        onCreate(savedInstanceState, layoutid);		
    	this.setKey(key);    		
		mContext = this;
	}

	/**
	 * Inner overload that the others reach; the show code picks which parts initView wires up.
	 */
	protected void onCreate(int showlayout, Bundle savedInstanceState,int layoutid) {
		super.onCreate(savedInstanceState);
		initView(layoutid, showlayout);
		mContext = this;
	}

	/**
	 * Uses show code 11, so both the file list and the media buttons are set up.
	 */
	protected void onCreate(Bundle savedInstanceState,int layoutid) {

		super.onCreate(savedInstanceState);
		initView(layoutid, 11);
		mContext = this;
	}

	protected void onCreate(Bundle savedInstanceState,int layoutid,Boolean haslogo) {

		super.onCreate(savedInstanceState);
		// The no-title feature is requested before initView calls setContentView, which is the
		// order Android requires for window features.
		if(haslogo){
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		initView(layoutid, 11);
		mContext = this;
	}

	protected void onCreate(Bundle savedInstanceState,int layoutid,Boolean haslogo, int key) {
		
			onCreate(savedInstanceState, layoutid, haslogo);
			this.setKey(key);
		
		mContext = this;
	}
	
	/**
	 * The tens digit of show turns on the file list and the units digit turns on the three capture
	 * buttons. For example, 11 sets up both, 10 only the list and 1 only the buttons; a tens digit
	 * other than 1 leaves file_adapter null.
	 */
	private void initView(int layoutid, int show) {
		setContentView(layoutid);
		if (show / 10 == 1) {

			listview = (MyListViewForScorllView) findViewById(R.id.listView);
			file_adapter = new FileAdapter(MediaParent.this, list,progressDialog);
			listview.setAdapter(file_adapter);
			// Deleting the hand-signed image in the adapter clears isSaveSignImg, so the subclass
			// can accept a new one.
			file_adapter.setSignPicDeleteListener(new FileAdapter.SignPicDeleteListener() {
				
				@Override
				public void onSignPicDeleteListener(int count) {
					if(isSaveSignImg){
						isSaveSignImg = false;
					}					
				}
			});
		}
		if (show % 10 == 1) {
			videobtn = (ImageButton) findViewById(R.id.videobtn);
			videobtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    requestCameraPermission(false);
				}
			});
			picbtn = (ImageButton) findViewById(R.id.picbtn);
			picbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestCameraPermission(true);
				}
			});
			voicebtn = (ImageButton) findViewById(R.id.voicebtn);
			getWindow().getDecorView();
	        // The recorder writes into the app's external files directory, and setCallfuc makes
	        // this activity receive its finished recordings through recMsg.
	        record = new RecordPlayList(MediaParent.this, max_file_size, 
	        		max_duration_ms,getExternalFilesDir("").getAbsolutePath());
	        record.setCallfuc(MediaParent.this);
	        voicebtn.setOnClickListener(new View.OnClickListener() {
	             
	        	@Override
	            public void onClick(View view) {
	            	// The tapped button is kept because the permission result arrives later and
	            	// needs it as the popup's anchor.
	            	mView = view;
	            	requestAudioPermission();
	            }
	       });
		}
	}
	
	/**
	 * The buttons exist only when initView ran with a units digit of 1; the picture button stays
	 * visible.
	 */
	protected void hideAudioAndVideo() {
		videobtn.setVisibility(View.INVISIBLE);
		voicebtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * @Title: requestAudioPermission
	 * @Description: 申请录音权限
	 */
	private void requestAudioPermission() {
		// The recorder also needs storage access, so all three permissions must be granted before
		// anything starts.
		PermissionX.init(this)
				.permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
					@Override
					public void onExplainReason(@NonNull ExplainScope explainScope, @NonNull List<String> deniedList, boolean beforeRequest) {
						explainScope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限",
								"我已明白");
					}
				}).onForwardToSettings(new ForwardToSettingsCallback() {
					@Override
					public void onForwardToSettings(@NonNull ForwardScope forwardScope, @NonNull List<String> list) {
						forwardScope.showForwardToSettingsDialog(list, "您需要去应用程序设置当中手动开启权限",
								"我已明白");
					}
				}).request(new RequestCallback() {
					@Override
					public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
						// flag is set to 1 before getRecordTime because the timer loop exits at
						// once unless flag is 1.
						if (allGranted) {
							record.startRecord(voicebtn);
							flag = 1;
							getRecordTime();
							initLayout(mView);
						} else {
							ToastUtil.showMsg2Bottom(MediaParent.this, "拒绝权限，无法使用该功能");
						}
					}
				});
	}

	/**
	 * @Title: requestCameraPermission
	 * @Description: 申请拍摄图片和录像的权限
	 */
	private void requestCameraPermission(boolean isTackPhotos) {
		// One permission flow serves both capture modes: true takes a photo, false records a
		// video.
		PermissionX.init(this)
				.permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
					@Override
					public void onExplainReason(@NonNull ExplainScope explainScope, @NonNull List<String> deniedList, boolean beforeRequest) {
						explainScope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限",
								"我已明白");
					}
				}).onForwardToSettings(new ForwardToSettingsCallback() {
					@Override
					public void onForwardToSettings(@NonNull ForwardScope forwardScope, @NonNull List<String> list) {
						forwardScope.showForwardToSettingsDialog(list, "即将申请的权限是程序必须依赖的权限",
								"我已明白");
					}
				}).request(new RequestCallback() {
					@Override
					public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
						if (allGranted) {
							if (isTackPhotos) {
								// Only these two activity types get the album-or-camera chooser;
								// every other subclass goes straight to the camera.
								if ((Activity) mContext instanceof CommonLeaveActivity ||
										(Activity) mContext instanceof CitiesAndCountiesActiveApplyActivity) {
									showFileDialog();
								} else {
									picOnBtn();
								}
							} else {
								videoMethod();
							}
						} else {
							ToastUtil.showMsg2Bottom(MediaParent.this, "拒绝权限，无法使用该功能");
						}
					}
				});
	}

	/**
	 * Bottom-sheet dialog that offers either the album, which returns under request code 1112, or
	 * the camera through picOnBtn.
	 */
	private void showFileDialog() {
		// 显示选择拍照or相册
		AlertDialog dialog;
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		// The custom layout is set after show(), so the dialog's window already exists when the
		// content is replaced and the views are looked up.
		dialog.getWindow().setContentView(R.layout.icon_dialog_layout);

		TextView tvAlbum = dialog.findViewById(R.id.m_photo_album);
		TextView tvCamera = dialog.findViewById(R.id.m_camera);
		TextView tvCancel = dialog.findViewById(R.id.m_cancel);

		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.white);
		window.setGravity(Gravity.BOTTOM); //可以设置显示的位置
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度随内容自适应
		window.setAttributes(wl);
		window.setWindowAnimations(R.style.dialog_style);//添加动画

		// 取消
		tvCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				dialog.dismiss();
			}
		});

		// 从相册中选择
		tvAlbum.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent openAlbumIntent = new Intent();
				openAlbumIntent.setType("image/*");
				openAlbumIntent.setAction(Intent.ACTION_PICK);
				startActivityForResult(openAlbumIntent, 1112);
				dialog.dismiss();
			}
		});

		// 拍照
		tvCamera.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				picOnBtn();
				dialog.dismiss();
			}
		});
	}


	/**
	 * Takes the list query key and type from the current sqlKeys row. A "sql" type uses
	 * loadDataList and answers with message 2; anything else uses loadData and answers with
	 * message 1. Null params do nothing.
	 */
	protected void loadFileList(Map<String,Object>send_params) {
		if(send_params!=null){
			send_params.put("sqlKey", FileAdapter.sqlKeys.get(keyindex).get("listsqlKey"));
			send_params.put("sqlType", FileAdapter.sqlKeys.get(keyindex).get("listsqlType"));			
			if("sql".equals(send_params.get("sqlType")))
			    new PubCommonServiceImpl().loadDataList(send_params, handler, 2);
			else
				new PubCommonServiceImpl().loadData(send_params, handler, 1);
		}
	}

    /**
     * Runs on the main thread and handles server results for cases 1 and 2 and timer ticks for
     * case 3; any message, even a tick, dismisses progressDialog.
     */
    private Handler handler = new Handler(){
        
        @SuppressWarnings({ "rawtypes", "unchecked" })
        @Override
        public void handleMessage(Message msg) {
            
            LoggerUtils.e("what="+msg.what);
            if(progressDialog!=null){
            	progressDialog.dismiss();
            }
            switch (msg.what) {            
                case 1:
                {
                	PubData res = (PubData) msg.obj;
                	if(res!=null&&"00".equals(res.getCode())){
                			// Case 1 reads the rows from the "FILELIST" entry of a single-data
                			// result, while case 2 takes the rows directly from a list result;
                			// both are then mapped the same way.
                			List<Map<String,String>> list_temp = (List<Map<String,String>>)res.getData().get("FILELIST");
                    		if(list_temp!=null&&!list_temp.isEmpty()){
                    			for (int i = 0; i < list_temp.size(); i++) {                       			                    				
                    					Map<String, Object> temp = new HashMap<String, Object>();
                    					temp.put("id", list_temp.get(i).get("ID"));
                    					// The local path uses the last segment of ANNXBYTE. For
                    					// "docs/a/clip.MP4", file_name is "clip.MP4" and the
                    					// extension "MP4" gives type 93.
                    					String file_name = list_temp.get(i).get("ANNXBYTE").substring(list_temp.get(i).get("ANNXBYTE").lastIndexOf("/")+1);
                    					temp.put("path", MediaParent.this.getExternalFilesDir("").getAbsolutePath()+"/"+file_name);
                    					temp.put("url", "http://files.example/"+list_temp.get(i).get("ANNXBYTE"));
                    					String type = list_temp.get(i).get("ANNXBYTE").substring(list_temp.get(i).get("ANNXBYTE").lastIndexOf(".")+1);
                    					// Extensions are matched only in the listed all-lower or
                    					// all-upper spellings, so "Mp4" falls through to type 99.
                    					if("3gp".equals(type)||"mp4".equals(type)||"3GP".equals(type)||"MP4".equals(type)){
                    						temp.put("type", 93);
                    					}else if("amr".equals(type)||"mp3".equals(type)||"AMR".equals(type)||"MP3".equals(type)){
                    						temp.put("type", 91);
                    					}else if("png".equals(type)||"jpg".equals(type)||"jpeg".equals(type)||"PNG".equals(type)||"JPG".equals(type)||"JPEG".equals(type)){
                    						temp.put("type", 90);
                    					}else {
                    						temp.put("type", 99);
                    					}

                    					// The server row's own keys are copied last, so one
                    					// spelled exactly like id, path, url or type would replace
                    					// the value derived above.
                    					temp.putAll(list_temp.get(i));
                    					MediaParent.this.list.add(temp);
                    					
                    			}
                    			MediaParent.this.file_adapter.notifyDataSetChanged();
                    		}
                	}
                }
                    break;
                case 2:{
                    	PubDataList res = (PubDataList) msg.obj;
                    	if(res!=null&&"00".equals(res.getCode())){
                    			List<Map<String,String>> list_temp = (List<Map<String,String>>)(List<?>)res.getData();
                        		if(list_temp!=null&&!list_temp.isEmpty()){
                        			for (int i = 0; i < list_temp.size(); i++) {                       			                    				
                        					Map<String, Object> temp = new HashMap<String, Object>();
                        					temp.put("id", list_temp.get(i).get("ID"));
                        					String file_name = list_temp.get(i).get("ANNXBYTE").substring(list_temp.get(i).get("ANNXBYTE").lastIndexOf("/")+1);
                        					temp.put("path", MediaParent.this.getExternalFilesDir("").getAbsolutePath()+"/"+file_name);
                        					temp.put("url", "http://files.example/"+list_temp.get(i).get("ANNXBYTE"));
                        					String type = list_temp.get(i).get("ANNXBYTE").substring(list_temp.get(i).get("ANNXBYTE").lastIndexOf(".")+1);
                        					if("3gp".equals(type)||"mp4".equals(type)||"3GP".equals(type)||"MP4".equals(type)){
                        						temp.put("type", 93);
                        					}else if("amr".equals(type)||"mp3".equals(type)||"AMR".equals(type)||"MP3".equals(type)){
                        						temp.put("type", 91);
                        					}else if("png".equals(type)||"jpg".equals(type)||"jpeg".equals(type)||"PNG".equals(type)||"JPG".equals(type)||"JPEG".equals(type)){
                        						temp.put("type", 90);
                        					}else {
                        						temp.put("type", 99);
                        					}

                        					temp.putAll(list_temp.get(i));
                        					MediaParent.this.list.add(temp);
                        					
                        			}
                        			MediaParent.this.file_adapter.notifyDataSetChanged();
                        		}
                    	}
                    }
                        break;
                case 3:
                    // Ticks are dropped unless recording is active and the tick comes from the
                    // current timer generation, so stale threads cannot advance the count.
                    if (flag != 1 || msg.arg1 != recordGen) break;
                    recordTime++;
                    // For example, recordTime 75 gives minute 1 and second 15 and shows "01:15";
                    // minutes are not capped, so 7500 shows "125:00".
                    int minute = recordTime/60;
                    int second = recordTime%60;
                    String strMinute = null;
                    String strSecond = null;
                    if (minute < 10) {//如果分钟数少于10
                        strMinute = "0"+minute;//在分钟的前面加一个0
                    }else {
                        strMinute = String.valueOf(minute);//否则直接转成String类型
                    }
                    if (second < 10) {//如果秒数少于10
                        strSecond = "0"+second;//在秒数前面加0
                    }else {
                        strSecond = String.valueOf(second);
                    }
                    time.setText(strMinute+":"+strSecond);//显示
                break;
            }   
        }
    };

    public void getRecordTime(){
        // Bumping recordGen here retires any earlier timer thread, whose loop condition and queued
        // ticks no longer match.
        final int gen = ++recordGen;
        new Thread(){
            @Override
            public void run() {
                // Each pass sleeps a second and then posts message 3. The loop ends once flag
                // leaves 1, either through recMsg resetting it to 0 or through the delete button
                // setting it to 2, or once a newer timer has started.
                while (flag == 1 && gen == recordGen) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.arg1 = gen;
                    handler.sendMessage(msg);
                }
                if (flag == 0) {
                }
            }
        }.start();
    }
    
    /**
     * file_adapter must already exist, so this runs only after an initView whose tens digit was 1.
     */
    protected void setKey(int key) {
        keyindex = key;
        file_adapter.setDelKey(key);
    }
    /**
     * Saves the camera's output to a timestamped .png in the app's external files directory and
     * answers with request code 90.
     */
    public void picOnBtn(){
		if(CommUtil.isExsitSdCard()){
            fileName = DateStr.yyyyMMddHHmmssStr()+".png";
            
			// commit writes synchronously, so the name is stored before the camera activity
			// starts.
			SharedPreferences.Editor mSettings = getSharedPreferences("tempfilename",0).edit();
            mSettings.putString("infodelivery_picname", fileName);
            mSettings.commit();
            
            File outputImage = new File(this.getExternalFilesDir("").getAbsolutePath(), fileName);
			if(!outputImage.exists()){
				outputImage.getParentFile().mkdir();
			}
			Uri imageuri;
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
				imageuri = FileProvider.getUriForFile(this, "net.welvalix.sifa.aclient.ui.fileprovider", outputImage);
			}else{
				imageuri = Uri.fromFile(outputImage);
			}
			//启动相机程序
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, 90);

		}else{
			ToastUtil.showMsg2Bottom(this, "没有检测到手机SD卡，请您插入SD卡");
		}
	}

    /**
     * Fields are looked up again and listeners reassigned on every call, even though the inflated
     * view is reused.
     */
    public void initLayout(View parent) {
        if (recordView == null) {
            recordView = getLayoutInflater().inflate(R.layout.report_record, null);
        }
        time = (TextView)recordView.findViewById(R.id.time);
        stopBtn = (Button)recordView.findViewById(R.id.recordbtn);
        deleteVoiceBtn = (ImageButton)recordView.findViewById(R.id.recorddelete);

        time.setText("00:00");//还原时间显示
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //停止录音
                record.stopRecord(voicebtn);
                // A recording that never started reports nothing to recMsg, so the timer is
                // stopped here too.
                flag = 0;
                recordTime = 0;
                if (pop != null) {
                    if (pop.isShowing()) {
                        pop.dismiss();
                        pop = null;
                    }
                }
            }
        });
        deleteVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed first, then flag is set to 2 before stopRecord so that
                // recMsg, if it runs while the flag is 2, adds no entry.
                if (pop != null) {
                    if (pop.isShowing()) {
                        pop.dismiss();
                        pop = null;
                    }
                }
                flag =2;
                record.stopRecord(voicebtn);
                flag = 0;
                recordTime = 0;
            }
        });
        popMenu(recordView, parent);
    }
    /**
     * Toggles the recording popup: with no popup it creates and shows one, a showing popup is
     * dismissed and dropped, and a hidden one is recreated and shown. It is shown centred with
     * offsets of a twentieth of the screen; on 1080x1920 that is 54 and 96 pixels.
     */
    public void popMenu(View view, View parent){
        //获取屏幕尺寸大小
        DisplayMetrics outMetrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
        int width = outMetrics.widthPixels;  
        int height = outMetrics.heightPixels;
        if (pop==null) {
            pop = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pop.setAnimationStyle(R.style.PopupAnimation);//设置加载动画
            pop.setOutsideTouchable(false);
            pop.showAtLocation(parent, Gravity.CENTER, width/20, height/20);
            // A transparent background is set after showing, and update() applies it to the popup
            // already on screen.
            pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
            pop.update();
        }else {
            if (pop.isShowing()) {
                pop.dismiss();
                pop = null;
            }else {
                pop = null;
                pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pop.setAnimationStyle(R.style.PopupAnimation);//设置加载动画
                pop.setOutsideTouchable(false);
                pop.showAtLocation(parent, Gravity.CENTER, width/20, height/20);
                pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
                pop.update();
            }
        }
    }

    public void videoMethod(){
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// MediaStore quality 0 asks the camera app for low-quality video; the result returns under
		// request code 93.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, 93);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        File outputFile = new File(getExternalFilesDir("").getAbsolutePath()+fileName);
        LoggerUtils.e("requestCode="+ requestCode
                +"\nRESULT_OK="+RESULT_OK
                +"\nresultCode="+resultCode
                +"\nfileName="+fileName
                +"\n文件是否存在="+ outputFile.exists());
		// Only RESULT_OK is handled; cancelled or failed captures fall through and add nothing.
		switch( resultCode ){
			case RESULT_OK :{
				switch(requestCode){
					case 90:{
                        // If the field is empty, the name saved by picOnBtn is read back from
                        // SharedPreferences.
                        if (fileName == null || "".equals(fileName)) {
                            SharedPreferences mSettings = getSharedPreferences("tempfilename",0);
                            fileName = mSettings.getString("infodelivery_picname", null);
                        }
                        String msg = getExternalFilesDir("").getAbsolutePath()+"/"+fileName;
                        LoggerUtils.e("msg="+msg);
                        // Luban compresses the photo into the same directory under the same name.
                        // The ignoreBy(100) threshold decides which small images are left
                        // uncompressed, and only a successful result adds an image entry.
                        Luban.with(this)                                                 //创建Luban对象
                                .load(msg)                                               //你的图片路径
                                .ignoreBy(100)                                                                      // 忽略不压缩图片的大小
                                .setTargetDir(getExternalFilesDir("").getAbsolutePath())              //设置压缩后文件存储位置
                                .setRenameListener(new OnRenameListener() {                        //设置文件的命名规则
                                    @Override
                                    public String rename(String filePath) {
                                        return fileName;                                          //你的文件命名规则
                                    }
                                }).setCompressListener(new OnCompressListener() {                 //设置回调
                            @Override
                            public void onStart() {
                                // 压缩开始前调用，可以在方法内启动 loading UI
                                LoggerUtils.i("开始压缩图片");
                            }
                            @Override
                            public void onSuccess(File file) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                LoggerUtils.i("压缩成功");
                                Map<String,Object>temp = new HashMap<String, Object>();
                                temp.put("path", file.getPath());
                                temp.put("type", 90);
                                temp.put("size", 0);
                                list.add(temp);
                                file_adapter.notifyDataSetChanged();                              //更新UI
                            }
                            @Override
                            public void onError(Throwable e) {
                                // 当压缩过程出现问题时调用
                                LoggerUtils.e("压缩失败");
                                ToastUtil.showMsg2Bottom(MediaParent.this, "图片压缩失败");
                            }
                        }).launch();                                                 //启动压缩
                    }
						break;
					case 93:{
                        Uri uri = null ;
                        if (resultCode == RESULT_OK) {
                            uri = data.getData();
                            System.out.println("url>>>>>>>>>>>>>>>>>"+uri);

                            // The returned content Uri is resolved to a file path through the DATA
                            // column, and only the first row is used.
                            Cursor cursor = getContentResolver().query(uri, null, null, null, null);// 根据Uri从数据库中找

                            if (cursor.moveToNext()) {
                                String strvideopath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));// 获取视频的路径
                                LoggerUtils.i("视频路径="+strvideopath);
                                Map<String,Object>temp = new HashMap<String, Object>();
                                temp.put("path", strvideopath);
                                temp.put("type", 93);
                                temp.put("size", 0);
                                list.add(temp);
                                file_adapter.notifyDataSetChanged();
                            }
                            cursor.close();
                        }
                    }
						break;
                    case 1112:{
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // A null cursor or an empty result ends this case without adding anything.
                        Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
                        if (actualimagecursor == null) {
                            break;
                        }
                        if (!actualimagecursor.moveToFirst()) {
                            actualimagecursor.close();
                            break;
                        }
                        String img_path = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0]));
                        actualimagecursor.close();
                        // The picked image keeps its own file name when compressed into the app
                        // directory, so picking two images with the same name writes to the same
                        // target file.
                        String fName = img_path.substring(img_path.lastIndexOf("/")+1);
                        Luban.with(this)                                                 //创建Luban对象
                                .load(img_path)                                               //你的图片路径
                                .ignoreBy(100)                                                                      // 忽略不压缩图片的大小
                                .setTargetDir(getExternalFilesDir("").getAbsolutePath())              //设置压缩后文件存储位置
                                .setRenameListener(new OnRenameListener() {                        //设置文件的命名规则
                                    @Override
                                    public String rename(String filePath) {
                                        return fName;                                          //你的文件命名规则
                                    }
                                }).setCompressListener(new OnCompressListener() {                 //设置回调
                            @Override
                            public void onStart() {
                            }
                            @Override
                            public void onSuccess(File file) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                Map<String,Object>temp = new HashMap<String, Object>();
                                temp.put("path", file.getPath());
                                temp.put("type", 90);
                                temp.put("size", 0);
                                list.add(temp);
                                file_adapter.notifyDataSetChanged();                              //更新UI
                            }
                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showMsg2Bottom(MediaParent.this, "图片压缩失败");
                            }
                        }).launch();                                                 //启动压缩
                    }
                    break;
				}
		    }
		}
	}

    /**
     * Counts entries whose "type" equals fileType, for example 90 for images; an empty list gives
     * 0.
     */
    protected int countFile(int fileType){
        int count = 0;
		if(list!=null&&list.size()>0){
			for (Map<String, Object> map : list) {
				if(Integer.valueOf(String.valueOf(map.get("type"))) == fileType){
					count++;
				}
			}
		}
		return count;
    }

	/**
	 * Callback from RecordPlayList when a recording ends. Unless the delete button set flag to 2,
	 * it closes the popup and adds an audio entry whose "size" is the seconds counted. The state
	 * is reset in every case.
	 */
	@Override
	public void recMsg(String path, int status, String message) {
        if(flag != 2){
        	if (pop != null) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }        	
			Map<String,Object>temp = new HashMap<String, Object>();
			temp.put("path", path);
			temp.put("type", 91);
			temp.put("size", recordTime);
			list.add(temp);   
			file_adapter.notifyDataSetChanged();  
        }
         flag =0;
         recordTime = 0;
	}
	
	/**
	 * Uses the save key and type from the current sqlKeys row, with no account.
	 */
	protected void startUpload(String type) {
		if(keyindex >= FileAdapter.sqlKeys.size()){
			keyindex=0;
		}	
		startUpload(type, FileAdapter.sqlKeys.get(keyindex).get("savesqlKey"), FileAdapter.sqlKeys.get(keyindex).get("savesqlType"));
	}
	/**
	 * 上传档案
	 * @param type   附件类型
	 * @param account  附件标记
	 */
	protected void startUpload(String type, String account) {
		if(keyindex >= FileAdapter.sqlKeys.size()){
			keyindex=0;
		}
		startUpload(type, account, FileAdapter.sqlKeys.get(keyindex).get("savesqlKey"), FileAdapter.sqlKeys.get(keyindex).get("savesqlType"));
	}
	
	/**
	 * Only entries with a null or empty "id" are queued, so files loaded from the server, which
	 * carry an ID, are skipped. Each new file is recorded in both local databases, and
	 * checkService is called after each one. An exception for one entry is printed and the loop
	 * goes on to the next.
	 */
	protected void startUpload(String type, String sqlKey, String sqlType) {
		LoggerUtils.i("无infoType"+ "    sqlKey="+sqlKey+"\nsqlType="+sqlType);
		
		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i).get("id")==null?"":(String)list.get(i).get("id");
				if("".equals(id)){
					DatabaseHelper.getFileInfoDb().dbSaveFile((String)list.get(i).get("path"));
					 String strtype = String.valueOf(type);
					try {
						// The description is the entry's "desc" value or "", and the account field
						// is passed as "".
						DatabaseHelper.getFileTransferDb().savePictureInfo(strtype, 6, FileSizeUtil.getFileSize(new File((String)list.get(i).get("path"))), (String)list.get(i).get("path"), "00", String.valueOf(list.get(i).containsKey("desc")?list.get(i).get("desc"):""), "", "UpInfo", sqlKey, sqlType);
						CrashApplication.checkService();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
	
	/**
	 * Same as the three-argument form, except that the given account is stored with each queued
	 * file.
	 */
	protected void startUpload(String type, String account, String sqlKey, String sqlType) {
		LoggerUtils.i("有infoType"+ "    sqlKey="+sqlKey+"\nsqlType="+sqlType);
		
		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i).get("id")==null?"":(String)list.get(i).get("id");
				if("".equals(id)){
					DatabaseHelper.getFileInfoDb().dbSaveFile((String)list.get(i).get("path"));
					 String strtype = String.valueOf(type);
					try {
						DatabaseHelper.getFileTransferDb().savePictureInfo(strtype, 6, FileSizeUtil.getFileSize(new File((String)list.get(i).get("path"))), 
								(String)list.get(i).get("path"), "00", String.valueOf(list.get(i).containsKey("desc")?list.get(i).get("desc"):""),
								account, "UpInfo", sqlKey, sqlType);
						CrashApplication.checkService();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
}
