/*
 * Prepares the toolbar for the department detail tab. It echoes the request's context parameters
 * as attributes, then runs a deptService command chosen by whether the department ID is "0". The
 * object and department IDs are set on TranUtil before doProcess, and the department ID is also
 * placed in the input map under two keys. The response's display flag is what the page receives;
 * failures set errorMessage and forward to "error".
 */
package com.galnevia.web.action.org;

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

/**
 * @描述：详细[详细信息Tab的toolbar]
 */

public class DeptInfoToolbarAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session= request.getSession();
		TranUtil tranUtil=new TranUtil();
		UserInfo  userInfo=(UserInfo)session.getAttribute("userInfo");
		String objectID=request.getParameter("objectID");
		String departmentID=request.getParameter("workItemID");
		String fromType=request.getParameter("fromType");
		if(fromType == null) fromType="";
		
		String mainEntityID=request.getParameter("mainEntityID");
		if(mainEntityID == null){mainEntityID="";}
		String mainEntityInstanseID=request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanseID == null){mainEntityInstanseID="";}
		String isMainEntity = request.getParameter("isMainEntity");
		String relationID=request.getParameter("relationID");
		if(relationID == null){relationID="";}
		
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID",mainEntityID);
		request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);
		request.setAttribute("relationID",relationID);
		request.setAttribute("isMainEntity", isMainEntity);
		 
		// The empty-to-"0" default runs after the attributes are set and before parsing, so an
		// empty ID parses to 0 and selects the New command below.
		if(departmentID.equals("")) departmentID="0";
		

		HashMap inputdata = new HashMap();		
		inputdata.put("objectID", objectID);
		inputdata.put("workItemID", departmentID);
		inputdata.put("departmentID", departmentID);
		try {
			String cmd = "";
			Object  workViewListData = null;
			// 设置TranUtil的相关属性
			tranUtil.setObjectId(Integer.parseInt(objectID));
			tranUtil.setDepartmentId(Integer.parseInt(departmentID));
			cmd = cmd + "getDeptInfoToobar";
			// The command name is built by appending: department "0" gives getDeptInfoToobarNew,
			// and any other ID gives getDeptInfoToobar.
			if(departmentID.equals("0")) cmd = cmd + "New";
			
			CommandResponse cmdResp = tranUtil.doProcess(inputdata, cmd, "deptService", userInfo );	
			if(cmdResp == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if(cmdResp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			 
			if(cmdResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap wfData = cmdResp.getData();
			
			// displayFlag is the value this action hands on to the toolbar page.
			request.setAttribute("displayFlag", cmdResp.getDisplayFlag());
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");

		}	
		return mapping.findForward("success");
	}	
}
