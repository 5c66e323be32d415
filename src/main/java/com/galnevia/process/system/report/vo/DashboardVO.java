/*
 * Carries one dashboard entry for a report: dashboard and report ids, report name, URL,
 * description, an int report type and plain int position and sequence values, with no logic beyond
 * getters and setters.
 */
package com.galnevia.process.system.report.vo;

public class DashboardVO {
    private int dashboardID;

    private int rptID;

    private String rptName;

    private int position;

    private int sequence;

    private int rptType;

    private String rptUrl;

    private String description;

    /**
     * These are compile-time constants, so callers compiled against them embed -1 and -2 directly
     * and must be recompiled if the values change.
     */
    public static final int PRE_RPT = -1;

    public static final int CUS_RPT = -2;

    /**
     * Leaves int fields at 0 and string fields null until set.
     */
    public DashboardVO() {
    }

    public int getDashboardID() {
        return dashboardID;
    }

    public void setDashboardID(int dashboardID) {
        this.dashboardID = dashboardID;
    }

    public int getRptID() {
        return rptID;
    }

    public void setRptID(int rptID) {
        this.rptID = rptID;
    }

    public String getRptName() {
        return rptName;
    }

    public void setRptName(String rptName) {
        this.rptName = rptName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getRptType() {
        return rptType;
    }

    public void setRptType(int rptType) {
        this.rptType = rptType;
    }

    public String getRptUrl() {
        return rptUrl;
    }

    public void setRptUrl(String rptUrl) {
        this.rptUrl = rptUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
