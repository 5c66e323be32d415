/*
 * Loads monitoring settings for the current session user. An empty input map goes to the "setting"
 * command of "monitorService" through TranUtil, and the returned "setting" entry becomes the
 * request attribute of that name before forwarding to "success". Error handling follows the same
 * order as the project monitor action: null response, then fail flag, then exception flag, then
 * caught exceptions, each setting "errorMessage" and forwarding to "error".
 */
package com.galnevia.web.action.mywork.monitor;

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

public class MonitorSettingAction extends Action {

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                 HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();

        HashMap inputHashMap = new HashMap();


        try {
            // export request command
            CommandResponse resp = tu.doProcess(inputHashMap, "setting", "monitorService", userInfo);

            // Tested first because every later step dereferences resp.
            if (resp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            }

            if (resp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
                return actionMapping.findForward("error");
            }

            if (resp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
                return actionMapping.findForward("error");
            }

            HashMap outputHashMap = resp.getData();
            // Only this one key is read from the returned map; if it is absent the attribute is
            // null and the forward still goes to "success".
            request.setAttribute("setting", outputHashMap.get("setting"));

            return actionMapping.findForward("success");

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionMapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionMapping.findForward("error");
        }
    }
}
