/*
 * Searches the system log by the filter fields on the request and, when asked, first updates one
 * log entry. execute fills a SearchLogVO from the request parameters. If "action" equals "update",
 * it sets the ID, calls the "updateLog" process and, on success, forwards to "updatelog" without
 * running the search. Otherwise it adds paging values and calls the "searchLog" process of
 * "searchLogService". It puts the returned "logList" and "pageTotal" into request attributes for
 * the "success" page. Each call maps a null response, a failure flag, an exception flag or a
 * CommandException to "error", with a message in "errorMessage".
 */
package com.galnevia.web.action.system.log;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.log.vo.SearchLogVO;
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
 * 
 * 职能：
 *       查询系统日志Action类，用来查询符合条件的系统日志。
 * 
 */
public class SearchLogAction extends Action
{
    /**
     * 处理请求，根据查询条件查询日志，并将查询到的日志放置到请求之中。
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response) 
    {
        // 获取session对象
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();

        // 定义返回结果对象。
        CommandResponse commandResponse = null;
        
        // 从session中获取用户信息
        UserInfo uInfo = (UserInfo)session.getAttribute("userInfo");
        
        HashMap map = new HashMap();

        SearchLogVO logInfo = new SearchLogVO();
        
        logInfo.setModuleType(request.getParameter("moduleType"));
        logInfo.setModuleName(request.getParameter("moduleName"));
        logInfo.setLoginName(request.getParameter("loginName"));
        logInfo.setIpAddress(request.getParameter("ipAddress"));
        logInfo.setModifyDate1(request.getParameter("modifyDate1"));
        logInfo.setModifyDate2(request.getParameter("modifyDate2"));
        logInfo.setUserName(request.getParameter("userName"));
        logInfo.setContent(request.getParameter("content"));
        
        // The null check comes first so that equals is never called on a missing parameter; any
        // value other than "update" falls through to the search.
        if(request.getParameter("action") != null && request.getParameter("action").equals("update"))
        {
            try
            {
                commandResponse = null;
                // Long.parseLong throws NumberFormatException when "ID" is missing or not numeric,
                // and that exception is not a CommandException, so the handler below does not
                // catch it.
                logInfo.setId(Long.parseLong(request.getParameter("ID")));
                map.put("logInfo",logInfo);
                
                // 调用收发命令的TranUtil，传入参数、processId、服务名和用户信息。
                commandResponse = tranUtil.doProcess(map,"updateLog","searchLogService",uInfo);

                if (commandResponse == null)
                {
                    request.setAttribute("errorMessage","没有完成调用");
                    return mapping.findForward("error");
                }
                else if (commandResponse.getFailFlag())
                {
                    request.setAttribute("errorMessage","调用错误信息!" + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (commandResponse.getIsException())
                {
                    request.setAttribute("errorMessage","调用异常信息!" + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                else
                {
                    commandResponse.getData();
                    request.setAttribute("success", "success");
                    // Every branch of the update path returns inside its try block, so the search
                    // below runs only for requests that are not updates.
                    return mapping.findForward("updatelog");

                }
            }catch(CommandException e)
            {
                request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }

        }else{
            map.put("logInfo",logInfo);

            // Missing paging parameters default to page "1" and "25" rows, both as strings; a
            // request with only pageNo=3 searches page 3 with 25 rows.
            if( request.getParameter("pageNo") == null )
            {
                map.put("pageNo","1");
            }else{    
                map.put("pageNo",request.getParameter("pageNo"));

            }
            if( request.getParameter("pageSize") == null )
            {
                map.put("pageSize","25");
            } else{
                map.put("pageSize",request.getParameter("pageSize"));
            }
        }

        //调用Business层中processId为searchLog的业务处理。
        try
        {
            commandResponse = null;

            // 调用收发命令的TranUtil，传入参数、processId、服务名和用户信息。
            commandResponse = tranUtil.doProcess(map,"searchLog","searchLogService",uInfo);

            if (commandResponse == null)
            {
                request.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            else if (commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage","调用错误信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            else if (commandResponse.getIsException())
            {
                request.setAttribute("errorMessage","调用异常信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            else
            {
                //将返回信息传入request对象中。
                //从返回结果中获取Business放入的值。
                HashMap data = commandResponse.getData();
                // The business layer is expected to put "logList" and "pageTotal" in its data map;
                // if a key is absent, the cast of null succeeds and the attribute is set to null
                // rather than raising an error.
                request.setAttribute("logList", (List) data.get("logList"));
                request.setAttribute("pageTotal",(Integer)data.get("pageTotal"));
                return mapping.findForward("success");

            }
        } catch (CommandException e)
        {
            request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
               
    }

}
