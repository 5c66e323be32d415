/*
 * Holds one task row as nine String fields with plain accessors and is the shared base of
 * CurrWeekTask and NextWeekTask. Each subclass adds a single completion-percentage field. Values
 * are stored exactly as set and stay null until set.
 */
package com.galnevia.second.report.pjweek.bean;

/**
 * <p>项目周报任务</p>
 */
public class WeekTask {

    private String taskCode;       //活动编号
    /**
     * zhiShiDeng has no comment and is stored as given; unlike ProjectBaseInfo, this class has
     * only one such field.
     */
    private String zhiShiDeng;
    /**
     * All four times are strings, so nothing enforces that a start comes before its end.
     */
    private String planStartTime;//计划开始时间
    private String planEndTime;//计划完成时间
    private String factStartTime;//实际开始时间
    private String factEndTime;//实际完成时间
    private String resource;//主要资源
    /**
     * Only slampValue is kept here; there is no separate slamp field as in CurrPhase.
     */
    private String slampValue;//超期情况
    private String msg;//备注说明

    public String getZhiShiDeng() {
        return zhiShiDeng;
    }

    public void setZhiShiDeng(String zhiShiDeng) {
        this.zhiShiDeng = zhiShiDeng;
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

    public String getFactStartTime() {
        return factStartTime;
    }

    public void setFactStartTime(String factStartTime) {
        this.factStartTime = factStartTime;
    }

    public String getFactEndTime() {
        return factEndTime;
    }

    public void setFactEndTime(String factEndTime) {
        this.factEndTime = factEndTime;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }


    public void setSlampValue(String slampValue) {
        this.slampValue = slampValue;
    }

    public String getSlampValue() {
        return slampValue;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
