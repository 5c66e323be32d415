package com.galnevia.process.timesheet.vo;

/**
 * One reply to a work log entry. workLogMsgID holds the key of the entry being replied to. The
 * fields are package-private.
 */
public class WorkLogReplyMsgVO {
    int workLogReplyMsgID;//回复ID
    int workLogMsgID;//日志主键ID
    int replyUserID;//回复人员ID
    String replyUserName;//回复人员名称
    /**
     * Kept as a string; nothing here parses it, so its format is whatever the filler supplies.
     */
    String replyDate;//回复时间
    String replyContents;//回复内容
    /**
     * Free string with no rule applied in this class.
     */
    String replyFlag;
    
    /**
     * @return the workLogReplyMsgID
     */
    public int getWorkLogReplyMsgID() {
        return workLogReplyMsgID;
    }
    /**
     * @param workLogReplyMsgID the workLogReplyMsgID to set
     */
    public void setWorkLogReplyMsgID(int workLogReplyMsgID) {
        this.workLogReplyMsgID = workLogReplyMsgID;
    }
    /**
     * @return the workLogMsgID
     */
    public int getWorkLogMsgID() {
        return workLogMsgID;
    }
    /**
     * @param workLogMsgID the workLogMsgID to set
     */
    public void setWorkLogMsgID(int workLogMsgID) {
        this.workLogMsgID = workLogMsgID;
    }
    /**
     * @return the replyUserID
     */
    public int getReplyUserID() {
        return replyUserID;
    }
    /**
     * @param replyUserID the replyUserID to set
     */
    public void setReplyUserID(int replyUserID) {
        this.replyUserID = replyUserID;
    }
    /**
     * @return the replyUserName
     */
    public String getReplyUserName() {
        return replyUserName;
    }
    /**
     * @param replyUserName the replyUserName to set
     */
    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }
    /**
     * @return the replyDate
     */
    public String getReplyDate() {
        return replyDate;
    }
    /**
     * @param replyDate the replyDate to set
     */
    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }
    /**
     * @return the replyContents
     */
    public String getReplyContents() {
        return replyContents;
    }
    /**
     * @param replyContents the replyContents to set
     */
    public void setReplyContents(String replyContents) {
        this.replyContents = replyContents;
    }
    public String getReplyFlag() {
        return replyFlag;
    }
    public void setReplyFlag(String replyFlag) {
        this.replyFlag = replyFlag;
    }
  
    
}
