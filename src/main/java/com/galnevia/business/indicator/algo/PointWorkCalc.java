/*
 * Computes, for one project, a ratio of planned workload to approved logged hours and stages it as
 * a row of index_rpt_point. On its first use, init runs two grouped queries and caches the totals
 * in hm under the key "projectid_1257" for the plan and "projectid_1258" for the actual. calc then
 * reads the current object's two totals through getNumber and fills the shared context with a
 * delete clause, a table name, a field list and a value list. Only finished leaf tasks are
 * counted, and only in projects whose timesheetmode is 2.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PointWorkCalc extends AbstractCalc {

	private HashMap hm = null;
	
	private void  init() {
		//1257
		hm = new HashMap();
		
		try
		{
			String realflag = "";
		
			//实时
			if( realtime)
			{
				// In real-time mode both queries are narrowed to the current object's project;
				// otherwise every qualifying project is loaded at once.
				realflag = " and a.projectid="+obj.objectid+" ";
			}
		
			// Sums planned workload from the history table at the project's highest task version,
			// over undeleted tasks at 100% completion that have no undeleted child task with
			// timesheetflag 0.
			Vector vec = dbm.executeQueryVector3("select a.projectid"
				+", sum(b.planworkload) base"
				+" from tk_baseinfo a, tk_baseinfo_his b where a.delflag = 0 "
				+ realflag
				+" and exists(select pb.projectid from pj_baseinfo pb where pb.delflag = 0 and pb.projectid = a.projectid"
				+" and pb.timesheetmode = 2)"
				+" and a.timesheetflag = 0 and a.completepercent=1"
				+" and not exists(select c.taskid from tk_baseinfo c where c.projectid = a.projectid and c.parenttaskid = a.taskid and c.delflag = 0 and c.timesheetflag = 0)"
				+" and b.projectid = a.projectid and b.taskid = a.taskid "
				+" and b.taskver=(select max(th.taskver) from tk_baseinfo_his th where th.projectid = a.projectid)"
				+" group by a.projectid");

			Iterator it=vec.iterator();
			Hashtable pref = null;
				
			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				// Rows are keyed by project id and indicator code, so project 42 gives the key
				// "42_1257".
				hm.put(pref.get("PROJECTID").toString()+"_"+1257, pref.get("BASE").toString());
			}

			//1258
			//完成率=1
			//无子结构
			String ss = "wtd.MANHOUR";
			
			// When this dictionary parameter is "true" (in any case), overtime hours are added to
			// regular hours in the actual sum.
			String AddOverTime = dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111"); //801111 计算工时时加上加班工时
			
			if("true".equalsIgnoreCase(AddOverTime))
				ss = "wtd.MANHOUR+wtd.MANOVERTIME";
			vec = dbm.executeQueryVector3("select a.projectid"
				+", sum("+ss+") actual"
				+" from tk_baseinfo a, wk_timesheet wt, wk_timesheetdetail wtd where a.delflag = 0 "
				+ realflag
				+" and exists(select pb.projectid from pj_baseinfo pb where pb.delflag = 0 and pb.projectid = a.projectid"
				+" and pb.timesheetmode = 2)"
				+" and a.timesheetflag = 0 and a.completepercent=1"
				+" and not exists(select c.taskid from tk_baseinfo c where c.projectid = a.projectid and c.parenttaskid = a.taskid and c.delflag = 0 and c.timesheetflag = 0)"
				+" and wt.projectid=a.projectid and wt.taskid = a.taskid"
				+" and wtd.timesheetid = wt.timesheetid and wtd.SUBMITSTATE=1 and wtd.APPROVALSTATE=1"  
				+" group by a.projectid");
			
			it=vec.iterator();

			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				hm.put(pref.get("PROJECTID").toString()+"_"+1258, pref.get("ACTUAL").toString());
			}			
			
		}
		catch(Exception e)
		{
			// A failed query drops any rows already put. hm is left null, so the next call
			// reloads it.
			hm = null;
			e.printStackTrace();
		}			
	}
	
	/**
	 * A missing key yields 0. A stored value that is not numeric throws NumberFormatException.
	 */
	private double getNumber(String strKey)
	{
		double dret = 0;
		
		Object obj = hm.get(strKey);
		
		if( obj != null)
		{
			dret = Double.parseDouble(obj.toString());
		}
		
		return dret;
	}
	
	@Override
	public void calc() {
		
		// hm is built on the first call, or again after a failed load. Later calls reuse it even when obj changes.
		if( hm == null)
			init();

		// A project with no planned-workload entry, or a failed load, sets no clear clause, field list or values.
		if( hm == null || hm.get(obj.objectid+"_"+1257) == null)
			return;
				
//记录原始指标进入数据库表
		context.setClrClause("delete from  index_rpt_point where objecttype = "+obj.objecttype 
				+" and objectid = "+obj.objectid+" and sorttype = "+sorttype + " and indextype="+ indicatortype);

		context.setSrcName("index_rpt_point");

		context.setFldList("objecttype,objectid,sorttype,indextype,workp,projectp");
		
		// The planned total is divided by 60 before the ratio is taken: a base of 6000 becomes
		// 100, and with 80 actual hours the ratio is 100*100/80 = 125.
		double dBase = getNumber(obj.objectid+"_"+1257) / 60;
		double dActual = getNumber(obj.objectid+"_"+1258);		
		
		StringBuffer sb = new StringBuffer();
		 
		sb.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		// Zero actual hours give a ratio of 0 instead of a division by zero. projectp is always
		// written as 0.
		sb.append(",").append(dActual == 0 ? 0 : (dBase*100)/dActual).append(",").append(0);

		context.setValList(sb.toString());

	}

	@Override
	public void calcStandard(int nShowStandard) {
	}


}
