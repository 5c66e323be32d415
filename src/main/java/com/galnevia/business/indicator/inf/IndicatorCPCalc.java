/*
 * Writes the single value from getCP as an indicator row. calc targets index_base_cp under the
 * configured indicator type. calcStandard targets index_rpt_cp under a report number and also
 * updates pj_baseinfo.completepercent.
 */
package com.galnevia.business.indicator.inf;

import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorCPCalc extends AbstractCalc {

	protected abstract void initCP();

	protected abstract boolean hasCP();

	protected abstract double getCP() ;

	public void calc() {
		initCP();
		
		// Without a value, no context part is set here and the context is left as it was.
		if(!hasCP()) return;
		
		double cp = getCP();
		
		context.setClrClause("delete from  index_base_cp where objecttype = " + obj.objecttype
				+ " and objectid = " + obj.objectid + " and sorttype = "
				+ sorttype 
				+" and indextype="+indicatortype);

		context.setSrcName("index_base_cp");
		context.setFldList("objecttype,objectid,sorttype,indextype,actual");

		StringBuffer ret = new StringBuffer();

		ret.append(obj.objecttype).append(",").append(obj.objectid).append(
				",").append(sorttype)
						.append(",").append(indicatortype);
		ret.append(",").append(cp);

		context.setValList(ret.toString());
	}

	public void calcStandard(int rptnum) {
		initCP();
		
		double cp = 0;
		// Here a missing value is written as 0. For example, type 3, object 10, sort 2 and report
		// 5 give the values 3,10,2,5,0.0.
		if(hasCP())
			cp = getCP();
		
		context.setClrClause("delete from  index_rpt_cp where objecttype = " + obj.objecttype
				+ " and objectid = " + obj.objectid + " and sorttype = "
				+ sorttype +" and indextype="+rptnum);

		context.setSrcName("index_rpt_cp");
		context.setFldList("objecttype,objectid,sorttype,indextype,actual");

		StringBuffer ret = new StringBuffer();

		ret.append(obj.objecttype).append(",").append(obj.objectid).append(
				",").append(sorttype).append(",").append(rptnum);
		ret.append(",").append(cp);
		
		context.setValList(ret.toString());
		
		List sl = new ArrayList();
		// This statement is returned through the other-clause list, which the caller queues after
		// this row's delete and insert.
		sl.add("update pj_baseinfo set completepercent="+cp+" where projectid="+obj.objectid);
		context.setOtherClause(sl);
	}
}
