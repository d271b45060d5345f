/*
 * Uploads queued files to a server in chunks and resumes after interruptions. Rows from
 * FileTransferDB (ID, FILEPATH, FILESIZE, UPFILESIZE) form transferFileList. startProcessUpload
 * picks the first unfinished row and fileTransfer2Server sends it on the pool, one chunk per
 * request, saving the offset after each accepted chunk and announcing progress as a local
 * "transferReceive" broadcast. The taskFinish flag gates starts: it goes false when a task is
 * submitted and back to true when the task ends. Uploads are retried on service creation, on a
 * local "fileTransferBroadcast" and when connectivity returns. EventBus messages mark the next
 * upload as audio or document so that success and failure strings are posted.
 */
package com.lorroza.cus.client.pub.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.sqlite.FileTransferDB;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.welvalix.sifa.aclient.event.DocEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件上传服务
 */
public class FileTransferService extends Service {

	private FileTransferReceive fileTransferReceive;//文件上传广播
	private List<Map<String, Object>> transferFileList;//上传文件列表
	private ExecutorService executor;//线程池	
	private Context mContext;	
	/**
	 * Chunk size in bytes (100 KiB); each request carries at most this many bytes.
	 */
	private int upSize = 102400;//读取上传大小
	private int poolSize = 3;//线程池大小
	/**
	 * True means no upload is running; a task may be submitted only while it is true.
	 */
	private AtomicBoolean taskFinish = new AtomicBoolean(true);//当前任务是否结束
	/**
	 * Starts true and is flipped by mReceiver; a running task stops sending as soon as it reads
	 * false.
	 */
	private AtomicBoolean netWorkAvai = new AtomicBoolean(true);//网络是否正常
	private IntentFilter mFilter;//网络变化过滤器
	private String uploadDocFileName;
	private DatabaseHelper dbHelper;
	/**
	 * These two flags are set by the EventBus subscribers and apply to whichever task finishes
	 * next; they are reset only on success.
	 */
	private boolean isUploadAudio =false;
	private boolean isUploadDoc=false;

	//网络变化广播
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				LoggerUtils.i("=================断点续传============");
				NetworkInfo activeNetInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// 判断网络是否连接
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					LoggerUtils.i("网络顺畅");
					
					// Already marked available: repeated connectivity broadcasts while online,
					// including the sticky one delivered at registration, do nothing.
					if (netWorkAvai.get()) return; //正常状态下，无需重复操作
					netWorkAvai.set(true);
					//查询网络恢复前 ，网络处于异常状态下，用户新增上传任务                          
					updataUploadList();
					startProcessUpload();
					
				} else{
					LoggerUtils.e("网络异常");
					netWorkAvai.set(false);
					// The queue is emptied on loss and rebuilt from the database by
					// updataUploadList once the network returns.
					transferFileList.clear();
				}
			}
		}
	};
	
	/**
	 * 广播事件接收
	 */
	public class FileTransferReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			LoggerUtils.i("===================接收上传附件广播=======================");
			// true means a new task was added, so the database is read again; false is what this
			// service sends itself after finishing a file, and only the next queued task is
			// started.
			boolean flag = intent.getBooleanExtra("flag", false);
			if (flag) {
				//查询拍照过程中新增上传任务
				updataUploadList();//查询更新传输列表			
				startProcessUpload();
			} else {
				//任务结束后，从更新列表中取出待上传文件信息     无需查询更新传输列表
				startProcessUpload();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LoggerUtils.e("FileTransferReceive          onCreate");
		//事件注册初始化
		EventBus.getDefault().register(this);
		//上下文初始化
		mContext = this;
		//初始化接收上传器             
		fileTransferReceive=null;
		fileTransferReceive=new FileTransferReceive();
		dbHelper= CrashApplication.getDb();
		//添加上传过滤器
		IntentFilter fil=new IntentFilter("fileTransferBroadcast");
		// Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
		// app reach the receiver.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(fileTransferReceive, fil);
		//获取数据库上传列表  检查上次传输未完成任务			
		transferFileList = DatabaseHelper.getFileTransferDb().getTransferFileMapList();
		//启动线程池，初始化线程池大小
		executor = Executors.newFixedThreadPool(poolSize);
		//启动任务开始上传   从传输列表中获取待上传任务，在线程池中轮询执行
		startProcessUpload();
		
	}
	/**
	 * 从任务队列中取出任务，处理上传
	 */
	public void startProcessUpload() {
		if (transferFileList != null) {
			// Only the first row with upedSize < fileSize is handed on, then the method returns;
			// if the gate is closed nothing starts, and a later trigger tries again.
			for (Map<String, Object> info : transferFileList) {
				//已上传文件大小
				long upedSize = Long.valueOf(String.valueOf(info.get("UPFILESIZE")));				
				//总文件大小
				long fileSize = Long.valueOf(String.valueOf(info.get("FILESIZE")));
				//判断文件是否上传完成
				if (upedSize < fileSize) {
					//没处理上传
					fileTransfer2Server(upedSize, fileSize, info);
					return;
				}
			}
		}

	}
	/**
	 * 已上传文件大小  文件总大小    文件路径  上传
	 * 文件上传过程处理
	 * @param upedSize
	 * @param fileSize	
	 * @param info
	 */
	private void fileTransfer2Server(final long upedSize,final long fileSize,final Map<String,Object> info){
		//判断任务是否完成  网络是否正常 
		if(taskFinish.get() && netWorkAvai.get()){
			//设置新的任务
			taskFinish.getAndSet(false);
			//提交任务
			executor.submit(new Runnable() {
				
				@Override
				public void run() {
					long upedsize=upedSize;
					//文件路径
					String path = String.valueOf(info.get(FileTransferDB.Filetransfer_Field.FILEPATH.getValue()));
					//文件信息
					File file = new File(path);
					// A pending document name is written into the row as "DescInfo", and the row
					// is passed to fileTransfer with every chunk.
					if (isUploadDoc && uploadDocFileName!=null) {
						if (uploadDocFileName.length()>0) {
							info.put("DescInfo", uploadDocFileName);
						}	
					}
					int ID = Integer.valueOf(String.valueOf(info.get("ID")));
					//本次传输标识
					String fid = UUID.randomUUID().toString();
					// Extension is the text after the last dot, e.g. "/sd/a.b.jpg" gives "jpg".
					String fileext = path.substring(path.lastIndexOf(".") + 1);
					if (!file.exists()) { 
						// A file that is gone cannot be sent: its task is dropped, the gate released
						// and the next task started.
						removeTask(String.valueOf(ID));
						dbHelper.getFileTransferDb().deleteTransfer(ID);
						taskFinish.getAndSet(true);
						startProcessUpload();
						return;
					}
					// Each task reads its own file: the next task may start before this one's
					// finally closes it.
					RandomAccessFile randomAccessFile = null;//用于文件的解析和读取
					try {
						randomAccessFile = new RandomAccessFile(file, "r");// 只读形式打开RandomAccessFile
						byte[] buffer;
						// The loop has no other exit condition in practice; every outcome ends it
						// with break or keeps sending.
						while (upedsize <= fileSize) {// 文件是否上传完成
							if(netWorkAvai.get()){ //网络是否正常
								if (randomAccessFile != null) {
									randomAccessFile.seek(upedsize);// 将文件指针移动到已传概要位置
									// Example: with fileSize 250000 and upedsize 204800, min is
									// 307200 ≥ fileSize, so the buffer is 45200 bytes and last =
									// 1.
									long min = upSize + upedsize;
									
									if (min < fileSize) {
										buffer = new byte[upSize];
									} else {
										// This branch runs only when the remainder is at most
										// upSize, so it fits in an int.
										buffer = new byte[Long.valueOf(fileSize - upedsize).intValue()];
									}
									randomAccessFile.read(buffer);//按照传输大小从文件读取流
									
									
									int last;
									//判断上传是否完成，读取数据和已上传数据字节和文件大小进行比较
									if (min >= fileSize) 
										last = 1;
									else
										last = 0;
									LoggerUtils.i("续传中...缓冲区大小：" + buffer.length + " 已上传：" + upedsize + " 总大小：" + fileSize+" last:"+last);
									//文件传输处理，服务器返回处理
									String flag = FileTransferServiceImpl.fileTransfer(fileext, buffer, upedsize, last==1 ? MD5.getFileMD5String(file) : null, fid,info);
									// "03" means the chunk was accepted, so the offset advances by
									// the buffer length; reaching fileSize completes the file.
									if ("03".equals(flag)) { //分块上传成功
										upedsize += buffer.length;
										if(upedsize<fileSize){
											dbHelper.getFileTransferDb().updateTransfer(upedsize, ID);//修改已上传的大小
											// 通知客户界面更新
											notifyActivityUpdate(path, upedsize);
										}else{
											LoggerUtils.i("上传完毕！ 总大小：" + fileSize);
											//移除任务链表  改传输列表上次成功  最新值时否则写入数据库    删除文件
											removeTask(String.valueOf(ID));
											//数据库中标记完成并删除记录
											dbHelper.getFileTransferDb().updateTransfer(upedsize, ID,3);
											dbHelper.getFileTransferDb().deleteTransfer(ID);
											// 通知客户界面更新
											notifyActivityUpdate(file.getPath(), upedsize);
											//不是上传文档  传输成功后删除文件
											if (!isUploadDoc) {
												file.delete();
											}
											//当前状态修改
											taskFinish.getAndSet(true);
											//通知所有活动，退出
											Intent fIntent = new Intent("fileTransferBroadcast");
											fIntent.putExtra("flag",false);//上传结束  ，本次任务取消
											sendBroadcast(fIntent);
											LocalBroadcastManager.getInstance(mContext).sendBroadcast(fIntent);
											//如果是语音   上传成功后消息提示
											if (isUploadAudio) {
												EventBus.getDefault().post("uploadAudioSuccess");
												isUploadAudio=false;
											}
											//如果是文档  上传成功后消息提示
											if (isUploadDoc) {
												EventBus.getDefault().post("uploadDocSuccess");
												isUploadDoc=false;
												uploadDocFileName="";
											}
											break;
										}
									} else if ("04".equals(flag) || "99".equals(flag)) {
										LoggerUtils.e("附件传输异常或者校验失败，重新传输中..");
										upedsize=0;
										//上传重启，未上传成功，置传输列表中已上传数值为0
										dbHelper.getFileTransferDb().updateTransfer(upedsize, ID);
										notifyActivityUpdate(path, upedsize);
										//如果是语音   上传失败后消息提示  
										if (isUploadAudio) {
											EventBus.getDefault().post("uploadAudioFail");
										}
										//如果是文档  上传失败后消息提示
										if (isUploadDoc) {
											EventBus.getDefault().post("uploadDocFail");
										}
										
									} else if ("100".equals(flag) || "EX99".equals(flag)){
										LoggerUtils.e("IO异常");
										dbHelper.getFileTransferDb().updateTransfer(upedsize, ID);
										//通知客户界面更新
										notifyActivityUpdate(path, upedsize);
										//如果是语音   上传失败后消息提示
										if (isUploadAudio) {
											EventBus.getDefault().post("uploadAudioFail");
										}
										//如果是文档  上传失败后消息提示
										if (isUploadDoc) {
											EventBus.getDefault().post("uploadDocFail");
										}
										// The offset is kept; the task goes on with the next upload
										// request, network change or service start.
										break;
									} else if ("01".equals(flag) || "00".equals(flag)) {
										upedsize+=buffer.length;
										//移除任务链表  改传输列表上次成功  最新值时否则写入数据库    删除文件
										LoggerUtils.i("上传完毕！ 总大小：" + fileSize);
										removeTask(String.valueOf(ID));										
										dbHelper.getFileTransferDb().updateTransfer(upedsize, ID,3);
										dbHelper.getFileTransferDb().deleteTransfer(ID);
										// 通知客户界面更新
										notifyActivityUpdate(path, upedsize);
										//不是上传文档  传输成功后删除文件
										if (!isUploadDoc) {
											file.delete();
										}
										//当前状态修改
										taskFinish.getAndSet(true);
										//通知所有活动，退出
										Intent fIntent = new Intent("fileTransferBroadcast");
										fIntent.putExtra("flag",false);//上传结束  ，本次任务取消
										sendBroadcast(fIntent);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(fIntent);
										//如果是语音   上传成功后消息提示
										if (isUploadAudio) {
											EventBus.getDefault().post("uploadAudioSuccess");
											isUploadAudio=false;
										}
										//如果是文档  上传成功后消息提示
										if (isUploadDoc) {
											EventBus.getDefault().post("uploadDocSuccess");
											isUploadDoc=false;
											uploadDocFileName="";
										}
										break;
									} else {
										// A code not handled above would resend the same chunk
										// forever; the task waits as after an IO error.
										break;
									}
								} else {
									break;
								}
								}else{ // 网络异常离开循环
									// Offsets saved by earlier accepted chunks stay in the
									// database, so the task resumes from there later.
									LoggerUtils.e("网络异常,传输暂停....");
									taskFinish.getAndSet(true);
									break;
								}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {// 释放任务
						// The gate is released whatever happened, including after exceptions and
						// after a normal finish where it was already set.
						taskFinish.getAndSet(true);
						try {
							if (randomAccessFile != null) randomAccessFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 更新上传列表
	 */
	public void updataUploadList() {
		// Rows are merged by FILEPATH without duplicates. Entries already queued are kept as they
		// are, so their UPFILESIZE is the value read when they were added, not later progress.
		List<Map<String, Object>> newList = DatabaseHelper.getFileTransferDb()
				.getTransferFileMapList();
		if (transferFileList != null) {
			// 未上传图片信息
			for (Map<String, Object> info : newList) {
				//避免重复图片
				if(transferFileList!=null && !search(String.valueOf(info.get("FILEPATH")))){
					// 传输队列无此图片信息时，添加进队列
					transferFileList.add(info);
				}
			}
		}
	}
	

	/**
	 * Linear scan; returns true on the first row whose FILEPATH equals data.
	 */
	public boolean search(String data) {
		boolean flag = false;
		for (Map<String, Object> info : transferFileList) {
			if (data.equals(info.get("FILEPATH"))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 通知传输状态
	 * 
	 * @param path
	 */
	private void notifyActivityUpdate(String path, long upSize) {
		Intent intent = new Intent("transferReceive");
		intent.putExtra("path", path);
		intent.putExtra("upedSize", upSize);
		// sendBroadcastSync runs the matching receivers on the calling pool thread before it
		// returns.
		LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
	}

	
	public void removeTask(String id) {
		// The class lock serializes removals; only the first row whose "ID" equals id is removed.
		synchronized (FileTransferService.class) {
			if (transferFileList != null){
				int len=transferFileList.size();
				for(int i=0;i<len;i++){
					if(id.equals(transferFileList.get(i).get("ID"))){
						transferFileList.remove(i);
						return;
					}
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			// Each start command closes the current helper (on the first call, the one from
			// CrashApplication.getDb()) and makes a new one, then registers mReceiver again.
			if(dbHelper!=null){
				dbHelper.close();
			}
			dbHelper=new DatabaseHelper(this);
			mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mReceiver, mFilter);//注册网络变化广播器
			
		boolean restartService = intent.getBooleanExtra("restartService", false);
		if(restartService){
			CrashApplication.notifyTaskUpload();
		}	
		LoggerUtils.e("restartService="+restartService);
		LoggerUtils.i("启动服务");
		LoggerUtils.e("FileTransferReceive          onStartCommand");

		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mFilter is set only in onStartCommand, so mReceiver is unregistered only if it was
		// registered there.
		if (mFilter != null){			
			unregisterReceiver(mReceiver);//注销广播
		}
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(fileTransferReceive);     //移除广播接收器
		LoggerUtils.i("关闭服务");
		//事件注销
		EventBus.getDefault().unregister(this);
	
		LoggerUtils.e("FileTransferReceive          onDestroy");	
	}


	/**
	 * 标记语音上传
	 * @param msg
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void uploadAudio(String msg){
		// Only sets the flag; the next finished or failed task reads it.
		if (msg.equals("uploadAudio")) {
			isUploadAudio=true;
		}
	}
	
	
	/**
	 * Binder handed out by onBind; transfer shows the given path as a toast.
	 */
	private class Transfer extends TransferInterface.Stub {
		@Override
		public void transfer(String path) throws RemoteException {
			ToastUtil.showMsg2Bottom(getApplicationContext(), path);
		}
	}
	/**
	 * 
	 * 获取上传文档对应的描述信息
	 * @param info
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void uploadDoc(DocEvent info){
		// The name is kept for the next task, which stores it as "DescInfo"; it is cleared after a
		// successful document upload.
		if (info.getMsg().equals("uploadDoc")) {
			isUploadDoc=true;
			uploadDocFileName=info.getFileName();
			LoggerUtils.e("uploadDocFileName="+uploadDocFileName);
		}
	}
	//允许跨进程访问
	@Override
	public IBinder onBind(Intent intent) {
		return new Transfer();
	}
}
