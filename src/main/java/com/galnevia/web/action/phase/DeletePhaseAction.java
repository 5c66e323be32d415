/*
 * Deletes the phase data of a project and writes a success or failure literal to the response. The
 * project ID is set on TranUtil and also sent in the map to the deletePhase operation of
 * phaseManageService. Command-layer failures and failures raised by the response checks use
 * separate catch blocks but give the same reply shape; only the second prints a stack trace.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 描述：
 * 删除阶段相关信息
 * 类名称：com.galnevia.web.action.phase.DeletePhaseAction.java
 */
public class DeletePhaseAction extends Action
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo user = (UserInfo) session.getAttribute("userInfo");
        String projectID = request.getParameter("projectID");  //项目ID
        
        Map paramMap = new HashMap();
        paramMap.put("projectID", projectID);
        
        StringBuffer result = new StringBuffer();

        CommandResponse rsp = null;
        // Sets the project on TranUtil ahead of doProcess; projectID must be a decimal integer
        // string such as 42.
        tran.setProjectId(Integer.parseInt(projectID));
        try
        {
        	 rsp = tran.doProcess(paramMap,"deletePhase","phaseManageService",user);
        	 // These checks throw plain Exception, which reaches the second catch block, while a
        	 // CommandException from doProcess reaches the first.
        	 if(rsp == null){
         		throw new Exception("没有完成调用");
             } else if(rsp.getFailFlag()) {
            	throw new Exception("调用错误信息!"+rsp.getRetMsg());
             } else if(rsp.getIsException()){
            	throw new Exception("调用错误信息!"+rsp.getRetMsg());
             }
             Map data = (Map) rsp.getData();
        	 
        	 result.append("{'success':true}");
        }catch(CommandException e){
             result.append("{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}");
        }
        catch(Exception e){
        	e.printStackTrace();
            result.append("{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}");
       }
       try
       {
           // Any CR or LF left in the assembled text is removed, so the reply is sent as a single
           // line.
           response.getWriter().write(result.toString().replaceAll("\n","").replaceAll("\r",""));
           response.getWriter().close();
       }
       catch (IOException e)
       {
           e.printStackTrace();
       }
       return mapping.findForward("");
    }

    private static String escapeJsString(String s)
    {
        if (s == null)
        {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '&': sb.append("\\u0026"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
