package com.galnevia.process.system.flow;

import com.galnevia.business.utils.DBManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for a process form. It reads form data from the page, loads it by template and related
 * object, and returns the save SQL as a list for the caller to execute. Every method may throw on
 * error.
 */
public interface FormInterface {
	/**
	 * 从页面上的表单获取数据并返回一个数据封装对象
	 * @param request : HttpServletRequest
	 * @return Object  : 某表单的数据封装对象，如果有错误则抛出Exception,
	 * @throws Exception 
	 */
	public Object getFormDataFromPage(HttpServletRequest request) throws Exception;
	/**
	 * 根据传入的参数获取到某表单数据
	 * @param dbm : DBManager
	 * @param processTemplateId : int 
	 * @param relatedObjectId : int 
	 * @param relatedObject : int
	 * @param state : int
	 * @return Object  : 某表单的数据封装对象，
	 * 			如果有错误则可以抛出Exception
	 * @throws Exception 
	 */
	public Object getFormDataFromDB(DBManager dbm,int processTemplateId,int relatedObjectId,int relatedObject,int state) throws Exception;
	/**
	 * 根据传入的参数生成保存某表单数据的SQL
	 * @param dbm : DBManager
	 * @param formData : Object
	 * @param processTemplateId : int 
	 * @param relatedObjectId : int
	 * @param relatedObject : int
	 * @return List : Sqls
	 * @throws Exception 
	 */
	public List saveFormDataToDB(DBManager dbm,Object formData,int processTemplateId,int relatedObjectId,int relatedObject) throws Exception;

}
