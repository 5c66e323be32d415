/*
 * Handles a bug-list page request as a Struts action: it gathers paging, sorting, project, user
 * and search fields from the request into one map, sends that map to the "getBugList" operation of
 * "bugService" through TranUtil, and copies the returned lists and flags into request attributes
 * for the view. The viewType parameter picks which search fields are copied. A first search
 * ("searchBugfirst", or isFilter=1) reads multi-valued form fields and stores the characteristic
 * list in the session. A later "searchBug" page reads that list back along with single-valued
 * parameters. Both search branches build an encoded pageUrl so the view can repeat the same query
 * on other pages.
 */
package com.galnevia.web.action.wbs.bug;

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
import org.springframework.web.bind.RequestUtils;

/**
 * Holds no fields; each call creates its own TranUtil and map, so the only state kept between
 * requests is the session attribute "characList_by_searchProject".
 */
public class ViewBugAction extends Action
{
  /**
   * URL-encodes one value for pageUrl, using the request's character encoding when it has one and
   * UTF-8 when it has none.
   */
  private static String encodeParam(HttpServletRequest request, String value)
  {
    String charset = request.getCharacterEncoding();
    try
    {
      // String.valueOf turns a null parameter into the text "null", so a missing field is encoded
      // as the word null rather than as an empty value.
      return URLEncoder.encode(String.valueOf(value), charset == null ? "UTF-8" : charset);
    }
    catch (UnsupportedEncodingException e)
    {
      // If the request names a charset the JVM does not support, the one-argument encode is used,
      // which relies on the platform default charset.
      return URLEncoder.encode(String.valueOf(value));
    }
  }
  /**
   * Ends in one of three forwards: "error" when the service call fails or throws CommandException,
   * "getUserFilters" when a filter is being saved, and "success" otherwise.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
		// getSession() creates a session if none exists, and the session is also where the
		// characteristic list is stored and read.
		HttpSession session = request.getSession();
    // The session must already hold "userInfo", because its user ID is read below and passed to
    // the service with no null check.
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
    // The only input to the remote call; every branch below adds its fields here.
    HashMap reqMap = new HashMap();
    // Stays empty when viewType is "searchByFilterid" or any value other than the two search
    // views.
    String pageUrl="";

    String searchByFilterid=request.getParameter("searchByFilterid");
    String budgetType=request.getParameter("budgetType");

    // A missing searchByFilterid falls back to the fixed "231" and is always sent to the service.
    if (searchByFilterid == null)
    {
        searchByFilterid = "231";
    }

    // budgetType is looked up in three steps: the parameter, then a request attribute set by an
    // earlier forward, then "0".
    if(budgetType==null)
    {
        budgetType=(String)request.getAttribute("budgetType");
    }

    if(budgetType==null)
    {
        budgetType="0";
    }

    reqMap.put("budgetType",budgetType);
    reqMap.put("searchByFilterid", searchByFilterid);
    // The filter id, name and description are copied only when isFilter is exactly "1"; any other
    // value, or none, leaves them out of the map.
    if (request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1"))
    {
        reqMap.put("isFilter", request.getParameter("isFilter"));
        reqMap.put("filterid",request.getParameter("filterid"));
        reqMap.put("filtername",request.getParameter("filtername"));
        reqMap.put("filterdescription",request.getParameter("filterdescription"));
    }
    // currentPage comes from the parameter, or from a request attribute when the parameter is
    // absent.
    String currentPagetmp = request.getParameter("currentPage");
    if (currentPagetmp == null)
    {
         currentPagetmp =(String)request.getAttribute("currentPage");
    }

    // The page size is always 20 and is never read from the request.
    String pageSize = "20";
    String currentPage = "1";
    // The literal text "null" counts as absent, so a request with currentPage=null is treated as
    // page "1".
    if (currentPagetmp != null && !currentPagetmp.equals("null"))
    {
        currentPage = currentPagetmp;
    }

    UserSort us = new UserSort();
    // Runs before the paging, project, user and view keys are put, so those later puts replace any
    // keys with the same names that it adds to reqMap.
    us.request4Sort(request, reqMap, "90");

    reqMap.put("currentPage", String.valueOf(currentPage));
    reqMap.put("pageSize", String.valueOf(pageSize));
    // Spring's getStringParameter returns the given default, "0", only when the parameter is
    // absent; an empty value is passed through as "".
    reqMap.put("projectID", RequestUtils.getStringParameter(request,"projectID","0"));
    reqMap.put("userID",userInfo.getUserID());
		// Absent means "0", which matches neither search branch, so no search fields are sent and
		// pageUrl stays empty.
		String viewType = RequestUtils.getStringParameter(request,"viewType","0");
    reqMap.put("viewType", viewType);
    String bugtype;
    String status;
    String severity;
    String priority;
    String transformtype;
    // Tested first, so when viewType is "searchByFilterid" and isFilter is "1", this empty branch
    // runs and the search fields are not copied.
    if (viewType.equals("searchByFilterid"))
    {
        //处理过滤器查询
    }
    else if (viewType.equals("searchBugfirst")||((request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1"))))
    {
        //处理查询项目
        reqMap.put("bugcode",request.getParameter("bugcode"));
        // Reached for "searchBugfirst", or for any other viewType (except "searchByFilterid") when
        // isFilter is "1". A missing parameter here is put into the map as a null value.
        reqMap.put("bugName",request.getParameter("bugName"));
        reqMap.put("transformtypeName",request.getParameter("transformtypeName"));
        reqMap.put("assignuserName",request.getParameter("assignuserName"));
        reqMap.put("fileflag",request.getParameter("fileflag"));
        reqMap.put("reqstartdate",request.getParameter("reqstartdate"));
        reqMap.put("reqenddate",request.getParameter("reqenddate"));
        reqMap.put("planWorkLoad",request.getParameter("planWorkLoad"));
        reqMap.put("actualstartdate",request.getParameter("actualstartdate"));
        reqMap.put("actualenddate",request.getParameter("actualenddate"));
        reqMap.put("actualWorkLoad",request.getParameter("actualWorkLoad"));
        reqMap.put("date3",request.getParameter("date3"));
        reqMap.put("date4",request.getParameter("date4"));
        reqMap.put("date5",request.getParameter("date5"));
        reqMap.put("date6",request.getParameter("date6"));
        reqMap.put("date9",request.getParameter("date9"));
        reqMap.put("date10",request.getParameter("date10"));
        reqMap.put("date11",request.getParameter("date11"));
        reqMap.put("date12",request.getParameter("date12"));
        reqMap.put("date13",request.getParameter("date13"));
        reqMap.put("date14",request.getParameter("date14"));
        reqMap.put("date15",request.getParameter("date15"));
        reqMap.put("date16",request.getParameter("date16"));
        reqMap.put("date17",request.getParameter("date17"));
        reqMap.put("date18",request.getParameter("date18"));
        reqMap.put("date19",request.getParameter("date19"));
        reqMap.put("date20",request.getParameter("date20"));
        reqMap.put("product",request.getParameter("product"));
        reqMap.put("version",request.getParameter("version"));
        reqMap.put("module",request.getParameter("module"));
        reqMap.put("ownerName",request.getParameter("ownerName"));
        reqMap.put("departmentName",request.getParameter("departmentName"));
        reqMap.put("projectName",request.getParameter("projectName"));
        reqMap.put("identifyPersonName",request.getParameter("identifyPersonName"));
        reqMap.put("identifyDate",request.getParameter("identifyDate"));
        reqMap.put("modifyPersonName",request.getParameter("modifyPersonName"));
        reqMap.put("modifyDate",request.getParameter("modifyDate"));

        // Sent as "" rather than null when the parameter is absent.
        reqMap.put("isCharac",request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
        // The list built here is saved in the session so that a later "searchBug" page request can
        // send the same characteristic criteria without the form.
        List characList = ObjectCharac.getCharacListFromRequest(request,userInfo);
        session.setAttribute("characList_by_searchProject", characList);
        reqMap.put("characList",characList);

        bugtype ="";
        // Checkbox-style fields can arrive several times; the values are joined with commas, so
        // bugtype=2 and bugtype=5 give "2,5", and no values give "".
        String[] tmplist = request.getParameterValues("bugtype");
        if (tmplist != null)
        {
            for (int i = 0; i < tmplist.length; i++)
            {
                // Tests the accumulated string, not the index, so leading empty values add no
                // comma: the values "", "3" give "3".
                if (bugtype.equals(""))
                {
                    bugtype = tmplist[i];
                }
                else
                {
                    bugtype += "," + tmplist[i];
                }
            }
        }
        reqMap.put("bugtype", bugtype);

        status ="";
        // status, severity, priority and transformtype repeat the bugtype joining step, each
        // reusing tmplist.
        tmplist = request.getParameterValues("status");
        if (tmplist != null)
        {
            for (int i = 0; i < tmplist.length; i++)
            {
                if (status.equals(""))
                {
                    status = tmplist[i];
                }
                else
                {
                    status += "," + tmplist[i];
                }
            }
        }
        reqMap.put("status", status);

        severity ="";
        tmplist = request.getParameterValues("severity");
        if (tmplist != null)
        {
            for (int i = 0; i < tmplist.length; i++)
            {
                if (severity.equals(""))
                {
                    severity = tmplist[i];
                }
                else
                {
                    severity += "," + tmplist[i];
                }
            }
        }
        reqMap.put("severity", severity);

        priority ="";
        tmplist = request.getParameterValues("priority");
        if (tmplist != null)
        {
            for (int i = 0; i < tmplist.length; i++)
            {
                if (priority.equals(""))
                {
                    priority = tmplist[i];
                }
                else
                {
                    priority += "," + tmplist[i];
                }
            }
        }
        reqMap.put("priority", priority);

        transformtype ="";
        tmplist = request.getParameterValues("transformtype");
        if (tmplist != null)
        {
            for (int i = 0; i < tmplist.length; i++)
            {
                if (transformtype.equals(""))
                {
                    transformtype = tmplist[i];
                }
                else
                {
                    transformtype += "," + tmplist[i];
                }
            }
        }
        reqMap.put("transformtype", transformtype);

        // Builds the query string for later pages from the joined values, so commas come out
        // encoded as %2C. A "searchBug" request then receives each list as one parameter. Fields
        // absent from the form become the text "null" through encodeParam.
        pageUrl="bugcode="+encodeParam(request,request.getParameter("bugcode"))+"＆bugName="+encodeParam(request,request.getParameter("bugName"))+"＆bugtype="+encodeParam(request,bugtype)+"＆status="+encodeParam(request,status)+"＆severity="+encodeParam(request,severity)+"＆priority="+encodeParam(request,priority)+"＆transformtype="+encodeParam(request,transformtype)
            +"＆assignuserName="+encodeParam(request,request.getParameter("assignuserName"))+"＆transformtypeName="+encodeParam(request,request.getParameter("transformtypeName"))+"＆fileflag="+encodeParam(request,request.getParameter("fileflag"))+"＆reqstartdate="+encodeParam(request,request.getParameter("reqstartdate"))+"＆reqenddate="+encodeParam(request,request.getParameter("reqenddate"))
            +"＆planWorkLoad="+encodeParam(request,request.getParameter("planWorkLoad"))+"＆actualstartdate="+encodeParam(request,request.getParameter("actualstartdate"))+"＆actualenddate="+encodeParam(request,request.getParameter("actualenddate"))+"＆actualWorkLoad="+encodeParam(request,request.getParameter("actualWorkLoad"))
            +"＆date3="+encodeParam(request,request.getParameter("date3"))+"＆date4="+encodeParam(request,request.getParameter("date4"))+"＆date5="+encodeParam(request,request.getParameter("date5"))+"＆date6="+encodeParam(request,request.getParameter("date6"))+"＆date9="+encodeParam(request,request.getParameter("date9"))+"＆date10="+encodeParam(request,request.getParameter("date10"))
            +"＆date11="+encodeParam(request,request.getParameter("date11"))+"＆date12="+encodeParam(request,request.getParameter("date12"))+"＆date13="+encodeParam(request,request.getParameter("date13"))+"＆date14="+encodeParam(request,request.getParameter("date14"))+"＆date15="+encodeParam(request,request.getParameter("date15"))+"＆date16="+encodeParam(request,request.getParameter("date16"))
            +"＆date17="+encodeParam(request,request.getParameter("date17"))+"＆date18="+encodeParam(request,request.getParameter("date18"))+"＆date19="+encodeParam(request,request.getParameter("date19"))+"＆date20="+encodeParam(request,request.getParameter("date20"))
            +"＆product="+encodeParam(request,request.getParameter("product"))+"＆version="+encodeParam(request,request.getParameter("version"))+"＆module="+encodeParam(request,request.getParameter("module"))+"＆ownerName="+encodeParam(request,request.getParameter("ownerName"))+"＆departmentName="+encodeParam(request,request.getParameter("departmentName"))+"＆projectName="+encodeParam(request,request.getParameter("projectName"))
            +"＆identifyPersonName="+encodeParam(request,request.getParameter("identifyPersonName"))+"＆identifyDate="+encodeParam(request,request.getParameter("identifyDate"))+"＆modifyPersonName="+encodeParam(request,request.getParameter("modifyPersonName"))+"＆modifyDate="+encodeParam(request,request.getParameter("modifyDate"))
            +"＆isCharac="+encodeParam(request,request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));

    }
    else if (viewType.equals("searchBug"))
    {
        // Paging request built from pageUrl: each field is one parameter, so getParameter receives
        // the comma-joined bugtype, status, severity, priority and transformtype strings whole.
        reqMap.put("bugcode",request.getParameter("bugcode"));
        reqMap.put("bugName",request.getParameter("bugName"));
        reqMap.put("bugtype",request.getParameter("bugtype"));
        reqMap.put("status",request.getParameter("status"));
        reqMap.put("severity",request.getParameter("severity"));
        reqMap.put("priority",request.getParameter("priority"));
        reqMap.put("transformtype",request.getParameter("transformtype"));
        reqMap.put("transformtypeName",request.getParameter("transformtypeName"));
        reqMap.put("assignuserName",request.getParameter("assignuserName"));
        reqMap.put("fileflag",request.getParameter("fileflag"));
        reqMap.put("reqstartdate",request.getParameter("reqstartdate"));
        reqMap.put("reqenddate",request.getParameter("reqenddate"));
        reqMap.put("planWorkLoad",request.getParameter("planWorkLoad"));
        reqMap.put("actualstartdate",request.getParameter("actualstartdate"));
        reqMap.put("actualenddate",request.getParameter("actualenddate"));
        reqMap.put("actualWorkLoad",request.getParameter("actualWorkLoad"));
        reqMap.put("date3",request.getParameter("date3"));
        reqMap.put("date4",request.getParameter("date4"));
        reqMap.put("date5",request.getParameter("date5"));
        reqMap.put("date6",request.getParameter("date6"));
        reqMap.put("date9",request.getParameter("date9"));
        reqMap.put("date10",request.getParameter("date10"));
        reqMap.put("date11",request.getParameter("date11"));
        reqMap.put("date12",request.getParameter("date12"));
        reqMap.put("date13",request.getParameter("date13"));
        reqMap.put("date14",request.getParameter("date14"));
        reqMap.put("date15",request.getParameter("date15"));
        reqMap.put("date16",request.getParameter("date16"));
        reqMap.put("date17",request.getParameter("date17"));
        reqMap.put("date18",request.getParameter("date18"));
        reqMap.put("date19",request.getParameter("date19"));
        reqMap.put("date20",request.getParameter("date20"));
        reqMap.put("product",request.getParameter("product"));
        reqMap.put("version",request.getParameter("version"));
        reqMap.put("module",request.getParameter("module"));
        reqMap.put("ownerName",request.getParameter("ownerName"));
        reqMap.put("departmentName",request.getParameter("departmentName"));
        reqMap.put("projectName",request.getParameter("projectName"));
        reqMap.put("identifyPersonName",request.getParameter("identifyPersonName"));
        reqMap.put("identifyDate",request.getParameter("identifyDate"));
        reqMap.put("modifyPersonName",request.getParameter("modifyPersonName"));
        reqMap.put("modifyDate",request.getParameter("modifyDate"));
        reqMap.put("isCharac",request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
        // Read from the session written by the first search. If no first search has run in this
        // session, the map gets a null list.
        reqMap.put("characList", (List)session.getAttribute("characList_by_searchProject"));
        // Rebuilt with the same keys and order as the first-search pageUrl, so moving from page to
        // page keeps the criteria unchanged.
        pageUrl="bugcode="+encodeParam(request,request.getParameter("bugcode"))+"＆bugName="+encodeParam(request,request.getParameter("bugName"))+"＆bugtype="+encodeParam(request,request.getParameter("bugtype"))+"＆status="+encodeParam(request,request.getParameter("status"))+"＆severity="+encodeParam(request,request.getParameter("severity"))+"＆priority="+encodeParam(request,request.getParameter("priority"))+"＆transformtype="+encodeParam(request,request.getParameter("transformtype"))
            +"＆assignuserName="+encodeParam(request,request.getParameter("assignuserName"))+"＆transformtypeName="+encodeParam(request,request.getParameter("transformtypeName"))+"＆fileflag="+encodeParam(request,request.getParameter("fileflag"))+"＆reqstartdate="+encodeParam(request,request.getParameter("reqstartdate"))+"＆reqenddate="+encodeParam(request,request.getParameter("reqenddate"))
            +"＆planWorkLoad="+encodeParam(request,request.getParameter("planWorkLoad"))+"＆actualstartdate="+encodeParam(request,request.getParameter("actualstartdate"))+"＆actualenddate="+encodeParam(request,request.getParameter("actualenddate"))+"＆actualWorkLoad="+encodeParam(request,request.getParameter("actualWorkLoad"))
            +"＆date3="+encodeParam(request,request.getParameter("date3"))+"＆date4="+encodeParam(request,request.getParameter("date4"))+"＆date5="+encodeParam(request,request.getParameter("date5"))+"＆date6="+encodeParam(request,request.getParameter("date6"))+"＆date9="+encodeParam(request,request.getParameter("date9"))+"＆date10="+encodeParam(request,request.getParameter("date10"))
            +"＆date11="+encodeParam(request,request.getParameter("date11"))+"＆date12="+encodeParam(request,request.getParameter("date12"))+"＆date13="+encodeParam(request,request.getParameter("date13"))+"＆date14="+encodeParam(request,request.getParameter("date14"))+"＆date15="+encodeParam(request,request.getParameter("date15"))+"＆date16="+encodeParam(request,request.getParameter("date16"))
            +"＆date17="+encodeParam(request,request.getParameter("date17"))+"＆date18="+encodeParam(request,request.getParameter("date18"))+"＆date19="+encodeParam(request,request.getParameter("date19"))+"＆date20="+encodeParam(request,request.getParameter("date20"))
            +"＆product="+encodeParam(request,request.getParameter("product"))+"＆version="+encodeParam(request,request.getParameter("version"))+"＆module="+encodeParam(request,request.getParameter("module"))+"＆ownerName="+encodeParam(request,request.getParameter("ownerName"))+"＆departmentName="+encodeParam(request,request.getParameter("departmentName"))+"＆projectName="+encodeParam(request,request.getParameter("projectName"))
            +"＆identifyPersonName="+encodeParam(request,request.getParameter("identifyPersonName"))+"＆identifyDate="+encodeParam(request,request.getParameter("identifyDate"))+"＆modifyPersonName="+encodeParam(request,request.getParameter("modifyPersonName"))+"＆modifyDate="+encodeParam(request,request.getParameter("modifyDate"))
            +"＆isCharac="+encodeParam(request,request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
    }

    // 调用远程执行
    try
    {
		// The action and service names select the remote operation, and reqMap plus userInfo are
		// its whole input. A CommandException thrown here is handled by the catch below.
		CommandResponse cmdResponse = tran.doProcess(reqMap,"getBugList","bugService",userInfo);
    // Checks run in order: no response, then the fail flag, then the exception flag. The first
    // that matches sets errorMessage and returns "error" before any result is read.
    if (cmdResponse == null)
    {
      request.setAttribute("errorMessage", "没有完成调用");
      return (mapping.findForward("error"));

    }
    else if (cmdResponse.getFailFlag())
    {
      request.setAttribute("errorMessage", "调用错误信息!"+cmdResponse.getRetMsg());
      return (mapping.findForward("error"));
    }
    else if (cmdResponse.getIsException())
    {
      request.setAttribute("errorMessage", "调用异常信息!"+cmdResponse.getRetMsg());
      return (mapping.findForward("error"));
    }

    // Every value the view needs is taken from this result map by key; a key the service leaves
    // out yields a null attribute.
    HashMap resMap = cmdResponse.getData();
    // Set on every successful call, including the "getUserFilters" path.
    request.setAttribute("bugList", (ArrayList)resMap.get("bugList"));


    // The service's message is shown only when no earlier step set a successMessage attribute and
    // no "message" parameter was passed, so a message from an earlier step is not overwritten.
    if (request.getAttribute("successMessage") == null && request.getParameter("message") == null)
    {
        request.setAttribute("successMessage", cmdResponse.getRetMsg());
    }
    //showUserFilters
    request.setAttribute("userFilters",(List)cmdResponse.getData().get("userFilters"));

    // The "getUserFilters" forward is used only when isFilter is "1" and viewType is not
    // "searchByFilterid". For example, isFilter=1 with viewType=searchBugfirst goes there, while
    // isFilter absent always reaches "success".
    if (viewType.equals("searchByFilterid") || request.getParameter("isFilter") == null || !request.getParameter("isFilter").equals("1"))
    {
        // The view gets the budgetType returned by the service, not the one read from the request
        // above.
        request.setAttribute("budgetType",(String)resMap.get("budgetType"));
        request.setAttribute("objectType","90");
        // Marks the filter fields on the returned page as active, so the form it renders can post
        // isFilter=1.
        request.setAttribute("isFilter", "1");
        request.setAttribute("fromType", "project");
        // viewType is empty only when the parameter was sent empty; that case is shown as
        // "searchBug".
        if (!viewType.equals(""))
        {
            request.setAttribute("viewType", viewType);
        }
        else
        {
            request.setAttribute("viewType", "searchBug");
        }
        request.setAttribute("userpanel",(Userpanel)resMap.get("userpanel"));
        // pageTotal is passed through from the service as a string; this action does not check
        // currentPage against it.
        request.setAttribute("pageTotal",(String)resMap.get("pageTotal"));
        request.setAttribute("pageSize",pageSize);
        request.setAttribute("currentPage",String.valueOf(currentPage));
        // Empty for filter-id and default views, so those pages get no search criteria in their
        // paging links.
        request.setAttribute("pageUrl",pageUrl);

        // is Display New  or Del or See?
        request.setAttribute("newDisplayFlag",(String)resMap.get("newDisplayFlag"));
        request.setAttribute("delDisplayFlag",(String)resMap.get("delDisplayFlag"));
        request.setAttribute("seeDisplayFlag",(String)resMap.get("seeDisplayFlag"));

        //for Query
        request.setAttribute("statlist", (ArrayList)resMap.get("statlist"));
        request.setAttribute("typelist", (ArrayList)resMap.get("typelist"));
        // Sets "userFilters" again from the same result, under the same key used before the
        // branch.
        request.setAttribute("userFilters", (List)resMap.get("userFilters"));
        request.setAttribute("flowlist", (ArrayList)resMap.get("flowlist"));

        return (mapping.findForward("success"));
    }
    else
    {
        // The key here is "objecttype", in lower case, unlike the "objectType" attribute on the
        // success path.
        request.setAttribute("objecttype", "90");
        return (mapping.findForward("getUserFilters"));
    }
    // 异常处理
    }
    catch (CommandException ce)
    {
      // Only CommandException is caught; other runtime exceptions, such as a missing userInfo,
      // leave execute uncaught.
      request.setAttribute("errorMessage", "未知的错误信息!"+ce.getMessage());
      return (mapping.findForward("error"));
        }
    }
}
