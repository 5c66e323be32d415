/*
 * Builds a new workflow template from the posted form and sends it as a list of rows to the flow
 * service's add operation. Every row repeats the same template header: name, description, type,
 * department, fixed-flow, approval type and fixed-person values, plus the modify user and time.
 * Only custom flows, where fixworkflow is 0 and approvaltype is 5, also get per-row step data. On
 * success the request gets middle, right, c1 and c2 attributes, with middle set to the flow tree
 * action path, before the success forward.
 */
package com.galnevia.web.action.system.flow;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.flow.vo.FlowVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddAction extends Action {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// UserInfo
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		new DateUtil();
		String timeNow = DateUtil.getTimeNow(new Date());// 取当前时间
		int userID = Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil = new TranUtil();

		String processname = request.getParameter("processname");
		String description = request.getParameter("description");
		String type = request.getParameter("type");
		String departementid = request.getParameter("departementid");

		// A missing fixworkflow or fixperson defaults to "1". approvaltype, type and departementid
		// have no default and must parse as ints inside the loop.
		String fixworkflow = (request.getParameter("fixworkflow") == null) ? "1" : request.getParameter("fixworkflow");
		String approvaltype = request.getParameter("approvaltype");
		String fixperson = (request.getParameter("fixperson") == null) ? "1" : request.getParameter("fixperson");

		String[] stepName = request.getParameterValues("stepname"); // 节点名称
		String[] remark = request.getParameterValues("remark"); // 节点描述
		String[] userid = request.getParameterValues("userid"); // 指定用户
		ArrayList list = new ArrayList();

		// With no stepname values one row is still built, so a template without steps is added as
		// a single header-only row. Otherwise there is one row per posted step.
		int count = 1;
		if (stepName != null) {
			count = stepName.length;
		}
		for (int i = 0; i < count; i++) {
			FlowVO vo = new FlowVO();
			vo.setMidifyPerson(userID);
			vo.setModifyDate(timeNow);
			vo.setProcessName(processname);
			vo.setDescription(description);
			vo.setType(Integer.parseInt(type));
			vo.setDepartmentId(Integer.parseInt(departementid));

			vo.setFixworkFlow(Integer.parseInt(fixworkflow));
			vo.setApprovalType(Integer.parseInt(approvaltype));

			// Because of the default above, fixperson is non-null here and is always parsed.
			if (fixperson != null) {
				vo.setFixPerson(Integer.parseInt(fixperson));
			}

			// 自定义节点值设置
			if (fixworkflow.equals("0") && approvaltype.equals("5")) {
				vo.setSequenceNumber(i + 1); // 自定义的说明是第几个节点
				// Step fields are read only when remark was posted. stepname and userid are then
				// indexed with the same i, so each array needs at least as many entries as
				// stepname.
				if (remark != null) {
					if (remark[i] != null) {
						vo.setRemark(remark[i]);
					}
					if (stepName[i] != null) {
						vo.setStepName(stepName[i]);
					}
					// A blank or whitespace-only user ID leaves the step without a specified user
					// instead of failing to parse.
					if (userid[i] != null && !userid[i].trim().equals("")) {
						vo.setUserId(Integer.parseInt(userid[i]));
					}
				}

			}

			list.add(vo);
		}

		// 参数
		HashMap params = new HashMap();
		params.put("addList", list);

		// 调用服务
		try {
			CommandResponse cmdRsp = tranUtil.doProcess(params, "addDetail", "flowService", userInfo);
			if (cmdRsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (cmdRsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
				return mapping.findForward("error");
			}

			cmdRsp.getData();

			// After a successful add, middle points back to the flow tree action and right is set
			// empty.
			request.setAttribute("middle", "/project/system/flow/getFlowTreeAction.do");
			request.setAttribute("right", "");
			request.setAttribute("c1", "*");
			request.setAttribute("c2", "0");

			return mapping.findForward("sucess");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
