package com.lorroza.cus.client.pub.entity;

/** Reply of login: the JSON {code, msg, data: {...login fields}}. */
public class LogininfoList {
    private String code;
    private String msg;
    private Logininfo data;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public Logininfo getData() { return data; }

    public void setData(Logininfo data) { this.data = data; }

}
