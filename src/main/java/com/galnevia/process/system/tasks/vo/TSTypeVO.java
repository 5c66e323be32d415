/*
 * Mutable holder for one task-schedule type: an integer id and flag, plus a code, name, remark and
 * two action strings, reached through plain getters and setters.
 */
package com.galnevia.process.system.tasks.vo;

public class TSTypeVO {//任务计划类型VO
	private int tstypeid;
	private String tscode="";
	/**
	 * The field is capitalized, so setRemark assigns it without this because the parameter differs
	 * only in case.
	 */
	private String Remark="";
	private String tsname="";
	private String tsaction="";
	private String staction="";//查询action
	
	/**
	 * flag is 0 until set; nothing here limits its values.
	 */
	private int flag;
	
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getTsaction() {
		return tsaction;
	}
	public void setTsaction(String tsaction) {
		this.tsaction = tsaction;
	}
	public String getTscode() {
		return tscode;
	}
	public void setTscode(String tscode) {
		this.tscode = tscode;
	}
	public String getTsname() {
		return tsname;
	}
	public void setTsname(String tsname) {
		this.tsname = tsname;
	}
	public int getTstypeid() {
		return tstypeid;
	}
	public void setTstypeid(int tstypeid) {
		this.tstypeid = tstypeid;
	}
	public String getStaction() {
		return staction;
	}
	public void setStaction(String staction) {
		this.staction = staction;
	}
	
	
}
