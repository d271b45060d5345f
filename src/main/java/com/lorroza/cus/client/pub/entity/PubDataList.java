/*
 * Same shape as PubData, except that data holds a list of records, each a map from field name to
 * value, so one reply can fill a list screen together with its Page.
 */
package com.lorroza.cus.client.pub.entity;

import java.util.List;
import java.util.Map;

/** Reply of loadDataList: the JSON {code, msg, data: [{...}], page}. */
public class PubDataList {
    private String code;
    private String msg;
    private List<Map<String, Object>> data;
    private Page page;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public List<Map<String, Object>> getData() { return data; }

    public void setData(List<Map<String, Object>> data) { this.data = data; }

    public Page getPage() { return page; }

    public void setPage(Page page) { this.page = page; }

}
