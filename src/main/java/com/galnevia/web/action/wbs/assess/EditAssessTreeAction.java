/*
 * Handles one request URL that picks, by its "action" parameter, between loading an assessment
 * module, saving edits to it and deleting it. Each branch reads the user info stored in the
 * session under "userInfo" and packs request values into a HashMap. It passes that map to
 * TranUtil.doProcess with an operation name and the "assessManageService" service name, then
 * checks the response in a fixed order: null, fail flag, exception flag. Any of those, or a
 * CommandException, sets "errorMessage" and forwards to "error"; on success the forward name
 * matches the action. The edit branch builds its payload through validateAssessModule.
 */
package com.galnevia.web.action.wbs.assess;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.assess.bean.AssessModule;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditAssessTreeAction extends Action {

    /**
     * Method execute
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // Calling equals on the literal means a missing "action" parameter does not throw; it
        // drops through to the final else.
        if ("query".equals(request.getParameter("action"))) {
            try {
                HttpSession session = request.getSession();
                TranUtil tranUtil = new TranUtil();

                //获得存入session中的用户信息
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                HashMap theData = new HashMap();
                long sundMoudleid = 0;
                // An absent or empty subSystemId leaves 0. A non-numeric value throws
                // NumberFormatException, which the CommandException catch does not handle, so it
                // leaves execute.
                if (request.getParameter("subSystemId") != null && !request.getParameter("subSystemId").equals("")) {
                    sundMoudleid = Long.parseLong(request.getParameter("subSystemId"));
                }

                // Sent as a Long, e.g. "15" becomes 15L.
                theData.put("subSystemId", new Long(sundMoudleid));

                HashMap returnMap = null;
                CommandResponse theResponse = tranUtil.doProcess(theData, "getAssessModuleOne", "assessManageService", userInfo);
                // The null check comes first because the flag getters below need a response
                // object.
                if (theResponse == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }

                if (theResponse.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + theResponse.getRetMsg());
                    return mapping.findForward("error");
                }

                if (theResponse.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + theResponse.getRetMsg());

                    return mapping.findForward("error");
                }

                returnMap = theResponse.getData();
                // The page reads the module and its method list from these two request attributes,
                // copied from the same-named keys of the response data.
                request.setAttribute("assessModule", returnMap.get("assessModule"));
                request.setAttribute("methodList", returnMap.get("methodList"));
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("query");

        } else if ("edit".equals(request.getParameter("action"))) {
            try {
                HttpSession session = request.getSession();
                TranUtil tranUtil = new TranUtil();

                //获得存入session中的用户信息
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                HashMap theData = new HashMap();

                // A parse failure inside validateAssessModule surfaces as a plain Exception, which
                // escapes execute instead of reaching the error forward.
                theData.put("assessModule", validateAssessModule(request));
                HashMap returnMap = null;
                CommandResponse theResponse = tranUtil.doProcess(theData, "editAssessModule", "assessManageService", userInfo);
                if (theResponse == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }

                if (theResponse.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + theResponse.getRetMsg());
                    return mapping.findForward("error");
                }

                if (theResponse.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + theResponse.getRetMsg());

                    return mapping.findForward("error");
                }

                returnMap = theResponse.getData();
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("edit");

        } else if ("delete".equals(request.getParameter("action"))) {
            try {
                HttpSession session = request.getSession();
                TranUtil tranUtil = new TranUtil();

                //获得存入session中的用户信息
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                HashMap theData = new HashMap();
                // Unlike the query branch, subSystemId goes out as the raw string, and an absent
                // parameter becomes "" rather than 0.
                String subSystemId = "";
                if (request.getParameter("subSystemId") != null) {
                    subSystemId = request.getParameter("subSystemId");
                }
                theData.put("subSystemId", subSystemId);

                HashMap returnMap = null;
                CommandResponse theResponse = tranUtil.doProcess(theData, "deleteAssessModule", "assessManageService", userInfo);
                if (theResponse == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }

                if (theResponse.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + theResponse.getRetMsg());
                    return mapping.findForward("error");
                }

                if (theResponse.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + theResponse.getRetMsg());

                    return mapping.findForward("error");
                }

                returnMap = theResponse.getData();
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("delete");

        } else {
            // Reached for any other action value, including none.
            request.setAttribute("errorMessage", "方法不存在!");
            return mapping.findForward("error");
        }
    }

    /**
     * Builds an AssessModule from the request parameters subSystemId, parentId, type, methodId and
     * systemName. subSystemId and parentId default to 0 when absent or empty. type and methodId
     * are set only when present and non-empty, otherwise the bean keeps its own values. systemName
     * becomes "" only when the parameter is missing entirely. For example, subSystemId="12",
     * parentId="" and type="3" give subSystemId 12, parentId 0 and type 3. Any exception, such as
     * "abc" in a numeric field, is printed and replaced by a new Exception with a fixed message,
     * without the cause attached.
     */
    public AssessModule validateAssessModule(HttpServletRequest request) throws Exception {
        AssessModule theForm = new AssessModule();
        try {
            long subSystemId = 0;
            //模块id
            long parentId = 0;//父节点id
            String systemName = "";//模块名称

            if (request.getParameter("subSystemId") != null && !request.getParameter("subSystemId").equals("")) {
                subSystemId = Long.parseLong(request.getParameter("subSystemId"));
            }

            if (request.getParameter("parentId") != null && !request.getParameter("parentId").equals("")) {
                parentId = Long.parseLong(request.getParameter("parentId"));
            }
            if (request.getParameter("type") != null && !request.getParameter("type").equals("")) {
                theForm.setType(Long.parseLong(request.getParameter("type")));
            }
            if (request.getParameter("methodId") != null && !request.getParameter("methodId").equals("")) {
                theForm.setMethodId(Long.parseLong(request.getParameter("methodId")));
            }

            if (request.getParameter("systemName") != null) {
                systemName = request.getParameter("systemName");
            }
            theForm.setSystemName(systemName);
            theForm.setSubSystemId(subSystemId);
            theForm.setParentId(parentId);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("获取组织估算库对象表单信息错误！");
        }
        return theForm;
    }
}
