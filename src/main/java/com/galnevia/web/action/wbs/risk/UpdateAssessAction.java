/*
 * Saves edits to one risk assessment. It builds a RiskVO from the titleOfRiskassess, remark,
 * riskid, projectid and riskassessid parameters plus the current time and the session user's name.
 * The VO goes under "vo" to riskService updateAssess through TranUtil. No response data is used;
 * the outcome only chooses the "success" or "error" forward.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.risk.vo.RiskVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * 修改风险评估
 * 
 */

public class UpdateAssessAction extends Action{
	public UpdateAssessAction() {
		super();
	}
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// 取Session中的客户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		//	调用服务 ///////////////////////////////////////////////////////////////		
		//当前时间
		DateUtil dataUtil =new DateUtil();
		// The modification time is taken here on the web side, as the string DateUtil.getTimeNow
		// produces for the current moment.
		String timeNow= dataUtil.getTimeNow(new Date());	
		//userid
		int pesonid = Integer.parseInt(userInfo.getUserID());	
		TranUtil tranUtil = new TranUtil();
		HashMap in = new HashMap();//输入参数	
		String titleOFRiskassess = request.getParameter("titleOfRiskassess");		
		String remark = request.getParameter("remark");		
		String riskid = request.getParameter("riskid");
		String projectid = request.getParameter("projectid");
		String riskassessid = request.getParameter("riskassessid");

		//定义对象
		RiskVO vo = new RiskVO();
		vo.setTitleOFRiskassess(titleOFRiskassess);
		vo.setRemark(remark);	
		// riskid, projectid and riskassessid must be present integer strings. A missing or
		// non-numeric value makes Integer.parseInt throw NumberFormatException before the service
		// is called, and that exception is not caught by this method.
		vo.setRiskId(Integer.parseInt(riskid));
		vo.setProjectId(Integer.parseInt(projectid));	
		vo.setModifydate(timeNow);
		// The modifier is recorded as the value of UserInfo.getUserName.
		vo.setPersonName(userInfo.getUserName());
		vo.setRiskassessId(Integer.parseInt(riskassessid));
		//加入到hashmap
		in.put("vo", vo);	
		try {
			CommandResponse commandResponse = tranUtil.doProcess(in, "updateAssess",
					"riskService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断调用是否异常 ///////////////////////
				if (commandResponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				if (commandResponse.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				// 正确返回数据／／／／／／／／／／
				commandResponse.getData();

				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			// A CommandException becomes an error page carrying its message.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
