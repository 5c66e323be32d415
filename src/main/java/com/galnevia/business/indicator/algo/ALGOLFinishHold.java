/*
 * Computes, per object, a day gap between a baseline or plan finish and a reference date, and
 * stores it as a string in hm keyed by object id. init picks one loader from obj.objecttype:
 * project types read index_rpt_schd, phase types read pj_phase, and task types read tk_baseinfo.
 * Each loader resets hm, runs one query and passes each row's six date strings to getVari. The
 * reference date starts at today and moves to the plan finish when that test passes; a valid
 * actual finish overrides both.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.vo.SchdVO;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 计算项目完工与基线差距天数
 */
public class ALGOLFinishHold extends ALGOLBase {
	/**
	 * Set once by the field initializer, so a long-lived instance keeps using the same day.
	 */
	private Date now = SchdVO.getToday();

	/**
	 * The result is one less than getRealDays(finish, aDate): if that call returns 5, the gap is
	 * 4. The base finish is preferred and the plan finish is the fallback; with neither valid the
	 * result stays 0.
	 */
	private double getVari(String sBase, String eBase, String sPlan,
			String ePlan, String sActual, String eActual) {
		double ret = 0;

		// 日期，默认为当前日期
		Date aDate = now;

		// 如果有计划，并且比目前要早，取计划值
		if (validDate(ePlan) && SchdVO.getRealDays(ePlan, now) <= 0) {
			aDate = SchdVO.getDate(ePlan);
		}

		// 如果有实际值，取实际值
		if (validDate(eActual)) {
			aDate = SchdVO.getDate(eActual);
		}

		// 如果有基线值，取基线值差
		if (validDate(eBase))
			ret = SchdVO.getRealDays(eBase, aDate) - 1;
		else
		// 没有基线，用计划
		if (validDate(ePlan))
			ret = SchdVO.getRealDays(ePlan, aDate) - 1;

		return ret;
	}

	private void initProject() {
		hm = new HashMap<String,String>();

		try {
			String sql = "";

			// 实时取数时，使用过滤条件
			if (realtime) {
				// Narrows the query to the one object being computed; otherwise every row of this
				// index type is loaded.
				sql = " and OBJECTTYPE=" + obj.objecttype + " and OBJECTID="
						+ obj.objectid;
			}

			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data = dbm
					.executeQueryVector3("select objecttype, objectid, sbase, ebase, splan, eplan, sactual, eactual from index_rpt_schd where sorttype=2 and indextype=2256"
							+ sql);

			// Rows are keyed only by OBJECTID, so rows with equal ids from different object types
			// overwrite each other and the last one read wins. A missing column makes get return
			// null and toString throw; the catch prints the trace, and hm keeps the entries
			// already put.
			for (Hashtable<String, Object> one : data) {
				double obj = getVari(one.get("SBASE").toString(), one.get(
						"EBASE").toString(),
						one.get("SPLAN").toString(), one.get("EPLAN")
								.toString(), one.get("SACTUAL")
								.toString(), one.get("EACTUAL").toString());
	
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
				sql = " and a.phaseid=" + obj.objectid + " ";
			}

			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data = dbm
					.executeQueryVector3(
							"select a.phaseid objectid, a.planstartdate splan, a.planenddate eplan, a.forecastdate sfor, a.actualstartdate sactual, a.forecastenddate efor, a.acutalenddate eactual from pj_phase a where a.delflag = 0" + sql+" and a.projectid is not null");

			for (Hashtable<String, Object> one : data) {
				// The phase's own plan dates fill the base slots and its forecast dates fill the
				// plan slots, so the gap is measured from planenddate.
				double obj = getVari(one.get("SPLAN").toString(), one.get(
						"EPLAN").toString(),
						one.get("SFOR").toString(), one.get("EFOR")
								.toString(), one.get("SACTUAL")
								.toString(), one.get("EACTUAL").toString());
	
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
					.executeQueryVector3("select a.taskid objectid, a.planstartdate splan, a.planenddate eplan, a.forecaststartdate sfor,a.actualstartdate sactual, a.forecastenddate efor, a.actualenddate eactual from tk_baseinfo a where a.delflag = 0"
							+ sql + " and a.timesheetflag = 0");

			for (Hashtable<String, Object> one : data) {
				// Here the forecast dates fill the base slots and the plan dates fill the plan
				// slots, the reverse of initPhase.
				double obj = getVari(one.get("SFOR").toString(), one.get(
						"EFOR").toString(),
						one.get("SPLAN").toString(), one.get("EPLAN")
								.toString(), one.get("SACTUAL")
								.toString(), one.get("EACTUAL").toString());

				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void init() {
		// Object types outside these codes run no loader, so hm is left as it was before init.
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
