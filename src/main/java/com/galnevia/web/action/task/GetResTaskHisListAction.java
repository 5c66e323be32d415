/*
 * Lists the task history of one project through the "getResTaskHisList" command of
 * "taskManageService". The project ID is sent as given and also echoed back to the page together
 * with the returned "hisList". A null response, a fail flag, an exception flag or a
 * CommandException each set "errorMessage" and forward to "error".
 */
package com.galnevia.web.action.task;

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

public class GetResTaskHisListAction extends Action{
    public GetResTaskHisListAction() {
    }

    public ActionForward execute(ActionMapping mapping,
                             ActionForm form,
                             HttpServletRequest request,
                             HttpServletResponse response) {

        HttpSession session = request.getSession();

        TranUtil tran = new TranUtil();

        //获得loginuser
        UserInfo loginUser = (UserInfo) session.getAttribute("userInfo");

        //返回FORWARD对象
        ActionForward af = null;

        String projectID = request.getParameter("projectID");

        HashMap data = new HashMap();
        // The raw parameter goes to the service unparsed, so it may be null or non-numeric here.
        data.put("projectID",projectID);
        CommandResponse response1 = null;
        try {
            // The order of checks matters: the null test must come before the flag getters are
            // called.
            response1 = tran.doProcess(data,"getResTaskHisList","taskManageService",loginUser);
            if(response1==null){
                request.setAttribute("errorMessage", "没有完成调用");
                af = mapping.findForward("error");
                return af;
            }else if(response1.getFailFlag()){
                request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                af = mapping.findForward("error");
                return af;
            }else if(response1.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                af = mapping.findForward("error");
                return af;
            }
            HashMap result=response1.getData();

            // The project ID is echoed back so the result page can refer to it without rereading
            // the parameter.
            request.setAttribute("projectID",projectID);
            request.setAttribute("hisList",(ArrayList)result.get("hisList"));

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            af = mapping.findForward("error");
            return af;
        }
        // This point is reached only when none of the failure branches has returned.
        af = mapping.findForward("success");
        return af;
    }
}
