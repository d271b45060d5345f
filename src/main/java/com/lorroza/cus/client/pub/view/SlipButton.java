/*
 * A two-state toggle drawn as a rounded track with a white round knob. Each click goes through
 * performClick, which flips the state, redraws, and reports the new state with the name given at
 * registration. setChecked changes the state without notifying anyone. The default size is 52×30
 * dp unless the layout fixes it.
 */
package com.lorroza.cus.client.pub.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.welvalix.sifa.aclient.ui.R;

/**
 * 滑动开关：点击（触摸抬起）切换开/关，开为绿色、关为灰色，切换后通知监听者
 */
public class SlipButton extends View {

    /**
     * 开关状态变化监听
     */
    public interface OnChangedListener {
        /**
         * @param strName    注册监听时给出的开关名称
         * @param checkState 切换后的状态，true 为开
         */
        void OnChanged(String strName, boolean checkState);
    }

    private boolean checked = false;
    private String strName;
    /**
     * Only one listener is kept; a later SetOnChangedListener replaces both the name and the
     * listener.
     */
    private OnChangedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * 设置开关状态（不通知监听者）
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 注册状态变化监听
     *
     * @param strName  开关名称，回调时原样交回
     * @param listener 监听者
     */
    public void SetOnChangedListener(String strName, OnChangedListener listener) {
        this.strName = strName;
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // 点击或触摸抬起时切换状态
        checked = !checked;
        invalidate();
        // The state has already flipped, so OnChanged receives the new value.
        if (listener != null) {
            listener.OnChanged(strName, checked);
        }
        // super.performClick still runs any OnClickListener and the standard click feedback.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 52 dp default unless the spec is EXACTLY, or AT_MOST smaller than
        // that. At density 2 the default is 104×60 px.
        int w = resolveSize((int) (52 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A radius of half the height makes both ends of the track semicircles.
        float radius = h / 2;
        // 底色：开为绿色，关为灰色
        paint.setColor(getResources().getColor(checked ? R.color.slip_on : R.color.slip_off));
        // The rect is reused for each draw instead of being allocated in onDraw.
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // 圆形滑块：开在右侧，关在左侧
        float border = h / 10;
        // On a view 60 px tall, border is 6 and the knob radius is 24. The knob is centred at x=30
        // when off and at w-30 when on.
        float cx = checked ? w - radius : radius;
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(cx, radius, radius - border, paint);
    }
}
