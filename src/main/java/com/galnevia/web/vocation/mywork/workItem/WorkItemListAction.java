/*
 * Prepares the field layout and filter choices for a work item list view. execute sends objectID,
 * viewFilter and loadmenudata to myWorkItemService, choosing the command by whether EntityUtils
 * classes the object as a simple one. It copies the returned lists and the returned viewFilter to
 * the request, then calls WorkItemListToolbarAction.setProperties on the same request. Any
 * exception, including an objectID that cannot be parsed, stores an errorMessage and selects
 * "error".
 */
package com.galnevia.web.vocation.mywork.workItem;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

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
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// A missing viewFilter or loadmenudata is sent as an empty string rather than null.
		String viewFilter = request.getParameter("viewFilter");
		if(viewFilter == null)
			viewFilter = "";
		String objectID = request.getParameter("objectID");
		String loadmenudata = request.getParameter("loadmenudata");
		if(loadmenudata == null){
			loadmenudata = "";
		}
		

		HashMap para = new HashMap();
		para.put("objectID",objectID);		
		
//		根据ViewFilter，在取数据时使用
		para.put("viewFilter",viewFilter);
		para.put("loadmenudata",loadmenudata);
		
		CommandResponse rsp = null;
		try {
			// A null or non-numeric objectID throws NumberFormatException here, which the catch
			// below handles; both branches set the object id on TranUtil before the call.
			if (EntityUtils.isSimpleObject(Integer.parseInt(objectID))) {
				tran.setObjectId(Integer.parseInt(objectID));
				rsp = tran.doProcess(para, "getWorkViewFieldForsimp",
						"myWorkItemService", userInfo);
			}else{
				tran.setObjectId(Integer.parseInt(objectID));
				rsp = tran.doProcess(para, "getWorkViewField",
						"myWorkItemService", userInfo);
			}
			// getData is read only from a response that passes all three checks: not null, no fail
			// flag, then no exception flag.
			if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (rsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (rsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap rspdata = rsp.getData();
			request.setAttribute("fieldList",(List)rspdata.get("fieldList"));
			request.setAttribute("userFilters",(List)rspdata.get("userFilters"));
			request.setAttribute("viewFilterList",(List<String>)rspdata.get("viewFilterList"));
			// The viewFilter attribute comes from the service response, not from the request
			// parameter read above.
			request.setAttribute("viewFilter",(String)rspdata.get("viewFilter"));
			WorkItemListToolbarAction.setProperties(request);
				
			return mapping.findForward("success");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
