/*
 * Each public String field starts as an empty string, not null, until a caller assigns it.
 */
package com.galnevia.process.mywork.vo;

public class ErrorVO {
	public String rowNumber = "";
	public  String employeecode = "";
	public  String userName= "";
	public  String taskCode = "";
	public  String taskName = "";
	public  String info = "";
	public  String projectCode = "";
	public  String projectName = "";
	public  String contractCode= "";
	public  String contractName= "";
}
