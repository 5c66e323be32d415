/*
 * Holds one set of system operation options as plain getter and setter pairs, with no logic,
 * validation or rules linking one field to another. Most options are int codes whose meaning is
 * left to the code that reads them. laborCountMode, idnumber and modifydate hold text. modifydate
 * and modifyperson sit beside the options as a separate pair. Values are only stored and returned,
 * so callers decide which codes are valid and must fill every option they later read, because an
 * unset int reads back as 0.
 */
package com.galnevia.process.system.operationoption.vo;

/**
 * Mutable and unsynchronized, so an instance shared between threads needs outside locking if any
 * thread calls a setter.
 */
public class OperationOptionVO {
	/**
	 * Every int option starts at 0 until its setter runs, so a getter cannot tell an option left
	 * unset from one set to 0 on purpose.
	 */
	private  int portfoliotMode;
	private  int projectMode;
	private  int taskMode;
	private  int mspMode;
	private  int trackMode;
	private  int effortMode;
	private  int timeSheetMode;
	private  int timeSheetApprovalMode;
	private  int resourCerateMode;
	private  int evalueMode;
	private  int resourceMode;
	/**
	 * Kept as text rather than a date type, so its format is whatever the caller stores; it is
	 * null until set.
	 */
	private  String modifydate;
	/**
	 * Stored apart from modifydate; setting one never updates the other.
	 */
	private  int modifyperson;
	private int indicatorMode;
	private int feetrackmode;
	private int costtrackmode;
	private int admintrackmode;
	private int convertflag;
	private int pptype;
	/**
	 * tracktype, timesheetcycle and mode have no private modifier, so other classes in this
	 * package can read and write them directly, bypassing the accessors.
	 */
	int tracktype;
	int timesheetcycle;
	int mode;
	/**
	 * Has no initializer, so it stays null until setIdnumber is called.
	 */
	private String idnumber;
	private int finmilstone;
	private int etmsource;
	private  int laborCostMode;
	/**
	 * Unlike actuallaborCountMode below, which is an int, this count mode is a String. It starts
	 * as an empty string rather than null, so getLaborCountMode returns a non-null value unless a
	 * caller stores null.
	 */
	private  String laborCountMode = "";
	private  int laborFeetMode;
	private  int materialCostMode;
	private  int commonCostMode;
	private  int equipmentCostMode;
	/**
	 * The actual-prefixed fields mirror the laborCostMode to equipmentCostMode group above one for
	 * one. Each pair is stored separately and nothing here keeps the two in step.
	 */
	private  int actuallaborCostMode;
	private  int actuallaborCountMode;
	private  int actuallaborFeetMode;
	private  int actualmaterialCostMode;
	private  int actualcommonCostMode;
	private  int actualequipmentCostMode;
	private int fileconfig;
	private int nonLaborCostMode;
	private int phasemode;
	private int milestonemode;
	private int phasemutual;
	/**
	 * xtjh through xmzysq are further int options that are stored and returned unchanged, with the
	 * same default of 0.
	 */
	private int xtjh;
	private int jhsjld;
	private int jhxx;
	private int jhsjly;
	private int phaseSG;
	private int phaseYS;
	private int jhsg;
	private int xmzysq;
	private int projectfolderaccess;
	/**
	 * Held apart from timeSheetApprovalMode; neither value is derived from the other.
	 */
	private int singleTimeSheetApprovalMode;
	
	public int getProjectfolderaccess() {
		return projectfolderaccess;
	}
	public void setProjectfolderaccess(int projectfolderaccess) {
		this.projectfolderaccess = projectfolderaccess;
	}
	public int getJhsg() {
		return jhsg;
	}
	public void setJhsg(int jhsg) {
		this.jhsg = jhsg;
	}
	
	public int getPhaseSG() {
		return phaseSG;
	}
	public void setPhaseSG(int phaseSG) {
		this.phaseSG = phaseSG;
	}
	public int getPhaseYS() {
		return phaseYS;
	}
	public void setPhaseYS(int phaseYS) {
		this.phaseYS = phaseYS;
	}
	public int getActualcommonCostMode() {
		return actualcommonCostMode;
	}
	public void setActualcommonCostMode(int actualcommonCostMode) {
		this.actualcommonCostMode = actualcommonCostMode;
	}
	public int getActualequipmentCostMode() {
		return actualequipmentCostMode;
	}
	public void setActualequipmentCostMode(int actualequipmentCostMode) {
		this.actualequipmentCostMode = actualequipmentCostMode;
	}
	public int getActuallaborCostMode() {
		return actuallaborCostMode;
	}
	public void setActuallaborCostMode(int actuallaborCostMode) {
		this.actuallaborCostMode = actuallaborCostMode;
	}
	public int getActuallaborCountMode() {
		return actuallaborCountMode;
	}
	public void setActuallaborCountMode(int actuallaborCountMode) {
		this.actuallaborCountMode = actuallaborCountMode;
	}
	public int getActuallaborFeetMode() {
		return actuallaborFeetMode;
	}
	public void setActuallaborFeetMode(int actuallaborFeetMode) {
		this.actuallaborFeetMode = actuallaborFeetMode;
	}
	public int getActualmaterialCostMode() {
		return actualmaterialCostMode;
	}
	public void setActualmaterialCostMode(int actualmaterialCostMode) {
		this.actualmaterialCostMode = actualmaterialCostMode;
	}
	public int getCommonCostMode() {
		return commonCostMode;
	}
	public void setCommonCostMode(int commonCostMode) {
		this.commonCostMode = commonCostMode;
	}
	public int getEquipmentCostMode() {
		return equipmentCostMode;
	}
	public void setEquipmentCostMode(int equipmentCostMode) {
		this.equipmentCostMode = equipmentCostMode;
	}
	/**
	 * Returns the empty string if never set, or null if a caller passed null to the setter.
	 */
	public String getLaborCountMode() {
		return laborCountMode;
	}
	/**
	 * Takes any string, null included, with no trimming or checking.
	 */
	public void setLaborCountMode(String laborCountMode) {
		this.laborCountMode = laborCountMode;
	}
	/**
	 * Reads the package-visible mode field, so a direct write from the same package is returned
	 * here as well.
	 */
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getLaborFeetMode() {
		return laborFeetMode;
	}
	public void setLaborFeetMode(int laborFeetMode) {
		this.laborFeetMode = laborFeetMode;
	}
	public int getMaterialCostMode() {
		return materialCostMode;
	}
	public void setMaterialCostMode(int materialCostMode) {
		this.materialCostMode = materialCostMode;
	}
	public int getConvertflag() {
		return convertflag;
	}
	public void setConvertflag(int convertflag) {
		this.convertflag = convertflag;
	}
	
	public int getPortfoliotMode() {
		return portfoliotMode;
	}
	public void setPortfoliotMode(int portfoliotMode) {
		this.portfoliotMode = portfoliotMode;
	}
	public int getProjectMode() {
		return projectMode;
	}
	public void setProjectMode(int projectMode) {
		this.projectMode = projectMode;
	}
	public int getTaskMode() {
		return taskMode;
	}
	public void setTaskMode(int taskMode) {
		this.taskMode = taskMode;
	}
	public int getMspMode() {
		return mspMode;
	}
	public void setMspMode(int mspMode) {
		this.mspMode = mspMode;
	}
	
	public int getTrackMode() {
		return trackMode;
	}
	public void setTrackMode(int trackMode) {
		this.trackMode = trackMode;
	}
	public int getEffortMode() {
		return effortMode;
	}
	public void setEffortMode(int effortMode) {
		this.effortMode = effortMode;
	}
	public int getNonLaborCostMode() {
		return nonLaborCostMode;
	}
	public void setNonLaborCostMode(int nonLaborCostMode) {
		this.nonLaborCostMode = nonLaborCostMode;
	}
	public int getTimeSheetMode() {
		return timeSheetMode;
	}
	public void setTimeSheetMode(int timeSheetMode) {
		this.timeSheetMode = timeSheetMode;
	}
	public int getTimeSheetApprovalMode() {
		return timeSheetApprovalMode;
	}
	public void setTimeSheetApprovalMode(int timeSheetApprovalMode) {
		this.timeSheetApprovalMode = timeSheetApprovalMode;
	}
	public int getLaborCostMode() {
		return laborCostMode;
	}
	public void setLaborCostMode(int laborCostMode) {
		this.laborCostMode = laborCostMode;
	}
	public int getResourCerateMode() {
		return resourCerateMode;
	}
	public void setResourCerateMode(int resourCerateMode) {
		this.resourCerateMode = resourCerateMode;
	}
	public int getEvalueMode() {
		return evalueMode;
	}
	public void setEvalueMode(int evalueMode) {
		this.evalueMode = evalueMode;
	}
	public int getResourceMode() {
		return resourceMode;
	}
	public void setResourceMode(int resourceMode) {
		this.resourceMode = resourceMode;
	}
	/**
	 * Returns the date text exactly as stored, or null if it was never set.
	 */
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
	
	public int getIndicatorMode() {
		return indicatorMode;
	}
	public void setIndicatorMode(int indicatorMode) {
		this.indicatorMode = indicatorMode;
	}
	public int getCosttrackmode() {
		return costtrackmode;
	}
	public void setCosttrackmode(int costtrackmode) {
		this.costtrackmode = costtrackmode;
	}
	public int getAdmintrackmode() {
		return admintrackmode;
	}
	public void setAdmintrackmode(int admintrackmode) {
		this.admintrackmode = admintrackmode;
	}
	
	public int getFeetrackmode() {
		return feetrackmode;
	}
	public void setFeetrackmode(int feetrackmode) {
		this.feetrackmode = feetrackmode;
	}
	public int getPptype() {
		return pptype;
	}
	public void setPptype(int pptype) {
		this.pptype = pptype;
	}
	/**
	 * Like getMode, reads a package-visible field, so it reflects direct writes from same-package
	 * code.
	 */
	public int getTracktype() {
		return tracktype;
	}
	public void setTracktype(int tracktype) {
		this.tracktype = tracktype;
	}
	public int getTimesheetcycle() {
		return timesheetcycle;
	}
	public void setTimesheetcycle(int timesheetcycle) {
		this.timesheetcycle = timesheetcycle;
	}
	public int getEtmsource() {
		return etmsource;
	}
	public void setEtmsource(int etmsource) {
		this.etmsource = etmsource;
	}
	public int getFinmilstone() {
		return finmilstone;
	}
	public void setFinmilstone(int finmilstone) {
		this.finmilstone = finmilstone;
	}
	public int getFileconfig() {
		return fileconfig;
	}
	public void setFileconfig(int fileconfig) {
		this.fileconfig = fileconfig;
	}
	public int getMilestonemode() {
		return milestonemode;
	}
	public void setMilestonemode(int milestonemode) {
		this.milestonemode = milestonemode;
	}
	public int getPhasemode() {
		return phasemode;
	}
	public void setPhasemode(int phasemode) {
		this.phasemode = phasemode;
	}
	public int getPhasemutual() {
		return phasemutual;
	}
	public void setPhasemutual(int phasemutual) {
		this.phasemutual = phasemutual;
	}
	public int getXtjh() {
		return xtjh;
	}
	public void setXtjh(int xtjh) {
		this.xtjh = xtjh;
	}
	public int getJhsjld() {
		return jhsjld;
	}
	public void setJhsjld(int jhsjld) {
		this.jhsjld = jhsjld;
	}
	public int getJhxx() {
		return jhxx;
	}
	public void setJhxx(int jhxx) {
		this.jhxx = jhxx;
	}
	public int getJhsjly() {
		return jhsjly;
	}
	public void setJhsjly(int jhsjly) {
		this.jhsjly = jhsjly;
	}
	/**
	 * Returns null until setIdnumber has been called.
	 */
	public String getIdnumber() {
		return idnumber;
	}
	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}
	public int getSingleTimeSheetApprovalMode() {
		return singleTimeSheetApprovalMode;
	}
	public void setSingleTimeSheetApprovalMode(int singleTimeSheetApprovalMode) {
		this.singleTimeSheetApprovalMode = singleTimeSheetApprovalMode;
	}
	public int getXmzysq() {
		return xmzysq;
	}
	public void setXmzysq(int xmzysq) {
		this.xmzysq = xmzysq;
	}
	
}
