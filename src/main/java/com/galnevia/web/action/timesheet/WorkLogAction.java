/*
 * Handles the work-log page. One Struts action dispatches on the method request parameter to a
 * list query or to one of four changes, each sent to workLogService through TranUtil with the
 * session's UserInfo. After a successful call, each change handler calls getWorkLogList, so the
 * same request ends on the reloaded list. Every handler copies projectID, userID, startDate and
 * endDate into request attributes so the view can show the filter again. A null response, a set
 * fail or exception flag, or a thrown exception becomes errorMessage with the error forward.
 */
package com.galnevia.web.action.timesheet;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 工作日志处理Action
 * 
 */
public class WorkLogAction extends Action {

    /**
     * 分析输入action，调用相应功能的处理
     * 
     * @param mapping Struts中的对应关系类
     * @param form Action中的表单
     * @param request 请求的Request实体
     * @param response 返回的Response实体
     * 
     * @return ActionForward Struts转向基本类
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        
        // Matching is exact and case-sensitive, so getworkloglist counts as unknown. Putting the
        // literal first in each equals call keeps a null method from throwing, so null reaches the
        // blank check below.
        String method = request.getParameter("method");
        String errorMessage = "";
        
        if ("getWorkLogList".equals(method)) {
            //取得工作日志列表处理
            return getWorkLogList(mapping, form, request, response);
        } else if ("saveWorkLogInfo".equals(method)) {
            //保存工作日志信息处理
            return saveWorkLogInfo(mapping, form, request, response);
        } else if ("saveWorkLogReplyInfo".equals(method)) {
            //保存工作日志回复信息处理
            return saveWorkLogReplyInfo(mapping, form, request, response);
        } else if ("deleteWorkLogMsg".equals(method)) {
            //删除工作日志信息处理
            return deleteWorkLogMsg(mapping, form, request, response);
        } else if ("deleteWorkLogMsgReply".equals(method)) {
            //删除工作日志信息回复处理
            return deleteWorkLogMsgReply(mapping, form, request, response);
        } else if (method == null || method.trim().length() == 0) {
            // A null or whitespace-only method, such as two spaces, gives the empty-flag message;
            // any other unmatched value, such as list, is echoed inside the brackets of the next
            // message.
            errorMessage = "method动作标志为空！";
        } else {
            errorMessage = "没有这个动作标志[" + method + "]！";
        }
        //处理没有这个动作标志的情况
        request.setAttribute("errorMessage", "工作日志action出错！" + errorMessage);
        // Every unmatched method ends here, with the message prefixed by the work-log action error
        // text.
        return mapping.findForward("error");
    }

    /**
     * 取得工作日志列表页面
     * 
     * @param mapping Struts中的对应关系类
     * @param form Action中的表单
     * @param request 请求的Request实体
     * @param response 返回的Response实体
     * 
     * @return ActionForward Struts转向基本类
     */
    private ActionForward getWorkLogList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // 辅助类初始化
        TranUtil util = new TranUtil();
        // UserInfo is read from the session and passed to doProcess as is, with no null check in
        // this method.
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 进行处理
        try {
            String projectID = request.getParameter("projectID");
            String userID = request.getParameter("userID");
            String startDate = request.getParameter("startDate");  
            String endDate = request.getParameter("endDate");  
            // These attributes are set before the service call, so the error view also gets them.
            // When a change handler calls this method, it sets them again from the same request
            // parameters.
            request.setAttribute("projectID",projectID);
            request.setAttribute("userID",userID);
            request.setAttribute("startDate",startDate);
            request.setAttribute("endDate",endDate);
            
            //组装参数
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("projectID", projectID);
            map.put("userID", userID);
            map.put("startDate", startDate);
            map.put("endDate", endDate);

            HashMap returnMap = null;
            // 取得数据
            CommandResponse resp = util.doProcess(map, "getWorkLogList", "workLogService", userInfo);
            
            // 对返回值进行处理
            if (resp == null) {
                // This is the same null, fail-flag and exception-flag sequence as isError, written
                // out in place; the message of each thrown Exception is what the catch copies into
                // errorMessage.
                throw new Exception("没有完成调用!");
            }
            if (resp.getFailFlag()) {
                throw new Exception("调用错误!" + resp.getRetMsg());
            }
            if (resp.getIsException()) {
                throw new Exception("调用错误!" + resp.getRetMsg());
            }
            // 取得返回值
            returnMap = resp.getData();
            // An absent workLogList or workLogMsgList key only yields a null attribute, but a
            // value that is not a List throws ClassCastException and ends in the error forward.
            List workLogMsgList = (List)returnMap.get("workLogMsgList");
            request.setAttribute("workLogList", (List) returnMap.get("workLogList"));
            request.setAttribute("workLogMsgList", workLogMsgList);
        } catch (Exception e) {
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        // Reached only when the call succeeded and both lists were stored.
        return mapping.findForward("success");
    }  
    
    /**
     * 保存工作日志信息
     * 
     * @param mapping Struts中的对应关系类
     * @param form Action中的表单
     * @param request 请求的Request实体
     * @param response 返回的Response实体
     * 
     * @return ActionForward Struts转向基本类
     */
    private ActionForward saveWorkLogInfo(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // 辅助类初始化
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 进行处理
        try {
            String projectID = request.getParameter("projectID");
            String userID = request.getParameter("userID");
            String workLogID = request.getParameter("workLogID");
            String startDate = request.getParameter("startDate");  
            String endDate = request.getParameter("endDate");  
            String currentDay = request.getParameter("currentDay");
            request.setAttribute("projectID",projectID);
            request.setAttribute("userID",userID);
            request.setAttribute("startDate",startDate);
            request.setAttribute("endDate",endDate);
            // currentDay is only exposed as an attribute for the view; it is not sent to the
            // service.
            request.setAttribute("currentDay",currentDay);
            
            // A missing or blank workLogID, such as a single space, is sent as "0" instead of null
            // or the blank text.
            if(workLogID == null || workLogID.trim().length() == 0) {
                workLogID = "0";
            }
            
            // The form carries seven fixed date and contents pairs, date1 to date7 and contents1
            // to contents7; each is passed under the same key and is null when absent.
            String date1 = request.getParameter("date1");
            String contents1 = request.getParameter("contents1");
            String date2 = request.getParameter("date2");
            String contents2 = request.getParameter("contents2");
            String date3 = request.getParameter("date3");
            String contents3 = request.getParameter("contents3");
            String date4 = request.getParameter("date4");
            String contents4 = request.getParameter("contents4");
            String date5 = request.getParameter("date5");
            String contents5 = request.getParameter("contents5");
            String date6 = request.getParameter("date6");
            String contents6 = request.getParameter("contents6");
            String date7 = request.getParameter("date7");
            String contents7 = request.getParameter("contents7");
            
            //组装参数
            HashMap<String,String> map = new HashMap<String, String>();
            // startDate and endDate are not in this map; they reach the service only through the
            // list reload at the end, which reads them again from the request.
            map.put("projectID", projectID);
            map.put("userID", userID);
            map.put("workLogID", workLogID);
            map.put("date1", date1);
            map.put("contents1", contents1);
            map.put("date2", date2);
            map.put("contents2", contents2);
            map.put("date3", date3);
            map.put("contents3", contents3);
            map.put("date4", date4);
            map.put("contents4", contents4);
            map.put("date5", date5);
            map.put("contents5", contents5);
            map.put("date6", date6);
            map.put("contents6", contents6);
            map.put("date7", date7);
            map.put("contents7", contents7);
            
            HashMap returnMap = null;
            // 取得数据
            CommandResponse resp = util.doProcess(map, "saveWorkLogInfo", "workLogService", userInfo);
            
            // 对返回值进行处理
            if (resp == null) {
                // The null test must precede the flag getters, which would throw on a null
                // response; both flag branches use the same call-error prefix.
                throw new Exception("没有完成调用!");
            }
            if (resp.getFailFlag()) {
                throw new Exception("调用错误!" + resp.getRetMsg());
            }
            if (resp.getIsException()) {
                throw new Exception("调用错误!" + resp.getRetMsg());
            }
            // 取得返回值
            returnMap = resp.getData();
        } catch (Exception e) {
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        // Reached only after a successful save. The same request is reused to reload the list, so
        // the result is whatever getWorkLogList returns, success or error.
        return getWorkLogList(mapping, form, request, response);
    } 
    
    /**
     * 保存工作日志回复信息
     * 
     * @param mapping Struts中的对应关系类
     * @param form Action中的表单
     * @param request 请求的Request实体
     * @param response 返回的Response实体
     * 
     * @return ActionForward Struts转向基本类
     */
    private ActionForward saveWorkLogReplyInfo(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // 辅助类初始化
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 进行处理
        try {
            String workLogID = request.getParameter("workLogID");
            // The replier is the session user, not a request parameter; with no userInfo in the
            // session this throws NullPointerException, which the catch below turns into the error
            // forward.
            String replyUserID = userInfo.getUserID();
            String userID = request.getParameter("userID"); 
            String projectID = request.getParameter("projectID");
            // textID names the request parameter that holds the reply text; for example,
            // textID=reply12 makes the next line read parameter reply12.
            String textID = request.getParameter("textID");
            // 以textID所指的参数名取得回复内容
            String contents = request.getParameter(textID);
            
            String startDate = request.getParameter("startDate");  
            String endDate = request.getParameter("endDate");  
            request.setAttribute("projectID",projectID);
            request.setAttribute("userID",userID);
            request.setAttribute("startDate",startDate);
            request.setAttribute("endDate",endDate);
            
            //组装参数
            HashMap<String,String> map = new HashMap<String, String>();
            // Only these three keys are sent; userID, projectID and the dates serve only the list
            // reload.
            map.put("replyUserID", replyUserID);
            map.put("workLogID", workLogID);
            map.put("contents", contents);

            HashMap returnMap = null;
            // 取得数据
            CommandResponse resp = util.doProcess(map, "saveWorkLogReplyInfo", "workLogService", userInfo);
            
            // 对返回值进行处理
            isError(resp);
            // 取得返回值
            returnMap = resp.getData();
        } catch (Exception e) {
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        // After a successful reply, the list is reloaded from the same request.
        return getWorkLogList(mapping, form, request, response);
    } 
    
    /**
     * 删除工作日志信息
     * 
     * @param mapping Struts中的对应关系类
     * @param form Action中的表单
     * @param request 请求的Request实体
     * @param response 返回的Response实体
     * 
     * @return ActionForward Struts转向基本类
     */
    private ActionForward deleteWorkLogMsg(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // 辅助类初始化
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 进行处理
        try {
            String workLogMsgID = request.getParameter("workLogMsgID");
            String userID = request.getParameter("userID");
            String projectID = request.getParameter("projectID");
            String startDate = request.getParameter("startDate");  
            String endDate = request.getParameter("endDate");  
            request.setAttribute("projectID",projectID);
            request.setAttribute("userID",userID);
            request.setAttribute("startDate",startDate);
            request.setAttribute("endDate",endDate);
            
            //组装参数
            HashMap<String,String> map = new HashMap<String, String>();
            // Only the message ID is sent to the service; the other four parameters are kept only
            // as attributes for the reload.
            map.put("workLogMsgID", workLogMsgID);

            HashMap returnMap = null;
            // 取得数据
            CommandResponse resp = util.doProcess(map, "deleteWorkLogMsg", "workLogService", userInfo);
            
            // 对返回值进行处理
            isError(resp);
            // 取得返回值
            returnMap = resp.getData();
        } catch (Exception e) {
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        // After a successful delete, the list is reloaded from the same request.
        return getWorkLogList(mapping, form, request, response);
    } 
    
    /**
     * 删除工作日志回复信息
     * 
     * @param mapping Struts中的对应关系类
     * @param form Action中的表单
     * @param request 请求的Request实体
     * @param response 返回的Response实体
     * 
     * @return ActionForward Struts转向基本类
     */
    private ActionForward deleteWorkLogMsgReply(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // 辅助类初始化
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 进行处理
        try {
            String workLogMsgReplyID = request.getParameter("workLogMsgReplyID");
            String userID = request.getParameter("userID");
            String projectID = request.getParameter("projectID");
            String startDate = request.getParameter("startDate");  
            String endDate = request.getParameter("endDate");  
            request.setAttribute("projectID",projectID);
            request.setAttribute("userID",userID);
            request.setAttribute("startDate",startDate);
            request.setAttribute("endDate",endDate);
            
            //组装参数
            HashMap<String,String> map = new HashMap<String, String>();
            // Only the reply ID is sent to the service; the other parameters feed only the list
            // reload.
            map.put("workLogMsgReplyID", workLogMsgReplyID);

            HashMap returnMap = null;
            // 取得数据
            CommandResponse resp = util.doProcess(map, "deleteWorkLogMsgReply", "workLogService", userInfo);
            
            // 对返回值进行处理
            isError(resp);
            // 取得返回值
            returnMap = resp.getData();
        } catch (Exception e) {
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        // After a successful delete, the list is reloaded from the same request.
        return getWorkLogList(mapping, form, request, response);
    } 
    
    /**
     * 判断调用是否出错
     * 
     * @param resp 待判断的CommandResponse实体
     * 
     */
    private void isError(CommandResponse resp) throws Exception {
        // The null check comes first because the flag getters would throw on a null response. The
        // fail flag is tested before the exception flag, and both throw the same call-error prefix
        // followed by retMsg, so callers can tell them apart only by retMsg.
        if (resp == null) {
            throw new Exception("没有完成调用!");
        }
        if (resp.getFailFlag()) {
            throw new Exception("调用错误!" + resp.getRetMsg());
        }
        if (resp.getIsException()) {
            throw new Exception("调用错误!" + resp.getRetMsg());
        }
    }
}
