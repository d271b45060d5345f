/*
 * Records microphone audio to a new timestamped file under audioPath and reports the path, the
 * duration in seconds and type "0" through the ReceiveMsg callback. The report comes either from
 * stopRecord or from the recorder's listener when the duration or size limit is reached. The
 * pending flag makes sure each started recording is reported at most once. setCallfuc must be
 * called before a recording ends, because call uses mc directly.
 */
package com.lorroza.cus.client.pub.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.ImageButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 语音
 */
public class RecordPlayList {

	private Context context = null;
	private String path;
	private long endRecordTime;
	private long startRecordTime;

	private long max_file_size;
	int max_duration_ms;
	private String audioPath;
	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mp;
	/**
	 * Set only after the recorder has actually started; the first report clears it, so stopping
	 * after a limit was hit does not report again.
	 */
	private boolean pending;

	public interface ReceiveMsg {
		void recMsg(String name, int length, String type);
	}

	public ReceiveMsg mc;

	public void setCallfuc(ReceiveMsg mc) {
		this.mc = mc;
	}

	/**
	 * mkdir creates only the last folder of audioPath.
	 */
	public RecordPlayList(Context context, long max_file_size, int max_duration_ms, String audioPath) {
		File audioDir = new File(audioPath);
		if (!audioDir.exists()) {
			audioDir.mkdir();
		}
		this.max_duration_ms = max_duration_ms;
		this.max_file_size = max_file_size;
		this.audioPath = audioPath;
		this.context = context;
	}

	public void startRecord(ImageButton btn) {
		
		startRecordTime = System.currentTimeMillis();
		initRecorder(btn);
		
	}


	public void stopRecord(ImageButton btn) {
		
		endRecordTime = System.currentTimeMillis();
		// Even if stop throws, the recorder is released and pending stays true, so the recording
		// is still reported.
		try {
			if (mediaRecorder != null) {
				mediaRecorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		if (pending) {
			pending = false;
			call(path, getRecordSeconds(), "0");
		}
		
	}


	private void initRecorder(final ImageButton btn) {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// Limits given at construction.
		mediaRecorder.setMaxFileSize(max_file_size);
		mediaRecorder.setMaxDuration(max_duration_ms);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		
		mediaRecorder
				.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						// On either limit the recording is reported right away with the time up to
						// this moment; the later stopRecord only releases the recorder.
						if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
							ToastUtil.showMsg2Bottom(context, "录音最大时间已到!");
							endRecordTime = System.currentTimeMillis();
							int tempSecond = getRecordSeconds();
							if (pending) {
								pending = false;
								call(path, tempSecond, "0");
							}
						}
						if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
							ToastUtil.showMsg2Bottom(context, "录音最大长度已到!");
							endRecordTime = System.currentTimeMillis();
							int tempSecond = getRecordSeconds();
							if (pending) {
								pending = false;
								call(path, tempSecond, "0");
							}
						}
					}
				});
		startRecord(mediaRecorder);

	}


	private void startRecord(MediaRecorder recorder) {
		
		// The file name comes from the clock to the second.
		path = audioPath + File.separator + this.getFileName()+ ".mp3";
		recorder.setOutputFile(new File(path).getAbsolutePath());
		// Cleared before prepare so a recorder that fails to start produces no report.
		pending = false;
		try {
			recorder.prepare();
			recorder.start();
			pending = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void call(String path, int life, String type) {
		
		mc.recMsg(path, life, type);
		
	}


	/**
	 * 
	 * @return 录音时间
	 */
	public int getRecordSeconds() {
		
		// The long division truncates before rounding, so 2999 ms gives 2.
		return Math.round((endRecordTime - startRecordTime) / 1000);
		
	}


	/**
	 * 获取当前时间作为文件名
	 * 
	 * @return
	 */
	public static String getFileName() {
		
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		return sdf.format(curDate);
		
	}

}
