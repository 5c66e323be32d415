/*
 * Supplies the objects to calculate. Implementations load them through a DBManager with the
 * getRelated methods, either all of them, by type and index, or by id; getAll returns the
 * collected list, and addRelatedObject adds ids.
 */
package com.galnevia.business.indicator.inf;

import com.galnevia.business.utils.DBManager;

import java.util.List;

public interface ICalcObjectContext {
	/**
	 * 读取对象列表
	 */
	public List getAll();

	/**
	 * 获取相关计算对象列表
	 */
	public void getRelatedObjectList(DBManager dbm) throws Exception;

	/**
	 * 获取相关计算对象列表
	 */
	public void getRelatedObjectList(DBManager dbm, int objtype, int objindex) throws Exception;

	/**
	 * 获取相关计算对象列表
	 */
	public void getRelatedObject(DBManager dbm,int objtype) throws Exception;
	
	/**
	 * 添加相关计算对象
	 */
	public void addRelatedObject(int objectid) throws Exception;
	
	/**
	 * 获取相关计算对象 并将值放入集合
	 */
	public void getRelatedObject(DBManager dbm) throws Exception;
}
