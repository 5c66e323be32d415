package com.galnevia.process.wbs.financeReport.vo;

/**
 * 项目工时报表
 */
public class PJ_ReportManhourVO {
    private String projectCode="";        //项目代号
    private String projectName="";        //项目名称
    /**
     * Year and month default to 0 until set, and no range is checked, so month may hold any int.
     */
    private int year ;                   //年
    private int month ;                 //月
    /**
     * Independent of year and month; setting those does not change this string.
     */
    private String reportTime="";        //时间
    /**
     * A float, unlike the double manhour in PerformanceReportVO, so it keeps only about seven
     * significant digits.
     */
    private float manhour ;                //工时
    /**
     * @return Returns the manhour.
     */
    public float getManhour() {
        return manhour;
    }
    /**
     * @param manhour The manhour to set.
     */
    public void setManhour(float manhour) {
        this.manhour = manhour;
    }
    /**
     * @return Returns the month.
     */
    public int getMonth() {
        return month;
    }
    /**
     * @param month The month to set.
     */
    public void setMonth(int month) {
        this.month = month;
    }
    /**
     * @return Returns the projectCode.
     */
    public String getProjectCode() {
        return projectCode;
    }
    /**
     * @param projectCode The projectCode to set.
     */
    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }
    /**
     * @return Returns the projectName.
     */
    public String getProjectName() {
        return projectName;
    }
    /**
     * @param projectName The projectName to set.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    /**
     * @return Returns the reportTime.
     */
    public String getReportTime() {
        return reportTime;
    }
    /**
     * @param reportTime The reportTime to set.
     */
    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }
    /**
     * @return Returns the year.
     */
    public int getYear() {
        return year;
    }
    /**
     * @param year The year to set.
     */
    public void setYear(int year) {
        this.year = year;
    }
}
