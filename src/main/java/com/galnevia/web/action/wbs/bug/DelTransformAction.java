/*
 * Deletes a set of transform records. It collects every submitted "ids" value into a list and
 * sends it to "delTransform" on "bugService" through TranUtil. On success it passes bugID,
 * fromType, objtype and pageUrl back to the view, so the page can return to the bug it came from.
 * Any failure forwards to "error" with errorMessage set.
 */
package com.galnevia.web.action.wbs.bug;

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
import org.springframework.web.bind.RequestUtils;

public class DelTransformAction extends Action {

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
        //设置服务类调用所需要的参数
        HashMap params = new HashMap();

        // These values are not sent to the service; they are read here only so they can be handed
        // back to the view after a successful delete.
        String bugID = request.getParameter("bugID");
        String fromType = request.getParameter("fromType");
        String pageUrl = request.getParameter("pageUrl");

        // The ids are kept as strings in the order they were submitted. If none are sent the list
        // is empty, and the service still receives it.
        String[] ids = request.getParameterValues("ids");
        ArrayList list = new ArrayList();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
               list.add(ids[i]);
            }
        }

        params.put("ids", list);

        try {
            //调用服务类
            CommandResponse comRep = tranUtil.doProcess(params, "delTransform", "bugService", userInfo);
            // A missing response, a fail flag, an exception flag and a CommandException each lead
            // to the same "error" forward, differing only in the message prefix.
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
                    //得到返回数据
                    comRep.getData();

                    //向页面传递参数
                    request.setAttribute("bugID", bugID);
                    request.setAttribute("fromType", fromType);
                    // objtype is taken straight from the request, with "90" when absent, instead
                    // of from any service result.
                    request.setAttribute("objtype", RequestUtils.getStringParameter(request, "objtype", "90"));
                    request.setAttribute("pageUrl",pageUrl);

                    // All four echoed attributes are set only on this path, so the error page does
                    // not receive them.
                    return mapping.findForward("success");
                }
            }
        }
        catch (CommandException e) {//如果抛出异常
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }
}
