/*
 * Describes one project's checkout state: the project id, name and code, a checkout flag, the id
 * and name of the checking-out user, and a pptype value. All of these are reached through getters
 * and setters.
 */
package com.galnevia.process.wbs.project.vo;

public class ResetmppVO {
    
    public ResetmppVO() {        
    }    
   
    private long projectid;
    private String projectname;
    /**
     * Stored as an int exactly as given; this class attaches no meaning to its values.
     */
    private int checkoutflag;
    private int checkoutuserid;    
    /**
     * projectcode and checkoutusername start empty, while projectname starts null, so callers
     * reading an unset name must allow for null.
     */
    private String projectcode = "";
    private String checkoutusername = "";
    private int pptype;
    
    
    public int getPptype() {
        return pptype;
    }
    public void setPptype(int pptype) {
        this.pptype = pptype;
    }
    public String getCheckoutusername() {
        return checkoutusername;
    }
    public void setCheckoutusername(String checkoutusername) {
        this.checkoutusername = checkoutusername;
    }
    public String getProjectcode() {
        return projectcode;
    }
    public void setProjectcode(String projectcode) {
        this.projectcode = projectcode;
    }
    public int getCheckoutflag() {
        return checkoutflag;
    }
    public void setCheckoutflag(int checkoutflag) {
        this.checkoutflag = checkoutflag;
    }
    public int getCheckoutuserid() {
        return checkoutuserid;
    }
    public void setCheckoutuserid(int checkoutuserid) {
        this.checkoutuserid = checkoutuserid;
    }
    public long getProjectid() {
        return projectid;
    }
    public void setProjectid(long projectid) {
        this.projectid = projectid;
    }
    public String getProjectname() {
        return projectname;
    }
    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }
}
