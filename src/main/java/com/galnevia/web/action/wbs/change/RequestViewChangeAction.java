/*
 * Builds the paged list of change requests. execute gathers paging, sort, budget type and search
 * criteria into one map, sends it to the "getRequestChangeList" operation of "changeService"
 * through TranUtil.doProcess, and copies the returned data into request attributes for the view.
 * There are two search modes. A first search (viewType "searchChangefirst" or isFilter "1") joins
 * multi-valued form fields into comma-separated strings and stores the characteristic list in the
 * session. A follow-up search (viewType "searchChange") reads those joined values back as single
 * parameters and reuses the session list. Both modes build pageUrl, an encoded query string of the
 * criteria, so that paging can repeat the same search.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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
 * The class has no fields, so all per-request state lives in locals, the request and the session.
 * This matters because Struts 1 serves every request for a mapping with one shared action
 * instance.
 */
public class RequestViewChangeAction extends Action {

    /**
     * Precondition: the session must hold "userInfo", because userInfo.getUserID() is called
     * unguarded and throws NullPointerException otherwise. The mapping must define the "error",
     * "getUserFilters" and "success" forwards.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();

        // A request parameter wins over a request attribute of the same name, and "7" is used only
        // when both are absent. For example, if a forwarding action set the attribute budgetType
        // to "3" and the URL has no parameter, "3" is used.
        String budgetType = request.getParameter("budgetType");

        String searchByFilterid = request.getParameter("searchByFilterid");
        // An absent searchByFilterid becomes "0" and is passed to the service unchanged.
        if(searchByFilterid == null) {
            searchByFilterid = "0";
        }

        if (budgetType == null) {
            budgetType = (String) request.getAttribute("budgetType");
        }
        if (budgetType == null) {
            budgetType = "7";
        }

        // 不同的页面调该action，传递过来的参数不同，特此记下，后期可以修改下，不需要2种方式
        HashMap reqDataHash = new HashMap();
        // The current page follows the same order: parameter, then attribute. Null, the literal
        // text "null" and "0" are all treated as page 1. For example, currentPage=0 queries page
        // 1, and the view is later told it is on page "1".
        String currentPage = request.getParameter("currentPage");
        if (currentPage == null) {
            currentPage = (String) request.getAttribute("currentPage");
        }
        
        // The page size is fixed at 20 and cannot be changed by the request. The same value is
        // echoed to the view as the pageSize attribute.
        String pageSize = "20";
        if (currentPage == null || currentPage.equals("null") || currentPage.equals("0")) {
            currentPage = "1";
        }
        
        UserSort sort = new UserSort();
        // The sort helper receives the map and the code "21", the same code the view later gets as
        // objectType. It runs before the paging keys are put, so any currentPage or pageSize it
        // might write is overwritten just below.
        sort.request4Sort(request, reqDataHash, "21");
        
        reqDataHash.put("currentPage",String.valueOf(currentPage));
        reqDataHash.put("pageSize",String.valueOf(pageSize));
        
        String viewType = request.getParameter("viewType");
        String pageUrl = "";

        // An absent viewType becomes "". On success, an empty viewType is the only value passed to
        // the view as is. Every non-empty value is reported as "searchChange".
        if (viewType == null) {
            viewType = "";
        }

        reqDataHash.put("budgetType", budgetType);
        // Only the session user's ID is sent, so the service sees whichever user is logged in on
        // this session.
        reqDataHash.put("userID", userInfo.getUserID());
        reqDataHash.put("viewType", viewType);
        reqDataHash.put("searchByFilterid", searchByFilterid);

        // 搜索过程
        if (request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1")) {
            // The four filter keys exist in the map only when isFilter is exactly "1". Any other
            // value, or none, leaves them out.
            reqDataHash.put("isFilter", request.getParameter("isFilter"));
            reqDataHash.put("filterid", request.getParameter("filterid"));
            reqDataHash.put("filtername", request.getParameter("filtername"));
            reqDataHash.put("filterdescription", request.getParameter("filterdescription"));
        }

        // A first search reads the raw form, where reason, status, severity and priority may each
        // arrive as several checkbox values. A filter request always takes this branch, whatever
        // viewType says.
        if ((viewType != null && viewType.equals("searchChangefirst")) || (request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1"))) {
            // 变更单编号
            reqDataHash.put("changeNumber", request.getParameter("changeNumber"));
            // 变更单描述
            reqDataHash.put("changeName", request.getParameter("changeName"));
            // 变更原因
            String changeReasonname = "";
            // The loop joins all values with commas, for example {"A","B","C"} becomes "A,B,C".
            // With no values the result is "". Leading empty values vanish, because the next value
            // replaces the still-empty string: {"", "B"} gives "B", but {"A", "", "B"} gives
            // "A,,B".
            String[] changeReason = request.getParameterValues("changeReason");
            if (changeReason != null) {
                for (int i = 0; i < changeReason.length; i++) {
                    if (changeReasonname.equals("")) {
                        changeReasonname = changeReason[i];
                    } else {
                        changeReasonname = changeReasonname + "," + changeReason[i];
                    }
                }
            }
            // The joined string is stored once under this key and reused as is in pageUrl below.
            reqDataHash.put("changeReason", changeReasonname);
            // 状态
            String changeStatusname = "";
            String[] changeStatus = request.getParameterValues("changeStatus");
            if (changeStatus != null) {
                for (int i = 0; i < changeStatus.length; i++) {
                    if (changeStatusname.equals("")) {
                        changeStatusname = changeStatus[i];
                    } else {
                        changeStatusname = changeStatusname + "," + changeStatus[i];
                    }
                }
            }
            // Form field "changeStatus" is stored and sent under the key "status", and "severity"
            // under "seriousrank". These renamed keys are the parameter names the follow-up branch
            // reads back on the next page.
            reqDataHash.put("status", changeStatusname);
            // 严重程度Id
            String severityname = "";
            String[] severity = request.getParameterValues("severity");
            if (severity != null) {
                for (int i = 0; i < severity.length; i++) {
                    if (severityname.equals("")) {
                        severityname = severity[i];
                    } else {
                        severityname = severityname + "," + severity[i];
                    }
                }
            }
            reqDataHash.put("seriousrank", severityname);
            // 优先级Id
            String changepriorityname = "";
            String[] changepriority = request.getParameterValues("changepriority");
            if (changepriority != null) {
                for (int i = 0; i < changepriority.length; i++) {
                    if (changepriorityname.equals("")) {
                        changepriorityname = changepriority[i];
                    } else {
                        changepriorityname = changepriorityname + "," + changepriority[i];
                    }
                }
            }
            reqDataHash.put("changepriority", changepriorityname);
            // 群组名称
            reqDataHash.put("grpname", request.getParameter("grpname"));
            // 获取变更项目联系人
            reqDataHash.put("ownerName", request.getParameter("ownerName"));
            reqDataHash.put("departmentName", request.getParameter("departmentName"));
            // 获取变更项目负责人
            reqDataHash.put("principalName", request.getParameter("principalName"));
            // 附件标识
            reqDataHash.put("fileflag", request.getParameter("fileflag"));
            // 计划开始时间
            reqDataHash.put("planstartdate", request.getParameter("planstartdate"));
            // 计划结束时间
            reqDataHash.put("planenddate", request.getParameter("planenddate"));
            // 计划工作量
            reqDataHash.put("planWorkLoad", request.getParameter("planWorkLoad"));
            // 所属项目
            reqDataHash.put("projectName", request.getParameter("projectName"));
            // 日期
            reqDataHash.put("date3", request.getParameter("date3"));
            // The date fields go through unchecked. Any that are absent are stored as null.
            reqDataHash.put("date4", request.getParameter("date4"));
            reqDataHash.put("date5", request.getParameter("date5"));
            reqDataHash.put("date6", request.getParameter("date6"));
            reqDataHash.put("date9", request.getParameter("date9"));
            reqDataHash.put("date10", request.getParameter("date10"));
            reqDataHash.put("date11", request.getParameter("date11"));
            reqDataHash.put("date12", request.getParameter("date12"));
            // 识别人
            reqDataHash.put("identifyPersonName", request.getParameter("identifyPersonName"));
            reqDataHash.put("identifyDate", request.getParameter("identifyDate"));
            // 修改人
            reqDataHash.put("modifyPersonName", request.getParameter("modifyPersonName"));
            reqDataHash.put("modifyDate", request.getParameter("modifyDate"));

            String isCharac = request.getParameter("isCharac");
            isCharac = isCharac == null ? "" : isCharac;
            reqDataHash.put("isCharac", isCharac);

            // The characteristic list is built from the current request and kept in the session
            // under "characList_by_searchProject". The follow-up branch has no such fields in its
            // request and takes the list from this attribute instead.
            List characList = ObjectCharac.getCharacListFromRequest(request, userInfo);
            session.setAttribute("characList_by_searchProject", characList);
            reqDataHash.put("characList", characList);

            // The first parameter has no leading separator, and each later one is prefixed with
            // one. The joined strings are used for the four multi-valued fields, so the next page
            // receives each of them as one comma-separated parameter.
            pageUrl = "changeNumber=" + urlParam(request, request.getParameter("changeNumber"));
            pageUrl = pageUrl + "＆changeName=" + urlParam(request, request.getParameter("changeName"));
            pageUrl = pageUrl + "＆changeReason=" + urlParam(request, changeReasonname);
            pageUrl = pageUrl + "＆status=" + urlParam(request, changeStatusname);
            pageUrl = pageUrl + "＆seriousrank=" + urlParam(request, severityname);
            pageUrl = pageUrl + "＆changepriority=" + urlParam(request, changepriorityname);
            pageUrl = pageUrl + "＆principalName=" + urlParam(request, request.getParameter("principalName"));
            pageUrl = pageUrl + "＆fileflag=" + urlParam(request, request.getParameter("fileflag"));
            pageUrl = pageUrl + "＆planstartdate=" + urlParam(request, request.getParameter("planstartdate"));
            pageUrl = pageUrl + "＆planenddate=" + urlParam(request, request.getParameter("planenddate"));
            pageUrl = pageUrl + "＆planWorkLoad=" + urlParam(request, request.getParameter("planWorkLoad"));
            pageUrl = pageUrl + "＆projectName=" + urlParam(request, request.getParameter("projectName"));
            pageUrl = pageUrl + "＆date3=" + urlParam(request, request.getParameter("date3"));
            pageUrl = pageUrl + "＆date4=" + urlParam(request, request.getParameter("date4"));
            pageUrl = pageUrl + "＆date5=" + urlParam(request, request.getParameter("date5"));
            pageUrl = pageUrl + "＆date6=" + urlParam(request, request.getParameter("date6"));
            pageUrl = pageUrl + "＆date9=" + urlParam(request, request.getParameter("date9"));
            pageUrl = pageUrl + "＆date10=" + urlParam(request, request.getParameter("date10"));
            pageUrl = pageUrl + "＆date11=" + urlParam(request, request.getParameter("date11"));
            pageUrl = pageUrl + "＆date12=" + urlParam(request, request.getParameter("date12"));
            pageUrl = pageUrl + "＆grpname=" + urlParam(request, request.getParameter("grpname"));
            pageUrl = pageUrl + "＆ownerName=" + urlParam(request, request.getParameter("ownerName"));
            pageUrl = pageUrl + "＆departmentName=" + urlParam(request, request.getParameter("departmentName"));
            pageUrl = pageUrl + "＆identifyPersonName=" + urlParam(request, request.getParameter("identifyPersonName"));
            pageUrl = pageUrl + "＆identifyDate=" + urlParam(request, request.getParameter("identifyDate"));
            pageUrl = pageUrl + "＆modifyPersonName=" + urlParam(request, request.getParameter("modifyPersonName"));
            pageUrl = pageUrl + "＆modifyDate=" + urlParam(request, request.getParameter("modifyDate"));
            // isCharac is read and defaulted again here with the same result as above, so the map
            // and the URL always carry the same value.
            isCharac = request.getParameter("isCharac");
            isCharac = isCharac == null ? "" : isCharac;
            pageUrl = pageUrl + "＆isCharac=" + urlParam(request, isCharac);

        } else if (viewType != null && viewType.equals("searchChange")) {
            // 变更单编号
            reqDataHash.put("changeNumber", request.getParameter("changeNumber"));
            // 变更单描述
            reqDataHash.put("changeName", request.getParameter("changeName"));
            // 变更原因
            reqDataHash.put("changeReason", request.getParameter("changeReason"));
            // 状态
            reqDataHash.put("status", request.getParameter("status"));
            // 严重程度
            reqDataHash.put("seriousrank", request.getParameter("seriousrank"));
            // 优先级
            reqDataHash.put("changepriority", request
                    .getParameter("changepriority"));
            // 变更项目负责人
            reqDataHash.put("principalName", request.getParameter("principalName"));
            // 附件标识
            reqDataHash.put("fileflag", request.getParameter("fileflag"));
            // 计划开始时间
            reqDataHash.put("planstartdate", request.getParameter("planstartdate"));
            // 计划结束时间
            reqDataHash.put("planenddate", request.getParameter("planenddate"));
            // 计划工作量
            reqDataHash.put("planWorkLoad", request.getParameter("planWorkLoad"));
            // 所属项目
            reqDataHash.put("projectName", request.getParameter("projectName"));
            // 群组名称
            reqDataHash.put("grpname", request.getParameter("grpname"));
            // 获取变更项目联系人
            reqDataHash.put("ownerName", request.getParameter("ownerName"));
            // In the follow-up branch every criterion is a single parameter named as in pageUrl.
            // Reason, status, severity and priority arrive already comma-joined, so they are
            // copied without splitting.
            reqDataHash.put("departmentName", request.getParameter("departmentName"));
            // 日期
            reqDataHash.put("date3", request.getParameter("date3"));
            reqDataHash.put("date4", request.getParameter("date4"));
            reqDataHash.put("date5", request.getParameter("date5"));
            reqDataHash.put("date6", request.getParameter("date6"));
            reqDataHash.put("date9", request.getParameter("date9"));
            reqDataHash.put("date10", request.getParameter("date10"));
            reqDataHash.put("date11", request.getParameter("date11"));
            reqDataHash.put("date12", request.getParameter("date12"));
            // 识别人
            reqDataHash.put("identifyPersonName", request.getParameter("identifyPersonName"));
            reqDataHash.put("identifyDate", request.getParameter("identifyDate"));
            // 修改人
            reqDataHash.put("modifyPersonName", request.getParameter("modifyPersonName"));
            reqDataHash.put("modifyDate", request.getParameter("modifyDate"));

            // Absent isCharac becomes "" both in the map and in the URL, just as in the
            // first-search branch.
            String isCharac = request.getParameter("isCharac");
            isCharac = isCharac == null ? "" : isCharac;
            reqDataHash.put("isCharac", isCharac);

            // The list comes from the session attribute written by an earlier first search. If no
            // first search has run in this session, it is null, and null is what the service
            // receives.
            List characList = (List) session.getAttribute("characList_by_searchProject");
            session.setAttribute("characList_by_searchProject", characList);
            reqDataHash.put("characList", characList);

            // The URL is rebuilt with the same keys in the same order as in the first-search
            // branch, so each further page click reproduces an equal query string. When neither
            // branch runs, pageUrl stays "" and the view gets no criteria to repeat.
            pageUrl = "changeNumber=" + urlParam(request, request.getParameter("changeNumber"));
            pageUrl = pageUrl + "＆changeName=" + urlParam(request, request.getParameter("changeName"));
            pageUrl = pageUrl + "＆changeReason=" + urlParam(request, request.getParameter("changeReason"));
            pageUrl = pageUrl + "＆status=" + urlParam(request, request.getParameter("status"));
            pageUrl = pageUrl + "＆seriousrank=" + urlParam(request, request.getParameter("seriousrank"));
            pageUrl = pageUrl + "＆changepriority=" + urlParam(request, request.getParameter("changepriority"));
            pageUrl = pageUrl + "＆principalName=" + urlParam(request, request.getParameter("principalName"));
            pageUrl = pageUrl + "＆fileflag=" + urlParam(request, request.getParameter("fileflag"));
            pageUrl = pageUrl + "＆planstartdate=" + urlParam(request, request.getParameter("planstartdate"));
            pageUrl = pageUrl + "＆planenddate=" + urlParam(request, request.getParameter("planenddate"));
            pageUrl = pageUrl + "＆planWorkLoad=" + urlParam(request, request.getParameter("planWorkLoad"));
            pageUrl = pageUrl + "＆projectName=" + urlParam(request, request.getParameter("projectName"));
            pageUrl = pageUrl + "＆date3=" + urlParam(request, request.getParameter("date3"));
            pageUrl = pageUrl + "＆date4=" + urlParam(request, request.getParameter("date4"));
            pageUrl = pageUrl + "＆date5=" + urlParam(request, request.getParameter("date5"));
            pageUrl = pageUrl + "＆date6=" + urlParam(request, request.getParameter("date6"));
            pageUrl = pageUrl + "＆date9=" + urlParam(request, request.getParameter("date9"));
            pageUrl = pageUrl + "＆date10=" + urlParam(request, request.getParameter("date10"));
            pageUrl = pageUrl + "＆date11=" + urlParam(request, request.getParameter("date11"));
            pageUrl = pageUrl + "＆date12=" + urlParam(request, request.getParameter("date12"));
            pageUrl = pageUrl + "＆grpname=" + urlParam(request, request.getParameter("grpname"));
            pageUrl = pageUrl + "＆ownerName=" + urlParam(request, request.getParameter("ownerName"));
            pageUrl = pageUrl + "＆departmentName=" + urlParam(request, request.getParameter("departmentName"));
            pageUrl = pageUrl + "＆identifyPersonName=" + urlParam(request, request.getParameter("identifyPersonName"));
            pageUrl = pageUrl + "＆identifyDate=" + urlParam(request, request.getParameter("identifyDate"));
            pageUrl = pageUrl + "＆modifyPersonName=" + urlParam(request, request.getParameter("modifyPersonName"));
            pageUrl = pageUrl + "＆modifyDate=" + urlParam(request, request.getParameter("modifyDate"));
            isCharac = request.getParameter("isCharac");
            isCharac = isCharac == null ? "" : isCharac;
            pageUrl = pageUrl + "＆isCharac=" + urlParam(request, isCharac);

        }

        try {
            // The result is checked in order: a null response, then the fail flag, then the
            // exception flag. Each case sets errorMessage with the returned message and uses the
            // "error" forward, and the first match wins.
            CommandResponse retObject = tran.doProcess(reqDataHash, "getRequestChangeList", "changeService", userInfo);
            if (retObject == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            if (retObject.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + retObject.getRetMsg());
                return mapping.findForward("error");

            }
            if (retObject.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + retObject.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap retData = retObject.getData();

            // userFilters is set before the filter check, so both the filter view and the list
            // view receive it.
            request.setAttribute("userFilters", (List) retObject.getData().get("userFilters"));

            // A filter request ends here with the "getUserFilters" forward. The change list,
            // paging and flag attributes are not set on this path.
            if (request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1")) {
                request.setAttribute("objecttype", "21");
                request.setAttribute("userFiltersSub", (List) retObject.getData().get("userFiltersSub"));

                return mapping.findForward("getUserFilters");
            }

            // The service result map is expected to hold String, List and Userpanel values under
            // these keys. A value of another type throws ClassCastException, which the catch below
            // does not handle.
            request.setAttribute("changeList", (ArrayList) retData.get("changeList"));

            request.setAttribute("budgetType", (String) retData.get("budgetType"));
            request.setAttribute("objectType", "21");
            // isFilter "1" is set on every successful list view, whether or not this request was a
            // filter request.
            request.setAttribute("isFilter", "1");
            // 当前状态（数据字典）LIST
            request.setAttribute("statlist", (ArrayList) retData.get("statlist"));

            // 状态（数据字典）LIST
            request.setAttribute("typelist", (ArrayList) retData.get("typelist"));

            request.setAttribute("newDisplayFlag", (String) retData.get("newDisplayFlag"));
            request.setAttribute("delDisplayFlag", (String) retData.get("delDisplayFlag"));
            request.setAttribute("seeDisplayFlag", (String) retData.get("seeDisplayFlag"));
            // Any non-empty viewType, "searchChangefirst" included, is reported as "searchChange".
            // The view can then send later pages through the follow-up branch, which reads the
            // joined values from pageUrl.
            if (viewType.equals("")) {
                request.setAttribute("viewType", viewType);
            } else {
                request.setAttribute("viewType", "searchChange");
            }

            request.setAttribute("userpanel", (Userpanel) retData.get("userpanel"));
            request.setAttribute("pageTotal", (String) retData.get("pageTotal"));
            request.setAttribute("pageSize", pageSize);
            // pageTotal must be a numeric string. If it is null or not numeric, parseInt throws
            // NumberFormatException, which is not a CommandException and so escapes this method.
            int totPages = Integer.parseInt((String) retData.get("pageTotal"));
            // This is the normalized page, so a request for "0" or "null" shows "1".
            request.setAttribute("currentPage", String.valueOf(currentPage));
            request.setAttribute("flowlist", (ArrayList) retData.get("flowlist"));

            // The service message becomes successMessage only if no earlier action in the chain
            // set one and the request has no "message" parameter. A message passed in from
            // elsewhere therefore takes priority.
            if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
                request.setAttribute("successMessage", retObject.getRetMsg());
            }
            request.setAttribute("pageUrl", pageUrl);
            return mapping.findForward("success");

        } catch (CommandException e) {
            // Command failures thrown by doProcess end on the same "error" forward as failures the
            // service reports in its response.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * Encodes one value for pageUrl with the request's character encoding, or ISO-8859-1 when none
     * is set, which is the servlet default. String.valueOf turns a null value into the text
     * "null", so an absent parameter is carried as "null" rather than dropped. For example, "a
     * b&c" encodes to "a+b%26c". If the encoding name is unsupported, the value is returned as "",
     * so the parameter appears in pageUrl with an empty value.
     */
    static String urlParam(HttpServletRequest request, String value) {
        String enc = request.getCharacterEncoding();
        if (enc == null) {
            enc = "ISO-8859-1";
        }
        try {
            return URLEncoder.encode(String.valueOf(value), enc);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
