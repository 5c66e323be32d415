/*
 * Contract for one indicator calculator: callers set the object, database manager, types and
 * context, call calc or calcStandard, and read the SQL parts back from getContext; clrContext
 * resets those parts between passes.
 */
package com.galnevia.business.indicator.inf;

import com.galnevia.business.indicator.vo.CalcObject;
import com.galnevia.business.utils.DBManager;

public interface ICalculation {

	public void calc();

	public void calc(Object obj);
	
	public void calcStandard(int rptnum);

	public ICalcContext getContext();
	
	public void setContext(ICalcContext context);

	public void setSortType(int sorttype);
	
	public void setIndicatorType(int indicatortype);

	public void setObject(CalcObject obj);

	public void clrContext();
	
	public void setDBManager(DBManager dbm);
	
	public void setRealtime(boolean realtime);
}
