/*
 * Deletes a project's phase information by sending a PhaseVO to the deletePhaseInfo operation of
 * phaseManageService, then writes a success or failure literal to the response. The VO carries the
 * project, phase and method template IDs, converted from request strings by CommonUtilFunction.
 * Command failures and failed response checks both become an escaped errMessage in a success false
 * reply.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除项目阶段信息
 */
public class DeletePjPhaseInfoAction extends Action
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        String phaseID = request.getParameter("phaseID");
        String projectID = request.getParameter("projectID");
        String methodtemplateid = request.getParameter("methodtemplateid"); 
        
        Map paramMap = new HashMap();
        // The service receives one value object under the key vo instead of separate string
        // parameters; projectid and phaseid are set as longs and methodtemplateid as an int.
        PhaseVO phasevo = new PhaseVO();
        phasevo.projectid = CommonUtilFunction.parseLong(projectID);
        phasevo.phaseid = CommonUtilFunction.parseLong(phaseID);
        phasevo.methodtemplateid = CommonUtilFunction.parseInt(methodtemplateid);
        paramMap.put("vo", phasevo);

		StringBuffer result = new StringBuffer();

        CommandResponse rsp = null;
        try
        {
        	 rsp = tran.doProcess(paramMap,"deletePhaseInfo","phaseManageService",userInfo);
        	 if(rsp == null){
         		throw new Exception("没有完成调用");
             } else if(rsp.getFailFlag()) {
            	throw new Exception("调用错误信息!"+rsp.getRetMsg());
             } else if(rsp.getIsException()){
            	throw new Exception("调用错误信息!"+rsp.getRetMsg());
             }
             
        	 // If getData returns null, the get on the next line throws, and the generic catch
        	 // reports success false with the message null.
        	 Map data = rsp.getData();
        	 String actionType = (String)data.get("type");
        	 result.append("{'success':true}");
        }catch(CommandException e){
        	 // A CommandException from doProcess is reported without printing a stack trace; the
        	 // checks above throw plain Exception and reach the next block.
        	 result.append("{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}");
       }
       catch(Exception e){
    	   e.printStackTrace();
           result.append("{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}");
       }
       try
       {
    	   // CR and LF are stripped so the literal goes out on one line.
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
