/*
 * Immutable value object built in one constructor call. Its getters expose the stored fields
 * unchanged, and it has no setters.
 */
package net.welvalix.sifa.aclient.ui.question.bean;

/**
 * 教育学习测试列表的一张试卷：未测试（类型、发布时间）或已测试（得分、测试时间、是否合格）。课程类型 kcType 不显示。
 */
public class NetworkBean {
    private final String id;          // 试卷ID SJ_ID
    private final String createTime;  // 发布时间 CREATE_DATE
    private final String testTime;    // 测试时间 TEST_DATE
    private final String type;        // 类型 CS_TYPE_NAME
    private final String score;       // 得分 TOTAL_FRACTION
    private final String title;       // 课程名称 COURSE_NAME
    private final String pass;        // 是否合格 "1"/"0"
    private final String passDesc;    // 合格说明
    private final String subjectName; // 所属专题

    /**
     * Eight of the ten parameters are adjacent Strings. Swapping any two still compiles, so
     * callers must pass them in exactly this order.
     */
    public NetworkBean(String id, String createTime, String testTime, String type, String score, String title,
                       String kcType, String pass, String passDesc, String subjectName) {
        this.id = id;
        this.createTime = createTime;
        this.testTime = testTime;
        this.type = type;
        this.score = score;
        this.title = title;
        this.pass = pass;
        this.passDesc = passDesc;
        this.subjectName = subjectName;
    }

    public String getId() { return id; }

    public String getCreateTime() { return createTime; }

    public String getTestTime() { return testTime; }

    public String getType() { return type; }

    public String getScore() { return score; }

    public String getTitle() { return title; }

    public String getPass() { return pass; }

    public String getPassDesc() { return passDesc; }

    /**
     * Topic name, kept alongside the course title for display.
     */
    public String getSubjectName() { return subjectName; }
}
