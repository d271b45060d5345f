/*
 * Spaces the cells of a grid RecyclerView by setting per-item offsets from each item's column and
 * row: space is split into halves between neighbouring columns, and every row after the first gets
 * a top gap of space. The constructors store space and colour and prepare the paint.
 */
package net.welvalix.sifa.aclient.ui.question.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 多表格边框
 */
public class RecycleGridDivider extends RecyclerView.ItemDecoration {
    private int color;
    private int space;
    private Paint mPaint;
    public RecycleGridDivider(){
        this(1);
    }
    public RecycleGridDivider(int space){
        this(space,0);
    }
    public RecycleGridDivider(int space,int color){
        this.space=space;
        this.color=color;
        initPaint();
    }
    private void initPaint(){
        this.mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setColor(this.color);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setStrokeWidth((float)this.space);
    }

    public void getItemOffsets(Rect outRect,View view,RecyclerView parent,RecyclerView.State state) {
        // The cast requires the RecyclerView to use a GridLayoutManager; any other layout manager
        // throws ClassCastException.
        GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
        int childCount = parent.getChildCount();
        int spanCount = layoutManager.getSpanCount();
        int halfSpace =this.space / 2;
        int itemPosition = parent.getChildAdapterPosition(view);
        int column;
        // With spanCount 3 and space 10, halfSpace is 5: position 0 gets (0,0,5,0), and position
        // 4, column 1 of the second row, gets (5,10,5,0). Outer edges get no offset, and a space
        // of 1 gives halfSpace 0 by integer division.
        if(itemPosition < spanCount) {
            column = itemPosition % spanCount;
            if(column == 0) {
                outRect.set(0, 0, halfSpace, 0);
            } else if(column == spanCount - 1) {
                outRect.set(halfSpace, 0, 0, 0);
            } else {
                outRect.set(halfSpace, 0, halfSpace, 0);
            }
        } else {
            column = itemPosition % spanCount;
            if(column == 0) {
                outRect.set(0, this.space, halfSpace, 0);
            } else if(column == spanCount - 1) {
                outRect.set(halfSpace, this.space, 0, 0);
            } else {
                outRect.set(halfSpace, this.space, halfSpace, 0);
            }
        }
    }

    public void onDraw(Canvas c,RecyclerView parent,RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
