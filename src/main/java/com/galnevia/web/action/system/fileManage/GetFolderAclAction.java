/*
 * Struts action that gathers a folder id, object type and object id from request parameters,
 * falling back to request attributes, then calls the backend "getFolderAcl" command for the
 * current session user. On success it copies the group list, folder ACL and inputs into request
 * attributes and forwards to "success"; a null response, fail flag, exception flag or
 * CommandException forwards to "error" with a message.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFolderAclAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 所需参数
		String objecttype = request.getParameter("objecttype");
		String objectid = request.getParameter("objectid");
		if(objectid == null){
			objectid = request.getParameter("objectID");
		}
		String projectID = request.getParameter("projectID");
		// When the type parameter is absent, both type and id come from attributes, so an objectID
		// attribute replaces any id parameter read above.
		if(objecttype == null){
			objecttype = (String)request.getAttribute("objecttype");
			objectid = (String)request.getAttribute("objectID");
		}
		String foldeID = request.getParameter("foldeID");
		String from = request.getParameter("from");
		// The "from" value is taken from attributes only together with foldeID.
		if(foldeID  == null){
			foldeID = (String)request.getAttribute("foldeID");
			from = (String)request.getAttribute("from");
		}
		// A fileid attribute is the last fallback for the folder id.
		if(foldeID  == null){
			foldeID = (String)request.getAttribute("fileid");
		}
		// A null type also takes this branch, since the "0" default is applied only below;
		// Integer.parseInt then needs a numeric id, else NumberFormatException is thrown, which
		// the catch below does not handle.
		if(!"40".equals(objecttype)){
			tranUtil.setProjectId(Integer.parseInt(objectid));
		}
		// 参数封装
		HashMap parameters = new HashMap();
		if(projectID == null){
			projectID = "0";
		}
		if(objecttype == null) {
			objecttype = "0";
		}
		if(from == null) {
			from = "";
		}
		parameters.put("foldeID", foldeID);
		parameters.put("objecttype", objecttype);
		parameters.put("objectID", objectid);
		parameters.put("userID", userInfo.getUserID());
		// 对象类型为 40 时使用公共的 ACL 服务
		String serviceName = "ACLManageService";
		// objecttype is non-null here because of the default above.
		if(objecttype.equals("40"))
			serviceName = "ACLManageService_common";
		try {
			CommandResponse scmResponse = tranUtil.doProcess(parameters,
					"getFolderAcl", serviceName, userInfo);
			if (scmResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The fail flag is checked before the exception flag, so a response with both set
			// reports the fail message.
			if (scmResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (scmResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				ArrayList groupList = (ArrayList)scmResponse.getData().get("groupList");
				String acl = (String)scmResponse.getData().get("folderacl");
				request.setAttribute("objecttype", objecttype);
				request.setAttribute("objectID",objectid);
				request.setAttribute("groupList",groupList);
				request.setAttribute("foldeID",foldeID);
				request.setAttribute("folderacl",acl);
				request.setAttribute("from",from);
				request.setAttribute("displayFlag", new Integer(scmResponse.getDisplayFlag()));
				// A successMessage set earlier, or a "message" parameter, keeps the service's
				// message from being shown.
				if(request.getAttribute("successMessage")== null && request.getParameter("message")== null){
					request.setAttribute("successMessage", scmResponse.getRetMsg());
				}
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
