/*
 * Builds the parameter map for the mainViewService "mainviewRPT" command from the request and
 * session, calls it through TranUtil, and puts its output on the request for either a tree view or
 * a paged panel view. The view type, taken from a request attribute before the parameter, selects
 * the extra criteria sent: project search fields, a role user, or a filter id. The type is stored
 * in the session, and search criteria are copied into session attributes under their inParam keys.
 * After a good response the per-search characteristic list is removed from the session, and the
 * request forwards to "success", to "getUserFilters" when isFilter is "1", or to "error".
 */
package com.galnevia.web.action.cmmi;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class ProjectTreeAction extends Action{
	 @Override
	 public ActionForward execute(ActionMapping mapping, ActionForm form,
	                                 HttpServletRequest request, HttpServletResponse response)
	    {
	    	HttpSession session=request.getSession();
	        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
	        TranUtil tu = new TranUtil();
	        String viewtype = request.getParameter("viewType");
	        String projectID = request.getParameter("projectID");
	        String projectName = request.getParameter("projectName");
	        String typeID = request.getParameter("typeID");
	        String parentID = request.getParameter("parentID");
	        String isadd = request.getParameter("isadd");
	        String isFilter= request.getParameter("isFilter");
	        HashMap inParam = new HashMap();
	        UserSort userSort = new UserSort();
	        // request4Sort receives the request and inParam together with "1"; the string it
	        // returns decides below whether only xmlStr ("tree") or the full paged output reaches
	        // the page.
	        String resultType = userSort.request4Sort(request, inParam, "1");
	        // A missing currentPage parameter gives page 1; the value goes to the service as an
	        // Integer and back to the page as a String.
	        int currentPage =
	            RequestUtils.getIntParameter(request,
	                "currentPage", 1);
	        inParam.put("currentPage", new Integer(currentPage));

	        // A null or empty isadd is sent as "0".
	        if ((isadd == null) || (isadd.equals("")))
	        {
	            isadd = "0";
	        }

	        if (request.getAttribute("viewType") != null)
	        {
	            viewtype = (String) request.getAttribute("viewType");
	        }

	        // Stored after the attribute override, so the session holds the view type actually
	        // used, which may be null.
	        request.getSession().setAttribute("viewType", viewtype);

	        // viewtype is null here when neither the viewType parameter nor the attribute is
	        // present; none of the branches below is then taken.
	        if ("searchproject".equals(viewtype))
	        {
	            viewtype = "searchproject";
	            // When projectID1 is present, the four suffixed parameters replace projectID,
	            // projectName, typeID and parentID. These variables feed projectid in inParam and
	            // the attributes echoed to the page at the end, while the projectname search field
	            // below still reads the plain projectName parameter.
	            if(request.getParameter("projectID1")!=null){
	            	projectID=request.getParameter("projectID1");
	            	projectName=request.getParameter("projectName1");
	            	typeID=request.getParameter("typeID1");
	            	parentID=request.getParameter("parentID1");
	            }

	            inParam.put("projectcode", request.getParameter("projectCode"));
	            inParam.put("projectname", request.getParameter("projectName"));
	            inParam.put("departmentid", request.getParameter("departmentid"));
	            inParam.put("departmentname",
	                request.getParameter("departmentName"));
	            inParam.put("parentprojectcode",
	                request.getParameter("parentProjectCode"));
	            inParam.put("parentprojectname",
	                request.getParameter("parentProjectName"));
	            inParam.put("description", request.getParameter("description"));
	            inParam.put("startYear", request.getParameter("startYear"));
	            inParam.put("type", request.getParameter("type"));
	            inParam.put("projectStatus", request.getParameter("projectStatus"));
	            inParam.put("projectType", request.getParameter("projectType"));

	            String haveChild = request.getParameter("haveChild");

	            inParam.put("haveChild", haveChild);

	            // childStatus is sent only when haveChild is present and is not the literal text
	            // "undefined"; haveChild itself is sent in every case, even as null.
	            if ((haveChild != null) && !haveChild.equals("undefined"))
	            {
	                inParam.put("childStatus", request.getParameter("childStatus"));
	            }

	            // Filter fields are added whenever the isFilter parameter exists at all; only the
	            // value "1" changes the forward after the call.
	            if(isFilter!=null){
	            	inParam.put("isFilter", isFilter);
	            	inParam.put("filtername", request.getParameter("filtername"));
	            	inParam.put("filterid", request.getParameter("filterid"));
	            	inParam.put("filterdescription", request.getParameter("filterdescription"));
	            }

	            // A missing isCharac is sent as "" so the service receives a non-null string.
	            inParam.put("isCharac",
	                (request.getParameter("isCharac") == null) ? "" : request.getParameter(
	                    "isCharac"));

	            // The list sent is the per-search list if the session has one, else the _SUM list,
	            // else a new empty list. For example, with only the _SUM list in the session, as
	            // after a successful call has removed the per-search list, the _SUM list is sent.
	            ArrayList charac_by_propId=(ArrayList)request.getSession().getAttribute("characList_by_searchProject");
	            ArrayList charac_by_propId_SUM=(ArrayList)request.getSession().getAttribute("characList_by_searchProject_SUM");
	            if(charac_by_propId==null){
	            	if(charac_by_propId_SUM!=null){
	            		inParam.put("projectCharacList", charac_by_propId_SUM);
	            	}else{
	            		inParam.put("projectCharacList", new ArrayList());
	            	}

	            }else{
	            	inParam.put("projectCharacList", charac_by_propId);
	            }

	            // Each criterion is stored in the session under the same key it has in inParam;
	            // under the Servlet API storing null removes the attribute, so an absent parameter
	            // clears an earlier value.
	            session.setAttribute("projectcode",
	                request.getParameter("projectCode"));
	            session.setAttribute("projectname", request.getParameter("projectName"));
	            session.setAttribute("departmentid", request.getParameter("departmentid"));
	            session.setAttribute("departmentname",
	                request.getParameter("departmentName"));
	            session.setAttribute("parentprojectcode",
	                request.getParameter("parentProjectCode"));
	            session.setAttribute("parentprojectname",
	                request.getParameter("parentProjectName"));
	            session.setAttribute("description", request.getParameter("description"));
	            session.setAttribute("startYear", request.getParameter("startYear"));
	            session.setAttribute("type", request.getParameter("type"));
	            session.setAttribute("projectStatus", request.getParameter("projectStatus"));
	            session.setAttribute("projectType", request.getParameter("projectType"));
	            session.setAttribute("haveChild", haveChild);

	            if ((haveChild != null) && !haveChild.equals("undefined"))
	            {
	                session.setAttribute("childStatus",
	                    request.getParameter("childStatus"));
	            }

	            session.setAttribute("isCharac",
	                (request.getParameter("isCharac") == null) ? "" : request.getParameter(
	                    "isCharac"));
	            // Writing the _SUM list back keeps it for the next search; when it was null this
	            // removes the attribute.
	            session.setAttribute("characList_by_searchProject_SUM", charac_by_propId_SUM);
	        }
	        else if ("searchrole".equals(viewtype))
	        {
	            inParam.put("roleuserID", request.getParameter("roleuserID"));
	            session.setAttribute("roleuserID", request.getParameter("roleuserID"));
	        }else if ("searchByFilterid".equals(viewtype))
	        {
	            // A missing searchByFilterid parameter is sent as "0".
	            String filterid =request.getParameter("searchByFilterid");
	            if(filterid==null){
	            	filterid="0";
	            }
	            inParam.put("searchByFilterid", filterid);
	        }

	        inParam.put("viewtype", viewtype);
	        inParam.put("isadd", isadd);
	        // projectid is sent only when non-empty, while the echo at the end needs only
	        // non-null, so an empty projectID reaches the page but not the service.
	        if((!(projectID==null))&&(!(projectID.equals(""))))inParam.put("projectid",projectID);

	        try
	        {
	            CommandResponse cmdRp = tu.doProcess(inParam,
	                    "mainviewRPT", "mainViewService", userInfo);

	            if (cmdRp == null)
	            {
	                request.setAttribute("errorMessage", "没有完成调用");

	                return mapping.findForward("error");
	            }
	            // The exception flag is only examined when the fail flag is false; a set fail flag
	            // goes to the else branch.
	            if (!(cmdRp.getFailFlag())) {
	                if (cmdRp.getIsException()) {
	                    request.setAttribute("errorMessage", "调用异常信息!" +
	                                         cmdRp.getRetMsg());

	                    return mapping.findForward("error");
	                }

                    // With the per-search list gone, the next search falls back to the _SUM list
                    // unless a new per-search list is stored first.
                    session.removeAttribute("characList_by_searchProject");
                    HashMap outParam = cmdRp.getData();

	                // For "tree" only xmlStr is exposed; otherwise the panel, xmlStr, current page
	                // and page total are set, with the total defaulting to "1" when the service
	                // returns none.
	                if (resultType.equals("tree")) {
	                    request.setAttribute("xmlStr", outParam.get("xmlStr"));
	                } else {
	                    request.setAttribute("userpanel", outParam.get("userpanel"));
	                    request.setAttribute("xmlStr", outParam.get("xmlStr"));
	                    request.setAttribute("currentPage", Integer.toString(currentPage));

	                    if (outParam.get("pageTotal") == null)
	                    {
	                        request.setAttribute("pageTotal", "1");
	                    }
	                    else
	                    {
	                        request.setAttribute("pageTotal",
	                            outParam.get("pageTotal").toString());
	                    }
	                }
					// userFilters is set for both result types, before the filter branch.
					request.setAttribute("userFilters", outParam.get("userFilters"));
	                // With isFilter "1" the method returns here, so successMessage and the project
	                // attributes are not set.
	                if(null!=isFilter&&isFilter.equals("1")){
	                	request.setAttribute("objecttype", "1");
	                	request.setAttribute("userFiltersSub", (List)cmdRp.getData().get("userFiltersSub"));
	               return mapping.findForward("getUserFilters");
	                	}

	                // A success message from an earlier action, or a message parameter, is kept
	                // instead of the service's message.
	                if ((request.getAttribute("successMessage") == null)
	                        && (request.getParameter("message") == null)) {
	                    request.setAttribute("successMessage", cmdRp.getRetMsg());
	                }

	                if(null!=projectID){
	                	request.setAttribute("projectID",projectID);
	                	request.setAttribute("typeID",typeID);
	                	request.setAttribute("parentID",parentID);
	                	request.setAttribute("projectName",projectName);
	                }
	                return mapping.findForward("success");
	            }else{
	                request.setAttribute("errorMessage", "调用错误信息!" +
	                                     cmdRp.getRetMsg());

	                return mapping.findForward("error");
	            }
	        }
	        catch (CommandException e)
	        {
	            request.setAttribute("errorMessage", "未知的错误信息!" +
	                                 e.getMessage());

	            return mapping.findForward("error");
	        }
	    }

}
