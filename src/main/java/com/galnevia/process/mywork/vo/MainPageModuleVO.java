/*
 * Describes one home page module: its id, name and url, a default position and active state, and a
 * separate position and active state tied to a userID, plus a showAble flag. The fields are plain
 * getters and setters with no logic linking the default and per-user values.
 */
package com.galnevia.process.mywork.vo;

/**
 * 首页模块（wk_pagemodule、wk_usermodules）
 */
public class MainPageModuleVO {
	/**
	 * The Integer fields stay null until set, which lets callers tell "unset" apart from 0;
	 * unboxing a null getter result into an int throws NullPointerException.
	 */
	private Integer id;
	private String name;
	private String url;
	private Integer defSerial;
	private Integer defIsActive;
	private Integer userID;
	private Integer serial;
	private Integer isActive;
	private boolean showAble;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getDefSerial() {
		return defSerial;
	}

	public void setDefSerial(Integer defSerial) {
		this.defSerial = defSerial;
	}

	public Integer getDefIsActive() {
		return defIsActive;
	}

	public void setDefIsActive(Integer defIsActive) {
		this.defIsActive = defIsActive;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public Integer getSerial() {
		return serial;
	}

	public void setSerial(Integer serial) {
		this.serial = serial;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}

	public boolean isShowAble() {
		return showAble;
	}

	public void setShowAble(boolean showAble) {
		this.showAble = showAble;
	}
}
