/*
 * Shows one step of the guide wizard. The guidestepid and objtype parameters go to the
 * getGuideStepInfo operation of shortcutService. On success the step's GuideStepVO, a related
 * list, the display flag and the step ID are placed on the request. A null response, a failure or
 * exception flag, a CommandException or any other exception sets errorMessage and forwards to
 * error.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.shortcut.vo.GuideStepVO;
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
 * 查询智能向导步骤信息
 * </p>
 */
public class GetGuideStepInfoAction extends Action {
    public GetGuideStepInfoAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm actForm,
                                 HttpServletRequest request, HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        //定义控制对象
        TranUtil tc = new TranUtil();

        //定义参数
        String guidestepid = request.getParameter("guidestepid");
        // Both parameters may be null and are passed on without checks.
        String objtype = request.getParameter("objtype");

        HashMap map = new HashMap();
        map.put("guidestepid", guidestepid);
        map.put("objtype",objtype);
        try {
            //根据条件执行相应的service程序。
            CommandResponse res = tc.doProcess(map, "getGuideStepInfo", "shortcutService", userInfo);
            // The null check has to precede the flag checks, which would throw on null.
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            }
            // When both flags are set, the failure message wins because it is tested first.
            if (res.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }
            if (res.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            // getData is read twice, once for vo and once for list; either entry, if missing,
            // becomes a null attribute.
            GuideStepVO vo = (GuideStepVO) res.getData().get("vo");
            ArrayList list = (ArrayList) res.getData().get("list");
            request.setAttribute("vo", vo);
            request.setAttribute("list",list);
            // The step ID is echoed from the parameter for the page.
            request.setAttribute("guidestepid", guidestepid);

            //检查有没有info信息传下来
            if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
                request.setAttribute("successMessage", res.getRetMsg());
            }
            return (mapping.findForward("success"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return (mapping.findForward("error"));
        } catch (Exception e) {
            // Also catches runtime errors such as a failed cast or a null data map, so every
            // failure ends on the error page.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
