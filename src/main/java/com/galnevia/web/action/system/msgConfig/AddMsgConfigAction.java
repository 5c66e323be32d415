/*
 * Creates a message configuration from a form post. execute copies the numeric fields, the content
 * text and five rounds of notify roles, rounds 0 to 4, into a MsgConfigVO. It sends that VO under
 * "configInfo" to the "addMsgConfig" process of "msgConfigService". A null response, a failure
 * flag, an exception flag or a CommandException leads to "error" with "errorMessage" set;
 * otherwise the action forwards to "success".
 */
package com.galnevia.web.action.system.msgConfig;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.msgConfig.vo.MsgConfigVO;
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
 * 系统设置模块：新增消息配置。
 */
public class AddMsgConfigAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // 从session中获取用户信息
        HttpSession session = request.getSession();

        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();

        //获取配置信息的title
        String s1 = request.getParameter("title");

        //获取配置信息的VO
        MsgConfigVO configInfo = new MsgConfigVO();

        // Integer.parseInt and Double.parseDouble throw NumberFormatException for a missing or
        // non-numeric value, and nothing here catches it, so the form must always send
        // msgScheduleID, title, isUse, timeTriger, notifyday, warpscope and time1 to time4.
        configInfo.setMsgScheduleID(Integer.parseInt(request.getParameter("msgScheduleID")));
        configInfo.setTitle(Integer.parseInt(s1));
        configInfo.setContent(request.getParameter("content"));
        configInfo.setIsUse(Integer.parseInt(request.getParameter("isUse")));
        
        configInfo.setTimeTriger(Integer.parseInt(request.getParameter("timeTriger")));
        // mailflag and notifyRole10 are read only when present; otherwise those VO fields are left
        // untouched.
        if(request.getParameter("mailflag")!=null)
        	configInfo.setMailFlag(Integer.parseInt(request.getParameter("mailflag")));
        
        configInfo.setNotifyday(Integer.parseInt(request.getParameter("notifyday")));
        configInfo.setWarpScope(Double.parseDouble(request.getParameter("warpscope")));
        
        if (request.getParameter("notifyRole10")!=null)
        			  configInfo.setRelateobject(Integer.parseInt(request.getParameter("notifyRole10")));
        
        //第零次通知的人员角色
        String[] msg0 = request.getParameterValues("notifyRole0");
            
        // Each round's roles are added through the VO's getter, so those lists must already exist
        // on a new MsgConfigVO; an absent parameter leaves its list unchanged, and duplicate
        // values are added as given.
        if( msg0 != null )
        {
            for(int i = 0; i < msg0.length; i++)
                configInfo.getNotifyRole0().add(msg0[i]);
        }

        //第一次通知的人员角色
        String[] msg1 = request.getParameterValues("notifyRole1");
        
        if( msg1 != null)
        {
            for(int i = 0; i < msg1.length; i++)
                configInfo.getNotifyRole1().add(msg1[i]);
        }
       
        // time1 is read after the round-1 roles, and each later round follows the same pattern up
        // to time4; no time value is read for round 0.
        configInfo.setTime1(Integer.parseInt(request.getParameter("time1")));
        
               
        //第二次通知的人员角色
        String[] msg2 = request.getParameterValues("notifyRole2");
            
        if( msg2 != null)
        {
            for(int i = 0; i < msg2.length; i++)
                configInfo.getNotifyRole2().add(msg2[i]);
        }
    
        configInfo.setTime2(Integer.parseInt(request.getParameter("time2")));
       
        //第三次通知的人员角色
        String[] msg3 = request.getParameterValues("notifyRole3");
            
        if( msg3 != null)
        {
            for(int i = 0; i < msg3.length; i++)
                configInfo.getNotifyRole3().add(msg3[i]);    
        }
        
        configInfo.setTime3(Integer.parseInt(request.getParameter("time3")));
        
        //第四次通知的人员角色
        String[] msg4 = request.getParameterValues("notifyRole4");
         
        if( msg4 != null)
        {
            for(int i = 0; i < msg4.length; i++)
                configInfo.getNotifyRole4().add(msg4[i]);
        }

        configInfo.setTime4(Integer.parseInt(request.getParameter("time4")));
        
        //获取命令参数
        HashMap inputData = new HashMap();
       
        inputData.put("configInfo", configInfo);
       
        // 调用业务层processId为addMsgConfig的业务处理。
        try
        {
        	// 调用收发命令的TranUtil，传入参数、processId、服务名和用户信息。
            CommandResponse commandResponse = tranUtil.doProcess(inputData, "addMsgConfig", "msgConfigService", uInfo);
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
        } catch(CommandException e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

            return mapping.findForward("error");
        }
        // Reached only when none of the error cases matched, because each of them returns inside
        // the try block.
        return mapping.findForward("success");
    }

}
