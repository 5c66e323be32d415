/*
 * Fetches the message list of a project by calling getMsgList on "ProjectSummaryService". The list
 * is exposed as msgList together with the request's flag and forwarded to "success". Unlike the
 * other actions here, it neither parses projectID nor sets it on TranUtil. Besides
 * CommandException it catches every Exception, so any runtime failure also ends in the "error"
 * view.
 */
package com.galnevia.web.action.wbs.project.summary;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetProjectMsgListAction extends Action {

    public GetProjectMsgListAction () {
    }

    public ActionForward execute (ActionMapping    mapping,
                                  ActionForm       form,
                                  HttpServletRequest  request,
                                  HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        // projectID is passed on as the raw string, which may be null; it is not parsed here.
        String projectID = request.getParameter("projectID");
        // flag is not used in the call; it is echoed back to the view only on success.
        String flag = request.getParameter("flag");

        try {
        	
        	 CommandResponse cmdResponse;
             HashMap params = new HashMap();
             params.put("projectID",projectID);
            cmdResponse = tranUtil.doProcess(params,"getMsgList",
            		"ProjectSummaryService",userInfo);
            // The checks run in order: a null response, then the fail flag, then the exception
            // flag. Each one stops at the "error" forward.
            if (cmdResponse == null){
              request.setAttribute("errorMessage","没有完成调用");
              return mapping.findForward("error");
            }
            if(cmdResponse.getFailFlag()){
            	  request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
            	  return mapping.findForward("error");
            }
            if(cmdResponse.getIsException()){
                request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            else {
                request.setAttribute("displayFlag", String.valueOf(cmdResponse.getDisplayFlag()));
                HashMap rt = cmdResponse.getData();
                // The cast throws if "msgList" holds something other than a List; the broad catch
                // below turns that into an error page.
                request.setAttribute("msgList",(List)rt.get("msgList"));
                request.setAttribute("flag",flag);
                request.setAttribute("successMessage",cmdResponse.getRetMsg());
                return mapping.findForward("success");
            }

        }
        catch (CommandException e) {

             request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");      	
        }

    }
}
