/*
 * A ListView with fixed header and footer rows that act as tap targets for refresh and load-more.
 * A tap calls startRefresh or startLoadMore, which sets a busy flag, updates the row text and
 * calls the listener. The flag blocks repeat callbacks until the caller runs stopRefresh or
 * stopLoadMore. The enable flags only show or hide the row text. Every state change redraws the
 * text through showHeader or showFooter.
 */
package com.lorroza.cus.client.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可分页的列表：顶部一行刷新提示，底部一行“查看更多”，点击它时回调 onLoadMore（加载中不重复回调）。
 * 刷新提示行总是列表的第 0 行（setPullRefreshEnable(false) 时只是不显示），所以数据行的位置比数据下标大一；
 * setPullLoadEnable(false) 隐藏“查看更多”（已到最后一页）。调用方在数据返回后调用 stopLoadMore/stopRefresh。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * May be null; taps then only change the row text.
     */
    private IXListViewListener listener;
    private TextView headerText;
    private TextView footerText;
    /**
     * The enable flags control visibility; refreshing and loading stay true from a tap until the
     * matching stop call.
     */
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * Empty means the header shows no last-update suffix.
     */
    private String refreshTime = "";

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 行容器本身不隐藏（隐藏的头/尾行仍占位置），只隐藏其中的文字，容器高度随之为 0
        LinearLayout header = new LinearLayout(context);
        headerText = row(context);
        headerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        header.addView(headerText);
        // Added as not selectable with no data; taps are handled by the text view's own click
        // listener.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = row(context);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText);
        addFooterView(footer, null, false);
        // Sets the starting text: both rows are visible and show 点击刷新 and 查看更多.
        showHeader();
        showFooter();
    }

    private TextView row(Context context) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        // 12 dp of padding on each side is 36 px at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void setXListViewListener(IXListViewListener l) {
        this.listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        showHeader();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Clears the loading flag so that re-enabling later accepts taps again without a
        // stopLoadMore call.
        if (!enable) {
            loading = false;
        }
        showFooter();
    }

    public void stopRefresh() {
        refreshing = false;
        showHeader();
    }

    public void stopLoadMore() {
        loading = false;
        showFooter();
    }

    public void setRefreshTime(String time) {
        refreshTime = time == null ? "" : time;
        showHeader();
    }

    private void startRefresh() {
        // Ignored while the header is disabled or a refresh is still running.
        if (!pullRefreshEnable || refreshing) {
            return;
        }
        refreshing = true;
        showHeader();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading) {
            return;
        }
        loading = true;
        showFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void showHeader() {
        headerText.setVisibility(pullRefreshEnable ? VISIBLE : GONE);
        String text = refreshing ? "正在刷新..." : "点击刷新";
        // While refreshing with time "10:30", the header shows 正在刷新...（最近更新：10:30）.
        headerText.setText("".equals(refreshTime) ? text : text + "（最近更新：" + refreshTime + "）");
    }

    private void showFooter() {
        footerText.setVisibility(pullLoadEnable ? VISIBLE : GONE);
        footerText.setText(loading ? "正在加载..." : "查看更多");
    }
}
