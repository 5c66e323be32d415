/*
 * Saves edits to one change record by reading the form fields from request parameters and packing
 * them into a ChangeVO. The VO also carries the current time and the session user's ID as the
 * modifier, and it is sent under the key vo to changeService's updateChange command. Numeric
 * fields go through CommonUtilFunction.parseInt or parseFloat, while names, dates and free text
 * are stored as the raw strings. The response is checked for null, then fail flag, then exception
 * flag, and any of these forwards to "error" with a message; otherwise the action forwards to
 * "success" without adding request attributes.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @info 更新变更信息的Action
 */
public class UpdateChangeAction
    extends Action
{

    @Override
    public ActionForward execute( ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response )
    {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute( "userInfo" );
        DateUtil changeDate = new DateUtil();
        // The modify date comes from the server clock at request time, not from the form.
        String modifyDate = changeDate.getTimeNow( new Date() );
        // Integer.parseInt throws NumberFormatException for a non-numeric user ID, and this runs
        // before the try block, so only a CommandException is turned into an error forward.
        int modifyPerson = Integer.parseInt( userInfo.getUserID() );
        TranUtil tran = new TranUtil();
        HashMap paraMap = new HashMap();
        String changeNumber = request.getParameter( "changeNumber" );
        String changeName = request.getParameter( "changeName" );
        String importChange = request.getParameter( "importChange" );
        String changeReason = request.getParameter( "changeReason" );
        String changeStatus = request.getParameter( "changeStatus" );
        String improvement = request.getParameter( "improvement" );
        String planWorkLoad = request.getParameter( "planWorkLoad" );
        String planWorkTime = request.getParameter( "planWorkTime" );

        String changeID = request.getParameter( "changeID" );
        String projectID = request.getParameter( "projectID" );
        String actualWorkLoad = request.getParameter( "actualWorkLoad" );
        String actualWorkTime = request.getParameter( "actualWorkTime" );
        
        String identifydate = request.getParameter("identifydate");
        String identifyperson = request.getParameter("identifyperson");
        String changetype = request.getParameter("changetype");
        String changepriority = request.getParameter("changepriority");
        String description = request.getParameter("description");
        String changephase = request.getParameter("changephase");

        
        String completedate = request.getParameter("completedate");
        String assessperson = request.getParameter("assessperson");
        String changeresponse = request.getParameter("changeresponse");
        String functioncode = request.getParameter("functioncode");

        // changeID and projectID, like the other integer fields, are converted with
        // CommonUtilFunction.parseInt rather than Integer.parseInt, so their handling of empty
        // input is left to that helper.
        ChangeVO vo = new ChangeVO();
        vo.setChangeID( CommonUtilFunction.parseInt( changeID ) );
        vo.setChangeName( changeName );
        vo.setChangeNumber( changeNumber );
        vo.setImportChange( CommonUtilFunction.parseInt(importChange ));
        vo.setChangeReason( CommonUtilFunction.parseInt(changeReason) );
        vo.setChangeStatus( CommonUtilFunction.parseInt(changeStatus ));
        vo.setImprovement( improvement );
        vo.setProjectID( CommonUtilFunction.parseInt(projectID) );
        vo.setModifyDate( modifyDate );
        vo.setModifyPerson( modifyPerson );
        
        // identifydate and completedate are passed on as the submitted strings, with no date
        // parsing here.
        vo.setIdentifyDate( identifydate );
        // identifyperson is converted to an int, whereas assessperson below is kept as a string.
        vo.setIdentifyPerson( CommonUtilFunction.parseInt(identifyperson) );
        vo.setChangeType( CommonUtilFunction.parseInt(changetype ));
        vo.setChangepriority( CommonUtilFunction.parseInt(changepriority) );
        vo.setDescription( description );
        vo.setChangphase( CommonUtilFunction.parseInt(changephase ));
        
        vo.setCompletedate( completedate);
        vo.setAssessperson( assessperson );
        vo.setChangeresponse( changeresponse);
        vo.setFunctioncode( functioncode);
        
        // Actual and planned workload and work time are fractional values and are converted with
        // parseFloat.
        vo.setActualWorkLoad( CommonUtilFunction.parseFloat(actualWorkLoad ));
        vo.setActualWorkTime( CommonUtilFunction.parseFloat(actualWorkTime ));
        vo.setPlanWorkLoad( CommonUtilFunction.parseFloat(planWorkLoad) );
        vo.setPlanWorkTime( CommonUtilFunction.parseFloat(planWorkTime) );
        paraMap.put( "vo", vo );
        // 调用
        CommandResponse commandResponse;
        try
        {
            // The VO is the only entry in paraMap; the user is passed separately as userInfo.
            commandResponse = tran.doProcess( paraMap, "updateChange", "changeService", userInfo );
            if ( commandResponse == null )
            {
                request.setAttribute( "errorMessage", "没有完成调用" );
                return mapping.findForward( "error" );
            }
            else if ( commandResponse.getFailFlag() )
            {
                request.setAttribute( "errorMessage", "调用错误信息!" + commandResponse.getRetMsg() );
                return mapping.findForward( "error" );
            }
            else if ( commandResponse.getIsException() )
            {
                request.setAttribute( "errorMessage", "调用异常信息!" + commandResponse.getRetMsg() );
                return mapping.findForward( "error" );
            }
            commandResponse.getData();

            // Nothing from the response is placed on the request before forwarding to success.
            return mapping.findForward( "success" );
        }
        catch ( CommandException ce )
        {
            request.setAttribute( "errorMessage", "未知的错误信息!" + ce.getMessage() );
            return mapping.findForward( "error" );
        }
    }
}
