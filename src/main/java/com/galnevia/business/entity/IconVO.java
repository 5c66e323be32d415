/*
 * Plain public-field holder pairing a numeric id, default 0, with a URL.
 */
package com.galnevia.business.entity;

public class IconVO {
	public int id=0;
	public String url;
}
