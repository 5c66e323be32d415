/*
 * Struts action that builds a risk query from the request, calls "riskService" through TranUtil
 * and forwards to a list view. viewType chooses the mode: "searchRiskfirst" and "updateFilter"
 * read the filter criteria and store the characteristic conditions in the session. "searchRisk"
 * reads the same criteria but reuses the session's conditions, so it depends on an earlier filter
 * request in the same session. "searchByFilterid", the default, sends only a saved filter id. The
 * two criteria modes also render the map as "pageUrl". A successful call forwards to
 * "getUserFilters" when isFilter is "1" outside "searchByFilterid", otherwise to
 * "riskList4Search".
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * 进入项目风险管理的查询风险列表 
 * 
 */

public class ViewRiskAction extends Action{
	
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		TranUtil tranUtil = new TranUtil();
		// Fixed at 1 in this method, so every later test of isInitiation != 0 takes the
		// risk-management branch.
		int isInitiation=1;// 0:干系人进入的风险识别(项目始动阶段),1:项目风险管理(项目执行阶段)
		//获取“规格”									
		String viewType = request.getParameter("viewType");
		// A missing or blank viewType falls back to searching by a saved filter id.
		if((viewType==null) || viewType.trim().equals("")){viewType="searchByFilterid";}
		//获取当前页码
		String currentPage_str = request.getParameter("currentPage");
		int currentPage = 1;
		// A non-numeric page such as "abc" becomes 1, and the next line turns "0" or "-3" into 1,
		// so the page is always at least 1.
		if(currentPage_str != null){ try { currentPage = Integer.parseInt(currentPage_str); } catch(NumberFormatException e) { currentPage = 1; } }
		if(currentPage <= 0){ currentPage = 1; }
		//获取每页的条数
		String pageSize_str = request.getParameter("pageSize");
		// Both arms give 19, so the default size is 19 whatever isInitiation holds.
		int pageSize = (isInitiation==0) ? 19 : 19;
		// An unparsable size is set to 0 so the next line resets it to 19; e.g. "x" becomes 0 and
		// then 19, while "25" stays 25.
		if(pageSize_str!= null){ try { pageSize = Integer.parseInt(pageSize_str); } catch(NumberFormatException e) { pageSize = 0; } }
		if(pageSize <= 0){ pageSize = (isInitiation==0) ? 19 : 19; }
		//获取projectid
        String strProjectId = request.getParameter("projectid"); 		
        // Only all-digit ids pass and anything else becomes "0"; a digit string beyond int range
        // still reaches parseInt below, which then throws NumberFormatException.
        if(strProjectId == null || !strProjectId.matches("\\d+")) {
        	strProjectId = "0";
        }
        
		// The map carries String values plus a List under "characList"; it is the service input
		// and, in the two criteria modes, also the source of pageUrl.
		HashMap map = new HashMap();
		map.put("projectid",strProjectId);
		map.put("currentPage",String.valueOf(currentPage));
		map.put("pageSize",String.valueOf(pageSize));
		// The project id is set on tranUtil before doProcess runs.
		tranUtil.setProjectId(Integer.parseInt(strProjectId));
		 //调用发放风险流程/////////////////////////////////
		 String methodName = "";
		 // typeID "0" selects getRiskofPjCb; any other value, or no typeID, selects getRisk.
		 if("0".equals(request.getParameter("typeID")))
			 methodName = "getRiskofPjCb";
		 else methodName = "getRisk"; 
		 
		 // isFilter is read once and used twice: sent with updateFilter requests, and tested after
		 // the call to pick the forward.
		 String isFilter = request.getParameter("isFilter");	 //<!--是否进入过滤器-->

		 String strTempTitle_tt = "";
		 //viewType为searchRisk表示查找，searchRiskfirst或updateFilter表示过滤器过滤
		 //viewType==searchByFilterid表示选择预设规格（已经存在的一些规格） 
			map.put("viewType", viewType);												
			// Both filter modes collect the same criteria; only updateFilter also sends the
			// filter's metadata.
			if(viewType.equals("searchRiskfirst") || viewType.equals("updateFilter")){
				//过滤器过滤-----------------------------------------------------------
				//获取“风险名称”									
				 String title = request.getParameter("title");				 
					map.put("title",title);//项目名称/标题
					
					
					// Multi-valued parameters are joined with commas, e.g. riskType=2 and
					// riskType=5 give "2,5"; an absent parameter gives "".
					String riskType = this.array2String(request.getParameterValues("riskType"));
					map.put("riskType",riskType);//风险类型
					
					
				 //获取“影响”									
				String effect = this.array2String(request.getParameterValues("effect"));

				map.put("effect",effect);//获取“影响”				

					
				String timeFrameWork = this.array2String(request.getParameterValues("timeFrameWork"));
				map.put("timeFrameWork", timeFrameWork);//风险时间frame
				 
					 //获取“策略”									
					String dealstrategy = this.array2String(request.getParameterValues("dealstrategy"));

					map.put("dealstrategy",dealstrategy);
				
				 //获取“状态”									
				String riskstateid = this.array2String(request.getParameterValues("riskstateid"));
				map.put("riskstateid",riskstateid);//获取“状态”	
				
				
				 //获取“识别人”									
				String identifyperson = request.getParameter("identifyperson");
				map.put("identifyperson",identifyperson);
								

					
				String identifyDate = request.getParameter("identifyDate");
				map.put("identifyDate", identifyDate);			
				
				map.put("modifyPersonName", request.getParameter("modifyPersonName"));
				map.put("modifyDate", request.getParameter("modifyDate"));
				map.put("date1", request.getParameter("date1"));
				map.put("date2", request.getParameter("date2"));
				map.put("date3", request.getParameter("date3"));
				map.put("date4", request.getParameter("date4"));
				map.put("date5", request.getParameter("date5"));
				map.put("date6", request.getParameter("date6"));
				map.put("username", request.getParameter("username"));
				map.put("closedPersonName", request.getParameter("closedPersonName"));
				map.put("closedDate", request.getParameter("closedDate"));
				
				// isCharac is stored as "" when absent, whereas the other single parameters keep
				// null.
				map.put("isCharac",(request.getParameter("isCharac")==null?"":request.getParameter("isCharac")));
				
				// Only updateFilter sends isFilter and the filter name, id and description.
				if(viewType.equals("updateFilter")){
					map.put("isFilter", isFilter);
					map.put("filtername", request.getParameter("filtername"));
					map.put("filterid", request.getParameter("filterid"));
					map.put("filterdescription", request.getParameter("filterdescription"));
				}
				
				//从请求中取特征条件，并保存到session供查找时使用
				List characList_by_searchProject=ObjectCharac.getCharacListFromRequest(request, userInfo);
				// Stored in the session so a later searchRisk request can reuse the conditions
				// without resubmitting them.
				session.setAttribute("characList_by_searchProject", characList_by_searchProject);
				// The list is also written into pageUrl, through its toString value.
				map.put("characList",characList_by_searchProject);
				 
				//流程参数
				request.setAttribute("pageUrl", this.map2QueryString(map));
			}			
			else if(viewType.equals("searchRisk")){
				//查找-----------------------------------------------------------------
				//获取“风险名称”									
				String title_R = request.getParameter("title");
				// searchRisk reads the same criteria as the filter modes but sends no filter
				// metadata and leaves the session list unchanged.
				map.put("title",title_R);
				
				 //获取“风险类型”									
				String riskType_R = this.array2String(request.getParameterValues("riskType"));
				map.put("riskType",riskType_R);
				
			 
				 //获取“影响”									
				String effect_R = this.array2String(request.getParameterValues("effect")); 
				map.put("effect",effect_R);
				 
				 //获取“frame”										
				String timeFrameWork_R = this.array2String(request.getParameterValues("timeFrameWork"));
				map.put("timeFrameWork", timeFrameWork_R);
				 
				 //获取“策略”										
				String dealstrategy_R = this.array2String(request.getParameterValues("dealstrategy"));
				map.put("dealstrategy",dealstrategy_R);				
				
				 //获取“状态”									
				String riskstateid_R = this.array2String(request.getParameterValues("riskstateid"));
				map.put("riskstateid",riskstateid_R);
				
					 //获取“识别人”									
					String identifyperson_R = request.getParameter("identifyperson");
					map.put("identifyperson",identifyperson_R);
					
					String identifyDate_R = request.getParameter("identifyDate");
					map.put("identifyDate", identifyDate_R);
					
					map.put("modifyPersonName", request.getParameter("modifyPersonName"));
					map.put("modifyDate", request.getParameter("modifyDate"));
					map.put("date1", request.getParameter("date1"));
					map.put("date2", request.getParameter("date2"));
					map.put("date3", request.getParameter("date3"));
					map.put("date4", request.getParameter("date4"));
					map.put("date5", request.getParameter("date5"));
					map.put("date6", request.getParameter("date6"));
					
					map.put("username", request.getParameter("username"));
					map.put("closedPersonName", request.getParameter("closedPersonName"));
					map.put("closedDate", request.getParameter("closedDate"));
				
					map.put("isCharac",(request.getParameter("isCharac")==null?"":request.getParameter("isCharac")));
					// Comes from the session; null if no filter-mode request has run earlier in
					// this session.
					map.put("characList",session.getAttribute("characList_by_searchProject"));
					 
							 
				//流程参数
				request.setAttribute("pageUrl", this.map2QueryString(map));								 
			}
			else if(viewType.equals("searchByFilterid")){
				//搜索已保存的规格-----------------------------------------------------								
					String searchByFilterid =  request.getParameter("searchByFilterid");
					// A missing id is sent as "0"; this mode sets no pageUrl attribute.
					map.put("searchByFilterid",(searchByFilterid==null?"0":searchByFilterid));
			}
		
		try {
			CommandResponse commandResponse = tranUtil.doProcess(map, methodName, "riskService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断调用是否异常 ///////////////////////
				if (commandResponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				if (commandResponse.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				//正确返回数据／／／／／／／／／／
				HashMap in = commandResponse.getData();
				// Set before the isFilter test so that the getUserFilters view also receives it;
				// it reads the same data map as in.
				request.setAttribute("userFilters", commandResponse.getData().get("userFilters")); 
				if( (isInitiation!=0) ){//是风险管理
					// With isFilter "1" in a criteria mode, the list attributes below are skipped
					// and the filter view gets objecttype "11".
					if(isFilter!=null&&isFilter.equals("1")&&!viewType.equals("searchByFilterid")){
						request.setAttribute("isFilter", isFilter);
						request.setAttribute("objecttype", "11");//表示risk
						return mapping.findForward("getUserFilters");
					}
				}		  
				
				// riskList must be an ArrayList and totalPage and newDisplayFlag Strings, or these
				// casts throw ClassCastException, which is not caught.
				request.setAttribute("riskList", (ArrayList)in.get("riskList"));
				request.setAttribute("newDisplayFlag",(String)in.get("newDisplayFlag"));//展现角色标示
				request.setAttribute("totalPage",(String)in.get("totalPage"));
				// This echoes the normalized page, so a request for "-3" is shown as page "1".
				request.setAttribute("currentPage",String.valueOf(currentPage));
				request.setAttribute("viewType",viewType);
				request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
				// The service's return message is exposed even on success.
				request.setAttribute("successMessage", commandResponse.getRetMsg());
				// Because isInitiation is 1, this returns riskList4Search.
				if( (isInitiation!=0)){//是风险管理
					return mapping.findForward("riskList4Search");
				}			 
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
	
	
	/**
	 * Appends a comma only after the trimmed buffer is non-blank, so blank leading elements add no
	 * comma: ["", "a"] gives "a", while [" ", "a"] gives " a"; null or empty input gives "".
	 */
	private String array2String(String[] arr){
		StringBuffer sb = new StringBuffer();	
		if(arr != null && arr.length > 0){		
			for(int i=0;i<arr.length;i++){			
				if(sb.toString().trim().equals("")){				
					sb.append(arr[i]);			
				}else{				
					sb.append(",").append(arr[i]);			
				}		
			}	
		}	
		return sb.toString();
	}
	
	/**
	 * Joins entries as key=value with a full-width "＆" between them; null values are written as
	 * empty, values are not URL-encoded, and the order follows HashMap iteration rather than
	 * insertion.
	 */
	private String map2QueryString(Map map){
		StringBuffer sb = new StringBuffer();
		Set mapSet = map.entrySet();
		for(Iterator it = mapSet.iterator(); it.hasNext();){
			Map.Entry entry = (Map.Entry)it.next();
			// The first entry is detected by a blank buffer; keys are non-empty, so after one
			// entry every later one gets a separator.
			if(sb.toString().trim().equals("")){
				sb.append(entry.getKey()).append("=").append( (entry.getValue()==null)?"":entry.getValue() );
			}else{
				sb.append("＆").append(entry.getKey()).append("=").append( (entry.getValue()==null)?"":entry.getValue() );
			}
		}
		return sb.toString();
	}

}
