/*
 * Struts action that adds a group. It reads the group fields and a comma-separated relateID from
 * the request and sends them in a map to TranUtil.doProcess as "addGroupUser" on
 * "searchUserService" for the session's user. It then writes a one-line {success:...} object
 * straight to the response. A null response, a fail flag or an exception flag is each turned into
 * a thrown Exception, so all three end in the same error body.
 */
package com.galnevia.web.action.share;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddGroupAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();

		// May be null when no user is in the session; it is passed on unchanged.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		try {
			// The encoding must be set before the first getParameter call, or it has no effect on
			// how parameters are decoded.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException u) {
			u.printStackTrace();
		}

		// 新增群组所需参数
		String groupID = request.getParameter("groupID");
		String groupName = request.getParameter("groupName");
		String groupType = request.getParameter("groupType");
		String relateID = request.getParameter("relateID");

		ArrayList relate_list = new ArrayList(0);
		// A null relateID gives an empty list; "a,b" gives ["a","b"], and trailing empty pieces
		// such as in "a," are dropped by split.
		String rID[] = relateID == null ? new String[0] : relateID.split(",");
		for (int i = 0; i < rID.length; i++) {
			relate_list.add(rID[i]);
		}
		// 组装新增群组所需参数
		HashMap reqHM = new HashMap();
		reqHM.put("groupID", groupID);
		reqHM.put("groupName", groupName);
		reqHM.put("groupType", groupType);
		reqHM.put("relateList", relate_list);

		StringBuffer rt = new StringBuffer();

		try {
			CommandResponse cmdResponse = tran.doProcess(reqHM,
					"addGroupUser", "searchUserService", userInfo);
			// 如果服务方法没有执行
			if (cmdResponse == null) {
				// Checked first so the flag checks below never run on null.
				throw new Exception("没有完成调用");
			}
			// 如果处理过程中发生了错误
			if (cmdResponse.getFailFlag() == true) {
				throw new Exception(cmdResponse.getRetMsg());
			}
			// 如果发生了系统错误
			if (cmdResponse.getIsException() == true) {
				throw new Exception(cmdResponse.getRetMsg());
			}

			cmdResponse.getData();

			rt.append("{success:true}");

		} catch (CommandException e) {
			// The message is escaped because it is placed inside a single-quoted string in the
			// output.
			rt.append("{success:false,errMessage:'" + WebUITools.escapeJs(e.getMessage()) + "'}");
		} catch (Exception e) {
			e.printStackTrace();
			rt.append("{success:false,errMessage:'" + WebUITools.escapeJs(e.getMessage()) + "'}");
		}
		try {
			// Line breaks are stripped so the body stays on one line.
			response.getWriter().write(
					rt.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
}
