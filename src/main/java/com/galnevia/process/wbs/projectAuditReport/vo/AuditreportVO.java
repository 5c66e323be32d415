/*
 * Holds one row of the monthly audit statistics for a project: its number and name, an integer
 * count for each process area, a process execution proportion, the audit id and a list of per-step
 * counts. It has only plain getters and setters, and nothing is computed here.
 */
package com.galnevia.process.wbs.projectAuditReport.vo;

import java.util.List;

/**
 * 项目审计报告统计vo
 */
public class AuditreportVO {

	private String projectnumber = "";// 项目编号
	private String projectname = "";// 项目名称
	private int process;// 工作过程清单
	/**
	 * The only floating-point figure here; the other area fields are whole-number counts.
	 */
	private double proportion;// 过程执行率
	private int prepare;// 过程准备
	private int start;// 项目启动
	private int carryout;// 实施过程
	private int result;// 结果输出
	private int risk;// 风险管理
	private int problem;// 问题升级问题
	private int change;// 变更管理
	private int communicate;// 沟通效果
	private int accident;// 意外事故
	private int cust;// 客户满意
	private int supreportid;// 审计编号

	/**
	 * Holds a raw List of per-step counts and stays null until setStepcount is called, unlike the
	 * two String fields, which start as "".
	 */
	private List stepcount;// 每个步骤计数

	public int getSupreportid() {
		return supreportid;
	}

	public void setSupreportid(int supreportid) {
		this.supreportid = supreportid;
	}

	public int getAccident() {
		return accident;
	}

	public void setAccident(int accident) {
		this.accident = accident;
	}

	public int getCarryout() {
		return carryout;
	}

	public void setCarryout(int carryout) {
		this.carryout = carryout;
	}

	public int getChange() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}

	public int getCommunicate() {
		return communicate;
	}

	public void setCommunicate(int communicate) {
		this.communicate = communicate;
	}

	public int getCust() {
		return cust;
	}

	public void setCust(int cust) {
		this.cust = cust;
	}

	public int getPrepare() {
		return prepare;
	}

	public void setPrepare(int prepare) {
		this.prepare = prepare;
	}

	public int getProblem() {
		return problem;
	}

	public void setProblem(int problem) {
		this.problem = problem;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getProjectnumber() {
		return projectnumber;
	}

	public void setProjectnumber(String projectnumber) {
		this.projectnumber = projectnumber;
	}

	public double getProportion() {
		return proportion;
	}

	public void setProportion(double proportion) {
		this.proportion = proportion;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getRisk() {
		return risk;
	}

	public void setRisk(int risk) {
		this.risk = risk;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public List getStepcount() {
		return stepcount;
	}

	public void setStepcount(List stepcount) {
		this.stepcount = stepcount;
	}

}
