/*
 * Carries one task's ucm record: a task id, several status and contact strings, start and end
 * times kept as text, and a list of entries for other code to fill and read. No method checks or
 * converts any value.
 */
package com.galnevia.process.system.ucm.vo;

import java.util.ArrayList;

public class UcmInfoVO {
    private int taskID;
    //ucm代码
    private String ucmcode = "";
    private String ucmcp = "";
    //状态
    private String ucmstat = "";
    //联系人
    private String ucmcontact = "";
    //结束时间
    private String ucmactualend = "";
    //开始时间
    private String ucmactualstart = "";

    /**
     * The list starts empty and is a raw ArrayList, so any object can be added to it.
     */
    private ArrayList characlist = new ArrayList();

    /**
     * Returns this object's own list rather than a copy, so items a caller adds or removes change
     * this record.
     */
    public ArrayList getCharaclist() {
        return characlist;
    }

    public void setCharaclist(ArrayList characlist) {
        this.characlist = characlist;
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    /**
     * The end and start times are plain strings with no format enforced, and the class never
     * compares them.
     */
    public String getUcmactualend() {
        return ucmactualend;
    }

    public void setUcmactualend(String ucmactualend) {
        this.ucmactualend = ucmactualend;
    }

    public String getUcmactualstart() {
        return ucmactualstart;
    }

    public void setUcmactualstart(String ucmactualstart) {
        this.ucmactualstart = ucmactualstart;
    }


    public String getUcmcode() {
        return ucmcode;
    }

    public void setUcmcode(String ucmcode) {
        this.ucmcode = ucmcode;
    }

    public String getUcmcontact() {
        return ucmcontact;
    }

    public void setUcmcontact(String ucmcontact) {
        this.ucmcontact = ucmcontact;
    }

    public String getUcmcp() {
        return ucmcp;
    }

    public void setUcmcp(String ucmcp) {
        this.ucmcp = ucmcp;
    }

    public String getUcmstat() {
        return ucmstat;
    }

    public void setUcmstat(String ucmstat) {
        this.ucmstat = ucmstat;
    }
}
