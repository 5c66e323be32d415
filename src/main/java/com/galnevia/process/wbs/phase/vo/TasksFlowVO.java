package com.galnevia.process.wbs.phase.vo;

/**
 * Description:工作流程VO
 */
public class TasksFlowVO {

	//项目ID
    public int projectID;
    
    //阶段ID
    public int phaseID;
    
    //流程ID
    public int tsID;
    
    //流程名称
    public String tsname = "";
    
    //工作步骤名称
    public String stepname = "";
    
	//工作步骤负责人
    public String stepusername = ""; 
    
    //开始时间
    public String startdate = ""; 
    
    //完成时间
    public String enddate = ""; 
}
