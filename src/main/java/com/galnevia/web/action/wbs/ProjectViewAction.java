/*
 * Prepares the project view page. It reads the calling context (fromType, main entity ids,
 * relation, isMainEntity) and echoes it into request attributes. It then calls getProViewField on
 * mainViewService, passing objectID as workItemID. On success it copies the field list, filters,
 * tree views, indicator, field config and entity list into the request. It forwards to "success0"
 * when objectID is "0" and to "success" otherwise. Failures forward to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectViewAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String fromType = request.getParameter("fromType");
		// Each missing context parameter becomes an empty string before it is echoed, so the page
		// never reads null for these.
		if (fromType == null)
			fromType = "";
		
		String mainEntityID = request.getParameter("mainEntityID");
		if (mainEntityID == null)
			mainEntityID = "";
		
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		if (mainEntityInstanseID == null)
			mainEntityInstanseID = "";
		
		String relationID = request.getParameter("relationID");
		if (relationID == null)
			relationID = "";
		
		String isMainEntity = request.getParameter("isMainEntity");
		if (isMainEntity == null)
			isMainEntity = "";

		String searchByFilterid = request.getParameter("searchByFilterid");
		// Both a missing and an empty filter id become "0". That value later means the service's
		// lastFilterId is used instead.
		if (searchByFilterid == null || "".equals(searchByFilterid))
			searchByFilterid = "0";
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID", mainEntityID);
		request.setAttribute("mainEntityInstanseID", mainEntityInstanseID);
		request.setAttribute("relationID", relationID);
		request.setAttribute("isMainEntity", isMainEntity);

		String viewFilter = request.getParameter("viewFilter");
		if (viewFilter == null)
			viewFilter = "";

		String objectID = request.getParameter("objectID");
		HashMap hMap = new HashMap();
		// The same objectID is sent to the service under the key workItemID.
		hMap.put("workItemID", objectID);
		hMap.put("viewFilter", viewFilter);
		hMap.put("fromType", fromType);

		try {
			CommandResponse cmdResp = null;
			cmdResp = util.doProcess(hMap, "getProViewField", "mainViewService",
					userInfo);

			// The checks run in order: no response, then the fail flag, then the exception flag.
			// Each one stores its own message and forwards to "error".
			if (cmdResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = cmdResp.getData();

				request.setAttribute("fieldList", (List) retMap.get("fieldList"));
				request.setAttribute("userFilters", (List) retMap
						.get("userFilters"));
				request.setAttribute("viewFilterList", (List) retMap
						.get("viewFilterList"));
				request.setAttribute("viewFilter", (String) retMap
						.get("viewFilter"));
				request.setAttribute("treeViewList", (ArrayList) retMap
						.get("treeViewList"));
				request.setAttribute("indicator", (Vector) retMap
						.get("indicator"));
				// No filter id sent gives "0", so the lastFilterId from the service is shown. A
				// sent "12" stays "12".
				request.setAttribute("searchByFilterid",
						"0".equals(searchByFilterid) ? retMap.get("lastFilterId")
								: searchByFilterid);
				request.setAttribute("fieldConfig", retMap.get("fieldConfig"));
				// The entity list comes from EntityUtils, not from the service response.
				request.setAttribute("entityList", EntityUtils.getEntityList());
				// An objectID of "0" selects the separate "success0" forward.
				if (objectID.equals("0"))
					return mapping.findForward("success0");
				return mapping.findForward("success");

			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
