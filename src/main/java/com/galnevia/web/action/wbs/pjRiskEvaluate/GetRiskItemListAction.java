/*
 * Loads the risk items for one initial risk detail. initDetailID is the only map entry sent to
 * getRiskItemList of pjRiskEvaluateService, while projectID is given only to TranUtil. The
 * response must pass the null, failure-flag and exception-flag checks before its list, vo and
 * displayFlag are exposed to the success page.
 */
package com.galnevia.web.action.wbs.pjRiskEvaluate;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.pjRiskEvaluate.vo.InitRiskDetailVO;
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

public class GetRiskItemListAction extends Action {
	
	 public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		 UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		 TranUtil tu=new TranUtil();
		 String initDetailID = request.getParameter("initDetailID");
		 String projectID = request.getParameter("projectID");
			 
		 HashMap map=new HashMap();
		 map.put("initDetailID",initDetailID);
		 // projectID has no default here, so the request must carry a numeric projectID or
		 // NumberFormatException escapes execute.
		 tu.setProjectId(Integer.parseInt(projectID));
		 try {
		 	//直接调用list单列表的服务去获得数据集并显示
		 	CommandResponse cr = tu.doProcess(map,"getRiskItemList","pjRiskEvaluateService", userInfo);
	    	// Each check sets errorMessage and stops at the error forward; null is tested first
	    	// because the flag getters need an object.
	    	if(cr == null) {
	    		request.setAttribute("errorMessage","没有完成调用");
    			return mapping.findForward("error");
	    	}
	    	if(cr.getFailFlag()) {
    			request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
		    	return mapping.findForward("error");
    		}
	    	if(cr.getIsException()) {
    			request.setAttribute("errorMessage","调用异常信息!"+cr.getRetMsg());
		    	return mapping.findForward("error");
    		}
	    	HashMap rv = cr.getData();
			request.setAttribute("list",(ArrayList) rv.get("list"));
			request.setAttribute("vo",(InitRiskDetailVO) rv.get("vo"));
			// displayFlag goes to the page wrapped as an Integer, unlike the String form the org
			// action uses.
			request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
	    	return mapping.findForward("success");
		 } catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error"); }		        
	 }
}
