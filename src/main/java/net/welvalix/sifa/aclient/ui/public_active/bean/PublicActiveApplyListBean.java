/*
 * Mutable, Serializable holder of five String fields with plain getters and setters. No
 * serialVersionUID is declared, so Java derives one from the class shape, and changing the fields
 * changes it. This matters only for serialized copies kept across builds.
 */
package net.welvalix.sifa.aclient.ui.public_active.bean;

import java.io.Serializable;

/**
 * 可申请的公益活动基地：ID、名称、联系人、联系电话与地址。作为 Intent 的 "data" 交给 ActiveApplyActivity。
 */
public class PublicActiveApplyListBean implements Serializable {
    private String id;
    private String title;
    private String name;
    /**
     * Stored as text, so leading zeros and symbols in the number are kept.
     */
    private String mobile;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
