/*
 * Reports a project's phase operation type to the browser as a small JavaScript object written
 * directly to the response. execute asks the getPhaseOperateType method of phaseManageService for
 * the type. Any failure becomes {'success':false,'errMessage':...}, with the message passed
 * through toJsString.
 */
package com.galnevia.web.action.phase;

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
 * 获得阶段的操作类型
 */
public class GetPhaseOperateTypeAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil task = new TranUtil();
        UserInfo loginUserInfo = (UserInfo) session.getAttribute("userInfo");
        // 传递参数
        String projectID = request.getParameter("projectID");
   
        HashMap paramap = new HashMap();
        paramap.put("projectID", projectID);
        
        StringBuffer results = new StringBuffer();
        try {
            CommandResponse retVal = task.doProcess(paramap,"getPhaseOperateType","phaseManageService", loginUserInfo);
            
            // Non-success responses are turned into plain Exceptions so they share the generic
            // catch below with unexpected runtime errors, which also prints the stack trace.
            if (retVal == null) {
                throw new Exception("没有完成调用");
            } else {
                if (retVal.getFailFlag()) {
                    throw new Exception("调用错误信息!" + retVal.getRetMsg());
                } else if (retVal.getIsException()) {
                    throw new Exception("调用错误信息!" + retVal.getRetMsg());
                } else {
                	HashMap data = retVal.getData();
                	String typeID = (String) data.get("type");
                	// The type value is inserted without quotes, so it appears as a bare token;
                	// for example, type 2 gives {'success':true,'type':2}, and a null entry yields
                	// type:null.
                	results.append("{'success':true,'type':" + typeID + "}");
                }
            }

        } catch (CommandException e) {
        	
            results.append("{'success':false,'errMessage':'错误信息:" + toJsString(e.getMessage()) +"'}");
         
        } catch (Exception e) {
        	e.printStackTrace();
        	results.append("{'success':false,'errMessage':'错误信息:" + toJsString(e.getMessage()) +"'}");
        }
         
        try {
        	 // Raw line breaks are stripped from the whole body before writing. Line breaks inside
        	 // messages were already turned into escape sequences by toJsString, so they survive
        	 // as text.
        	 response.getWriter().write(results.toString().replaceAll("\n","").replaceAll("\r",""));
        	 response.getWriter().close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
         
        return mapping.findForward("");
       
    }

    // 转换为JS字符串内容
    private static String toJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
