/*
 * Tracks one user's work on one project task and derives how much of the task was completed in a
 * week. The setters parse numeric text, so null or non-numeric input throws. addWeekWork folds
 * later entries into one item, and calcWeekCP compares that item with the previous week's.
 */
package com.galnevia.report.resource.vo;

//按项目工作任务汇总工时数据对象类
public class UserTimesheetVO {
	private String userid;
	private String taskid;
	private String projectid;	
	private double completepercent = 0;	//本周完工百分比 
	private double remainwork = 0;	//剩余工作量
	private double work = 0;	//工作量
	private double weekcp = 0;	//周完成百分比
	
	public void setCompletepercent(String completepercent) {
		this.completepercent = Double.parseDouble(completepercent);
	}
	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}
	public void setRemainwork(String reminwork) {
		this.remainwork = Double.parseDouble(reminwork);
	}
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setWork(String work) {
		this.work = Double.parseDouble(work);
	}
	
	public double getWork(){
		return this.work;
	}
	
	//计算上周的完工百分比
	public double getLastCP(){
		double cpercent = 0;
		// A reported percentage wins. Otherwise it is derived from effort: work 6 with 14
		// remaining gives 30. With neither, the result is 0.
		if (completepercent>0) {
			cpercent = completepercent;
		} else if(remainwork>0){
			cpercent = work*100/(work+remainwork);
		}
		return cpercent;
	}
	public void addWeekWork(UserTimesheetVO item){
		// Work adds up while the percentage and the remaining work are replaced, so items must be
		// added in date order for the last values to hold.
		this.work += item.work;
		this.completepercent = item.completepercent;
		this.remainwork = item.remainwork;
	}
	//计算本周完工百分比
	public void calcWeekCP(UserTimesheetVO lastItem){
		//上周完工百分比
		double lastcp = lastItem.getLastCP();
		// A reported 50 against last week's 30 gives 20. Without a report, this week's work is
		// taken over the whole effort: last week 6, this week 4 and 10 remaining give 400/20 = 20.
		// With neither, last week's percentage is carried over.
		if(completepercent>0){
			weekcp = completepercent - lastcp;
		}else if(remainwork>0){
			weekcp = work*100/(lastItem.work + work + remainwork);
		}else{
			weekcp = lastcp;
		}
	}
	/**
	 * Stays 0 until calcWeekCP has run.
	 */
	public double getWeekCP(){
		return weekcp;
	}
	
	public String getProjectid() {
		return projectid;
	}
	public String getTaskid() {
		return taskid;
	}
	public String getUserid() {
		return userid;
	}
}
