package com.galnevia.process.timesheet.vo;

import java.util.List;

/**
 * One work log entry with its replies. The fields are package-private, so code in this package can
 * set them without going through the setters.
 */
public class WorkLogMsgVO {
    int workLogMsgID;//工作日志ID
    int projectID;//项目ID
    int userID;//用户ID
    String userName;//用户名称
    String noteDate;//工作时间
    String noteDateStr;//工作时间
    String noteContents;//日志内容
    /**
     * Set on its own and never derived from the reply list, so it can differ from that list's
     * size.
     */
    int replyCount;//回复条数
    /**
     * Kept as a plain string; nothing here parses or formats it.
     */
    String createdate;
    String createdateStr;
    /**
     * Raw List, so element types are not checked and readers must cast. It stays null until the
     * setter is called.
     */
    List workLogReplyMsgVOList;//回复列表
    
    /**
     * @return the createdateStr
     */
    public String getCreatedateStr() {
        return createdateStr;
    }
    /**
     * @param createdateStr the createdateStr to set
     */
    public void setCreatedateStr(String createdateStr) {
        this.createdateStr = createdateStr;
    }
    
    public String getCreatedate() {
        return createdate;
    }
    /**
     * @param createdate the createdate to set
     */
    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
    /**
     * @return the workLogReplyMsgVOList
     */
    public List getWorkLogReplyMsgVOList() {
        return workLogReplyMsgVOList;
    }
    /**
     * @param workLogReplyMsgVOList the workLogReplyMsgVOList to set
     */
    public void setWorkLogReplyMsgVOList(List workLogReplyMsgVOList) {
        this.workLogReplyMsgVOList = workLogReplyMsgVOList;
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
     * @return the projectID
     */
    public int getProjectID() {
        return projectID;
    }
    /**
     * @param projectID the projectID to set
     */
    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }
    /**
     * @return the userID
     */
    public int getUserID() {
        return userID;
    }
    /**
     * @param userID the userID to set
     */
    public void setUserID(int userID) {
        this.userID = userID;
    }
    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }
    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    /**
     * @return the noteDate
     */
    public String getNoteDate() {
        return noteDate;
    }
    /**
     * @param noteDate the noteDate to set
     */
    public void setNoteDate(String noteDate) {
        this.noteDate = noteDate;
    }
    /**
     * @return the noteDateStr
     */
    public String getNoteDateStr() {
        return noteDateStr;
    }
    /**
     * @param noteDateStr the noteDateStr to set
     */
    public void setNoteDateStr(String noteDateStr) {
        this.noteDateStr = noteDateStr;
    }
    /**
     * @return the noteContents
     */
    public String getNoteContents() {
        return noteContents;
    }
    /**
     * @param noteContents the noteContents to set
     */
    public void setNoteContents(String noteContents) {
        this.noteContents = noteContents;
    }
    /**
     * @return the replyCount
     */
    public int getReplyCount() {
        return replyCount;
    }
    /**
     * @param replyCount the replyCount to set
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
    
    
    
}
