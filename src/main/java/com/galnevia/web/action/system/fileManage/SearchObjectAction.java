/*
 * Runs an object search for the session user and forwards the matching objects to a view. The
 * relate type, the object IDs at three levels and the search text are sent to the searchObject
 * command of fileManageService, together with the user ID. On success the list, the search text
 * and a ";key=value" summary of the IDs are set as request attributes, and one session attribute
 * is cleared.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** 
 *@功能描述 查找对象的Action
 */

public class SearchObjectAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpsession = request.getSession();
		UserInfo userInfo = (UserInfo) httpsession.getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		String relateobjecttype = request.getParameter("relateobjecttype");
		String busiobjectid = request.getParameter("busiobjectid");
		String infoobjectid = request.getParameter("infoobjectid");
		String detailobjectid = request.getParameter("detailobjectid");
		String searchObject = request.getParameter("searchObject");
		// A missing session user fails here with a NullPointerException, before the command runs.
		String userID = userInfo.getUserID();
		
		// Absent IDs appear as "null" in the summary string.
		String resultStr = ";busiobjectid="+busiobjectid+";infoobjectid=" +infoobjectid
                          +";detailobjectid="+detailobjectid+";relateobjecttype="+relateobjecttype;
		
		HashMap parameterMap = new HashMap();
		parameterMap.put("relateobjecttype", relateobjecttype);
        parameterMap.put("busiobjectid", busiobjectid);
        parameterMap.put("infoobjectid", infoobjectid);
        parameterMap.put("detailobjectid", detailobjectid);
        parameterMap.put("searchObject", searchObject);
        parameterMap.put("userID", userID);
        
		try {
			CommandResponse cmdResp = tran.doProcess(parameterMap,
					"searchObject", "fileManageService", userInfo);

			if (cmdResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (cmdResp.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResp.getRetMsg());

				return mapping.findForward("error");
			}
			if (cmdResp.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			// The service's return message becomes successMessage only when no earlier message
			// attribute exists and the request has no message parameter, so a message already set
			// upstream is kept.
			if ((request.getAttribute("successMessage") == null)
					&& (request.getParameter("message") == null))

				request.setAttribute("successMessage", cmdResp.getRetMsg());
			List list = (List)cmdResp.getData().get("objectList"); 
			request.setAttribute("objectList", list);
			request.setAttribute("searchObject", searchObject);
			request.setAttribute("seaechString", resultStr);
			request.setAttribute("viewType","searchObject");
			// characList_by_searchProject is removed from the session after each successful
			// search, while the error paths leave it in place.
			httpsession.removeAttribute("characList_by_searchProject");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
