package com.galnevia.process.wbs.financeReport.vo;

/**
 * Same key fields as MonthReportVO, with workload and manhour in place of the two budgets.
 */
public class PerformanceReportVO {
    private int projectID;
    private int fiscalyear;
    private int fiscalnumber;
    /**
     * Not built from fiscalyear and fiscalnumber here; callers keep it in step with them.
     */
    private String yearAddnumber ="";
    private double workload = 0;
    private double manhour = 0;
    /**
     * Stored as given; setting workload or manhour does not recompute it.
     */
    private double subtract = 0;
    /**
     * @return Returns the fiscalnumber.
     */
    public int getFiscalnumber() {
        return fiscalnumber;
    }
    /**
     * @param fiscalnumber The fiscalnumber to set.
     */
    public void setFiscalnumber(int fiscalnumber) {
        this.fiscalnumber = fiscalnumber;
    }
    /**
     * @return Returns the fiscalyear.
     */
    public int getFiscalyear() {
        return fiscalyear;
    }
    /**
     * @param fiscalyear The fiscalyear to set.
     */
    public void setFiscalyear(int fiscalyear) {
        this.fiscalyear = fiscalyear;
    }
    /**
     * @return Returns the manhour.
     */
    public double getManhour() {
        return manhour;
    }
    /**
     * @param manhour The manhour to set.
     */
    public void setManhour(double manhour) {
        this.manhour = manhour;
    }
    /**
     * @return Returns the projectID.
     */
    public int getProjectID() {
        return projectID;
    }
    /**
     * @param projectID The projectID to set.
     */
    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }
    /**
     * @return Returns the subtract.
     */
    public double getSubtract() {
        return subtract;
    }
    /**
     * @param subtract The subtract to set.
     */
    public void setSubtract(double subtract) {
        this.subtract = subtract;
    }
    /**
     * @return Returns the workload.
     */
    public double getWorkload() {
        return workload;
    }
    /**
     * @param workload The workload to set.
     */
    public void setWorkload(double workload) {
        this.workload = workload;
    }
    /**
     * @return Returns the yearAddnumber.
     */
    public String getYearAddnumber() {
        return yearAddnumber;
    }
    /**
     * @param yearAddnumber The yearAddnumber to set.
     */
    public void setYearAddnumber(String yearAddnumber) {
        this.yearAddnumber = yearAddnumber;
    }

}
