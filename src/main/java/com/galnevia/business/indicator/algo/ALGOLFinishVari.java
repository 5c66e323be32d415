/*
 * Computes, per object, a finish slip as a percentage of a duration and stores it as a string in
 * hm keyed by object id. init chooses a loader by obj.objecttype: projects read baseline, plan and
 * actual dates from index_rpt_schd; phases read plan and forecast dates from pj_phase; tasks read
 * plan and forecast dates from tk_baseinfo. Projects and phases go through getVari, which picks a
 * reference date and divides the day difference by the baseline or plan duration. Tasks compute
 * their own ratio inside initTask.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.vo.SchdVO;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 计算完工拖期状况
 */
public class ALGOLFinishVari extends ALGOLBase {
	private Date now = SchdVO.getToday();

	/**
	 * If getDur of the base pair is at least 0, the base finish and base duration are used;
	 * otherwise the plan pair is used. For example, getDays(eBase, aDate)=6 with a base duration
	 * of 10 gives (6-1)*100/10 = 50. A zero duration skips the division and gives (6-1)*100 = 500.
	 * A negative plan duration with no base returns 0.
	 */
	private double getVari(String sBase, String eBase, String sPlan,
			String ePlan, String sActual, String eActual) {
		double ret = 0;

		// 基线工期
		double dur_left = getDur(sBase, eBase);
		// 计划需要的工期
		double dur_plan = getDur(sPlan, ePlan);

		// 日期，默认为当前日期
		Date aDate = now;

		// 如果有计划，并且比目前要早，取计划值
		if (validDate(ePlan))
			if (SchdVO.getDays(ePlan, now) <= 0) {
				aDate = SchdVO.getDate(ePlan);
			}
		// 如果有实际值，取实际值
		if (validDate(eActual)) {
			aDate = SchdVO.getDate(eActual);
		}

		if (dur_left >= 0)// 如果有基线，以基线计算
		{
			if (dur_left == 0)
				return (SchdVO.getDays(eBase, aDate) - 1) * 100;
			else
				return (SchdVO.getDays(eBase, aDate) - 1) * 100 / dur_left;
		} else // 没有基线，以计划计算
		{
			if (dur_plan <= 0) {
				if (dur_plan < 0)
					return 0;
				else
					return (SchdVO.getDays(ePlan, aDate) - 1) * 100;
			} else
				return (SchdVO.getDays(ePlan, aDate) - 1) * 100 / dur_plan;
		}
	}	

	private void initProject() {
		hm = new HashMap<String,String>();

		try {
			String sql = "";

			// 实时取数时，使用过滤条件
			if (realtime) {
				sql = " and OBJECTTYPE=" + obj.objecttype + " and OBJECTID="
						+ obj.objectid;
			}

			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data = dbm
					.executeQueryVector3("select objecttype, objectid, sbase, ebase, splan, eplan, sactual, eactual from index_rpt_schd where sorttype=2 and indextype=2256"
							+ sql);

			for (Hashtable<String, Object> one : data) {
				double obj = getVari(one.get("SBASE").toString(), one.get(
						"EBASE").toString(),
						one.get("SPLAN").toString(), one.get("EPLAN")
								.toString(), one.get("SACTUAL").toString(),
						one.get("EACTUAL").toString());
	
				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initPhase() {
		hm = new HashMap<String,String>();

		try {
			String sql = "";

			// 实时取数时，使用过滤条件
			if (realtime) {
				// Only the phase id is matched; unlike initProject, the object type is not part of
				// the filter.
				sql = " and a.phaseid=" + obj.objectid + " ";
			}

			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data = dbm
					.executeQueryVector3(
							"select a.phaseid objectid, a.planstartdate splan, a.planenddate eplan, a.forecastdate sactual, a.forecastenddate eactual from pj_phase a where a.delflag = 0" +sql+" and a.projectid is not null");

			for (Hashtable<String, Object> one : data) {
				// The base pair is passed as empty strings. The forecast columns, aliased sactual
				// and eactual in the query, act as the actual dates.
				double obj = getVari("", "", one.get("SPLAN").toString(), one
						.get("EPLAN").toString(), one.get("SACTUAL").toString(),
						one.get("EACTUAL").toString());
	
				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTask() {
		hm = new HashMap<String,String>();

		try {
			String sql = "";

			// 实时取数时，使用过滤条件
			if (realtime) {
				sql = " and a.taskid=" + obj.objectid + " ";
			}

			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data = dbm
					.executeQueryVector3("select a.taskid objectid, a.planstartdate splan, a.planenddate eplan, a.forecaststartdate sactual, a.forecastenddate eactual from tk_baseinfo a where a.delflag = 0"
							+ sql + " and a.timesheetflag = 0");

			for (Hashtable<String, Object> one : data) {
				// dur is the span from forecaststartdate to forecastenddate, which the query
				// aliases as sactual and eactual.
				double dur = getDur(one.get("SACTUAL").toString(), one
						.get("EACTUAL").toString());
				double obj=0;
				
				// A task with no valid forecast finish, or with a span of zero or less, records 0.
				// Otherwise, getDays(forecast end, plan end)=4 with dur=8 gives (4-1)*100/8 =
				// 37.5.
				if(validDate(one.get("EACTUAL").toString())){
					if(dur<=0)
						obj=0;
					else 
						obj=(SchdVO.getDays(one.get("EACTUAL").toString(),one.get("EPLAN").toString())-1) * 100/dur;
				}

				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void init() {
		// Object types not listed here leave hm untouched.
		if(obj.objecttype==0||
				obj.objecttype==1||
				obj.objecttype==3){
			//整体项目计算
			initProject();
		}else if(obj.objecttype==21||
				obj.objecttype==22||
				obj.objecttype==23||
				obj.objecttype==24){
			initPhase();
		}else if(obj.objecttype==31||
				obj.objecttype==32){
			//任务立即任务
			initTask();
		}
	}

	@Override
	public void calc() {

	}

	@Override
	public void calcStandard(int standard) {

	}
}
