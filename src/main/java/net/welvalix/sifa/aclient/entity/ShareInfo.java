/*
 * Turns one message-list response into an array of ShareInfo, one entry per row. Each field is
 * copied as text, and every entry also gets the response's page numbers. Entries are only built
 * through of and have no setters afterwards.
 */
package net.welvalix.sifa.aclient.entity;

import com.lorroza.cus.client.pub.entity.PubData;

import java.util.List;
import java.util.Map;

/**
 * 信息通知列表的一条（adminui.MessageInfoListActivity）：标题、类型、发布时间、发布人、内容、有效期、是否已阅（"T"），
 * 以及这一页的页码与总页数（每条都带）。
 */
public class ShareInfo {
    private String currentPage;
    private String totalPage;
    private String isreaded;
    private String title;
    private String type;
    private String creatTime;
    private String id;
    private String author;
    private String content;
    private String expTime;

    /**
     * 信息列表（MESSAGE_INFO_PKS.SF_MESSAGE_LIST_PAGE_CLIENT）应答的 data.LIST 与 page；应答为空、失败或没有记录时为 null。
     */
    @SuppressWarnings("unchecked")
    public static ShareInfo[] of(PubData pubData) {
        // A missing response, a code other than "00", or missing data all give null rather than an
        // empty array.
        if (pubData == null || !"00".equals(pubData.getCode()) || pubData.getData() == null) {
            return null;
        }
        // Unchecked cast: LIST must be a list of maps, or reading the rows fails with
        // ClassCastException.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) pubData.getData().get("LIST");
        // An empty LIST also gives null, so callers never receive a zero-length array.
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        ShareInfo[] infos = new ShareInfo[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            ShareInfo info = new ShareInfo();
            // Without page info, every entry reports page 1 of 1.
            info.currentPage = pubData.getPage() == null ? "1" : pubData.getPage().getCurrentPage();
            info.totalPage = pubData.getPage() == null ? "1" : pubData.getPage().getPageCount();
            // ISREADED is kept as the raw text, e.g. "T" for a read message.
            info.isreaded = text(row.get("ISREADED"));
            info.title = text(row.get("MESSAGE_ITEM"));
            info.type = text(row.get("MESSAGE_TYPE_NAME"));
            info.creatTime = text(row.get("CREATE_TIME"));
            info.id = text(row.get("ID"));
            info.author = text(row.get("USER_NAME"));
            info.content = text(row.get("MESSAGE_CONTENT"));
            info.expTime = text(row.get("EXP_DATE"));
            infos[i] = info;
        }
        return infos;
    }

    private static String text(Object o) {
        // null becomes ""; any other value uses its string form, so the number 3 becomes "3".
        return o == null ? "" : String.valueOf(o);
    }

    public String getCurrentPage() { return currentPage; }

    public String getTotalPage() { return totalPage; }

    public String getIsreaded() { return isreaded; }

    public String getTitle() { return title; }

    public String getType() { return type; }

    public String getCreatTime() { return creatTime; }

    public String getId() { return id; }

    public String getAuthor() { return author; }

    public String getContent() { return content; }

    public String getExpTime() { return expTime; }
}
