/*
 * Public-field set of integer counters, each starting at zero, so a summary that is never filled
 * in reports zero for every count.
 */
package com.galnevia.process.mywork.vo;

public class SummaryVO
{
    public SummaryVO()
    {
    }
    public int noreadMail = 0;
    public int newtask = 0;
    public int starttask = 0;
    public int endtask = 0;
    public int nocompletetask = 0;
    public int allnocompletetask = 0;
    public int risk = 0;
    public int problem = 0;
    public int nocomplete = 0;
    public int dispose = 0;
    public int timesheetinfo = 0;
    public int timesheetflag = 0;
    public int change = 0;
    public int maintain = 0;
    public int bugs = 0;
    public int appendcount = 0;

}
