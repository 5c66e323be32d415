/*
 * Public-field holder for one workflow entry tied to a project, phase and step, whose only logic
 * is turning the numeric status into a display label.
 */
package com.galnevia.process.mywork.vo;

public class MyWorkflowVO {
    public MyWorkflowVO() {}

    /**
     * Maps status codes 0 through 6 to fixed labels, so status 2 returns 批准; any other value, such
     * as 7 or -1, falls through and returns the empty string.
     */
    public String getStatus() {
        String sStatus = "";
        switch (this.status) {
        case 0:
            sStatus = "初始";
            break;
        case 1:
            sStatus = "发起";
            break;
        case 2:
            sStatus = "批准";
            break;
        case 3:
            sStatus = "拒绝";
            break;
        case 4:
            sStatus = "评审批准";
            break;
        case 5:
            sStatus = "评审拒绝";
            break;
        case 6:
            sStatus = "完成";
            break;
        }

        return sStatus;
    }

    public int phaseOrStep = 0;
    public long pjprocessid;
    public String processname;
    public String processtype;
    public int status = 0;
    public String startdate = "";

    public long projectid = -1;
    public long phaseid = -1;
    public String projectname = "";
    public int stepnum;

    public int type, stepInsID;
    public String stepname;
    public int userID;
    public int projectType = 0;

    public String username;
    public Integer methodtemplateid = null;

}
