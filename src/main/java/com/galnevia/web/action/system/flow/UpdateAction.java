/*
 * Rebuilds the step list of a process template from the edit form and submits it as "updateList"
 * to the "updateDetail" command. Every FlowVO repeats the template-wide fields (process name,
 * description, department, fixed-workflow flag, approval type, template ID, modifier and time),
 * and step-specific fields are filled only when fixworkflow is "0" and approvaltype is "5". On
 * success the frame attributes reload the flow tree in the middle frame and the template's detail
 * page in the right one; failures go to "error" with a message.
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

public class UpdateAction extends Action {
	public UpdateAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
				   HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		DateUtil dateUtil = new DateUtil();

		String modifyDate =  dateUtil.getTimeNow(new Date());
		int modifyPerson = Integer.parseInt(userInfo.getUserID());

		String processName = request.getParameter("processname");
		String description = request.getParameter("description");
		String departmentId = request.getParameter("departementid");
		String fixworkFlow = request.getParameter("fixworkflow");
		// fixworkflow and fixperson default to "1" when absent, so the fixed-step branch below is
		// skipped unless the form sends fixworkflow=0; departementid, approvaltype and
		// processtemplateid have no default and must be integers.
		if(fixworkFlow==null){
			fixworkFlow="1";
		}
		String approvaltype = request.getParameter("approvaltype");
		String fixPerson = request.getParameter("fixperson");
		if(fixPerson==null){
			fixPerson="1";
		}
		String processTemplateId = request.getParameter("processtemplateid");

		String[] stepName = request.getParameterValues("stepname");
		String[] remark = request.getParameterValues("remark");
		String[] userId = request.getParameterValues("userid");
	     ArrayList updateList = new ArrayList();
		// One VO is built per submitted step name, and one is still built when there are none so
		// the template-level fields are saved; for example three step names give rows 0 to 2 with
		// sequence numbers 1 to 3.
		int number = 1;
		if (stepName != null) {
			number = stepName.length;
		}
		for (int row = 0; row < number; row++) {
			FlowVO vo = new FlowVO();
			vo.setMidifyPerson(modifyPerson);
			vo.setModifyDate(modifyDate);
			vo.setProcessName(processName);
			vo.setDescription(description);
			vo.setDepartmentId(Integer.parseInt(departmentId));
			vo.setFixworkFlow(Integer.parseInt(fixworkFlow));
			vo.setApprovalType(Integer.parseInt(approvaltype));
			vo.setProcessTemplateId(Integer.parseInt(processTemplateId));
			// An empty fixperson value leaves the VO field unset instead of reaching parseInt.
			if (fixPerson != null && !fixPerson.equals("")) {
				vo.setFixPerson(Integer.parseInt(fixPerson));
			}
			if (fixworkFlow.equals("0") && approvaltype.equals("5")) { //审批 固定
				vo.setSequenceNumber(row+1);

				// Step fields are read by row index, so the remark and userid arrays must hold at
				// least as many values as stepname; the presence of remark alone gates all three.
				if (remark != null) {
					if (remark[row] != null) {
						vo.setRemark(remark[row]);
					}

					if (stepName[row] != null) {
						vo.setStepName(stepName[row]);
					}

					// A blank user ID leaves the step's user unset rather than failing parseInt.
					if (userId[row] != null && !userId[row].trim().equals("")) {
						vo.setUserId(Integer.parseInt(userId[row]));
					}

				}
			}
			updateList.add(vo);

		}
		   HashMap hashMap = new HashMap();
		   hashMap.put("updateList", updateList);


		   CommandResponse commandResponse;
		   try {

			  commandResponse = tran.doProcess(hashMap, "updateDetail",
											  "flowService", userInfo);
			  if (commandResponse == null) {
				 request.setAttribute("errorMessage", "没有完成调用");
				 return mapping.findForward("error");
			  }
			  if (commandResponse.getFailFlag()) {
				 request.setAttribute("errorMessage", "调用错误信息!" +
									  commandResponse.getRetMsg());
				 return mapping.findForward("error");
			  }

			  if (commandResponse.getIsException()) {
				 request.setAttribute("errorMessage", "调用异常信息!" +
									  commandResponse.getRetMsg());
				 return mapping.findForward("error");
		   }
		   HashMap result = commandResponse.getData();

		   // These values differ from the "*" and "0" that InsertFlowTypeAction sends, so the
		   // success view receives a different c1/c2 pair after an update.
		   request.setAttribute("c1", "400");
		   request.setAttribute("c2", "*");
		   request.setAttribute("middle","/project/system/flow/getFlowTreeAction.do");
		   // The nested detail URL carries one parameter and no "&", so all of it, including
		   // processTemplateId, arrives in frame.jsp's url parameter.
		   request.setAttribute("right", "/project/system/flow/frame.jsp?url=/project/system/flow/getDetailAction.do?processTemplateId="+processTemplateId);

		   return mapping.findForward("sucess");
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
