/*
 * Caches per-project labour-cost amounts from four queries and exposes them through the
 * IndicatorWorkCalc hooks. Every query keeps only cost subjects that cfg_financeaccountpara flags
 * with labor=1 under paraid 0. PLAN comes from budgetdetails, ACTUAL from feedetails, and FIRST
 * and BASE from the lowest and highest version in pj_budget_his. initWork loads the map once per
 * instance, and hasWork and the getters read it afterwards, so initWork must run first. Amounts
 * are kept as the strings the query returns, without any unit conversion.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorWorkCalc;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WorkStaffCalc extends IndicatorWorkCalc
{
	/**
	 * Null until initWork runs; keys are the project id plus PLAN, ACTUAL, FIRST or BASE.
	 */
	private HashMap hm=null;
	
	private void init(){
		hm=new HashMap();
		try{
			String workhour="0";
			String workDay="0";
			int monthNumber=12;
			List l=((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
			SystemInfo info=null;
			//读取参数中每天工作小时数、每月天数和年度期间数，多条时取最后一条
			for(int i=0;i<l.size();i++){
				info=(SystemInfo)l.get(i);
				workhour=info.hoursofday;
				workDay=info.dayofmonth;
				if(info.periodyear!=null&&!info.periodyear.equals("")){
					// A non-integer periodyear throws here, so no query runs and the map stays
					// empty.
					monthNumber=Integer.parseInt(info.periodyear);
				}
				if(workhour==null||workhour.equals("")){
					workhour="0";
				}
				if(workDay==null||workDay.equals("")){
					workDay="0";
				}
			}
			
			// Both forms end so that each query can append its own condition directly. With
			// realtime, the alias a limits all four queries to the current object's project.
			String whereSql=" where ";
			if(realtime){
		    	whereSql=" where a.projectid="+obj.objectid+" and ";
		    }
			StringBuffer sb=new StringBuffer();
			sb.append("select a.projectid,sum(a.money) budget from budgetdetails a")
			.append(whereSql)
			.append(" exists(select d.financetypeid  from cfg_financeaccountpara d where  d.paraid = 0 and d.financetypeid = a.COSTSUBJECT and d.labor=1)")
			.append(" group by a.projectid");
			
			Vector vec=dbm.executeQueryVector3(sb.toString());
			Hashtable temp=null;

			for(int i=0;i<vec.size();i++){
				temp=(Hashtable)vec.elementAt(i);
				// The summed money of the project's labour budget lines is stored in its string
				// form.
				hm.put(temp.get("PROJECTID").toString()+"PLAN", temp.get("BUDGET").toString());
			}
			
			StringBuffer sb2=new StringBuffer();
			sb2.append("select a.projectid,sum(a.money) budget from feedetails a")
			.append(whereSql)
			.append(" exists(select d.financetypeid  from cfg_financeaccountpara d where  d.paraid = 0 and d.financetypeid = a.COSTSUBJECT and d.labor=1)")
			.append(" group by a.projectid");
			
			Vector vec2=dbm.executeQueryVector3(sb2.toString());
			Hashtable temp2=null;

			for(int i=0;i<vec2.size();i++){
				temp2=(Hashtable)vec2.elementAt(i);
				// ACTUAL is filled independently of PLAN, so a project with fee rows but no budget
				// rows still counts as having no work in hasWork.
				hm.put(temp2.get("PROJECTID").toString()+"ACTUAL", temp2.get("BUDGET").toString());
			}
			
			StringBuffer sb3=new StringBuffer();
			sb3.append("select a.projectid,sum(a.planbudget) budget from pj_budget_his a")
			.append(whereSql)
			.append(" a.projectVer=(select min(b.projectVer) from pj_budget_his b where b.projectid = a.projectid )")
			.append(" and exists(select d.financetypeid  from cfg_financeaccountpara d where  d.paraid = 0 and d.financetypeid = a.COSTSUBJECT and d.labor=1)")
			.append(" group by a.projectid");
			
			Vector vec3=dbm.executeQueryVector3(sb3.toString());
			Hashtable temp3=null;

			for(int i=0;i<vec3.size();i++){
				temp3=(Hashtable)vec3.elementAt(i);
				hm.put(temp3.get("PROJECTID").toString()+"FIRST", temp3.get("BUDGET").toString());
			}
			
			StringBuffer sb4=new StringBuffer();
			sb4.append("select a.projectid,sum(a.planbudget) budget from pj_budget_his a")
			.append(whereSql)
			.append(" a.projectVer=(select max(b.projectVer) from pj_budget_his b where b.projectid = a.projectid )")
			.append(" and exists(select d.financetypeid  from cfg_financeaccountpara d where  d.paraid = 0 and d.financetypeid = a.COSTSUBJECT and d.labor=1)")
			.append(" group by a.projectid");
			
			Vector vec4=dbm.executeQueryVector3(sb4.toString());
			Hashtable temp4=null;

			for(int i=0;i<vec4.size();i++){
				temp4=(Hashtable)vec4.elementAt(i);
				hm.put(temp4.get("PROJECTID").toString()+"BASE", temp4.get("BUDGET").toString());
			}
			
	    }catch(Exception e){
	    	// The queries run in order, so a failure keeps the results of the ones that finished
	    	// and drops the rest.
	    	e.printStackTrace();
	    }
	}
	
	private double getNumber(String key){
		double result=0;
		Object o=hm.get(key);
		// Missing keys, empty strings and the text "null" count as 0, e.g. a project with no fee
		// rows reports actual 0.
		if(o!=null&&!o.toString().equals("")&&!o.toString().equalsIgnoreCase("null")){
			result=Double.parseDouble(o.toString());
	    	}
		return result;
	}

	protected void initWork() {
		if(hm==null){
		      init();
		    }
	}

	protected boolean hasWork() {
		boolean result=true;
	    	
	    	// Only a PLAN entry, that is a labour budget row, marks the project as having work.
	    	if(hm.get(obj.objectid+"PLAN")==null){
	    		result=false;
	    	}
		return result;
	}

	protected double getWorkFirst() {
		return getNumber(obj.objectid+"FIRST");
	}

	protected double getWorkBase() {
		return getNumber(obj.objectid+"BASE");
	}

	protected double getWorkPlan() {
		return getNumber(obj.objectid+"PLAN");
	}

	protected double getWorkActual() {
		return getNumber(obj.objectid+"ACTUAL");
	}

	protected double getWorkForecast() {
		return 0;
	}

}
