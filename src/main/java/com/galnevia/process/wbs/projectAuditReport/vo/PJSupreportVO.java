/*
 * Holds the header of one project quality audit report: id, name, date, the executing and
 * supervising people by id and name, two defect rates and the project id. The service sends it out
 * under "pjSupreportVO" and reads it back from that same key on save.
 */
package com.galnevia.process.wbs.projectAuditReport.vo;

/**
 * 项目质量审计表
 */
public class PJSupreportVO {
    private int supreportid; // 审计报告编号
    private String reportname = ""; // 审计报告名称
    /**
     * Both people are stored twice, as an id and as a display name, and the two values are set
     * separately with nothing keeping them in step.
     */
    private int supervisor; // 审计执行人编号
    private String supervisorName = ""; // 审计执行人名字
    private int supervise; // 审计监督人编号
    private String superviseName = ""; // 审计监督人名字
    /**
     * Stored as a String, not a date type. When an existing report is copied, the service clears
     * this field and reportname to "" and replaces supreportid with the new id.
     */
    private String modifydate = ""; // 审计日期
    /**
     * Both rates are doubles and start at 0.0 when not set.
     */
    private double bugrate; // 累计修复缺陷率
    private double wrapmod; // 包装过程修复缺陷率
    private int projectid; // 项目编号

    
    public double getBugrate() {
        return bugrate;
    }

    
    public void setBugrate(double bugrate) {
        this.bugrate = bugrate;
    }

    
    public String getModifydate() {
        return modifydate;
    }

    
    public void setModifydate(String modifydate) {
        this.modifydate = modifydate;
    }

    
    public int getProjectid() {
        return projectid;
    }

    
    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    
    public String getReportname() {
        return reportname;
    }

    
    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    
    public int getSupervise() {
        return supervise;
    }

    
    public void setSupervise(int supervise) {
        this.supervise = supervise;
    }

    
    public String getSuperviseName() {
        return superviseName;
    }

    
    public void setSuperviseName(String superviseName) {
        this.superviseName = superviseName;
    }

    
    public int getSupervisor() {
        return supervisor;
    }

    
    public void setSupervisor(int supervisor) {
        this.supervisor = supervisor;
    }

    
    public String getSupervisorName() {
        return supervisorName;
    }

    
    public void setSupervisorName(String supervisorName) {
        this.supervisorName = supervisorName;
    }

    
    public int getSupreportid() {
        return supreportid;
    }

    
    public void setSupreportid(int supreportid) {
        this.supreportid = supreportid;
    }

    
    public double getWrapmod() {
        return wrapmod;
    }

    
    public void setWrapmod(double wrapmod) {
        this.wrapmod = wrapmod;
    }

}
