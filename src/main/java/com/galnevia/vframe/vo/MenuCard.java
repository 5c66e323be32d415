/*
 * Ordered list of menu entries, each either appended or inserted at a given position.
 */
package com.galnevia.vframe.vo;

import java.util.ArrayList;
import java.util.List;

public class MenuCard {
	private List itemList = new ArrayList();

	public void addItem(Integer index, String displayName, String url) {
		addItem(index, new MenuCardItem(displayName, url));
	}

	/**
	 * A null index appends; otherwise the entry is inserted there, shifting later ones, and the
	 * index must lie in 0..size.
	 */
	public void addItem(Integer index, MenuCardItem item) {

		if (index == null) {
			this.itemList.add(item);
		} else {
			this.itemList.add(index.intValue(), item);
		}
	}

	public List getItemList() {
		return this.itemList;
	}
}
