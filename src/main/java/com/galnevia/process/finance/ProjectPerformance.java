/*
 * Computes project performance figures for one project and one fiscal month, from either cost
 * records (init with year, month, budget type and basebudget flag) or workload records
 * (initWorkload with year, month and worktype). The first of these calls loads the fiscal calendar
 * and the project's item list through ProjectPerformanceDAO, and every later call on the same
 * instance reuses that list. Each call resets the four totals. It then reads the completion
 * fraction at the fiscal month's end date, sums the items, and sets bcwp to bac times that
 * fraction. The getters then derive variances, indexes and completion estimates from these four
 * totals. Any of them can be read before or without an init call and then return zero or an empty
 * string.
 */
package com.galnevia.process.finance;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.finance.dao.ProjectPerformanceDAO;
import com.galnevia.process.finance.vo.ProjectCostInfo;
import com.galnevia.process.finance.vo.ProjectFiscalInfo;
import com.galnevia.process.finance.vo.ProjectTaskInfo;
import com.galnevia.process.finance.vo.ProjectWorkloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 计算项目进度相关信息
 */
public class ProjectPerformance {
    private double bac = 0, bcws = 0, bcwp = 0, acwp = 0;
    private double completepercent = 0; //项目完成百分比

    private long projectid = -1;
    /**
     * Set after the first successful load so later months reuse the loaded calendar and item list.
     */
    private boolean inited = false;  //基础数据已初始化
    private ArrayList  tasklist = null;
    private HashMap costlist = null, fiscalhm = null;
    private ProjectPerformanceDAO dao;
    
	public double getBAC() {
		return bac;
	}

	//计划完成金额
	public double getPV() {
		return bcws;
	}

	//已完成工作量
	public double getEV() {
		return bcwp;
	}

	//已完成工作的实际成本
	public double getAC() {
		return acwp;
	}
    
	//项目完成百分比
	public double getPC() {
		// Stored as a fraction, so 0.45 is reported as 45.0.
		return completepercent * 100.0;
	}
	
	/**
	 * Budget type selectors passed to getBudget and getWork; they are public static fields and not
	 * final.
	 */
	public static int BUDGET_PLAN = 0;
	public static int BUDGET_BASE = 1;
	public static int BUDGET_FIRST = 2;
	public static int BUDGET_PRE = 3;
	
	public ProjectPerformance(DBManager dbm, long projectid){
		this.projectid = projectid;
		dao = new ProjectPerformanceDAO(dbm);
		this.init();
	}
	
	/**
	 * Resets only the computed totals, leaving the loaded calendar and item list in place.
	 */
	private void init(){
		this.bac = 0;
    	this.acwp = 0;
		this.bcws = 0;
		this.bcwp = 0;	
		this.completepercent = 0;
	}
	
    /**
     * 初始化相关数据
     * @param year 统计年份
     * @param month 统计月份
     * @param budgetType 预算种类
     * @param basebudget 费用方式
     */
    public void init(int year, int month, int budgetType, boolean basebudget) {      
    	try{
    		if(!this.inited){
                this.fiscalhm = dao.getFiscalList();
                this.costlist = dao.getCostList(this.projectid);
        		this.inited = true;
    		}
    		this.init();
            // The calendar is keyed by year, "y" and month, so year 5 month 3 looks up "5y3". When
            // no entry exists, the null result fails on the next line, the exception is printed
            // and swallowed, and every figure stays zero from the reset.
            ProjectFiscalInfo fiscaldate = (ProjectFiscalInfo)fiscalhm.get(year+"y"+month);
            this.completepercent = dao.getCompletePercent(this.projectid, fiscaldate.enddate.getTime());
    		sumCost(year, month, this.costlist, budgetType, basebudget);
    		// For example, bac 1000 with completepercent 0.4 gives bcwp 400.
    		this.bcwp = this.bac * this.completepercent;
    	}catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * 初始化相关数据
     * @param year 统计年份
     * @param month 统计月份
     * @param worktype 工作量定义方式
     */
    public void initWorkload(int year, int month, int worktype) {   
    	try{
    		if(!this.inited){
                this.fiscalhm = dao.getFiscalList();
                this.costlist = dao.getWorkList(this.projectid, worktype);
        		this.inited = true;
    		}
    		this.init();
            ProjectFiscalInfo fiscaldate = (ProjectFiscalInfo)fiscalhm.get(year+"y"+month);
            this.completepercent = dao.getCompletePercent(this.projectid, fiscaldate.enddate.getTime());
    		// Workload always uses the planned budget type, whatever worktype was used to load the
    		// list.
    		sumWork(fiscaldate, this.costlist, ProjectPerformance.BUDGET_PLAN);
    		this.bcwp = this.bac * this.completepercent;
    	}catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * 统计进度
     * @param interval 统计时间范围
     * @param tasklist 任务列表
     */
    @SuppressWarnings("unused")
    private double sumCompletePercent(ProjectFiscalInfo interval, ArrayList tasklist){
    	double percent = 0, planwork=0, actualwork=0;
    	 long lastname = -1;
    	 int lastindex = -2, firstindex = -1;;
    	for(int i=0; i<tasklist.size(); i++){
    		ProjectTaskInfo taskinfo = (ProjectTaskInfo)tasklist.get(i);
        	if(taskinfo.inFiscal(interval) > 0){ //如果已经超过统计区间范围，不再继续
        		break;
        	}
        	if(lastname != taskinfo.taskver.getTime()){
        		firstindex = i;
        		lastname = taskinfo.taskver.getTime();
        	}
        	lastindex = i;    		
    	}
    	for(int i = firstindex; i<= lastindex; i++){
    		ProjectTaskInfo taskinfo = (ProjectTaskInfo)tasklist.get(i);
    		planwork += taskinfo.planwork;
    		actualwork += taskinfo.getActualwork();
    	}
		percent = planwork == 0 ? 0 :( actualwork/planwork);
    	return percent;
    }
    
    /**
     * bac takes every item's budget, while bcws and acwp only take items that canSumFiscal accepts
     * for the given year and month.
     */
    private void sumCost(int year, int month, HashMap costlist, int budgetType, boolean basebudget){
    	Iterator iter = costlist.values().iterator();
    	while(iter.hasNext()){
    		ProjectCostInfo costinfo = (ProjectCostInfo)iter.next();
    		this.bac += costinfo.getBudget(budgetType, basebudget);
    		if(costinfo.canSumFiscal(year, month)){
        		this.bcws += costinfo.getBudget(budgetType, basebudget);
        		this.acwp += costinfo.getActualBudget(basebudget);    			
    		}
    	}
    }
    
    /**
     * 累计工作量数据
     * @param interval 指定统计时间范围
     * @param costlist 工作量列表
     * @param budgetType 工作量类型
     */
    private void sumWork(ProjectFiscalInfo interval, HashMap costlist, int budgetType){
    	// Same split as sumCost, but each item decides against the fiscal interval instead of a
    	// year and month.
    	Iterator iter = costlist.values().iterator();
    	while(iter.hasNext()){
    		ProjectWorkloadInfo costinfo = (ProjectWorkloadInfo)iter.next();
    		this.bac += costinfo.getWork(budgetType);
    		if(costinfo.canSumFiscal(interval)){
        		this.bcws += costinfo.getWork(budgetType);
        		this.acwp += costinfo.getActualWork();    			
    		}
    	}    	
    }
    
    /**
     * 费用偏差
     * @return 费用偏差值
     */
    public double getCV(){
    	// With bcwp 400 and acwp 500 this gives -100.
    	return this.bcwp - this.acwp;
    }
    /**
     * 进度偏差
     * @return 进度偏差
     */
    public double getSV(){
    	return this.bcwp - this.bcws;
    }
    /**
     * 完工估算
     * @param evaluateType 1 快速法，0 估计法
     */
    public double getEAC(int evaluateType){
    	double result = 0;
    	// A zero bcwp falls back to the additive form even when type 1 is requested, so type 1
    	// never divides by zero. With acwp 500, bac 1000 and bcwp 400 this form gives 1100. Any
    	// type other than 0 or 1 with a nonzero bcwp returns 0.
    	if(evaluateType == 0 || this.bcwp == 0){
    		result = this.acwp + (this.bac - this.bcwp);
    	}else if(evaluateType == 1){
    		if(this.acwp != 0){
    			// With the same numbers, 500 * 1000 / 400 gives 1250.
    			result = acwp * this.bac / this.bcwp;
    		}else{
    			result = this.bac;
    		}
    	}
    	return result;
    }
    
    /**
     * 完工尚需估算
     * @param eacType 完工估算方式
     * @return 完工估算减去实际成本
     */
    public double getETC(int eacType){
    	// With type 1 and the numbers above, 1250 - 500 gives 750.
    	return this.getEAC(eacType) - this.acwp;
    }
    
    /**
     * 费用偏差百分比
     * @return 费用偏差百分比
     */
    public String getCVP(){
    	// An empty string stands for "not computable" when acwp is zero; otherwise (400 - 500) /
    	// 500 * 100 gives "-20.0".
    	String result = "";
    	if(this.acwp != 0){
    		result = String.valueOf(this.getCV() / this.acwp*100.0);
    	}
    	return result;
    }
    
    /**
     * 进度偏差百分比
     * @return 进度偏差百分比
     */
    public String getSVP(){
    	String result = "";
    	// Returns an empty string when bcws is zero, avoiding division by zero.
    	if(this.bcws != 0){
    		result = String.valueOf(this.getSV() / this.bcws*100);
    	}
    	return result;	
    }
    
    /**
     * 进度偏差系数
     * @return 进度偏差系数
     */
    public String getSPI(){
    	String result = "";
    	if(this.bcws != 0){
    		// With bcwp 400 and bcws 500 this gives "0.8".
    		result = String.valueOf(this.bcwp / this.bcws);
    	}
    	return result;	
    }
    
    /**
     * 费用偏差系数
     * @return 费用偏差系数
     */
    public String getCPI(){
    	String result = "";
    	// With bcwp 400 and acwp 500 this gives "0.8"; a zero acwp gives an empty string.
    	if(this.acwp != 0){
    		result = String.valueOf(this.bcwp / this.acwp);
    	}
    	return result;
    }
}
