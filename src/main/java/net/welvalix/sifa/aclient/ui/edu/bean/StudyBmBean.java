/*
 * Serializable record of one study notice or training, built by a seventeen-argument constructor
 * and passed whole between the list and detail screens. Most fields have no setter and stay fixed.
 * Only the four status fields can change, so a screen can mark the row signed or enrolled in place
 * and the adapter shows the new state on its next redraw.
 */
package net.welvalix.sifa.aclient.ui.edu.bean;

import java.io.Serializable;

/**
 * 教育学习通知 / 职业技术培训的一行（studyBmActivity 列表，传给 StudyBmDetailActivity）。
 * 构造参数依次对应列表字段 ID, SUBJECT_ID, SHARE_ITEM, SHARE_TYPE_NAME, TEACHER, EFF_DATE, EXP_DATE, CLASSROOM,
 * CREATE_TIME, USER_NAME, SHARE_CONTENT, SIGNSTATUS, SIGNSTATUSNAME, STATUS, BMSTATUSNAME, XXYQ, XXYJ。
 */
public class StudyBmBean implements Serializable {
    /**
     * A fixed serial version keeps serialized rows readable across rebuilds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;          // 课程ID（查询附件）
    private String qsId;        // 签收/报名所用的课程编号
    private String name;        // 标题
    private String km;          // 类型（科目）
    private String teacher;     // 授课人
    private String startTime;   // 开始时间
    private String entTime;     // 结束时间
    private String address;     // 地点
    private String time;        // 发布时间
    private String person;      // 发布人
    private String content;     // 内容
    /**
     * Codes are compared with the string "1"; any other value, null included, reads as not done in
     * StudyBmAdapter.
     */
    private String signStatus;  // 签收状态 "0" 未签收 "1" 已签收
    private String signName;    // 签收状态名称
    private String bmType;      // 报名状态 "0" 未报名 "1" 已报名
    private String bmTypeName;  // 报名状态名称
    private String yq;          // 学习要求
    private String yj;          // 学习依据

    /**
     * All seventeen parameters are positional Strings; swapping neighbours such as startTime and
     * entTime compiles but shows swapped data.
     */
    public StudyBmBean(String id, String qsId, String name, String km, String teacher, String startTime,
                       String entTime, String address, String time, String person, String content,
                       String signStatus, String signName, String bmType, String bmTypeName, String yq, String yj) {
        this.id = id;
        this.qsId = qsId;
        this.name = name;
        this.km = km;
        this.teacher = teacher;
        this.startTime = startTime;
        this.entTime = entTime;
        this.address = address;
        this.time = time;
        this.person = person;
        this.content = content;
        this.signStatus = signStatus;
        this.signName = signName;
        this.bmType = bmType;
        this.bmTypeName = bmTypeName;
        this.yq = yq;
        this.yj = yj;
    }

    public String getId() { return id; }

    public String getQsId() { return qsId; }

    public String getName() { return name; }

    public String getKm() { return km; }

    public String getTeacher() { return teacher; }

    public String getStartTime() { return startTime; }

    public String getEntTime() { return entTime; }

    public String getAddress() { return address; }

    public String getTime() { return time; }

    public String getPerson() { return person; }

    public String getContent() { return content; }

    public String getSignStatus() { return signStatus; }

    /**
     * The status setters come in pairs: change the code and its display name together, since the
     * adapter picks the colour from the code but prints the name.
     */
    public void setSignStatus(String signStatus) { this.signStatus = signStatus; }

    public String getSignName() { return signName; }

    public void setSignName(String signName) { this.signName = signName; }

    public String getBmType() { return bmType; }

    public void setBmType(String bmType) { this.bmType = bmType; }

    public String getBmTypeName() { return bmTypeName; }

    public void setBmTypeName(String bmTypeName) { this.bmTypeName = bmTypeName; }

    public String getYq() { return yq; }

    public String getYj() { return yj; }
}
