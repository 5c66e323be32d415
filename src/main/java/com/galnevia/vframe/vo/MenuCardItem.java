/*
 * One menu entry: a display name, a link and metadata text, each starting empty, plus an optional
 * list of child entries of the same type for a second level.
 */
package com.galnevia.vframe.vo;

import java.util.ArrayList;
import java.util.List;

public class MenuCardItem {
	private String displayName = "";

	private String url = "";

	private String metaData = "";

	private List secMenuList = null;

	/**
	 * True creates an empty child list; otherwise, as with the other constructor, the list stays
	 * null.
	 */
	public MenuCardItem(String displayName, boolean withSecMenu) {
		this.displayName = displayName;
		if (withSecMenu) {
			this.secMenuList = new ArrayList();
		}
	}

	public MenuCardItem(String displayName, String url) {
		this.displayName = displayName;
		this.url = url;
	}

	public void add2ndMenuItem(String displayName, String url) {
		add2ndMenuItem(new MenuCardItem(displayName, url));
	}

	/**
	 * Needs the child list that only the boolean constructor with true creates.
	 */
	public void add2ndMenuItem(MenuCardItem item) {
		this.secMenuList.add(item);
	}

	public List get2ndMenuItemList() {
		return this.secMenuList;
	}

	public String getMetaData() {
		return this.metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
