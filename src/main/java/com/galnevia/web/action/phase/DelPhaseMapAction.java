/*
 * Deletes the phase mapping records picked on the client and answers with a small JavaScript-style
 * object literal written to the response, not with a view. The posted IDs are copied into a list
 * stored under the key "list". That list goes, with the session's userInfo, to the delPhaseMap
 * operation of phaseManageService through TranUtil. A null response, a fail flag or an exception
 * flag is thrown as an Exception, and its escaped message becomes the error reply.
 */
package com.galnevia.web.action.phase;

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

/*
 * 
 * 描述：
 * 删除阶段映射关系action
 * 类名称：com.galnevia.web.action.phase.DelPhaseMapAction.java
 */

public class DelPhaseMapAction extends Action
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo user = (UserInfo) session.getAttribute("userInfo");
        try
        {
            // This has to run before the first getParameter call, because the container applies
            // the request encoding only to parameters it has not yet parsed.
            request.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        // The brackets are part of the parameter name as the client posts it. When the parameter
        // is absent this is null, and the loop below throws a NullPointerException, which the
        // catch block reports as success false.
        String[] wbsMapIds = request.getParameterValues("wbsMapID[]");
        String result = "";
        try
        {
            List ids = new ArrayList(0);
            for (int i = 0;i < wbsMapIds.length;i++)
            {
            	ids.add(wbsMapIds[i]);
            }
            // 参数列表
            Map paramMap = new HashMap();
            paramMap.put("list",ids);
            CommandResponse rsp = null;
            rsp = tran.doProcess(paramMap,"delPhaseMap","phaseManageService",user);
            // Each failed check is thrown so that a single catch block builds every error reply.
            if (rsp == null)
            {
                throw new Exception("没有完成调用!");
            }
            else if (rsp.getFailFlag())
            {
                throw new Exception("调用错误!" + rsp.getRetMsg());
            }
            else if (rsp.getIsException())
            {
                throw new Exception("调用错误!" + rsp.getRetMsg());
            }
            Map data = (Map) rsp.getData();
            result = "{'success':true}";
        }
        catch (Exception e)
        {
            // The message sits inside single quotes, so it is escaped first: Bad 'id' becomes Bad
            // \'id\'.
            result = "{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}";
        }
        try
        {
            response.getWriter().write(result);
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
