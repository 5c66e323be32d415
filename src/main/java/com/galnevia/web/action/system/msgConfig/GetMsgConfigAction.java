/*
 * Loads one message configuration for editing, chosen by the "title" parameter. execute passes the
 * title to the "getMsgConfig" process of "msgConfigService" under both "title" and "msgtitle",
 * then checks the response for null, failure and exception. On success it copies the returned
 * "configInfo", "mcinfo", "mvo" and "role" entries into request attributes. It then adds two
 * option lists from the DictionaryPara parameter, the original title and the response's display
 * flag, and forwards to "success".
 */
package com.galnevia.web.action.system.msgConfig;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.msgConfig.vo.MsgConfigInfo;
import com.galnevia.process.system.msgConfig.vo.MsgConfigVO;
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

/**
 * 系统设置模块：查询消息配置。
 */

public class GetMsgConfigAction extends Action {
    /* 
     * 处理请求，根据title查询消息配置，并将查询结果放置到请求之中。
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // 从session中获取用户信息
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();

        //根据title取得所需信息
        String s1 = request.getParameter("title");

        //获取所需信息的参数
        HashMap inputData = new HashMap();

        // The same title string goes in under two keys, so the business process can read it by
        // either name; a missing title puts null under both.
        inputData.put("title", s1);
        inputData.put("msgtitle",s1);
        // 调用业务层processId为getMsgConfig的业务处理。
        try
        {
        	// 调用收发命令的TranUtil，传入参数、processId、服务名和用户信息。
            CommandResponse commandResponse = tranUtil.doProcess(inputData, "getMsgConfig", "msgConfigService", uInfo);
                        
            //检查命令调用的返回结果。
            if(commandResponse == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");

                return mapping.findForward("error");
            } else if(commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());

                return mapping.findForward("error");
            } else if(commandResponse.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());

                return mapping.findForward("error");
            }
           
            //将返回信息传入request对象中。
            
            //将配置信息传入request对象中。
            request.setAttribute("configInfo", (MsgConfigVO) commandResponse.getData().get("configInfo"));
            
            //将结果传入request中
            request.setAttribute("mcinfo", (MsgConfigInfo) commandResponse.getData().get("mcinfo"));
            
            request.setAttribute("mvo", (ArrayList) commandResponse.getData().get("mvo"));
            
           request.setAttribute("role", (HashMap) commandResponse.getData().get("role"));
            
            // The dictionary is fetched only after the business call has succeeded, so error
            // responses never reach the parameter manager.
            DictionaryPara dp = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
            
            //加入预警提前时间选择数到request对象中
            request.setAttribute("timeList", dp.getValue("MSG_TIME_DAYS"));
            
           // Both option lists come from the same DictionaryPara, looked up by key on every
           // request.
           request.setAttribute("titleList", dp.getValue("SYSTEM_MSG_TITLE"));
            
            request.setAttribute("title", s1);
            
            // The int display flag is boxed into an Integer because request attributes hold
            // objects.
            request.setAttribute("displayFlag",new Integer(commandResponse.getDisplayFlag()));
            
            
        } catch(CommandException e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

            return mapping.findForward("error");
        }

        
         return mapping.findForward("success");
    }

}
