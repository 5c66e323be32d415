/*
 * Carries workload figures per task and user for a project as public fields: budgeted, planned and
 * actual work, load rate, completion percent, and actual duration and dates. The numbers start at
 * zero and the dates start null.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.Date;

public class TaskCountVO
{
    public TaskCountVO()
    {
    }
    
    public long projectId;
    public long taskId;
    public int userId;
    public double workInBudget=0;
    public double loadRate=0;
    public double planWorkload=0;
    public double completePercent=0;
    public double actualWorkLoad=0;
    public double actualDuration=0;
    public Date actualStartDate;
    public Date actualEndDate;  
    public String sequenceKey="";

}
