/*
 * Immutable approval-menu entry set through the constructor; subCode is stored with no getter,
 * while name, code and level can be read back.
 */
package net.welvalix.sifa.aclient.sp.bean;

/**
 * 审批菜单的一项：标题（TITLE）、审批类别代码（ATTR_VALUE）、子代码（SUBCODE）和当前用户的审批级别（SPJB）。
 */
public class SpLiseBean {
    private String name;
    private String code;
    private String subCode;
    private String level;

    public SpLiseBean(String name, String code, String subCode, String level) {
        this.name = name;
        this.code = code;
        this.subCode = subCode;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLevel() {
        return level;
    }
}
