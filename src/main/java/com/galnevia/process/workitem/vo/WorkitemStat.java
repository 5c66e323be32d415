package com.galnevia.process.workitem.vo;

/**
 * 
 * 工作项状态值对象
 */
public class WorkitemStat {

    private int entityid;
    /**
     * Defaults to 0. WorkItem hands out this object by reference, so a change made through getStat
     * is shared.
     */
    private int openstat = 0;

    /**
     * Getter for property 'openstat'.
     * 
     * @return Value for property 'openstat'.
     */
    public int getOpenStat() {
        return openstat;
    }
    
    /**
     * Setter for property 'openstat'.
     * 
     * @param openstat Value to set for property 'openstat'.
     */
    public void setOpenStat(int openstat) {
        this.openstat = openstat;
    }
    /**
     * Getter for property 'entityid'.
     * 
     * @return Value for property 'entityid'.
     */
    public int getEntityid() {
        return entityid;
    }

    /**
     * Setter for property 'entityid'.
     * 
     * @param entityid Value to set for property 'entityid'.
     */
    public void setEntityid(int entityid) {
        this.entityid = entityid;
    }

}
