/*
 * Carries a project's basic information as twenty String fields, each with a plain getter and
 * setter and no checks. Dates, percentages, status, description and the zhiShiDeng1 to zhiShiDeng4
 * values are all text, so any formatting or parsing is left to whoever fills or reads the bean.
 * Unset fields stay null.
 */
package com.galnevia.second.report.pjweek.bean;

/**
 * <p>项目的基本信息</p>
 */
public class ProjectBaseInfo {

    private String projectCode;
    private String projectName;
    private String deptName;
    /**
     * curphase is a plain string, separate from the CurrPhase bean; nothing in this class links
     * the two.
     */
    private String curphase;
    private String status;
    /**
     * The four zhiShiDeng fields are independent slots with identical accessors; nothing here
     * gives their numbers an order or relation.
     */
    private String zhiShiDeng1;
    private String zhiShiDeng2;
    private String zhiShiDeng3;
    private String zhiShiDeng4;
    /**
     * Start and end times come in plan and yuCe pairs; because all of them are strings, nothing
     * checks that an end falls after its start.
     */
    private String planStartTime;
    private String planEndTime;
    private String reportTime;
    private String yuCeStartTime;
    private String yuCeEndTime;
    private String projectMgr;
    /**
     * The getter and setter keep the planComppletePer spelling, so bean-property lookups must use
     * that exact name; NextWeekTask spells its own field planCompletePer.
     */
    private String planComppletePer;
    private String factCompletePer;
    private String projectDesc;
    /**
     * ddate and beginAndEnd are free text that sits beside the separate start and end fields;
     * nothing derives beginAndEnd from them or keeps them consistent.
     */
    private String ddate;
    private String beginAndEnd;

    public String getBeginAndEnd() {
        return beginAndEnd;
    }

    public void setBeginAndEnd(String beginAndEnd) {
        this.beginAndEnd = beginAndEnd;
    }

    public String getDdate() {
        return ddate;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getCurphase() {
        return curphase;
    }

    public void setCurphase(String curphase) {
        this.curphase = curphase;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public String getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(String planEndTime) {
        this.planEndTime = planEndTime;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getYuCeStartTime() {
        return yuCeStartTime;
    }

    public void setYuCeStartTime(String yuCeStartTime) {
        this.yuCeStartTime = yuCeStartTime;
    }

    public String getYuCeEndTime() {
        return yuCeEndTime;
    }

    public void setYuCeEndTime(String yuCeEndTime) {
        this.yuCeEndTime = yuCeEndTime;
    }

    public String getProjectMgr() {
        return projectMgr;
    }

    public void setProjectMgr(String projectMgr) {
        this.projectMgr = projectMgr;
    }

    public String getPlanComppletePer() {
        return planComppletePer;
    }

    public void setPlanComppletePer(String planComppletePer) {
        this.planComppletePer = planComppletePer;
    }

    public String getFactCompletePer() {
        return factCompletePer;
    }

    public void setFactCompletePer(String factCompletePer) {
        this.factCompletePer = factCompletePer;
    }

    public String getProjectDesc() {
        return projectDesc;
    }

    public void setProjectDesc(String projectDesc) {
        this.projectDesc = projectDesc;
    }

    public String getZhiShiDeng1() {
        return zhiShiDeng1;
    }

    public void setZhiShiDeng1(String zhiShiDeng1) {
        this.zhiShiDeng1 = zhiShiDeng1;
    }

    public String getZhiShiDeng2() {
        return zhiShiDeng2;
    }

    public void setZhiShiDeng2(String zhiShiDeng2) {
        this.zhiShiDeng2 = zhiShiDeng2;
    }

    public String getZhiShiDeng3() {
        return zhiShiDeng3;
    }

    public void setZhiShiDeng3(String zhiShiDeng3) {
        this.zhiShiDeng3 = zhiShiDeng3;
    }

    public String getZhiShiDeng4() {
        return zhiShiDeng4;
    }

    public void setZhiShiDeng4(String zhiShiDeng4) {
        this.zhiShiDeng4 = zhiShiDeng4;
    }
}
