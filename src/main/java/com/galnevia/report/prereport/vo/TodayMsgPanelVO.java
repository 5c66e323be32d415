/*
 * Plain data holder for one today-panel entry. It holds a name, an entity id, an item count, a
 * link URL and icon, a show flag, and _id, _parent and _is_leaf fields for a tree layout. It has
 * only getters and setters, with no checks.
 */
package com.galnevia.report.prereport.vo;

public class TodayMsgPanelVO {
	private String name;
	private int entityID;
	private int count;
	private String linkURL;
	private String linkIcon;
	private int isShow;
	// tree结构相关
	private String _id;
	/**
	 * Starts at -1 until it is set, whereas the other int fields start at 0.
	 */
	private int _parent = -1;
	private String _is_leaf;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getEntityID() {
		return entityID;
	}

	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public String getLinkIcon() {
		return linkIcon;
	}

	public void setLinkIcon(String linkIcon) {
		this.linkIcon = linkIcon;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int get_parent() {
		return _parent;
	}

	public void set_parent(int _parent) {
		this._parent = _parent;
	}

	public String get_is_leaf() {
		return _is_leaf;
	}

	public void set_is_leaf(String _is_leaf) {
		this._is_leaf = _is_leaf;
	}
}
