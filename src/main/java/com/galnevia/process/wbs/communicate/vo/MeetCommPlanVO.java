/*
 * Plain data holder for one meeting or communication plan record, passed between layers through
 * its getter and setter pairs. Its nine String fields start as empty strings, so their getters
 * return "" rather than null until a setter stores something else. Its four int fields start at 0.
 * None of the setters validate or convert their input, so any value, null included, is stored as
 * given. The related-plan ID ties one record to another record of the same kind by its plan ID.
 */
package com.galnevia.process.wbs.communicate.vo;

public class MeetCommPlanVO {
    /**
     * Identifies this plan record; relateCommID on another record points here.
     */
    private int meetCommID; //会议、沟通计划ID
    private String meetOrg="";  //会议组织
    private String meetHost="";  //主持人
    private String meetName="";  //会议、沟通主题
    private String meetContent="";  //内容
    /**
     * Kept as free text; nothing here parses or checks a date format, so callers decide the
     * layout.
     */
    private String meetDate="";  //会议、沟通日期
    /**
     * Both attendance fields are single strings rather than lists, so any separator between
     * several people is up to the code that fills them.
     */
    private String attendant="";  //参与人
    private String attendantPerson="";  //应到人员
    /**
     * Plain int with no allowed values defined or checked in this class; 0 until set.
     */
    private int type;     //类型
    /**
     * Holds another record's meetCommID; stays 0 when never set.
     */
    private int relateCommID; //关联会议、沟通计划id
    private int projectID;  //项目ID
    /**
     * Recorded separately from attendantPerson; nothing here derives it from the other two
     * attendance fields.
     */
    private String absent = ""; // 未到人员

    public String getAttendant() {
        return attendant;
    }

    public String getAttendantPerson() {
        return attendantPerson;
    }

    public int getMeetCommID() {
        return meetCommID;
    }

    public String getMeetContent() {
        return meetContent;
    }

    public String getMeetDate() {
        return meetDate;
    }

    public String getMeetHost() {
        return meetHost;
    }

    public String getMeetName() {
        return meetName;
    }

    public String getMeetOrg() {
        return meetOrg;
    }

    public int getProjectID() {
        return projectID;
    }

    public int getRelateCommID() {
        return relateCommID;
    }

    public int getType() {
        return type;
    }

    /**
     * Setters store the argument as is; passing null replaces the "" default, and the matching
     * getter then returns null.
     */
    public void setAttendant(String attendant) {
        this.attendant = attendant;
    }

    public void setAttendantPerson(String attendantPerson) {
        this.attendantPerson = attendantPerson;
    }

    public void setMeetCommID(int meetCommID) {
        this.meetCommID = meetCommID;
    }

    public void setMeetContent(String meetContent) {
        this.meetContent = meetContent;
    }

    public void setMeetDate(String meetDate) {
        this.meetDate = meetDate;
    }

    public void setMeetHost(String meetHost) {
        this.meetHost = meetHost;
    }

    public void setMeetName(String meetName) {
        this.meetName = meetName;
    }

    public void setMeetOrg(String meetOrg) {
        this.meetOrg = meetOrg;
    }

    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    public void setRelateCommID(int relateCommID) {
        this.relateCommID = relateCommID;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAbsent() {
        return absent;
    }

    public void setAbsent(String absent) {
        this.absent = absent;
    }
}
