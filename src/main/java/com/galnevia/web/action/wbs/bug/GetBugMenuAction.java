/*
 * Prepares the bug menu page. It resolves bugid, objtype and projectID, letting a request
 * attribute override a request parameter, and asks "getBugMenu" on "bugService" for the menu data.
 * It then exposes demandAccess and the resolved ids to the view and forwards to "success" followed
 * by objtype. A failed call forwards to "error".
 */
package com.galnevia.web.action.wbs.bug;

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
import org.springframework.web.bind.RequestUtils;

public class GetBugMenuAction extends Action {

    /**
     * @param mapping the ActionMapping used to select this instance
     * @param form the optional ActionForm bean for this request (if any)
     * @param request the HTTP request we are processing
     * @param response the HTTP response we are creating
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        //从页面session中取得当前用户信息对象
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        //创建服务类
        TranUtil tranUtil = new TranUtil();

        // A "bugid" request attribute takes precedence over the parameter. This lets an action
        // that forwarded here in the same request, such as the owner or assignee changes that set
        // "bugid", choose the record; for example, parameter 5 with attribute "8" resolves to "8".
        String bugid = RequestUtils.getStringParameter(request, "bugid", "0");
        if (request.getAttribute("bugid") != null) {
            bugid = request.getAttribute("bugid").toString();
        }
        // objtype uses the same attribute-over-parameter rule and defaults to "90". The resolved
        // value picks the forward name at the end.
        String objtype = RequestUtils.getStringParameter(request, "objtype", "90");
        if (request.getAttribute("objtype") != null) {
            objtype = request.getAttribute("objtype").toString();
        }
        // A missing fromType is sent to the service as "", never as null.
        String fromType = request.getParameter("fromType");
        if (fromType == null) {
            fromType = "";
        }
        //设置服务类调用所需要的参数
        HashMap params = new HashMap();
        params.put("bugid", bugid);
        params.put("objtype", objtype);
        params.put("fromType", fromType);

        // projectID follows the same attribute-over-parameter rule, but it is only echoed to the
        // view and never goes into params.
        String projectID = RequestUtils.getStringParameter(request, "projectID", "0");
        if (request.getAttribute("projectID") != null) {
            projectID = request.getAttribute("projectID").toString();
        }
        if (projectID == null) {
            projectID = "0";
        }

        try {
            //调用服务类
            CommandResponse comRep = tranUtil.doProcess(params, "getBugMenu", "bugService", userInfo);
            if (comRep == null) {
                //如果没有得到返回值
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else {
                //如果得到返回值，处理调用结果
                if (comRep.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + comRep.getRetMsg());//错误信息
                    return mapping.findForward("error");
                } else if (comRep.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + comRep.getRetMsg());//异常信息
                    return mapping.findForward("error");
                } else {
                    //取得需求访问信息
                    Object demandAccess = comRep.getData().get("demandAccess");

                    request.setAttribute("demandAccess", demandAccess);

                    // The resolved values, not the raw parameters, are written back, so the page
                    // sees whatever overrode the parameters.
                    request.setAttribute("bugid", bugid);
                    request.setAttribute("objtype", objtype);
                    request.setAttribute("projectID", projectID);

                    // When an earlier action, such as a status change forwarding here, already set
                    // successMessage, or a "message" parameter is present, the service's message
                    // is not used.
                    if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
                        request.setAttribute("successMessage", comRep.getRetMsg());
                    }

                    // For example, objtype "90" forwards to "success90".
                    return mapping.findForward("success" + objtype);
                }
            }
        }
        catch (CommandException e) {//如果抛出异常
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
