/*
 * Writes four schedules (first, base, plan and actual) as one indicator row, using each SchdVO's
 * SQL start date, SQL finish date and duration. calc targets index_base_schd keyed by the
 * indicator type. calcStandard targets index_rpt_schd keyed by a report number and adds forecast
 * columns. Subclasses load their data in initSchd and report through hasSchd whether any exists.
 */
package com.galnevia.business.indicator.inf;

import com.galnevia.business.indicator.vo.SchdVO;

public abstract class IndicatorSchdCalc extends AbstractCalc {

	protected abstract void initSchd();
	
	protected abstract boolean hasSchd();

	protected abstract SchdVO getSchdFirst();

	protected abstract SchdVO getSchdBase();

	protected abstract SchdVO getSchdPlan();

	protected abstract SchdVO getSchdActual();

	public void calc() {
		initSchd();
		
		// Without a schedule, no context part is set and the context is left as it was.
		if(!hasSchd()) return;
		
		SchdVO first = getSchdFirst();
		SchdVO base = getSchdBase();
		SchdVO plan = getSchdPlan();
		SchdVO actual = getSchdActual();

		context.setClrClause("delete from  index_base_schd where objecttype = " + obj.objecttype
				+ " and objectid = " + obj.objectid + " and sorttype = "
				+ sorttype + " and indextype="+indicatortype);

		// The dates are appended exactly as getSQLStartDate and getSQLFinishDate return them, so
		// they must already be valid SQL literals.
		context.setSrcName("index_base_schd");
		context
				.setFldList("objecttype,objectid,sorttype,indextype,sfirst,sbase,splan,sactual,"
						+ "efirst,ebase,eplan,eactual,dfirst,dbase,dplan,dactual");

		StringBuffer ret = new StringBuffer();

		// Values follow the field list group by group: the four start dates, then the four finish
		// dates, then the four durations, so the value order must match the field order.
		ret.append(obj.objecttype).append(",").append(obj.objectid).append(
				",").append(sorttype).append(",").append(indicatortype);
		ret.append(",").append(first.getSQLStartDate()).append(",")
				.append(base.getSQLStartDate()).append(",").append(
						plan.getSQLStartDate()).append(",").append(
						actual.getSQLStartDate());
		ret.append(",").append(first.getSQLFinishDate()).append(",")
				.append(base.getSQLFinishDate()).append(",").append(
						plan.getSQLFinishDate()).append(",").append(
						actual.getSQLFinishDate());
		ret.append(",").append(first.getDuration()).append(",")
				.append(base.getDuration()).append(",").append(
						plan.getDuration()).append(",").append(
						actual.getDuration());

		context.setValList(ret.toString());
	}

	public void calcStandard(int rptnum) {
		initSchd();
		
		// With no schedule only the delete is set. Because the caller clears the context before
		// calcStandard, the table and values stay empty, so the old report row is removed and no
		// new one is inserted.
		if(!hasSchd()){
			context.setClrClause("delete from  index_rpt_schd where objecttype = " + obj.objecttype
				+ " and objectid = " + obj.objectid + " and sorttype = "
				+ sorttype + " and indextype="+rptnum);
			return;
		}
			
		SchdVO first = getSchdFirst();
		SchdVO base = getSchdBase();
		SchdVO plan = getSchdPlan();
		SchdVO actual = getSchdActual();

		context.setClrClause("delete from  index_rpt_schd where objecttype = " + obj.objecttype
				+ " and objectid = " + obj.objectid + " and sorttype = "
				+ sorttype +" and indextype="+rptnum);

		context.setSrcName("index_rpt_schd");
		context
				.setFldList("objecttype,objectid,sorttype,indextype,sfirst,sbase,splan,sactual,sforcast,"
						+ "efirst,ebase,eplan,eactual,eforcast,dfirst,dbase,dplan,dactual,dforcast");

		StringBuffer ret = new StringBuffer();

		ret.append(obj.objecttype).append(",").append(obj.objectid).append(
				",").append(sorttype).append(",").append(rptnum);
		// Each group ends with a forecast entry: null for both dates and 0 for the duration,
		// matching sforcast, eforcast and dforcast.
		ret.append(",").append(first.getSQLStartDate()).append(",")
				.append(base.getSQLStartDate()).append(",").append(
						plan.getSQLStartDate()).append(",").append(
						actual.getSQLStartDate()).append(",").append("null");
		ret.append(",").append(first.getSQLFinishDate()).append(",")
				.append(base.getSQLFinishDate()).append(",").append(
						plan.getSQLFinishDate()).append(",").append(
						actual.getSQLFinishDate()).append(",").append("null");
		ret.append(",").append(first.getDuration()).append(",")
				.append(base.getDuration()).append(",").append(
						plan.getDuration()).append(",").append(
						actual.getDuration()).append(",").append("0");

		context.setValList(ret.toString());
	}
}
