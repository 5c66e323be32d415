/*
 * Holds one logged workflow operation: ids of entity, item, workflow instance, step and flow, plus
 * operation type, operator, time, opinion, note and a delete flag. Operation types are the string
 * codes defined as constants, and OPERDISPNAME maps each code to the display label that
 * getOpertypeName looks up. Integer fields start at -1 and string fields at null until set, while
 * startdate and opertime start at the time of construction. Subclasses override individual getters
 * to mask or extend these values.
 */
package com.galnevia.bpm.process.vo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 流程引擎模块
 */
public class WFOperationInfo
{
    public static final String OPERTYPE_WF_START = "WF_START";

    public static final String OPERTYPE_WF_STOP = "WF_STOP";

    public static final String OPERTYPE_WFS_GRAB = "WFS_GRAB";

    public static final String OPERTYPE_WFS_RELEASE = "WFS_RELEASE";

    public static final String OPERTYPE_WFS_SUBMIT = "WFS_SUBMIT";

    public static final String OPERTYPE_WFS_CHANGEUSER = "WFS_CHANGEUSER";
    
    public static final String OPERTYPE_WFS_GRANT = "WFS_GRANT";

    public static final String OPERTYPE_WFS_PRINT = "WFS_PRINT";
    
    /**
     * LinkedHashMap keeps the labels in the order they are put below, so iterating it lists the
     * operation types in that fixed order; the static block fills it once when the class loads.
     */
    public static final Map<String, String> OPERDISPNAME = new LinkedHashMap<String, String>();

    static
    {    	
        OPERDISPNAME.put(OPERTYPE_WF_START, "发起流程");
        OPERDISPNAME.put(OPERTYPE_WF_STOP, "强行终止");
        OPERDISPNAME.put(OPERTYPE_WFS_GRAB, "领用");
        OPERDISPNAME.put(OPERTYPE_WFS_RELEASE, "退回领用");
        OPERDISPNAME.put(OPERTYPE_WFS_SUBMIT, "提交表单");
        OPERDISPNAME.put(OPERTYPE_WFS_CHANGEUSER, "更改处理人");
        OPERDISPNAME.put(OPERTYPE_WFS_GRANT, "授权");
        OPERDISPNAME.put(OPERTYPE_WFS_PRINT, "打印表单");
    }

    /**
     * Defaults to the moment the object is created, as opertime does below, so an operation has a
     * time even when no setter is called.
     */
    private Date startdate = new Date();

    public Date getStartdate()
    {
        return startdate;
    }

    public void setStartdate(Date startdate)
    {
        this.startdate = startdate;
    }

    /**
     * Each -1 default stands for an id not yet set; WFGrantOprInfo returns the same -1 for its
     * masked step values.
     */
    private int id = -1;

    private int entityid = -1;

    private int itemid = -1;

    private int wfid = -1;

    private int wfstepid = -1;

    private int flowid = -1;

    private String flowname = null;

    private int stepid = -1;

    private String stepname = null;

    private String opertype = null;

    private String opiniton = null;

    private String note = null;

    private int operuser = -1;

    private String operusername = null;

    private Date opertime = new Date();

    private int delflag = -1;

    public WFOperationInfo()
    {

    }

    /**
     * Returns null when the operation type is unset or is not one of the eight codes in
     * OPERDISPNAME.
     */
    public String getOpertypeName()
    {
        return OPERDISPNAME.get(getOpertype());
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getEntityid()
    {
        return entityid;
    }

    public void setEntityid(int entityid)
    {
        this.entityid = entityid;
    }

    public int getItemid()
    {
        return itemid;
    }

    public void setItemid(int itemid)
    {
        this.itemid = itemid;
    }

    /**
     * Overridden in WFGrantOprInfo together with getWfstepid, getStepid and getStepname, so on an
     * instance of that subclass these calls may return -1 or "" instead of the stored field.
     */
    public int getWfid()
    {
        return wfid;
    }

    public void setWfid(int wfid)
    {
        this.wfid = wfid;
    }

    public int getWfstepid()
    {
        return wfstepid;
    }

    public void setWfstepid(int wfstepid)
    {
        this.wfstepid = wfstepid;
    }

    public int getFlowid()
    {
        return flowid;
    }

    public void setFlowid(int flowid)
    {
        this.flowid = flowid;
    }

    public int getStepid()
    {
        return stepid;
    }

    public void setStepid(int stepid)
    {
        this.stepid = stepid;
    }

    public String getOpertype()
    {
        return opertype;
    }

    public void setOpertype(String opertype)
    {
        this.opertype = opertype;
    }

    public int getOperuser()
    {
        return operuser;
    }

    public void setOperuser(int operuser)
    {
        this.operuser = operuser;
    }

    public Date getOpertime()
    {
        return opertime;
    }

    public void setOpertime(Date opertime)
    {
        this.opertime = opertime;
    }

    public int getDelflag()
    {
        return delflag;
    }

    public void setDelflag(int delflag)
    {
        this.delflag = delflag;
    }

    public String getOperusername()
    {
        return operusername;
    }

    public void setOperusername(String operusername)
    {
        this.operusername = operusername;
    }

    public String getFlowname()
    {
        return flowname;
    }

    public void setFlowname(String flowname)
    {
        this.flowname = flowname;
    }

    public String getStepname()
    {
        return stepname;
    }

    public void setStepname(String stepname)
    {
        this.stepname = stepname;
    }

    /**
     * Never returns null: an unset opinion reads as an empty string, unlike getNote, which returns
     * the stored value as is.
     */
    public String getOpiniton()
    {
        return opiniton == null ? "" : opiniton;
    }

    public void setOpiniton(String opiniton)
    {
        this.opiniton = opiniton;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

}
