/*
 * A plain record of one fiscal period: year, period number, start date and end date.
 */
package com.galnevia.process.finance.vo;

import java.util.Date;

public class ProjectFiscalInfo
{
    public int fiscalyear;      // 年份
    public int fiscalnumber;    // 季度

    public Date startdate;  // 开始日期
    public Date enddate;    // 结束日期
}
