/*
 * Asks phaseManageService to run its pjStageDown action on one project phase. The project, phase
 * and method template ids from the request are placed in a PhaseVO, together with the current time
 * and the session user's id. That PhaseVO goes under the key vo in the map passed to TranUtil. The
 * result is written straight to the response as a small single-quoted JSON-like object: a success
 * flag and, on failure, an error message.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * stage down
 */
public class PjPhaseStageDownAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String actionName = "pjStageDown";
        String serviceName = "phaseManageService";
        UserInfo account = (UserInfo) request.getSession()
                .getAttribute("userInfo");
        TranUtil transUtil = new TranUtil();
        DateUtil dataUtil = new DateUtil();
        String current = dataUtil.getTimeNow(new Date());
        // The session must hold a UserInfo whose user id parses as an int. Otherwise this throws
        // outside the try, and no JSON body is written.
        int userID = Integer.parseInt(account.getUserID());
        String phaseID = request.getParameter("phaseID");
        String projectid = request.getParameter("projectID");
        String methodtemplateid = request.getParameter("methodtemplateid");

        HashMap dataMap = new HashMap();
        PhaseVO vo = new PhaseVO();
        // How a missing or non-numeric parameter is handled depends on
        // CommonUtilFunction.parseLong and parseInt, not on this method.
        vo.projectid = CommonUtilFunction.parseLong(projectid);
        vo.phaseid = CommonUtilFunction.parseLong(phaseID);
        vo.methodtemplateid = CommonUtilFunction.parseInt(methodtemplateid);
        vo.modifydate = current;
        vo.modifyperson = userID;

        dataMap.put("vo", vo);

        StringBuffer result = new StringBuffer();
        CommandResponse resp = null;
        try {
            resp = transUtil.doProcess(dataMap, actionName, serviceName,
                    account);
            // A null reply, a fail flag or an exception flag each become an Exception, so all
            // three reach the generic catch and produce the same failure JSON.
            if (resp == null)
                throw new Exception("没有完成调用");
            if (resp.getFailFlag())
                throw new Exception("调用错误信息!" + resp.getRetMsg());
            if (resp.getIsException())
                throw new Exception("调用错误信息!" + resp.getRetMsg());

            resp.getData();

            result.append("{'success':true}");

        } catch (CommandException ex) {
            result.append("{'success':false,'errMessage':'"
                    + "错误信息:" + ex.getMessage() + "'}");
        } catch (Exception ex) {
            ex.printStackTrace();

            result.append("{'success':false,'errMessage':'"
                    + "错误信息:" + ex.getMessage() + "'}");
        }

        try {
            // Carriage returns and line feeds are stripped so the reply stays on one line even
            // when a message contains them.
            response.getWriter().write(
                    result.toString().replaceAll("\n", "").replaceAll("\r", ""));
            response.getWriter().close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        // The body is already written and the writer closed, so only the forward found under an
        // empty name goes back to Struts.
        return mapping.findForward("");
    }

}
