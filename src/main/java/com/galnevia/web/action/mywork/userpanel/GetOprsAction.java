/*
 * Reads filter, sort, a two-part timing value and an object type from the request, and sends them
 * with the session user to the getOprs operation of userpanelService through TranUtil. On success
 * the returned "oprs" value becomes a request attribute and control goes to a view chosen by
 * object type. A null, fail-flag or exception reply sets errorMessage, prints the message to the
 * response body and returns the forward named by the empty string. Thrown exceptions go to the
 * "error" forward.
 */
package com.galnevia.web.action.mywork.userpanel;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetOprsAction extends Action
{
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		// Absent parameters fall back to empty strings, and objtype falls back to "101", so none
		// of these map values is null.
		String filter = RequestUtils.getStringParameter(request, "filter", "");
		String sort = RequestUtils.getStringParameter(request, "sort", "");
		String ff1 = RequestUtils.getStringParameter(request, "ff1", "");
		String ff2 = RequestUtils.getStringParameter(request, "ff2", "");
		String objtype = RequestUtils.getStringParameter(request, "objtype", "101");
		
		TranUtil util = new TranUtil();
		HashMap reqMap = new HashMap();
		reqMap.put("filter", filter);
		reqMap.put("sort", sort);
		// ff1 and ff2 are joined into one timing value; for example ff1 "a" and ff2 "b" give
		// "a_b", and two absent values give "_".
		reqMap.put("timing", ff1 + "_" + ff2);
		reqMap.put("objtype", objtype);
		try
		{
			CommandResponse resp = null;
			resp = util.doProcess(reqMap, "getOprs", "userpanelService", userInfo);
			// Checks run in order (no reply, fail flag, exception flag), and only a reply that
			// passes all three has its data read.
			if (resp == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return actionMapping.findForward("");
			}
			if (resp.getFailFlag())
			{
				request.setAttribute("errorMessage",
					"调用错误信息!" + resp.getRetMsg());
				response.getWriter().println(resp.getRetMsg());
				return actionMapping.findForward("");
			}
			if (resp.getIsException())
			{
				request.setAttribute("errorMessage",
					"调用异常信息!" + resp.getRetMsg());
				response.getWriter().println(resp.getRetMsg());
				return actionMapping.findForward("");
			}
			request.setAttribute("oprs", resp.getData().get("oprs"));
			// The forward name comes from the object type, so objtype "101" selects "success101";
			// every type in use needs a matching forward in the mapping.
			return actionMapping.findForward("success" + objtype);
		}
		catch (CommandException ce)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return actionMapping.findForward("error");
		}
		catch (Exception e)
		{
			// This also catches an IOException from getWriter while the error text is printed,
			// which ends at the "error" forward.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return actionMapping.findForward("error");
		}
	}
}
