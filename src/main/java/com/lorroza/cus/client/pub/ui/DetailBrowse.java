/*
 * Shows one record whose data and layout all come through the intent extras. onCreate checks for a
 * layout, resets the shared face-check flag and sets the title. Then initView walks the
 * detailFrom/detailTo pairs and fills each view it finds according to the view's type. Last,
 * sendSqlConfigs fires the configured server calls. getValue is the single lookup for field
 * values, so the title fallback applies wherever ACTIVITY_TITLE appears in detailFrom.
 */
package com.lorroza.cus.client.pub.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.WqUtils;
import com.lorroza.cus.client.pub.util.XmlUtil;
import com.lorroza.cus.client.pub.view.AttachmentShowListView;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 通用详情界面：显示列表中被点击的一条记录，界面完全由 intent extras 决定（见 GetListData.setDetailView）。
 * <ul>
 * <li>记录的各字段：以字段名为 key 的字符串 extras（GetListData 把整行数据放进 extras）；</li>
 * <li>detailResource：详情布局；detailTitle（可无）：标题的字符串资源 id；</li>
 * <li>detailFrom / detailTo：字段名与控件 id 按下标一一对应；</li>
 * <li>sqlConfigs（可无）：打开详情时要通知服务器的 sqlKey（如把消息置为已读），以全部 extras 为参数。</li>
 * </ul>
 * 例：消息列表点击一行后，MESSAGE_ITEM 显示在 infotitle，MESSAGE_CONTENT 显示在 content，
 * 并以 MESSAGE_INFO_PKS.UPDATE_MESSAGE_STATED 通知服务器该消息已读。
 */
public class DetailBrowse extends BaseActivity {

    /**
     * 学习过程中的人脸检测结果：RegisterAndDetectionFaceActivity 以 isCheckFace 方式检测通过时置为 true，
     * 开始检测或检测失败时置为 false。每打开一条详情（一次新的学习）都重新置为 false，上一条记录的检测结果不会带到本条。
     */
    public static boolean isCheckFace = false;

    /**
     * detailFrom 中的这个 key 表示界面标题，记录本身没有这个字段时显示 detailTitle 的文字
     */
    private static final String KEY_TITLE = "ACTIVITY_TITLE";

    /**
     * Extras of the starting intent. They are set in onCreate before any other method runs, and
     * the helpers below expect them to be non-null.
     */
    private Bundle extras;
    /**
     * Stays empty when detailTitle is absent, so getValue then returns an empty title for
     * ACTIVITY_TITLE.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // getInt returns 0 for a missing key, so a missing detailResource and a zero one both
        // close the screen before setContentView. The return stops onCreate from touching views
        // that were never created.
        if (extras == null || extras.getInt("detailResource") == 0) {
            LoggerUtils.e("DetailBrowse 缺少 detailResource");
            ToastUtil.showMsg2Bottom(this, "没有可显示的详细信息");
            finish();
            return;
        }
        setContentView(extras.getInt("detailResource"));

        //新的一条记录，人脸检测结果重新开始
        isCheckFace = false;

        if (extras.containsKey("detailTitle")) {
            // detailTitle 是字符串资源 id，不是标题文字
            title = getString(extras.getInt("detailTitle"));
            setTitle(title);
        }
        //根据intent传递过来的数据初始化界面
        initView();
        //通知服务器（如置为已读）
        sendSqlConfigs();
    }

    //对界面组件初始化
    private void initView() {
        int[] resArr = extras.getIntArray("detailTo");
        String[] dataArr = extras.getStringArray("detailFrom");
        // When either array is missing nothing is bound, but onCreate still sends the sqlConfigs
        // afterwards.
        if (resArr == null || dataArr == null) {
            return;
        }
        // 两个数组按下标配对，长度不一致时只处理能配对的部分
        int count = Math.min(resArr.length, dataArr.length);
        for (int i = 0; i < count; i++) {
            View view = findViewById(resArr[i]);
            if (view == null) {//布局中没有该控件
                continue;
            }
            String key = dataArr[i];
            // The order of the instanceof checks matters: a view that matches several types takes
            // the first branch, so the attachment case must stay ahead of the general ones.
            if (view instanceof AttachmentShowListView) {
                // 附件控件收到的是查询附件的 sqlKey 本身，而不是它的值
                setAttachmentShowListView((AttachmentShowListView) view, key, extras);
            } else if (view instanceof TextView) {
                setViewText((TextView) view, getValue(key));
            } else if (view instanceof ImageView) {
                setViewImage((ImageView) view, getValue(key));
            } else {
                // 其他控件（如一组说明文字的容器）：记录中有该字段的值时显示，否则隐藏
                view.setVisibility(WqUtils.isNotEmpty(getValue(key)) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 取记录字段的值；标题字段在记录中没有值时取 detailTitle 的文字
     */
    private String getValue(String key) {
        if (key == null) {
            return null;
        }
        // extras.get can return any type, and non-String values such as ints become null here. A
        // field carried as an int, such as detailResource, therefore shows as empty.
        Object value = extras.get(key);
        String text = value instanceof String ? (String) value : null;
        // Example: detailFrom holds ACTIVITY_TITLE and the record has no string for it, so the
        // text resolved from detailTitle in onCreate is returned.
        if (KEY_TITLE.equals(key) && !WqUtils.isNotEmpty(text)) {
            return title;
        }
        return text;
    }

    /**
     * 以全部 extras 为参数逐个调用 sqlConfigs，结果不使用
     */
    private void sendSqlConfigs() {
        String[] sqlConfigs = extras.getStringArray("sqlConfigs");
        if (sqlConfigs == null) {
            return;
        }
        for (String sqlConfig : sqlConfigs) {
            if (!WqUtils.isNotEmpty(sqlConfig)) {
                continue;
            }
            // 每次都是新的参数 map，loadData 会向其中加入 sqlKey/sqlType
            PubCommonServiceImpl pcs = new PubCommonServiceImpl();
            // The return value is discarded, so a failed call leaves the screen as it is and the
            // next sqlConfig is still sent.
            pcs.loadData(XmlUtil.bundle2Map(extras), sqlConfig, null, 1);
        }
    }

    //展示文字，值为空（含 "null"）时清空，避免显示 "null"
    public void setViewText(TextView tv, String showText) {
        // The text is always overwritten, so a view that already holds text from the layout never
        // keeps it when the field is empty.
        if (WqUtils.isNotEmpty(showText)) {
            tv.setText(showText);
        } else {
            tv.setText("");
        }
    }

    //展示图片，能解析为资源id时按资源展示，否则按Uri展示；为空时不显示
    public void setViewImage(ImageView iv, String picPath) {
        if (!WqUtils.isNotEmpty(picPath)) {
            iv.setImageDrawable(null);
            return;
        }
        try {
            // A digits-only value is taken as a drawable resource id. Anything else, such as a
            // file path or a content Uri, fails to parse and falls through to setImageURI.
            iv.setImageResource(Integer.parseInt(picPath));
        } catch (NumberFormatException e) {
            iv.setImageURI(Uri.parse(picPath));
        }
    }

    /**
     * 附件列表：记录带附件数 kw.attasNum 且为 0（或不是数字）时不查询，否则按 sqlKey 和整条记录查询并显示附件
     */
    public void setAttachmentShowListView(AttachmentShowListView obj, String sqlKey, Bundle bundle) {
        if (!WqUtils.isNotEmpty(sqlKey)) {
            obj.setVisibility(View.GONE);
            return;
        }
        // The count is checked only when the record carries kw.attasNum; records without that key
        // always query their attachments.
        if (bundle.containsKey("kw.attasNum")) {
            String num = bundle.getString("kw.attasNum");
            double attasNum = 0;
            try {
                // Parsing as a double accepts values like "2.0". The values "0", "", "abc" and any
                // negative count all hide the list.
                attasNum = WqUtils.isNotEmpty(num) ? Double.valueOf(num) : 0;
            } catch (NumberFormatException e) {
                attasNum = 0;
            }
            if (attasNum <= 0) {//没有附件
                obj.setVisibility(View.GONE);
                return;
            }
        }
        // The whole record is passed as query parameters, so the query behind sqlKey can use any
        // field of the record.
        obj.showAttaList(sqlKey, XmlUtil.bundle2Map(bundle));
    }
}
