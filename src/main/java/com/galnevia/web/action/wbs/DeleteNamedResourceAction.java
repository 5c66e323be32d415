/*
 * Struts action used as an asynchronous endpoint that deletes selected named-resource assignments.
 * It joins the "assignmentid[]" values into one comma-separated string and sends it with the
 * project ID to the "delnamedres" command on "projectResourceService". On success, and when an
 * exception is caught, it writes a single-quoted JSON-like string straight to the response body. A
 * null response or a set fail or exception flag instead forwards to the "error" page.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteNamedResourceAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取用户信息
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectid = request.getParameter("projectID");
		if (projectid == null){
			// When the parameter is absent, a "projectID" request attribute set earlier in the
			// same request is used instead.
			projectid = (String)request.getAttribute("projectID");
		}
		String[] ids = request.getParameterValues("assignmentid[]"); // 选中项
		StringBuffer sbIDS  = new StringBuffer();
		if (ids == null || ids.length == 0){
		}
		else{
			for (int i = 0; i < ids.length; i ++)
				sbIDS.append(ids[i]+",");
		}
		// The trailing -1 keeps the list from ending in a comma and from being empty. For example,
		// IDs {"5","9"} give "5,9,-1", and no selection gives just "-1".
		sbIDS.append("-1");
		
		HashMap params = new HashMap();
	
		// This conversion sits outside the try block, so a null or non-numeric project ID throws
		// before any JSON is written.
		params.put("projectID",new Long(projectid)); 	

		params.put("assignmentid",sbIDS.toString()); 	
		
		CommandResponse cres = null;
		String ret = "";
		try {
			cres = tranUtil.doProcess(params, "delnamedres", "projectResourceService", userinfo);
			if (cres == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (cres.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + cres.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (cres.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!" + cres.getRetMsg());
						return mapping.findForward("error");
					} else {
						request.setAttribute("projectID", projectid);
						ret = "{'success':true}";
					}
				}
			}

		} catch (Exception e) {
			// The exception text is escaped with escapeJs before it goes inside the single quotes,
			// so quotes in the message do not end the string early.
			ret = "{'success':false,'errMessage':'"+"错误信息:"+WebUITools.escapeJs(e.getMessage())+"'}";
		}
		
		try {
			response.getWriter().write(ret);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body has already been written and the writer closed, so the forward uses an empty
		// name.
		return mapping.findForward("");
	}

}
