/*
 * Loads images into ImageViews off the UI thread and posts the results back through the given
 * Activity. The memory LRU cache is checked first. On a miss, a pool of three daemon threads loads
 * the image from a local path or from the download cache, downloading it when the cached file is
 * missing or empty. The imageViews map records the latest url for each view, so results for a view
 * that has since been reused are dropped. The constructor flags decide whether bitmaps show with
 * rounded corners and are decoded at thumbnail size.
 */
package com.lorroza.cus.client.pub.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * 列表中的图片异步加载：本地路径直接解码；http 地址先下载到缓存目录（文件名取地址最后一个 "/" 之后的部分，
 * 与 MediaParent 为服务器附件算出的本地路径相同），再解码。加载完成前显示默认图片。
 */
public class ImageLoader {

    /** 缩略图解码时较长边的目标像素 */
    private static final int THUMB_SIZE = 400;

    private final Context context;
    private final File cacheDir;
    private final int stubId;
    private final boolean round;
    private final boolean thumbnail;
    /**
     * Capacity is counted in bytes through sizeOf, and the limit is 8 MB. Two 1000x1000 ARGB_8888
     * bitmaps of 4 MB each fit; a third evicts the least recently used one.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** 每个控件当前应显示的地址；列表复用控件时，旧地址的结果不再显示 */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Daemon threads do not keep the process alive. At most three loads run at once and the rest
     * wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ImageLoader");
        t.setDaemon(true);
        return t;
    });

    /**
     * @param dir       下载图片的缓存目录
     * @param stubId    加载中与加载失败时显示的图片
     * @param round     是否显示为圆角图片
     * @param thumbnail 是否按缩略图大小解码（列表中使用）
     */
    public ImageLoader(Context context, String dir, int stubId, boolean round, boolean thumbnail) {
        // Keeping the application context means the loader holds no Activity for its own lifetime.
        this.context = context.getApplicationContext();
        this.cacheDir = new File(dir);
        // A failed mkdirs is ignored; downloads then fail and the views keep showing the stub.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        this.stubId = stubId;
        this.round = round;
        this.thumbnail = thumbnail;
    }

    public void DisplayImage(final String url, final ImageView imageView, final Activity activity) {
        // Recorded before any early return, so even a cached or empty url replaces a load that is
        // still running for this view.
        imageViews.put(imageView, url);
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            show(imageView, cached);
            return;
        }
        imageView.setImageResource(stubId);
        // A null or empty url simply leaves the stub in place.
        if (url == null || url.length() == 0) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; download errors come back from load as null rather than
                // as an exception.
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 控件已改显示别的地址时丢弃本次结果
                        if (!url.equals(imageViews.get(imageView))) {
                            return;
                        }
                        if (bitmap != null) {
                            show(imageView, bitmap);
                        } else {
                            imageView.setImageResource(stubId);
                        }
                    }
                });
            }
        });
    }

    private void show(ImageView imageView, Bitmap bitmap) {
        if (round) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            // The radius is a tenth of the shorter side, so a 400x300 bitmap gets 30 px corners.
            drawable.setCornerRadius(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap load(String url) {
        File file;
        // Only http and https addresses are downloaded; any other string is treated as a local
        // file path.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            file = new File(cacheDir, url.substring(url.lastIndexOf("/") + 1));
            // A cached file that exists and is not empty is reused as it is, without contacting
            // the server.
            if (!file.isFile() || file.length() == 0) {
                try {
                    download(url, file);
                } catch (IOException e) {
                    LoggerUtils.e("图片下载失败：" + url + " " + e);
                    // Deleting the target means the next attempt for this url starts a new
                    // download.
                    file.delete();
                    return null;
                }
            }
        } else {
            file = new File(url);
        }
        // A missing local file gives null, so the UI step shows the stub.
        return file.isFile() ? decode(file) : null;
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 30 seconds, so a stalled server can hold one of the three threads for up
        // to that long at each stage.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        try {
            // Any final status other than 200 counts as a failure and nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // one part file per download, so two loads of the same address do not write into each other
            File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The finished copy takes the real name only after its stream is closed. A reader
            // therefore never finds a half-written file under the cache name.
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
        } finally {
            conn.disconnect();
        }
    }

    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (thumbnail) {
            options.inJustDecodeBounds = true;
            // This pass reads only the image size and allocates no pixels. An unreadable file
            // leaves outWidth at -1, so sample stays 1.
            BitmapFactory.decodeFile(file.getPath(), options);
            int longest = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Doubles the sample while the next halving would still be at least THUMB_SIZE.
            // Example: for a 3000 px side, 1500 and 750 both pass and 375 stops the loop, so the
            // sample is 4 and the decoded side is 750 px.
            while (longest / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            // New options clear inJustDecodeBounds so that the second call decodes the real
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
