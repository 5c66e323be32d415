/*
 * Mutable bean describing one entity's definition: identity, names, classification, publish and
 * enable states, auto-coding settings, type and icons. Every member is a String left null until
 * its setter runs. That includes values that read as numbers or flags, such as sequencekey,
 * publishStat and openState, so any numeric or flag meaning has to be parsed by the caller.
 */
package com.galnevia.process.system.workitem.vo;

/**
 * 实体VO
 */
public class EntityVO {
	/**
	 * 实体ID
	 */
	private String entityID;
	/**
	 * 实体分类：select xxxx 
	 */
	private String entityType;
	/**
	 * 实体名称
	 */
	private String entityName;
	/**
	 * 实体描述
	 */
	private String description;
	/**
	 * 实体显示名称
	 */
	private String displayName;
	/**
	 * 系统区分  C系统级  S配置级  P项目级
	 */
	private String sysType;
	/**
	 * 实体序号:select xxxx
	 */
	private String sequencekey;
	/**
	 * 是否发布:select xxxx
	 */
	private String publishStat;
	/**
	 * 是否启用:select xxxx
	 */
	private String openState;
	/**
	 * 自动编码
	 */
	private String autoCode;
	/**
	 * 实体前缀
	 */
	private String codePrefix;
	/**
	 * 实体分类编码
	 */
	private String codeClass;
	/**
	 * 实体类型编号
	 */
	private String etype;
	/**
	 * 实体类型名称
	 */
	private String etypename;
	/**
	 * 图标
	 */
	private String cfgEntityIcon;
	/**
	 * 打开图标
	 */
	private String cfgEntityOpenIcon;
	
	/**
	 * The two icon properties are kept apart; nothing here falls back from one to the other when
	 * it is null.
	 */
	public String getCfgEntityOpenIcon() {
		return cfgEntityOpenIcon;
	}
	public void setCfgEntityOpenIcon(String cfgEntityOpenIcon) {
		this.cfgEntityOpenIcon = cfgEntityOpenIcon;
	}
	public String getCfgEntityIcon() {
		return cfgEntityIcon;
	}
	public void setCfgEntityIcon(String cfgEntityIcon) {
		this.cfgEntityIcon = cfgEntityIcon;
	}
	/**
	 * etypename and etype are set independently; the name is not looked up from the type number,
	 * so they can disagree if only one is updated.
	 */
	public String getEtypename() {
		return etypename;
	}
	public void setEtypename(String etypename) {
		this.etypename = etypename;
	}
	public String getEtype() {
		return etype;
	}
	public void setEtype(String etype) {
		this.etype = etype;
	}
	
	public String getEntityID() {
		return entityID;
	}
	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}
	public String getEntityType() {
		return entityType;
	}
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getSysType() {
		return sysType;
	}
	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
	/**
	 * The sequence key is text, so comparing two values as strings puts "10" before "9"; parse it
	 * first when a numeric order is needed.
	 */
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	public String getPublishStat() {
		return publishStat;
	}
	public void setPublishStat(String publishStat) {
		this.publishStat = publishStat;
	}
	public String getOpenState() {
		return openState;
	}
	public void setOpenState(String openState) {
		this.openState = openState;
	}
	/**
	 * autoCode, codePrefix and codeClass are stored as given; no code is generated or combined
	 * from them in this class.
	 */
	public String getAutoCode() {
		return autoCode;
	}
	public void setAutoCode(String autoCode) {
		this.autoCode = autoCode;
	}
	public String getCodePrefix() {
		return codePrefix;
	}
	public void setCodePrefix(String codePrefix) {
		this.codePrefix = codePrefix;
	}
	public String getCodeClass() {
		return codeClass;
	}
	public void setCodeClass(String codeClass) {
		this.codeClass = codeClass;
	}
	
}
