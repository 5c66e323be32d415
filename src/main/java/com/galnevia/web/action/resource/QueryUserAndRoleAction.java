/*
 * Fetches a name and role list for one of several owner kinds and forwards to a view chosen by the
 * same typeID. execute first turns typeID into the roleTypeID sent to the roleManageService
 * command "getNameRoleList". Four values are remapped and any other value is passed through
 * unchanged. After the null, fail-flag and exception checks, it stores the returned roleList and
 * the typeID. It then copies the one id parameter that belongs to that type (project, department,
 * team, contract, equipment group or work item) and picks the matching forward.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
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
 * 取得项目/部门/团队/承包商/配给的人员和角色列表
 * 
 */
public class QueryUserAndRoleAction extends Action {
	/**
	 * Used only in the catch block, which logs just the exception message.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			getClass().getName());

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        // 调用业务处理方法
        TranUtil tool = new TranUtil();
        HashMap map = new HashMap();
        // typeID is required: it is dereferenced before the try block, so a missing parameter is
        // not turned into the error forward.
        String typeID = request.getParameter("typeID");
        // Only 0, 1, 3 and 4 are remapped. For example, typeID "1" sends roleTypeID "4", while "5"
        // is sent as "5" unchanged.
        if(typeID.equals("0")){
        	map.put("roleTypeID","3");
        }else if(typeID.equals("1")){
        	map.put("roleTypeID","4");
        }else if(typeID.equals("3")){
        	map.put("roleTypeID","9");
        }else if(typeID.equals("4")){
        	map.put("roleTypeID","10");
        }else{
	        map.put("roleTypeID",typeID);
        }
        try{
        	CommandResponse res = tool.doProcess(map, "getNameRoleList",
                    "roleManageService", userInfo);
        		
	        if (res == null) {
	            request.setAttribute("errorMessage", "没有完成调用");
	            return mapping.findForward("error");
	        }
	
	        if (res.getFailFlag()) {
	            request.setAttribute("errorMessage", "调用错误信息!"
	                    + res.getRetMsg());
	            return mapping.findForward("error");
	        }
	        if (res.getIsException()) {
	            request.setAttribute("errorMessage", "调用异常信息!"
	                    + res.getRetMsg());
	            return mapping.findForward("error");
	        }
			ArrayList rolelist = (ArrayList)res.getData().get("roleList");
			request.setAttribute("rolelist",rolelist);
			request.setAttribute("typeID",typeID);
			// These are exactly the four remapped typeIDs, and all of them share the "project"
			// forward with projectID copied from the request.
			if(typeID.equals("0") || typeID.equals("1") || typeID.equals("3") || typeID.equals("4")){
				request.setAttribute("projectID",request.getParameter("projectID"));
				return mapping.findForward("project");
			}else if(typeID.equals("5")){
				request.setAttribute("departmentID",request.getParameter("departmentID"));
				return mapping.findForward("department");				
			}else if(typeID.equals("6")){
				request.setAttribute("teamID",request.getParameter("teamID"));
				return mapping.findForward("resource");				
			}else if(typeID.equals("7")){
				request.setAttribute("contractID",request.getParameter("contractID"));
				return mapping.findForward("contract");				
			}else if(typeID.equals("14")){
				request.setAttribute("equipmentgroupID",request.getParameter("equipmentgroupID"));
				return mapping.findForward("equipment");				
			}else if(typeID.equals("45")){
				request.setAttribute("workItemID",request.getParameter("workItemID"));
				return mapping.findForward("budget");				
			}else if(typeID.equals("46")){
				request.setAttribute("workItemID",request.getParameter("workItemID"));
				return mapping.findForward("fee");				
			}else{
				request.setAttribute("errorMessage", "未知的错误信息!类型错误");
	            return mapping.findForward("error");
			}
        }catch(Exception e){
        	log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!"
                    + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
