/*
 * Loads the second-level tree of a score item. execute puts a PjScoreCardVO holding the score item
 * id, project id and score number under "vo", sets the project id on TranUtil, and calls operation
 * "getSecondTree" on the service that typeID picks. On success the response's "root" string and
 * display flag go into request attributes for the "success" view. A null, failed or
 * exception-flagged response, or a CommandException, forwards to "error" with a message.
 */
package com.galnevia.web.action.wbs.scorecard;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.scorecard.vo.PjScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * get scorecard information
 */
public class GetSecondTreeAction extends Action {

    /**
     *
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil  tranUtil = new TranUtil();
        HashMap data = new HashMap();
        String scoreItemId = request.getParameter("scoreitemid");

        String projectId = request.getParameter("projectid");
        // scorenumber defaults to 1 here, while scoreitemid and projectid have no default and must
        // be numeric for Integer.parseInt below.
        int scorenumber = RequestUtils.getIntParameter(request, "scorenumber",1);

        PjScoreCardVO pjScoreCardVO = new PjScoreCardVO();
        pjScoreCardVO.setScorenumber(scorenumber);
        pjScoreCardVO.setScoreitemId(Integer.parseInt(scoreItemId));
        pjScoreCardVO.setProjectId(Integer.parseInt(projectId));
        data.put("vo", pjScoreCardVO);
        // The project id is set on TranUtil before doProcess so that it is in place for that call.
        tranUtil.setProjectId(Integer.parseInt(projectId));
        try {
            String typeID = RequestUtils.getStringParameter(request, "typeID", "1");
        	CommandResponse cmdResponse = tranUtil.doProcess(data,
                    "getSecondTree",
                    "pjScoreCardService"+typeID, userInfo);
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
            // When present, "root" must be a String in the service's data map, or this cast throws
            // ClassCastException.
            request.setAttribute("root", (String) dataTemp.get("root"));
            // displayFlag is boxed into an Integer because request attributes hold objects.
            request.setAttribute("displayFlag", new Integer(cmdResponse.getDisplayFlag()));
            return mapping.findForward("success");

         } catch (CommandException e) {
             request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
