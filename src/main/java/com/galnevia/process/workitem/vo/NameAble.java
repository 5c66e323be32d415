package com.galnevia.process.workitem.vo;

/**
 * Objects identified by an int id and a display name.
 */
public interface NameAble {
	/**
	 * 设置对象id
	 * @param id
	 */
	public void setId(int id);
	
	/**
	 * 获取对象id
	 * @return id
	 */
	public int getId();
	
	/**
	 * 设置对象名称
	 * @param name
	 */
	public void setName(String name);
	/**
	 * 取得对象名称
	 * @return
	 */
	public String getName();
}
