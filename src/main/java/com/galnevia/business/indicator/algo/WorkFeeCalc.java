/*
 * Caches per-project resource workload totals, each multiplied by the configured hours per day,
 * and hands them to the indicator framework through the IndicatorWorkCalc hooks. initWork fills
 * the map on its first call only, so later calls on the same instance reuse it. hasWork and the
 * getters read hm, so initWork must run first. Keys are the project id followed by PLAN, FIRST or
 * BASE.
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

public class WorkFeeCalc extends IndicatorWorkCalc
{
	/**
	 * Null until initWork runs; values are decimal strings, e.g. key "1001PLAN".
	 */
	private HashMap hm=null;
	
	private void init(){
		hm=new HashMap();
		try{
			String workhour="0";
			List l=((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
			SystemInfo info=null;
			//读取参数中每天的工作小时数，多条时取最后一条
			for(int i=0;i<l.size();i++){
				info=(SystemInfo)l.get(i);
				workhour=info.hoursofday;
				if(workhour==null||workhour.equals("")){
					// The check runs on every record, so an empty value in the last record resets
					// the hours to 0. With no records the hours also stay 0, and every total below
					// becomes 0.
					workhour="0";
				}
			}
			
			String whereSql="";
			// With realtime only the current object's project is loaded; otherwise every project
			// in pj_resourcebudget_inspur is loaded.
			if(realtime){
		    	whereSql=" where b.projectid="+obj.objectid+" ";
		    }
			StringBuffer sb=new StringBuffer();
			// PLAN sums current workload over the project's budgets. FIRST and BASE sum historic
			// workload at the lowest and highest budget version, and nvl turns a missing sum into
			// 0.
			sb.append("select tk.*,nvl((select sum(WORKLOAD) from pj_resworkload_inspur_his ")
			.append("where projectver=(select min(projectver) from pj_resourcebudget_inspur_his where projectid=tk.projectid) and projectid=tk.projectid),0) first")
			.append(",nvl((select sum(p.WORKLOAD) from pj_resworkload_inspur_his p ")
			.append("where projectver=(select max(projectver) from pj_resourcebudget_inspur_his where projectid=tk.projectid) and projectid=tk.projectid),0) base")
			.append(" from (select distinct b.projectid,nvl((select sum(WORKLOAD) from pj_resworkload_inspur where BUDGETID in (select a.BUDGETID from pj_resourcebudget_inspur a where a.projectid=b.projectid)),0) plan")
			.append(" from pj_resourcebudget_inspur b")
			.append(whereSql).append(") tk");
			
			Vector vec=dbm.executeQueryVector3(sb.toString());
			Hashtable temp=null;

			for(int i=0;i<vec.size();i++){
				temp=(Hashtable)vec.elementAt(i);
				// A workload of 20 with hoursofday "8" is stored as "160.0".
				hm.put(temp.get("PROJECTID").toString()+"PLAN", String.valueOf(Double.parseDouble(temp.get("PLAN").toString())*Double.parseDouble(workhour)));
				hm.put(temp.get("PROJECTID").toString()+"FIRST", String.valueOf(Double.parseDouble(temp.get("FIRST").toString())*Double.parseDouble(workhour)));
				hm.put(temp.get("PROJECTID").toString()+"BASE", String.valueOf(Double.parseDouble(temp.get("BASE").toString())*Double.parseDouble(workhour)));
			}
	    }catch(Exception e){
	    	// A failure keeps only the projects stored before it.
	    	e.printStackTrace();
	    }
	}
	
	private double getNumber(String key){
		double result=0;
		Object o=hm.get(key);
		// Missing keys, empty strings and the text "null" all count as 0.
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
	    	
	    	// Each row stores all three keys together, so testing PLAN alone decides whether the
	    	// project has work.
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
		return 0;
	}

	protected double getWorkForecast() {
		return 0;
	}

}
