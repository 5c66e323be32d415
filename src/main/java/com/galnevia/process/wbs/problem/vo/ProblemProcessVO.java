/*
 * A plain data holder for one handling step of a problem, tying a record ID and the ID of the
 * problem it belongs to to who handled it, when, and a remark. It has no logic: each field has a
 * getter and setter, the int fields start at 0 and the string fields start as null until set.
 */
package com.galnevia.process.wbs.problem.vo;

public class ProblemProcessVO {
    
    private int problemID;                //问题ID
    private int problemProcessID;         //问题处理过程ID
    private int processPersonID;          //处理人ID
    private String processPersonName;     //处理人 
    /**
     * Kept as text; the setter does no format or null checking.
     */
    private String processDate;           //处理日期
    private String remark;                //说明
    
    public int getProblemID() 
    {
        return problemID;
    }
    public void setProblemID(int problemID) 
    {
        this.problemID = problemID;
    }
    public int getProblemProcessID()
    {
        return problemProcessID;
    }
    public void setProblemProcessID(int problemProcessID) 
    {
        this.problemProcessID = problemProcessID;
    }
    public int getProcessPersonID() 
    {
        return processPersonID;
    }
    public void setProcessPersonID(int processPersonID) 
    {
        this.processPersonID = processPersonID;
    }
    public String getProcessPersonName() 
    {
        return processPersonName;
    }
    public void setProcessPersonName(String processPersonName) 
    {
        this.processPersonName = processPersonName;
    }
    public String getProcessDate()
    {
        return processDate;
    }
    public void setProcessDate(String processDate)
    {
        this.processDate = processDate;
    }
    public String getRemark() 
    {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
