/*
 * Loads the user panel settings and their controls for an object type from userpanelService
 * through TranUtil and puts them on the request for a view chosen by object type. When the request
 * carries a filter or sort, a Userpanel built from those values is shown instead of the one the
 * service returns. Failure replies set errorMessage and return the forward named by the empty
 * string. Thrown exceptions go to the "error" forward.
 */
package com.galnevia.web.action.mywork.userpanel;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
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

public class GetUserpanelAction extends Action
{
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		String filter = RequestUtils.getStringParameter(request, "filter", "");
		String sort = RequestUtils.getStringParameter(request, "sort", "");
		String objtype = RequestUtils.getStringParameter(request, "objtype", "101");
		
		Userpanel userpanel = null;
		// The override is built only when filter or sort is non-empty; objtype alone never
		// triggers it, because it always has a default.
		if(!filter.equals("") || !sort.equals("")){
			userpanel = new Userpanel();
			// This runs before the try block, so a missing session user or a non-numeric user ID
			// throws straight out of execute.
			userpanel.setUserid(Integer.parseInt(userInfo.getUserID()));
			userpanel.setFilter(filter);
			userpanel.setSort(sort);
			userpanel.setObjtype(objtype);
			
			// The attribute is set here so it is present even on the failure paths below; on
			// success it is set again to the same object.
			request.setAttribute("userpanel", userpanel);
		}

		TranUtil util = new TranUtil();
		HashMap reqMap = new HashMap();
		// Only objtype goes to the service; filter and sort never leave this action.
		reqMap.put("objtype", objtype);
		try
		{
			CommandResponse resp = null;
			resp = util.doProcess(reqMap, "getUserpanel", "userpanelService", userInfo);
			if (resp == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return actionMapping.findForward("");
			}
			if (resp.getFailFlag())
			{
				request.setAttribute("errorMessage",
					"调用错误信息!" + resp.getRetMsg());
				return actionMapping.findForward("");
			}
			if (resp.getIsException())
			{
				request.setAttribute("errorMessage",
					"调用异常信息!" + resp.getRetMsg());
				return actionMapping.findForward("");
			}
			HashMap data = resp.getData();
			// The request's own settings win. For example, sort "name" with an empty filter shows
			// the new Userpanel, and the service's "userpanel" value is not used.
			request.setAttribute("userpanel", (userpanel == null ? data.get("userpanel") : userpanel));
			request.setAttribute("ctls", data.get("ctls"));
			return actionMapping.findForward("success" + objtype);
		}
		catch (CommandException ce)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return actionMapping.findForward("error");
		}
		catch (Exception e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return actionMapping.findForward("error");
		}
	}
}
