/*
 * Adds a score item to a project's score card. execute builds a PjScoreCardVO with the current
 * time, the session user's ID, the project id and the score item id, and sends it as "vo" to
 * operation "insertPjCard" on the service that typeID picks. Any failed call forwards to "error"
 * with a message. On success the request gets a url back to viewCardAction.do for the same typeID
 * and project, and the action forwards to "success".
 */
package com.galnevia.web.action.wbs.scorecard;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.scorecard.vo.PjScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class InsertPjCardAction extends Action {

    /**
     *
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap data = new HashMap();
        DateUtil dateUtil = new DateUtil();
        String tempDate = dateUtil.getTimeNow(new Date());
        // Requires a userInfo session attribute with a numeric user ID, which is recorded as the
        // modify person.
        int tempUserID = Integer.parseInt(userInfo.getUserID());
        String projectId = request.getParameter("projectid");
        // Despite the variable name, the scoreitemid parameter is stored as the VO's score item
        // id. It and projectid must be numeric, since Integer.parseInt below throws
        // NumberFormatException otherwise, and that exception is not caught.
        String newScoreNumber = request.getParameter("scoreitemid");

        PjScoreCardVO pjScoreCardVO = new PjScoreCardVO();
        pjScoreCardVO.setModifyDate(tempDate);
        pjScoreCardVO.setModifyPerson(tempUserID);
        pjScoreCardVO.setProjectId(Integer.parseInt(projectId));
        pjScoreCardVO.setScoreitemId(Integer.parseInt(newScoreNumber));
        data.put("vo", pjScoreCardVO);
        // typeID selects the service by suffix, e.g. "3" gives "pjScoreCardService3"; the default
        // is "1".
        String typeID = RequestUtils.getStringParameter(request, "typeID", "1");

        try {
            CommandResponse cmdResponse = tranUtil.doProcess(data,
                    "insertPjCard",
                    "pjScoreCardService" + typeID, userInfo);
            // This check runs before the flag checks, which need a non-null response.
            if (cmdResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdResponse.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdResponse.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap dataTemp = cmdResponse.getData();
            // typeID is URL-encoded so a value like "a b" arrives as one parameter ("a+b");
            // projectId was already checked by Integer.parseInt and goes in as received.
            request.setAttribute("url",
                                 "viewCardAction.do?typeID=" + encodeQueryValue(typeID) +
                                 "&projectid=" +
                                 projectId);
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * Always encodes as UTF-8, a charset every Java platform supports, so the RuntimeException
     * path is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
