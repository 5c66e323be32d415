/*
 * Handles a request that updates a project's indicator record. It copies the five request
 * parameters projectid, sorttype, variance, indicator and description into a map as raw strings
 * and has TranUtil run the updateProjectIndicator command of ProjectSummaryService for the
 * session's user. A null response, a fail flag, an exception flag or any thrown exception each
 * stores a message under errorMessage and forwards to error. On success the action writes to the
 * response body itself instead of filling attributes for a result page.
 */
package com.galnevia.web.action.wbs.project.summary;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 更新项目指标信息
 */

public class UpdateProjectIndicatorAction extends Action {

    public UpdateProjectIndicatorAction() {
        super();
    }

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        // The user object is read from the session without a null check and handed straight to the
        // service call, so a request with no logged-in user reaches TranUtil with null.
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        String projectid = request.getParameter("projectid");
        String sorttype = request.getParameter("sorttype");
        String variance = request.getParameter("variance");
        String indicator = request.getParameter("indicator");
        String description = request.getParameter("description");
        // No parameter is parsed or checked here; an absent parameter is stored as null, and a
        // non-numeric projectid is not rejected at this layer.
        HashMap dataMap = new HashMap();
        dataMap.put("projectid",projectid);
        dataMap.put("sorttype",sorttype);
        dataMap.put("variance",variance);
        dataMap.put("indicator",indicator);
        dataMap.put("description",description);
        try {
          CommandResponse commandResponse = tranUtil.doProcess(dataMap,"updateProjectIndicator","ProjectSummaryService",userInfo);

          // Checks run in the order null, fail flag, exception flag, so a response with both flags
          // set reports the fail message.
          if( commandResponse == null ) {
            request.setAttribute("errorMessage", "没有完成调用");
            return mapping.findForward("error");
          }
          else if( commandResponse.getFailFlag() ) {
            request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
            return mapping.findForward("error");
          }
          else if( commandResponse.getIsException() ) {
            request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
            return mapping.findForward("error");
          }
          else {            
            HashMap responseData = commandResponse.getData();
            // On success the reply is written straight to the response writer rather than through
            // request attributes.
            PrintWriter output = response.getWriter();
            output.print("");
          }

        }
        catch( CommandException cmdEx ) {
          request.setAttribute("errorMessage", "未知的错误信息!" + cmdEx.getMessage());
          return mapping.findForward("error");
        } 
        catch( Exception others ) {
            request.setAttribute("errorMessage", "未知的错误信息!" + others.getMessage());
            return mapping.findForward("error");
        }

        // Reached only after the success branch has written to the response.
        return mapping.findForward("");
    }
}
