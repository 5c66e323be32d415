/*
 * Saves edited indicator ranges submitted from a form. Each parameter named min_N yields an
 * IndicatorVO for indicator N, holding its minimum, maximum, optional delay and a delete flag. The
 * collected list goes to the updateIndicatorValue operation of indicatorConfigService, together
 * with indicatorMode and type. A null, failed or exceptional response, or an exception inside the
 * try block, goes to the error forward. Success keeps or sets a successMessage and goes to the
 * success forward.
 */
package com.galnevia.web.action.system.indicator;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.vo.IndicatorVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 更新指标配置值
 */

public class UpdateIndicatorConfigAction extends Action {
	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse httpservletresponse) {

		CommandResponse cmdResponse = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		List datalist = new ArrayList();

		// This loop runs before the try block. A non-numeric id or value, or a missing max_N,
		// throws out of execute instead of reaching the error forward.
		Enumeration keys = request.getParameterNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.startsWith("min_") && request.getParameter(key) != null) {
				// Because the key starts with min_, indexOf returns 0 and the id is the rest of
				// the name; for example, min_12 gives 12.
				Integer defId = Integer.parseInt(key.substring(key.indexOf("min_")+4));

				IndicatorVO iVO = new IndicatorVO();
				iVO.setID(defId.intValue());
				// Each min_N needs a matching max_N. delayValue_N is optional and is left unset
				// when absent.
				iVO.setMinValue(Integer.parseInt(request.getParameter("min_" + defId)));
				iVO.setMaxValue(Integer.parseInt(request.getParameter("max_" + defId)));
				if (request.getParameter("delayValue_" + defId) != null) {
					iVO.setDelayValue(Integer.parseInt(request.getParameter("delayValue_" + defId)));
				}

				// delFlag is 0 when any of project_schedule, project_cost, project_benefit,
				// project_risk, phase_schedule, task_schedule, phase_milestone_schedule or
				// task_milestone_schedule equals N as text. Id 13 always gets 0 through the
				// task_schedule branch. For example, with project_cost=5 and no other matches,
				// indicator 5 gets 0 and indicator 6 gets 1.
				if (request.getParameter("project_schedule") != null	&& request.getParameter("project_schedule").equals(String.valueOf(defId))) {
					iVO.setDelFlag(0);
				} else if (request.getParameter("project_cost") != null	&& request.getParameter("project_cost").equals(String.valueOf(defId))) {
					iVO.setDelFlag(0);
				} else if (request.getParameter("project_benefit") != null && request.getParameter("project_benefit").equals(String.valueOf(defId))) {
					iVO.setDelFlag(0);
				} else if (request.getParameter("project_risk") != null	&& request.getParameter("project_risk").equals(String.valueOf(defId))) {
					iVO.setDelFlag(0);
				} else if (request.getParameter("phase_schedule") != null && request.getParameter("phase_schedule").equals(String.valueOf(defId))) {
					iVO.setDelFlag(0);
				} else if ((request.getParameter("task_schedule") != null && request.getParameter("task_schedule").equals(String.valueOf(defId))) || defId == 13) {
					iVO.setDelFlag(0);
				} else if (request.getParameter("phase_milestone_schedule") != null && request.getParameter("phase_milestone_schedule").equals(String.valueOf(defId))) {
					iVO.setDelFlag(0);
				} else if ((request.getParameter("task_milestone_schedule") != null && request.getParameter("task_milestone_schedule").equals(String.valueOf(defId))) || defId == 13) {
					iVO.setDelFlag(0);
				} else {
					iVO.setDelFlag(1);
				}
				datalist.add(iVO);
			}
		}

		HashMap datamap = new HashMap();
		datamap.put("indicatorInfoList", datalist);
		// indicatorMode defaults to 1 and type to null when the parameters are absent. The list is
		// still sent, empty, when no min_ parameters exist.
		datamap.put("indicatorMode", RequestUtils.getStringParameter(request, "indicatorMode","1"));
		datamap.put("type", RequestUtils.getStringParameter(request, "type", null));

		try {
			cmdResponse = tranUtil.doProcess(datamap, "updateIndicatorValue", "indicatorConfigService", userInfo);
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				request.setAttribute("successMessage", (request.getAttribute("successMessage") != null) ? request.getAttribute("successMessage") : cmdResponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
