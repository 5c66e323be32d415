/*
 * Runs the searchPWarpList command of processWarpService with the same year and quarter where
 * clause used for the Excel export, and passes the result to the view. On success, pWarpList and
 * displayFlag are stored as request attributes and the request forwards to success. A missing,
 * failed or exceptional response, or a CommandException, forwards to error with errorMessage set.
 */
package com.galnevia.web.action.wbs.processWarp;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchPWarpAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			HttpSession session = request.getSession();
	        TranUtil tran = new TranUtil();
	        UserInfo user = (UserInfo)session.getAttribute("userInfo");
	        HashMap data = new HashMap();
	        data.put("queryCondition", validateQueryCondition(request));
	        String view = null;
	        CommandResponse reponse = tran.doProcess(data,"searchPWarpList","processWarpService",user);
	        if (reponse == null) {
	            request.setAttribute("errorMessage", "没有完成调用");
	            return (mapping.findForward("error"));
	          }
	        if (reponse.getFailFlag()) {
	            request.setAttribute("errorMessage", "调用错误信息!"+reponse.getRetMsg());
	            return (mapping.findForward("error"));
	          }
	        if (reponse.getIsException()) {
	            request.setAttribute("errorMessage", "调用异常信息!"+reponse.getRetMsg());
	            return (mapping.findForward("error"));
	          }
	        
	        // pWarpList is read from the response data map, and displayFlag is boxed so it can be
	        // stored as a request attribute.
	        request.setAttribute("pWarpList", reponse.getData().get("pWarpList"));
	        request.setAttribute("displayFlag", new Integer(reponse.getDisplayFlag()));

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return (mapping.findForward("error"));
		}
		return (mapping.findForward("success"));
	}
	
	/**
	 * Builds the clause the same way as CreatPWExcelAction.validateQueryCondition. For example,
	 * year1=2019 and year2=2019 with no quarters yields where  (year || QUARTER) >='20190' and
	 * (year || QUARTER) <='20194'.
	 */
	public String validateQueryCondition(HttpServletRequest request) throws Exception{
		String queryCondition ="";
		try{
			String key1="";
	        String year1="";
	        String quarter1="";
	        String year2="";
	        String quarter2="";
	        if (request.getParameter("year1") != null && !request.getParameter("year1").equals("")) {
	        	year1 =  request.getParameter("year1");
	        	if (request.getParameter("quarter1") != null && !request.getParameter("quarter1").equals("")) {
	        		quarter1 =  request.getParameter("quarter1");
	        		year1 = year1+quarter1;
	        	}else{
	        		year1 = year1+"0";
	        	}
	        	queryCondition += " and (year || QUARTER) >='" +year1.replace("'", "''")+"'";
	        }
	        if (request.getParameter("year2") != null && !request.getParameter("year2").equals("")) {
	        	year2 =  request.getParameter("year2");
	        	if (request.getParameter("quarter2") != null && !request.getParameter("quarter2").equals("")) {
	        		quarter2 =  request.getParameter("quarter2");
	        		year2 = year2+quarter2;
	        	}else{
	        		year2 = year2+"4";
	        	}
	        	queryCondition += " and (year || QUARTER) <='" +year2.replace("'", "''")+"'";
	        }
	          // Removes the leading " and" from the first condition so the clause begins with
	          // where. When no year is given, the empty string is returned as is.
	          if(!queryCondition.equals("")){
	        	  String temp = queryCondition.substring(4,queryCondition.length());
	        	  queryCondition ="where "+temp;
	          }
	          
		}catch(Exception e){
			throw new Exception("获取查询条件错误！");
		}
		return queryCondition;
	}
	
}
