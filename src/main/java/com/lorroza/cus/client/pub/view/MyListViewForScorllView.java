/*
 * A ListView that measures itself at the full height of all its rows, so a scrolling parent
 * scrolls it as one block.
 */
package com.lorroza.cus.client.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的列表（附件列表、轨迹列表）：按全部行的高度展开，不自己滚动。
 */
public class MyListViewForScorllView extends ListView {

    public MyListViewForScorllView(Context context) {
        super(context);
    }

    public MyListViewForScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListViewForScorllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 gives a bound that fits in the MeasureSpec size
        // bits, whose top two bits hold the mode. ListView then sums every row's height instead of
        // stopping at the parent's height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
