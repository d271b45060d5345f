/*
 * Binds FlwsBean records into rows that show the time, type name, number and file name, with an
 * optional delete button that reports the row position to a listener. Tapping the file name picks
 * a viewer by the path's extension. Video and images open activities with URLs built from a fixed
 * server prefix, and audio streams through a MediaPlayer. Any other type is opened from a local
 * copy under CrashApplication.tmpPaths, which is first downloaded on a background thread when it
 * is absent. The download thread posts the row position to mHandler, which opens the saved file
 * the same way a tap on an existing copy does, choosing by CrashApplication.isX5OpenSuccess.
 */
package com.lorroza.cus.client.pub.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.OpenFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.welvalix.sifa.aclient.entity.FlwsBean;
import net.welvalix.sifa.aclient.ui.OpenFileActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.VideoPlayerActivity;
import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FlwsAdapter extends RecyclerView.Adapter<FlwsAdapter.MyHolder> {
    private Context context;
    private List<FlwsBean> data;
    /**
     * Receives the download-complete message from downFile; it is created in the constructor, so
     * it handles messages on the looper of the thread that builds the adapter.
     */
    private Handler mhandler = null;
    /**
     * Fixed at construction; it decides for every row whether the delete button is shown and
     * wired.
     */
    private boolean isDeleteVisible;
    /**
     * Must be set through setDeleteItemListener before a delete button is tapped when
     * isDeleteVisible is true, because the click calls it directly.
     */
    private DeleteItemListener deleteItemListener;

    public FlwsAdapter(Context context, List<FlwsBean> list, boolean isDeleteVisible) {
        this.context = context;
        // The caller's list is held by reference, so rows the caller adds or removes show up after
        // a notify call.
        data = list;
        this.isDeleteVisible = isDeleteVisible;
        mhandler = new mHandler();
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.flws_item_layout, viewGroup, false);

        MyHolder myHolder = new MyHolder(view);

        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder,final int position) {

            // A null or empty time shows the placeholder text instead of a blank cell; the number
            // below follows the same rule.
            String sendtime = data.get(position).getTime();
        if (sendtime !=null && sendtime.length()>0){
            myHolder.time.setText(sendtime);
        }else{
            myHolder.time.setText("无");
        }

        myHolder.type.setText(data.get(position).getTypeName());

        String flwsNum = data.get(position).getFlwsNum();
        if(flwsNum != null && flwsNum.length() > 0){
            myHolder.num.setText(flwsNum);
        }else{
            myHolder.num.setText("无");
        }

        myHolder.path.setText(data.get(position).getName());

        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
        // deletion is allowed.
        if(isDeleteVisible){
            myHolder.delete.setVisibility(View.VISIBLE);
            myHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position captured when this row was bound; removing the item is
                    // left to the listener.
                    deleteItemListener.onDeleteListener(position);
                }
            });
        }else{
            myHolder.delete.setVisibility(View.INVISIBLE);
        }

        myHolder.path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String path = data.get(position).getPath();
                // The extension is the text after the last dot. For "docs/a.mp4" it is "mp4"; for
                // a path with no dot, lastIndexOf gives -1, so the whole path becomes the
                // "extension" and the tap falls through to the download branch.
                String extension = path.substring(path.lastIndexOf(".")+1);

                // Only these exact spellings match, so "Mp4" or "Jpg" is treated as a generic
                // document and downloaded.
                if(extension.equals("mp4")||extension.equals("MP4")||extension.equals("3gp")||extension.equals("3GP")){
                    //播放视频
                    Intent intent = new Intent(context,VideoPlayerActivity.class);
                    intent.putExtra("title",data.get(position).getName());
                    intent.putExtra("path","http://files.example/"+path);
                    context.startActivity(intent);
                }else if(extension.equals("PNG")||extension.equals("png")||extension.equals("jpg")||extension.equals("JPG")||extension.equals("JPEG")||extension.equals("jpeg")){
                    //预览图片
                    Intent intent1 = new Intent(context, PhotoActivity.class);
                    // Builds the URLs of every image row, in list order, so the photo viewer can
                    // page through all images and not only the tapped one.
                    ArrayList<String> temp = new ArrayList<>();
                    for (int i=0;i<data.size();i++){
                        String tempfile = String.valueOf(data.get(i).getPath());
                        String extension1= tempfile.substring(tempfile.lastIndexOf(".")+1);
                            if(extension1.equals("PNG")||extension1.equals("png")||extension1.equals("jpg")||extension1.equals("JPG")||extension1.equals("JPEG")||extension1.equals("jpeg")){
                                temp.add("http://files.example/"+tempfile);
                            }
                    }
                    //找出当前页
                    int pos = temp.indexOf("http://files.example/"+path);
                    intent1.putStringArrayListExtra("list", temp);
                    intent1.putExtra("pos",pos);
                    context.startActivity(intent1);

                }else if(extension.equals("mp3") || extension.equals("MP3") || extension.equals("amr") || extension.equals("AMR")) {

                    //播放音频文件
                    MediaPlayer player;

                    try {
                        // The player streams from the URL; prepareAsync returns at once, playback
                        // begins in onPrepared, and the player is released when playback
                        // completes.
                        player = new MediaPlayer();
                        player.setDataSource("http://files.example/"+path);
                        player.prepareAsync();
                        //准备成功时触发，一般调用start方法
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                player.start();
                            }
                        });

                        //播放完毕将被触发
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                player.release();
                            }
                        });

                        //播放中出现错误
                        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                                ToastUtil.showMsg2Bottom(context,"语音播放错误");
                                // Returning true marks the error as handled; the user only sees a
                                // toast.
                                return true;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

              }
                else{

                    // The local copy is named after the bean's name, not its path, so two rows
                    // with the same name share one file in the temp folder.
                    File savefile = new File(CrashApplication.tmpPaths+"/"+data.get(position).getName());

                    //文件已存在
                    if(savefile.exists()){

                        //android版本是否支持x5打开
                        if(CrashApplication.isX5OpenSuccess){
                            CrashApplication.faceType = 3;
                            String extraPath = CrashApplication.tmpPaths+"/"+data.get(position).getName();
                            //不使用文件流的形式传值
                            Intent intent = new Intent(context, OpenFileActivity.class);
                            intent.putExtra("path", extraPath);
                            ((Activity) context).startActivity(intent);
                        }else{
                            try {
                                //安卓自身打开文件，判断是否用户有其他安装预览软件
                                Intent intent = OpenFile.openFile(CrashApplication.tmpPaths+"/"+data.get(position).getName());
                                // OpenFile.openFile can return null, in which case nothing is
                                // started and no message is shown.
                                if(intent != null){
                                    ((Activity) context).startActivity(intent);
                                }
                            }catch(Exception e){
                                ToastUtil.showMsg2Center(context,"请检查是否安装打开文件的工具!");
                            }
                        }
                    }else{
                        // The file is opened later by mHandler once downFile sends its completion
                        // message for this position.
                        ToastUtil.showMsg2Bottom(context,"正在努力下载文件，下载完成后自动打开，请勿关闭页面~~");
                        //文件不存在则下载
                        downFile("http://files.example/"+data.get(position).getPath().replace("\\","/"), CrashApplication.tmpPaths+"/"+data.get(position).getName(),position);
                    }
                }
            }
        });
    }

    /**
     * Each call starts its own thread that GETs the URL, streams the body into filepath, and on
     * success sends mHandler a message whose what is 1 and whose arg1 is the row position.
     */
    private void downFile (final String url, final String filepath, final int pos){
        new Thread(){
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                System.out.println(url);
                try {
                    // Refuses to write outside the temp folder. A name such as "../x.pdf" resolves
                    // above it, and the thread then returns without a message or a toast.
                    if (!isInsideTmpFolder(new File(filepath))) {
                        return;
                    }
                    HttpResponse response = httpClient.execute(httpGet);
                    // An error reply is not saved as the document.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                    }
                    HttpEntity entity = response.getEntity();
                    // getContentLength returns a negative value when the server sends no length,
                    // which disables the truncation check below.
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File f = new File(filepath);
                        fileOutputStream = new FileOutputStream(f);
                        // Copies in 2048-byte chunks, keeping a running byte count for the length
                        // check.
                        byte[] buf = new byte[2048];
                        int ch = -1;
                        double count = 0;
                        double tempLength=length;
                        int temp=0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            if (length > 0) {
                                double a = (count / tempLength) * 100;
                                if (a - temp > 30) {
                                    temp++;

                                }
                            }
                        }
                        // A body shorter than announced means the connection dropped.
                        if (length > 0 && count < length) {
                            throw new IOException("truncated: " + count + " of " + length);
                        }
                    }
                    fileOutputStream.flush();
                    // The message is sent only after the whole body is written; an IOException
                    // skips it and removes what was written.
                    Message msg = mhandler.obtainMessage();
                    // arg1 carries the row position that the handler uses to look up the file name
                    // again, and what = 1 is the only code the handler acts on.
                    msg.arg1=pos;
                    msg.what = 1;
                    mhandler.sendMessage(msg);
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy would be opened as the document at the next tap.
                    new File(filepath).delete();
                    ToastUtil.showMsg2Center(context, "文件下载失败，请稍后重试！");
                }
            }
        }.start();
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. With base
     * "/data/tmp" the prefix is "/data/tmp/": "/data/tmp/a.pdf" passes, while "/data/tmpx/a.pdf"
     * and the base folder itself fail.
     */
    private static boolean isInsideTmpFolder(File file) throws IOException {
        String base = new File(String.valueOf(CrashApplication.tmpPaths)).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Runs on the handler's looper. It rebuilds the file path from data at arg1, so the row at
     * that position must still be the one that was downloaded.
     */
    public class mHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){

                int position1=msg.arg1;
                if(CrashApplication.isX5OpenSuccess){
                    Intent intent = new Intent(context, OpenFileActivity.class);
                    intent.putExtra("path", CrashApplication.tmpPaths+"/"+data.get(position1).getName());
                    context.startActivity(intent);
                }else{
                    try {
                        //安卓自身打开文件，判断是否用户有其他安装预览软件
                        Intent intent = OpenFile.openFile(CrashApplication.tmpPaths+"/"+data.get(position1).getName());
                        // as on a tap: a type with no viewer is reported, not started
                        if(intent != null){
                            context.startActivity(intent);
                        }
                    }catch(Exception e){
                        ToastUtil.showMsg2Center(context,"请检查是否安装打开文件的工具!");
                    }
                }

            }
        }
    }
    @Override
    public int getItemCount() {
        // A null list shows zero rows, not an error.
        return data == null?0:data.size();
    }

    /**
     * Looks up the five TextViews of flws_item_layout once per holder, so binding only sets text
     * and listeners.
     */
    class MyHolder extends RecyclerView.ViewHolder{

        private TextView time;
        private TextView type;
        private TextView num;
        private TextView path;
        private TextView delete;

        public MyHolder(View view){
            super(view);
            time = view.findViewById(R.id.time);
            type = view.findViewById(R.id.type);
            num = view.findViewById(R.id.num);
            path = view.findViewById(R.id.path);
            delete = view.findViewById(R.id.delete);

        }
    }

    /**
     * Needed before rows with visible delete buttons are tapped; a later call replaces the earlier
     * listener.
     */
    public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public interface DeleteItemListener{
        void onDeleteListener(int position);
    }


}
