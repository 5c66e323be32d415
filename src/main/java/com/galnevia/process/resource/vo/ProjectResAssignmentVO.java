/*
 * A data holder with public fields for one resource assignment on a project. It records the
 * assigned user, a percentage and count, a status, and planned, modified, forecast and actual
 * start and end dates.
 */
package com.galnevia.process.resource.vo;

import java.util.Date;

public class ProjectResAssignmentVO {
    public long assignmentid;
    public int count;
    public double percent;
    public Date planstartdate;
    public Date planenddate;
    public int userid;
    public String name;
    public String employeecode;
    public String status;
    public int assignstatus;
    public String remark;
    public String resname; 
   
    public Date modifystartdate;
    public Date modifyenddate;
    public double modifypercent;
    public Date forecaststartdate;
    public Date forecastenddate;
    public Date actualstartdate;
    public Date actualenddate;
}
