/*
 * A Gallery subclass whose constructors only pass their arguments through, so it can be named in
 * layouts; deprecation warnings about Gallery are suppressed.
 */
package net.welvalix.sifa.aclient.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片预览的横向画廊（PhotopreviewActivity）。
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

    public GalleryFlow(Context context) {
        super(context);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
