package com.galnevia.process.system.vo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarItem {

    private int projectid;

    private Date caldate;

    private int workflag;

    private int delflag;

    private int modifyperson;

    private Date modifydate;

    /**
     * Day-only pattern. Parsing gives midnight in the default time zone, and formatting drops any
     * time of day. Each item has its own formatters, as a SimpleDateFormat must not be shared
     * between threads.
     */
    private DateFormat dfCal = new SimpleDateFormat("yyyy-MM-dd");

    private DateFormat dfModi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Starts false. Only the setter changes it.
     */
    private boolean accessed = false;


    public boolean isAccessed() {
        return accessed;
    }

    public void setAccessed(boolean accessed) {
        this.accessed = accessed;
    }

    public int getProjectid() {
        return projectid;
    }

    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    public Date getCaldate() {
        return caldate;
    }

    /**
     * @param l
     *            The caldate to set, in milliseconds.
     */
    public void setCaldate(long l) {
        this.caldate = new Date(l);
    }
    /**
     * @param s
     *            The caldate to set, as yyyy-MM-dd.
     */
    public void setCaldate(String s) {
        try {
            // On text that does not match the pattern, the stack trace is printed and caldate
            // keeps its previous value, which is null on a new item.
            this.caldate = dfCal.parse(s);
        } catch (ParseException e) {
             e.printStackTrace();
        }
    }

    /**
     * @param caldate
     *            The caldate to set.
     */
    public void setCaldate(Date caldate) {
        this.caldate = caldate;
    }

    public int getWorkflag() {
        return workflag;
    }

    public void setWorkflag(int workflag) {
        this.workflag = workflag;
    }

    public int getDelflag() {
        return delflag;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public int getModifyperson() {
        return modifyperson;
    }

    public void setModifyperson(int modifyperson) {
        this.modifyperson = modifyperson;
    }

    public Date getModifydate() {
        return modifydate;
    }
    
    public String getModifydateStr(){
        // modifydate must be set before this is called.
        return dfModi.format(modifydate);
    }

    public void setModifydate(Date modifydate) {
        this.modifydate = modifydate;
    }

    public void setModifydate(String s) {
        
        try {
            // On a parse failure the stack trace is printed and modifydate is left unchanged.
            this.modifydate = dfModi.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 返回 YYYY-MM-dd 字符串格式的caldate 
     * @return
     */
    public String getCaldateStr(){
        // caldate must be set before this is called.
        return dfCal.format(caldate);
    }
    
    public long getCaldateL(){
        // Milliseconds since the epoch, the same unit setCaldate(long) accepts, so the two
        // round-trip.
        return caldate.getTime();
    }
      

}
