/*
 * Deletes a folder by building a FloderInfoVO with the folder ID, the current time, the modifying
 * user and the owning object. The VO is sent as "vo" to "delFloder" on foldeManageService. If
 * objecttype is "-1", the action forwards to "success"; any other type goes directly to the object
 * folder tree JSP with projectID and objecttype as attributes.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除文件夹
 */
public class DelFloderAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		CommandResponse cmdResponse = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		DateUtil du = new DateUtil();
		String nowDateTime = du.getTimeNow(new Date());
		// The user ID must be a numeric string; parseInt runs outside the try block, so a
		// NumberFormatException here is not turned into the error forward.
		int modifyPerson = Integer.parseInt(userInfo.getUserID());
		Map param = new HashMap();
		FloderInfoVO flodervo = new FloderInfoVO();
		String flodeID = request.getParameter("flodeID");
		String objectType = request.getParameter("objecttype");
		String projectID = request.getParameter("projectID");
		// projectID defaults to "0" and becomes the VO's objectID; for example, objecttype "2"
		// with no projectID gives objecttype 2 and objectID 0.
		if (projectID == null)
			projectID = "0";

		// flodeID and objecttype are required; Integer.parseInt(null) or a non-numeric value
		// throws NumberFormatException before the service is called.
		flodervo.setFoldeID(Integer.parseInt(flodeID));
		flodervo.setModifyDate(nowDateTime);
		flodervo.setModifyPerson(modifyPerson);
		// 所属对象
		flodervo.setObjecttype(Integer.parseInt(objectType));
		flodervo.setObjectID(Integer.parseInt(projectID));

		param.put("vo", flodervo);

		try {
			cmdResponse = tu.doProcess(param, "delFloder", "foldeManageService",
					userInfo);
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				cmdResponse.getData(); 
				// The comparison is on the raw string, so only exactly "-1" takes the mapped
				// "success" forward.
				if(objectType.equals("-1"))
					return mapping.findForward("success");
				else{
					request.setAttribute("projectID", projectID);
					request.setAttribute("objecttype", objectType);
					// The forward is built from a fixed path instead of a mapping name, so the
					// path is not configured in the Struts mapping.
					return new ActionForward("/fileManage/objectfolderManagerTree.jsp");	
				}
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
