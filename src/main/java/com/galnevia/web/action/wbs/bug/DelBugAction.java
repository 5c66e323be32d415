/*
 * Deletes one or more bug records. It joins every submitted "bugid" value into a comma-separated
 * string and sends it, with the session user's id, to "delBug" on "bugService" through TranUtil.
 * The action then forwards to "success" or to "error".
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

public class DelBugAction extends Action {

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

        // Example: bugid=3&bugid=7 becomes "3,7". With no bugid parameter at all the string stays
        // "", and the service is still called with it.
        String bugid[] = request.getParameterValues("bugid");
        String bugids = "";
        if (bugid != null) {
            for (int i = 0; i < bugid.length; i++) {
                // The first id gets no leading comma, so the list has no empty leading entry.
                if (i == 0) {
                    bugids += bugid[i];
                } else {
                    bugids += "," + bugid[i];
                }
            }
        }

        params.put("bugid", bugids);
        // This reads the user id from the session user, so a request whose session has no
        // "userInfo" attribute fails here with a NullPointerException, before the service is
        // called.
        params.put("userID", userInfo.getUserID());

        try {
            //调用服务类
            CommandResponse comRep = tranUtil.doProcess(params, "delBug", "bugService", userInfo);
            if (comRep == null) {
                //如果没有得到返回值
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else {
                //如果得到返回值，处理调用结果
                if (comRep.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + comRep.getRetMsg());//错误信息
                    // Every error path sets errorMessage for the "error" view; the success path
                    // sets no attributes.
                    return mapping.findForward("error");
                } else if (comRep.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + comRep.getRetMsg());//异常信息
                    return mapping.findForward("error");
                } else {
                    //得到返回数据
                    comRep.getData();

                    // No id or message is passed back; the "success" forward works without any
                    // request attributes.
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
