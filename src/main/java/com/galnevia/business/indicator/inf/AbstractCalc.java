/*
 * Base for one indicator calculator: it holds the object, database manager, sort and indicator
 * types, and a shared ICalcContext. Subclasses write a delete clause, target table, field list and
 * value list into that context, and the caller turns them into SQL.
 */
package com.galnevia.business.indicator.inf;

import com.galnevia.business.indicator.vo.CalcObject;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;

public abstract class AbstractCalc implements ICalculation {

	protected DBManager dbm;

	protected ICalcContext context;

	protected int sorttype;

	protected int indicatortype;

	protected CalcObject obj;

	protected boolean realtime = false;

	public void setDBManager(DBManager dbm) {
		this.dbm = dbm;
	}

	public void setObject(CalcObject obj) {
		this.obj = obj;
	}
	
	public void setContext(ICalcContext context){
		this.context = context;
	}

	/**
	 * Blanks every part of the context so that a following calcStandard starts from empty strings.
	 * The context must already be set, because it is dereferenced here.
	 */
	public void clrContext(){
		context.setClrClause("");
		context.setSrcName("");
		context.setFldList("");
		context.setValList("");
		context.setOtherClause(new ArrayList());
	}
	
	public void calc(Object obj) {
	}
	
	public abstract void calc();

	public abstract void calcStandard(int rptnum) ;
	
	public ICalcContext getContext(){
		return context;
	}
	
	public void setIndicatorType(int indicatortype) {
		this.indicatortype = indicatortype;
	}

	public void setSortType(int sorttype) {
		this.sorttype = sorttype;
	}
	
	public void setRealtime(boolean realtime) {
		this.realtime = realtime;
	}
}
