/*
 * Holds a list of pages through a plain getter and setter.
 */
package com.galnevia.process.share;

import java.util.List;

public class I18nHandler {
	
	List enPages;

	public List getEnPages() {
		return enPages;
	}

	public void setEnPages(List enPages) {
		this.enPages = enPages;
	}
}
