package com.galnevia.business.indicator.vo;

/**
 * VO对象 - ObjectType 计算对象类型
 *
 */
public class ObjectType {
	/**
	 * Entity object types. OBJ_INDEX and OBJ_LIGHT below form a separate code set.
	 */
	public final static int OBJ_PROJECT=1;				//实体-项目
	public final static int OBJ_CONTRACT=9;				//实体-合同
	public final static int OBJ_PHASE=21;				//实体-阶段
	public final static int OBJ_DELIVER=22;				//实体-可交付物
	public final static int OBJ_MILESTONE=23;			//实体-里程碑
	public final static int OBJ_TASK=24;				//实体-任务	
	public final static int OBJ_WBS=31;				//实体-WBS
	public final static int OBJ_WBSTASK=32;			//实体-WBSTASK
	/**
	 * Reuses 0 and 1, so OBJ_LIGHT equals OBJ_PROJECT. Never compare these against entity codes.
	 */
	public final static int OBJ_INDEX=0;				//索引指标
	public final static int OBJ_LIGHT=1;				//	轻灯指标
}
