/*
 * Adds a follow-up entry to an existing problem. The problemID and the reContent text go into a
 * ProblemProcessVO, which is sent to the addProblemProcess command of problemService through
 * TranUtil. The response then selects either the success or the error forward.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.problem.vo.ProblemProcessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddProblemProcessAction extends Action {
    /*
 * (non-Javadoc)
 * 
 * @see
 * org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
 *      org.apache.struts.action.ActionForm,
 *      javax.servlet.http.HttpServletRequest,
 *      javax.servlet.http.HttpServletResponse)
 */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response ) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo" );

        TranUtil tranUtil = new TranUtil();
        // projectID and problemID are required: a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which is not caught in this method.
        tranUtil.setProjectId( Integer.parseInt( request
                .getParameter( "projectID" ) ) );

        ProblemProcessVO problemProcess = new ProblemProcessVO();
        problemProcess
                .setProblemID( Integer.parseInt( request
                        .getParameter( "problemID" ) ) );
        // reContent is stored as the remark unchanged and is null when the parameter is absent.
        problemProcess.setRemark( request.getParameter( "reContent" ) );

        HashMap addProblemProcessArgs = new HashMap();
        addProblemProcessArgs.put( "problemProcessInfo", problemProcess );

        try {
            // A null response, failFlag and isException are checked in that order, each with its
            // own errorMessage; a CommandException also goes to error, and only a clean response
            // reaches success.
            CommandResponse response1 = tranUtil.doProcess(
                    addProblemProcessArgs, "addProblemProcess",
                    "problemService", userInfo );
            if ( response1 == null ) {
                request.setAttribute( "errorMessage", "没有完成调用" );
                return mapping.findForward( "error" );
            }
            if ( response1.getFailFlag() ) {
                request.setAttribute( "errorMessage", "调用错误信息!"
                        + response1.getRetMsg() );
                return mapping.findForward( "error" );
            } else if ( response1.getIsException() ) {
                request.setAttribute( "errorMessage", "调用异常信息!"
                        + response1.getRetMsg() );
                return mapping.findForward( "error" );
            }
            return mapping.findForward( "success" );
        } catch ( CommandException e ) {
            request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
            return mapping.findForward( "error" );
        }
    }
}
