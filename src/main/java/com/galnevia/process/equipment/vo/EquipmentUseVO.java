package com.galnevia.process.equipment.vo;

/**
 * @class_info EquipmentUseVO<BR>
 * 説明  : 装備利用VO<BR>
 */
public class EquipmentUseVO {

	/**
	 * 設備要請ＩＤ
	 */
	private int eqreqid;
	/**
	 * 設備ID
	 */
	private int equipmentid;
	/**
	 * 設備名称
	 */
	private String equipmentname = "";
	/**
	 * 設備コード
	 */
	private String equipmentcode = "";
	/**
	 * 状態
	 */
	private int stat;
	/**
	 * 設備グループ名称
	 */
	private String equipmentgroupName = "";
	/**
	 * 設備タイプ
	 */
	private int equipmenttype;
	/**
	 * 設備タイプ名称
	 */
	private String equipmenttypeName = "";
	/**
	 * 設備モデル
	 */
	private int equipmentmodel;
	/**
	 * 設備モデル名称
	 */
	private String equipmentmodelName = "";
	/**
	 * 開始日
	 */
	private String startdate;
	/**
	 * 終了日
	 */
	private String finishdate;
	/**
	 * 修正日
	 */
	private String modifydate;
	/**
	 * 修正担当者
	 */
	private int modifyperson;
	/**
	 * 部門
	 */
	private String departmentName = "";
	/**
	 * 周期
	 */
	private int repeat;
	/**
	 * メッセージ
	 */
	private String message = "";
	/**
	 * 説明
	 */
	private String description = "";
	/**
	 * プロジェクトコード
	 */
	private String projectCode = "";
	/**
	 * プロジェクト名
	 */
	private String projectName = "";
	/**
	 * 備考フラグ
	 */
	private int remarkflag;
	/**
	 * equipmentGroupid
	 */
	private String equipmentGroupid = "";
	/**
	 * projectID
	 */
	private String projectID;

	/**
	 * getEquipmentGroupid
	 * @return String
	 */
	public String getEquipmentGroupid() {
		// The group ID is held as a String here, starting as "", while other VOs in this package
		// hold it as an int.
		return equipmentGroupid;
	}

	/**
	 * setEquipmentGroupid
	 * @param equipmentGroupid String
	 */
	public void setEquipmentGroupid(String equipmentGroupid) {
		// Stores the value as given, so null replaces the "" default.
		this.equipmentGroupid = equipmentGroupid;
	}

	/**
	 * getProjectID
	 * @return String
	 */
	public String getProjectID() {
		// Returns null until set, unlike most String fields here, which start as "".
		return projectID;
	}

	/**
	 * setProjectID
	 * @param projectID String
	 */
	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	/**
	 * getRemarkflag
	 * @return int
	 */
	public int getRemarkflag() {
		// Returns 0 unless setRemarkflag was called.
		return remarkflag;
	}

	/**
	 * setRemarkflag
	 * @param remarkflag int
	 */
	public void setRemarkflag(int remarkflag) {
		this.remarkflag = remarkflag;
	}

	/**
	 * getProjectCode
	 * @return String
	 */
	public String getProjectCode() {
		return projectCode;
	}

	/**
	 * setProjectCode
	 * @param projectCode String
	 */
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	/**
	 * getProjectName
	 * @return String
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * setProjectName
	 * @param projectName String
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		// Stores the value as given, null included, replacing the "" default.
		this.description = description;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param message The message to set.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return Returns the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param repeat The repeat to set.
	 */
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	/**
	 * @return Returns the repeat.
	 */
	public int getRepeat() {
		// Returns 0 until a repeat value is set.
		return repeat;
	}

	/**
	 * @param departmentName The departmentName to set.
	 */
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * @return Returns the departmentName.
	 */
	public String getDepartmentName() {
		return departmentName;
	}

	public void setEqreqid(int eqreqid) {
		// Returns 0 from getEqreqid until this is called.
		this.eqreqid = eqreqid;
	}

	public int getEqreqid() {
		return eqreqid;
	}

	public void setEquipmentcode(String equipmentcode) {
		this.equipmentcode = equipmentcode;
	}

	public String getEquipmentcode() {
		return equipmentcode;
	}

	public void setEquipmentgroupName(String equipmentgroupName) {
		this.equipmentgroupName = equipmentgroupName;
	}

	public String getEquipmentgroupName() {
		return equipmentgroupName;
	}

	public void setEquipmentid(int equipmentid) {
		this.equipmentid = equipmentid;
	}

	public int getEquipmentid() {
		return equipmentid;
	}

	/**
	 * @param equipmentmodel The equipmentmodel to set.
	 */
	public void setEquipmentmodel(int equipmentmodel) {
		this.equipmentmodel = equipmentmodel;
	}

	/**
	 * @return Returns the equipmentmodel.
	 */
	public int getEquipmentmodel() {
		return equipmentmodel;
	}

	/**
	 * @param equipmentmodelName The equipmentmodelName to set.
	 */
	public void setEquipmentmodelName(String equipmentmodelName) {
		this.equipmentmodelName = equipmentmodelName;
	}

	/**
	 * @return Returns the equipmentmodelName.
	 */
	public String getEquipmentmodelName() {
		return equipmentmodelName;
	}

	public void setEquipmentname(String equipmentname) {
		this.equipmentname = equipmentname;
	}

	public String getEquipmentname() {
		return equipmentname;
	}

	/**
	 * @param equipmenttype The equipmenttype to set.
	 */
	public void setEquipmenttype(int equipmenttype) {
		this.equipmenttype = equipmenttype;
	}

	/**
	 * @return Returns the equipmenttype.
	 */
	public int getEquipmenttype() {
		return equipmenttype;
	}

	/**
	 * @param equipmenttypeName The equipmenttypeName to set.
	 */
	public void setEquipmenttypeName(String equipmenttypeName) {
		this.equipmenttypeName = equipmenttypeName;
	}

	/**
	 * @return Returns the equipmenttypeName.
	 */
	public String getEquipmenttypeName() {
		return equipmenttypeName;
	}

	public void setFinishdate(String finishdate) {
		// Stores the date string as given, with no format or range check against the start date.
		this.finishdate = finishdate;
	}

	public String getFinishdate() {
		// Returns null until set.
		return finishdate;
	}

	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}

	public String getModifydate() {
		// Returns null until set, like the start and finish dates.
		return modifydate;
	}

	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}

	public int getModifyperson() {
		return modifyperson;
	}

	public void setStartdate(String startdate) {
		// Stores the date string as given, with no format check.
		this.startdate = startdate;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public int getStat() {
		// Returns 0 unless setStat was called.
		return stat;
	}
}
