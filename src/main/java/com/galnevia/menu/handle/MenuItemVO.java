/*
 * Carries the two strings a MenuItemHandle returns, a name postfix and a URL parameter; both start
 * null.
 */
package com.galnevia.menu.handle;

/**
 * 菜单项
 * 
 */
public class MenuItemVO {
	private String namepostfix;
	private String urlparam;
	public String getNamepostfix() {
		return namepostfix;
	}
	public void setNamepostfix(String namepostfix) {
		this.namepostfix = namepostfix;
	}
	public String getUrlparam() {
		return urlparam;
	}
	public void setUrlparam(String urlparam) {
		this.urlparam = urlparam;
	}
}
