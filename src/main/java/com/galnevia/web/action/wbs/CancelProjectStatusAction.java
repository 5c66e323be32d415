/*
 * Reverts a project's status for one phase through the cancelprojectstatus command on
 * flowManageService. It forwards to "success" with a success attribute, or to "error" with an
 * errorMessage attribute.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/************************************************************************
 * 撤销项目状态------
 ***********************************************************************/

public class CancelProjectStatusAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
              
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		// The project parameter here is lower-case projectid, unlike the phaseID parameter next to
		// it.
		String projectid =request.getParameter("projectid");
		
		String phaseid = request.getParameter("phaseID");
		
		String commandstr="cancelprojectstatus";
		
		HashMap map = new HashMap();
		
		// Both IDs are converted before the try block, so a missing or non-numeric value throws
		// out of execute instead of reaching the error forward.
		map.put("projectid", new Long(projectid));
		map.put("phaseid", new Long(phaseid));
		
		try {
			  CommandResponse  cmdResp = tran.doProcess(map , commandstr, "flowManageService", userInfo);

			// 返回错误信息
			if(cmdResp == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cmdResp.getFailFlag() == true){
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}else if(cmdResp.getIsException() == true){
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else {
				cmdResp.getData();
				
				// The page reads this attribute to see that the cancel went through, since the
				// returned data is not used.
				request.setAttribute("success", "success");
			
			}
			return mapping.findForward("success");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
	}
}
