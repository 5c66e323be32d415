/*
 * Loads one page of a project's change list for a Struts view. It gathers the paging, sorting,
 * filter and search values from the request into a single map, then calls the "getChangeList"
 * operation of "changeService" through TranUtil. The reply's data is copied into request
 * attributes for the chosen forward. The map is filled in one of two ways: single request values
 * for "searchChange" paging, or joined multi-select values for a first search or a filter request.
 * The second way saves its characteristic list in the session, and the first way reads it back. A
 * pageUrl query string is rebuilt from the same criteria so that later pages repeat the search.
 */
package com.galnevia.web.action.wbs.change;

import static com.galnevia.web.action.wbs.change.RequestViewChangeAction.urlParam;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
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
 * Has no fields, so each call builds its own map, TranUtil and UserSort, and nothing is kept
 * between requests except the session attribute written in the multi-select branch.
 */
public class ViewChangeAction extends Action{
	
	/**
	 * 取变更列表
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The session must already hold a UserInfo under "userInfo"; if it does not, userInfo is
		// null and userInfo.getUserID() further down throws.
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// The project id is given to this TranUtil just before doProcess, after the whole map is
		// built.
		TranUtil tran = new TranUtil();
		//项目id
		String projectId = request.getParameter("projectID");
	        HashMap tempMap=new HashMap();
        String searchByFilterid=request.getParameter("searchByFilterid");     
        String budgetType=request.getParameter("budgetType");
        // When no saved filter is named, the value "0" is sent.
        if(searchByFilterid==null)
        {
        	searchByFilterid="0";
        }
        // budgetType is looked up in order: the parameter, then a request attribute set by
        // whatever forwarded here, then the fixed value "7".
        if(budgetType==null){
        	budgetType = (String)request.getAttribute("budgetType");
        }
        if(budgetType==null){
        	budgetType="7";
        }
        tempMap.put("budgetType",budgetType);       
        tempMap.put("searchByFilterid",searchByFilterid);
        // Only isFilter equal to "1" counts as a filter request. The same test chooses the
        // multi-select branch below and the early "getUserFilters" forward.
        if(request.getParameter("isFilter")!=null&&request.getParameter("isFilter").equals("1"))
        {
            tempMap.put("isFilter",request.getParameter("isFilter"));
            tempMap.put("filterid",request.getParameter("filterid"));
            tempMap.put("filtername",request.getParameter("filtername"));
            tempMap.put("filterdescription",request.getParameter("filterdescription"));
        }


		String currentPage = request.getParameter("currentPage");

		// currentPage falls back to a request attribute. If it is still null, or is the literal
		// text "null", it becomes "1".
		if (currentPage == null) {
			currentPage = (String) request.getAttribute("currentPage");
		}
		// The page size is fixed at 20 rows and is echoed back to the view as the "pageSize"
		// attribute.
		String pageSize = "20";
		if (currentPage == null || currentPage.equals("null")) {
			 currentPage = "1";
		}
		

		  UserSort userSort=new UserSort();
	      String objectType="21";
	      // UserSort receives the request and the same map, with object type "21". The view later
	      // gets that same "21" as objecttype or objectType.
	      userSort.request4Sort(request,tempMap,objectType);
		tempMap.put("currentPage", String.valueOf(currentPage));
		tempMap.put("pageSize", String.valueOf(pageSize));

		// projectId has no default. If both the parameter and the attribute are missing,
		// Integer.parseInt(null) below throws NumberFormatException, which the CommandException
		// handler does not catch.
		if (projectId == null) {
			projectId = (String) request.getAttribute("projectID");
		}	
		String viewtype = request.getParameter("viewType");
		String pageUrl = "";
		// A missing viewType is turned into "" so that the equals calls below cannot meet a null.
		if (viewtype == null) {
			viewtype = "";
		}
		tempMap.put("projectID", projectId);
		tempMap.put("userID", userInfo.getUserID());
		tempMap.put("viewType", viewtype);

		 // The first branch runs for any viewType except "searchChangefirst", but only on a
		 // non-filter request. Inside it, only "searchChange" adds criteria, so a plain "" view
		 // leaves the criteria keys unset and pageUrl empty.
		 if (!viewtype.equals("searchChangefirst")
				 && (request.getParameter("isFilter")==null || !request.getParameter("isFilter").equals("1")))
		 {
		  // Each criterion is read with getParameter, so only the first value of a repeated
		  // parameter is kept. This matches the comma-joined single values that the multi-select
		  // branch writes into pageUrl.
		  if(viewtype.equals("searchChange"))
		  {
			//变更查询的传入的参数全部保存在map中		 
		        tempMap.put("changeNumber", request.getParameter("changeNumber"));
		        tempMap.put("changeName", request.getParameter("changeName"));
		        tempMap.put("changeReason", request.getParameter("changeReason"));
		        tempMap.put("status", request.getParameter("status"));
		        tempMap.put("seriousrank", request.getParameter("seriousrank"));
		        tempMap.put("changepriority", request.getParameter("changepriority"));
		        tempMap.put("principalName", request.getParameter("principalName"));		        
		        tempMap.put("fileflag", request.getParameter("fileflag"));
		        tempMap.put("planstartdate", request.getParameter("planstartdate"));
		        tempMap.put("planenddate", request.getParameter("planenddate"));
		        tempMap.put("planWorkLoad", request.getParameter("planWorkLoad"));
		        tempMap.put("date3", request.getParameter("date3"));
		        tempMap.put("date4", request.getParameter("date4"));
		        tempMap.put("date5", request.getParameter("date5"));		        
		        tempMap.put("date6", request.getParameter("date6"));
		        tempMap.put("date9", request.getParameter("date9"));
		        tempMap.put("date10", request.getParameter("date10"));
		        tempMap.put("date11", request.getParameter("date11"));
		        tempMap.put("date12", request.getParameter("date12"));
		        tempMap.put("grpname", request.getParameter("grpname"));
		        tempMap.put("ownerName", request.getParameter("ownerName"));
		        tempMap.put("departmentName", request.getParameter("departmentName"));
		        tempMap.put("identifyPersonName", request.getParameter("identifyPersonName"));
		        tempMap.put("identifyDate", request.getParameter("identifyDate"));
		        tempMap.put("modifyPersonName", request.getParameter("modifyPersonName"));
		        tempMap.put("modifyDate",request.getParameter("modifyDate"));
		       
		        
				//判断是否是精细查询对象
				String isCharactString_search =request.getParameter("isCharac")==null?"":request.getParameter("isCharac");
				// A missing isCharac is stored as "" rather than null.
				tempMap.put("isCharac", isCharactString_search);
				// The list is the one saved by an earlier first search or filter request; it is
				// null if no such request happened in this session.
				List characListBySearch = (List) session.getAttribute("characList_by_searchProject");
				tempMap.put("characList", characListBySearch);
				 

		        // pageUrl is built link by link in the same order as the map keys, each value
		        // passed through urlParam. The pairs are joined with the full-width ＆ character,
		        // not the ASCII ampersand.
		        String pageUrl_title1 = "changeNumber="+urlParam(request, request.getParameter("changeNumber"));
		        String pageUrl_title2 = pageUrl_title1 + "＆changeName="+urlParam(request, request.getParameter("changeName"));
		        String pageUrl_title3 = pageUrl_title2 + "＆changeReason="+urlParam(request, request.getParameter("changeReason"));
		        String pageUrl_title4 = pageUrl_title3 + "＆status="+urlParam(request, request.getParameter("status"));
		        String pageUrl_title5 = pageUrl_title4 + "＆seriousrank="+urlParam(request, request.getParameter("seriousrank"));
		        String pageUrl_title6 = pageUrl_title5 + "＆changepriority="+urlParam(request, request.getParameter("changepriority"));
		        String pageUrl_title7 = pageUrl_title6 + "＆principalName="+urlParam(request, request.getParameter("principalName"));		        
		        String pageUrl_title8 = pageUrl_title7 + "＆fileflag="+urlParam(request, request.getParameter("fileflag"));
		        String pageUrl_title9 = pageUrl_title8 + "＆planstartdate="+urlParam(request, request.getParameter("planstartdate"));
		        String pageUrl_title10 = pageUrl_title9 + "＆planenddate="+urlParam(request, request.getParameter("planenddate"));
		        String pageUrl_title11 = pageUrl_title10 + "＆planWorkLoad="+urlParam(request, request.getParameter("planWorkLoad"));
		        String pageUrl_title12 = pageUrl_title11 + "＆date3="+urlParam(request, request.getParameter("date3"));
		        String pageUrl_title13 = pageUrl_title12 + "＆date4="+urlParam(request, request.getParameter("date4"));
		        String pageUrl_title14 = pageUrl_title13 + "＆date5="+urlParam(request, request.getParameter("date5"));		        
		        String pageUrl_title15 = pageUrl_title14 + "＆date6="+urlParam(request, request.getParameter("date6"));
		        String pageUrl_title16 = pageUrl_title15 + "＆date9="+urlParam(request, request.getParameter("date9"));
		        String pageUrl_title17 = pageUrl_title16 + "＆date10="+urlParam(request, request.getParameter("date10"));
		        String pageUrl_title18 = pageUrl_title17 + "＆date11="+urlParam(request, request.getParameter("date11"));
		        String pageUrl_title19 = pageUrl_title18 + "＆date12="+urlParam(request, request.getParameter("date12"));
		        String pageUrl_title20 = pageUrl_title19 + "＆grpname="+urlParam(request, request.getParameter("grpname"));
		        String pageUrl_title21 = pageUrl_title20 + "＆ownerName="+urlParam(request, request.getParameter("ownerName"));
		        String pageUrl_title22 = pageUrl_title21 + "＆departmentName="+urlParam(request, request.getParameter("departmentName"));		        
		        String pageUrl_title23 = pageUrl_title22 + "＆identifyPersonName="+urlParam(request, request.getParameter("identifyPersonName"));
		        String pageUrl_title24 = pageUrl_title23 + "＆identifyDate="+urlParam(request, request.getParameter("identifyDate"));
		        String pageUrl_title25 = pageUrl_title24 + "＆modifyPersonName="+urlParam(request, request.getParameter("modifyPersonName"));
		        String pageUrl_title26 = pageUrl_title25 + "＆modifyDate="+urlParam(request, request.getParameter("modifyDate"));
		       // Unlike the other values, isCharac is appended as is, without urlParam.
		       pageUrl = pageUrl_title26 + "＆isCharac=" + (request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
		   
		  }
		 }
		 //viewtype为searchChangefirst或过滤器请求时，从多选参数中取查询条件
		 else {
		        tempMap.put("changeNumber", request.getParameter("changeNumber"));
		        tempMap.put("changeName", request.getParameter("changeName"));
		        //变更原因
		        String changereason[] = request.getParameterValues("changeReason");
		        String changeReason="";
		        if(changereason!=null){
		           for(int i=0;i<changereason.length;i++)
		           {
		               if(changeReason.equals(""))
		               {
		                   changeReason = changereason[i];
		               }else
		               {
	                       changeReason+= ","+changereason[i];
		               }
		           }
		        }
		        // The joined list goes under the same key that the single-value branch uses, so
		        // the service sees one comma-separated string either way.
		        tempMap.put("changeReason", changeReason);
		        //变更状态
		        String changestatus[] = request.getParameterValues("changeStatus");
	        	String changeStatus="";
	            if(changestatus!=null){	            	
	                for(int i=0;i<changestatus.length;i++)
	                {
	                    if(changeStatus.equals(""))
	                    {
	                    	changeStatus = changestatus[i];
	                    }else
	                    {
		                    changeStatus+= ","+changestatus[i];
	                    }
	                }
	            }	            
	            tempMap.put("status", changeStatus);
	            //严重等级
	            String serious[] = request.getParameterValues("severity"); 
	        	String seriousRank="";
	            if(serious!=null){
	            	for(int i=0;i<serious.length;i++){
	            		if(seriousRank.equals("")){
	            			seriousRank = serious[i];
	            		}else{
	            			seriousRank+= ","+serious[i];
	            		}
	            	}
	            	
	            }	            
	            tempMap.put("seriousrank", seriousRank);
	            //优先级
	            String changePriority[] = request.getParameterValues("changepriority");
	        	String changepriority="";
	            if(changePriority!=null){
	            	
	                for(int i=0;i<changePriority.length;i++)
	                {
	                    if(changepriority.equals(""))
	                    {
	                    	changepriority = changePriority[i];
	                    }else
	                    {
		                    changepriority+= ","+changePriority[i];
	                    }
	                }
	            }
        		
	            tempMap.put("changepriority", changepriority);
		        tempMap.put("grpname", request.getParameter("grpname"));
		        tempMap.put("ownerName", request.getParameter("ownerName"));
		        tempMap.put("departmentName", request.getParameter("departmentName"));
		        tempMap.put("principalName", request.getParameter("principalName"));		        
		        tempMap.put("fileflag", request.getParameter("fileflag"));
		        tempMap.put("planstartdate", request.getParameter("planstartdate"));
		        tempMap.put("planenddate", request.getParameter("planenddate"));
		        tempMap.put("planWorkLoad", request.getParameter("planWorkLoad"));
		        tempMap.put("date3", request.getParameter("date3"));
		        tempMap.put("date4", request.getParameter("date4"));
		        tempMap.put("date5", request.getParameter("date5"));		        
		        tempMap.put("date6", request.getParameter("date6"));
		        tempMap.put("date9", request.getParameter("date9"));
		        tempMap.put("date10", request.getParameter("date10"));
		        tempMap.put("date11", request.getParameter("date11"));
		        tempMap.put("date12", request.getParameter("date12"));
		        tempMap.put("identifyPersonName", request.getParameter("identifyPersonName"));
		        tempMap.put("identifyDate", request.getParameter("identifyDate"));
		        tempMap.put("modifyPersonName", request.getParameter("modifyPersonName"));
		        tempMap.put("modifyDate",request.getParameter("modifyDate"));
		        
		        //判断是否是精细查询对象		        
				String isCharactString =request.getParameter("isCharac")==null?"":request.getParameter("isCharac");
				tempMap.put("isCharac", isCharactString);
				
		        // The characteristic list is rebuilt from the current request and saved in the
		        // session. Later searchChange page requests read it back from there because they
		        // do not resend it.
		        List characList = ObjectCharac.getCharacListFromRequest(request,userInfo);

				session.setAttribute("characList_by_searchProject", characList);
				tempMap.put("characList", characList);
				 
				 
		        String pageUrl_title1 = "changeNumber="+urlParam(request, request.getParameter("changeNumber"));
		        String pageUrl_title2 = pageUrl_title1 + "＆changeName="+urlParam(request, request.getParameter("changeName"));
		        // For the four multi-select fields, pageUrl carries the joined strings under the
		        // single-value names changeReason, status, seriousrank and changepriority. A
		        // follow-up searchChange request therefore reads, for example, "1,3" back as one
		        // status value.
		        String pageUrl_title3 = pageUrl_title2 + "＆changeReason="+urlParam(request, changeReason);
		        String pageUrl_title4 = pageUrl_title3 + "＆status="+urlParam(request, changeStatus);
		        String pageUrl_title5 = pageUrl_title4 + "＆seriousrank="+urlParam(request, seriousRank);
		        String pageUrl_title6 = pageUrl_title5 + "＆changepriority="+urlParam(request, changepriority);
		        String pageUrl_title7 = pageUrl_title6 + "＆principalName="+urlParam(request, request.getParameter("principalName"));		        
		        String pageUrl_title8 = pageUrl_title7 + "＆fileflag="+urlParam(request, request.getParameter("fileflag"));
		        String pageUrl_title9 = pageUrl_title8 + "＆planstartdate="+urlParam(request, request.getParameter("planstartdate"));
		        String pageUrl_title10 = pageUrl_title9 + "＆planenddate="+urlParam(request, request.getParameter("planenddate"));
		        String pageUrl_title11 = pageUrl_title10 + "＆planWorkLoad="+urlParam(request, request.getParameter("planWorkLoad"));
		        String pageUrl_title12 = pageUrl_title11 + "＆date3="+urlParam(request, request.getParameter("date3"));
		        String pageUrl_title13 = pageUrl_title12 + "＆date4="+urlParam(request, request.getParameter("date4"));
		        String pageUrl_title14 = pageUrl_title13 + "＆date5="+urlParam(request, request.getParameter("date5"));		        
		        String pageUrl_title15 = pageUrl_title14 + "＆date6="+urlParam(request, request.getParameter("date6"));
		        String pageUrl_title16 = pageUrl_title15 + "＆date9="+urlParam(request, request.getParameter("date9"));
		        String pageUrl_title17 = pageUrl_title16 + "＆date10="+urlParam(request, request.getParameter("date10"));
		        String pageUrl_title18 = pageUrl_title17 + "＆date11="+urlParam(request, request.getParameter("date11"));
		        String pageUrl_title19 = pageUrl_title18 + "＆date12="+urlParam(request, request.getParameter("date12"));
		        String pageUrl_title20 = pageUrl_title19 + "＆grpname="+urlParam(request, request.getParameter("grpname"));
		        String pageUrl_title21 = pageUrl_title20 + "＆ownerName="+urlParam(request, request.getParameter("ownerName"));
		        String pageUrl_title22 = pageUrl_title21 + "＆departmentName="+urlParam(request, request.getParameter("departmentName"));		        
		        String pageUrl_title23 = pageUrl_title22 + "＆identifyPersonName="+urlParam(request, request.getParameter("identifyPersonName"));
		        String pageUrl_title24 = pageUrl_title23 + "＆identifyDate="+urlParam(request, request.getParameter("identifyDate"));
		        String pageUrl_title25 = pageUrl_title24 + "＆modifyPersonName="+urlParam(request, request.getParameter("modifyPersonName"));
		        String pageUrl_title26 = pageUrl_title25 + "＆modifyDate="+urlParam(request, request.getParameter("modifyDate"));
		        // Built the same way as in the other branch, so both branches give the view the
		        // same parameter list in the same order.
		        pageUrl = pageUrl_title26 + "＆isCharac=" + (request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
		 }
		
		// Must be numeric; any other text throws NumberFormatException outside the try block.
		tran.setProjectId(Integer.parseInt(projectId));
		try {
			//调用变更服务取变更列表
			CommandResponse commandResponse = tran.doProcess(tempMap, "getChangeList", "changeService", userInfo);
            // The checks run in order: a null reply, then the fail flag, then the exception flag.
            // Each one forwards to "error" with its own message, and nothing from the reply is
            // used.
            if (commandResponse == null) {
        		request.setAttribute("errorMessage", "没有完成调用");
        		return mapping.findForward("error");
            }
            if (commandResponse.getFailFlag()) {
        		request.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
        		return mapping.findForward("error");
        	}
            if (commandResponse.getIsException()) {
        		request.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
        		return mapping.findForward("error");
        	}
            //以下代码获取业务返回的数据
            HashMap data = commandResponse.getData();
            // userFilters is set before the filter check, so both the "getUserFilters" and the
            // "success" views receive it.
            request.setAttribute("userFilters",(List)commandResponse.getData().get("userFilters"));
            // A filter request stops here with objecttype and userFiltersSub, and none of the list
            // attributes below are set.
            if(request.getParameter("isFilter")!=null&&request.getParameter("isFilter").equals("1"))
            {
                request.setAttribute("objecttype","21");
                request.setAttribute("userFiltersSub",(List)commandResponse.getData().get("userFiltersSub"));
                return mapping.findForward("getUserFilters");    

            }
    		// budgetType comes from the service reply, not from the locally resolved value.
    		request.setAttribute("budgetType", (String) data.get("budgetType"));
    		request.setAttribute("objectType","21");
    		// The list page always gets isFilter "1", whatever the request carried.
    		request.setAttribute("isFilter","1");
    		request.setAttribute("changeList", (ArrayList) data.get("changeList"));
    		request.setAttribute("userpanel",(Userpanel) data.get("userpanel"));
    		// pageTotal is passed through from the service as a String; it is not computed here.
    		request.setAttribute("pageTotal", (String) data.get("pageTotal"));
    		request.setAttribute("pageSize", pageSize);
    		// This is the resolved page number, so a missing or "null" request value shows as "1".
    		request.setAttribute("currentPage", String.valueOf(currentPage));
			request.setAttribute("fromType", "project");
			// An empty viewType stays empty; any other value, including "searchChangefirst", is
			// sent back as "searchChange". The next page request therefore takes the single-value
			// branch and reads its criteria from pageUrl.
			if(viewtype.equals("")){
				request.setAttribute("viewType", viewtype);	
			} else {
				request.setAttribute("viewType", "searchChange");
			}
			// The service message becomes the success message only when an earlier action has not
			// already set one and no "message" parameter was sent.
			if (request.getAttribute("successMessage") == null
					&& request.getParameter("message") == null) {
				request.setAttribute("successMessage", commandResponse
						.getRetMsg());
			}
			// The boolean display flag is sent to the view as the text "true" or "false".
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));
			request.setAttribute("pageUrl", pageUrl);
			// The service's permission flags, status and type lists and DemandAccess are copied
			// through by casting, with no checks.
			request.setAttribute("newDisplayFlag", (String) data.get("newDisplayFlag"));
			request.setAttribute("delDisplayFlag", (String) data.get("delDisplayFlag"));
			request.setAttribute("seeDisplayFlag", (String) data.get("seeDisplayFlag"));
			request.setAttribute("statlist", (ArrayList) data.get("statlist"));
			request.setAttribute("typelist", (ArrayList) data.get("typelist"));
			request.setAttribute("demandAccess", (DemandAccess) data.get("demandAccess"));

		} catch (CommandException e) {
    		request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
    		return mapping.findForward("error");
		}

		// The "success" forward is reached only after all list attributes have been set.
		return mapping.findForward("success");
	}	

}
