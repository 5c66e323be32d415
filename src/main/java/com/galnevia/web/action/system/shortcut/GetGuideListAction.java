/*
 * Lists all guides for the logged-in user. The session user's ID is the only value sent to the
 * getGuideList operation of shortcutService. On success the returned guideList and the display
 * flag are placed on the request, and the service message is added only if no message was passed
 * along. Null responses, failure or exception flags and CommandException go to the error forward.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

/**
 * <p/>
 * Description:
 * 查找所有的guide信息
 * </p>
 */
public class GetGuideListAction extends Action {
    public GetGuideListAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm actForm,
                                 HttpServletRequest request, HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        //定义控制对象
        TranUtil tc = new TranUtil();

        HashMap map = new HashMap();
        // Only the user ID is sent; the service call gets no filter from the request.
        map.put("userID",userInfo.getUserID());
        try {
            //根据条件执行相应的service程序。
            CommandResponse res = tc.doProcess(map, "getGuideList", "shortcutService", userInfo);
            // The null check comes first so the flag getters are never called on null.
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            }
            // Failure is tested before exception, so that prefix wins when both flags are set.
            if (res.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }
            if (res.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }
            // The cast has no handler in this method beyond CommandException, so a wrongly typed
            // entry throws out of execute instead of reaching the error forward.
            request.setAttribute("guideList",(ArrayList) res.getData().get("guideList"));
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));

            //检查有没有info信息传下来
            if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
                request.setAttribute("successMessage", res.getRetMsg());
            }
            return (mapping.findForward("success"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
