/*
 * A Struts action that gathers paging, sort, filter and search inputs from the request into one
 * map, runs the "equipmentUseView" command of "equipmentService" through TranUtil for the chosen
 * project, and copies the result into request attributes for the view. Each input is read from a
 * parameter, then from a request attribute, then from a default, before the map is built. A filter
 * save (isFilter "1") ends at the "getUserFilters" forward with the saved filter lists. A null,
 * failed or exception response, a CommandException or an unparsable number ends at "error", and
 * every other path ends at "success".
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserSort;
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

/**
 * 设备资源计划
 */
public class EquipmentUseViewAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse res) {
		HttpSession session = request.getSession();

		// The session must hold a userInfo attribute, because its getUserID is called later
		// without a null check.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		// budgetType and projectID try the parameter first and then a request attribute of the
		// same name. budgetType then defaults to "0", but projectID has no default.
		String budgetType = request.getParameter("budgetType");
		String projectID = request.getParameter("projectID");
		String filterID = request.getParameter("searchByFilterid");
		if(filterID == null)
			filterID = "0";
		if (budgetType == null) {
			budgetType = (String) request.getAttribute("budgetType");
		}
		if (budgetType == null) {
			budgetType = "0";
		}
		if (projectID == null) {
			projectID = (String) request.getAttribute("projectID");
		}
		HashMap dataHash = new HashMap();
		
		String sCurPage = request.getParameter("currentPage");
		if (sCurPage == null) {
			sCurPage = (String) request.getAttribute("currentPage");
		}
		
		String iNumbersPerPage = "20";
		// The page number becomes "1" when it is missing, the literal text "null" or "0". Any
		// other text passes through unchecked.
		if(sCurPage == null || sCurPage.equals("null") || sCurPage.equals("0")){
			sCurPage = "1";
		}
		UserSort u=new UserSort();
		// The request, the map and object type "123" are handed to UserSort. The same "123" code
		// is later exposed as objectType and objecttype.
		u.request4Sort(request, dataHash, "123");

		String currentPage = sCurPage;

		dataHash.put("currentPage", String.valueOf(currentPage));
		dataHash.put("pageSize", String.valueOf(iNumbersPerPage));
		// String.valueOf turns a missing projectID into the text "null" in the map, while the
		// parseInt call below rejects it.
		dataHash.put("projectID", String.valueOf(projectID));
		String viewType = request.getParameter("viewType");
		String pageUrl = "";
		if (viewType == null) {
			viewType = "";
		}
		dataHash.put("budgetType", budgetType);
		dataHash.put("userID", userInfo.getUserID());
		dataHash.put("viewType", viewType);
		dataHash.put("searchByFilterid", filterID);
		// On a filter save, the filter id, name and description are forwarded to the command
		// alongside the search fields.
		if (request.getParameter("isFilter") != null&& request.getParameter("isFilter").equals("1")) {
			dataHash.put("isFilter", request.getParameter("isFilter"));
			dataHash.put("filterid", request.getParameter("filterid"));
			dataHash.put("filtername", request.getParameter("filtername"));
			dataHash.put("filterdescription", request.getParameter("filterdescription"));
		}
		// The first search and a filter save both send the full set of search fields plus the
		// characteristic list, which is also kept in the session.
		if ((viewType != null && viewType.equals("searchEquipUserfirst")) ||
				(request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1"))) {
			// 查询数据
			dataHash.put("changeNumber", request.getParameter("changeNumber"));
			dataHash.put("changeName", request.getParameter("changeName"));
			dataHash.put("identifyPersonName", request.getParameter("identifyPersonName"));
			dataHash.put("identifyDate", request.getParameter("identifyDate"));
			dataHash.put("modifyPersonName", request.getParameter("modifyPersonName"));
			dataHash.put("modifyDate", request.getParameter("modifyDate"));
			dataHash.put("isCharac", request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
			List characList = ObjectCharac.getCharacListFromRequest(request, userInfo);
			session.setAttribute("characList_by_searchProject", characList);
			dataHash.put("characList", characList);
			// 返回跳转回来查询显示的URL
			pageUrl = "changeNumber="+request.getParameter("changeNumber")
						+"＆changeName="+request.getParameter("changeName")
						+"＆ownerName="+request.getParameter("ownerName")
						+"＆departmentName="+request.getParameter("departmentName")
						+"＆identifyPersonName="+request.getParameter("identifyPersonName")
						+"＆identifyDate="+request.getParameter("identifyDate")
						+"＆modifyPersonName="+request.getParameter("modifyPersonName")
						+"＆modifyDate="+request.getParameter("modifyDate")
						+"＆isCharac="+(request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
		} else if (viewType != null && viewType.equals("searchEquipUser")) {
			// 查询数据
			dataHash.put("changeNumber", request.getParameter("changeNumber"));
			// A follow-up "searchEquipUser" request sends only the change number and name.
			dataHash.put("changeName", request.getParameter("changeName"));
		}

		try {
			// Parsing sits inside the try. A missing or non-numeric projectID leads to the
			// error forward.
			tranUtil.setProjectId(Integer.parseInt(projectID));
			CommandResponse commandRes = tranUtil.doProcess(dataHash,
					"equipmentUseView", "equipmentService",
					userInfo);
			// The response checks run in this order, so a response flagged both failed and
			// exceptional reports the failure message.
			if (commandRes == null) {
				request.setAttribute("errorMessage",
						"没有完成调用");
				return mapping.findForward("error");
			} else if (commandRes.getFailFlag()) {
				request.setAttribute("errorMessage",
						"调用错误信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			} else if (commandRes.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			}else {
				HashMap hash = commandRes.getData();
				/** 搜藏夹url */
				request.setAttribute("userFilters", (List) commandRes.getData().get("userFilters"));
				
				// A filter save returns here, before equipmentList, paging and the other view
				// attributes are set.
				if (request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1")) {
					request.setAttribute("objecttype", "123");
					request.setAttribute("userFiltersSub", (List) commandRes.getData().get("userFiltersSub"));
					return mapping.findForward("getUserFilters");
				}
				
				/** 返回查询后页面 */
				request.setAttribute("equipmentList",(ArrayList)hash.get("equipmentList"));
				request.setAttribute("budgetType",(String)hash.get("budgetType"));				
				request.setAttribute("objectType", "123");
                request.setAttribute("isFilter","1");
				request.setAttribute("projectID",projectID);
				
				request.setAttribute("displayFlag",String.valueOf(commandRes.getDisplayFlag()));							
				// Any non-empty viewType, including "searchEquipUserfirst", is reported back as
				// "searchEquipUser". Later paging requests therefore take the narrower branch that
				// sends only changeNumber and changeName.
				if (viewType.equals("")) {
					request.setAttribute("viewType", viewType);
				} else {
					request.setAttribute("viewType", "searchEquipUser");
				}
				
				request.setAttribute("userpanel", (Userpanel) hash.get("userpanel"));
				request.setAttribute("pageTotal",(String)hash.get("pageTotal"));
				request.setAttribute("pageSize", iNumbersPerPage);
				// If pageTotal is missing or non-numeric, parseInt throws NumberFormatException,
				// which sends the request to the error forward.
				int pageTotal = Integer.parseInt((String)hash.get("pageTotal"));
				request.setAttribute("currentPage",String.valueOf(currentPage));
				// The command's retMsg becomes successMessage only when no earlier success message
				// attribute and no message parameter exist.
				if (request.getAttribute("successMessage") == null &&
						request.getParameter("message") == null) {
					request.setAttribute("successMessage", commandRes.getRetMsg());
				}
				request.setAttribute("pageUrl", pageUrl);
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		} catch (NumberFormatException nfe) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + nfe.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
