/*
 * Wraps one StdTaskInfo and accumulates its planned work from StdMSPDayInfo day records, counting
 * a record when its taskid matches the task's or its sequencekey starts with the task's
 * sequencekey.
 */
package com.galnevia.report.standard.vo.work;

import com.galnevia.report.standard.vo.StdMSPDayInfo;
import com.galnevia.report.standard.vo.StdTaskInfo;

/**
 * StdRptTaskVO.java
 * 
 */
public class StdRptTaskVO {
	private StdTaskInfo taskinfo;
	private double basework = 0;
	
	public StdRptTaskVO(StdTaskInfo taskinfo){
		this.taskinfo =taskinfo;
	}
	
	/*
	 * 添加月预算
	 */
	public void addMonthWork(StdMSPDayInfo mspinfo){
		if(mspinfo.taskid == this.taskinfo.taskid){
	 		this.basework += mspinfo.basework;
	 	}else if(mspinfo!=null&& mspinfo.sequencekey!=null&&this.taskinfo!=null&&this.taskinfo.sequencekey!=null ){
	 		// The prefix test also collects work of records keyed under this task: a task keyed AB
	 		// takes records keyed AB or any key beginning with AB.
	 		if(mspinfo.sequencekey.startsWith(this.taskinfo.sequencekey)){
	 			this.basework += mspinfo.basework;	 			
	 		}
	 	}		
	 }	
	
	public double getPlanwork(){
		return this.basework;
	}
	
	public StdTaskInfo getTaskInfo(){
		return this.taskinfo;
	}
}
