/*
 * Updates one team member's start and end dates through the "uptmember" operation. The member is
 * packed into a TeamMemberVO with its user ID, member ID and the two dates as raw strings. It is
 * sent as a one-element list under "teammember", together with the team ID as a string. The
 * response goes through the null, fail-flag and exception-flag checks, each of which returns
 * "error". On success only the team ID is echoed for the "success" view.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamMemberVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateResourceTeamMemberAction extends Action {
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping actionmapping,
        ActionForm actionform, HttpServletRequest httpservletrequest,
        HttpServletResponse httpservletresponse) {
        UserInfo userinfo = (UserInfo) httpservletrequest.getSession()
                                                         .getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap map = new HashMap();
        String s_teamid = httpservletrequest.getParameter("teamID");
        String s_memberId = httpservletrequest.getParameter("teamMemberID");
        String s_start = httpservletrequest.getParameter("startDate");
        String s_end = httpservletrequest.getParameter("endDate");

        TeamMemberVO teammember = new TeamMemberVO();
        ArrayList postlist = new ArrayList();
        // userID and teamMemberID are parsed with Integer.parseInt before the try, so a missing or
        // non-numeric value throws NumberFormatException out of execute instead of reaching the
        // error forward.
        teammember.setUserid(Integer.parseInt(
                httpservletrequest.getParameter("userID")));
        teammember.setId(Integer.parseInt(s_memberId));
        // The dates stay as the raw parameter strings; no format check or parsing happens in this
        // action.
        teammember.setUserstart(s_start);
        teammember.setUserend(s_end);
        // The service receives a list even though exactly one member is updated per request.
        postlist.add(teammember);

        // The team ID is passed as the raw string and is echoed back unchanged on success.
        map.put("teamID", s_teamid);
        map.put("teammember", postlist);

        try {
            CommandResponse response = tu.doProcess(map, "uptmember",
                    "resteamMgrService", userinfo);

            if (response == null) {
                httpservletrequest.setAttribute("errorMessage", "没有完成调用");

                return actionmapping.findForward("error");
            }

            if (response.getFailFlag()) {
                httpservletrequest.setAttribute("errorMessage",
                    "调用错误信息!" + response.getRetMsg());

                return actionmapping.findForward("error");
            }

            if (response.getIsException()) {
                httpservletrequest.setAttribute("errorMessage",
                    "调用异常信息!" + response.getRetMsg());

                return actionmapping.findForward("error");
            }

            httpservletrequest.setAttribute("teamID", s_teamid);

            return actionmapping.findForward("success");
        } catch (Exception ex) {
            log.error(ex.getMessage());
            httpservletrequest.setAttribute("errorMessage",
                "未知的错误信息!" + ex.getMessage());

            return actionmapping.findForward("error");
        }
    }
}
