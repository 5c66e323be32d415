/*
 * Extends WeekTask with planCompletePer, the only field it adds, which is kept as text exactly as
 * set.
 */
package com.galnevia.second.report.pjweek.bean;

/**
 * <p>本周任务</p>
 */
public class NextWeekTask extends WeekTask {


    private String planCompletePer;

    public String getPlanCompletePer() {
        return planCompletePer;
    }

    public void setPlanCompletePer(String planCompletePer) {
        this.planCompletePer = planCompletePer;
    }
}
