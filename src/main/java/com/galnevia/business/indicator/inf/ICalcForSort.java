package com.galnevia.business.indicator.inf;

import com.galnevia.business.utils.DBManager;

/**
 * Runs the calculators for one sort type. Setters go before calc, and results reach the database
 * only through commit.
 */
public interface ICalcForSort {
	/**
	 * 设置 dbm
	 */
	public void setDBManager(DBManager dbm);

	/**
	 * 设置 ver
	 */
	public void setVer(long ver);

	/**
	 * 设置 计算模式
	 */
	public void setCalcMode(int calcmode);
	
	/**
	 * 设置子指标类型
	 */
	public void setSortType(int sorttype);

	/**
	 * 设置引用指标类型
	 */
	public void setInType(int intype);
	
	/**
	 * 设置 计算Context
	 * 
	 * @param objcontext
	 */
	public void setObjectContext(ICalcObjectContext objcontext);
	/**
	 * 自动计算(所有计算)
	 */
	public void calc() throws Exception;

	/**
	 * 计算 通过对象类型来区分计算类型
	 */
	public void calc(int objecttype) throws Exception ;

	/**
	 * 提交所有放入计算结果
	 */
	public void commit() throws Exception ;
}
