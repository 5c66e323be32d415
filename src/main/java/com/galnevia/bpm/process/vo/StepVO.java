/*
 * Holds the display state of one step instance: who handles it, its principals, its time limit and
 * how overdue it is. setDelay works out the seconds from startdate to a given time, compares them
 * with the limit converted to seconds, and sets both a light level and a text. getDelay and
 * getLight return "" and -1 until setDelay has run.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.process.workitem.vo.NameAble;

import java.text.ParseException;
import java.util.Date;

public class StepVO
{
    public int stepInsID;
    public String stepname;
    public int stepid;
    public int steptype;
    public String description;
    public int status;
    public String startdate;
    public String enddate;
    public String oper;
    public String operdate;
    public String userid;
    public NameAble realUser;
    private int usermode;
    public String getdate;
    public int oristepInsID;
    public String stepcode;
    public String flowcode;
    public StepOpinion stepOpinion;
    public String unitval;
    public int unit;
    public int limit;
    private int delay;
    private Date now;
    private String delaystr;
    private int light;
    private String principal;
    public String provman;
    
    public StepVO() {
        this.stepname = "";
        this.description = "";
        this.usermode = 0;
        this.getdate = "";
        this.stepcode = "";
        this.flowcode = "";
        this.stepOpinion = null;
        this.unitval = "天";
        this.unit = 0;
        this.limit = -1;
        this.delay = 0;
        this.delaystr = "";
        this.light = -1;
        this.principal = "";
        this.provman = "";
    }
    
    public String getPrincipal() {
        return this.principal;
    }
    
    /**
     * "2" gives mode 2; any other value gives 0.
     */
    public void setUserMode(final String sysusermode) {
        this.usermode = (sysusermode.equals("2") ? 2 : 0);
    }
    
    /**
     * The mode starts at -1. A user equal to the creator gets 0. Otherwise only a creator id of 0
     * or less is examined further: a user equal to the whole stepuser string, ignoring case, gets
     * 0, and a user found in its comma list gets 2 or 0 from sysusermode. Every other case,
     * including a different positive creator or a null creator, stays -1.
     */
    public void setUserMode(final String sysusermode, final String wfuserid, final String wfcreator, final String stepuser) {
        this.usermode = -1;
        if (wfuserid.equals(wfcreator)) {
            this.usermode = 0;
            return;
        }
        if (wfcreator != null && Integer.parseInt(wfcreator) <= 0) {
            if (!wfuserid.equalsIgnoreCase(stepuser)) {
                final String[] users = stepuser.split(",");
                for (int i = 0; i < users.length; ++i) {
                    if (wfuserid.equals(users[i])) {
                        this.usermode = (sysusermode.equals("2") ? 2 : 0);
                        break;
                    }
                }
                return;
            }
            this.usermode = 0;
        }
    }
    
    public int getUserMode() {
        return this.usermode;
    }
    
    public void setUnit(final int unit) {
        this.unit = unit;
        if (unit == 1) {
            this.unitval = "小时";
        }
        else {
            this.unitval = "天";
        }
    }
    
    /**
     * For example, limit 5 with unit 0 gives "5天"; a negative limit gives "".
     */
    public String getLimitStr() {
        if (this.limit < 0) {
            return "";
        }
        return this.limit + this.unitval;
    }
    
    /**
     * Appends instead of replacing, so "a" then "b" gives "a,b".
     */
    public void setPrincipal(final String p) {
        if (this.principal.length() > 0) {
            this.principal += ",";
        }
        this.principal += p;
    }
    
    /**
     * Gives false when the principal is empty, "null" or "0", ignoring case.
     */
    public boolean isNumberPrincipal() {
        boolean result = true;
        if (this.principal == null) {
            result = false;
        }
        if (this.principal.length() == 0) {
            result = false;
        }
        if (this.principal.equalsIgnoreCase("null")) {
            result = false;
        }
        if (this.principal.equalsIgnoreCase("0")) {
            result = false;
        }
        return result;
    }
    
    public void setPrincipalDefaultNumber() {
        this.principal = "0";
    }
    
    public void setDelay(final Date _now) {
        this.now = _now;
        try {
            // The result is compared with getLimitSecond, so it is used as elapsed seconds. A
            // ParseException is printed and leaves light and delaystr at their earlier values.
            this.delay = DateUtil1.getDays(DateUtil.convertStringToDate(this.startdate), _now, "S");
            // With no limit only the time spent is shown, and light stays -1.
            if (this.limit < 0) {
                this.delaystr = "滞留时长:" + this.getDelayHour(this.delay);
            }
            else {
                final int secondlimit = this.getLimitSecond();
                // Light 2 means overdue, 1 means more than three quarters of the limit used, and 0
                // means within it. For example, a 2-day limit is 172800 s, and a delay of 140000 s
                // gives 560000 > 518400, so light is 1 and 32800 s remain, shown as "9小时".
                if (this.delay > secondlimit) {
                    this.light = 2;
                    this.delaystr = "步骤超时:" + this.getDelayHour(this.delay - secondlimit);
                }
                else if (this.delay * 4 > secondlimit * 3) {
                    this.light = 1;
                    final int fd = secondlimit - this.delay;
                    this.delaystr = "剩余时限:" + this.getDelayHour(fd);
                }
                else {
                    this.light = 0;
                    this.delaystr = "剩余时限:" + this.getDelayHour(secondlimit - this.delay);
                }
            }
            
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Under an hour gives "1小时内", whole days drop the hours, and other values show days plus
     * hours: 90000 gives "1天1小时" and 172800 gives "2天".
     */
    private String getDelayHour(final long seconds) {
        if (seconds < 3600L) {
            return "1小时内";
        }
        if (seconds < 86400L) {
            return seconds / 3600L + "小时";
        }
        if (seconds % 86400L == 0L) {
            return seconds / 86400L + "天";
        }
        return seconds / 86400L + "天" + seconds % 86400L / 3600L + "小时";
    }
    
    /**
     * Unit 0 counts days and every other unit counts hours, e.g. limit 3 with unit 1 gives 10800.
     */
    private int getLimitSecond() {
        if (this.unit == 0) {
            return this.limit * 24 * 3600;
        }
        return this.limit * 3600;
    }
    
    public String getDelay() {
        return this.delaystr;
    }
    
    public int getLight() {
        return this.light;
    }
}
