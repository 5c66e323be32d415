/*
 * Writes the first, base, plan and actual work amounts as one indicator row. calc targets
 * index_base_work under the indicator type. calcStandard targets index_rpt_work under a report
 * number and adds the forecast from getWorkForecast. Subclasses load their data in initWork.
 */
package com.galnevia.business.indicator.inf;

public abstract class IndicatorWorkCalc extends AbstractCalc {
	
	protected abstract void initWork();
	
	protected abstract boolean hasWork();

	protected abstract double getWorkFirst();

	protected abstract double getWorkBase();

	protected abstract double getWorkPlan();

	protected abstract double getWorkActual();

	protected abstract double getWorkForecast();
	
	public void calc() {
		initWork();
		
		// Without work data, no context part is set here.
		if(!hasWork()) return;
		
		double firstwork = this.getWorkFirst();
		double basework = this.getWorkBase();
		double planwork = this.getWorkPlan();
		double actualwork = this.getWorkActual();

		context.setClrClause("delete from  index_base_work where objecttype = " + obj.objecttype
				+ " and objectid = " + obj.objectid + " and sorttype = "
				+ sorttype +" and indextype="+indicatortype);

		context.setSrcName("index_base_work");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual");

		StringBuffer ret = new StringBuffer();

		// Values match the field order. For example, type 3, object 10, sort 2, indicator type 1
		// and work amounts 8, 8, 6 and 5 give 3,10,2,1,8.0,8.0,6.0,5.0.
		ret.append(obj.objecttype).append(",").append(obj.objectid).append(
				",").append(sorttype)
				.append(",").append(indicatortype).append(",").append(firstwork).append(
						",").append(basework).append(",").append(planwork)
				.append(",").append(actualwork);

		context.setValList(ret.toString());
	}

	public void calcStandard(int rptnum) {
		initWork();
		
		// hasWork is not consulted here, so each report number gets a row built from whatever the
		// getters return after initWork.
		double firstwork = this.getWorkFirst();
		double basework = this.getWorkBase();
		double planwork = this.getWorkPlan();
		double actualwork = this.getWorkActual();
		double forecast = this.getWorkForecast();

		context.setClrClause("delete from  index_rpt_work where objecttype = " + obj.objecttype
				+ " and objectid = " + obj.objectid + " and sorttype = "
				+ sorttype +" and indextype="+rptnum);

		context.setSrcName("index_rpt_work");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");

		StringBuffer ret = new StringBuffer();

		ret.append(obj.objecttype).append(",").append(obj.objectid).append(
				",").append(sorttype)
				.append(",").append(rptnum).append(",").append(firstwork).append(
						",").append(basework).append(",").append(planwork)
				.append(",").append(actualwork).append(",").append(forecast);

		context.setValList(ret.toString());
	}
}
