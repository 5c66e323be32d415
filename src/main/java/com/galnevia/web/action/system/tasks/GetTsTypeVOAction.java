/*
 * Loads one task type for display. The type ID is taken from a request attribute, set when another
 * action forwards here, or else from the tstypeid parameter, and sent to getTstypeVO of
 * tasksService. On success the returned TSTypeVO, the echoed ID, the response display flag and a
 * success message go into request attributes before the success forward.
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTsTypeVOAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tUtil = new TranUtil();
		
        String tstypeid_str   = (String)request.getAttribute("tstypeid");
        // If neither source has a value, the ID stays null and is put into the map as null.
        if (tstypeid_str==null){
        	tstypeid_str = request.getParameter("tstypeid");
        }

		HashMap hmIn = new HashMap();
		hmIn.put("tstypeid",tstypeid_str);

		try {
			CommandResponse cmdResp = tUtil.doProcess(hmIn, "getTstypeVO", "tasksService",userInfo);
			if(cmdResp==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cmdResp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			if(cmdResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("displayFlag", String.valueOf(cmdResp.getDisplayFlag()));			

			TSTypeVO vo = (TSTypeVO) cmdResp.getData().get("vo");
			request.setAttribute("tstypeid", tstypeid_str);
			request.setAttribute("vo", vo);
			// An existing successMessage attribute is kept; the service's return message is used
			// only when none was set.
			request.setAttribute("successMessage",
					(request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):cmdResp.getRetMsg()));
			return mapping.findForward("success");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
