/*
 * Answers a request for a project's mapping data. Request parameters and the session user's ID go
 * into a string map, which TranUtil runs as the "mapProject" command of "phaseManageService". The
 * returned "list" is written to the response as JSON, and command failures come back in the same
 * JSON shape instead of as an HTTP error.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取项目关联信息（返回json格式数据）
 * 
 * 
 */
public class GetMapProjectAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		String postprojectid = request.getParameter("postprojectid");
		String phaseID = request.getParameter("phaseID");
		request.getParameter("typeID");
		String object = request.getParameter("object");
		String postphasetype = request.getParameter("postphasetype");
		// A missing postprojectid is sent as "0"; other absent parameters stay null in the map.
		if (null == postprojectid) {
			postprojectid = "0";
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("projectID", projectID);
		param.put("postprojectid", postprojectid);
		param.put("phaseID", phaseID);
		param.put("object", object);
		param.put("postphasetype", postphasetype);
		// This needs a UserInfo in the session and a numeric projectID, because only
		// CommandException is caught below.
		param.put("userID", userInfo.getUserID());
		trans.setProjectId(Integer.parseInt(projectID));
		//获取json格式的结果
		String jsonStr = "";
		try {
			CommandResponse cr = trans.doProcess(param,
					"mapProject", "phaseManageService", userInfo);
			// A null response, a fail flag or an exception flag all take the error path; a null
			// response gets a fixed message.
			if (cr == null || cr.getFailFlag() || cr.getIsException()) {
				throw new CommandException(cr == null ? "没有完成调用" : cr.getRetMsg());
			}
			HashMap<String, Object> resp1 = cr.getData();
			// successProperty is always true, even on failure. A failed call is reported inside
			// root as a single object carrying _errMessage.
			jsonStr = "{successProperty:true,root:"
					+ JSONArray.fromObject(resp1.get("list")) + "}";
		} catch (CommandException e) {
			// quote escapes the message, so quotes or backslashes in it keep the JSON valid.
			jsonStr = "{successProperty:true,root:[{_errMessage:"
					+ JSONUtils.quote(e.getMessage()) + "}]}";
		}

		// 调用前台显示
		try {
			// Line breaks are stripped so the body is a single line.
			response.getWriter().write(
					jsonStr.toString().replaceAll("\n", "")
							.replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body is already written and closed, so the forward is only a formal return value.
		return mapping.findForward("");

	}
}
