/*
 * Saves edits to a phase template and reports the outcome as a small JavaScript-style object
 * literal written straight to the response. It copies the request fields into a PlanVO, stamps it
 * with the current time and the session user, and calls updatePhase on planService through
 * TranUtil. A null response, a fail flag, an exception flag or any thrown exception turns the
 * reply into success false with an errMessage.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PlanVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PhaseUpdateAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        try {
            // The encoding has to be set before the first getParameter call to affect parameter
            // decoding, which is why this runs before the parameters are read.
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        TranUtil tranUtil = new TranUtil();
        new DateUtil();
        // The modify date is the current time as formatted by DateUtil.getTimeNow.
        String date = DateUtil.getTimeNow(new Date());
        // userInfo must be in the session and its user ID must be numeric. Otherwise a
        // NullPointerException or NumberFormatException escapes execute.
        int userId = Integer.parseInt(userInfo.getUserID());
        // 获取参数
        String phaseName = request.getParameter("phaseName");
        // The names swap twice: the remark parameter goes into the description variable and then
        // into setRemark, and the reverse holds for description. The net effect is that each
        // request field lands in the matching VO field.
        String description = request.getParameter("remark");
        String remark = request.getParameter("description");
        String methodId = request.getParameter("methodtemplateID");
        HashMap dataMap = new HashMap();

        PlanVO planVO = new PlanVO();
        planVO.setTemplateName(phaseName);
        // Every update sends an approvalfixFlag of 1 and a workload of 0.0, whatever the request
        // contains.
        planVO.setApprovalfixFlag(1);
        planVO.setRemark(description);
        planVO.setDescription(remark);
        planVO.setMethodTemplateId(Integer.parseInt(methodId));
        planVO.setModifyDate(date);
        planVO.setModifyPerson(userId);
        planVO.setWorkload(0.0);
        dataMap.put("vo", planVO);
        String methodName = "updatePhase";
        CommandResponse commandResponse = null;
        String successfalMsg = "{'success':true}";
        try {
            commandResponse = tranUtil.doProcess(dataMap, methodName,
                "planService", userInfo);
            if (commandResponse == null) {
                throw new Exception("没有完成调用!");
            }
            if (commandResponse.getFailFlag() == true) {
                throw new Exception("调用错误!" + commandResponse.getRetMsg());
            }
            if (commandResponse.getIsException() == true) {
                throw new Exception("调用错误!" + commandResponse.getRetMsg());
            }
            commandResponse.getData();
        } catch (Exception e) {
            // Line breaks are stripped from the message so the reply stays on one line. The
            // message is placed inside single quotes as it stands.
            successfalMsg = ("{'success':false,'errMessage':'错误信息:"
                + e.getMessage().replaceAll("\n", "").replaceAll("\r", "") + "'}");

        }
        try {
            // An IOException while writing is only printed, and the client gets no body.
            response.getWriter().write(successfalMsg);
            response.getWriter().close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return mapping.findForward("");
    }
}
