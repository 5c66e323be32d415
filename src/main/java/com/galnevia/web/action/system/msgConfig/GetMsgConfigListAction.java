/*
 * Lists the message configurations for the titles chosen on a page. execute sends every "msgtitle"
 * value as an array under "msgTitle", together with the single "title" parameter, to the
 * "getMsgConfigList" process of "msgConfigService". On success it puts the returned
 * "configInfolist" into the "configInfo" attribute, along with the display flag, and forwards to
 * "success". Error cases set "errorMessage" and forward to "error".
 */
package com.galnevia.web.action.system.msgConfig;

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

/**
 * 系统设置模块：查询消息配置列表。
 */

public class GetMsgConfigListAction extends Action {
    /* 
     * 处理请求，根据所选消息标题查询消息配置列表，并将结果放置到请求之中。
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // 从session中获取用户信息
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();

        //根据title取得所需信息
        String[] s = request.getParameterValues("msgtitle");
        String s1 = request.getParameter("title");
        //获取所需信息的参数
        HashMap inputData = new HashMap();

        // The whole String array is passed on, or null when no title was selected; the map key
        // "msgTitle" differs in case from the parameter name "msgtitle".
        inputData.put("msgTitle", s);
        inputData.put("title", s1);
        // 调用业务层processId为getMsgConfigList的业务处理。
        try
        {
        	// 调用收发命令的TranUtil，传入参数、processId、服务名和用户信息。
            CommandResponse commandResponse = tranUtil.doProcess(inputData, "getMsgConfigList", "msgConfigService", uInfo);
                        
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
            request.setAttribute("configInfo", (ArrayList) commandResponse.getData().get("configInfolist"));
            
            
            // The list goes under "configInfo", the same attribute name GetMsgConfigAction uses
            // for a single MsgConfigVO, so each page must expect the type its own action stores.
            request.setAttribute("displayFlag",new Integer(commandResponse.getDisplayFlag()));
            
            
        } catch(CommandException e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

            return mapping.findForward("error");
        }

       
         // Reached only when none of the error branches returned.
         return mapping.findForward("success");
    }

}
