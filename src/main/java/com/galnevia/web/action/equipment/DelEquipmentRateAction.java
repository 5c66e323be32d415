/*
 * Deletes one resource rate chosen on a page. The selected radiobutton value is parsed as the rate
 * id, wrapped in a ResourceRateVO and sent through TranUtil to the equipmentService
 * removeRourceRate command. The command response then picks the forward: error with a message, or
 * sucess when no failure is reported.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelEquipmentRateAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse res) {
		// 获得用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		
		TranUtil tranUtil = new TranUtil();
		HashMap dataHash = new HashMap();
		// The parse comes before the try, so a missing or non-numeric radiobutton value throws
		// NumberFormatException out of execute and never reaches the error forward.
		int rateId = Integer.parseInt(request.getParameter("radiobutton"));
		ResourceRateVO resourceRateVo = new ResourceRateVO();
		resourceRateVo.setRateId(rateId);
		dataHash.put("resourceRateVo",resourceRateVo);
	
		try {
			CommandResponse commandRes = tranUtil.doProcess(dataHash, "removeRourceRate",
					"equipmentService", userInfo);
			// The checks run in order: no response, then the fail flag, then the exception flag.
			// The first match stores errorMessage and returns the error forward.
			if (commandRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			} else if (commandRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("sucess");
	}
}
