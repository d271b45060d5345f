/*
 * Adds only the code and XML constructors, both passed straight to the parent. All layout
 * behaviour is inherited.
 */
package net.welvalix.sifa.aclient.util;

import android.content.Context;
import android.util.AttributeSet;

import com.lorroza.cus.client.pub.view.MyListViewForScorllView;

/**
 * 放在 ScrollView 中的列表：与 MyListViewForScorllView 相同，按全部行的高度展开，不自己滚动。
 */
public class MyListView extends MyListViewForScorllView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
