/*
 * Saves edits to a process (flow) type: it reads the form parameters into a ProcessTypeVO and
 * sends it, with the key/typeNameID/typeValue arrays, to updateProcessType of flowService through
 * TranUtil. The relatedobject code decides which precondition fields are filled, and each code
 * reads its own suffixed form fields. On success it sets frame URLs that reload the flow tree and
 * the type list and forwards to "success". A null response, fail flag, exception flag or
 * CommandException sets errorMessage and forwards to "error".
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

public class UpdateFlowTypeAction extends Action{
	@SuppressWarnings("unchecked")
	public ActionForward  execute(ActionMapping mapping,
		 	 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response) {
		// The session must hold a UserInfo under "userInfo". Without it userinfo is null and the
		// getUserID call below throws NullPointerException. Its user id must be numeric because it
		// is parsed to int for modifyPerson.
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil dateUtil=new DateUtil();
		String todayDate=dateUtil.getTimeNow(new Date());
		int userID=Integer.parseInt(userinfo.getUserID());
		TranUtil tranUtil=new TranUtil();
		String type=request.getParameter("type");
		String name=request.getParameter("name");
		String description=request.getParameter("description");
		String relatedobject=request.getParameter("relatedobject");
		String executeNumber=request.getParameter("executeNumber");

		request.getParameterValues("preConditionA");

		// These are read up front because the "0" branch uses preconditionB and only the "5"
		// branch uses preconditionB2. The other branches read their own suffixed fields inside the
		// branch.
		String[] preconditionB = request.getParameterValues("preConditionB");
		String[] preconditionB2 = request.getParameterValues("preConditionB2");

		String execcondition=request.getParameter("execCondition");
		String prephase=request.getParameter("prePhase");//周期执行文件预处理执行
		String prephase1=request.getParameter("prePhase1");//暂停执行文件预处理执行
		//校验流程标识
		String uidValue=request.getParameter("uidValue");
		// Optional fields default to "0" so the later Integer.parseInt calls on executeNumber,
		// prephase and prephase1 never see null, which would throw NumberFormatException.
		// execcondition is stored as a string, so its default is simply the text "0".
		if(executeNumber==null){
			executeNumber="0";
		}
		if(execcondition==null){
			execcondition="0";
		}
		if(prephase==null){
			prephase="0";
		}
		if(prephase1==null){
			prephase1="0";
		}
		
		// These arrays go to the service unchanged. getParameterValues returns null for a field
		// that was not submitted, and nothing here checks that the three have matching lengths.
		String[] key=request.getParameterValues("key");
		String[] typeNameID=request.getParameterValues("typeNameID");
		String[] typeValue=request.getParameterValues("typeValue");

		ProcessTypeVO typeToAdd=new ProcessTypeVO();
		typeToAdd.setName(name);

		typeToAdd.setModifyDate(todayDate);
		// relatedobject has no default, so a missing value makes parseInt throw
		// NumberFormatException, which the CommandException handler does not catch.
		typeToAdd.setRelatedObject(Integer.parseInt(relatedobject));
		typeToAdd.setDescription((description));

		typeToAdd.setExecuteNumber(Integer.parseInt(executeNumber));

		typeToAdd.setModifyDate(todayDate);
		typeToAdd.setModifyPerson(userID);
		typeToAdd.setLockobjectValue(uidValue);
		
		// relatedobject picks the fields. "0" sets only preConditionB. "1", "11", "12" and "119"
		// read preConditionAn/preConditionBn with n = 1, 3, 4, 5 and also set execCondition. "5"
		// pairs preConditionA1 with preConditionB2. "21" maps A6, B7 and B8 to A, B and C. "2" and
		// "3" set only prePhase, from prePhase or prePhase1. Any other code sets none of these.
		// For example, relatedobject="12" reads preConditionA4 and preConditionB4.
		if (relatedobject.equals("0")) {
			// 仅当当前流程关联的工程项目的状态属于指定的工程项目状态，并且目前没有正在执行的流程的子流程触发时，才触发该子流程，并把当前工程项目的ID作为子流程的元数据。
			String precondition = CommonUtilFunction.getSingleStr(preconditionB, ";");

			typeToAdd.setPreConditionB(precondition);
		} else if (relatedobject.equals("1")) {
			// 流程id-工程项目状态 指定的任务阶段正好处于特定状态时，触发子流程，并把任务阶段的ID作为元数据，且任务阶段只能被该子流程消费一次。
			String[] preconditionA1 = request.getParameterValues("preConditionA1");
			String[] preconditionB1 = request.getParameterValues("preConditionB1");
			
			String prec_a = CommonUtilFunction.getSingleStr(preconditionA1, ";");
			String prec_b = CommonUtilFunction.getSingleStr(preconditionB1, ";");

			typeToAdd.setPreConditionA(prec_a);
			typeToAdd.setPreConditionB(prec_b);
			typeToAdd.setExecCondition(execcondition);
		} else if (relatedobject.equals("2")) {
			typeToAdd.setPrePhase(Integer.parseInt(prephase));
		}else if (relatedobject.equals("11")) {
			// 流程id-工程项目状态
			String[] preconditionA3 = request.getParameterValues("preConditionA3");
			String[] preconditionB3 = request.getParameterValues("preConditionB3");
			
			String prec_a = CommonUtilFunction.getSingleStr(preconditionA3, ";");
			String prec_b = CommonUtilFunction.getSingleStr(preconditionB3, ";");

			typeToAdd.setPreConditionA(prec_a);
			typeToAdd.setPreConditionB(prec_b);
			typeToAdd.setExecCondition(execcondition);
		}else if (relatedobject.equals("12")) {
			// 流程id-工程项目状态
			String[] preconditionA4 = request.getParameterValues("preConditionA4");
			String[] preconditionB4 = request.getParameterValues("preConditionB4");
			
			String prec_a = CommonUtilFunction.getSingleStr(preconditionA4, ";");
			String prec_b = CommonUtilFunction.getSingleStr(preconditionB4, ";");

			typeToAdd.setPreConditionA(prec_a);
			typeToAdd.setPreConditionB(prec_b);
			typeToAdd.setExecCondition(execcondition);
		}else if (relatedobject.equals("119")) {//资源条件
			// 流程id-工程项目状态
			String[] preconditionA5 = request.getParameterValues("preConditionA5");
			String[] preconditionB5 = request.getParameterValues("preConditionB5");
			
			String prec_a = CommonUtilFunction.getSingleStr(preconditionA5, ";");
			String prec_b = CommonUtilFunction.getSingleStr(preconditionB5, ";");

			typeToAdd.setPreConditionA(prec_a);
			typeToAdd.setPreConditionB(prec_b);
			typeToAdd.setExecCondition(execcondition);
		}else if (relatedobject.equals("3")) {
			// 流程id-暂停
			typeToAdd.setPrePhase(Integer.parseInt(prephase1));
		}else if (relatedobject.equals("5")) {
			// 流程id-年-月  过程中不能有其他的同样的流程执行
			String[] preconditionA1 = request.getParameterValues("preConditionA1");
			String prec_a = CommonUtilFunction.getSingleStr(preconditionA1, ";");
			String prec_b = CommonUtilFunction.getSingleStr(preconditionB2, ";");

			typeToAdd.setPreConditionA(prec_a);
			typeToAdd.setPreConditionB(prec_b);
			typeToAdd.setExecCondition(execcondition);
		}
		else if (relatedobject.equals("21")) {
			//流程id-年-月 当且仅当处于特定编号范围之内的额工单预算归档触发事件 才关联
			String[] preconditionA6 = request.getParameterValues("preConditionA6");
			String[] preconditionB7 = request.getParameterValues("preConditionB7");
			String[] preconditionB8 = request.getParameterValues("preConditionB8");

			String prec_a = CommonUtilFunction.getSingleStr(preconditionA6, ";");
			String prec_b = CommonUtilFunction.getSingleStr(preconditionB7, ";");
			String prec_c = CommonUtilFunction.getSingleStr(preconditionB8, ";");

			typeToAdd.setPreConditionA(prec_a);
			typeToAdd.setPreConditionB(prec_b);
			typeToAdd.setPreConditionC(prec_c);
			
			typeToAdd.setExecCondition(execcondition);
		}
		
		// type is required too: a missing or non-numeric value throws NumberFormatException here.
		// The same raw string is reused in the right-frame URL on success.
		typeToAdd.setType(Integer.parseInt(type));
		
		HashMap inArgument = new HashMap();
		inArgument.put("key",key);
		inArgument.put("typeNameID", typeNameID);
		inArgument.put("typeValue", typeValue);
		inArgument.put("vo", typeToAdd);
		
		try {
			CommandResponse commandResponse = tranUtil.doProcess(inArgument, "updateProcessType", "flowService",userinfo);
			// The checks run in order: no response, then the fail flag, then the exception flag,
			// with retMsg appended for the last two. Only a response that passes all three reaches
			// the success branch.
			if (commandResponse == null)
			{
				request.setAttribute("errorMessage", new String("没有完成调用"));
				return mapping.findForward("error");
			} 
			else if (commandResponse.getFailFlag())
			{
				request.setAttribute("errorMessage", new String("调用错误信息!" + commandResponse.getRetMsg()));
				return mapping.findForward("error");
			} 
			else if (commandResponse.getIsException())
			{
				request.setAttribute("errorMessage", new String("调用异常信息!" + commandResponse.getRetMsg()));
				return mapping.findForward("error");
			}
			else
			{
				commandResponse.getData();
				
				// For example, type=3 makes the right frame load getTypeListsAction.do?type=3
				// while the middle frame reloads the flow tree.
				request.setAttribute("middle", "/project/system/flow/getFlowTreeAction.do");
				request.setAttribute("right","/project/system/flow/frame.jsp?url=/project/system/flow/getTypeListsAction.do?type=" + type);
				
				return mapping.findForward("success");
			}
		} 
		catch (CommandException commandexception)
		{
			request.setAttribute("errorMessage", new String("未知的错误信息!"+ commandexception.getMessage()));
			return mapping.findForward("error");
		}
	}
}
