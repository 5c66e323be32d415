/*
 * A mutable bean that carries eighteen string properties: identity, naming, configuration, install
 * status, version details and user counts. Each field has one plain getter and setter with no
 * logic between them. Every field starts as an empty string, so a fresh instance returns "" rather
 * than null until a caller stores null.
 */
package com.galnevia.process.system.vocation.vo;

public class VocationInfoVO {

	private String code = "";
	private String configpage = "";
	private String description = "";
	private String displayname = "";
	private String id = "";
	/**
	 * installStat and installStatName are set independently. Nothing here derives the name from
	 * the status value, so a caller that changes one must set the other itself.
	 */
	private String installStat = "";
	private String installStatName = "";
	/**
	 * Flag-like values such as ismergestruts and upgrade are plain strings, so no particular set
	 * of values is enforced.
	 */
	private String ismergestruts = "";
	private String managecomponentid = "";
	private String name = "";
	/**
	 * oldVersion is kept beside version, and this class never compares the two.
	 */
	private String oldVersion = "";
	private String upgrade = "";
	private String version = "";
	/**
	 * The end date is stored as free text, and no format is checked.
	 */
	private String versionEndDate = "";
	private String versionType = "";
	private String versionTypeName = "";
	/**
	 * Both user counts are strings, so numeric use needs parsing. The empty default makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private String versionUserActualNum = "";
	private String versionUserMaxNum = "";

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getConfigpage() {
		return configpage;
	}
	public void setConfigpage(String configpage) {
		this.configpage = configpage;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDisplayname() {
		return displayname;
	}
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInstallStat() {
		return installStat;
	}
	public void setInstallStat(String installStat) {
		this.installStat = installStat;
	}
	public String getInstallStatName() {
		return installStatName;
	}
	public void setInstallStatName(String installStatName) {
		this.installStatName = installStatName;
	}
	public String getIsmergestruts() {
		return ismergestruts;
	}
	public void setIsmergestruts(String ismergestruts) {
		this.ismergestruts = ismergestruts;
	}
	public String getManagecomponentid() {
		return managecomponentid;
	}
	public void setManagecomponentid(String managecomponentid) {
		this.managecomponentid = managecomponentid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOldVersion() {
		return oldVersion;
	}
	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}
	public String getUpgrade() {
		return upgrade;
	}
	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersionEndDate() {
		return versionEndDate;
	}
	public void setVersionEndDate(String versionEndDate) {
		this.versionEndDate = versionEndDate;
	}
	public String getVersionType() {
		return versionType;
	}
	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}
	public String getVersionTypeName() {
		return versionTypeName;
	}
	public void setVersionTypeName(String versionTypeName) {
		this.versionTypeName = versionTypeName;
	}
	public String getVersionUserActualNum() {
		return versionUserActualNum;
	}
	public void setVersionUserActualNum(String versionUserActualNum) {
		this.versionUserActualNum = versionUserActualNum;
	}
	public String getVersionUserMaxNum() {
		return versionUserMaxNum;
	}
	public void setVersionUserMaxNum(String versionUserMaxNum) {
		this.versionUserMaxNum = versionUserMaxNum;
	}
}
