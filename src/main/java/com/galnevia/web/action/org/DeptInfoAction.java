/*
 * Loads the data for one department's detail tab; the department ID arrives in the workItemID
 * parameter. Request parameters are echoed into request attributes for the page and packed into a
 * map for the getDept command on deptService. The response data supplies the role list, form data,
 * field configuration, display flag and access list, and each is copied to a request attribute.
 * When fromType is "relation", the simpobj entry provides three extra attributes; otherwise fixed
 * defaults are set so the page finds the same attributes either way. Failures set errorMessage and
 * forward to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @描述：详细[详细信息tab获取数据]
 */
public class DeptInfoAction extends Action{
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session= request.getSession();
		TranUtil tranUtil=new TranUtil();
		UserInfo  userInfo=(UserInfo)session.getAttribute("userInfo");
		String objectID=request.getParameter("objectID");
		String departmentID=request.getParameter("workItemID");
		// workItemID must be present; an empty value is replaced by "0", and that value is sent on
		// as the department ID.
		if(departmentID.equals("")) departmentID="0";
		String mainEntityID=request.getParameter("mainEntityID");
		// Missing optional parameters become empty strings, so the page and the service see ""
		// instead of null; isMainEntity and objectID are passed on as received.
		if(mainEntityID == null){mainEntityID="";}
		String mainEntityInstanseID=request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanseID == null){mainEntityInstanseID="";}
		String relationID=request.getParameter("relationID");
		if(relationID == null){relationID="";}
		String isMainEntity = request.getParameter("isMainEntity");
		String fromType=request.getParameter("fromType");
		if(fromType == null) fromType="";
		
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID",mainEntityID);
		request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);
		request.setAttribute("relationID",relationID);
		 
		HashMap inputdata = new HashMap();		
		inputdata.put("isMainEntity",isMainEntity);
		inputdata.put("objectID", objectID);
		inputdata.put("workItemID", departmentID);
		inputdata.put("fromType", fromType);
		inputdata.put("mainEntityID", mainEntityID);
		inputdata.put("mainEntityInstanseID", mainEntityInstanseID);
		inputdata.put("relationID", relationID);
		try {
			List  workViewListData = null;

			// The department data comes from the getDept command of deptService, run with the
			// session's user.
			CommandResponse cmdResp = tranUtil.doProcess(inputdata, "getDept", "deptService", userInfo );	
			if(cmdResp == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if(cmdResp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			 
			if(cmdResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}

			// Entries are read by key and cast; a missing key gives a null attribute, not an
			// error.
			HashMap wfData = cmdResp.getData();
			
			List wiRoleList = (List)cmdResp.getData().get("deptRoleList");
			
			request.setAttribute("deptRoleList", wiRoleList);
			
			
			WorkitemForm departmentForm = (WorkitemForm)wfData.get("workItemData");
			request.setAttribute("workItemData", departmentForm);
			request.setAttribute("fieldConfig", (Hashtable)wfData.get("fieldConfig"));
			
			request.setAttribute("displayFlag", cmdResp.getDisplayFlag());
			
			//部门权限列表
			request.setAttribute("deptAccessList",wfData.get("deptAccessList"));
			if("relation".equals(fromType)){
				// In relation mode, simpobj and its three entries must all be present, because
				// toString is called on each of them.
				HashMap simpobj = (HashMap)wfData.get("simpobj");
				request.setAttribute("simpobjID", simpobj.get("simpobjID").toString());
				request.setAttribute("simpobjName", simpobj.get("simpobjName").toString());
				request.setAttribute("propertyName", simpobj.get("propertyName").toString());
			}else{
				// Outside relation mode, fixed values are set: "-1" for the ID and empty strings
				// for both names.
				request.setAttribute("simpobjID", "-1");
				request.setAttribute("simpobjName", "");
				request.setAttribute("propertyName", "");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");

		}	
		return mapping.findForward("success");
	}	
}
