/*
 * Holds one legal-document row, with values fixed at construction; the getters return the
 * constructor arguments under different names.
 */
package net.welvalix.sifa.aclient.entity;

/**
 * 法律文书（人员档案 FLWS_LIST 的一行）：ID、文书编号（DESC_INFO）、文书类别名称、文件路径（ATTACHMENT_PATH）、
 * 类别代码（不保留）、送达日期与文书名称（LEGAL_WRITING_NAME，下载后本地文件以此命名）。
 */
public class FlwsBean {
    private String id;
    private String content;
    private String name;
    private String url;
    private String date;
    private String newName;

    /**
     * Arguments map to getters as follows: content to getFlwsNum, name to getTypeName, url to
     * getPath, date to getTime, and newName to getName.
     */
    public FlwsBean(String id, String content, String name, String url, String type, String date, String newName) {
        this.id = id;
        this.content = content;
        this.name = name;
        this.url = url;
        this.date = date;
        this.newName = newName;
    }

    public String getId() { return id; }

    /** 文书名称（含扩展名） */
    public String getName() { return newName; }

    /** 服务器上的相对路径 */
    public String getPath() { return url; }

    public String getTime() { return date; }

    /** 文书类别名称 */
    public String getTypeName() { return name; }

    /** 文书编号 */
    public String getFlwsNum() { return content; }
}
