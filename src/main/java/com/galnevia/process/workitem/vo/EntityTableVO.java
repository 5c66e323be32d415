/*
 * Holds the table and key-column names one work item entity is stored under, filled from a row
 * keyed by upper-case column names.
 */
package com.galnevia.process.workitem.vo;

import java.util.Hashtable;

/**
 * 工作项实体对应的存储表信息
 */
public class EntityTableVO {
	public int entityid;
	/**
	 * These defaults never survive, because the only constructor overwrites every field.
	 */
	public String maintable = "workitem_1000"; // 主表（工作项实例表）
	public String fldtable; // 字段表（工作项实例字段表）
	public String rectable; // 记录表（修改记录表）
	public String filetable; // 附件表
	public String accesstable; // 权限控制表
	public String mainid = "id"; // 主表唯一标识字段
	public String itemid = "itemid"; // 子表工作项id字段
	public String mainname = "name"; // 主表名称字段

	/**
	 * Every key must be present, since a missing one makes toString throw NullPointerException,
	 * and a non-numeric ENTITYID throws NumberFormatException.
	 */
	public EntityTableVO(Hashtable p){
		entityid = Integer.parseInt(p.get("ENTITYID").toString());
		maintable = p.get("MAINTABLE").toString();
		fldtable =	p.get("FLDTABLE").toString();
		rectable =	p.get("RECTABLE").toString();
		filetable =	p.get("FILETABLE").toString();
		accesstable =	p.get("ACCESSTABLE").toString();
		mainid =	p.get("MAINID").toString();
		// itemid comes from key FLDID, not ITEMID.
		itemid = p.get("FLDID").toString();
		mainname = p.get("MAINNAME").toString();
	}
}
