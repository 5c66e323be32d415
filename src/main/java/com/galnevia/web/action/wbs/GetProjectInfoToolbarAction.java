/*
 * Prepares the project toolbar page by passing link context through to the view and picking one of
 * three toolbar commands from the type and project ids. Optional link parameters are defaulted to
 * empty strings and stored as attributes before any command runs, so the view has them even on the
 * error path. projectID defaults to 0, is set on TranUtil and is sent in the map to
 * projectProcessService.
 */
package com.galnevia.web.action.wbs;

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

public class GetProjectInfoToolbarAction extends Action {
	
	/**
	 * 生存期方法
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil transtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		String typeID = request.getParameter("typeID");
		String projectID = request.getParameter("projectID");		
		String fromType = request.getParameter("fromType");   //是否从别处通过链接跳转过来:1-从项目关联实体跳转;2-从流程跳转
		if(fromType == null )
			fromType = "";
		String mainEntityID = request.getParameter("mainEntityID");
		if(mainEntityID == null)
			mainEntityID = "";
		// The parameter and the attribute are both spelled mainEntityInstanseID, while the local
		// variable is spelled Instance.
		String mainEntityInstanceID = request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanceID == null)
			mainEntityInstanceID = "";
		String relationID = request.getParameter("relationID");
		if(relationID == null)
			relationID = "";
		String isMainEntity = request.getParameter("isMainEntity");
		if(isMainEntity == null)
			isMainEntity = "";
		
		request.setAttribute("fromType",fromType);
		request.setAttribute("mainEntityID",mainEntityID);
		request.setAttribute("mainEntityInstanseID",mainEntityInstanceID);
		request.setAttribute("relationID",relationID);
		request.setAttribute("isMainEntity",isMainEntity);
		
		// An absent or empty projectID becomes 0, which the command choice below treats as create
		// mode.
		if(projectID == null || projectID.equals("") )
			projectID = "0";			
		
		HashMap varMap = new HashMap();
		varMap.put("projectID", projectID);		
		
		try{
			CommandResponse cmdResponse = null;
			// The parse is inside the try, so a non-numeric projectID is caught below as
			// NumberFormatException and forwarded to error.
			transtil.setProjectId(Integer.parseInt(projectID));
			String commandFlag = "";
			// Example: typeID 0 with projectID 0 gives getProjectInfoToolbarpf, a null or non-0
			// typeID with projectID 0 gives getProjectInfoToolbarpj, and any typeID with projectID
			// 12 gives getProjectInfoToolbarupt.
			if(typeID!=null && typeID.equals("0"))
			{
				if(projectID.equals("0"))
				{
					commandFlag = "getProjectInfoToolbarpf";  //在创建产品模式下
				}
				else
				{
					commandFlag = "getProjectInfoToolbarupt";  //在维护产品模式下
				}
			}
			else
			{
				if(projectID.equals("0"))
				{
					commandFlag= "getProjectInfoToolbarpj";  //在创建项目模式下 
				}
				else
				{
					commandFlag = "getProjectInfoToolbarupt";  //在维护项目模式下
				}
				
			}
			cmdResponse = transtil.doProcess(varMap,commandFlag,"projectProcessService",userInfo);		
			
			if(cmdResponse==null){
				request.setAttribute("errorMessage","没有完成调用");
				return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getFailFlag()){
			 	request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
			 	return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getIsException()){
				 request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
				 return (mapping.findForward("error"));
			 }else{
			 	HashMap resultMap = cmdResponse.getData();			
			 	request.setAttribute("projectID",projectID);	
			 	request.setAttribute("typeID",typeID);
			 	
			 }
			 // Only the success branch reaches this line because the other branches return first,
			 // so cmdResponse is not null here.
			 request.setAttribute("displayFlag", new Integer(cmdResponse.getDisplayFlag())); // 显示按钮标志
		}
		catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return (mapping.findForward("error"));
		}
		catch(NumberFormatException e){
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return (mapping.findForward("error"));
		}
		return (mapping.findForward("success"));
		
	}
}
