/*
 * Carries four paging values as strings: current page, records per page, page count and total
 * record count. Callers parse them to numbers themselves; nothing here checks their format or
 * keeps them consistent with each other.
 */
package com.lorroza.cus.client.pub.entity;

/** Paging of list requests and replies; every value is a string of digits. */
public class Page {
    private String currentPage;
    private String pageRecordCount;
    private String pageCount;
    private String allRecordCount;

    public String getCurrentPage() { return currentPage; }

    public void setCurrentPage(String currentPage) { this.currentPage = currentPage; }

    public String getPageRecordCount() { return pageRecordCount; }

    public void setPageRecordCount(String pageRecordCount) { this.pageRecordCount = pageRecordCount; }

    public String getPageCount() { return pageCount; }

    public void setPageCount(String pageCount) { this.pageCount = pageCount; }

    public String getAllRecordCount() { return allRecordCount; }

    public void setAllRecordCount(String allRecordCount) { this.allRecordCount = allRecordCount; }

}
