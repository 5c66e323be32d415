/*
 * Saves an access setting for one folder through the editFolderAcl command of ACLManageService,
 * sending filetype "1" with the folder ID, object type, object ID and requested folderacl. It
 * follows the same pattern as the file variant: parameters, or request attributes when objecttype
 * is absent, go into a map. A null, failed or exception-flagged response forwards to "error".
 * Success echoes the inputs and the displayFlag before forwarding to "success".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 编辑文件夹权限
 */
public class EditFolderAclAction extends Action {
	
	@Override
	public ActionForward execute(
		ActionMapping mapping, ActionForm actionForm,
		HttpServletRequest request, HttpServletResponse response) {
		//初始化参数列表
		UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();

		String foldeID = request.getParameter("foldeID");
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		// When objecttype is missing, all three identifiers come from request attributes instead
		// of parameters.
		if(objecttype==null){
			objecttype = (String) request.getAttribute("objecttype");
			objectID = (String) request.getAttribute("objectID");
			foldeID = (String) request.getAttribute("foldeID");
		}	
		String folderacl = request.getParameter("folderacl");
		
		//获取参数列表
		HashMap map = new HashMap();
		map.put("filetype", "1");
		map.put("foldeID", foldeID);//文件夹ID
		map.put("objecttype", objecttype);
		map.put("objectID", objectID);//对象ID
		// A requested value of "2" is sent to the service as "0". Every other value, including
		// null, passes through unchanged. The original "2" is still echoed back as the folderacl
		// attribute.
		if("2".equals(folderacl)){
			map.put("folderacl", "0");//文件权限
		}else{
			map.put("folderacl", folderacl);//文件权限
		}
		map.put("userID", user.getUserID());
		try{
			CommandResponse cdResponse = util.doProcess(map, "editFolderAcl", "ACLManageService", user);
			if(cdResponse ==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(cdResponse.getFailFlag()){
				request.setAttribute("errorMessage", cdResponse.getRetMsg());
				return mapping.findForward("error");
			}else if(cdResponse.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cdResponse.getRetMsg());
				return mapping.findForward("error");
			}			
			// 调用成功后刷回的信息
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("foldeID", foldeID);
			request.setAttribute("folderacl", folderacl);
			request.setAttribute("displayFlag", new Integer(cdResponse.getDisplayFlag()));
			// An existing successMessage or a message parameter takes precedence over the
			// service's message.
			if(request.getAttribute("successMessage") == null && request.getParameter("message")==null){
				request.setAttribute("successMessage", cdResponse.getRetMsg());
			}
			return mapping.findForward("success");
		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		
	}
}
