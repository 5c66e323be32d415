/*
 * Row model for a project process table that turns the stored process type, status and step
 * counters into display text and decides which action buttons are enabled. Each button getter is
 * computed on every call from the current field values, so callers set projectid, status,
 * processtype and the user ids first. Most buttons need projectid above zero, which the default of
 * -1 fails.
 */
package com.galnevia.process.wbs.project.vo;

public class ProjectProcessTableVO {
    public long projectid = -1;
    public long pjprocessid;
    public String processname;
    public int processtype;
    public int status = 0;
    public int userid;
    public int firstUserID;
    public int approvaluserid;
    public String approvalusername;
    public int stepnum;
    public int curstep;
    public String startDate = "";

    public ProjectProcessTableVO() {
    }

    /**
     * Maps processtype 1 to the review-process label and 5 to the approval-process label; any
     * other value yields an empty string.
     */
    public String getProcessType() {
        String tmp = "";
        switch (processtype) {
           case 1:
              tmp = "评审流程";
              break;
           case 5:
              tmp = "审批流程";
        }
        return tmp;
    }

    /**
     * Only approval processes (type 5) show the approver with progress: at step 2 of 3 this gives
     * "name(2/3)". Review processes and other types give an empty string.
     */
    public String getApprovalUserName() {
        String tmp = "";
        switch (processtype) {
            case 1:
                tmp = "";
                break;
            case 5:
                tmp = approvalusername + "(" + curstep + "/" + stepnum + ")";
                break;
        }
        return tmp;
    }

    /**
     * Status codes are 0 initial, 1 launched, 2 approved, 3 rejected, 4 review approved, 5 review
     * rejected and 6 complete; unknown codes give an empty string.
     */
    public String getStatus() {
        String tmp = "";
        switch (status) {
            case 0:
                tmp = "初始";
                break;
            case 1:
                tmp = "发起";
                break;
            case 2:
                tmp = "批准";
                break;
            case 3:
                tmp = "拒绝";
                break;
            case 4:
                tmp = "评审批准";
                break;
            case 5:
                tmp = "评审拒绝";
                break;
            case 6:
                tmp = "完成";
            default:
        }
        return tmp;
    }

    /**
     * Enabled for a saved project unless the process is launched or approved (status 1 or 2).
     */
    public boolean getAddBtnStat() {
        boolean btnStat = false;
        if (projectid > 0 && status != 1 && status != 2) {
            btnStat = true;
        }
        return btnStat;
    }

    /**
     * Deletion is offered only for initial or review-rejected processes (status 0 or 5).
     */
    public boolean getDelBtnStat() {
        boolean btnStat = false;
        if (projectid > 0 && (status == 0 || status == 5)) {
            btnStat = true;
        }
        return btnStat;
    }

    /**
     * Only the user who started the process (userid equal to firstUserID) may reset, and not once
     * it is review approved or complete.
     */
    public boolean getResetBtnStat() {
        boolean btnStat = false;
        if (projectid > 0 && status != 4 && status != 6) {
            if (userid == firstUserID) {
                btnStat = true;
            }
        }
        return btnStat;
    }

    /**
     * Submission is offered for initial, rejected or review-rejected processes; for example,
     * status 3 enables it.
     */
    public boolean getSubmitBtnStat() {
        boolean btnStat = false;
        if (projectid > 0 && (status == 0 || status == 3 || status == 5)) {
            btnStat = true;
        }
        return btnStat;
    }

    /**
     * Same test as getQRBtnStat: the initiator of a review process (type 1) that has been launched
     * but is not yet review approved or complete.
     */
    public boolean getQABtnStat() {
        boolean btnStat = false;
        if (userid == firstUserID && projectid > 0 && status != 0 && status != 4 && status != 6 && processtype == 1) {
            btnStat = true;
        }
        return btnStat;
    }

    public boolean getQRBtnStat() {
        boolean btnStat = false;
        if (userid == firstUserID && projectid > 0 && status != 0 && status != 4 && status != 6 && processtype == 1) {
            btnStat = true;
        }
        return btnStat;
    }

    /**
     * The current approver may act while the process is launched or approved; unlike the other
     * buttons, this does not check projectid.
     */
    public boolean getABtnStat() {
        boolean btnStat = false;
        if (userid == approvaluserid && (status == 1 || status == 2)) {
            btnStat = true;
        }
        return btnStat;
    }

    public boolean getRBtnStat() {
        boolean btnStat = false;
        if (userid == approvaluserid && (status == 1 || status == 2)) {
            btnStat = true;
        }
        return btnStat;
    }
}
