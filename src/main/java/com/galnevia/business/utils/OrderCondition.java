/*
 * Collects ORDER BY terms in insertion order and renders them as a SQL fragment.
 */
package com.galnevia.business.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理 orderby 查询
 */
public class OrderCondition {
	private List<String> orderby = new ArrayList<String>();
	public OrderCondition() {

	}

	public void addOrder(String fieldname, boolean desc) {
		// The field name is used verbatim, with " DESC" appended when desc is true.
		orderby.add(getOrderString(fieldname, desc));
	}

	public void clear() {
		orderby = new ArrayList<String>();
	}

	/**
	 * 将查询条件翻译
	 * @return String
	 */
	public String toSQL() {
		// addOrder("name", false) followed by addOrder("id", true) gives " order by name,id DESC";
		// with no terms the result is "".
		StringBuffer sb = new StringBuffer();
		if (orderby.size() > 0) {
			sb.append(" order by ");
		}
		for (int i = 0; i < orderby.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}

			sb.append(orderby.get(i));

		}
		return sb.toString();
	}

	private String getOrderString(String fieldname, boolean desc) {
		if (desc) {
			return fieldname + " DESC";

		} else {
			return fieldname;

		}

	}

}
