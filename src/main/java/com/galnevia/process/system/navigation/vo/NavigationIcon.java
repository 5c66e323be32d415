/*
 * Holds one navigation icon: an int id, an int self-defining marker stored as given, and a url
 * that starts as an empty string.
 */
package com.galnevia.process.system.navigation.vo;

public class NavigationIcon {

	private int id = 0;
	private int isSelfdefining = 0;
	private String url = "";

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsSelfdefining() {
		return isSelfdefining;
	}
	public void setIsSelfdefining(int isSelfdefining) {
		this.isSelfdefining = isSelfdefining;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
