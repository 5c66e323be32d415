/*
 * Loads the projects related to a phase and forwards to a page that shows them. execute reads
 * projectID, phaseID, phaseOrStep and typeID, then asks TranUtil.doProcess to run getPhaseMapInfo
 * through phaseManageService with the logged-in user's ID. A parse failure, a null response, a
 * failure flag, an exception flag or a CommandException goes to the "error" forward with an
 * errorMessage attribute. On success the returned list and project name, plus the inputs and
 * display flag, become request attributes for the "success" forward.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @Description: 查询维护关联阶段
 */
public class GetPhaseMapInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil task = new TranUtil();
        // The session must hold a UserInfo under "userInfo", because its user ID is read while
        // building the parameter map.
        UserInfo loginUserInfo = (UserInfo) session
                .getAttribute("userInfo");
       // 传递参数
        String projectID = request.getParameter("projectID"); //工程id
        String phaseID = request.getParameter("phaseID"); //阶段id
        String phaseOrStep = request.getParameter("phaseOrStep");//阶段或步骤
        String typeID = request.getParameter("typeID");

        HashMap paramap = new HashMap();
        paramap.put("projectID", projectID);
        paramap.put("phaseID",phaseID);
        paramap.put("userID", loginUserInfo.getUserID());

        // projectID must be numeric; otherwise the request is forwarded to the error page.
        try {
            task.setProjectId(Integer.parseInt(projectID));
        } catch (NumberFormatException nfe) {
            request.setAttribute("errorMessage", "未知的错误信息!"
                    + nfe.getMessage());
            return mapping.findForward("error");
        }
        CommandResponse response1 = null;
        try {
            response1 = task.doProcess(paramap,"getPhaseMapInfo",
                    "phaseManageService", loginUserInfo);
            // Checks run in a fixed order: null response, then failure flag, then exception flag.
            // Only a response that passes all three has its data read.
            if (response1 == null) {
                request
                        .setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else {
                if (response1.getFailFlag()) {
                    request.setAttribute("errorMessage",
                            "调用错误信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                } else if (response1.getIsException()) {
                    request.setAttribute("errorMessage",
                            "调用异常信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                } else {
                    HashMap rhm = response1.getData();
                    request.setAttribute("relationProject", (ArrayList)rhm.get("list"));
                    request.setAttribute("projectID",projectID);
                    request.setAttribute("phaseID",phaseID);
                    request.setAttribute("phaseOrStep", phaseOrStep);
                    // typeID is passed through from the request parameter rather than taken from
                    // the service result.
                    request.setAttribute("typeID", typeID);
                    request.setAttribute("projectName", (String)rhm.get("projectName"));
                    //displyFlag  0, 编辑，增加 ，删除  ; 1查看
                    request.setAttribute("displayFlag",String.valueOf(response1.getDisplayFlag()));
                    return mapping.findForward("success");
                }
            }
        } catch (CommandException ce) {
            // The CommandException message is appended to the same generic prefix used for a
            // projectID parse failure.
            request.setAttribute("errorMessage", "未知的错误信息!"
                    + ce.getMessage());
            return mapping.findForward("error");
        }
    }
}
