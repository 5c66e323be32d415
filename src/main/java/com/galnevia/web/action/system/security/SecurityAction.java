/*
 * Handles the system management security setting: the operation name comes from the action
 * parameter and the password validity value from pwdvalidday, and both go to systemService through
 * TranUtil.doProcess. A null response, a failure flag, an exception flag or a CommandException
 * each set errorMessage and forward to error. Otherwise the pwdvalidday value taken from the
 * service's returned data, not the submitted one, is placed on the request with the display flag
 * and the service message before the success forward.
 */
package com.galnevia.web.action.system.security;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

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
 * 系统管理-信息安全设置
 * </p>
 */
public class SecurityAction extends Action {
    public SecurityAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm actForm,
                                 HttpServletRequest request, HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        DateUtil dateUtil = new DateUtil();
        int userID = Integer.parseInt(userInfo.getUserID());

        //定义控制对象
        TranUtil tc = new TranUtil();

        //定义参数
        String action = request.getParameter("action");
        // Null when the parameter is absent; no check or conversion is done here, so the raw
        // string goes into the map as is.
        String pwdvalidday = request.getParameter("pwdvalidday");

        HashMap map = new HashMap();
        map.put("pwdvalidday", pwdvalidday);
        try {
            //根据条件执行相应的service程序。
            CommandResponse res = tc.doProcess(map, action, "systemService", userInfo);
            // The null test has to come first, because the flag reads below would throw on a null
            // response.
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            }
            // The failure flag is tested before the exception flag, so when both are set the page
            // shows the 调用错误信息 prefix.
            if (res.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }
            if (res.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }
            HashMap hm = res.getData();


            // String.valueOf turns whatever getDisplayFlag returns into text for the page.
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            request.setAttribute("pwdvalidday",hm.get("pwdvalidday"));
            //处理info信息
            request.setAttribute("successMessage", res.getRetMsg());
            return (mapping.findForward("success"));

        } catch (CommandException e) {
            // Only CommandException is caught here; its message is appended to a generic prefix.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
