/*
 * Defines how users are set up for one workflow step: its type, its initial users, its user mode
 * and the start and runtime flags. The defaults are steptype 8 and usermode 2. setInitUser keeps
 * the raw comma list for getInitUser and also adds each part to a set that containUser checks.
 * StepUserVO.newStepUser copies these fields into a runtime object.
 */
package com.galnevia.bpm.process.vo;

import java.util.HashSet;

public class StepUserDefVO
{
    public int stepid;
    public String stepname;
    public String stepcode;
    public int initusertype;
    private String inituserid;
    public int inituserflag;
    public int lastuserflag;
    public int startuserflag;
    public int usermode;
    public String usermodepara;
    public int steptype;
    public int mustinput;
    private HashSet<String> inituserHM;
    public static int POINT_NONE;
    public static int POINT_START;
    public static int POINT_RUNTIME;
    
    public StepUserDefVO() {
        this.stepid = -1;
        this.stepname = "";
        this.stepcode = "";
        this.initusertype = 0;
        this.inituserid = "0";
        this.inituserflag = 0;
        this.lastuserflag = 1;
        this.startuserflag = 0;
        this.usermode = 2;
        this.usermodepara = "";
        this.steptype = 8;
        this.mustinput = 0;
        this.inituserHM = new HashSet<String>();
    }
    
    /**
     * Only codes 1, 2, 4, 6 and 8 get a label; any other code gives "".
     */
    public String getStepType() {
        if (this.steptype == 1) {
            return "开始";
        }
        if (this.steptype == 2) {
            return "结束";
        }
        if (this.steptype == 4) {
            return "审批";
        }
        if (this.steptype == 6) {
            return "评审";
        }
        if (this.steptype == 8) {
            return "处理";
        }
        return "";
    }
    
    /**
     * The raw string is replaced on each call, but the set only grows, so ids from earlier calls
     * still pass containUser. For example, after "3,5", containUser("5") is true and containUser("
     * 5") is false. The constructor's default "0" is never put into the set.
     */
    public void setInitUser(final String value) {
        this.inituserid = value;
        final String[] val = value.split(",");
        for (int i = 0; i < val.length; ++i) {
            this.inituserHM.add(val[i]);
        }
    }
    
    /**
     * User modes 1 and 4 count as multi-instance; StepUserVO.getUserModeStr labels them 顺序 and 会签.
     */
    public boolean isMultiInstance() {
        return this.usermode == 1 || this.usermode == 4;
    }
    
    public static boolean isMultiInstance(final int _usermode) {
        return _usermode == 1 || _usermode == 4;
    }
    
    public boolean containUser(final String stepuser) {
        return this.inituserHM.contains(stepuser);
    }
    
    public String getInitUser() {
        return this.inituserid;
    }
    
    static {
        // These values are assigned when the class loads; StepUserVO.newStepUser compares
        // startuserflag with POINT_RUNTIME.
        StepUserDefVO.POINT_NONE = 0;
        StepUserDefVO.POINT_START = 1;
        StepUserDefVO.POINT_RUNTIME = 2;
    }
}
