/*
 * Holds one cost line's budget figures, month and date span, and tells where a given date falls
 * relative to that span.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

public class StdCostInfo {
	public int financetypeid;					// 财务类型编号
	public String financetype = "";				// 财务类型名称
	public double basebudget;					// 计划费用
	public double actualbudget;					// 实际费用, 月费用的话为当月填写的费用
	public int year, month;						// 以月为单位的费用该属性表示相应的月份
	public Date startdate;						// 日期的开始,可能不为空,要计算预算使用这个域对文本区进行赋值
	public Date enddate;						// 日期的结束,可能不为空,要计算预算使用这个域对文本区进行赋值
	
	/**
	 * Gives -1 when either bound is null or the span ended before date, 1 when the span starts
	 * after date, else 0; both bounds count as inside.
	 */
	public int inFiscal(Date date) {
		int ret = 0;
		if (enddate == null || startdate == null) {
			return -1;
		}
		if (enddate.before(date)) {				// 早于本期
			ret = -1;				
		} else if (startdate.after(date)) {		// 是在本期的未来时刻
			ret = 1;
		}
		return ret;
	}
}
