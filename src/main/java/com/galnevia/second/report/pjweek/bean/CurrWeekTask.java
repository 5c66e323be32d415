/*
 * Extends WeekTask with one extra text field, factCompletePer, which is stored and returned
 * exactly as set.
 */
package com.galnevia.second.report.pjweek.bean;

/**
 * <p>上周任务完成情况</p>
 */
public class CurrWeekTask extends WeekTask {

    private String factCompletePer;

    public String getFactCompletePer() {
        return factCompletePer;
    }

    public void setFactCompletePer(String factCompletePer) {
        this.factCompletePer = factCompletePer;
    }


}
