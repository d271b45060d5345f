/*
 * Shows one record on a detail screen built from intent extras. MediaParent gets the layout, key
 * index and shown parts; initView then pairs each view id in "detailTo" with the extra key at the
 * same index in "detailFrom" and fills the view according to its type. It next runs every query
 * named in "sqlConfigs" with all extras as parameters, and loads the attachment list for the
 * record's ID.
 */
package com.lorroza.cus.client.pub.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.WqUtils;
import com.lorroza.cus.client.pub.util.XmlUtil;
import com.lorroza.cus.client.pub.view.AttachmentShowListView;
import com.gyf.barlibrary.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;

public class DetailBrowseMedia extends MediaParent {

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getIntent().getExtras().getInt("detailResource"), getIntent().getExtras().getInt("detailKeyIndex"), getIntent().getExtras().getInt("detailShowParts"));
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)//状态栏底色为白色，字体设置为黑色
                .init();
        extras = getIntent().getExtras();
        if(extras.containsKey("detailTitle")){
            // detailTitle holds a string resource id, not text.
            setTitle(extras.getInt("detailTitle"));
        }
        //根据intent传递过来的数据初始化界面
        initView();
    }


    //对界面组件初始化
    private void initView() {
        // The two arrays are read in step, so detailFrom needs at least as many entries as
        // detailTo; e.g. ids {a, b} with keys {"NAME", "PHOTO"} fill view a from extra NAME and
        // view b from extra PHOTO.
        int[] resArr = extras.getIntArray("detailTo");
        String[] dataArr = extras.getStringArray("detailFrom");
        for (int i = 0; i < resArr.length; i++) {
            // An id missing from the layout gives null, which fails every instanceof check below,
            // so that pair is skipped.
            View view = findViewById(resArr[i]);
            if (view instanceof TextView) {
                setViewText((TextView) view, extras.getString(dataArr[i]));
            }
            if (view instanceof ImageView) {
                setViewImage((ImageView) view, extras.getString(dataArr[i]));
            }
            if (view instanceof ListView) {

            }
            // Unlike the text and image cases, the detailFrom entry itself is passed on, not the
            // extra stored under it.
            if (view instanceof AttachmentShowListView) {
                setAttachmentShowListView((AttachmentShowListView) view, dataArr[i], extras);
            }

        }
        String[] sqlConfigs = extras.getStringArray("sqlConfigs");
        if (sqlConfigs != null) {
            if (sqlConfigs.length > 0) {
                for (String sqlConfig : sqlConfigs) {
                    PubCommonServiceImpl pcs = new PubCommonServiceImpl();
                    pcs.loadData(XmlUtil.bundle2Map(this.extras), sqlConfig, null, 1);
                }


            }
        }

        //加载附件列表
        Map<String, Object> param = new HashMap<>();
        param.put("OBJID", extras.getString("ID"));
        loadFileList(param);
    }


    //展示图片
    public void setViewImage(ImageView iv, int showVal) {
        iv.setImageResource(showVal);
    }

    //附件展示处理，如果有附件则显示列表
    public void setAttachmentShowListView(AttachmentShowListView obj, String pathText, Bundle bundle) {
        // The list shows only when kw.attasNum is present, non-empty and parses to a number above
        // zero, and pathText is non-empty: "2" shows it, "0" does not, and a non-numeric value
        // makes Double.valueOf throw NumberFormatException.
        if (bundle.containsKey("kw.attasNum")) {
            if (bundle.getString("kw.attasNum") != null && bundle.getString("kw.attasNum").length() > 0) {
                if (Double.valueOf(bundle.getString("kw.attasNum")) > 0) {
                    if (pathText != null && pathText.length() > 0) {
                        obj.showAttaList(pathText, XmlUtil.bundle2Map(bundle));
                    }
                }
            }
        }
    }

    //展示图片，能解析为资源id时按资源展示，否则按Uri展示
    public void setViewImage(ImageView iv, String picPath) {
        try {
            // A numeric string such as "12" is taken as a drawable id; anything else, e.g. a file
            // path, fails parseInt and is loaded as a Uri.
            iv.setImageResource(Integer.parseInt(picPath));
        } catch (NumberFormatException e) {
            iv.setImageURI(Uri.parse(picPath));
        }
    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        //当前listview的adapter
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        } else {
            //获取listview的高度
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is built and measured with unspecified size (0, 0); e.g. three rows of
                // 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
                View listItem = adapter.getView(i, null, listView);
                //测量当前条目
                listItem.measure(0, 0);
                //累加所有条目的高度totalHeight
                totalHeight += listItem.getMeasuredHeight();
            }
            //获取listview的LayoutParams
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            //设置params的高度totalHeight + listView的分割线的高度*（所有条目的个数-1）
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    //展示文字
    public void setViewText(TextView tv, String showText) {
        // Text that WqUtils.isNotEmpty rejects is shown as empty, so the view does not keep an
        // earlier value.
        if (WqUtils.isNotEmpty(showText)) {
            tv.setText(showText);
        } else {
            tv.setText("");
        }
    }


    /**
     * 监听返回键，关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back finishes the screen at once and consumes the key; other keys go to MediaParent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();  //防止内存泄漏
    }

}
