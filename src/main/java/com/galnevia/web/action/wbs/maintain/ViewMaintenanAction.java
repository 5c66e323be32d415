/*
 * Builds and serves a paged list of maintenance records for a project. It gathers paging, sort,
 * budget type, filter and search criteria from the request, request attributes and session into
 * one map. It passes that map to the "getMaintenanList" operation of "wbsmaintenanService" through
 * TranUtil, then copies the returned data into request attributes for the chosen forward. A first
 * search or filter request reads multi-valued fields and stores the characteristic conditions in
 * the session. Later page requests read single comma-joined values and reuse that stored list.
 * pageUrl echoes the encoded criteria back, and urlValue encodes each value in it.
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * The action keeps no fields, so all per-request state lives in locals, the request and the
 * session.
 */
public class ViewMaintenanAction extends Action{

	/**
	 * Returns "error" in four cases: the service gives no response, the response reports a
	 * failure, it reports an exception, or doProcess throws CommandException. It returns
	 * "getUserFilters" when isFilter is "1", and "success" otherwise. The session must already
	 * hold a "userInfo" object, because its user ID is read without a check.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tutil = new TranUtil();
		// projectID, currentPage and budgetType each prefer the request parameter and fall back to
		// a request attribute. This lets an action that forwards here supply them without query
		// parameters.
		String projectId = request.getParameter("projectID");
		if (projectId == null) {
			projectId = (String) request.getAttribute("projectID");
		}
		String viewType = request.getParameter("viewType");
		String pageUrl = "";
		// viewType becomes "" so the later equals checks never see null. Unless isFilter is "1",
		// an empty viewType selects neither search branch and gives a plain listing.
		if (viewType == null) {
			viewType = "";
		}
		HashMap args = new HashMap();
		String currentPage = request.getParameter("currentPage");
		if (currentPage == null) {
			currentPage = (String) request.getAttribute("currentPage");
		}
		// The page size is fixed at twenty rows, and the same value is also returned to the page
		// at the end.
		String pageSize = "20";
		// The literal text "null" counts as missing too, so a query string with currentPage=null
		// still starts at page 1.
		if (currentPage == null || currentPage.equals("null")) {
			currentPage = "1";
		}
		UserSort usersort = new UserSort();
		// Sort settings go into args before the other keys, with object type code "22"; the same
		// code is later set as objecttype and objectType for the page.
		usersort.request4Sort(request, args,"22");
		args.put("currentPage", String.valueOf(currentPage));
		args.put("pageSize", String.valueOf(pageSize));
		// searchByFilterid defaults to "0" and budgetType, after its attribute fallback, to "7".
		// Both are always put in args, so the service sees a value even on a bare request.
		String searchByFilterid = request.getParameter("searchByFilterid");
		String budgetType = request.getParameter("budgetType");
		if (searchByFilterid == null) {
			searchByFilterid = "0";
		}
		if (budgetType == null) {
			budgetType = (String) request.getAttribute("budgetType");
		}
		if(budgetType == null){
			budgetType = "7";
		}
		args.put("budgetType", budgetType);
		args.put("searchByFilterid", searchByFilterid);
		// Filter fields are copied only when isFilter is exactly "1". Any other value, or none,
		// leaves filterid, filtername and filterdescription out of args.
		if (request.getParameter("isFilter") != null
				&& request.getParameter("isFilter").equals("1")) {
			args.put("isFilter", request.getParameter("isFilter"));
			args.put("filterid", request.getParameter("filterid"));
			args.put("filtername", request.getParameter("filtername"));
			args.put("filterdescription", request
					.getParameter("filterdescription"));
		}
		args.put("projectID", projectId);
		args.put("currentPage", String.valueOf(currentPage));
		args.put("pageSize", String.valueOf(pageSize));
		args.put("userID", userinfo.getUserID());
		args.put("viewType", viewType);

		// 首次搜索或过滤器：多选参数以逗号拼接，特性条件从请求中读取并存入会话
		if (viewType.equals("searchMaintenancefirst")
				|| (request.getParameter("isFilter") != null && request
						.getParameter("isFilter").equals("1"))) {
			// This branch also runs for any request with isFilter "1", whatever viewType is, so a
			// filter request carries the same criteria as a first search. Text fields are copied
			// as they are and may be null.
			args.put("maintaincode", request.getParameter("maintaincode"));

			args.put("maintainName", request.getParameter("maintainName"));

			String maintaintype = "";
			// Each multi-valued parameter is flattened into one comma-separated string:
			// maintaintype values {"2","5"} become "2,5", and no values give "". The separator is
			// added only once the result is non-empty, so a leading empty value is dropped:
			// {"","5"} gives "5".
			String[] valuesT3 = request.getParameterValues("maintaintype");
			if (valuesT3 != null) {
				for (int i = 0; i < valuesT3.length; i++) {
					if (maintaintype.equals("")) {
						maintaintype = valuesT3[i];
					} else {
						maintaintype = maintaintype + "," + valuesT3[i];
					}
				}
			}
			args.put("maintaintype", maintaintype);
			String status = "";
			// status, severity, priority and transformtype are joined the same way. Each lands in
			// args as one comma list, which later search requests send back as a single parameter.
			String[] compairst = request.getParameterValues("status");
			if (compairst != null) {
				for (int i = 0; i < compairst.length; i++) {
					if (status.equals("")) {
						status = compairst[i];
					} else {
						status = status + "," + compairst[i];
					}
				}
			}
			args.put("status", status);
			String severity = "";
			String[] compairseverity = request.getParameterValues("severity");
			if (compairseverity != null) {
				for (int i = 0; i < compairseverity.length; i++) {
					if (severity.equals("")) {
						severity = compairseverity[i];
					} else {
						severity = severity + "," + compairseverity[i];
					}
				}
			}
			args.put("severity", severity);
			String priority = "";
			String[] comparispriority = request.getParameterValues("priority");
			if (comparispriority != null) {
				for (int i = 0; i < comparispriority.length; i++) {
					if (priority.equals("")) {
						priority = comparispriority[i];
					} else {
						priority = priority + "," + comparispriority[i];
					}
				}
			}
			args.put("priority", priority);

			String transformtype = "";
			String[] transformtypelist = request
					.getParameterValues("transformtype");
			if (transformtypelist != null)

			{
				for (int i = 0; i < transformtypelist.length; i++) {
					if (transformtype.equals("")) {
						transformtype = transformtypelist[i];
					} else {
						transformtype = transformtype + ","
								+ transformtypelist[i];
					}
				}
			}
			args.put("transformtype", transformtype);

			args.put("transformtypeName", request.getParameter("transformtypeName"));
			args.put("assignuserName", request.getParameter("assignuserName"));
			args.put("fileflag", request.getParameter("fileflag"));

			args.put("planstartdate", request.getParameter("planstartdate"));
			args.put("planenddate", request.getParameter("planenddate"));
			args.put("planWorkLoad", request.getParameter("planWorkLoad"));
			args.put("date3", request.getParameter("date3"));
			args.put("date4", request.getParameter("date4"));
			args.put("date5", request.getParameter("date5"));
			args.put("date6", request.getParameter("date6"));
			args.put("date9", request.getParameter("date9"));
			args.put("date10", request.getParameter("date10"));
			args.put("date11", request.getParameter("date11"));
			args.put("date12", request.getParameter("date12"));

			args.put("ownerName", request.getParameter("ownerName"));
			args.put("departmentName", request.getParameter("departmentName"));
			args.put("identifyPersonName", request
					.getParameter("identifyPersonName"));
			args.put("identifyDate", request.getParameter("identifyDate"));

			args.put("modifyPersonName", request
					.getParameter("modifyPersonName"));
			args.put("modifyDate", request.getParameter("modifyDate"));
			// A missing isCharac becomes "", so args and pageUrl carry an empty string for it
			// instead of null.
			String isCharac = "";
			if (request.getParameter("isCharac") == null) {
				isCharac = "";
			} else {
				isCharac = request.getParameter("isCharac");
			}
			args.put("isCharac", isCharac);
			// The characteristic conditions are parsed from the request and saved in the session
			// under "characList_by_searchProject". Later "searchMaintenance" requests read them
			// from there, because pageUrl does not carry them. Each new first search or filter
			// request replaces the stored list.
			List characList = ObjectCharac.getCharacListFromRequest(request, userinfo);
			session.setAttribute("characList_by_searchProject", characList);
			args.put("characList", characList);
			// pageUrl pairs each criterion name with its urlValue-encoded value, and the pairs are
			// joined by the full-width character "＆". The multi-valued fields use the comma-joined
			// strings built above, and a missing parameter is written as the text "null".
			pageUrl = "maintaincode=" + urlValue(request, request.getParameter("maintaincode"))
					+ "＆" + "maintainName="
					+ urlValue(request, request.getParameter("maintainName")) + "＆"
					+ "maintaintype=" + urlValue(request, maintaintype)
					+ "＆" + "status=" + urlValue(request, status) + "＆"
					+ "severity=" + urlValue(request, severity) + "＆"
					+ "priority=" + urlValue(request, priority) + "＆"
					+ "transformtype=" + urlValue(request, transformtype)
					+ "＆" + "assignuserName="
					+ urlValue(request, request.getParameter("assignuserName")) + "＆"
					+ "transformtypeName="
					+ urlValue(request, request.getParameter("transformtypeName")) + "＆"
					+ "fileflag=" + urlValue(request, request.getParameter("fileflag")) + "＆"
					+ "planstartdate="
					+ urlValue(request, request.getParameter("planstartdate")) + "＆"
					+ "planenddate=" + urlValue(request, request.getParameter("planenddate"))
					+ "＆" + "planWorkLoad=" + urlValue(request, request.getParameter("planWorkLoad"))
					+ "＆" + "date3=" + urlValue(request, request.getParameter("date3"))
					+ "＆" + "date4=" + urlValue(request, request.getParameter("date4"))
					+ "＆" + "date5=" + urlValue(request, request.getParameter("date5"))
					+ "＆" + "date6=" + urlValue(request, request.getParameter("date6"))
					+ "＆" + "date9=" + urlValue(request, request.getParameter("date9"))
					+ "＆" + "date10=" + urlValue(request, request.getParameter("date10"))
					+ "＆" + "date11=" + urlValue(request, request.getParameter("date11"))
					+ "＆" + "date12=" + urlValue(request, request.getParameter("date12"))
					+ "＆" + "ownerName=" + urlValue(request, request.getParameter("ownerName"))
					+ "＆" + "departmentName="
					+ urlValue(request, request.getParameter("departmentName")) + "＆"
					+ "identifyPersonName="
					+ urlValue(request, request.getParameter("identifyPersonName")) + "＆"
					+ "identifyDate=" + urlValue(request, request.getParameter("identifyDate"))
					+ "＆" + "modifyPersonName="
					+ urlValue(request, request.getParameter("modifyPersonName")) + "＆"
					+ "modifyDate=" + urlValue(request, request.getParameter("modifyDate")) + "＆"
					+ "isCharac="
					+ urlValue(request, isCharac);

		}// 后续搜索：直接使用请求参数，特性条件取自会话
		else if (viewType.equals("searchMaintenance")) {
			// Later pages send each criterion as one parameter, so getParameter is used even for
			// the fields the first search joined. A value such as "2,5" passes through unchanged.
			args.put("maintaincode", request
					.getParameter("maintaincode"));
			args.put("maintainName", request
					.getParameter("maintainName"));
			args.put("maintaintype", request
					.getParameter("maintaintype"));

			args.put("status", request.getParameter("status"));
			args.put("severity", request.getParameter("severity"));
			args.put("priority", request.getParameter("priority"));
			args.put("transformtype", request
					.getParameter("transformtype"));

			args.put("transformtypeName", request
					.getParameter("transformtypeName"));
			args.put("assignuserName", request
					.getParameter("assignuserName"));
			args.put("fileflag", request.getParameter("fileflag"));
			args.put("planstartdate", request
					.getParameter("planstartdate"));
			args
					.put("planenddate", request
							.getParameter("planenddate"));

			args.put("planWorkLoad", request
					.getParameter("planWorkLoad"));

			args.put("date3", request.getParameter("date3"));
			args.put("date4", request.getParameter("date4"));
			args.put("date5", request.getParameter("date5"));
			args.put("date6", request.getParameter("date6"));
			args.put("date9", request.getParameter("date9"));
			args.put("date10", request.getParameter("date10"));
			args.put("date11", request.getParameter("date11"));
			args.put("date12", request.getParameter("date12"));

			args.put("ownerName", request.getParameter("ownerName"));
			args.put("departmentName", request
					.getParameter("departmentName"));
			args.put("identifyPersonName", request
					.getParameter("identifyPersonName"));
			args.put("identifyDate", request
					.getParameter("identifyDate"));
			args.put("modifyPersonName", request
					.getParameter("modifyPersonName"));
			args.put("modifyDate", request.getParameter("modifyDate"));
			String isCharac = "";
			if (request.getParameter("isCharac") == null) {
				isCharac = "";
			} else {
				isCharac = request.getParameter("isCharac");
			}
			args.put("isCharac", isCharac);
			// The characteristic list comes from the session, not the request. If no first search
			// or filter request has run in this session, the attribute is absent and args gets
			// null.
			args.put("characList", (List) session
					.getAttribute("characList_by_searchProject"));
			// Built the same way as the first-search pageUrl but from the single parameters, so
			// repeated paging keeps echoing the same criteria.
			pageUrl = "maintaincode=" + urlValue(request, request.getParameter("maintaincode"))
					+ "＆" + "maintainName="
					+ urlValue(request, request.getParameter("maintainName")) + "＆"
					+ "maintaintype=" + urlValue(request, request.getParameter("maintaintype"))
					+ "＆" + "status=" + urlValue(request, request.getParameter("status")) + "＆"
					+ "severity=" + urlValue(request, request.getParameter("severity")) + "＆"
					+ "priority=" + urlValue(request, request.getParameter("priority")) + "＆"
					+ "transformtype=" + urlValue(request, request.getParameter("transformtype"))
					+ "＆" + "assignuserName="
					+ urlValue(request, request.getParameter("assignuserName")) + "＆"
					+ "transformtypeName="
					+ urlValue(request, request.getParameter("transformtypeName")) + "＆"
					+ "fileflag=" + urlValue(request, request.getParameter("fileflag")) + "＆"
					+ "planstartdate="
					+ urlValue(request, request.getParameter("planstartdate")) + "＆"
					+ "planenddate=" + urlValue(request, request.getParameter("planenddate"))
					+ "＆" + "planWorkLoad=" + urlValue(request, request.getParameter("planWorkLoad"))
					+ "＆" + "date3=" + urlValue(request, request.getParameter("date3"))
					+ "＆" + "date4=" + urlValue(request, request.getParameter("date4"))
					+ "＆" + "date5=" + urlValue(request, request.getParameter("date5"))
					+ "＆" + "date6=" + urlValue(request, request.getParameter("date6"))
					+ "＆" + "date9=" + urlValue(request, request.getParameter("date9"))
					+ "＆" + "date10=" + urlValue(request, request.getParameter("date10"))
					+ "＆" + "date11=" + urlValue(request, request.getParameter("date11"))
					+ "＆" + "date12=" + urlValue(request, request.getParameter("date12"))
					+ "＆" + "ownerName=" + urlValue(request, request.getParameter("ownerName"))
					+ "＆" + "departmentName="
					+ urlValue(request, request.getParameter("departmentName")) + "＆"
					+ "identifyPersonName="
					+ urlValue(request, request.getParameter("identifyPersonName")) + "＆"
					+ "identifyDate=" + urlValue(request, request.getParameter("identifyDate"))
					+ "＆" + "modifyPersonName="
					+ urlValue(request, request.getParameter("modifyPersonName")) + "＆"
					+ "modifyDate=" + urlValue(request, request.getParameter("modifyDate")) + "＆"
					+ "isCharac="
					+ urlValue(request, isCharac);
		}
		
		// Integer.parseInt needs projectID to be a decimal integer string. The parsed ID is set on
		// TranUtil before doProcess is called.
		tutil.setProjectId(Integer.parseInt(projectId));
		try {
			// The response is checked in order: null, then failFlag, then isException. The first
			// check that matches sends its message to the "error" forward, and only a response
			// that passes all three is read for data.
			CommandResponse resp = tutil.doProcess(args, "getMaintenanList",
					"wbsmaintenanService", userinfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap map = resp.getData();
			// userFilters is set before the filter check, so both the "getUserFilters" and the
			// "success" pages receive it.
			request.setAttribute("userFilters", (List) resp.getData().get(
					"userFilters"));
			if (request.getParameter("isFilter") != null
					&& request.getParameter("isFilter").equals("1")) {

				// In filter mode no list data is copied; the page gets only the two filter lists
				// and the object type code.
				request.setAttribute("objecttype", "22");
				request.setAttribute("userFiltersSub", (List) resp.getData()
						.get("userFiltersSub"));
				return mapping.findForward("getUserFilters");
			}
			request.setAttribute("budgetType", (String) map.get("budgetType"));
			request.setAttribute("maintenanList", (ArrayList) map
					.get("maintenanList"));
			request.setAttribute("userpanel", (Userpanel) map.get("userpanel"));
			request.setAttribute("pageTotal", (String) map.get("pageTotal"));
			request.setAttribute("pageSize", pageSize);
			request.setAttribute("currentPage", String.valueOf(currentPage));
			request.setAttribute("objectType", "22");
			// isFilter is always set to "1" for the page, whatever the request's isFilter was.
			request.setAttribute("isFilter", "1");
			request.setAttribute("fromType", "project");

			// Any non-empty viewType, including "searchMaintenancefirst", goes back as
			// "searchMaintenance". The next page or sort request then takes the later-search
			// branch and reuses the session's characteristic list; an empty viewType stays empty.
			if (viewType.equals("")) {
				request.setAttribute("viewType", viewType);
			} else {
				request.setAttribute("viewType", "searchMaintenance");
			}
			request.setAttribute("pageUrl", pageUrl);
			request.setAttribute("newDisplayFlag", (String) map
					.get("newDisplayFlag"));
			request.setAttribute("delDisplayFlag", (String) map
					.get("delDisplayFlag"));
			request.setAttribute("seeDisplayFlag", (String) map
					.get("seeDisplayFlag"));
			// displayFlag comes from the response object itself rather than the data map, and is
			// converted to a string.
			request.setAttribute("displayFlag", String.valueOf(resp
					.getDisplayFlag()));
			request.setAttribute("statlist", (ArrayList) map.get("statlist"));
			request.setAttribute("typelist", (ArrayList) map.get("typelist"));
			request.setAttribute("demandAccess", (DemandAccess) map.get("demandAccess"));
			request.setAttribute("successMessage", resp.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			// A CommandException from doProcess goes to the same "error" forward, with its message
			// appended to the fixed text.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

	/**
	 * Encodes one value for pageUrl with the request's character encoding, or UTF-8 when none is
	 * set; for example, "a b&c" becomes "a+b%26c". A null value returns the four-letter text
	 * "null", not an empty string.
	 */
	private static String urlValue(HttpServletRequest request, String value) {
		if (value == null) {
			return "null";
		}
		String charset = request.getCharacterEncoding();
		try {
			return URLEncoder.encode(value, charset == null ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			return URLEncoder.encode(value);
		}
	}

}
