/*
 * Binds a list of row maps to grid or list cells. Each cell shows the row's NAME text, its DESC
 * text (hidden when absent) and an icon found by the drawable name in ICON, with a fixed default
 * image as fallback. The caller supplies the cell layout and the three view ids, and getView
 * reuses a recycled cell whenever one is passed in.
 */
package com.lorroza.cus.client.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.util.Config;

import java.util.List;
import java.util.Map;

/**
 * 功能菜单表格的适配器：每项显示图标（行中 ICON 指定的图片资源名，没有时用默认图片）、
 * 名称 NAME 和说明 DESC（没有时隐藏）；getItem 返回该行数据。
 */
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> data;
    /**
     * These are resource ids from the caller; textId, text2Id and imageId must exist in layout,
     * because getView uses the found views without null checks.
     */
    private final int layout, textId, text2Id, imageId, defaultImage;

    public ImageAdapter(Context context, List<Map<String, Object>> data, int layout,
                        int textId, int text2Id, int imageId, int defaultImage) {
        this.context = context;
        this.data = data;
        this.layout = layout;
        this.textId = textId;
        this.text2Id = text2Id;
        this.imageId = imageId;
        this.defaultImage = defaultImage;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no cells are shown; getItem and getView both expect data
        // to be non-null.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        Map<String, Object> row = data.get(position);
        ((TextView) view.findViewById(textId)).setText(String.valueOf(row.get("NAME")));
        TextView text2 = view.findViewById(text2Id);
        Object desc = row.get("DESC");
        text2.setText(desc == null ? "" : String.valueOf(desc));
        // Text and visibility are set on every bind, because a recycled cell still carries the
        // state of the row it showed before.
        text2.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        // A missing ICON, or a name for which Config.getContextId returns 0, both end in
        // defaultImage on the next line.
        int icon = row.get("ICON") == null ? 0 : Config.getContextId(context, String.valueOf(row.get("ICON")), "drawable");
        ((ImageView) view.findViewById(imageId)).setImageResource(icon != 0 ? icon : defaultImage);
        return view;
    }
}
