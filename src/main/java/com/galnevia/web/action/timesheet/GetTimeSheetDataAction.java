/*
 * Fetches time-sheet records for a date range and writes them straight into the HTTP response as
 * an object-literal string for a client script. The startDate and endDate request parameters go
 * unchanged into a map for the getTimeSheetData command of timeSheetDataService, which is called
 * through TranUtil with the session's UserInfo. A null response, a set fail or exception flag, or
 * any thrown exception makes the body the literal faild instead of the data.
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取用户考勤数据的Action
 * 
 */
public class GetTimeSheetDataAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)  {
        HttpSession session = request.getSession();
        // UserInfo is read from the session with no null check, so whatever it holds, including
        // null, is passed on to doProcess.
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 辅助类初始化
        TranUtil util = new TranUtil();
        // 在HttpServerRequest中获取数据
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        // 组装参数
        HashMap paraMap = new HashMap();
        paraMap.put("startDate", startDate);
        paraMap.put("endDate", endDate);
        // 进行处理
        try {
	        CommandResponse resp = util.doProcess(paraMap, "getTimeSheetData", "timeSheetDataService", userInfo);
	        // 对返回值进行处理
	        if (resp == null) {
	            request.setAttribute("errorMessage", "没有完成调用");
	            response.getWriter().print("faild");
	            return mapping.findForward("");
	        }
	        // The null test above has to come first, because the flag getters would throw on a
	        // null response; when both flags are set, only this fail-flag branch runs.
	        if (resp.getFailFlag()) {
	            request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
	            response.getWriter().print("faild");
	            return mapping.findForward("");
	        }
	        if (resp.getIsException()) {
	            request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
	            response.getWriter().print("faild");
	            return mapping.findForward("");
	        }
	        // 取得返回值
	        HashMap returnMap = resp.getData();
	        // If returnJson is absent, toString() throws NullPointerException, which the generic
	        // catch below turns into faild with the error forward.
	        String list = returnMap.get("returnJson").toString();
	        // The service string is wrapped, not parsed: a returnJson of [{"a":1}] gives
	        // {totalProperty:1,successProperty:true,root:[{"a":1}]}, so totalProperty stays 1
	        // whatever the list length.
	        String retData = "{totalProperty:1,successProperty:true,root:" + list + "}";
	        // 设置返回值
	        response.getWriter().print(retData);
	        return mapping.findForward("");
        } catch (CommandException e) {
        	request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        	try {
				response.getWriter().print("faild");
			} catch (IOException e1) {
			}
            // Exceptions thrown by doProcess use the error forward, while failures reported inside
            // the response use the empty-named forward; in both cases faild is already written,
            // and an IOException while writing it is dropped.
            return mapping.findForward("error");
        } catch (Exception e) {
        	request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        	try {
				response.getWriter().print("faild");
			} catch (IOException e1) {
			}
            return mapping.findForward("error");
        }
        
    }
}
