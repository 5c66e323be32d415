/*
 * Loads a paged problem list for either a project context or a non-project context, and picks the
 * target page from the result. The project id and a sticky fromType value (kept in the session key
 * fromType_91) are resolved first. The viewType then decides which request fields go into a query
 * map, which is passed to TranUtil.doProcess under the problemService command getProblemList or
 * getreqProblemList. The response map is copied into request attributes for "success"; failures go
 * to "error", and a filter request goes to "getUserFilters". A searchProblem request reuses the
 * characteristic list that an earlier searchProblemfirst or updateFilter request stored in the
 * session.
 */
package com.galnevia.web.action.wbs.problem;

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
import org.springframework.web.bind.RequestUtils;

/**
 * Builds the whole response in execute, with queryValue as its only helper for building paging
 * query strings.
 */
public class GetProblemListAction extends Action {
    public GetProblemListAction() {
        super();
    }

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        // projectID comes from the request parameter, else from a request attribute. A null value,
        // or one that is not 1 to 10 digits within int range, becomes "0" before Integer.parseInt below.
        HttpSession session = request.getSession();
        // The session's user info is not checked for null here; it is passed as is to
        // ObjectCharac.getCharacListFromRequest and to tu.doProcess.
        UserInfo uinfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String projectID = request.getParameter("projectID");
        if (projectID == null) {
            projectID = (String) request.getAttribute("projectID");
        }

        if (projectID == null || !projectID.matches("\\d{1,10}")
                || Long.parseLong(projectID) > Integer.MAX_VALUE) {
            projectID = "0";
        }

        // A missing or empty fromType parameter falls back to the value an earlier request saved
        // in the session, and a non-empty one replaces it. The value therefore sticks across
        // requests, and it is null if the session never had one.
        String fromType = RequestUtils.getStringParameter(request, "fromType",
                                                          "");
        if (fromType.equals(""))
            fromType = (String) session.getAttribute("fromType_91");
        else
            session.setAttribute("fromType_91", fromType);
        // Only the "project" context keeps the id. For example, fromType "req" with projectID 42
        // sends "0", and so does a null fromType.
        projectID = "project".equals(fromType) ? projectID : "0";
        
        String viewType = request.getParameter("viewType");
        if (viewType == null) {
            viewType = "searchByFilterid";
        }

        String isFilter = request.getParameter("isFilter");

        // This parse cannot throw, because the checks above leave only 1 to 10 digits within int
        // range; "2147483648", for instance, was already replaced by "0".
        tu.setProjectId(Integer.parseInt(projectID));
        HashMap reqVariables = new HashMap();

        //当前页
        String currentPage = request.getParameter("currentPage");
        if (currentPage == null) {
            currentPage = (String) request.getAttribute("currentPage");
        }
        // The literal text "null" counts as missing too. Any other value, numeric or not, is
        // passed on as a string unchecked.
        if (currentPage == null || currentPage.equals("null")) {
            currentPage = "1";
        }
        //每页记录数
        String pageSize = "20";
        //排序类型
        UserSort filterSort = new UserSort();
        // The puts below run after this call, so for any key they share with entries it may add,
        // their values win. The "91" code also appears as the objecttype attribute and in the
        // session key fromType_91.
        filterSort.request4Sort(request, reqVariables, "91");
        reqVariables.put("currentPage", String.valueOf(currentPage));
        reqVariables.put("pageSize", String.valueOf(pageSize));
        // Stays empty for searchByFilterid and for any viewType not handled below.
        String pageUrl = "";
        reqVariables.put("projectID", projectID);
        reqVariables.put("viewType", viewType);
        reqVariables.put("fromType", fromType);

        // Both views rebuild the criteria from the submitted form. updateFilter also sends the
        // filter's id, name and description.
        if (viewType.equals("searchProblemfirst") ||
            viewType.equals("updateFilter")) {
            if (viewType.equals("updateFilter")) {
                reqVariables.put("filterid",
                                 request.getParameter("filterid"));
                reqVariables.put("filtername",
                                 request.getParameter("filtername"));
                reqVariables.put("filterdescription",
                                 request.getParameter("filterdescription"));
            }

            //////////////////增加过滤器查询条件   开始///////////////////////////////
            reqVariables.put("problemcode",
                             request.getParameter("problemcode"));

            reqVariables.put("description",
                             request.getParameter("description"));
            // Multi-select values are joined with commas: ["1","3"] gives "1,3". An empty first
            // value is overwritten, so ["","2"] gives "2", while ["2",""] gives "2,". No values
            // gives "".
            String[] values = request.getParameterValues("problemType");
            String problemType = "";
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    if (problemType.equals(""))
                        problemType = values[i];
                    else
                        problemType += ("," + values[i]);
                }
            }
            reqVariables.put("problemType", problemType);

            // Same comma join as problemType, applied to the status selections.
            String status = "";
            String[] status_list = request.getParameterValues("status");
            if (status_list != null) {
                for (int i = 0; i < status_list.length; i++) {
                    if (status.equals(""))
                        status = status_list[i];
                    else
                        status += ("," + status_list[i]);
                }
            }
            reqVariables.put("status", status);

            // Same comma join again, for the selected seriousrank values.
            String seriousrank = "";
            String[] seriousrank_arr = request.getParameterValues("seriousrank");
            if (seriousrank_arr != null) {
                for (int i = 0; i < seriousrank_arr.length; i++) {
                    if (seriousrank.equals(""))
                        seriousrank = seriousrank_arr[i];
                    else
                        seriousrank += ("," + seriousrank_arr[i]);
                }
            }
            reqVariables.put("seriousrank", seriousrank);

            reqVariables.put("principalName",
                             request.getParameter("principalName"));
            reqVariables.put("principalDate",
                             request.getParameter("principalDate"));

            reqVariables.put("date1", request.getParameter("date1"));
            reqVariables.put("date2", request.getParameter("date2"));
            reqVariables.put("date3", request.getParameter("date3"));
            reqVariables.put("date4", request.getParameter("date4"));
            reqVariables.put("date5", request.getParameter("date5"));
            reqVariables.put("date6", request.getParameter("date6"));

            reqVariables.put("identifyPersonName",
                             request.getParameter("identifyPersonName"));
            reqVariables.put("identifyDate",
                             request.getParameter("identifyDate"));
            reqVariables.put("modifyPersonName",
                             request.getParameter("modifyPersonName"));
            reqVariables.put("modifyDate",
                             request.getParameter("modifyDate"));
            // A missing isCharac becomes "" rather than null, both in the map and in pageUrl.
            reqVariables.put("isCharac",
                             request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));

            // The list is built from the request and stored in the session, so that a later
            // searchProblem request can reuse it without the form fields.
            List characList = ObjectCharac.getCharacListFromRequest(request,
                            uinfo);session.setAttribute("characList_by_searchProject",characList);
            reqVariables.put("characList",characList);
            // fileflag defaults to "0", while ownerName and projectName default to null, which
            // queryValue later turns into "".
            reqVariables.put("fileflag",RequestUtils.getStringParameter(request, "fileflag", "0"));
            reqVariables.put("ownerName",RequestUtils.getStringParameter(request, "ownerName", null));
            reqVariables.put("projectName", RequestUtils.getStringParameter(request, "projectName", null));

            // Only the values go through queryValue. The names and the literal "＆" separator
            // before each later pair are appended as written, and the string has no leading
            // separator.
            pageUrl = pageUrl + "problemcode=" + queryValue(request.getParameter("problemcode"));
            pageUrl = pageUrl + "＆description=" + queryValue(request.getParameter("description"));
            // The joined lists keep their commas, because queryValue leaves commas unencoded.
            pageUrl = pageUrl + "＆problemType=" + queryValue(problemType);
            pageUrl = pageUrl + "＆status=" + queryValue(status);
            pageUrl = pageUrl + "＆seriousrank=" + queryValue(seriousrank);
            pageUrl = pageUrl + "＆principalName=" + queryValue(request.getParameter("principalName"));
            pageUrl = pageUrl + "＆principalDate=" + queryValue(request.getParameter("principalDate"));
            pageUrl = pageUrl + "＆date1=" + queryValue(request.getParameter("date1"));
            pageUrl = pageUrl + "＆date2=" + queryValue(request.getParameter("date2"));
            pageUrl = pageUrl + "＆date3=" + queryValue(request.getParameter("date3"));
            pageUrl = pageUrl + "＆date4=" + queryValue(request.getParameter("date4"));
            pageUrl = pageUrl + "＆date5=" + queryValue(request.getParameter("date5"));
            pageUrl = pageUrl + "＆date6=" + queryValue(request.getParameter("date6"));
            pageUrl = pageUrl + "＆fileflag="+queryValue(RequestUtils.getStringParameter(request, "fileflag", "0"));
            pageUrl = pageUrl + "＆ownerName="+queryValue(RequestUtils.getStringParameter(request, "ownerName", null));
            pageUrl = pageUrl + "＆projectName="+queryValue(RequestUtils.getStringParameter(request, "projectName", null));
            pageUrl = pageUrl + "＆identifyPersonName=" +
                    queryValue(request.getParameter("identifyPersonName"));
            pageUrl = pageUrl + "＆identifyDate=" +
                    queryValue(request.getParameter("identifyDate"));
            pageUrl = pageUrl + "＆modifyPersonName=" +
                    queryValue(request.getParameter("modifyPersonName"));
            pageUrl = pageUrl + "＆modifyDate=" +
                    queryValue(request.getParameter("modifyDate"));
            pageUrl = pageUrl + "＆isCharac=" +
                    queryValue(request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
            //////////////////增加过滤器查询条件   结束///////////////////////////////
        } else if (viewType.equals("searchProblem")) {

            //////////////////增加过滤器查询条件   开始///////////////////////////////
            reqVariables.put("problemcode",
                             request.getParameter("problemcode"));

            reqVariables.put("description",
                             request.getParameter("description"));
            // getParameter returns one value per field, so a comma-joined list such as "1,3"
            // arrives here as a single string, the same form the first branch builds by joining.
            reqVariables.put("problemType",
                             request.getParameter("problemType"));
            reqVariables.put("status",
                             request.getParameter("status"));
            reqVariables.put("seriousrank",
                             request.getParameter("seriousrank"));
            reqVariables.put("principalName",
                             request.getParameter("principalName"));
            reqVariables.put("principalDate",
                             request.getParameter("principalDate"));

            reqVariables.put("date1", request.getParameter("date1"));
            reqVariables.put("date2", request.getParameter("date2"));
            reqVariables.put("date3", request.getParameter("date3"));
            reqVariables.put("date4", request.getParameter("date4"));
            reqVariables.put("date5", request.getParameter("date5"));
            reqVariables.put("date6", request.getParameter("date6"));

            reqVariables.put("identifyPersonName",
                             request.getParameter("identifyPersonName"));
            reqVariables.put("identifyDate",
                             request.getParameter("identifyDate"));
            reqVariables.put("modifyPersonName",
                             request.getParameter("modifyPersonName"));
            reqVariables.put("modifyDate",
                             request.getParameter("modifyDate"));
            reqVariables.put("isCharac",
                             request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));

            // Taken from the session rather than the request. It is null if no searchProblemfirst
            // or updateFilter request stored it earlier in this session.
            reqVariables.put("characList",
                             session.getAttribute("characList_by_searchProject"));
            reqVariables.put("fileflag",RequestUtils.getStringParameter(request, "fileflag", "0"));
            reqVariables.put("ownerName",RequestUtils.getStringParameter(request, "ownerName", null));
            reqVariables.put("projectName", RequestUtils.getStringParameter(request, "projectName", null));

            // The same pairs as the first branch, in a different order that starts with fileflag.
            // The order changes only the string, not the values.
            pageUrl = pageUrl + "fileflag="+queryValue(RequestUtils.getStringParameter(request, "fileflag", "0"));
            pageUrl = pageUrl + "＆ownerName="+queryValue(RequestUtils.getStringParameter(request, "ownerName", null));
            pageUrl = pageUrl + "＆projectName="+queryValue(RequestUtils.getStringParameter(request, "projectName", null));
            pageUrl = pageUrl + "＆problemcode=" + queryValue(request.getParameter("problemcode"));
            pageUrl = pageUrl + "＆description=" + queryValue(request.getParameter("description"));
            pageUrl = pageUrl + "＆problemType=" + queryValue(request.getParameter("problemType"));
            pageUrl = pageUrl + "＆status=" + queryValue(request.getParameter("status"));
            pageUrl = pageUrl + "＆seriousrank=" + queryValue(request.getParameter("seriousrank"));
            pageUrl = pageUrl + "＆principalName=" + queryValue(request.getParameter("principalName"));
            pageUrl = pageUrl + "＆principalDate=" + queryValue(request.getParameter("principalDate"));
            pageUrl = pageUrl + "＆date1=" + queryValue(request.getParameter("date1"));
            pageUrl = pageUrl + "＆date2=" + queryValue(request.getParameter("date2"));
            pageUrl = pageUrl + "＆date3=" + queryValue(request.getParameter("date3"));
            pageUrl = pageUrl + "＆date4=" + queryValue(request.getParameter("date4"));
            pageUrl = pageUrl + "＆date5=" + queryValue(request.getParameter("date5"));
            pageUrl = pageUrl + "＆date6=" + queryValue(request.getParameter("date6"));
            pageUrl = pageUrl + "＆identifyPersonName=" +
                    queryValue(request.getParameter("identifyPersonName"));
            pageUrl = pageUrl + "＆identifyDate=" +
                    queryValue(request.getParameter("identifyDate"));
            pageUrl = pageUrl + "＆modifyPersonName=" +
                    queryValue(request.getParameter("modifyPersonName"));
            pageUrl = pageUrl + "＆modifyDate=" +
                    queryValue(request.getParameter("modifyDate"));
            pageUrl = pageUrl + "＆isCharac=" +
                    queryValue(request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
            //////////////////增加过滤器查询条件   结束///////////////////////////////
        } else if (viewType.equals("searchByFilterid")) {
            // The map gets "0" when the parameter is missing, but the request attribute receives
            // the raw value, which may be null.
            String searchByFilterid = request.getParameter("searchByFilterid");
            reqVariables.put("searchByFilterid",
                             searchByFilterid == null ? "0" :
                             searchByFilterid);
            request.setAttribute("searchByFilterid",
                                 searchByFilterid);
        }

        try {
            String retType="";
            // The command choice is worked out again from the request. A present but empty
            // fromType parameter is used as is here, giving getreqProblemList, whereas the earlier
            // read fell back to the session value in that case.
            if(request.getParameter("fromType")==null)
                   retType=(String)request.getSession().getAttribute("fromType_91");
            else retType=request.getParameter("fromType");
            String commandName;
            // The "project" context selects getProblemList, and every other value, including null,
            // selects getreqProblemList.
            if (retType != null && retType.equals("project")) {
                commandName = "getProblemList";
            } else {
                commandName = "getreqProblemList";
            }

            // tu already holds the project id set above. The map carries the paging, sort and
            // view-specific criteria.
            CommandResponse res = tu.doProcess(reqVariables,
                                               commandName,
                                               "problemService",
                                               uinfo);
            // The checks run in order: missing response, then fail flag, then exception. The first
            // one that matches sets errorMessage and forwards to "error".
            if (res == null) {
                //1.如果返回的response为空
                request.setAttribute("errorMessage",
                                     "没有完成调用");
                return mapping.findForward("error");
            } else if (res.getFailFlag()) {
                //2.如果调用中出现错误
                request.setAttribute("errorMessage",
                                     "调用错误信息!" +
                                     res.getRetMsg());
                return mapping.findForward("error");
            } else if (res.getIsException()) {
                //3.如果调用中出现异常
                request.setAttribute("errorMessage",
                                     "调用异常信息!" +
                                     res.getRetMsg());
                return mapping.findForward("error");
            }

            HashMap theManys = res.getData();
            // Set before the isFilter branch, so the getUserFilters page also receives the user's
            // filters.
            request.setAttribute("userFilters", res.getData().get(
                    "userFilters"));
            // With isFilter "1" on any view other than searchByFilterid, the command still runs,
            // but the list attributes below are skipped in favour of the filter page.
            if (isFilter != null && isFilter.equals("1") &&
                !viewType.equals("searchByFilterid")) {
                request.setAttribute("isFilter", isFilter);
                request.setAttribute("objecttype", "91");
                return mapping.findForward("getUserFilters");
            }
            // getDisplayFlag is converted with String.valueOf, so the attribute is always a
            // string.
            request.setAttribute("displayFlag",
                                 String.valueOf(res.getDisplayFlag()));
            List problemList = (List) res.getData().get("problemList");

            request.setAttribute("userpanel",
                                 (Userpanel) theManys.get("userpanel"));
            request.setAttribute("pageTotal",
                                 (String) theManys.get("pageTotal"));
            // The page size is fixed at "20", the same value sent in the query map.
            request.setAttribute("pageSize", pageSize);
            request.setAttribute("currentPage", String.valueOf(currentPage));
            request.setAttribute("viewType", viewType);
            request.setAttribute("successMessage", res.getRetMsg());
            // Empty for searchByFilterid and for unhandled views, so their pages carry no filter
            // criteria.
            request.setAttribute("pageUrl", pageUrl);
            request.setAttribute("problemList", problemList);
            request.setAttribute("newDisplayFlag",
                                 (String) theManys.get("newDisplayFlag"));
            request.setAttribute("delDisplayFlag",
                                 (String) theManys.get("delDisplayFlag"));
            request.setAttribute("seeDisplayFlag",
                                 (String) theManys.get("seeDisplayFlag"));

            request.setAttribute("demandAccess",
                                 theManys.get("demandAccess"));
            request.setAttribute("statlist",
                                 (ArrayList) theManys.get("statlist"));
            request.setAttribute("typelist",
                                 (ArrayList) theManys.get("typelist"));
            request.setAttribute("userFilters",
                                 (List) theManys.get("userFilters"));
            // This is the effective id, "0" unless fromType was "project".
            request.setAttribute("projectID", projectID);
            request.setAttribute("flowlist",
                                 (ArrayList) theManys.get("flowlist"));
            return mapping.findForward("success");
        } catch (CommandException ce) {
            request.setAttribute("errorMessage",
                                 "未知的错误信息!" +
                                 ce.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Percent-encodes every ASCII character except letters, digits and -_.~*, using two uppercase
     * hex digits. Non-ASCII characters are copied unchanged, and null becomes "".
     * Example: "a b&50%" gives "a%20b%2650%25", while "1,3" stays "1,3".
     */
    private static String queryValue(String value) {
        // A null value becomes "", so its pair is written as name= with nothing after it.
        String s = value == null ? "" : value;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The comma is also left unencoded, which keeps joined lists such as "1,3" intact.
            // Non-ASCII characters, such as CJK text, are copied raw.
            if (c < 0x80 && !Character.isLetterOrDigit(c) &&
                "-_.~*,".indexOf(c) < 0) {
                // "%%" writes a literal percent sign, followed by two uppercase hex digits; for
                // example '/' (0x2F) gives "%2F".
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
