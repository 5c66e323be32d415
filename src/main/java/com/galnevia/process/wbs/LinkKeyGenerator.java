/*
 * Implements KeyGenerator by joining two task ids with a hyphen.
 */
package com.galnevia.process.wbs;

import org.jschd.util.KeyGenerator;

/**
 * 生成任务逻辑关系的键值（前置任务ID-后续任务ID）
 */
public class LinkKeyGenerator implements KeyGenerator {
	/**
	 * For example, "12" and "34" give "12-34"; a null id becomes the text null.
	 */
	public String genKey(String preid, String postid) {
		return preid + "-" + postid;
	}
}
