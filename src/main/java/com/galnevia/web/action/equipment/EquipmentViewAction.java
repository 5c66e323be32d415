/*
 * Builds a paged, sortable and optionally filtered query for the equipment in one group. It runs
 * the query as the "getequipmentList" command of "equipmentService" through TranUtil, then copies
 * the returned list and paging data into request attributes for the "success" view. The group ID
 * and current page come from request parameters first and fall back to request attributes, so the
 * action works both when called directly and when another action forwards to it after setting
 * those attributes. Search filters are added only when viewType is "searchEquipment". A null,
 * failed or exceptional response, or a CommandException, goes to "error" with an errorMessage
 * attribute.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 查询设备清单Action类
 */

public class EquipmentViewAction extends Action{
	
        @Override
        public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
	        // The session must hold a UserInfo under "userInfo", because its user ID is read below
	        // without a null check.
	        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
	        TranUtil tranUtil = new TranUtil();
						    					
			/* ======================================================================
			 * 设置性质查询条件
			 * ====================================================================== */		
			HashMap paramMap = new HashMap();									
			// A request parameter wins over a request attribute of the same name; if both are
			// absent the ID stays null and is still sent to the command.
			String equipmentgroupID = request.getParameter("equipmentgroupID")==null?(String)request.getAttribute("equipmentgroupID"):request.getParameter("equipmentgroupID");		
			String currentPage= request.getParameter("currentPage")==null?(String)request.getAttribute("currentPage"):request.getParameter("currentPage");
			// Null, the literal text "null" and "0" all become page "1"; for example "0" gives "1"
			// while "3" stays "3". Other text passes through unchecked.
			currentPage = (currentPage == null || currentPage.equals("null") || currentPage.equals("0")) ? "1" : currentPage;										
			// The page size is fixed at 20 and is also echoed to the view as pageSize.
			String pageSize = "20";
			
			// The same code feeds the sort lookup and is exposed to the view as the objectType
			// attribute.
			String queryType = "122";
			
			
			UserSort  usersort = new UserSort();		
			// Sort conditions go into paramMap before the other keys, so any key written later
			// with the same name replaces the sort value.
			usersort.request4Sort(request, paramMap,queryType);     //排序条件
			
			
			paramMap.put("currentPage",String.valueOf(currentPage));
			paramMap.put("pageSize",String.valueOf(pageSize));
			String viewType = request.getParameter("viewType");
			// Turning null into "" keeps both the map entry and the attribute echoed to the view
			// non-null.
			viewType = viewType == null ? "" : viewType;
			if(viewType!=null&&viewType.equals("searchEquipment")){
				String equipmentcode = request.getParameter("equipmentcode");    //设备编号
				String equipmentname = request.getParameter("equipmentname");    //设备名称
			    String managerflag = request.getParameter("managerflag");		 //是否贵重
			    String equipmenttype = request.getParameter("equipmenttype");	 //设备类型
				String equipmentmodel = request.getParameter("equipmentmodel"); //设备型号
				String departmentID = request.getParameter("departmentID");	//部门
				String repeat = request.getParameter("repeat");
				String fileflag = request.getParameter("fileflag");			
				
				//性质过滤
				String isCharac = request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac");
				// Without a depIDs parameter the filter defaults to "0"; without isCharac it
				// defaults to "".
				String depIDs = request.getParameter("depIDs") == null ? "0" : request.getParameter("depIDs");
				paramMap.put("isCharac", isCharac);
				paramMap.put("depIDs", depIDs);

				ArrayList characLists = (ArrayList) ObjectCharac.getCharacListFromRequest(request ,userInfo);
				paramMap.put("characList",characLists);	
				// Search fields go in as received, so an absent field is stored as null.
				paramMap.put("equipmentcode",equipmentcode);
				paramMap.put("equipmentname",equipmentname);
				paramMap.put("equipmenttype",equipmenttype);
				paramMap.put("equipmentmodel",equipmentmodel);
				paramMap.put("managerflag",managerflag);
				paramMap.put("repeat",repeat);	
				paramMap.put("fileflag", fileflag);	
				paramMap.put("departmentID", departmentID);
			}
			paramMap.put("userID",userInfo.getUserID());	//查询用户有权限的设备组
			paramMap.put("equipmentgroupID",equipmentgroupID);
			paramMap.put("viewType",viewType);
			try{
				CommandResponse resp = tranUtil.doProcess(paramMap, "getequipmentList","equipmentService",userInfo);
				// The checks run in this order: no response, fail flag, exception flag; only a
				// response that passes all three reaches the success branch.
				if(resp == null){
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}else if(resp.getFailFlag()){
					request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
					return mapping.findForward("error");
				}else if(resp.getIsException()){
					request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
					return mapping.findForward("error");
				}else{
					HashMap respMap = resp.getData();
					request.setAttribute("equipmentList", (ArrayList) respMap.get("equipmentList"));//设备列表
					request.setAttribute("displayFlag", (String) respMap.get("displayFlag") );
					request.setAttribute("displayFlag1", (String) respMap.get("displayFlag1") );
					request.setAttribute("equipmentgroupID",equipmentgroupID);
					request.setAttribute("objectType","122");
					request.setAttribute("userpanel", (Userpanel) respMap.get("userpanel"));

					request.setAttribute("pageTotal",(String)respMap.get("pageTotal"));	
					request.setAttribute("pageSize",pageSize);
					Integer.parseInt((String)respMap.get("pageTotal"));
					request.setAttribute("currentPage",String.valueOf(currentPage));
					request.setAttribute("viewType",viewType);		
					// A successMessage already set by an earlier action in the same request, or a
					// message request parameter, takes precedence over the command's return
					// message.
					if ((request.getAttribute("successMessage") == null) && (request.getParameter("message") == null)){
						request.setAttribute("successMessage", resp.getRetMsg());
					}
					return mapping.findForward("success");
				}
			 }catch(CommandException ex){
			  	// A CommandException from the call is shown with a generic prefix followed by the
			  	// exception's own message.
			  	request.setAttribute("errorMessage","未知的错误信息!" +  ex.getMessage()  );
			  	return mapping.findForward("error");						
			 }
		}
}
