/*
 * Custom View that gathers touch points into one Path, redraws it on each event, and tracks in a
 * flag whether any stroke was drawn. saveBitmap2File renders the current view into a bitmap and
 * compresses it to a PNG file. reset clears both the path and the flag.
 */
package net.welvalix.sifa.aclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指划过处画黑线；reset 清空；saveBitmap2File 把签名存为 PNG（未签名时不保存）。
 */
public class SignatureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Set only on a move, so a single tap with no drag does not count as a signature.
     */
    private boolean signed;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new sub-path, so separate strokes are not joined by a line.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                signed = true;
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture; without it, the view would get no move events after
        // the down.
        return true;
    }

    /**
     * 清空签名
     */
    public void reset() {
        path.reset();
        signed = false;
        invalidate();
    }

    /**
     * 保存签名到 dir/fileName；未签名或写入失败时返回 false
     */
    public boolean saveBitmap2File(String dir, String fileName) {
        // A zero width or height means the view has not been laid out yet. Bitmap.createBitmap
        // would throw for it.
        if (!signed || getWidth() == 0 || getHeight() == 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw also paints the white background, so the PNG is opaque rather than transparent.
        draw(new Canvas(bitmap));
        File file = new File(dir, fileName);
        // The directory is not created here. If it is missing, FileOutputStream throws and the
        // method returns false; an existing file is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LoggerUtils.exception(e, "签名保存失败");
            return false;
        }
    }
}
