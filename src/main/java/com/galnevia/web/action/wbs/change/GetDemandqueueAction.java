/*
 * Fetches the demand queue record for a project. The projectID and the session user's ID go to the
 * getDemandqueue command of changeService, with the project id set on TranUtil first. A null,
 * failed or exceptional response, or a CommandException, sets errorMessage and forwards to
 * "error". Otherwise the returned DemandqueueVO, the display flag and a success message are placed
 * on the request for the "success" view.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.change.vo.DemandqueueVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetDemandqueueAction extends Action {
    public GetDemandqueueAction() {
        super();
    }

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        UserInfo userInfo =
            (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        String projectID = request.getParameter("projectID");

        HashMap retMap = new HashMap();
        retMap.put("projectID", projectID);
        retMap.put("userID", userInfo.getUserID());//当前用户

            // projectID has no default and is parsed as given, so it must hold a decimal integer.
            util.setProjectId(Integer.parseInt(projectID));
            try{
            //返回值
          CommandResponse ret = util.doProcess(retMap, "getDemandqueue", "changeService",
                                               userInfo);
            // Checks run in order: null response, fail flag, then exception flag; each forwards to
            // "error" with its own message prefix.
            if (ret == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (ret.getFailFlag()) {
                request.setAttribute("errorMessage",
                                     "调用错误信息!" + ret.getRetMsg());
                return mapping.findForward("error");
            } else if (ret.getIsException()) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + ret.getRetMsg());
                return mapping.findForward("error");
            }
            DemandqueueVO vo=(DemandqueueVO)ret.getData().get("vo");
            request.setAttribute("vo", vo);
            request.setAttribute("displayFlag", String.valueOf(ret.getDisplayFlag()));
            // successMessage is always written. An existing attribute from a forwarding action is
            // kept; otherwise the service's retMsg is used. Unlike the menu actions, a message
            // parameter does not suppress it.
            request.setAttribute("successMessage",
                                 request.getAttribute("successMessage") != null ?
                                 request.getAttribute("successMessage") :
                                 ret.getRetMsg());
            return mapping.findForward("success");
        }
        catch(CommandException ce){
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
    }
}
