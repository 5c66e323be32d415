/*
 * Prepares a relation toolbar view. It copies seven request parameters into request attributes,
 * then asks the "getCreateFunc" command of "phaseRelationUtilService" for the user's access to the
 * relation. After the usual null, fail-flag and exception-flag checks, the response data must hold
 * an Integer "rPropBeThere" and a RelationAccess "relationAccess". A read-list value of 0, or an
 * rPropBeThere other than 1, forwards to "error" with a message; otherwise "success" is returned.
 * Only CommandException is caught, so other runtime exceptions leave the method.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.RelationAccess;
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

public class EntityRelationUtilToolbarAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tr = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		try {
			// Set before the service call, so these attributes are present on the error view as
			// well as on success.
			request.setAttribute("fromType", request.getParameter("fromType"));
			request.setAttribute("mainEntityID", request.getParameter("mainEntityID"));
			request.setAttribute("mainEntityInstanseID", request.getParameter("mainEntityInstanseID"));
			request.setAttribute("relationID", request.getParameter("relationID"));
			request.setAttribute("relatedEntityID", request.getParameter("relatedEntityID"));
			request.setAttribute("isMainEntity", request.getParameter("isMainEntity"));
			request.setAttribute("allowRelated", request.getParameter("allowRelated"));
	
			HashMap pr = new HashMap();
			// Requires a logged-in session: a missing "userInfo" attribute makes this line throw a
			// NullPointerException, which the CommandException handler does not catch.
			pr.put("userID", userInfo.getUserID());
			pr.put("mainEntityID", request.getParameter("mainEntityID"));
			pr.put("mainEntityInstanseID", request.getParameter("mainEntityInstanseID"));
			pr.put("relatedEntityID", request.getParameter("relatedEntityID"));
			pr.put("relationID", request.getParameter("relationID"));
			
			String fromType = request.getParameter("fromType");
			// Null becomes an empty string, so the service always gets a String for fromType, and
			// likewise for channel below.
			if(fromType == null){
				fromType = "";
			}
			pr.put("fromType", fromType);
			
			String channel = request.getParameter("channel");
			if(channel == null){
				channel = "";
			}
			
			pr.put("channel", channel);
			
			CommandResponse rsp =null;
			rsp = tr.doProcess(pr, "getCreateFunc", "phaseRelationUtilService", userInfo);
			
			
			if(rsp == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}else{
				 if(rsp.getFailFlag()){
					request.setAttribute("errorMessage","调用错误信息!"+rsp.getRetMsg());
		  			return mapping.findForward("error");
		 		 }else{
		 			 if(rsp.getIsException()){
		 				request.setAttribute("errorMessage","调用异常信息!"+rsp.getRetMsg());
		 				return mapping.findForward("error");
		 			 }
		 		 }
				 
				HashMap datamap = rsp.getData();
				
				// Unboxing cast: if the key is absent, the null unboxes into a
				// NullPointerException.
				int rPropBeThere = (Integer)datamap.get("rPropBeThere"); 
				
				RelationAccess relationAccess = (RelationAccess)datamap.get("relationAccess");
				
				request.setAttribute("relationAccess", relationAccess);
				
				// The read check runs before the rPropBeThere check, so a user without read access
				// sees the permission message even when rPropBeThere is also not 1. relationAccess
				// is already on the request in either case.
				if(0 == relationAccess.getReadlist()) {
					request.setAttribute("errorMessage","您没有访问的权限!");
					return mapping.findForward("error");
				}
				
				if(rPropBeThere != 1) {
					request.setAttribute("errorMessage","请确保相关实体新特性已经发布，否则该关联将不能成功!");
					return mapping.findForward("error");
				}
				
			return mapping.findForward("success");
			} 
		} catch (CommandException ex) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());

			return mapping.findForward("error");
		}
	}

}
