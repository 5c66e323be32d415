/*
 * Holds one characteristic value of a project: the characteristic id, the value as a string, an
 * int or a date-time string, a value id, a remark, and who modified it and when. Each private
 * field has a plain getter and setter.
 */
package com.galnevia.process.wbs.project.vo;

public class ProjectCharacVO {
    
    /**
     * projectID is a long here, while the form classes in this package keep project ids as int.
     */
    private long projectID;
    private int characID;
    /**
     * String fields start as empty strings and int fields as 0; none of the setters check or
     * convert their input.
     */
    private String stringValue = "";
    private int intValue;
    private int modifyPerson;
    private String remark = "";
    /**
     * The date-time value and modify date are kept as text, not Date objects, so their format is
     * whatever the caller supplies.
     */
    private String dateTimeValue = "";
    private String modifyDate = "";
    private String characValueID = "";
    
    public ProjectCharacVO() {
    }
    
    public long getProjectID() {
        return projectID;
    }
    
    public void setProjectID(long projectID) {
        this.projectID = projectID;
    }
    
    public int getCharacID() {
        return characID;
    }
    
    public void setCharacID(int characID) {
        this.characID = characID;
    }
    
    public String getStringValue() {
        return stringValue;
    }
    
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
    
    public int getIntValue() {
        return intValue;
    }
    
    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }
    
    public String getDateTimeValue() {
        return dateTimeValue;
    }
    
    public void setDateTimeValue(String dateTimeValue) {
        this.dateTimeValue = dateTimeValue;
    }
    
    public String getCharacValueID() {
        return characValueID;
    }
    
    public void setCharacValueID(String characValueID) {
        this.characValueID = characValueID;
    }
    
    public String getModifyDate() {
        return modifyDate;
    }
    
    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }
    
    public int getModifyPerson() {
        return modifyPerson;
    }
    
    public void setModifyPerson(int modifyPerson) {
        this.modifyPerson = modifyPerson;
    }
    
    public String getRemark() {
        return remark;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
