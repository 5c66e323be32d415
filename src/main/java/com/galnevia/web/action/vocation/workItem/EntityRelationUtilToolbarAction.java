/*
 * Prepares a toolbar for a relation between a main entity instance and a related entity. The
 * request parameters are echoed as request attributes for the view. Together with the session
 * user's id they are sent as the getCreateFunc command of vocationRelationUtilService. The
 * returned RelationAccess is stored on the request, and two checks then pick the forward: no read
 * permission, or a property flag other than 1, leads to the error page; otherwise the success view
 * is shown.
 */
package com.galnevia.web.action.vocation.workItem;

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

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		
		try {
			// Set before the service call, so these attributes are present whichever forward is
			// taken, including the error page.
			request.setAttribute("fromType",request.getParameter("fromType"));
			request.setAttribute("mainEntityID",request.getParameter("mainEntityID"));
			request.setAttribute("mainEntityInstanseID",request.getParameter("mainEntityInstanseID"));
	         request.setAttribute("relationID",request.getParameter("relationID"));
	         request.setAttribute("relatedEntityID",request.getParameter("relatedEntityID"));
	         request.setAttribute("isMainEntity",request.getParameter("isMainEntity"));
	         request.setAttribute("allowRelated",request.getParameter("allowRelated"));
		    
		    HashMap in = new HashMap();
			// Needs a UserInfo in the session, because getUserID is called on it directly, and
			// only CommandException is caught below.
			in.put("userID",userInfo.getUserID());
			in.put("mainEntityID",request.getParameter("mainEntityID"));
			in.put("mainEntityInstanseID",request.getParameter("mainEntityInstanseID"));
			in.put("relatedEntityID",request.getParameter("relatedEntityID"));
			in.put("relationID",request.getParameter("relationID"));
			String fromType=request.getParameter("fromType");
			// fromType and channel are sent as empty strings when absent, while the entity and
			// relation ids may go through as null.
			if(fromType==null) fromType="";
			in.put("fromType",fromType);
			
			String channel=request.getParameter("channel");
			if(channel==null) channel="";
			in.put("channel",channel);
			String error = null;
				CommandResponse cr = tu.doProcess(in, "getCreateFunc","vocationRelationUtilService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return actionMapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" +cr.getRetMsg());
				return actionMapping.findForward("error");
			} else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return actionMapping.findForward("error");
			}
			HashMap retData = cr.getData();
			// The response data must contain an Integer under rPropBeThere and a RelationAccess
			// under relationAccess; the cast or the unboxing fails otherwise.
			int existProp = ((Integer)retData.get("rPropBeThere")).intValue();
			RelationAccess reLationAccess = (RelationAccess)retData.get("relationAccess");
			// Stored before the checks, so the error view also receives it.
			request.setAttribute("relationAccess",reLationAccess);
			
			// Read permission is checked first. A readlist of 0 gives the no-permission message
			// even when the property flag is also wrong, and any other readlist value passes.
			if(0== reLationAccess.getReadlist()) {
				request.setAttribute("errorMessage", "您没有访问的权限!");
				return actionMapping.findForward("error");
			}
			// Any value other than 1 stops here: 0 or 2 both end on the error forward with the
			// publish reminder.
			if(existProp!=1){
				request.setAttribute("errorMessage", "请确保相关实体新特性已经发布，否则该关联将不能成功!");
				return actionMapping.findForward("error");
			}
		}catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return actionMapping.findForward("error");
		}
		return actionMapping.findForward("success");
	}

}
