/*
 * Report generator contract: add conditions first, then genReport queries through the given
 * DBManager and returns the result.
 */
package com.galnevia.report.inf;

import com.galnevia.business.utils.DBManager;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.inf.IResult;

public interface IReportGenerator
{
    public void addCondition(ICondition cond);
    public IResult genReport(DBManager dbm) throws Exception;
}
