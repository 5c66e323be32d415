/*
 * Plain data holder for one report or document communication plan record, moved between layers
 * through get and set pairs. It records who supplies a document, who receives it, its name and
 * content, a date string, a type code, a related record ID and the owning project ID. Its eight
 * String fields default to "" and its four ints to 0. No setter checks or transforms its input.
 */
package com.galnevia.process.wbs.communicate.vo;

public class ReportCommPlanVO {
    /**
     * Identifies this record; relatereportcommid on another record refers to this value.
     */
    private int reportCommID; //报告通讯ID
    private String supplyCorp="";  //供应方单位
    private String responsePerson="";  //负责人
    private String fileName="";  //文档名称
    private String fileContent="";  //文档内容
    /**
     * Stored as an unparsed string; no date format is enforced here.
     */
    private String supplyDate="";  //日期
    private String receiveCorp="";  //接受方单位
    private String receivePerson="";  //接受者
    /**
     * Int code with no values defined or checked in this class.
     */
    private int type;     //类型
    /**
     * Lower-case name; its accessors are getRelatereportcommid and setRelatereportcommid, so code
     * that reaches it by bean property name must use relatereportcommid exactly.
     */
    private int relatereportcommid; //关联报告通讯计划id
    private int projectID;  //项目ID
    /**
     * Defaults to "" like the other text fields, so an unset remark reads as empty, not null.
     */
    private String remark = ""; //备注

    public String getFileContent() {
        return fileContent;
    }

    /**
     * Like every setter here, stores the given reference directly, null included.
     */
    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getProjectID() {
        return projectID;
    }

    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    public String getReceiveCorp() {
        return receiveCorp;
    }

    public void setReceiveCorp(String receiveCorp) {
        this.receiveCorp = receiveCorp;
    }

    public String getReceivePerson() {
        return receivePerson;
    }

    public void setReceivePerson(String receivePerson) {
        this.receivePerson = receivePerson;
    }

    public int getRelatereportcommid() {
        return relatereportcommid;
    }

    public void setRelatereportcommid(int relatereportcommid) {
        this.relatereportcommid = relatereportcommid;
    }

    public int getReportCommID() {
        return reportCommID;
    }

    public void setReportCommID(int reportCommID) {
        this.reportCommID = reportCommID;
    }

    public String getResponsePerson() {
        return responsePerson;
    }

    public void setResponsePerson(String responsePerson) {
        this.responsePerson = responsePerson;
    }

    public String getSupplyCorp() {
        return supplyCorp;
    }

    public void setSupplyCorp(String supplyCorp) {
        this.supplyCorp = supplyCorp;
    }

    public String getSupplyDate() {
        return supplyDate;
    }

    public void setSupplyDate(String supplyDate) {
        this.supplyDate = supplyDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
