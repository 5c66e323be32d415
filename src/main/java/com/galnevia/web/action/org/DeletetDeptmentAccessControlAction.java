/*
 * Handles a request to remove one user-and-role access entry from a department. It reads
 * departmentID, userid and roleid from the request and packs the two numeric IDs into a
 * DeptAccessVO. It places that object and the department ID in a map and sends the map as the
 * delDepartmentAccess command to deptManageService through TranUtil. A null response, a fail flag
 * or an exception flag each set an errorMessage attribute and forward to "error"; otherwise the
 * action forwards to "success".
 */
package com.galnevia.web.action.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.DeptAccessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeletetDeptmentAccessControlAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	public ActionForward execute(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		HashMap inputdata = new HashMap();
		String departmentID=request.getParameter("departmentID");
		String typeID=request.getParameter("typeID");
		inputdata.put("departmentID", departmentID);
		String userid = request.getParameter("userid");
		String roleid=request.getParameter("roleid");
		 DeptAccessVO deptAccessVO=new DeptAccessVO();
        // userid and roleid must be integer strings; these parseInt calls run before the try
        // block, so its catch does not cover a NumberFormatException from them.
        deptAccessVO.setUserID(Integer.parseInt(userid));
        deptAccessVO.setRoleID(Integer.parseInt(roleid));
        inputdata.put("departmentAccess",deptAccessVO);
		try {
			// The three checks below run in order, with null first, so the flag getters are only
			// called on a real response.
			CommandResponse cmdResp = tranUtil.doProcess(inputdata, "delDepartmentAccess", "deptManageService", userInfo );	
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
			return mapping.findForward("success");
		} catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");

		}
	}
}
