/*
 * Holds the state of one file upload: file name, path and size, bytes uploaded, rate, state flags,
 * timestamps, target URL and error details. Apart from equals and hashCode, every method is a
 * plain getter or setter with no validation. Identity is based only on cusName and taskType, so
 * two objects for the same customer and task type count as equal even when their ids, files or
 * progress differ. This matters when instances are kept in hash-based collections or looked up
 * with contains or remove.
 */
package com.lorroza.cus.client.pub.entity;

/**
 * 文件上传的信息
 */
public class FileTransferInfo {

    private String  id;
    private String  cusName;//客户姓名
    private String  taskType;
    private String  fileName;//文件名称
    private String  filePath;//文件路径
    /**
     * fileSize and upFileSize are primitive longs, so both read 0 until they are set.
     */
    private long    fileSize;//文件大小
    private long    upFileSize;//已经上传的大小
    private String transmissionRate;//当前速率
    private int     transferState;//传输状态
    /**
     * isActive and isComplete are int flags, and their is-prefixed getters return int rather than
     * boolean.
     */
    private int     isActive;//是否可用
    private int     isComplete;
    private String  completeDate;//完成时间
    private String  uploadURL;//上传url
    private String  sqlType;
    private String  sqlKey;
    private String  startDate;//开始时间
    private boolean isError;//是否出现了异常
    private String  errorMessage;


    public String getSqlKey() {
        return sqlKey;
    }

    public void setSqlKey(String sqlKey) {
        this.sqlKey = sqlKey;
    }

    public String getSqlType() {
        return sqlType;
    }

    public void setSqlType(String sqlType) {
        this.sqlType = sqlType;
    }

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public int getTransferState() {
        return transferState;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTransferState(int transferState) {
        this.transferState = transferState;
    }

    public String getUpfileType() {
        return upfileType;
    }

    public void setUpfileType(String upfileType) {
        this.upfileType = upfileType;
    }

    /**
     * Declared after the methods, but it is an ordinary field like the rest and starts as null.
     */
    private String upfileType;



    public String getTransmissionRate() {
        return transmissionRate;
    }

    public void setTransmissionRate(String transmissionRate) {
        this.transmissionRate = transmissionRate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getUpFileSize() {
        return upFileSize;
    }

    public void setUpFileSize(long upFileSize) {
        this.upFileSize = upFileSize;
    }

    public int isActive() {
        return isActive;
    }

    public void setActive(int active) {
        isActive = active;
    }

    public int isComplete() {
        return isComplete;
    }

    public void setComplete(int complete) {
        isComplete = complete;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public String getUploadURL() {
        return uploadURL;
    }

    public void setUploadURL(String uploadURL) {
        this.uploadURL = uploadURL;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31*(31+h(cusName))+h(taskType), with 0 for a null field, so
        // an object with both fields null hashes to 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cusName == null) ? 0 : cusName.hashCode());
        result = prime * result + ((taskType == null) ? 0 : taskType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The check uses getClass rather than instanceof, so a subclass instance is never equal to
        // a FileTransferInfo.
        if (getClass() != obj.getClass())
            return false;
        FileTransferInfo other = (FileTransferInfo) obj;
        // The comparison handles null: two null names match, but null and non-null do not.
        if (cusName == null) {
            if (other.cusName != null)
                return false;
        } else if (!cusName.equals(other.cusName))
            return false;
        if (taskType == null) {
            if (other.taskType != null)
                return false;
        } else if (!taskType.equals(other.taskType))
            return false;

        // Only cusName and taskType are compared, which keeps equals consistent with hashCode.
        return true;
    }
}
