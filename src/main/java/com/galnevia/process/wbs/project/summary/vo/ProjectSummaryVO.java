/*
 * Holds the figures shown for one project's summary: identity fields, risk and problem counts,
 * plan, baseline and actual dates, durations, workloads, budgets, completion percentages and an
 * ordered list of process steps. Most values are kept as strings so they can go straight to a
 * page. Two static maps turn status codes and project-type codes into image file names, and a
 * static XML template marks the progress value with the placeholder _cv_ for a two-colour band.
 * Callers fill the fields through setters or package access, then call compute4PjPlan to get day
 * gaps between plan end dates and compute4Completepercent to get duration and workload
 * percentages. Both methods read fields that must already be set, and return "0" when a needed
 * input is null.
 */
package com.galnevia.process.wbs.project.summary.vo;

import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.process.wbs.assess.vo.AssessSummaryVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Instances are mutable holders with no synchronisation. The public fields weekremark,
 * indicatorXMLs and assessvo can be read and replaced directly, without going through accessors.
 */
public class ProjectSummaryVO {

	/* 项目由BUSINESS层根据预警灯情况赋予的状态，及对多页面可视化表征的控制Map
	 */
	public static Map indicator2Image = new HashMap();
	static {
		// These maps are static and public, so every instance shares them, and any change made
		// through them is seen everywhere. The keys are strings, so a numeric status must be
		// turned into its text form before lookup, and a code with no entry gives null from
		// HashMap.get.
		indicator2Image.put("0", "greenPoint.gif");
		indicator2Image.put("1", "yellowPoint.gif");
		indicator2Image.put("2", "redPoint.gif");
		indicator2Image.put("3", "grayPoint.gif");
	};

	/*
	 * 项目额图标管理，根据项目类别从Map中找到
	 */
	public static Map projecttypeImage = new HashMap();
	static {

		// 内部
		projecttypeImage.put("0", "type0.gif");
		// 外部
		projecttypeImage.put("1", "type1.gif");

		// 研发（外部）
		projecttypeImage.put("3", "type3.gif");
		// 开发（外部）
		projecttypeImage.put("4", "type4.gif");
	};

	/*
	 * 项目进度百分数外观管理，使用_cv_替换
	 */
	final static StringBuffer completepercentBand = new StringBuffer(
			"<ColorBand curVal=\"_cv_\" curTxt=\"_cv_%\" showLine=\"False\" showVal=\"False\">")
			.append("<Bands>").append(
					"<Band Color=\"Blue\" minVal=\"0\" maxVal=\"_cv_\" />")
			.append(
					"<Band Color=\"Gray\" minVal=\"_cv_\" maxVal=\"100\" />")
			.append("</Bands>").append("</ColorBand>");

	/**
	 * 项目ID
	 */
	private int projectId;

	/**
	 * The string fields that start as "" return an empty string, not null, from their getters
	 * until a setter changes them.
	 */
	private String projectName = "";

	private String dptName = "";

	/**
	 * 项目状态
	 */
	private String projectstatus = "";

	/**
	 * EV百分比
	 */
	private String evtoString = "";

	/**
	 * PV百分比
	 */
	private String pvtoString = "";

	/**
	 * 实际完成百分比
	 */
	private String percenttoString = "";

	/**
	 * 项目编码
	 */
	private String projectcode = "";

	/**
	 * 上级项目ID
	 */
	private int parentID;

	/**
	 * 项目类别ID
	 */
	private int typeID;

	/**
	 * 项目种类ID
	 */
	private int projecttype;

	/**
	 * 从风险的菜单项进入时，红灯风险的数量
	 */
	private int nopercentred;

	/**
	 * 从风险的菜单项进入时，黄灯风险的数量
	 */
	private int nopercentyellow;

	/**
	 * 从风险的菜单项进入时，绿灯风险的数量
	 */
	private int nopercentgreen;

	/**
	 * Stored and returned as given. No code in this class derives it from, or checks it against,
	 * the three colour counts above it.
	 */
	private int nopercent;

	/**
	 * 非风险的菜单项进入时，红灯风险的数量
	 */
	private int percentred;

	/**
	 * 非风险的菜单项进入时，黄灯风险的数量
	 */
	private int percentyellow;

	/**
	 * 非风险的菜单项进入时，绿灯风险的数量
	 */
	private int percentgreen;

	/**
	 * Like nopercent, this is only set and read through its accessors, and no method here sums
	 * percentred, percentyellow and percentgreen into it.
	 */
	private int percent;

	/**
	 * 初始项目计划完成日期
	 */
	private String fistplanenddate = "";

	/** 基准项目计划完成日期 */
	private String baseplanenddate = "";

	/**
	 * 当前项目计划完成日期
	 */
	private String preplanenddage = "";

	/**
	 * 初始计划与当前计划相差的天数
	 */
	private String firtdates;

	/**
	 * 基准计划与当前计划相差的天数
	 */
	private String predates;

	/**
	 * 当前在近7天内添加的风险的数量
	 */
	private int addrisk7;

	/**
	 * 当前在近30天内添加的风险的数量
	 */
	private int addrisk30;

	/**
	 * 当前在近7天内关闭的风险的数量
	 */
	private int closerisk7;

	/**
	 * 当前在近30天内关闭的风险的数量
	 */
	private int closerisk30;

	/**
	 *未关闭的风险数量
	 */
	private int nocloserisk;

	/**
	 * 当前在近7天内添加的问题的数量
	 */
	private int addproblem7;

	/**
	 * 当前在近30天内添加的问题的数量
	 */
	private int addproblem30;

	/**
	 * 当前在近7天内关闭的问题的数量
	 */
	private int closeproblem7;

	/**
	 * 当前在近30天内关闭的问题的数量
	 */
	private int closeproblem30;

	/**
	 * 未关闭的问题数量
	 */
	private int nocloseproblem;

	/**
	 * PV的XML
	 */
	private String pvXml = "";

	/**
	 * EV的XML
	 */
	private String evXml = "";

	/**
	 * 进度百分比的XML
	 */
	private String percentXml = "";

	/**
	 * 过程的名称
	 */
	private String processname = "";

	/**
	 * 过程的类型
	 */
	private String processtype = "";

	/**
	 * 过程的状态
	 */
	private String status = "";

	/**
	 * Starts as "" like the other step fields, so it reads as empty rather than null before it is
	 * set.
	 */
	private String stepusername = "";

	/**
	 * 步骤的意见
	 */
	private String stepremark = "";

	/**
	 * 项目所需流程数
	 */
	private int process;

	/**
	 * 新增二级计划
	 */
	private int addsecondpf;

	/**
	 * 新增二级项目
	 */
	private int addsecondpj;

	/**
	 * 新增计划
	 */
	private int addpf;

	/**
	 * 新增项目
	 */
	private int addpj;

	/**
	 * 新增项目阶段
	 */
	private int addpy;

	/**
	 * These totals are separate from the 7-day and 30-day counts declared above. Nothing in this
	 * class computes one from the other.
	 */
	private int addproblem;

	private int addrisk;

	/**
	 * 新增变更
	 */
	private int addchange;

	/**
	 * Set and read only through setAddflow and getAddflow.
	 */
	private int addflow;

	/**
	 * 查询资源的请求数量
	 */
	private int addresource;

	/**
	 * 项目状态 添加备注的集合
	 */
	public Hashtable weekremark = new Hashtable();

	/**
	 * Starts as an empty list, so getProjectlist returns non-null until setProjectlist is called.
	 * That setter stores whatever reference it is given, null included.
	 */
	private ArrayList projectlist = new ArrayList();

	private List msglist = new ArrayList();

	/**
	 * These four maps have no initialiser and stay null until their setters run. Code that reads
	 * them must handle a null result from the getters.
	 */
	Map indicators;
	Map indicatorvars;
	Map indicatordescs;
	Map cfgIndicators;

	/**
	 * EV VS PV 的列表
	 */
	private ArrayList indicator = new ArrayList();

	/**
	 * 为每个预警指标Get一个View，提供预警指标可视化展示
	 */
	public Map indicatorXMLs = new HashMap();

	/**
	 * 项目流程
	 */
	private List steplist = new ArrayList();

	/**
	 * Only planenddate is parsed by code in this class: it is the first operand in both
	 * subtractions in compute4PjPlan. The other five dates are stored and returned unchanged.
	 */
	String actualstartdate;
	String actualenddate;
	String planstartdate;
	String planenddate;
	String hisplanstartdate;
	String hisplanenddate;

	/**
	 * Each instance creates its own AssessSummaryVO when it is built. Because the field is public,
	 * callers may swap it for another object.
	 */
	public AssessSummaryVO assessvo = new AssessSummaryVO();

	String startdate4planMinusHis;

	String enddate4planMinusHis;

	/**
	 * No setter exists for plantimelimit, so only code in this package can assign it.
	 * compute4Completepercent divides by it, and the zero guard there is a string comparison, so
	 * only the exact text "0" counts as zero.
	 */
	String plantimelimit;
	/**
	 * Serves as the divisor for workloadcompletepercent, under the same null, "" and "0" guard as
	 * plantimelimit.
	 */
	String planworkload;

	String histimelimit;
	String hisplanworkload;

	/**
	 * Serves as the dividend in compute4Completepercent. Null gives a result of "0", but any
	 * non-numeric text, including "", makes Double.parseDouble throw NumberFormatException.
	 */
	String actualtimelimit;
	String actualworkload;

	String timelimit4planMinusAct;
	String workload4planMinusAct;

	String budget04planMinusAct;
	String budget14planMinusAct;

	/**
	 * The three budget pairs, plan, actual and historical, are held as strings. No method in this
	 * class does arithmetic on them.
	 */
	String budget0;
	String budget1;

	String actualbudget0;
	String actualbudget1;

	String hisbudget0;
	String hisbudget1;
	
	/** 工期进度比例 */
	String timelimitcompletepercent;
	
	/** 工作量进度比例 */
	String workloadcompletepercent;
	
	/** 里程碑任务进度比例 */
	String milestonecompletepercent;
	
	/** 可交付任务进度比例 */
	String deliverycompletepercent;	
	
	/** 任务范围进度比例 */
	String taskscopecompletepercent;	

	public String getDptName() {
		return dptName;
	}

	public void setDptName(String dptName) {
		this.dptName = dptName;
	}

	/**
	 * Returns the stored reference, not a copy, so changes a caller makes to the map show through
	 * this object.
	 */
	public Map getIndicators() {
		return indicators;
	}

	public void setIndicators(Map indicators) {
		this.indicators = indicators;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public Map getCfgIndicators() {
		return cfgIndicators;
	}

	public void setCfgIndicators(Map cfgIndicators) {
		this.cfgIndicators = cfgIndicators;
	}

	/**
	 * Both results subtract an earlier end date from planenddate, so a positive value means the
	 * current plan ends later. For example, if planenddate is ten days after fistplanenddate,
	 * firtdates becomes "10". preplanenddage is not read here. Because fistplanenddate and
	 * baseplanenddate default to "", their results stay "0" until they are set.
	 */
	public void compute4PjPlan() {

		this.firtdates = this.minus4Days(this.planenddate,
				this.fistplanenddate);

		this.predates = this.minus4Days(this.planenddate,
				this.baseplanenddate);
	}

	/**
	 * The result is 100 × actual ÷ plan, formatted by NumberUtils.getFractionTow. For example,
	 * plan "40" and actual "30" give 75.0 before formatting, while actual "50" gives 125.0, since
	 * nothing caps the value at 100. Each percentage is computed on its own, so a missing workload
	 * does not affect the duration result.
	 */
	public void compute4Completepercent() {

		if (this.plantimelimit == null || this.plantimelimit.equals("")||this.plantimelimit.equals("0") || this.actualtimelimit == null)
			this.timelimitcompletepercent = "0";
		else
			this.timelimitcompletepercent = NumberUtils.getFractionTow(100.00
					* Double.parseDouble(this.actualtimelimit)
					/ Double.parseDouble(this.plantimelimit));

		if (this.planworkload == null || this.planworkload.equals("")||this.planworkload.equals("0") || this.actualworkload == null)
			this.workloadcompletepercent = "0";
		else
			this.workloadcompletepercent = NumberUtils.getFractionTow(100.00
					* Double.parseDouble(this.actualworkload)
					/ Double.parseDouble(this.planworkload));
	}

	/**
	 * Returns date1 minus date2 in whole days, as text. The millisecond gap is divided by
	 * 86,400,000 using long division, which truncates toward zero. If date1 is five days after
	 * date2 the result is "5", and with the dates swapped it is "-5". A null or empty input on
	 * either side returns "0" before any parsing.
	 */
	String minus4Days(String date1, String date2) {

		if (date1 == null || date1.equals("") || date2 == null
				|| date2.equals(""))
			return "0";

		Date d1 = DateUtil2.parseDateDayFormat(date1);

		Date d2 = DateUtil2.parseDateDayFormat(date2);

		return Long.toString((d1.getTime() - d2.getTime())
				/ (1000 * 60 * 60 * 24l));
	}

	/**
	 * Same as minus4Days, but adds 1 so both end dates are counted. Equal dates give "1", and
	 * dates five days apart give "6". When date1 is earlier, the 1 is still added, so minus five
	 * days becomes "-4".
	 */
	String minus4Days1(String date1, String date2) {

		if (date1 == null || date1.equals("") || date2 == null
				|| date2.equals(""))
			return "0";

		Date d1 = DateUtil2.parseDateDayFormat(date1);

		Date d2 = DateUtil2.parseDateDayFormat(date2);

		return Long.toString(1 + (d1.getTime() - d2.getTime())
				/ (1000 * 60 * 60 * 24l));
	}

	/**
	 * Subtracts the second argument from the first as whole numbers, so "40" and "30" give "10".
	 * Text with a decimal point, such as "2.5", makes Long.parseLong throw NumberFormatException.
	 * Missing input returns "0".
	 */
	String minus4Longs(String tl2, String tl1) {

		if (tl2 == null || tl2.equals("") || tl1 == null || tl1.equals(""))
			return "0";

		return Long.toString(Long.parseLong(tl2) - Long.parseLong(tl1));
	}

	/**
	 * Subtracts as doubles and formats the result with NumberUtils.getFractionTow. For example,
	 * "12.5" minus "10" passes 2.5 to the formatter. Missing input returns the fixed text "0.00"
	 * and skips the formatter.
	 */
	String minus4Doubles(String wl2, String wl1) {

		if (wl2 == null || wl2.equals("") || wl1 == null || wl1.equals(""))
			return "0.00";

		return NumberUtils.getFractionTow(Double.parseDouble(wl2)
				- Double.parseDouble(wl1));
	}

	public String getActualenddate() {
		return actualenddate;
	}

	public void setActualenddate(String actualenddate) {
		this.actualenddate = actualenddate;
	}

	public String getActualstartdate() {
		return actualstartdate;
	}

	public void setActualstartdate(String actualstartdate) {
		this.actualstartdate = actualstartdate;
	}

	public String getHisplanenddate() {
		return hisplanenddate;
	}

	public void setHisplanenddate(String hisplanenddate) {
		this.hisplanenddate = hisplanenddate;
	}

	public String getHisplanstartdate() {
		return hisplanstartdate;
	}

	public void setHisplanstartdate(String hisplanstartdate) {
		this.hisplanstartdate = hisplanstartdate;
	}

	public String getPlanenddate() {
		return planenddate;
	}

	public void setPlanenddate(String planenddate) {
		this.planenddate = planenddate;
	}

	public String getPlanstartdate() {
		return planstartdate;
	}

	public void setPlanstartdate(String planstartdate) {
		this.planstartdate = planstartdate;
	}

	public String getEnddate4planMinusHis() {
		return enddate4planMinusHis;
	}

	/**
	 * Returns the live public map, so entries a caller adds become part of this object's state.
	 */
	public Map getIndicatorXMLs() {
		return indicatorXMLs;
	}

	public String getStartdate4planMinusHis() {
		return startdate4planMinusHis;
	}

	public String getActualtimelimit() {
		return actualtimelimit;
	}

	public void setActualtimelimit(String actualtimelimit) {
		this.actualtimelimit = actualtimelimit;
	}

	public String getActualworkload() {
		return actualworkload;
	}

	public void setActualworkload(String actualworkload) {
		this.actualworkload = actualworkload;
	}

	public String getHisplanworkload() {
		return hisplanworkload;
	}

	public void setHisplanworkload(String hisplanworkload) {
		this.hisplanworkload = hisplanworkload;
	}

	public String getPlanworkload() {
		return planworkload;
	}

	public void setPlanworkload(String planworkload) {
		this.planworkload = planworkload;
	}

	public String getHistimelimit() {
		return histimelimit;
	}

	public String getPlantimelimit() {
		return plantimelimit;
	}

	public String getActualbudget0() {
		return actualbudget0;
	}

	public void setActualbudget0(String actualbudget0) {
		this.actualbudget0 = actualbudget0;
	}

	public String getActualbudget1() {
		return actualbudget1;
	}

	public void setActualbudget1(String actualbudget1) {
		this.actualbudget1 = actualbudget1;
	}

	public String getBudget0() {
		return budget0;
	}

	public void setBudget0(String budget0) {
		this.budget0 = budget0;
	}

	public String getBudget1() {
		return budget1;
	}

	public void setBudget1(String budget1) {
		this.budget1 = budget1;
	}

	public String getHisbudget0() {
		return hisbudget0;
	}

	public void setHisbudget0(String hisbudget0) {
		this.hisbudget0 = hisbudget0;
	}

	public String getHisbudget1() {
		return hisbudget1;
	}

	public void setHisbudget1(String hisbudget1) {
		this.hisbudget1 = hisbudget1;
	}

	public String getBudget04planMinusAct() {
		return budget04planMinusAct;
	}

	public String getBudget14planMinusAct() {
		return budget14planMinusAct;
	}

	public String getTimelimit4planMinusAct() {
		return timelimit4planMinusAct;
	}

	public String getWorkload4planMinusAct() {
		return workload4planMinusAct;
	}

	public String getMilestonecompletepercent() {
		return milestonecompletepercent;
	}

	public void setMilestonecompletepercent(String milestonecompletepercent) {
		this.milestonecompletepercent = milestonecompletepercent;
	}

	public String getTaskscopecompletepercent() {
		return taskscopecompletepercent;
	}

	public void setTaskscopecompletepercent(String taskscopecompletepercent) {
		this.taskscopecompletepercent = taskscopecompletepercent;
	}

	public String getTimelimitcompletepercent() {
		return timelimitcompletepercent;
	}

	public void setTimelimitcompletepercent(String timelimitcompletepercent) {
		this.timelimitcompletepercent = timelimitcompletepercent;
	}

	public String getWorkloadcompletepercent() {
		return workloadcompletepercent;
	}

	public void setWorkloadcompletepercent(String workloadcompletepercent) {
		this.workloadcompletepercent = workloadcompletepercent;
	}

	public String getDeliverycompletepercent() {
		return deliverycompletepercent;
	}

	public void setDeliverycompletepercent(String deliverycompletepercent) {
		this.deliverycompletepercent = deliverycompletepercent;
	}

	public Map getIndicatorvars() {
		return indicatorvars;
	}

	public void setIndicatorvars(Map indicatorvars) {
		this.indicatorvars = indicatorvars;
	}

	public Map getIndicatordescs() {
		return indicatordescs;
	}

	public void setIndicatordescs(Map indicatordescs) {
		this.indicatordescs = indicatordescs;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getEvtoString() {
		return evtoString;
	}

	public void setEvtoString(String evtoString) {
		this.evtoString = evtoString;
	}

	public String getPercenttoString() {
		return percenttoString;
	}

	public void setPercenttoString(String percenttoString) {
		this.percenttoString = percenttoString;
	}

	public String getProjectcode() {
		return projectcode;
	}

	public void setProjectcode(String projectcode) {
		this.projectcode = projectcode;
	}

	public String getProjectstatus() {
		return projectstatus;
	}

	public void setProjectstatus(String projectstatus) {
		this.projectstatus = projectstatus;
	}

	public String getPvtoString() {
		return pvtoString;
	}

	public void setPvtoString(String pvtoString) {
		this.pvtoString = pvtoString;
	}

	public int getNopercent() {
		return nopercent;
	}

	public void setNopercent(int nopercent) {
		this.nopercent = nopercent;
	}

	public int getNopercentgreen() {
		return nopercentgreen;
	}

	public void setNopercentgreen(int nopercentgreen) {
		this.nopercentgreen = nopercentgreen;
	}

	public int getNopercentred() {
		return nopercentred;
	}

	public void setNopercentred(int nopercentred) {
		this.nopercentred = nopercentred;
	}

	public int getNopercentyellow() {
		return nopercentyellow;
	}

	public void setNopercentyellow(int nopercentyellow) {
		this.nopercentyellow = nopercentyellow;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getPercentgreen() {
		return percentgreen;
	}

	public void setPercentgreen(int percentgreen) {
		this.percentgreen = percentgreen;
	}

	public int getPercentred() {
		return percentred;
	}

	public void setPercentred(int percentred) {
		this.percentred = percentred;
	}

	public int getPercentyellow() {
		return percentyellow;
	}

	public void setPercentyellow(int percentyellow) {
		this.percentyellow = percentyellow;
	}

	public String getBaseplanenddate() {
		return baseplanenddate;
	}

	public void setBaseplanenddate(String baseplanenddate) {
		this.baseplanenddate = baseplanenddate;
	}

	public String getFistplanenddate() {
		return fistplanenddate;
	}

	public void setFistplanenddate(String fistplanenddate) {
		this.fistplanenddate = fistplanenddate;
	}

	public String getPreplanenddage() {
		return preplanenddage;
	}

	public void setPreplanenddage(String preplanenddage) {
		this.preplanenddage = preplanenddage;
	}

	public String getFirtdates() {
		return firtdates;
	}

	public void setFirtdates(String firtdates) {
		this.firtdates = firtdates;
	}

	public String getPredates() {
		return predates;
	}

	public void setPredates(String predates) {
		this.predates = predates;
	}

	public int getAddproblem30() {
		return addproblem30;
	}

	public void setAddproblem30(int addproblem30) {
		this.addproblem30 = addproblem30;
	}

	public int getAddproblem7() {
		return addproblem7;
	}

	public void setAddproblem7(int addproblem7) {
		this.addproblem7 = addproblem7;
	}

	public int getAddrisk30() {
		return addrisk30;
	}

	public void setAddrisk30(int addrisk30) {
		this.addrisk30 = addrisk30;
	}

	public int getAddrisk7() {
		return addrisk7;
	}

	public void setAddrisk7(int addrisk7) {
		this.addrisk7 = addrisk7;
	}

	public int getCloseproblem30() {
		return closeproblem30;
	}

	public void setCloseproblem30(int closeproblem30) {
		this.closeproblem30 = closeproblem30;
	}

	public int getCloseproblem7() {
		return closeproblem7;
	}

	public void setCloseproblem7(int closeproblem7) {
		this.closeproblem7 = closeproblem7;
	}

	public int getCloserisk30() {
		return closerisk30;
	}

	public void setCloserisk30(int closerisk30) {
		this.closerisk30 = closerisk30;
	}

	public int getCloserisk7() {
		return closerisk7;
	}

	public void setCloserisk7(int closerisk7) {
		this.closerisk7 = closerisk7;
	}

	public int getNocloseproblem() {
		return nocloseproblem;
	}

	public void setNocloseproblem(int nocloseproblem) {
		this.nocloseproblem = nocloseproblem;
	}

	public int getNocloserisk() {
		return nocloserisk;
	}

	public void setNocloserisk(int nocloserisk) {
		this.nocloserisk = nocloserisk;
	}

	public String getEvXml() {
		return evXml;
	}

	public void setEvXml(String evXml) {
		this.evXml = evXml;
	}

	public String getPercentXml() {
		return percentXml;
	}

	public void setPercentXml(String percentXml) {
		this.percentXml = percentXml;
	}

	public String getPvXml() {
		return pvXml;
	}

	public void setPvXml(String pvXml) {
		this.pvXml = pvXml;
	}

	public String getProcessname() {
		return processname;
	}

	public void setProcessname(String processname) {
		this.processname = processname;
	}

	public String getProcesstype() {
		return processtype;
	}

	public void setProcesstype(String processtype) {
		this.processtype = processtype;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStepremark() {
		return stepremark;
	}

	public void setStepremark(String stepremark) {
		this.stepremark = stepremark;
	}

	public String getStepusername() {
		return stepusername;
	}

	public void setStepusername(String stepusername) {
		this.stepusername = stepusername;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	/**
	 * Returns the list itself, so items added through the result change this object.
	 */
	public ArrayList getProjectlist() {
		return projectlist;
	}

	public void setProjectlist(ArrayList projectlist) {
		this.projectlist = projectlist;
	}

	public List getMsglist() {
		return msglist;
	}

	public void setMsglist(List msglist) {
		this.msglist = msglist;
	}

	public int getAddpf() {
		return addpf;
	}

	public void setAddpf(int addpf) {
		this.addpf = addpf;
	}

	public int getAddpj() {
		return addpj;
	}

	public void setAddpj(int addpj) {
		this.addpj = addpj;
	}

	public int getAddproblem() {
		return addproblem;
	}

	public void setAddproblem(int addproblem) {
		this.addproblem = addproblem;
	}

	public int getAddrisk() {
		return addrisk;
	}

	public void setAddrisk(int addrisk) {
		this.addrisk = addrisk;
	}

	public int getAddchange() {
		return addchange;
	}

	public void setAddchange(int addchange) {
		this.addchange = addchange;
	}

	public int getAddsecondpf() {
		return addsecondpf;
	}

	public void setAddsecondpf(int addsecondpf) {
		this.addsecondpf = addsecondpf;
	}

	public int getAddsecondpj() {
		return addsecondpj;
	}

	public void setAddsecondpj(int addsecondpj) {
		this.addsecondpj = addsecondpj;
	}

	public int getAddpy() {
		return addpy;
	}

	public void setAddpy(int addpy) {
		this.addpy = addpy;
	}

	public int getAddflow() {
		return addflow;
	}

	public void setAddflow(int addflow) {
		this.addflow = addflow;
	}

	public int getAddresource() {
		return addresource;
	}

	public void setAddresource(int addresource) {
		this.addresource = addresource;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	/**
	 * Despite the setter name, each call appends to steplist rather than replacing it. Repeated
	 * values are kept, and the order of calls sets the index each step gets in getStep.
	 */
	public void setStep(String step) {
		this.steplist.add(step);
	}

	/**
	 * Only an empty list is guarded, and then any index, even a negative one, returns "". On a
	 * non-empty list, an index outside 0 to size()−1 throws IndexOutOfBoundsException. A null
	 * element, which setStep(null) can add, throws NullPointerException when toString is called on
	 * it.
	 */
	public String getStep(int index) {
		if (this.steplist.size() > 0)
			return this.steplist.get(index).toString();
		else
			return "";
	}

	/**
	 * Counts the steps added through setStep, not the projects or messages. Use it as the upper
	 * bound for getStep indexes.
	 */
	public int size() {
		return this.steplist.size();
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getProjecttype() {
		return projecttype;
	}

	public void setProjecttype(int projecttype) {
		this.projecttype = projecttype;
	}

	public ArrayList getIndicator() {
		return indicator;
	}

	/**
	 * Replaces the list reference without copying it, so the caller and this object share the same
	 * list afterwards.
	 */
	public void setIndicator(ArrayList indicator) {
		this.indicator = indicator;
	}

}
