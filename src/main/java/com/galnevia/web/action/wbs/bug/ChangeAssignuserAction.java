/*
 * Changes the assigned user of a bug record. It packs bugid, remark, the new assignee id and
 * objtype into a BugVO and sends it to "changeAssignuser" on "bugService" through TranUtil. On
 * success it forwards to "success" followed by objtype. Otherwise it forwards to "error" with
 * errorMessage set.
 */
package com.galnevia.web.action.wbs.bug;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.bug.vo.BugVO;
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

public class ChangeAssignuserAction extends Action {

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
        BugVO vo = new BugVO();
        // A missing bugid or assignuser parameter becomes 0 and is still sent to the service.
        int bugid = RequestUtils.getIntParameter(request, "bugid", 0);
        vo.setBugid(bugid);
        vo.setRemark(RequestUtils.getStringParameter(request, "remark", ""));
        vo.setAssignuserid(RequestUtils.getIntParameter(request, "assignuser", 0));
        // objtype defaults to 90 and also selects the forward below, for example "success90", so
        // each objtype in use needs a matching forward name in the mapping.
        int objtype = RequestUtils.getIntParameter(request, "objtype", 90);
        vo.setObjtype(objtype);
        params.put("vo", vo);

        try {
            //调用服务类
            CommandResponse comRep = tranUtil.doProcess(params, "changeAssignuser", "bugService", userInfo);
            // Failure checks run in this order: no response, then fail flag, then exception flag.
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
                    // The service's message becomes successMessage only if no earlier step set one
                    // and the request has no "message" parameter, so an existing message is never
                    // overwritten.
                    if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
                        request.setAttribute("successMessage", comRep.getRetMsg());
                    }
                    // The same id is stored as a string under both "bugid" and "problemID" because
                    // the target pages may read either name.
                    request.setAttribute("bugid", Integer.toString(bugid));
                    request.setAttribute("problemID", Integer.toString(bugid));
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
