/*
 * Deletes one or more work items for an AJAX request and answers with a short single-quoted
 * JSON-like text. The request's workItemID[] values, the object ID and the menu and relation
 * parameters go into a parameter map. That map is sent with the session's userInfo as the
 * delWorkItem command of myWorkItemService through TranUtil. The command response becomes a
 * success flag or a failure message, written straight to the response writer.
 */
package com.galnevia.web.vocation.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SuppressWarnings("unchecked")
public class DelWorkItemAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();

		TranUtil tran = new TranUtil();

		CommandResponse cmdRsp;
		String retString = "";

		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		try {
			// The UTF-8 encoding has to be set before the first getParameter call; after that the
			// container may already have decoded the parameters with its default encoding.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String objectID = request.getParameter("objectID");
		// Repeated workItemID[] parameters arrive as an array, one element per selected item; they
		// are copied into a List because that is the type stored under workItemIDList.
		String[] workItemIDs = request.getParameterValues("workItemID[]");
		String loadMenuData = request.getParameter("loadmenudata");
		if (loadMenuData == null)
			loadMenuData = "";

		String mentityid = request.getParameter("eid");
		String mentityinstid = request.getParameter("iid");
		String relationid = request.getParameter("relationid");

		String errMessage = "";

		try {

			List<String> listWorkItemID = new ArrayList<String>(0);

			for (int i = 0; i < workItemIDs.length; i++) {
				listWorkItemID.add(workItemIDs[i]);
			}

			HashMap<String, Object> commandParam = new HashMap<String, Object>();

			commandParam.put("objectID", objectID);
			commandParam.put("workItemIDList", listWorkItemID);
			commandParam.put("loadmenudata", loadMenuData);

			commandParam.put("entityid", mentityid);
			commandParam.put("entityinstid", mentityinstid);
			commandParam.put("relationid", relationid);

			cmdRsp = tran.doProcess(commandParam, "delWorkItem",
					"myWorkItemService", user);

			// A null response, a set fail flag or a set exception flag each become an exception,
			// so the single catch below builds the failure reply; the data map of a good response
			// is not read further.
			if (cmdRsp == null) {
				throw new Exception("没有完成调用!");
			} else {
				if (cmdRsp.getFailFlag()) {
					throw new Exception("调用错误!" + cmdRsp.getRetMsg());
				} else if (cmdRsp.getIsException()) {
					throw new Exception("调用错误!" + cmdRsp.getRetMsg());
				} else {
					@SuppressWarnings("unused")
					HashMap<?, ?> map = cmdRsp.getData();
				}
			}
			retString = "{'success':true}";

		} catch (Exception e) {
			// errMessage starts empty, so the exception's own message becomes the text after the
			// fixed prefix.
			if (errMessage.equals(""))
				errMessage = e.getMessage();
			retString = "{'success':false,'errMessage':'错误信息:" + errMessage + "'}";

		}

		try {
			response.getWriter().write(retString);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
}
