/*
 * Passes a timesheet approval action to the timeSheetDataService "approveTimeSheet" command and
 * answers the caller with a small JSON-style object. The date range and the para, type and role
 * values go into the map unchanged, so any of them may be null. Failures write "faild", and thrown
 * exceptions also use the "error" forward.
 */
package com.galnevia.web.action.timesheet;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ApproveTimeSheetAction extends Action {
    public ApproveTimeSheetAction() {
    }
    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform,
            HttpServletRequest request, HttpServletResponse response) {	
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        String timeSheetIDList = request.getParameter("para");
        String operation = request.getParameter("type");
        String role = request.getParameter("role");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);
        parameters.put("para", timeSheetIDList);
        parameters.put("type", operation);
        parameters.put("role", role);
          
        //调用命令
        CommandResponse response1 = null;
		try {
			response1 = tranUtil.doProcess(parameters,"approveTimeSheet", "timeSheetDataService", userInfo);
			//判断方法调用是否成功
             if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().print("faild");
                return actionmapping.findForward("");
             }
             //判断是否存在错误
             if (response1.getFailFlag()) {
                 request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                 response.getWriter().print("faild");
                 return actionmapping.findForward("");
             }
             if (response1.getIsException()) {
                 request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                 response.getWriter().print("faild");
                 return actionmapping.findForward("");
             }	
            //输出结果
             HashMap<String, String> data = response1.getData();
             // The service value is wrapped as the success member with an unquoted key, so a
             // returnJson of "true" gives {success:true}.
             response.getWriter().print("{success:"+data.get("returnJson")+"}");

             return actionmapping.findForward("");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			try {
				response.getWriter().print("faild");
			} catch (IOException e1) {
				
			}
			return actionmapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			try {
				response.getWriter().print("faild");
			} catch (IOException e1) {
				
			}
			return actionmapping.findForward("error");
		}   	
    }

}
