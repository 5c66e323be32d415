/*
 * Creates the report access checker by loading the class named in CLASSNAME_CHECKER through
 * reflection and calling its no-argument constructor on each request.
 */
package com.galnevia.process.system.report.bean;

/**
 * <p><b>报表权限检查器工厂</b></p>
 * 
 * <p>
 * 这个工厂可以由报表权限插入点来替换,以相同的方法接口扩展报表权限的逻辑.
 * </p>
 * 
 * 
 */
public class RptAccessCheckerFactory {
	
	//可以通过报表权限插入点修改这一行，切换为其他类型的报表权限检查器
	public static String CLASSNAME_CHECKER="com.galnevia.process.system.report.bean.impl.RoleRptChecker";
	public static RptAccessChecker getAccessChecker()throws Exception{
		return (RptAccessChecker)Class.forName(CLASSNAME_CHECKER).newInstance();
	}
	
}
