package com.galnevia.bpm.engine.vo;

/**
 * 流程和节点通信的变量名
 */
public class VarConst {
	/**
	 * 流程相关的实体对象
	 */
	final public static String ENTIY = "ENTITYID";

	/**
	 * 流程相关的业务对象
	 */
	final public static String OBJEC = "OBJECTID";
}
