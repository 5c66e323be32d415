/*
 * Struts form bean carrying a project's id, a user id, a type and several budget and satisfaction
 * lists, plus a PhaseIncomeList, between form and action. Its fields are public and also reachable
 * through plain getters and setters. The three lists start empty rather than null, so their
 * getters return a usable list until a setter replaces it. The phase field starts null.
 */
package com.galnevia.process.wbs.project.bean;

import com.galnevia.process.wbs.phase.bean.PhaseIncomeList;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public class ProjectInformation extends ActionForm {
    public long projectId;
    public long userId;
    public long type;
    /**
     * Created with capacity 0, so nothing is allocated for elements until the first add.
     */
    public ArrayList financeBudget = new ArrayList(0);
    public ArrayList satisfy = new ArrayList(0);
    /**
     * Null until setPhase is called.
     */
    public PhaseIncomeList phase;
    public ArrayList resourceBudget = new ArrayList(0);

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public PhaseIncomeList getPhase() {
        return phase;
    }

    public void setPhase(PhaseIncomeList income) {
        phase = income;
    }

    public ArrayList getFinanceBudget() {
        return financeBudget;
    }

    public void setFinanceBudget(ArrayList list) {
        financeBudget = list;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long l) {
        projectId = l;
    }

    public ArrayList getResourceBudget() {
        return resourceBudget;
    }

    public void setResourceBudget(ArrayList list) {
        resourceBudget = list;
    }

    public ArrayList getSatisfy() {
        return satisfy;
    }

    public void setSatisfy(ArrayList list) {
        satisfy = list;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long l) {
        userId = l;
    }

}
