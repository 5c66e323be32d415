/*
 * Builds a ProcessTypeVO from the submitted form and sends it, together with the raw key,
 * typeNameID and typeValue arrays, to the "insertProcessType" command. The relatedobject code
 * decides which precondition fields are read: most codes read multi-valued parameters with a
 * code-specific suffix and join each with ";" through CommonUtilFunction.getSingleStr into
 * preconditions A and B (and C for code 21), while codes 2 and 3 set only a previous-phase number.
 * On success it sets frame attributes that reload the flow tree in the middle frame and clear the
 * right one; failures follow the shared null, fail-flag, exception-flag and CommandException
 * pattern to "error".
 */
package com.galnevia.web.action.system.flow;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.flow.vo.ProcessTypeVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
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

public class InsertFlowTypeAction extends Action{

	public InsertFlowTypeAction() {
	}
	public ActionForward execute(ActionMapping mapping, ActionForm form,
										 HttpServletRequest request,
										 HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		DateUtil dateUtil = new DateUtil();
		String modifyDate =  dateUtil.getTimeNow(new Date());
		// The session must hold a userInfo whose user ID is numeric; a NumberFormatException from
		// parseInt is a runtime exception and is not caught by the CommandException handler below.
		int modifyPerson = Integer.parseInt(userInfo.getUserID());

		TranUtil tran=new TranUtil();
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		String relatedObject = request.getParameter("relatedobject");
		String executeNumber = request.getParameter("executeNumber");
		String[] preConditionA = request.getParameterValues("preConditionA");
		String[] preConditionB = request.getParameterValues("preConditionB");
		String[] preConditionB2 = request.getParameterValues("preConditionB2");
		String execCondition = request.getParameter("execCondition");
		String prePhase =  request.getParameter("prePhase");
		String prePhase1 =  request.getParameter("prePhase1");
		String uidValue = request.getParameter("uidValue");
		// Absent optional parameters default to "0" so the later parseInt calls on executeNumber,
		// prePhase and prePhase1 get a number; for example a form without executeNumber stores
		// execute number 0. execCondition is stored as text.
		if(executeNumber==null){
			executeNumber="0";
		}
		if(execCondition==null){
			execCondition="0";
		}
		if(prePhase==null){
			prePhase="0";
		}
		if(prePhase1==null){
			prePhase1="0";
		}
		String[] key = request.getParameterValues("key");
		String[] typeNameID = request.getParameterValues("typeNameID");
		String[] typeValue = request.getParameterValues("typeValue");

		// These locals only feed setters inside each branch; branches that assign null never pass
		// them to the VO, so those VO fields keep whatever value ProcessTypeVO starts with.
		String preconditionA = null;
		String preconditionB = null;
		String preconditionC = null;
		ProcessTypeVO vo = new ProcessTypeVO();

		vo.setName(name);
		vo.setModifyDate(modifyDate);
		// relatedobject has no default: it must be present and an integer, or parseInt throws
		// before any branch runs.
		vo.setRelatedObject(Integer.parseInt(relatedObject)); //对象
		vo.setDescription(description);
		vo.setExecuteNumber(Integer.parseInt(executeNumber));
		vo.setModifyDate(modifyDate);
		vo.setModifyPerson(modifyPerson);
		vo.setLockobjectValue(uidValue);

		// Branches compare the raw string, so "011" parses to 11 above but matches no branch; any
		// unlisted code leaves every precondition, execCondition and phase field unset on the VO.
		if(relatedObject.equals("0")){//立项
			preconditionA = null;
			// Code 0 reads the unsuffixed preConditionB values and sets only precondition B.
			preconditionB = CommonUtilFunction.getSingleStr(preConditionB,";");
			vo.setPreConditionB(preconditionB);
		}else if(relatedObject.equals("1")){//执行
			// Code 1 reads the "1"-suffixed A and B lists and, like codes 11, 12, 119, 5 and 21,
			// also stores execCondition.
			String[] preConditionA1 = request.getParameterValues("preConditionA1");
			String[] preConditionB1 = request.getParameterValues("preConditionB1");
			preconditionA = CommonUtilFunction.getSingleStr(preConditionA1,";");
			preconditionB = CommonUtilFunction.getSingleStr(preConditionB1,";");
			vo.setPreConditionA(preconditionA);
			vo.setPreConditionB(preconditionB);
			vo.setExecCondition(execCondition);
		}else if(relatedObject.equals("2")){//收尾
			preconditionA = null;
			preconditionB = null;
			// Codes 2 and 3 differ only in which phase parameter is parsed: prePhase for 2,
			// prePhase1 for 3, both defaulted to "0" above.
			vo.setPrePhase(Integer.parseInt(prePhase));
		}else if(relatedObject.equals("11")){//质量问题
			String[] preConditionA3 = request.getParameterValues("preConditionA3");
			String[] preConditionB3 = request.getParameterValues("preConditionB3");
			preconditionA = CommonUtilFunction.getSingleStr(preConditionA3,";");
			preconditionB = CommonUtilFunction.getSingleStr(preConditionB3,";");
			vo.setPreConditionA(preconditionA);
			vo.setPreConditionB(preconditionB);
			vo.setExecCondition(execCondition);

		}else if(relatedObject.equals("12")){//风险项管理
			String[] preConditionA4 = request.getParameterValues("preConditionA4");
			String[] preConditionB4 = request.getParameterValues("preConditionB4");
			preconditionA = CommonUtilFunction.getSingleStr(preConditionA4,";");
			preconditionB = CommonUtilFunction.getSingleStr(preConditionB4,";");
			vo.setPreConditionA(preconditionA);
			vo.setPreConditionB(preconditionB);
			vo.setExecCondition(execCondition);

		}else if(relatedObject.equals("119")){//监控报告
			String[] preConditionA5 = request.getParameterValues("preConditionA5");
			String[] preConditionB5 = request.getParameterValues("preConditionB5");
			preconditionA = CommonUtilFunction.getSingleStr(preConditionA5,";");
			preconditionB = CommonUtilFunction.getSingleStr(preConditionB5,";");
			vo.setPreConditionA(preconditionA);
			vo.setPreConditionB(preconditionB);
			vo.setExecCondition(execCondition);

		}else if(relatedObject.equals("3")){ //系统（xml配置的）
			preconditionA = null;
			preconditionB = null;
			vo.setPrePhase(Integer.parseInt(prePhase1));
		}else if(relatedObject.equals("5")){
			// Code 5 reuses the preConditionA1 parameter that code 1 reads but takes precondition
			// B from preConditionB2, read near the top of the method.
			String[] preConditionA1 = request.getParameterValues("preConditionA1");

			preconditionA = CommonUtilFunction.getSingleStr(preConditionA1,";");
			preconditionB = CommonUtilFunction.getSingleStr(preConditionB2,";");
			vo.setPreConditionA(preconditionA);
			vo.setPreConditionB(preconditionB);
			vo.setExecCondition(execCondition);

		}else if(relatedObject.equals("21")){//工作报告
			// Code 21 is the only branch that sets precondition C, taken from the "preConditionB8"
			// parameter; A and B come from "preConditionA6" and "preConditionB7".
			String[] preConditionA6 = request.getParameterValues("preConditionA6");
			String[] preConditionB7 = request.getParameterValues("preConditionB7");
			String[] preConditionC8 = request.getParameterValues("preConditionB8");
			preconditionA = CommonUtilFunction.getSingleStr(preConditionA6,";");
			preconditionB = CommonUtilFunction.getSingleStr(preConditionB7,";");
			preconditionC = CommonUtilFunction.getSingleStr(preConditionC8,";");
			vo.setPreConditionA(preconditionA);
			vo.setPreConditionB(preconditionB);
			vo.setPreConditionC(preconditionC);
			vo.setExecCondition(execCondition);
		}

		// The three arrays are passed exactly as submitted and are null when the form sends no
		// such field.
		HashMap hashMap = new HashMap();
		hashMap.put("key", key);
		hashMap.put("typeNameID", typeNameID);
		hashMap.put("typeValue", typeValue);
		hashMap.put("vo", vo);

		CommandResponse commandResponse;
		try {
			commandResponse = tran.doProcess(hashMap,"insertProcessType", "flowService",userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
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

			 HashMap result = commandResponse.getData();
			 //要动态刷新下
		      request.setAttribute("middle", "/project/system/flow/getFlowTreeAction.do");
			 request.setAttribute("right", "");
		      // c1 "*" and c2 "0" go to the success view with the frame URLs; UpdateAction sends
		      // "400" and "*" here instead.
		      request.setAttribute("c1", "*");
		      request.setAttribute("c2", "0");

			return mapping.findForward("success");
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}
}
