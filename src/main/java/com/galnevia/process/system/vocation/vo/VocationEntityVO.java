/*
 * Holds one entity row: a name, a data type, a flow flag, page paths, icons and menu values, each
 * with a plain getter and setter. No constructor is declared, so every String field starts null
 * and hasflow starts false until a setter runs.
 */
package com.galnevia.process.system.vocation.vo;

/*
 *TH_VOC_ENTITY表的对应VO
 */
public class VocationEntityVO {
	private String id;

	private String entityid;

	private String name;

	private String datatype;

	/**
	 * Read through isHasflow rather than a get prefix, following the JavaBeans rule for boolean
	 * properties.
	 */
	private boolean hasflow;

	private String listpage; // 列表页面

	private String editpage;

	private String relatepage; // 关系页面

	private String positionIcon; // 打开实例图标
	private String cfgEntityIcon; // 配置MDEntity图标
	private String openIcon; // 打开MDEntity图标
	/**
	 * configMenu and openMenu are stored as plain strings; no code here links them to the icon
	 * fields above.
	 */
	private String configMenu;
	private String openMenu;

	/**
	 * entityid is kept apart from id; both are stored as given and neither is checked for
	 * uniqueness.
	 */
	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCfgEntityIcon() {
		return cfgEntityIcon;
	}

	public void setCfgEntityIcon(String cfgEntityIcon) {
		this.cfgEntityIcon = cfgEntityIcon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public boolean isHasflow() {
		return hasflow;
	}

	public void setHasflow(boolean hasflow) {
		this.hasflow = hasflow;
	}

	public String getListpage() {
		return listpage;
	}

	public void setListpage(String listpage) {
		this.listpage = listpage;
	}

	public String getEditpage() {
		return editpage;
	}

	public void setEditpage(String editpage) {
		this.editpage = editpage;
	}

	public String getRelatepage() {
		return relatepage;
	}

	public void setRelatepage(String relatepage) {
		this.relatepage = relatepage;
	}

	public String getPositionIcon() {
		return positionIcon;
	}

	public void setPositionIcon(String positionIcon) {
		this.positionIcon = positionIcon;
	}

	public String getOpenIcon() {
		return openIcon;
	}

	public void setOpenIcon(String openIcon) {
		this.openIcon = openIcon;
	}

	public String getConfigMenu() {
		return configMenu;
	}

	public void setConfigMenu(String configMenu) {
		this.configMenu = configMenu;
	}

	public String getOpenMenu() {
		return openMenu;
	}

	public void setOpenMenu(String openMenu) {
		this.openMenu = openMenu;
	}
}
