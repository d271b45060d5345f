/*
 * Takes photos through the system camera into a named file under PHOTO_DIR, then turns the saved
 * file into a stored picture for the current state. photoGraph must run first: it allows at most
 * three photos per state, needs an SD card, picks a file name, keeps it in picName and in the
 * database, and starts the camera. onActivityResult runs after the camera returns. It reads
 * picName, or the name saved for the state if the field is empty, decodes the file, and may
 * rescale and recompress it by the user's zip level. It then saves the bitmap and records the
 * photo size. photoView opens the preview screen for the same state and fileName.
 */
package com.lorroza.cus.client.pub.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.welvalix.sifa.aclient.adminui.PhotopreviewActivity;
import net.welvalix.sifa.aclient.entity.PictureInfo;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 拍照、预览处理类
 */
public class PhotoView {

	private DatabaseHelper dbHelper;//sqlite数据库
	private Activity activity=null;//view的载体
	private String state=null;//照片的state
	private File PHOTO_DIR;
	private String picName;//拍照时，照片名称
	private String fileName;

	
	public PhotoView(Activity activity, DatabaseHelper  dbHelper,
			File PHOTO_DIR,String fileName,String state) {
		super();
		this.activity = activity;
		this.dbHelper = dbHelper;
		this.state = state;
		this.PHOTO_DIR = PHOTO_DIR;
		this.fileName = fileName;
	}

	/**
	 * 拍照
	 */
	public void photoGraph() {
		
		DatabaseHelper.getFileInfoDb().delPictruename(state);
		
		// A count of 3 or more blocks capture, so each state holds at most three photos.
		int piccount = DatabaseHelper.getFileTransferDb().picCountnew(state);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Sizes the thumbnails requested from querybitmap, e.g. a 1080x1920 screen gives x=432 and
		// y=640; the result is only logged here.
		int x = dm.widthPixels *2/5;
		int y = dm.heightPixels/3;
		
		PictureInfo[] paths = DatabaseHelper.getFileTransferDb().querybitmap(state,
				this.activity.getApplicationContext(),x,y,
				fileName);

		LoggerUtils.i("用户图片信息数量="+paths.length);
		
		if(piccount > 2){
			ToastUtil.showMsg2Bottom(this.activity,
					"您已拍了3张，请结束拍照");
		}else{
			//判断是否存在SDCard
			if (CommUtil.isExsitSdCard()) {
				//获取SDCard剩余空间，不小于50M才能拍照
				long sdcardFreeSize = CommUtil.getSDFreeSize();
				if(sdcardFreeSize < 50){
					ToastUtil.showMsg2Bottom(this.activity,
							"存储空间不足50M，请清理后再拍照！");
				}else{
					// Every '-' and ':' is removed from the generated name before it is used as a
					// file name.
					this.picName = CommUtil.getPhotoFileName();
					this.picName = picName.replace("-", "");
					this.picName = picName.replace(":", "");
					
					// The name is stored by state so onActivityResult can still find the file when
					// picName is empty on this object.
					DatabaseHelper.getFileInfoDb().savePicturename(picName, state);
					
					File picFile = new File(PHOTO_DIR, picName);
					if (!picFile.exists()) {
						// mkdir creates only the direct parent folder, not missing folders above
						// it.
						picFile.getParentFile().mkdir();
					} 

					Uri fileUri;
					if (android.os.Build.VERSION.SDK_INT >= 24) {
						//通过FileProvider创建一个content类型的Uri
						fileUri = FileProvider.getUriForFile(this.activity.getApplicationContext(), "net.welvalix.sifa.aclient.ui.fileprovider", picFile);
					}else{
						//图片的uri
						fileUri = Uri.fromFile(picFile);
					}

					//照相
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					//指定图片的uri
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					//指定图片质量
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					//跳到系统的摄影机相片
					this.activity.startActivityForResult(intent, 0);
				}
			}else{
				ToastUtil.showMsg2Bottom(this.activity,
						"没有检测到手机SD卡，请您插入SD卡");
			}

		}

	}

	public void photoView(){

		Intent intent = new Intent();
		intent.setClass(this.activity, PhotopreviewActivity.class);
		intent.putExtra("state", state);
		intent.putExtra("fileName", fileName);

		LoggerUtils.i("预览图片   state="+state+"\nfileName="+fileName);
		
		this.activity.startActivity(intent);

	}
	
	/**
	 * 拍照完成回调处理
	 */
	public void onActivityResult() {
		//用户信息
		UserInfo userInfo = DatabaseHelper.getUserInfoDb().getUserInfo();
		//压缩级别（0：无压缩；1：原图100；2：高清95；其他：80）
		int zipLevel = 0;
		// zipLevel stays 0 unless the user has a non-empty ziplevel; a non-numeric value makes
		// parseInt throw.
		if(userInfo != null && userInfo.getZiplevel() != null && !"".equals(userInfo.getZiplevel())){
			zipLevel = Integer.parseInt(userInfo.getZiplevel());
		}
		
		if (null == picName || "".equals(picName)) {
			picName = DatabaseHelper.getFileInfoDb().getPicturename(state);
		}
				
		// picPath and picFile name the same file; picPath is used for the log and as the
		// compression output.
		String picPath = PHOTO_DIR+"/"+picName;
		File picFile = new File(PHOTO_DIR, picName);
		if (picFile.exists()) {
			Uri uri = Uri.fromFile(picFile);

			System.out.println("uri" + uri);
			// 从URI中得到图片.
			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(
						this.activity.getContentResolver(), uri);
			}catch(OutOfMemoryError outErr) {
				//回收图片所占的内存
				System.gc();
				// On OutOfMemoryError the file is decoded again at inSampleSize 2, which halves
				// each side and keeps a quarter of the pixels. Other read errors leave bitmap
				// null.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(uri.getPath(),options);
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A photo that cannot be read is not stored, and its file is not overwritten.
			if (bitmap == null) {
				LoggerUtils.e("照片无法读取：" + picPath);
				return;
			}
			
			// Level 0 stores the decoded bitmap as is and records its own width and height.
			if(zipLevel == 0){
				
				//无压缩
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				DatabaseHelper.getFileTransferDb().savePicture1(bitmap, picName, state);
				String photoWidth = String.valueOf(width);
				String photoHeigth = String.valueOf(height);
				
				DatabaseHelper.getUserInfoDb().updateUserPhoSize(DatabaseHelper.getUserInfoDb().getUserInfo().getUserId(), photoWidth , photoHeigth );
				
				if(bitmap != null && !bitmap.isRecycled()){
					//回收位图占用的内存空间，把位图标记为Dead
					bitmap.recycle();  
				}    
				
			}else{
				
				//压缩处理			
				if(zipLevel == 1){

					// Maps the level to JPEG quality: 1 gives 100, 2 gives 95, and any other
					// non-zero value gives 80.
					zipLevel = 100;
				}else if(zipLevel == 2){
					zipLevel = 95;
				}else {
					zipLevel = 80;
				}
				int photoWidth = 0;
				int photoHeigth = 0;
				
				try {
					
					//像素压缩
					if(bitmap != null){
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// userInfo is non-null here, because zipLevel only becomes non-zero when
						// userInfo was read. Non-numeric width or height values make parseInt
						// throw.
						int newWidth = Integer.parseInt(userInfo.getWidth());
						int newHeigth = Integer.parseInt(userInfo.getHeigth());
						// A landscape source swaps the target sides. For example, a 4000x3000
						// photo with a 600x800 target is scaled to 800x600.
						if(width > height){
							photoWidth = newHeigth;
							photoHeigth = newWidth;
						}else {
							photoWidth = newWidth;
							photoHeigth = newHeigth;
						}
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, photoWidth, photoHeigth, true);	
						// The source is recycled right after scaling, so two large bitmaps are not
						// held at once; a photo already at the target size comes back as the same
						// bitmap and stays.
						if (scaledBitmap != bitmap) {
							bitmap.recycle();
						}
						bitmap = scaledBitmap;
					}
					
					//压缩保存新文件
					FileOutputStream outStream = new FileOutputStream(picPath);
					// Overwrites the captured file with the scaled JPEG at the chosen quality.
					bitmap.compress(Bitmap.CompressFormat.JPEG, zipLevel, outStream); // 把压缩后的数据写入文件
					
					DatabaseHelper.getFileTransferDb().savePicture1(bitmap, picName, state);
					
					String photoWidthStr = String.valueOf(photoWidth);
					String photoHeigthStr = String.valueOf(photoHeigth);
					DatabaseHelper.getUserInfoDb().updateUserPhoSize(DatabaseHelper.getUserInfoDb().getUserInfo().getUserId(), photoWidthStr , photoHeigthStr );
					if(bitmap != null && !bitmap.isRecycled()){
						//回收位图占用的内存空间，把位图标记为Dead
						bitmap.recycle();  
					}  
				} catch (FileNotFoundException e) {
					// If the output file cannot be opened, the database save and size update are
					// skipped.
					e.printStackTrace();
				}
				
			}
			
		}else{
			// No file under the chosen name means the camera saved nothing there, so nothing is
			// stored.
			LoggerUtils.e("没有执行保存代码");
		}

	}
}
