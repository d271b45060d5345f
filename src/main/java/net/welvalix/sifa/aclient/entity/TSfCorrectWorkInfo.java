/*
 * A Serializable holder for one assistance record, passed between screens as an intent extra. It
 * has only read-only getters, with no setters or constructor arguments.
 */
package net.welvalix.sifa.aclient.entity;

import java.io.Serializable;

/**
 * 帮扶记录（WorkInfoDetail 以 Serializable extra "tSfCorrectWorkInfo" 接收）：帮教类型代码、活动时间（yyyyMMdd…）、
 * 活动名称、矫正对象姓名、主题与内容。
 */
public class TSfCorrectWorkInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized extras readable across builds of this class, as
     * long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String correctWorkType;
    private String workTime;
    private String workInfoName;
    private String employeeFileName;
    private String theme;
    private String content;

    public String getCorrectWorkType() { return correctWorkType; }

    public String getWorkTime() { return workTime; }

    public String getWorkInfoName() { return workInfoName; }

    public String getEmployeeFileName() { return employeeFileName; }

    public String getTheme() { return theme; }

    public String getContent() { return content; }
}
