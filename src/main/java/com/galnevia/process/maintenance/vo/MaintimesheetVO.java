/*
 * Plain bean for one timesheet row of a maintenance record; MaintenanceService passes it out for
 * getMaintimesheetInfo and takes it in for updateMaintimesheetInfo. Values are stored as given,
 * with dates as strings and the workload as a double.
 */
package com.galnevia.process.maintenance.vo;

public class MaintimesheetVO {

	   private int maintimesheetid;
	   private String remark="";
	   private double  actualworkload;
	   private String actualstartdate="";
	   private String actualenddate="";
	   /**
	    * resourceid is an int here, while MaintenanceVO keeps it as a String.
	    */
	   private int  resourceid;
	   /**
	    * resourceName has no initializer, so unlike the other strings it reads as null until it is
	    * set.
	    */
	   private String resourceName;
	   /**
	    * Links the row to a maintenance record by id; it is 0 until set.
	    */
	   private int  maintenanceid;
	   private String description="";
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getActualenddate() {
		return actualenddate;
	}
	public void setActualenddate(String actualenddate) {
		this.actualenddate = actualenddate;
	}
	public String getActualstartdate() {
		return actualstartdate;
	}
	public void setActualstartdate(String actualstartdate) {
		this.actualstartdate = actualstartdate;
	}
	public double getActualworkload() {
		return actualworkload;
	}
	public void setActualworkload(double actualworkload) {
		this.actualworkload = actualworkload;
	}
	public int getMaintenanceid() {
		return maintenanceid;
	}
	public void setMaintenanceid(int maintenanceid) {
		this.maintenanceid = maintenanceid;
	}
	public int getMaintimesheetid() {
		return maintimesheetid;
	}
	public void setMaintimesheetid(int maintimesheetid) {
		this.maintimesheetid = maintimesheetid;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getResourceid() {
		return resourceid;
	}
	public void setResourceid(int resourceid) {
		this.resourceid = resourceid;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	
}
