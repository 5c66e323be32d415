/*
 * A plain data holder for one task row: identifiers, WBS code, name, parent link, workload
 * figures, scope strings, phase and subsystem numbers, and three permission flags, each read and
 * written through a getter and setter pair. Only getType computes anything: it parses the leading
 * segment of wbsCode into an int and ignores the stored type field, so wbsCode must hold a numeric
 * code before getType is called. The phases list starts empty and is replaced wholesale by
 * setPhases.
 */
package com.galnevia.process.wbs.matrix.bean;

import java.util.ArrayList;

public class Task {
    private long taskID;

    private long projectID;

    private String wbsCode;

    private String taskName;

    private long parentTaskID;

    private String description;

    private String modifyDate;

    private int modifyPerson;

    private int delFlag;

    private String sequenceKey;

    private double planWorkload;

    private double actualWorkload;

    private String scopeStatus;

    private String scopeType;

    private String scopePriority;

    private String scopeComplex;

    private long phaseid;

    private long subsystemid1;

    private long subsystemid2;

    private long unitnumber;

    private long assessver;

    /**
     * Starts as an empty list, so getPhases returns a non-null list until setPhases passes
     * something else; the raw type means element types are not checked.
     */
    private ArrayList phases = new ArrayList(0);
    /**
     * Written only by setType; getType does not read it.
     */
    private int type;

    /**
     * The three flags default to 1 for every new Task and change only through their setters.
     */
    private int isEdit = 1;

    private int isAdd = 1;

    private int isDel = 1;
    public int getIsAdd() {
        return isAdd;
    }
    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }
    public int getIsDel() {
        return isDel;
    }
    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }
    public int getIsEdit() {
        return isEdit;
    }
    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }
    public long getAssessver() {
        return assessver;
    }

    public void setAssessver(long assessver) {
        this.assessver = assessver;
    }

    public long getPhaseid() {
        return phaseid;
    }

    public void setPhaseid(long phaseid) {
        this.phaseid = phaseid;
    }

    public long getSubsystemid1() {
        return subsystemid1;
    }

    public void setSubsystemid1(long subsystemid1) {
        this.subsystemid1 = subsystemid1;
    }

    public long getSubsystemid2() {
        return subsystemid2;
    }

    public void setSubsystemid2(long subsystemid2) {
        this.subsystemid2 = subsystemid2;
    }

    public long getUnitnumber() {
        return unitnumber;
    }

    public void setUnitnumber(long unitnumber) {
        this.unitnumber = unitnumber;
    }

    // 取 WBS 编码的第一级作为类型
    public int getType() {
        // Takes the digits before the first dot, so "3.2.1" gives the substring "3" and returns 3,
        // while "12" has no dot and is parsed whole to 12. A null wbsCode throws
        // NullPointerException, and a code such as ".5" or "A.1" makes Integer.parseInt throw
        // NumberFormatException.
        if(this.wbsCode.indexOf(".") > -1){
            String wbscode1 = this.getWbsCode().substring(0, this.getWbsCode().indexOf("."));
            return Integer.parseInt(wbscode1);
        }
        return Integer.parseInt(wbsCode);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Leaves numeric fields at zero, strings null, phases empty and the three flags at 1.
     */
    public Task() {
        super();
    }

    public double getActualWorkload() {
        return actualWorkload;
    }

    public void setActualWorkload(double actualWorkload) {
        this.actualWorkload = actualWorkload;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public long getParentTaskID() {
        return parentTaskID;
    }

    public void setParentTaskID(long parentTaskID) {
        this.parentTaskID = parentTaskID;
    }

    public ArrayList getPhases() {
        return phases;
    }

    /**
     * Stores the caller's list reference instead of copying its elements, so later changes the
     * caller makes through that list are seen by this Task.
     */
    public void setPhases(ArrayList phases) {
        this.phases = phases;
    }

    public double getPlanWorkload() {
        return planWorkload;
    }

    public void setPlanWorkload(double planWorkload) {
        this.planWorkload = planWorkload;
    }

    public long getProjectID() {
        return projectID;
    }

    public void setProjectID(long projectID) {
        this.projectID = projectID;
    }

    public String getScopeComplex() {
        return scopeComplex;
    }

    public void setScopeComplex(String scopeComplex) {
        this.scopeComplex = scopeComplex;
    }

    public String getScopePriority() {
        return scopePriority;
    }

    public void setScopePriority(String scopePriority) {
        this.scopePriority = scopePriority;
    }

    public String getScopeStatus() {
        return scopeStatus;
    }

    public void setScopeStatus(String scopeStatus) {
        this.scopeStatus = scopeStatus;
    }

    public String getScopeType() {
        return scopeType;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
    }

    public String getSequenceKey() {
        return sequenceKey;
    }

    public void setSequenceKey(String sequenceKey) {
        this.sequenceKey = sequenceKey;
    }

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getWbsCode() {
        return wbsCode;
    }

    /**
     * Changing the code here also changes what getType returns, since the type is derived from it
     * on every call.
     */
    public void setWbsCode(String wbsCode) {
        this.wbsCode = wbsCode;
    }

}
