/*
 * Sends the checked wbsMapID values to the "deleterelation" command of phaseManageService through
 * TranUtil, then answers the caller by writing a small JSON-like object straight to the response.
 * A null response, a fail flag or an exception flag each forwards to "error" with a message in the
 * request. A thrown CommandException becomes a success:false reply whose text is passed through
 * escapeJsString.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除关联阶段
 */
public class DeleterelationinfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo user = (UserInfo) session.getAttribute("userInfo");
        try
        {
            // The charset must be set before the first getParameter call, because the container
            // decodes parameters once on first access and ignores a later setting.
            request.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        String[] wbsMapIds = request.getParameterValues("wbsMapID[]");
        String projectID = request.getParameter("projectID");
        String phaseID = request.getParameter("phaseID");
        String result = "";
        List ids = new ArrayList();
        // wbsMapID[] is absent when nothing is selected; the list then stays empty.
        if(wbsMapIds != null && wbsMapIds.length > 0){
        	for (int i = 0;i < wbsMapIds.length;i++)
            {
            	ids.add(wbsMapIds[i]);
            }
        }
        // 参数列表
        Map paramMap = new HashMap();
        // The service reads the IDs from the "list" key, and an empty list is still sent when
        // nothing was selected.
        paramMap.put("list",ids);
        
        try
        {            
            CommandResponse rsp = null;
	         rsp = tran.doProcess(paramMap,"deleterelation","phaseManageService",user);
	         
	         // The checks run in order (missing response, then fail flag, then exception flag), so
	         // a response flagged both ways reports the fail message.
	         if(rsp == null){
	         	request.setAttribute("errorMessage", "没有完成调用");
	         	return mapping.findForward("error");
	        } else if(rsp.getFailFlag()) {
	            request.setAttribute("errorMessage", "调用错误信息!"+rsp.getRetMsg());
	         	return mapping.findForward("error");
	        } else if(rsp.getIsException()){
	        	request.setAttribute("errorMessage", "调用异常信息!"+rsp.getRetMsg());
	         	return mapping.findForward("error");
	        }
	         
	         Map data = (Map) rsp.getData();
	         // These attributes live only on the request; the body written below carries none of
	         // them.
	         request.setAttribute("projectID",projectID);
             request.setAttribute("phaseID", phaseID);
             request.setAttribute("type", "1");
             request.setAttribute("displayFlag",String.valueOf(rsp.getDisplayFlag()));
	         // Keys and strings are single-quoted, which is why escapeJsString escapes the
	         // apostrophe in error text.
	         result = "{'success':true}";
        }
        catch (CommandException e)
        {
            result = "{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}";
        }
        try
        {
            // The body is written and the writer closed here, so the response is already committed
            // when the forward below is returned.
            response.getWriter().write(result);
            response.getWriter().close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return mapping.findForward("");
       
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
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
