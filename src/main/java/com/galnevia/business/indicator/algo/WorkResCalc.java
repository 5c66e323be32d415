/*
 * Supplies the plan workload for projects as approved assignment days converted to hours with the
 * configured hours per working day. initWork caches one PLAN entry per project, once. getWorkPlan
 * reads it for the current obj and hasWork reports whether it exists; the other figures are zero.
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

public class WorkResCalc extends IndicatorWorkCalc
{
	private HashMap hm=null;
	
	private void init(){
		hm=new HashMap();
		try{
			String workhour="";
			List l=((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
			SystemInfo info=null;
			//读取参数中每天的工作小时数，多条时取最后一条
			for(int i=0;i<l.size();i++){
				info=(SystemInfo)l.get(i);
				workhour=info.hoursofday;
				if(workhour==null||workhour.equals("")){
					workhour="0";
				}
			}
			
			String whereSql="";
			if(realtime){
		    	// Begins with "and" because the query already has a WHERE on APPROVALSTATUS.
		    	whereSql=" and projectid="+obj.objectid+" ";
		    }
			StringBuffer sb=new StringBuffer();
			// Each approved assignment counts both of its end dates. With whole-day dates, one
			// running from the 1st to the 3rd adds 3 days, and at 8 hours per day a project with
			// only that assignment is stored as "24.0".
			sb.append("select projectid,sum(PLANENDDATE-PLANSTARTDATE+1) plan")
			.append(" from pj_assignment where  APPROVALSTATUS=1 ")
			.append(whereSql).append(" group by projectid");
			
			Vector vec=dbm.executeQueryVector3(sb.toString());
			Hashtable temp=null;

			for(int i=0;i<vec.size();i++){
				temp=(Hashtable)vec.elementAt(i);
				hm.put(temp.get("PROJECTID").toString()+"PLAN", String.valueOf(Double.parseDouble(temp.get("PLAN").toString())*Double.parseDouble(workhour)));
			}
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Missing, empty or null-text values give 0.
	 */
	private double getNumber(String key){
		double result=0;
		Object o=hm.get(key);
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
	    	
	    	if(hm.get(obj.objectid+"PLAN")==null){
	    		result=false;
	    	}
		return result;
	}

	protected double getWorkFirst() {
		return 0;
	}

	protected double getWorkBase() {
		return 0;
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
