/*
 * Serializable person row for the face-collection list, so it can be passed in an Intent. Only
 * fileCount has a setter; the other fields stay fixed, letting screens flip a row between
 * collected and not collected without reloading the list.
 */
package net.welvalix.sifa.aclient.ui.face.bean;

import java.io.Serializable;

/**
 * 人脸采集列表的一行（SF_CLIENT_PKS.QUERY_JZ_LIST 返回的一条人员记录）。
 * fileCount 为该人员已采集的人脸文件数，大于 0 表示已采集：点击进入人脸信息，否则进入人脸采集。
 */
public class FaceListBean implements Serializable {
    private int fileCount;//已采集人脸数 FILECOUNT
    private String departmentName;//所属司法所 DEPARTMENTNAME
    private String userId;//人员id USER_ID，即人脸库中的 user_id
    private String userName;//人员姓名 USER_INFO，即人脸库中的 user_info
    private String groupId;//人脸库分组 GROUP_ID
    private String terminalCode;//手机号 TERMINALCODE

    /**
     * 参数顺序与服务器字段顺序一致：FILECOUNT, DEPARTMENTNAME, USER_ID, USER_INFO, GROUP_ID, TERMINALCODE
     */
    public FaceListBean(int fileCount, String departmentName, String userId, String userName, String groupId, String terminalCode) {
        this.fileCount = fileCount;
        this.departmentName = departmentName;
        this.userId = userId;
        this.userName = userName;
        this.groupId = groupId;
        this.terminalCode = terminalCode;
    }

    public int getFileCount() {
        return fileCount;
    }

    /**
     * 采集成功后置 1、删除人脸后置 0，决定下次点击进入哪个界面。
     */
    public void setFileCount(int fileCount) {
        // Any value above 0 shows as collected in UserFaceListAdapter.
        this.fileCount = fileCount;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTerminalCode() {
        return terminalCode;
    }
}
