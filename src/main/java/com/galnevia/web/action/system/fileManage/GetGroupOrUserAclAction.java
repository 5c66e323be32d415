/*
 * Fetches the ACL of one group or user on a file or folder. Identifiers from the request
 * parameters, plus the session user's ID, go to the getGroupOrUserAcl operation through TranUtil.
 * The returned UserACLVO and group list, together with every input, are stored as request
 * attributes so the "success" view can render them and build its next request. A missing or failed
 * response forwards to "error".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.UserACLVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetGroupOrUserAclAction extends Action {
	public GetGroupOrUserAclAction() {

	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		// 获取系统配置信息
		TranUtil tranUtil = new TranUtil();

		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String fileid = request.getParameter("fileid");
		String filetype = request.getParameter("filetype");// 目录或者文件filetype
		String grouporuser = request.getParameter("grouporuser");// 组或用户对象
		String aclid = request.getParameter("aclid"); // 组userID或者用户userID
		// "from" defaults to "folder". It is passed through to the next page unchanged and is
		// never sent to the service.
		String from = request.getParameter("from");
		if (from == null) {
			from = "folder";
		}
		// objecttype has no attribute fallback here, so it must arrive as a parameter. For any
		// value but "40", objectID must be numeric: "5" sets project id 5, while null throws
		// NumberFormatException.
		if (!objecttype.equals("40")) {
			tranUtil.setProjectId(Integer.parseInt(objectID));
		}

		// The folder id comes from the "foldeID" parameter or, if that is absent, from a request
		// attribute. It is not sent to the service and is only handed on to the view.
		String foleID = request.getParameter("foldeID");
		if (foleID == null) {
			foleID = (String) request.getAttribute("foldeID");
		}
		HashMap paramsMap = new HashMap();
		paramsMap.put("objectID", objectID);
		paramsMap.put("objecttype", objecttype);
		paramsMap.put("fileid", fileid);
		paramsMap.put("filetype", filetype);
		paramsMap.put("grouporuser", grouporuser);
		paramsMap.put("aclid", aclid);

		// ---获取共用字段start---------X
		paramsMap.put("userID", userInfo.getUserID());
		// ---获取共用字段end---------X

		String business = "ACLManageService";
		// objecttype "40" selects ACLManageService_common, and any other value selects
		// ACLManageService.
		if (objecttype.equals("40"))
			business = "ACLManageService_common";

		try {
			CommandResponse response1 = tranUtil.doProcess(paramsMap, "getGroupOrUserAcl", business, userInfo);
			// The failure checks run in this order: no response, then the fail flag, then the
			// exception flag. Each one stores an errorMessage and forwards to "error".
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			// 返回值
			request.setAttribute("useracl", (UserACLVO) response1.getData().get("useracl"));
			request.setAttribute("groupList", (List) response1.getData().get("groupList"));

			// 传递下一个页面的值
			request.setAttribute("grouporuser", grouporuser);
			request.setAttribute("aclid", aclid);
			request.setAttribute("from", from);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("fileid", fileid);
			request.setAttribute("foldeID", foleID);
			request.setAttribute("filetype", filetype);
			request.setAttribute("displayFlag", new Integer(response1.getDisplayFlag()));
			// A success message set earlier in the forward chain, or a "message" parameter, keeps
			// the service's return message from overwriting it.
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
				request.setAttribute("successMessage", response1.getRetMsg());
			}
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
