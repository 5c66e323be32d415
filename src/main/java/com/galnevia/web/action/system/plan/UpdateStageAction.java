/*
 * Saves edits to one phase or step of a method template. Request parameters are normalized (flags
 * forced to 0 or 1, missing numbers defaulted to 0, "top" mapped to parent 0) and copied with the
 * modify time and session user into a PhaseVO, which is sent to planService "updateStage" through
 * TranUtil. On success the request gets a secondTreeAction.do URL built from the template id and
 * the returned phaseUID, plus the response's display flag, and is forwarded to "sucess". A null
 * response, a fail flag, an exception flag and a CommandException each set "errorMessage" and
 * forward to "error".
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PhaseVO;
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

public class UpdateStageAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil commandPerform = new TranUtil();

        DateUtil du = new DateUtil();
        String operateDate = du.getTimeNow(new Date());
        // The session must hold a UserInfo under "userInfo" with a numeric user id.
        int UserID = Integer.parseInt(userInfo.getUserID());

        PhaseVO vo = new PhaseVO();
        
        
        String methodtemplateid = request.getParameter("methodtemplateid");
        
        String phaseId = request.getParameter("phaseid");
        String phaseName = request.getParameter("phasename");
        String description = request.getParameter("description");
        String remark = request.getParameter("remark");
        
        String ismantor = request.getParameter("ismantor");
        String parentphaseId = request.getParameter("parentphaseid");
        String phaseOrStep = request.getParameter("phaseOrStep");
        
        String currentPhase = request.getParameter("fixworkflow");// from fixworkflow
        
        // Any "ismantor" value other than exactly "0", including a missing one, becomes "1", so
        // the later parseInt only ever sees "0" or "1".
        if (ismantor == null || !ismantor.equals("0")) {
            ismantor = "1";
        }
        
        String workload = request.getParameter("workload");
        String percent = request.getParameter("percent");
        
        // Only a missing workload or percent defaults to "0"; a present empty or non-numeric value
        // still makes Double.parseDouble throw.
        if (workload == null) {
            workload = "0";
        }
        if (percent == null) {
            percent = "0";
        }
        
        // "top" marks a phase with no parent and is stored as parent id 0; any other value must be
        // a numeric id.
        if ("top".equals(parentphaseId)) {
        	vo.setParentphaseId(0);
        } else {
        	vo.setParentphaseId(Integer.parseInt(parentphaseId));
        }

        // 将currentPhase的值转变为数字类型的0或1
        if (currentPhase != null && currentPhase.equals("1")) {
        	currentPhase = "1";
		} else {
        	currentPhase = "0";
		}
        
        HashMap parameter = new HashMap();
		vo.setCompletepercent(CommonUtilFunction.parseDouble(request
				.getParameter("completepercent")));
        // "phaseid", "methodtemplateid" and "phaseOrStep" have no defaults, so each must be a
        // numeric string or execute throws before the command runs.
        vo.setPhaseId(Integer.parseInt(phaseId));
        vo.setPhaseName(phaseName);
        vo.setMethodtemplateId(Integer.parseInt(methodtemplateid));
        vo.setDescription(description);
        vo.setRemark(remark);
        vo.setIsmantory(Integer.parseInt(ismantor));
        vo.setPhaseOrStep(Integer.parseInt(phaseOrStep));
        vo.setModifyDate(operateDate);
        vo.setModifyPerson(UserID);

        vo.setPercent(Double.parseDouble(percent));
        vo.setWorkload(Double.parseDouble(workload));

        vo.setFixworkFlow(Integer.parseInt(currentPhase));

        parameter.put("vo", vo);
        
        try {
            CommandResponse cr = commandPerform.doProcess(parameter,
                    "updateStage", "planService", userInfo);
            // The null check must come before the flag checks so no getter is called on a missing
            // response.
            if (cr == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
            if (cr.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
            
            /**
             * 返回请求结果集
             */
            Object obj = cr.getData();
            // The result data must be a HashMap holding "phaseUID"; for example template 3 and
            // phaseUID 45 give "secondTreeAction.do?methodtemplateid=3&phaseUID=45".
            HashMap ret = (HashMap) obj;
            request.setAttribute("url",
                    "secondTreeAction.do?" + "methodtemplateid="
                            + methodtemplateid + "&phaseUID="
                            + ret.get("phaseUID"));
            request.setAttribute("displayFlag", new Integer(cr
                    .getDisplayFlag()));
            // The forward name "sucess" must match the spelling used in the action mapping.
            return mapping.findForward("sucess");
            
        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
    
	}
}
