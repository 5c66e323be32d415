/*
 * Collects license usage: integer counts per license category and, for nine categories, a Vector
 * of Hashtable rows that each hold a "USERID" entry. The setters store the given Vector as is.
 * Each list getter builds a new ArrayList of the USERID strings in the Vector's order, so callers
 * get plain ids without touching the stored rows. The counts and the Vectors are set
 * independently, and no method checks one against the other.
 */
package com.galnevia.process.system.vo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class LicenseVO {
	
	/**
	 * 项目的数量
	 */
	private int projectcont;
	
	/**
	 * projectcont is independent of the user counts and, like them, is 0 until set.
	 */
	public int getProjectcont ( ) {
		return projectcont;
	}
	public void setProjectcont ( int projectcont ) {
		this.projectcont = projectcont;
	}

	/**
	 * 基本用户的数量
	 */
	private int commonUser;
	
	/**
	 * 基本ID用户按{ManageUserID={USERID=3},{USERID=6}}
	 */
	private Vector manageUserIdVector = new Vector();

	/**
	 * 基本组织用户按{OrganizeUserID={USERID=3},{USERID=6}}
	 */
	private Vector organizeUserIdVector = new Vector();

	/**
	 * 项目管理的数量
	 */
	private int manageUser;
	/**
	 * 项目组织的数量
	 */
	private int organizeUser;
	
	
	/**
	 * 设备管理的数量
	 */
	private int deviceUser;
	
	/**
	 * 资源管理的数量
	 */
	private int resourceUser;

	/**
	 * 报工管理的数量
	 */
	private int timesheetUser;	
	
	/**
	 * Pj_BaseLic的数量
	 */
	private int pjBaseUser;	
	
	/**
	 * Pj_TaskLic的数量
	 */
	private int pjTaskUser;	
	
	/**
	 * Pj_costLic的数量
	 */
	private int pjCostUser;	
	
	/**
	 * Pj_StockLic的数量
	 */
	private int pjStockUser;		
	


	
    /**
     * Each of these starts as an empty Vector, so its getter returns an empty list until a setter
     * replaces it.
     */
    private Vector baseUserIdVector = new Vector();	
	private Vector taskUserIdVector = new Vector();	
	private Vector costUserIdVector = new Vector();	
	
    /**
     * For a Vector holding {USERID="3"} and {USERID="6"}, the loop adds "3" then "6" and returns
     * that two-element list; duplicates are kept and the order follows the Vector.
     */
    public List getBaseUserIdVector ( ) {
    	
    	List userlist =  new ArrayList();
    	for(Object ugoupuser :this.baseUserIdVector){
	
    		// Every element must be a Hashtable, or the cast throws ClassCastException and no list
    		// is returned.
    		Hashtable idHash = (Hashtable)ugoupuser;
    		// A row without a USERID key adds null, and a non-String value makes the cast throw.
    		userlist.add((String)idHash.get("USERID"));
		}
    	
        return userlist;
    }
    /**
     * Keeps the caller's Vector itself; passing null makes the matching getter throw
     * NullPointerException once its loop starts.
     */
    public void setBaseUserIdVector ( Vector baseUserIdVector ) {
        this.baseUserIdVector = baseUserIdVector;
    }
	
    /**
     * Applies the same conversion as getBaseUserIdVector to costUserIdVector.
     */
    public List getCostUserIdVector ( ) {
    	List userlist =  new ArrayList();
    	for(Object ugoupuser :this.costUserIdVector){
	
    		Hashtable idHash = (Hashtable)ugoupuser;
    		userlist.add((String)idHash.get("USERID"));
		}
        return userlist;
    }
    public void setCostUserIdVector ( Vector costUserIdVector ) {
        this.costUserIdVector = costUserIdVector;
    }
	
    /**
     * Applies the same conversion to taskUserIdVector.
     */
    public List getTaskUserIdVector ( ) {
    	List userlist =  new ArrayList();
    	for(Object ugoupuser :this.taskUserIdVector){
	
    		Hashtable idHash = (Hashtable)ugoupuser;
    		userlist.add((String)idHash.get("USERID"));
		}
        return userlist;
    }
    public void setTaskUserIdVector ( Vector taskUserIdVector ) {
        this.taskUserIdVector = taskUserIdVector;
    }
	
	/**
	 * commonUser and demandUser are counts only; no Vector of ids goes with them here.
	 */
	public int getCommonUser() {
		return commonUser;
	}
	public void setCommonUser(int commonUser) {
		this.commonUser = commonUser;
	}

	/**
	 * 需求管理的数量
	 */
	private int demandUser;


	public int getDemandUser() {
		return demandUser;
	}
	public void setDemandUser(int demandUser) {
		this.demandUser = demandUser;
	}
	public int getManageUser() {
		return manageUser;
	}
	public void setManageUser(int manageUser) {
		this.manageUser = manageUser;
	}
	public int getOrganizeUser() {
		return organizeUser;
	}
	public void setOrganizeUser(int organizeUser) {
		this.organizeUser = organizeUser;
	}
	public int getResourceUser() {
		return resourceUser;
	}
	/**
	 * Although it returns a List, this reads the manageUserIdVector rows the same way: one USERID
	 * string per Hashtable, in order.
	 */
	public List getManageUserIdVector ( ) {
		
		List userlist =  new ArrayList();
		for(Object ugoupuser :this.manageUserIdVector){

			Hashtable idHash = (Hashtable)ugoupuser;
			userlist.add((String)idHash.get("USERID"));
		}
		return userlist;
	}
	/**
	 * Applies the same conversion to organizeUserIdVector, whose rows follow the same USERID
	 * layout.
	 */
	public List getOrganizeUserIdVector ( ) {
		List userlist =  new ArrayList();
		for(Object ugoupuser :this.organizeUserIdVector){

			Hashtable idHash = (Hashtable)ugoupuser;
			userlist.add((String)idHash.get("USERID"));
		}
		return userlist;
	}
	public void setResourceUser(int resourceUser) {
		this.resourceUser = resourceUser;
	}
	public void setManageUserIdVector ( Vector manageUserIdVector ) {
		this.manageUserIdVector = manageUserIdVector;
	}
	public void setOrganizeUserIdVector ( Vector organizeUserIdVector ) {
		this.organizeUserIdVector = organizeUserIdVector;
	}
	public int getTimesheetUser() {
		return timesheetUser;
	}
	public void setTimesheetUser(int timesheetUser) {
		this.timesheetUser = timesheetUser;
	}
	public int getDeviceUser() {
		return deviceUser;
	}
	public void setDeviceUser(int deviceUser) {
		this.deviceUser = deviceUser;
	}
	public int getPjBaseUser() {
		return pjBaseUser;
	}
	public void setPjBaseUser(int pjBaseUser) {
		this.pjBaseUser = pjBaseUser;
	}
	public int getPjCostUser() {
		return pjCostUser;
	}
	public void setPjCostUser(int pjCostUser) {
		this.pjCostUser = pjCostUser;
	}
	public int getPjStockUser() {
		return pjStockUser;
	}
	public void setPjStockUser(int pjStockUser) {
		this.pjStockUser = pjStockUser;
	}
	public int getPjTaskUser() {
		return pjTaskUser;
	}
	public void setPjTaskUser(int pjTaskUser) {
		this.pjTaskUser = pjTaskUser;
	}
	
	private Vector deviceUserIdVector = new Vector();

    /**
     * Applies the same conversion to deviceUserIdVector; the deviceUser count is never compared
     * with this list's size.
     */
    public List getDeviceUserIdVector ( ) {
    	List userlist =  new ArrayList();
    	for(Object ugoupuser :this.deviceUserIdVector){
	
    		Hashtable idHash = (Hashtable)ugoupuser;
    		userlist.add((String)idHash.get("USERID"));
		}
        return userlist;
    }
    public void setDeviceUserIdVector ( Vector deviceUserIdVector ) {
        this.deviceUserIdVector = deviceUserIdVector;
    }	

	private Vector resourceUserIdVector = new Vector();

    /**
     * Applies the same conversion to resourceUserIdVector.
     */
    public List getResourceUserIdVector ( ) {
    	List userlist =  new ArrayList();
    	for(Object ugoupuser :this.resourceUserIdVector){
	
    		Hashtable idHash = (Hashtable)ugoupuser;
    		userlist.add((String)idHash.get("USERID"));
		}
        return userlist;
    }
    public void setResourceUserIdVector ( Vector resourceUserIdVector ) {
        this.resourceUserIdVector = resourceUserIdVector;
    }    

	private Vector stockUserIdVector = new Vector();

    /**
     * Applies the same conversion to stockUserIdVector.
     */
    public List getStockUserIdVector ( ) {
    	List userlist =  new ArrayList();
    	for(Object ugoupuser :this.stockUserIdVector){
	
    		Hashtable idHash = (Hashtable)ugoupuser;
    		userlist.add((String)idHash.get("USERID"));
		}
        return userlist;
    }
    public void setStockUserIdVector ( Vector stockUserIdVector ) {
        this.stockUserIdVector = stockUserIdVector;
    }   

	private Vector timesheetUserIdVector = new Vector();
    /**
     * Applies the same conversion to timesheetUserIdVector; changing the returned list leaves the
     * stored Vector unchanged, since each call builds a new ArrayList.
     */
    public List getTimesheetUserIdVector ( ) {
    	List userlist =  new ArrayList();
    	for(Object ugoupuser :this.timesheetUserIdVector){
	
    		Hashtable idHash = (Hashtable)ugoupuser;
    		userlist.add((String)idHash.get("USERID"));
		}
        return userlist;
    }
    public void setTimesheetUserIdVector ( Vector timesheetUserIdVector ) {
        this.timesheetUserIdVector = timesheetUserIdVector;
    }	

}
