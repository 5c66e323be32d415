/*
 * Adds a workflow step for an object. It reads the step parameters and, when the request comes
 * from a project start, uses the project as the object. It falls back to request attributes when
 * no flowid parameter is present, then picks a service name and sets the project or contract scope
 * on TranUtil from the object type. It runs that service through TranUtil.doProcess. On failure it
 * writes the message to the response and forwards to the empty-named forward; on success it copies
 * the result data into request attributes and forwards to flowlist, successlist or success.
 */
package com.galnevia.web.action.workflow.system;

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

public class AppendFlowStepAction extends Action{
    /**
     * AppendFlowStepAction
     *
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        //获取用户信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // The content type must be set before response.getWriter() is first called below, or the
        // error text printed there would not be encoded as GBK.
        response.setContentType("text/html;charset=gbk"); //防止乱码

        TranUtil tranUtil = new TranUtil();
        HashMap params = new HashMap();

        // The params map is the only input the service receives; every value the service needs
        // must be put here before doProcess.
        params.put("userID", userInfo.getUserID());
        String flowid = request.getParameter("flowid");
        String objecttype = request.getParameter("objecttype");
        String objectID = request.getParameter("objectID");
        String tolist = request.getParameter("tolist");
        String stepids = request.getParameter("stepids");
        String remark = request.getParameter("remark");
        String tostop = request.getParameter("tostop");
        String todel = request.getParameter("todel");
        String typeID = request.getParameter("typeID");//获得项目启动标识typeID
        String projectID = request.getParameter("projectID");
        //判断是否是项目启动跳转过来
        if (typeID!=null&&(typeID.equals("0")
                          ||typeID.equals("1")
                          ||typeID.equals("3")
                          ||typeID.equals("4"))
            &&projectID!=null){
            // For typeID 0, 1, 3 or 4 with a projectID parameter, the project becomes the object,
            // overriding the objectID and objecttype parameters: typeID "3" with projectID "42"
            // gives objectID "42" and objecttype "3".
            objectID = request.getParameter("projectID");
            objecttype = typeID;
        }

        // The remark always comes from the request parameter; the attribute fallback below does
        // not cover it.
        params.put("remark", remark);

        // A missing flowid parameter means the request was forwarded from another action. In that
        // case all five values are re-read from request attributes, which also discards the
        // project substitution made above.
        if (flowid == null) { //新建立
            flowid = (String) request.getAttribute("flowid");
            objecttype = (String) request.getAttribute("objecttype");
            objectID = (String) request.getAttribute("objectID");
            tolist = (String) request.getAttribute("tolist");
            stepids = (String) request.getAttribute("stepids");
        }
        request.setAttribute("userID",userInfo.getUserID());
        params.put("flowid", flowid);
        params.put("objecttype", objecttype);
        params.put("objectID", objectID);
        params.put("tolist", tolist);

        params.put("stepids", stepids);

        params.put("userName",userInfo.getUserName());

        // The default service is used when objecttype matches none of the branches below. The
        // branches test different values, so at most one of them replaces it.
        String service = "appendFlowStepService_no";
        // The default of "0" keeps Integer.parseInt working for project-scoped types: objecttype
        // "1" with no projectID parameter sets project id 0.
        if (projectID == null) {
            projectID = "0";
        }

        if (objecttype.equals("0") || objecttype.equals("1") ||
            objecttype.equals("4") ||objecttype.equals("3"))
        {
            tranUtil.setProjectId(Integer.parseInt(projectID));
            service = "appendFlowStepService";
        }

        if (objecttype.equals("9"))
        {
            // Contracts are scoped by the object id itself, not by projectID.
            tranUtil.setContractId(Integer.parseInt(objectID));
            service = "appendFlowStepService_contract";
        }

        // Phase types 21 and 22 and task type 31 are scoped by the surrounding project, each with
        // its own service.
        if (objecttype.equals("21") || objecttype.equals("22")) {
            tranUtil.setProjectId(Integer.parseInt(projectID));
            service = "appendFlowStepService_phase";
        }

        if (objecttype.equals("31")) {
            tranUtil.setProjectId(Integer.parseInt(projectID));
            service = "appendFlowStepService_task";
        }




        try {
            CommandResponse res = null;
            // The response is checked in order: null, then fail flag, then exception flag. Each of
            // these writes a message to the response body, sets errorMessage and returns the
            // empty-named forward.
            res = tranUtil.doProcess(params, "/flow/appendFlowStepAction",
                                     service, userInfo);

            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward("");
            }
            if (res.getFailFlag() == true) {
                request.setAttribute("errorMessage",
                                     "调用错误信息!" + res.getRetMsg());
                response.getWriter().println(res.getRetMsg());
                return mapping.findForward("");
            }
            if (res.getIsException() == true) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + res.getRetMsg());
                response.getWriter().println(res.getRetMsg());
                return mapping.findForward("");
            }
            // data is read only after all three checks have passed.
            HashMap data = res.getData();

            //pass components

            request.setAttribute("displayFlag",
                                 String.valueOf(res.getDisplayFlag()));

            // displayFlag starts as the response's own flag as a string. For types 11, 12, 90 and
            // 91 it is replaced by the data map's displayFlag entry, which is stored as whatever
            // object the service returned.
            if (objecttype.equals("11"))
            {
                request.removeAttribute("displayFlag");
                request.setAttribute("displayFlag", data.get("displayFlag"));

            }

            if (objecttype.equals("12"))
            {
                request.removeAttribute("displayFlag");
                request.setAttribute("displayFlag", data.get("displayFlag"));

            }
            if (objecttype.equals("90"))
            {
                request.removeAttribute("displayFlag");
                request.setAttribute("displayFlag", data.get("displayFlag"));
            }

            if (objecttype.equals("91"))
            {
                request.removeAttribute("displayFlag");
                request.setAttribute("displayFlag", data.get("displayFlag"));
            }


            // These are the values after substitution and fallback, not necessarily the raw
            // parameters.
            request.setAttribute("objecttype", objecttype);
            request.setAttribute("objectID", objectID);

            // toD and dingwei are passed straight from request parameters to the view.
            request.setAttribute("toD", request.getParameter("toD"));

            request.setAttribute("steplist", data.get("steplist"));
            request.setAttribute("stepdlist", data.get("stepdlist"));
            request.setAttribute("oriStepList", data.get("oriStepList"));
            request.setAttribute("componentid", data.get("componentid"));


            // stepshow echoes the stepids value that was sent to the service.
            request.setAttribute("stepshow", stepids);

            request.setAttribute("objectName", data.get("objectName"));

            request.setAttribute("haltStop", data.get("haltStop"));
            request.setAttribute("canHaltFlow", data.get("canHaltFlow"));
            request.setAttribute("dingwei", request.getParameter("dingwei"));
            // tostop=1 and todel=1 lead to the same result, nf=1 and the flowlist forward. Both
            // are checked before islist, so they take precedence over it.
            if (tostop != null && tostop.equals("1")) {
                request.setAttribute("nf", "1");
                return mapping.findForward("flowlist");
            }

            if (todel != null && todel.equals("1")) {
                request.setAttribute("nf", "1");
                return mapping.findForward("flowlist");
            }

            //进入待办管理页面list
            if("1".equals(request.getParameter("islist"))){
                // "1".equals(...) handles a missing islist parameter, which falls through to
                // success.
                return mapping.findForward("successlist");
            }else{
                return mapping.findForward("success");
            }
        } catch (CommandException ce) {
            // Exceptions set errorMessage only. Unlike the response checks above, nothing is
            // written to the response body.
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("");
        }

    }
}
