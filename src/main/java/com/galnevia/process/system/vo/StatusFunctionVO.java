package com.galnevia.process.system.vo;

/**
 * Ties a function to a project status within a project set. statusFunctionID identifies the row,
 * and every field is an int defaulting to 0.
 */
public class StatusFunctionVO {
    
    
    
    /**
     * @return Returns the functionID.
     */
    public int getFunctionID() {
        return functionID;
    }
    /**
     * @param functionID The functionID to set.
     */
    public void setFunctionID(int functionID) {
        this.functionID = functionID;
    }
    
    /**
     * @return Returns the lock.
     */
    public int getLock() {
        return lock;
    }
    /**
     * @param lock The lock to set.
     */
    public void setLock(int lock) {
        this.lock = lock;
    }
    /**
     * @return Returns the modifyPersonID.
     */
    public int getModifyPersonID() {
        return modifyPersonID;
    }
    /**
     * @param modifyPersonID The modifyPersonID to set.
     */
    public void setModifyPersonID(int modifyPersonID) {
        this.modifyPersonID = modifyPersonID;
    }
    /**
     * @return Returns the projectSetID.
     */
    public int getProjectSetID() {
        return projectSetID;
    }
    /**
     * @param projectSetID The projectSetID to set.
     */
    public void setProjectSetID(int projectSetID) {
        this.projectSetID = projectSetID;
    }
    /**
     * @return Returns the projectStatusID.
     */
    public int getProjectStatusID() {
        return projectStatusID;
    }
    /**
     * @param projectStatusID The projectStatusID to set.
     */
    public void setProjectStatusID(int projectStatusID) {
        this.projectStatusID = projectStatusID;
    }
    /**
     * @return Returns the statusFunctionID.
     */
    public int getStatusFunctionID() {
        return statusFunctionID;
    }
    /**
     * @param statusFunctionID The statusFunctionID to set.
     */
    public void setStatusFunctionID(int statusFunctionID) {
        this.statusFunctionID = statusFunctionID;
    }
    
    
    private int statusFunctionID;
    
    private int functionID;
    
    private int lock;
    
    /**
     * Declared after the accessors. Field order has no effect on behaviour.
     */
    private int modifyPersonID;
    
    private int projectStatusID;
    
    private int projectSetID;

}
