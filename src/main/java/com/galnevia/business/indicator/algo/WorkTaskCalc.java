/*
 * Caches per-project task workload totals and exposes them through the IndicatorWorkCalc hooks.
 * The totals are summed over leaf tasks in tk_baseinfo and tk_baseinfo_his, keeping only rows
 * whose delflag and timesheetflag are 0. PLAN and ACTUAL come from the current tasks, and FIRST
 * and BASE from the lowest and highest task version in history. initWork loads the map once per
 * instance and must run before hasWork or the getters read it. Each getter divides the stored
 * value by 60.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorWorkCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class WorkTaskCalc extends IndicatorWorkCalc
{
	private HashMap hm=null;
	
	private void init(){
		hm=new HashMap();
		try{
			
			String whereSql="";
			if(realtime){
		    	// The clause is joined to the other conditions with and. With realtime it limits
		    	// all three queries to the current object's project, since each reads an
		    	// unqualified projectid.
		    	whereSql=" and projectid="+obj.objectid+" ";
		    }
			StringBuffer sb=new StringBuffer();
			// Leaf tasks only: any task that is the parent of a live planned task is excluded, so
			// parent totals are not counted twice. The "is not null" filter keeps NOT IN from matching
			// nothing when a parent id is null.
			sb.append("select tk.*")
			.append(" from (select projectid,sum(PLANWORKLOAD) plan,sum(ACTUALWORKLOAD) actual from tk_baseinfo ")
			.append("where delflag=0 and timesheetflag=0 and taskid not in (select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag=0 and timesheetflag=0 group by parenttaskid) ")
			.append(whereSql)
			.append(" group by projectid) tk");
			
			Vector vec=dbm.executeQueryVector3(sb.toString());
			Hashtable temp=null;

			for(int i=0;i<vec.size();i++){
				temp=(Hashtable)vec.elementAt(i);
				hm.put(temp.get("PROJECTID").toString()+"PLAN", temp.get("PLAN").toString());
				// FIRST and BASE start at "0" for each current project and are overwritten below
				// when history rows exist.
				hm.put(temp.get("PROJECTID").toString()+"FIRST", "0");
				hm.put(temp.get("PROJECTID").toString()+"BASE", "0");
				hm.put(temp.get("PROJECTID").toString()+"ACTUAL", temp.get("ACTUAL").toString());
			}
			
			StringBuffer sb3=new StringBuffer();
			sb3.append("select projectid, sum(PLANWORKLOAD) first").append(" from tk_baseinfo_his tk")
			.append(" where delflag=0 and timesheetflag=0 and taskid not in (select parenttaskid from tk_baseinfo_his where parenttaskid is not null and delflag=0 and timesheetflag=0 group by parenttaskid) ")
			.append(whereSql)
			.append(" and taskver=(select min(tk2.taskver) from tk_baseinfo_his tk2 where tk2.projectID=tk.projectid)")
			.append(" group by projectid");
			
			Vector vec3=dbm.executeQueryVector3(sb3.toString());
			Hashtable temp3=null;

			for(int i=0;i<vec3.size();i++){
				temp3=(Hashtable)vec3.elementAt(i);
				// A project found only in history gets FIRST but no PLAN, so hasWork reports it as
				// having no work.
				hm.put(temp3.get("PROJECTID").toString()+"FIRST", temp3.get("FIRST").toString());
			}
			
			StringBuffer sb4=new StringBuffer();
			sb4.append("select projectid, sum(PLANWORKLOAD) BASE").append(" from tk_baseinfo_his tk")
			.append(" where delflag=0 and timesheetflag=0 and taskid not in (select parenttaskid from tk_baseinfo_his where parenttaskid is not null and delflag=0 and timesheetflag=0 group by parenttaskid) ")
			.append(whereSql)
			.append(" and taskver=(select max(tk2.taskver) from tk_baseinfo_his tk2 where tk2.projectID=tk.projectid)")
			.append(" group by projectid");
			
			Vector vec4=dbm.executeQueryVector3(sb4.toString());
			Hashtable temp4=null;

			for(int i=0;i<vec4.size();i++){
				temp4=(Hashtable)vec4.elementAt(i);
				hm.put(temp4.get("PROJECTID").toString()+"BASE", temp4.get("BASE").toString());
			}
			
	    }catch(Exception e){
	    	// A failure keeps whatever the earlier queries stored.
	    	e.printStackTrace();
	    }
	}
	
	private double getNumber(String key){
		double result=0;
		Object o=hm.get(key);
		if(o!=null&&!o.toString().equals("")&&!o.toString().equalsIgnoreCase("null")){
			result=Double.parseDouble(o.toString());
	    	}
		// Missing, empty or "null" values give 0; otherwise a stored 480 returns 8.0.
		return result/60;
	}

	protected void initWork() {
		if(hm==null){
		      init();
		    }
	}

	protected boolean hasWork() {
		boolean result=true;
	    	
	    	// Only a PLAN entry, which comes from the current-task query, marks the project as
	    	// having work.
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

	/**
	 * No forecast source is loaded, so the forecast is 0.
	 */
	protected double getWorkForecast() {
		return 0;
	}

}
