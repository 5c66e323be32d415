/*
 * Holds the parts of one indicator write: a clear clause, a table name, a field list and a value
 * list, plus extra statements that the caller queues after them.
 */
package com.galnevia.business.indicator.inf;

import java.util.List;

public interface ICalcContext {

	public String getSrcName() ;
	
	public String getFldList() ;

	public String getValList() ;
	
	public String getClrClause() ;

	public void setSrcName(String sourcename) ;

	public void setFldList(String fieldname) ;

	public void setValList(String valuelist) ;
	
	public void setClrClause(String clearclause);

	public void setRelatedInfo(Object obj) ;
	
	public String getCostType();

	public void setOtherClause(List sl);

	public List getOtherClause();
}
