package com.galnevia.process.equipment.vo;

/**
 * @class_info EquipmentGroupVO<BR>
 * 説明  : 装備グループVO<BR>
 */
public class EquipmentGroupVO {

	/**
	 * 装備グループID
	 */
	private int equipmentgroupid;
	/**
	 * 装備グループ名称
	 */
	private String equipmentgroupname = "";
	/**
	 * 備考
	 */
	private String description = "";
	/**
	 * 部門ＩＤ
	 */
	private int departmentid;
	/**
	 * 部門名称
	 */
	private String departmentname = "";
	/**
	 * 修正担当者
	 */
	private int modifyperson;
	/**
	 * 修正日
	 */
	private String modifydate;
	/**
	 * 登録担当者
	 */
	private String crtuserName = "";

	/**
	 * getCrtuserName
	 * @return String
	 */
	public String getCrtuserName() {
		// Holds "" until a setter stores something else; the setter accepts null and keeps it.
		return crtuserName;
	}

	/**
	 * setCrtuserName
	 * @param crtuserName String
	 */
	public void setCrtuserName(String crtuserName) {
		// Stores the value as given, null included, so getCrtuserName can return null after this.
		this.crtuserName = crtuserName;
	}

	/**
	 * getDepartmentid
	 * @return int
	 */
	public int getDepartmentid() {
		// Returns 0 when no department was set, because the field has no explicit default.
		return departmentid;
	}

	/**
	 * setDepartmentid
	 * @param departmentid int
	 */
	public void setDepartmentid(int departmentid) {
		this.departmentid = departmentid;
	}

	/**
	 * @param departmentname The departmentname to set.
	 */
	public void setDepartmentname(String departmentname) {
		// Stores the value as given, so a null here replaces the "" default.
		this.departmentname = departmentname;
	}

	/**
	 * @return Returns the departmentname.
	 */
	public String getDepartmentname() {
		return departmentname;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		// Holds "" until a setter stores something else, null included.
		return description;
	}

	/**
	 * @param equipmentgroupid The equipmentgroupid to set.
	 */
	public void setEquipmentgroupid(int equipmentgroupid) {
		this.equipmentgroupid = equipmentgroupid;
	}

	/**
	 * @return Returns the equipmentgroupid.
	 */
	public int getEquipmentgroupid() {
		return equipmentgroupid;
	}

	/**
	 * @param equipmentgroupname The equipmentgroupname to set.
	 */
	public void setEquipmentgroupname(String equipmentgroupname) {
		this.equipmentgroupname = equipmentgroupname;
	}

	/**
	 * @return Returns the equipmentgroupname.
	 */
	public String getEquipmentgroupname() {
		return equipmentgroupname;
	}

	/**
	 * @param modifydate The modifydate to set.
	 */
	public void setModifydate(String modifydate) {
		// The date is kept as a String with no format check.
		this.modifydate = modifydate;
	}

	/**
	 * @return Returns the modifydate.
	 */
	public String getModifydate() {
		// Returns null until set, unlike the String fields here that start as "".
		return modifydate;
	}

	/**
	 * @param modifyperson The modifyperson to set.
	 */
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}

	/**
	 * @return Returns the modifyperson.
	 */
	public int getModifyperson() {
		return modifyperson;
	}
}
