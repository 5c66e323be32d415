/*
 * Sends a characteristic-structure change, given by the id and pos request parameters, to the
 * characStructrueDownUp operation of characManageService through TranUtil.doProcess, acting as the
 * session's user. A null response, a set fail flag or a set exception flag each send the request
 * to the error forward with a message in errorMessage. Otherwise the request goes to success with
 * attributes pointing at the characteristic tree action.
 */
package com.galnevia.web.action.system.charac;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

/**
 * 更新特征结构
 */
public class UpdateCharacStructrueDownUp
    extends Action
    {
    public UpdateCharacStructrueDownUp()
        {
        }

    /**
     *  更新特征结构
	 *  @param mapping
	 *  @param request
	 *  @param actionForm
	 *  @param response
	 *  @return actionForword
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){

		// The UserInfo stored in the session under userInfo is handed to doProcess as the acting
		// user.
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		//输入参数赋值
		HashMap inValues = new HashMap();
	    // Both values go into the map as raw strings, and a missing parameter puts null under its
	    // key.
	    inValues.put("id",request.getParameter("id"));
	    inValues.put("pos",request.getParameter("pos"));
		CommandResponse resultFromProcess = null;

		try {
		    //调用Process
		    resultFromProcess = tranUtil.doProcess(inValues, "characStructrueDownUp", "characManageService", userInfo);
            //错误处理
			if (resultFromProcess==null) {
                request.setAttribute("errorMessage", "没有完成调用" );
				return mapping.findForward("error");
			}
			// The checks run in this order, so a response with both flags set reports the fail
			// message, not the exception one.
			if (resultFromProcess.getFailFlag()){
                request.setAttribute("errorMessage", "调用错误信息!"+resultFromProcess.getRetMsg() );
				return mapping.findForward("error");
			}
			if (resultFromProcess.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!"+resultFromProcess.getRetMsg() );
				return mapping.findForward("error");
			}
			// Only the success path sets middle, c1 and c2, and middle holds the path of the
			// characteristic tree action.
			request.setAttribute("middle","/project/system/charac/characTreeAction.do");
			request.setAttribute("c1","*");
			request.setAttribute("c2","0");
            request.setAttribute("successMessage", resultFromProcess.getRetMsg());
            return mapping.findForward("success");
		} catch (CommandException e) {
            // A CommandException from doProcess is reported under the same errorMessage attribute
            // as the flag checks.
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage() );
			return mapping.findForward("error");
		}

	}
	}
