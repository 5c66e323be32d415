/*
 * Plain public-field holder for a link's name, URL and related numeric ids.
 */
package com.galnevia.business.entity;

public class LinkVO {
	public int id = 0;
	public String name;
	public String url;
	public String cpid;
	
	public int righticonid = 0;
	public int objid = 0;
	public String classname;
	public int area = 0;
}
