/*
 * Bundles one project's per-month defect figures for a page to read: project id and code,
 * principal name, two month strings and three double values. Nothing here derives one value from
 * another.
 */
package com.galnevia.process.system.vo;

/**
 * <p>
 * Title:Programe Name---------> 缺陷平均值VO类
 * 
 * </p>
 * <p>
 * Description:Functional Description---------> 用于JSP显示，将缺陷统计好的数据放入其中
 * 
 * </p>
 */
public class AverageOrderVO {

    /**
     * 项目ID
     */
    private int projectid;
    /**
     * 项目经理
     */
    private String principalName = "";
    /**
     * 月份
     */
    private String modifydate = "";
    
    /**
     * 严重缺陷
     */
    private double severiy;
    
    /**
     * 平均严重值
     */
    private double average;
    /**
     * 总缺陷数
     */
    private double sums;
    /**
     * 项目代码
     */
    private String projectCode="";
    /**
     * 时间
     */
    private String month = "";

    /**
     * 构造函数
     */
    public AverageOrderVO ( ) {

    }

    /**
     * month and modifydate are separate strings with no link between them; setting one leaves the
     * other as it was, empty by default.
     */
    public String getMonth ( ) {
        return month;
    }

    public void setMonth ( String month ) {
        this.month = month;
    }

    public String getProjectCode ( ) {
        return projectCode;
    }

    public void setProjectCode ( String projectCode ) {
        this.projectCode = projectCode;
    }

    /**
     * Returns only what setAverage stored; no method here computes it from severiy or sums, so
     * callers that update those must also set the average.
     */
    public double getAverage ( ) {
        return average;
    }

    public void setAverage ( double average ) {
        this.average = average;
    }

    public String getModifydate ( ) {
        return modifydate;
    }

    public void setModifydate ( String modifydate ) {
        this.modifydate = modifydate;
    }

    public String getPrincipalName ( ) {
        return principalName;
    }

    public void setPrincipalName ( String principalName ) {
        this.principalName = principalName;
    }

    public int getProjectid ( ) {
        return projectid;
    }

    public void setProjectid ( int projectid ) {
        this.projectid = projectid;
    }

    public double getSeveriy ( ) {
        return severiy;
    }

    public void setSeveriy ( double severiy ) {
        this.severiy = severiy;
    }

    /**
     * sums is a double, so a count stored here comes back as a floating value, for example 12
     * returns as 12.0.
     */
    public double getSums ( ) {
        return sums;
    }

    public void setSums ( double sums ) {
        this.sums = sums;
    }

    
}
