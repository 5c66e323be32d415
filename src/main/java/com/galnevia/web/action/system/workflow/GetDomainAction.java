/*
 * Loads the domain tree and access data for an object category from workflowService with the
 * getDomain command. objectid and accessid come from request parameters first, then from request
 * attributes, so another action can forward here after setting them. objectid is mapped to a fixed
 * display label, accessid defaults to "1", and all three values go in the command. On success the
 * action publishes the tree, the access map, the type and status lists and the display flag, and
 * it re-publishes objectid and accessid for the next page.
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetDomainAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String accessid = request.getParameter("accessid");
		String domainName = "";
		String objectid = request.getParameter("objectid");
		// Parameters take precedence; the request attribute is read only when the parameter is
		// absent.
		if (accessid == null) {
			accessid = (String) request.getAttribute("accessid");
		}
		if (objectid == null) {
			objectid = (String) request.getAttribute("objectid");
		}

		// objectid must be non-null after the fallback, or equals throws NullPointerException.
		// Each listed id gets a fixed label; any other id, such as "5", leaves domainName as the
		// empty string, which is still sent.
		if (objectid.equals("11")) {
			domainName = "新需求/变更";
		} else if (objectid.equals("12")) {
			domainName = "维护";
		} else if (objectid.equals("119")) {
			domainName = "发布";
		} else if (objectid.equals("90")) {
			domainName = "缺陷";
		} else if (objectid.equals("91")) {
			domainName = "问题";
		} else if (objectid.equals("0")) {
			domainName = "项目群组";
		} else if (objectid.equals("9")) {
			domainName = "合同";
		} else if (objectid.equals("1")) {
			domainName = "项目";
		} else if (objectid.equals("4")) {
			domainName = "日常运作";
		} else if (objectid.equals("45")) {
			domainName = "预算";
		} else if (objectid.equals("46")) {
			domainName = "费用";
		}

		// accessid falls back to "1" only when neither the parameter nor the attribute supplied
		// it.
		if (accessid == null) {
			accessid = "1";
		}

		String commandID = "getDomain";
		HashMap dataMap = new HashMap();
		dataMap.put("accessid", accessid);
		dataMap.put("domainName", domainName);
		dataMap.put("objectid", objectid);
		try {
			// Unlike the workflowManageService actions, this one sends its ids as unparsed
			// strings, so a non-numeric value does not throw here.
			CommandResponse commandResponse = tranUtil.doProcess(dataMap, commandID, "workflowService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap map = commandResponse.getData();
				ArrayList domainTree = (ArrayList) map.get("domainInfoTree");
				HashMap domainAccess = (HashMap)map.get("domainAccess");
				request.setAttribute("objectid", objectid);//传递到下一个页面
				request.setAttribute("accessid", accessid);//传递到下一个页面
				request.setAttribute("domainInfoTree", domainTree);
				request.setAttribute("domainAccess", domainAccess);
				request.setAttribute("typelist", (ArrayList)map.get("typelist"));
				request.setAttribute("statlist", (ArrayList)map.get("statlist"));
				// displayFlag is stored as an Integer here, while the status and type actions
				// store it as a String.
				request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
				return mapping.findForward("success");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}
}
