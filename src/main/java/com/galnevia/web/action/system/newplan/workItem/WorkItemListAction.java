/*
 * Builds the work item list view through the "getWorkViewField" command, which returns fields,
 * filters and tree views for one object ID. Parameters are defaulted, sent to the service in a
 * map, and the reply is checked for null, the fail flag and the exception flag. Its data, the
 * entity list from EntityUtils and the request's fromType are put on the request, and then
 * WorkItemListToolbarAction.setProperties adds to the same request.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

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

public class WorkItemListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String viewFilter_id = request.getParameter("viewFilter");
		// viewFilter and loadmenudata default to "" when absent.
		if (viewFilter_id == null)
			viewFilter_id = "";
		String objId = request.getParameter("objectID");
		String loadmenudata =  request.getParameter("loadmenudata");
		if(loadmenudata==null) loadmenudata="";
		HashMap innerMap = new HashMap();
		innerMap.put("objectID", objId);
		innerMap.put("viewFilter", viewFilter_id);
		innerMap.put("loadmenudata", loadmenudata);
		try {
			CommandResponse response_main = null;
			int objectId = Integer.parseInt(objId);
			// The object ID is parsed again and given to util before doProcess. A null or
			// non-numeric objectID throws NumberFormatException, which the catch below turns into
			// the error forward.
			util.setObjectId(Integer.parseInt(objId));
			response_main = util.doProcess(innerMap, "getWorkViewField", "workItemService4phase",
					userInfo);
			if (response_main == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_main.getFailFlag())// 返回错误
			{
				String errorMsg = response_main.getRetMsg();
				request.setAttribute("errorMessage", "调用错误信息!" + errorMsg);
				return mapping.findForward("error");
			} else if (response_main.getIsException())// 返回异常
			{
				String errorMsg = response_main.getRetMsg();
				request.setAttribute("errorMessage", "调用异常信息!" + errorMsg);
				return mapping.findForward("error");
			}
			// 取得返回值
			HashMap hm = response_main.getData();
			request.setAttribute("fieldList", (List) hm.get("fieldList"));
			request.setAttribute("lastFilter", hm.get("lastFilter"));
			request.setAttribute("userFilters", (List) hm.get("userFilters"));
			request.setAttribute("viewFilterList", (List) hm
						.get("viewFilterList"));
			request.setAttribute("treeViewList", (ArrayList) hm
					.get("treeViewList"));
			request.setAttribute("viewFilter", (String) hm.get("viewFilter"));
			request.setAttribute("fieldConfig", hm.get("fieldConfig"));
			// The entity list comes from EntityUtils, not the service, and fromType is echoed
			// straight from the request.
			request.setAttribute("entityList", EntityUtils.getEntityList());
			request.setAttribute("fromType", request.getParameter("fromType"));
			request.setAttribute("objIcon", (String)hm.get("objIcon"));
			// Called only after every other attribute is set, on the same request.
			WorkItemListToolbarAction.setProperties(request);
			return mapping.findForward("success");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
