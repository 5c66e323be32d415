/*
 * Runtime view of a step's users, built from a StepUserDefVO by newStepUser. setUser records users
 * who were already chosen, together with their names, and getNames fills the candidate list. Both
 * look up names one id at a time through WorkflowDAO. getExistUser returns null until setUser has
 * been called.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.bpm.process.dao.WorkflowDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StepUserVO
{
    public int stepid;
    public String stepname;
    public int fixflag;
    public int initusertype;
    public String inituserid;
    public boolean stepsel;
    public String stepcode;
    public String steptype;
    public int usermode;
    public int mustinput;
    private boolean haspre;
    private String userid;
    private String username;
    private List<VPNameList> userHM;
    
    public StepUserVO() {
        this.initusertype = 0;
        this.inituserid = "";
        this.stepsel = false;
        this.stepcode = "";
        this.steptype = "";
        this.usermode = 2;
        this.mustinput = 0;
        this.haspre = false;
        this.userid = null;
        this.username = null;
        this.userHM = new ArrayList<VPNameList>();
    }
    
    /**
     * Modes other than 1, 2 and 4, such as 3, give "".
     */
    public static String getUserModeStr(final int usermode) {
        String result = "";
        switch (usermode) {
            case 0: {
                result = "";
                break;
            }
            case 1: {
                result = "顺序";
                break;
            }
            case 2: {
                result = "抢占";
                break;
            }
            case 4: {
                result = "会签";
                break;
            }
        }
        return result;
    }
    
    /**
     * haspre is set before the empty check, so an empty userid still makes getExistUser return an
     * entry with an empty name. Names keep the order of the ids: "2,8" gives the name of 2, a
     * comma, then the name of 8. A non-numeric id throws from Integer.parseInt.
     */
    public void setUser(final String userid, final WorkflowDAO wfDao) throws Exception {
        this.haspre = true;
        this.userid = userid;
        if (userid == null || userid.length() == 0) {
            this.username = "";
            return;
        }
        final String[] val = userid.split(",");
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < val.length; ++i) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(wfDao.getUserName(Integer.parseInt(val[i])));
        }
        this.username = sb.toString();
    }
    
    public VPNameList getExistUser() {
        if (this.haspre) {
            return new VPNameList(this.userid, this.username);
        }
        return null;
    }
    
    public List<VPNameList> getAvailableUser() {
        return this.userHM;
    }
    
    /**
     * Mode 0 returns the raw string. Any other mode drops repeated ids and keeps the first order,
     * e.g. "4,2,4" gives "4,2".
     */
    public String getInitUser() {
        if (this.usermode == 0) {
            return this.inituserid;
        }
        final StringBuffer sb = new StringBuffer();
        final Vector uservec = new Vector();
        final String[] user = this.inituserid.split(",");
        for (int i = 0; i < user.length; ++i) {
            if (!uservec.contains(user[i])) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(user[i]);
                uservec.add(user[i]);
            }
        }
        return sb.toString();
    }
    
    public boolean isMultiInstance() {
        return StepUserDefVO.isMultiInstance(this.usermode);
    }
    
    /**
     * Types 0 and 1 look up user names, type 4 group names and type 2 role names; ids of any other
     * type are skipped. The list is appended to, so calling this twice lists every candidate
     * twice.
     */
    public void getNames(final WorkflowDAO wfDao) throws Exception {
        if (this.inituserid == null || this.inituserid.length() == 0) {
            return;
        }
        final String[] userid = this.inituserid.split(",");
        for (int i = 0; i < userid.length; ++i) {
            if (this.initusertype == 1 || this.initusertype == 0) {
                this.setAvailableUser(userid[i], wfDao.getUserName(Integer.parseInt(userid[i])));
            }
            else if (this.initusertype == 4) {
                this.setAvailableUser(userid[i], wfDao.getUserGroupName(Integer.parseInt(userid[i])));
            }
            else {
                if (this.initusertype != 2) {
                    continue;
                }
                this.setAvailableUser(userid[i], wfDao.getUserRoleName(Integer.parseInt(userid[i])));
            }
        }
    }
    
    /**
     * fixflag becomes 1 only when inituserflag is 1, and stepsel is true only when startuserflag
     * equals POINT_RUNTIME. The new object has no chosen users and no candidates until setUser and
     * getNames are called.
     */
    public static StepUserVO newStepUser(final StepUserDefVO stepDefine) throws Exception {
        final StepUserVO stepuserVO = new StepUserVO();
        stepuserVO.stepid = stepDefine.stepid;
        stepuserVO.stepname = stepDefine.stepname;
        stepuserVO.initusertype = stepDefine.initusertype;
        stepuserVO.fixflag = 0;
        stepuserVO.stepsel = (stepDefine.startuserflag == StepUserDefVO.POINT_RUNTIME);
        if (stepDefine.inituserflag == 1) {
            stepuserVO.fixflag = 1;
        }
        stepuserVO.inituserid = stepDefine.getInitUser();
        stepuserVO.stepcode = stepDefine.stepcode;
        stepuserVO.usermode = stepDefine.usermode;
        stepuserVO.mustinput = stepDefine.mustinput;
        stepuserVO.steptype = stepDefine.getStepType();
        return stepuserVO;
    }
    
    private void setAvailableUser(final String userid, final String username) {
        this.userHM.add(new VPNameList(userid, username));
    }
}
