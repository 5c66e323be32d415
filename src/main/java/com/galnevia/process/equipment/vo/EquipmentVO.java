package com.galnevia.process.equipment.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * @class_info EquipmentVO<BR>
 * 説明 : 装備情報VO<BR>
 */
public class EquipmentVO {

	/**
	 * 装備ＩＤ
	 */
	private int equipmentid;
	/**
	 * マネージャーフラグ
	 */
	private int managerflag = 0;
	/**
	 * 装備名
	 */
	private String equipmentname = "";
	/**
	 * 装備コード
	 */
	private String equipmentcode = "";
	/**
	 * 説明
	 */
	private String description = "";
	/**
	 * 装備グループID
	 */
	private int equipmentgroupid;
	/**
	 * 装備グループ名称
	 */
	private String equipmentgroupName = "";
	/**
	 * 部門ＩＤ
	 */
	private int departmentid;
	/**
	 * 部門名称
	 */
	private String departmentName = "";
	/**
	 * 装備タイプ
	 */
	private int equipmenttype;
	/**
	 * 装備タイプ名称
	 */
	private String equipmenttypeName = "";
	/**
	 * 装備モデル
	 */
	private int equipmentmodel;
	/**
	 * 装備モデル名称
	 */
	private String equipmentmodelName = "";
	/**
	 * 周期
	 */
	private int repeat;
	/**
	 * 周期名称
	 */
	private String repeatName = "";
	/**
	 * 初期値
	 */
	private double initvalue;
	/**
	 * 余剰値
	 */
	private double surplusvalue;
	/**
	 * 開始日
	 */
	private String startdate;
	/**
	 * 修正日
	 */
	private String modifydate;
	/**
	 * 修正担当者
	 */
	private int modifyperson;
	/**
	 * 全特性リスト
	 */
	private List characlist = new ArrayList();
	/**
	 * ロールリスト
	 */
	private List rolelist = new ArrayList();
	/**
	 * レートリスト
	 */
	private List ratelist = new ArrayList();
	/**
	 * rate
	 */
	private double rate;
	/**
	 * 通貨単位
	 */
	private String ratename = "";
	/**
	 * euserstartdate
	 */
	private String euserstartdate = "";
	/**
	 * 終了日
	 */
	private String euserfinshdate = "";
	/**
	 * 状態名称
	 */
	private String statName = "";
	/**
	 * 部門コード
	 */
	private String departmentcode = "";

	/**
	 * getDepartmentcode
	 * @return String
	 */
	public String getDepartmentcode() {
		return departmentcode;
	}

	/**
	 * setDepartmentcode
	 * @param departmentcode String
	 */
	public void setDepartmentcode(String departmentcode) {
		// Stores the value as given, so null replaces the "" default.
		this.departmentcode = departmentcode;
	}

	/**
	 * getStatName
	 * @return String
	 */
	public String getStatName() {
		return statName;
	}

	/**
	 * setStatName
	 * @param statName String
	 */
	public void setStatName(String statName) {
		this.statName = statName;
	}

	/**
	 * getRepeatName
	 * @return String
	 */
	public String getRepeatName() {
		return repeatName;
	}

	/**
	 * setRepeatName
	 * @param repeatName String
	 */
	public void setRepeatName(String repeatName) {
		this.repeatName = repeatName;
	}

	/**
	 * getEuserfinshdate
	 * @return String
	 */
	public String getEuserfinshdate() {
		// The field starts as "", unlike startdate and modifydate, which start as null.
		return euserfinshdate;
	}

	/**
	 * setEuserfinshdate
	 * @param euserfinshdate String
	 */
	public void setEuserfinshdate(String euserfinshdate) {
		this.euserfinshdate = euserfinshdate;
	}

	/**
	 * getEuserstartdate
	 * @return String
	 */
	public String getEuserstartdate() {
		// Returns "" until set.
		return euserstartdate;
	}

	/**
	 * setEuserstartdate
	 * @param euserstartdate String
	 */
	public void setEuserstartdate(String euserstartdate) {
		this.euserstartdate = euserstartdate;
	}

	/**
	 * getRatename
	 * @return String
	 */
	public String getRatename() {
		return ratename;
	}

	/**
	 * setRatename
	 * @param ratename String
	 */
	public void setRatename(String ratename) {
		this.ratename = ratename;
	}

	/**
	 * getRate
	 */
	public double getRate() {
		// Returns 0.0 until a rate is set; there is no link to ratelist or ratename.
		return rate;
	}

	/**
	 * setRate
	 * @param rate double
	 */
	public void setRate(double rate) {
		this.rate = rate;
	}

	/**
	 * @param departmentid The departmentid to set.
	 */
	public void setDepartmentid(int departmentid) {
		this.departmentid = departmentid;
	}

	/**
	 * @return Returns the departmentid.
	 */
	public int getDepartmentid() {
		return departmentid;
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
		return description;
	}

	/**
	 * @param equipmentcode The equipmentcode to set.
	 */
	public void setEquipmentcode(String equipmentcode) {
		this.equipmentcode = equipmentcode;
	}

	/**
	 * @return Returns the equipmentcode.
	 */
	public String getEquipmentcode() {
		return equipmentcode;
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
	 * @param equipmentid The equipmentid to set.
	 */
	public void setEquipmentid(int equipmentid) {
		this.equipmentid = equipmentid;
	}

	/**
	 * @return Returns the equipmentid.
	 */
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
	 * @param equipmentname The equipmentname to set.
	 */
	public void setEquipmentname(String equipmentname) {
		this.equipmentname = equipmentname;
	}

	/**
	 * @return Returns the equipmentname.
	 */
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
	 * @param initvalue The initvalue to set.
	 */
	public void setInitvalue(double initvalue) {
		// Stored as given, with no range check and no link to surplusvalue.
		this.initvalue = initvalue;
	}

	/**
	 * @return Returns the initvalue.
	 */
	public double getInitvalue() {
		return initvalue;
	}

	/**
	 * @param managerflag The managerflag to set.
	 */
	public void setManagerflag(int managerflag) {
		this.managerflag = managerflag;
	}

	/**
	 * @return Returns the managerflag.
	 */
	public int getManagerflag() {
		// Returns 0 unless setManagerflag was called.
		return managerflag;
	}

	/**
	 * @param modifydate The modifydate to set.
	 */
	public void setModifydate(String modifydate) {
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
		return repeat;
	}

	/**
	 * @param startdate The startdate to set.
	 */
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	/**
	 * @return Returns the startdate.
	 */
	public String getStartdate() {
		// Returns null until set.
		return startdate;
	}

	/**
	 * @return Returns the surplusvalue.
	 */
	public double getSurplusvalue() {
		// Returns 0.0 until set, with no relation to initvalue.
		return surplusvalue;
	}

	/**
	 * @param surplusvalue The surplusvalue to set.
	 */
	public void setSurplusvalue(double surplusvalue) {
		this.surplusvalue = surplusvalue;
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

	/**
	 * @param equipmentgroupName The equipmentgroupName to set.
	 */
	public void setEquipmentgroupName(String equipmentgroupName) {
		this.equipmentgroupName = equipmentgroupName;
	}

	/**
	 * @return Returns the equipmentgroupName.
	 */
	public String getEquipmentgroupName() {
		return equipmentgroupName;
	}

	/**
	 * @param characlist The characlist to set.
	 */
	public void setCharaclist(List characlist) {
		// Replaces the list reference; a null here makes getCharaclist return null instead of the
		// initial empty list.
		this.characlist = characlist;
	}

	/**
	 * @return Returns the characlist.
	 */
	public List getCharaclist() {
		// Returns the stored list itself, not a copy, so changes made by the caller show up in
		// this object.
		return characlist;
	}

	/**
	 * @param rolelist The rolelist to set.
	 */
	public void setRolelist(List rolelist) {
		// Replaces the list reference; null is kept as given.
		this.rolelist = rolelist;
	}

	/**
	 * @return Returns the rolelist.
	 */
	public List getRolelist() {
		// Returns the stored list itself, not a copy.
		return rolelist;
	}

	/**
	 * setRatelist
	 * @param ratelist List
	 */
	public void setRatelist(List ratelist) {
		// Replaces the list reference; null is kept as given.
		this.ratelist = ratelist;
	}

	public List getRatelist() {
		// Returns the stored list itself, not a copy; it starts as an empty ArrayList.
		return ratelist;
	}
}
