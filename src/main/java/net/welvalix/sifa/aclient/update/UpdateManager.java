/*
 * Offers an in-app update: a notice dialog (optional or mandatory) asks the user, then a progress
 * dialog downloads the package file from a URL and hands it to the system installer. The dialogs,
 * the download thread and the handler share the target file, the URL and a cancel flag kept in
 * fields. Control runs from showNoticeDialog or showNoticeDialogMust to showDownloadDialog, then
 * downloadApk, then UpdateRunnable on a worker thread. Results come back as handler messages on
 * the thread that built the object, and a success message leads to installApk.
 */
package net.welvalix.sifa.aclient.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lorroza.cus.client.pub.util.CommUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * app版本更新，文件下载安装
 */

public class UpdateManager {

    /**
     * Values for Message.what; the worker thread sends them to updateHandler, which dispatches on
     * them.
     */
    private static final int DOWNLOAD_SUCCESS = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private static final int DOWNLOAD_PROGRESS = 2;
    private static final int DOWNLOAD_CANCEL = 3;

    private Context mContext;
    private ProgressBar mProgress;
    /**
     * Last non-empty URL passed to downloadApk; read later by the worker thread.
     */
    private String clientUrlPath;
    private TextView mProgressTime;
    //判断有新版本的对话框
    private AlertDialog dialog;
    //强制更新的对话框
    private AlertDialog dialogMust;
    //下载安装包的对话框
    private AlertDialog ProgressBarDialog;

    /**
     * Set by downloadApk before each download starts; read by UpdateRunnable and then by
     * installApk.
     */
    private File updateDir;

    /**
     * Set by the progress dialog's cancel button and checked once per chunk in the download loop;
     * downloadApk's caller resets it to false before each download.
     */
    private boolean cancelUpdate = false;
    private File updateFile;

    /**
     * The context must be an AppCompatActivity, because the optional dialog's cancel button casts
     * it in order to finish it.
     */
    public UpdateManager(Context context){
        this.mContext = context;
    }

    //显示判断有新版本的对话框
    public void showNoticeDialog(String title, final String path) {
        LoggerUtils.i("升级提示=" + title + "\n" + "path=" + path);
        // The dialog is built once, so its listeners keep the path from the first call; later
        // calls only show it again, with the first title.
        if(dialog==null){
            dialog = new AlertDialog.Builder(mContext).create();
            dialog.setCancelable(false);
            // show() comes before setContentView so the dialog's own create step has already run;
            // the custom layout then replaces the default one instead of being overwritten by it.
            dialog.show();

            Window window = dialog.getWindow();
            LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.update_dialog_layout, null);
            window.setContentView(view);
            window.setBackgroundDrawableResource(R.drawable.dialog_bg);
            int width =(int) mContext.getResources().getDisplayMetrics().widthPixels; // 屏幕宽度（像素）
            WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            // For example, a 1080-pixel-wide screen gives a dialog 864 pixels wide.
            p.width = (int) (width * 0.8);   //宽度为屏幕的80%
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;   //高度
            window.setAttributes(p);     //设置生效

            TextView msg = (TextView) dialog.findViewById(R.id.dialog_msg);
            msg.setText(title);

            TextView btn_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
            TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // Declining goes back to WelcomeActivity and closes the current activity.
                    Intent intent = new Intent(mContext, WelcomeActivity.class);
                    mContext.startActivity(intent);
                    ((AppCompatActivity)mContext).finish();
                    dialog.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    //  下载地址-下载
                    if(path!=null&&!path.equals("测试")){
                        showDownloadDialog(path,false);
                    }else {
                        ToastUtil.showMsg2Bottom(mContext,"下载地址为空或者为测试");
                    }

                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    public void showNoticeDialogMust(String must_title, final String path) {
        LoggerUtils.i("升级提示=" + must_title + "\n" + "path=" + path);
        if(dialogMust==null){
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Screen width minus 80 dp in pixels; at 1080 px and density 3 this is 1080 - 240 =
            // 840.
            int dialogWidth = (int)(dm.widthPixels-(80*dm.density));
            dialogMust = new AlertDialog.Builder(mContext).create();
            dialogMust.setCancelable(false);
            Window window = dialogMust.getWindow();
            window.setBackgroundDrawableResource(R.drawable.dialog_bg);
            dialogMust.show();
            LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.update_dialog_layout,null);
            window.setContentView(layout);

            TextView must_dialog_msg = (TextView) dialogMust.findViewById(R.id.dialog_msg);
            TextView btn_cancel = (TextView) dialogMust.findViewById(R.id.btn_cancel);
            TextView btn_ok = (TextView) dialogMust.findViewById(R.id.btn_ok);

            must_dialog_msg.setText(must_title);
            // With cancel hidden and the dialog not cancelable, confirming is the only way out.
            btn_cancel.setVisibility(View.INVISIBLE);
            btn_ok.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissed before the download starts, so the progress dialog is the
                            // only one on screen.
                            dialogMust.dismiss();
                            //弹出下载进度的对话框
                            if(path!=null&&!path.equals("测试")){
                                showDownloadDialog(path,true);
                            }else {
                                ToastUtil.showMsg2Bottom(mContext,"下载地址为空或者为测试");
                            }
                        }
                    });

            window.setContentView(layout);
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = dialogWidth;   //宽度为屏幕宽度减去80dp
            window.setAttributes(p);
        }
        dialogMust.show();
    }

    //显示下载进度的对话框
    private void showDownloadDialog(String path, boolean isMust) {
        // Built only on the first call, so the cancel button's visibility follows the isMust value
        // of that first call.
        if(ProgressBarDialog==null){
            ProgressBarDialog = new AlertDialog.Builder(mContext).create();
            ProgressBarDialog.setCancelable(false);
            Window window = ProgressBarDialog.getWindow();
            ProgressBarDialog.show();
            LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);

            mProgress = layout.findViewById(R.id.update_progress);
            TextView btncancel = (TextView) layout.findViewById(R.id.btn_cancel);
            mProgressTime =  layout.findViewById(R.id.progress_time);

            window.setContentView(layout);
            if (isMust) {
                btncancel.setVisibility(View.GONE);
            } else {
                btncancel.setVisibility(View.VISIBLE);
            }
            int width =(int) mContext.getResources().getDisplayMetrics().widthPixels; // 屏幕宽度（像素）
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (width * 0.8);
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(p);

            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // The flag only takes effect at the next chunk the download loop reads, which
                    // then returns 0.
                    cancelUpdate = true;
                    ProgressBarDialog.setCancelable(true);
                    ProgressBarDialog.dismiss();
                }
            });
        }
        // Cleared here so that a cancel from an earlier download does not stop this one.
        cancelUpdate = false;
        ProgressBarDialog.show();
        //下载安装包
        downloadApk(path);
    }

    //下载安装包
    private void downloadApk(String path) {

        // An empty or null path keeps the URL from the previous call.
        if (path != null && path.length() > 0) {
            clientUrlPath = path;
        }
        // Without external storage no file is prepared; the failure message just closes the
        // progress dialog.
        if(CommUtil.isExsitSdCard()){
            Calendar mCalendar   =   Calendar.getInstance();
            // MONTH counts from 0, hence the + 1, which is added as a number before the empty
            // string turns the result into text. Fields are joined without padding: March 5 at
            // 09:07:03 gives "35973", so the file is "sfjz35973.apk".
            String mtimestamp= mCalendar.get(Calendar.MONTH) + 1 + "" + mCalendar.get(Calendar.DAY_OF_MONTH)
                    + mCalendar.get(Calendar.HOUR_OF_DAY) + mCalendar.get(Calendar.MINUTE) + mCalendar.get(Calendar.SECOND);
            updateDir = new File(mContext.getExternalFilesDir(null).getAbsolutePath(), "app/download/");
            updateFile = new File(updateDir.getPath(), "sfjz" + mtimestamp  +".apk");
        } else {
            updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            return;
        }
        // Network and file I/O run off the calling thread; results return through updateHandler.
        new Thread(new UpdateRunnable()).start();// 启动新线程下载软件
    }

    private class UpdateRunnable implements Runnable {
        /**
         * One message per runnable, obtained when it is created; it defaults to success, and run()
         * changes what before the single send.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = DOWNLOAD_SUCCESS;
            try {
                //检测目录
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }
                // 下载安装包
                long bytes = downloadUpdateFile(clientUrlPath, updateFile);
                // A byte count of 0 comes from the cancel path, so it is reported as a cancel
                // rather than as success.
                if (bytes > 0) {
                    updateHandler.sendMessage(message);
                } else {
                    message.what = DOWNLOAD_CANCEL;
                    updateHandler.sendMessage(message);
                }
            } catch (IOException e) {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * Built with no Looper argument, so it is tied to the thread that constructs UpdateManager.
     * Code in handleMessage touches views, so that thread must be the UI thread.
     */
    private Handler updateHandler =new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FAIL:
                    if(ProgressBarDialog!=null){
                        ProgressBarDialog.dismiss();
                    }
                    break;
                case DOWNLOAD_SUCCESS:
                    // Installation starts 300 ms after the success message arrives, on a new
                    // handler for the same thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            installApk();
                        }
                    },300);
                    break;
                case DOWNLOAD_PROGRESS:
                    // arg1 holds the whole-number progress that the download loop computed.
                    int bfb = msg.arg1;
                    mProgressTime.setText(bfb + "%");
                    break;
                case DOWNLOAD_CANCEL:
                    if(null!=ProgressBarDialog){
                        ProgressBarDialog.dismiss();
                    }
                    break;
            }
        }
    };

    // 安装应用
    private void installApk() {
        // Returns quietly if the downloaded file is no longer there.
        if (!updateFile.exists()) {
            return;
        }
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 24 the package is shared through a FileProvider content URI with a read grant.
        // The authority string must match the provider's authority, or getUriForFile throws. Older
        // releases take a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(mContext, "net.welvalix.sifa.aclient.ui.fileprovider", updateFile);
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            in.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            in.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(in);
    }

    /**
     * 根据远程path路径，获取本地下载文件
     *
     * @param path
     * @param myTempFile
     */

    private long downloadUpdateFile(String path, File myTempFile) throws IOException {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        long total = 0;

        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            // Connect timeout is 10 s and read timeout is 20 s; getContentLength triggers the
            // request before the status is read.
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            int length = conn.getContentLength();
            int code = conn.getResponseCode();
            if (code == 404) {
                ToastUtil.showMsg2Bottom(mContext,"文件下载错误！！！");
                throw new Exception("Fail!");
            }
            is = conn.getInputStream();
            // false opens the file for overwriting, so an existing file of the same name is
            // replaced rather than appended to.
            fos = new FileOutputStream(myTempFile, false);
            byte buf[] = new byte[1024];
            int progress = 0;
            int numread = 0;

            // Reads 1024-byte chunks until read returns -1; a cancel stops the loop before the
            // next chunk is written.
            while ((numread = is.read(buf)) > 0) {
                if (cancelUpdate) {
                    fos.close();
                    if (is != null) {
                        is.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    return 0;
                }

                fos.write(buf, 0, numread);
                total += numread;

                // progress steps up by at most 1 per chunk, and only while it trails the real
                // percentage by more than one. For length 10000 and total 5000, 50 - 1 = 49 >
                // progress, so it rises by one. The very first chunk always moves it from 0 to 1.
                if (progress == 0 || (int) (total * 100 / length) - 1 > progress) {
                    progress++;
                    //更新进度
                    mProgress.setProgress(progress);
                    Message message = updateHandler.obtainMessage();
                    message.what = DOWNLOAD_PROGRESS;
                    message.arg1=progress;
                    updateHandler.sendMessage(message);
                }
            }

        } catch (MalformedURLException e) {
            // URL and I/O errors are logged and rethrown, so UpdateRunnable reports DOWNLOAD_FAIL.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Number of bytes written; the cancel path returns 0 earlier instead.
        return total;
    }
}
