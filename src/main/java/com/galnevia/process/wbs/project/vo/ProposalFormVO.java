/*
 * Holds the planning data of one proposal form: process and project ids, project type, planned
 * income, a corporate field, planned start date and remark, plus the date and user id of the last
 * change. Fields are private and reached only through getters and setters, which check nothing.
 */
package com.galnevia.process.wbs.project.vo;

public class ProposalFormVO
{
    private int processid;
    private int projectid;
    private int projecttype;
    private double planincome;
    private String plancorp;
    /**
     * Held as text, like modifydate; no date parsing or format check happens in this class.
     */
    private String planstartdate;
    private String remark;
    private String modifydate;
    private int modifyperson;
    
    public String getModifydate()
    {
        return modifydate;
    }
   
	 public void setModifydate(String modifydate)
    {
        this.modifydate = modifydate;
    }
    
    public int getModifyperson()
    {
        return modifyperson;
    }
    
    public void setModifyperson(int modifyperson)
    {
        this.modifyperson = modifyperson;
    }
    
    /**
     * Sets plancorp and remark to empty strings so they read "" before any setter runs.
     * planstartdate and modifydate stay null until set.
     */
    public ProposalFormVO()
    {
        plancorp="";
        remark="";
        
    }   

    public String getPlancorp()
    {
        return plancorp;
    }
    
    public void setPlancorp(String plancorp)
    {
        this.plancorp = plancorp;
    }
    
    public double getPlanincome()
    {
        return planincome;
    }
    
    public void setPlanincome(double planincome)
    {
        this.planincome = planincome;
    }
    
    public String getPlanstartdate()
    {
        return planstartdate;
    }
    
    public void setPlanstartdate(String planstartdate)
    {
        this.planstartdate = planstartdate;
    }
    
    public int getProcessid()
    {
        return processid;
    }
    
    public void setProcessid(int processid)
    {
        this.processid = processid;
    }
    
    public int getProjectid()
    {
        return projectid;
    }
    
    public void setProjectid(int projectid)
    {
        this.projectid = projectid;
    }
    
    public int getProjecttype()
    {
        return projecttype;
    }
    
    public void setProjecttype(int projecttype)
    {
        this.projecttype = projecttype;
    }
    
    public String getRemark()
    {
        return remark;
    }
    
    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
