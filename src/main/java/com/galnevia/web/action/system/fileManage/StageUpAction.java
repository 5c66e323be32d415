/*
 * Works like the stageDown action but runs the stageUp command of foldeManageService. It builds a
 * FloderInfoVO from the folder ID, the object type and the project ID, stamped with the current
 * time and the session user's numeric ID. A null response, the fail flag, the exception flag or a
 * CommandException each forward to error with a message. On success, object types other than "-1"
 * go to the object folder tree JSP, and "-1" uses the success forward.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** 
 *@功能描述 对文件夹执行stageUp的Action
 */

public class StageUpAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tran = new TranUtil();
		DateUtil du = new DateUtil();
		// The user ID is parsed to an int for modifyPerson, so a non-numeric ID throws before any
		// command runs.
		String modifyDate = DateUtil.getTimeNow(new Date());
		int modifyPerson = Integer.parseInt(userInfo.getUserID());
		HashMap parameterMap = new HashMap();
		FloderInfoVO floderInfoVO = new FloderInfoVO();

		String flodeID = request.getParameter("flodeID");
		String objecttype = request.getParameter("objecttype");
		String projectID = request.getParameter("projectID");
		// If no projectID is sent, object ID 0 is used.
		if (projectID == null){		
			projectID = "0";
		}
		// Missing or non-numeric flodeID or objecttype values make Integer.parseInt throw
		// NumberFormatException, which escapes execute because only CommandException is caught.
		floderInfoVO.setFoldeID(Integer.parseInt(flodeID));
		floderInfoVO.setModifyDate(modifyDate);
		floderInfoVO.setModifyPerson(modifyPerson);
		floderInfoVO.setObjecttype(Integer.parseInt(objecttype));
		floderInfoVO.setObjectID(Integer.parseInt(projectID));
		parameterMap.put("vo", floderInfoVO);

		try {
			CommandResponse cmdResp = tran.doProcess(
					parameterMap, "stageUp", "foldeManageService",
					userInfo);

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

			Object data = cmdResp.getData();
			// Object type "-1" uses the success forward; every other type goes back to the tree
			// JSP with projectID and objecttype set on the request.
			if (!objecttype.equals("-1")) {
				request.setAttribute("projectID", projectID);
				request.setAttribute("objecttype", objecttype);
				return new ActionForward("/fileManage/objectfolderManagerTree.jsp");
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}
}
