/*
 * Deletes transform entries of one work item and answers with a Struts forward instead of a
 * written body. Each selected id is split into an object id and a type, and each one gets its own
 * Hashtable that also carries the model id, as entityid, and the work item id. The list of these
 * tables is sent as delWorkItemTransform to myWorkItemService. A null response, a fail flag or an
 * exception flag each puts errorMessage on the request and forwards to error; otherwise the
 * forward is success.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelWorkItemTransformAction extends Action
{
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response)
	{

		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		// A request without "ids" goes to the error page, because the loop below runs before the try.
		String[] ids = request.getParameterValues("ids");
		if (ids == null)
		{
			request.setAttribute("errorMessage", "没有选择要删除的记录");
			return actionMapping.findForward("error");
		}
		
		Hashtable transform = null;
		ArrayList delList = new ArrayList(0);
		for(int i = 0 ; i < ids.length ; i++){
			// each id has the form "<transObjID>_<transObjType>"
			String[] data = ids[i].split("_");
			// A new Hashtable for each id keeps the list entries separate; filling one shared
			// table would make every entry the same object.
			transform = new Hashtable();
			// Hashtable rejects null values, so a request missing objectID or workItemID throws
			// here, outside the try below.
			transform.put("entityid", objectID);
			transform.put("workItemID", workItemID);
			// For "12_3" the id is "12" and the type "3"; with more underscores, as in "12_3_x",
			// only the first two parts are used.
			transform.put("transObjType", data[1]);
			transform.put("transObjID", data[0]);
			delList.add(transform);
		}
		
		HashMap reqMap = new HashMap();
		reqMap.put("delList", delList);
		
		try
		{
			CommandResponse resp = null;
			resp = util.doProcess(reqMap, "delWorkItemTransform", "myWorkItemService", userInfo);
			if (resp == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return actionMapping.findForward("error");
			}
			if (resp.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
				return actionMapping.findForward("error");
			}
			if (resp.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
				return actionMapping.findForward("error");
			}

			return actionMapping.findForward("success");
		}
		catch (CommandException ce)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return actionMapping.findForward("error");
		}
	}
}
