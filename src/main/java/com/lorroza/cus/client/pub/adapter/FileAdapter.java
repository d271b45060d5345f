/*
 * Binds a list of attachment maps to list rows that show an image, a voice recording, a video or a
 * generic file. Each row's section is chosen from the map's "type" value, and the row's tap and
 * delete actions are wired to match. Each map is read by the keys "type", "id", "path", "url" and
 * "LWN". A missing or empty "id" marks a local item, which is deleted from disk and the list at
 * once; an item with an id is deleted by a server request, and only when a delete sqlKey is set.
 * Downloads and server deletes run on background threads and report back through the adapter's
 * Handler, where message 1 opens a downloaded file and message 2 removes a row after a delete
 * reply. The constructor keeps a reference to the caller's list, so removals made here show in the
 * caller's list as well.
 */
package com.lorroza.cus.client.pub.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.Files;
import com.lorroza.cus.client.pub.util.ImageLoader;
import com.lorroza.cus.client.pub.util.OpenFile;
import com.lorroza.cus.client.pub.util.WqUtils;
import com.lorroza.cus.client.pub.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.OpenFileActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.VideoPlayerActivity;
import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Rows are keyed by position into the shared list, so any position captured by a listener or a
 * message is only right while no earlier row has been removed.
 */
public class FileAdapter extends BaseAdapter {

	/**
	 * Row type codes stored under "type". Any value other than 90, 91 and 93 falls to the generic
	 * file section.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 90;
	// 录音
	public static final int REQUEST_CODE_TAKE_VOICE = 91;
	//录像
	public static final int REQUEST_CODE_TAKE_VIDEO = 93;
	/**
	 * Not compared anywhere in this adapter, so a type of 99 renders as a generic file only
	 * because it matches none of the other codes.
	 */
	public static final int REQUEST_CODE_ESLE = 99;
	private Context mContext;// 上下文
	private List<Map<String, Object>> list;//展示文件数据集合
	/**
	 * Built with the app's external files directory and a loading placeholder drawable, and used
	 * to fill the image rows.
	 */
	ImageLoader asyncImageLoader;
	/**
	 * Replaced by a new dialog each time a server delete is confirmed, and dismissed when the
	 * delete reply arrives.
	 */
	private ProgressDialog progressDialog=null;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread. Download and delete
	 * results are therefore handled on that thread, normally the UI thread.
	 */
	private Handler mhandler=null;
	/**
	 * Static and shared by every adapter instance. Each entry names the sqlKey and sqlType for
	 * delete, list and save requests, and setDelKey(int) copies the delete pair of one entry.
	 */
	public static List<Map<String,String>> sqlKeys=new ArrayList<>();//删除   ,查询所要用到的sqlKey
	private String delSqlKey ;//删除文件sqlKey
	private String delSqlType;//删除文件sqlType
	private SignPicDeleteListener signPicDeleteListener;

	static {
		// Entry 0 carries delete values, while entry 1 has empty ones for its delete pair.
		Map<String, String> map = new HashMap<>();
		map.put("delsqlKey", "SF_LEGAL_WRITING_DELETE_BYID");
		map.put("delsqlType", "sql");
		map.put("listsqlKey", "fishingExpedition_single_sqlV3.0");
		map.put("listsqlType", "proc");
		map.put("savesqlKey", "SF_LEGAL_WRITING_INSERT");
		map.put("savesqlType", "sql");
		sqlKeys.add(map);
		Map<String, String> map1 = new HashMap<>();
		map1.put("delsqlKey", "");
		map1.put("delsqlType", "");
		map1.put("listsqlKey", "SQL_SF_UPINFO_ATTACHMENTLIST");
		map1.put("listsqlType", "sql");
		map1.put("savesqlKey", "SQL_SF_UPINFO_SAVEATTACHMENT");
		map1.put("savesqlType", "sql");
		sqlKeys.add(map1);
	}

	/**
	 * getView and dialog read these values on every bind or tap, so a change appears once the rows
	 * are rebound, e.g. after notifyDataSetChanged().
	 */
	public void setDelKey(String delSqlKey,String delSqlType){
		this.delSqlKey=delSqlKey;
		this.delSqlType=delSqlType;
	}
	/**
	 * The context must be an Activity, because image rows cast it to one when loading pictures.
	 */
	public FileAdapter(Context context, List<Map<String,Object>>list,ProgressDialog pro) {
		this.mContext = context;
		this.list = list;
		progressDialog=pro;
		asyncImageLoader = new ImageLoader(context, context.getExternalFilesDir("").getAbsolutePath(), R.drawable.new_pic_loading, false, true);
		mhandler=new mHandler();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		if (list!=null && !list.isEmpty()){
			return list.size();
		}
		return 0;
	}

	/**
	 * pos indexes sqlKeys: 0 and 1 are the two presets from the static block, and any index past
	 * the end throws IndexOutOfBoundsException.
	 */
	public void setDelKey(int pos){
		delSqlKey=sqlKeys.get(pos).get("delsqlKey");
		delSqlType=sqlKeys.get(pos).get("delsqlType");
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map, so callers that need the data must read the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		final FileHolder holder;
		// A new view is inflated and its subviews cached only when there is no recycled view. A
		// recycled view keeps its old visibilities and listeners, so each branch below resets what
		// it uses.
		if (convertView == null) {
			holder = new FileHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.infodelivery_file_item, null);
			holder.piclayout= (RelativeLayout) convertView.findViewById(R.id.piclayout);
			holder.recordlayout= (RelativeLayout) convertView.findViewById(R.id.recordlayout);
			holder.videolayout= (RelativeLayout) convertView.findViewById(R.id.videolayout);
			holder.photo=(ImageView) convertView.findViewById(R.id.photo);
			holder.record=(ImageView) convertView.findViewById(R.id.record);
			holder.video=(ImageView) convertView.findViewById(R.id.video);
			holder.photo_delete=(TextView) convertView.findViewById(R.id.photo_delete);
			holder.record_delete= (TextView) convertView.findViewById(R.id.record_delete);
			holder.video_delete= (TextView) convertView.findViewById(R.id.video_delete);
			holder.times= (TextView) convertView.findViewById(R.id.times);
			holder.filelayout= (RelativeLayout) convertView.findViewById(R.id.filelayout);
			holder.file_delete= (TextView) convertView.findViewById(R.id.file_delete);
			holder.filename= (TextView) convertView.findViewById(R.id.fileName);
			convertView.setTag(holder);
		}else{
			holder=(FileHolder) convertView.getTag();
		}

		// String.valueOf accepts a type stored as either Integer or String. A missing or
		// non-numeric value throws NumberFormatException.
		int type=Integer.valueOf(String.valueOf(list.get(position).get("type")));
		if(REQUEST_CODE_TAKE_PICTURE==type){
			holder.piclayout.setVisibility(View.VISIBLE);
			holder.recordlayout.setVisibility(View.GONE);
			holder.videolayout.setVisibility(View.GONE);
			holder.filelayout.setVisibility(View.GONE);
			holder.photo_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog(position,list);
				}
			});
			// Local items (no id) load from the device path, and uploaded items load from their
			// url.
			String id=list.get(position).get("id")==null?"":(String)list.get(position).get("id");
			if("".equals(id)){
				asyncImageLoader.DisplayImage((String) list.get(position).get("path"), holder.photo, (Activity)mContext);
			}else {
				asyncImageLoader.DisplayImage((String) list.get(position).get("url"), holder.photo, (Activity)mContext);
			}
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The gallery list holds the path of every image row in list order, so pos is
					// this row's index among images only. E.g. rows [file, image A, image B] give
					// [A, B], and tapping B sends pos 1; if two images share a path, indexOf
					// returns the first.
					ArrayList<String> photoList = new ArrayList<>();
					//遍历图片文件
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						if(REQUEST_CODE_TAKE_PICTURE==Integer.valueOf(String.valueOf(map.get("type")))){
							photoList.add((String) map.get("path"));
						}
					}
					int pos = photoList.indexOf((String) list.get(position).get("path"));
					Intent intent = new Intent(mContext, PhotoActivity.class);
					intent.putStringArrayListExtra("list", photoList);
					intent.putExtra("pos", pos);
					mContext.startActivity(intent);
				}
			});

		}else if(REQUEST_CODE_TAKE_VOICE==type){
			holder.recordlayout.setVisibility(View.VISIBLE);
			holder.piclayout.setVisibility(View.GONE);
			holder.filelayout.setVisibility(View.GONE);
			holder.videolayout.setVisibility(View.GONE);
			holder.record_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog(position,list);
				}
			});
			holder.record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A path under the app's external files directory is played synchronously
					// after prepare(). Any other path is appended to a fixed media server prefix,
					// prepared asynchronously and started in onPrepared.
					String path= (String) list.get(position).get("path");
					LoggerUtils.i("语音地址="+path);
					MediaPlayer mp=null;
					try{
						 mp = new MediaPlayer();
						if (path.contains(mContext.getExternalFilesDir("").getAbsolutePath())) {
							mp.setLooping(false);
							mp.setDataSource(path);
							mp.prepare();
							mp.start();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									// Each tap builds its own MediaPlayer, which is released here
									// once playback ends.
									mediaPlayer.release();
								}
							});
							mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
									ToastUtil.showMsg2Bottom(mContext, "语音播放错误");
									return true;
								}
							});
						}else {
							mp.setDataSource("http://media.example/"+path);
							mp.prepareAsync();
							mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mediaPlayer) {
									mediaPlayer.start();
								}
							});
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									mediaPlayer.release();
								}
							});
							mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
									ToastUtil.showMsg2Bottom(mContext, "语音播放错误");
									return true;
								}
							});

						}

					}catch(IOException e){
						// Only IOException from setDataSource or prepare is caught here. Failures
						// reported after preparation go to the onError toast.
						e.printStackTrace();
					}
				}
			});

		}else if(REQUEST_CODE_TAKE_VIDEO==type){
			holder.videolayout.setVisibility(View.VISIBLE);
			holder.piclayout.setVisibility(View.GONE);
			holder.filelayout.setVisibility(View.GONE);
			holder.recordlayout.setVisibility(View.GONE);
			holder.video_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog(position,list);
				}
			});
			holder.video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,VideoPlayerActivity.class);
					// An uploaded video plays from its url and a local one from its path. The
					// title is the text after the last '/', e.g. ".../a/clip.mp4" gives
					// "clip.mp4"; a string with no '/' is used whole, since lastIndexOf returns
					// -1.
					String url= (String) list.get(position).get("url");
					if (url == null || url.equals("")){
						String path=(String)list.get(position).get("path");
						intent.putExtra("title",path.substring(path.lastIndexOf("/")+1));
						intent.putExtra("path",path);
					}else {
						intent.putExtra("title",url.substring(url.lastIndexOf("/")+1));
						intent.putExtra("path",url);
					}
					mContext.startActivity(intent);
				}
			});
		}else{
			holder.filelayout.setVisibility(View.VISIBLE);
			holder.piclayout.setVisibility(View.GONE);
			holder.videolayout.setVisibility(View.GONE);
			holder.recordlayout.setVisibility(View.GONE);
			holder.file_delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					dialog(position,list);
				}

			});
			// The label comes from the "LWN" key. String.valueOf shows "null" when that key is
			// absent.
			holder.filename.setText(String.valueOf(list.get(position).get("LWN")));
			holder.filename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local path doubles as the download target. If nothing exists there yet,
					// the url is fetched into it and the handler opens the file when done;
					// otherwise the file opens at once.
					File file=new File((String)list.get(position).get("path"));
					if (!file.exists()) {
						ToastUtil.showMsg2Bottom(mContext,"正在努力下载文件，下载完成后自动打开，请勿关闭页面~~");
						downFile((String) list.get(position).get("url"), (String) list.get(position).get("path"), position);
					}else {
						try {
							// OpenFileActivity is used only when both CrashApplication flags are
							// true. Every other case uses the intent from OpenFile, and a missing
							// handler app shows a toast.
							if (CrashApplication.isX5OpenSuccess) {
								if (CrashApplication.isOpenFileSuccess) {
									Intent intent = new Intent(mContext, OpenFileActivity.class);
									intent.putExtra("path", (String)list.get(position).get("path"));
									mContext.startActivity(intent);
								}else {
									Intent intent=OpenFile.openFile((String) list.get(position).get("path"));
									mContext.startActivity(intent);
								}
							} else {
								Intent intent=OpenFile.openFile((String) list.get(position).get("path"));
								mContext.startActivity(intent);
							}
						} catch (ActivityNotFoundException e) {
							ToastUtil.showMsg2Center(mContext, "请检查是否安装打开文件的工具!");
						}
					}
				}
			});

		}
		// Delete buttons are hidden only when delSqlKey fails WqUtils.isNotEmpty and the row's id
		// passes it. Every other row shows all four buttons, though only the visible section's
		// button can be seen.
		if (!(WqUtils.isNotEmpty(delSqlKey))  && WqUtils.isNotEmpty(String.valueOf(list.get(position).get("id")))) {
			holder.file_delete.setVisibility(View.GONE);
			holder.photo_delete.setVisibility(View.GONE);
			holder.record_delete.setVisibility(View.GONE);
			holder.video_delete.setVisibility(View.GONE);
		} else {
			// A recycled row view may come from a row whose buttons were hidden.
			holder.file_delete.setVisibility(View.VISIBLE);
			holder.photo_delete.setVisibility(View.VISIBLE);
			holder.record_delete.setVisibility(View.VISIBLE);
			holder.video_delete.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	//下载文件
	private void downFile(final String url,final String filepath,final int pos){
		// Runs the download on a new thread and then sends message 1 with the row position, so the
		// file is opened on the handler's thread. pos is captured at tap time, so that row must
		// still be at that index when the message arrives.
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				System.out.println(url);
				try {
					HttpResponse response = client.execute(get);
					// An error reply is not saved as the file.
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					// Negative when the server announces no length; the truncation check below is
					// then skipped.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(filepath);
						fileOutputStream = new FileOutputStream(file);
						// Copies in 2048-byte chunks, keeping a running total of bytes written for
						// the length check.
						byte[] buf = new byte[2048];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
							}
						}
						// A body shorter than announced means the connection dropped.
						if (length > 0 && count < length) {
							throw new IOException("truncated: " + count + " of " + length);
						}
					}
					fileOutputStream.flush();
					// Reached only after the whole body has been written and flushed. arg1 carries
					// the row position for the handler.
					Message ms = mhandler.obtainMessage();
					ms.arg1 = pos;
					ms.what = 1;
					mhandler.sendMessage(ms);

					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				}catch (ClientProtocolException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
					// A partial copy would be opened as the file at the next tap.
					new File(filepath).delete();
					ToastUtil.showMsg2Bottom(mContext, "文件下载失败，请稍后重试！");
				}
			}
		}.start();
	}

	/**
	 * Builds the request with "Qid" set to the item id, delSqlType or a default of "sql", and
	 * delSqlKey. dialog calls this only after delSqlKey passes the same check, so the request is
	 * then sent and message 2 follows.
	 */
	private void deletefile_server(String id,final int position){
		Map<String, String> map = new HashMap<String, String>();
		map.put("Qid", id);
		if (WqUtils.isNotEmpty(delSqlType)){
			map.put("sqlType",delSqlType);
		}else{
			map.put("sqlType","sql");
		}
		if (WqUtils.isNotEmpty(delSqlKey)) {
			map.put("sqlKey", delSqlKey);
			// The map is serialized with XmlUtil.obj2JSON on the calling thread, before the worker
			// thread starts.
			final String reqxml = XmlUtil.obj2JSON(map);
			new Thread() {
				@Override
				public void run() {
					// The service reply travels as msg.obj, and the handler treats a null reply as
					// failure.
					PubData pd = new PubCommonServiceImpl().updateData(reqxml);// 更新数据
					Message msg = mhandler.obtainMessage();
					msg.obj = pd;
					msg.what = 2;
					msg.arg1 = position;
					mhandler.sendMessage(msg);
				}

			}.start();
		}
	}

	/**
	 * Local items ask for confirmation and are removed from disk and the list at once. Uploaded
	 * items need a delete key: they show a progress dialog and are deleted on the server, with the
	 * row removed only if the reply succeeds. Without a key, a toast refuses the delete.
	 */
	public void dialog(final int position,final List<Map<String,Object>> list) {
		String id=list.get(position).get("id")==null?"":(String)list.get(position).get("id");
		if("".equals(id)){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("删除提示");
			builder.setMessage("你确定删除吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteFile(position,(String) list.get(position).get("path"));
					// The listener fires only for position 0, after deleteFile has already removed
					// that row, so it receives the index that was removed.
					if (position==0 && signPicDeleteListener != null){
						//如果删除的是签收图片
						signPicDeleteListener.onSignPicDeleteListener(position);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		}else{
			if (WqUtils.isNotEmpty(delSqlKey)){
				final String id1=id;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("删除提示");
				builder.setMessage("你确定删除已经上传的附件吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog = ProgressDialog.show(mContext, "数据删除", "正在删除数据,请稍候！");
						deletefile_server(id1,position);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.create().show();
			}else{
				ToastUtil.showMsg2Bottom(mContext,"此文件不允許刪除!");
			}
		}

	}

	/**
	 * Caches one row's subviews in the row's tag, so recycled rows skip findViewById.
	 */
	private class FileHolder {
		RelativeLayout piclayout;
		RelativeLayout recordlayout;
		RelativeLayout videolayout;
		ImageView photo;
		TextView photo_delete;
		ImageView record;
		TextView record_delete;
		ImageView video;
		TextView video_delete;
		TextView times;
		RelativeLayout filelayout;
		TextView file_delete;
		TextView filename;
	}
	/**
	 * Deletes the file at the given path, removes the row and rebinds. Every later row's position
	 * drops by one, which affects any pending message or listener that still carries an older
	 * position.
	 */
	public void deleteFile(int position,String imageUrl) {
		//删除文件
		Files.deleteFile(new File(imageUrl));
		//删除图片与图片的map
		list.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * Runs on the thread that created the adapter. Message 1 opens a downloaded file: voice rows
	 * always go through OpenFile, while other rows use OpenFileActivity whenever
	 * CrashApplication.isX5OpenSuccess is true, without the isOpenFileSuccess check the tap path
	 * makes.
	 */
	public class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int pos = msg.arg1;
				Intent intent = null;
				int type = Integer.valueOf(String.valueOf(list.get(pos).get("type")));
				try {
					if (FileAdapter.REQUEST_CODE_TAKE_VOICE == type) {
						intent = OpenFile.openFile((String) list.get(pos).get("path"));
						mContext.startActivity(intent);
					}else{
						if (CrashApplication.isX5OpenSuccess){
							intent = new Intent(mContext, OpenFileActivity.class);
							intent.putExtra("path", (String) list.get(pos).get("path"));
							mContext.startActivity(intent);
						}else{
							//调用第三方打开
							intent = OpenFile.openFile((String) list.get(pos).get("path"));
							mContext.startActivity(intent);
						}
					}
				} catch (ActivityNotFoundException e) {
					// no installed app handles the type
					ToastUtil.showMsg2Center(mContext, "请检查是否安装打开文件的工具!");
				}



				break;

			case 2:
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				PubData pd=(PubData) msg.obj;
				// A null reply or the code "99" counts as failure. Any other code removes the row
				// at arg1 and rebinds.
				if(pd!=null && !"99".equals(pd.getCode())){
					int pos2=msg.arg1;
					list.remove(pos2);
					notifyDataSetChanged();
					ToastUtil.showMsg2Bottom(mContext, "数据删除成功！ ");
				}else {
					ToastUtil.showMsg2Bottom(mContext, "数据删除失败！ ");
				}
				break;
			}
		}
	}

	/**
	 * 签收图片删除回调接口
	 */
	public interface SignPicDeleteListener{
		/**
		 * Receives the removed position, which this adapter only ever passes as 0.
		 */
		void onSignPicDeleteListener(int position);
	}
	/**
	 * Optional; with no listener set, deleting the first local item only removes it from disk and
	 * the list.
	 */
	public void setSignPicDeleteListener(SignPicDeleteListener signPicDeleteListener) {
		this.signPicDeleteListener = signPicDeleteListener;
	}
}
