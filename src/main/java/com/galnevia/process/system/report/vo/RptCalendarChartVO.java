/*
 * Holds a single int date rule for a calendar chart, 0 until set.
 */
package com.galnevia.process.system.report.vo;

/**
 * 日历图参数VO
 *
 */
public class RptCalendarChartVO {
    // 日期计算规则
    private int dateType;

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }
}
