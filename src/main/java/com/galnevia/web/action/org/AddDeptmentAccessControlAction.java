/*
 * Saves department access for roles and members. It passes the department id, two id strings from
 * the request and the session user to addDepartmentAccess on deptManageService. On success it puts
 * departmentID back on the request and forwards to "success". Any failure sets errorMessage and
 * forwards to "error", and thrown exceptions are logged first.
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

/**
 * 部门角色成员资源访问
 *
 */
public class AddDeptmentAccessControlAction extends Action {

    /**
     * The logger is named after the runtime class.
     */
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
    
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		UserInfo ui =(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap hash = new HashMap();
		//部门id
		String depId = request.getParameter("departmentID");
		//部门访问
		DeptAccessVO da = new DeptAccessVO();
		//部门角色成员标识  1:部门  2：角色 3：成员
		String deptRoleMemFlg = request.getParameter("typeID");
		//角色 成员
		String userstr = request.getParameter("userstr");
		String idstr = request.getParameter("idstr");
		
		// The map key rolestr carries the userstr parameter, and the map key userstr carries the
		// idstr parameter.
		hash.put("rolestr", userstr);
		hash.put("userstr", idstr);
		hash.put("departmentID", depId);
		// The whole UserInfo goes in under "Mod", in addition to being passed to doProcess.
		hash.put("Mod", ui);
		
		try{
			CommandResponse rsp=tu.doProcess(hash, "addDepartmentAccess", "deptManageService", ui);
			if (rsp==null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			//失败
			if (rsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + rsp.getRetMsg());
				return mapping.findForward("error");
			}
			//异常
			if (rsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + rsp.getRetMsg());
				return mapping.findForward("error");
			}
			
			// departmentID is only put on the request on the success path.
			request.setAttribute("departmentID",depId);
		} catch (Exception e) {
            // catch (Exception) also covers runtime errors thrown by TranUtil or the service, so
            // they end in the error forward.
            log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
