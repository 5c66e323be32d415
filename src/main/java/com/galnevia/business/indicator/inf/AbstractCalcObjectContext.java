/*
 * Collects calculation objects for subclasses. addObject fills objlist, which getAll hands back,
 * while addRelatedObject appends ids to tmpobj. getIDSQL passes a field and that id list to
 * SQLUtils.convertInStatement.
 */
package com.galnevia.business.indicator.inf;

import com.galnevia.business.indicator.vo.CalcObject;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCalcObjectContext implements ICalcObjectContext{
	protected List objlist = new ArrayList();
	/**
	 * Starts with -1 so the id list is never empty; after addRelatedObject(7) and
	 * addRelatedObject(9) it reads -1,7,9.
	 */
	protected StringBuffer tmpobj = new StringBuffer("-1");

	protected void addObject(int objecttype,int objectid,int category,int statid){
		CalcObject obj = new CalcObject();
		obj.objecttype = objecttype;
		obj.objectid = objectid;
		obj.category = category;
		obj.statid = statid;
		objlist.add(obj);
	}
	
	protected String getIDSQL(String field) throws Exception {
		SQLUtils util = new SQLUtils();
		return util.convertInStatement(field, tmpobj.toString());
	}

	/**
	 * 读取对象列表
	 */
	public List getAll(){
		// Returns the list itself, so callers see objects added later.
		return objlist;
	}
	
	/**
	 * 添加对象
	 */
	public void addRelatedObject(int objectid) throws Exception {
		tmpobj.append(",").append(objectid);
	}
	
	/**
	 * 获取计算对象
	 */
	public abstract void getRelatedObject(DBManager dbm) throws Exception;

	/**
	 * 获取某个类型的计算对象列表
	 */
	public abstract void getRelatedObjectList(DBManager dbm,int objecttype,int statid) throws Exception;

	/**
	 * 获取所有的计算对象列表
	 */
	public abstract void getRelatedObjectList(DBManager dbm) throws Exception;

	/**
	 * 获取某个对象
	 */
	public abstract void getRelatedObject(DBManager dbm,int objectid) throws Exception;

}
