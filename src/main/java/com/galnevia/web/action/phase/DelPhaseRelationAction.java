/*
 * Removes the relation between an object and a set of work items, then writes an object literal
 * straight to the response. The single-valued parameters and the list of workItemID[] values go
 * into one map for the delPhaseRelation operation of phaseManageService. Errors from the call, and
 * from reading the input, land in one catch block. There they are escaped and returned as success
 * false.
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

/**
* 描述：删除阶段关联关系
* 类名称：com.galnevia.web.action.phase.DelPhaseRelationAction.java
*/
public class DelPhaseRelationAction extends Action
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo user = (UserInfo) session.getAttribute("userInfo");
        try
        {
            // Must come before any getParameter call, or the container parses the parameters
            // without the UTF-8 setting.
            request.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        String objectID = request.getParameter("objectID");
        // If no workItemID[] values are posted this is null, and the loop inside the try throws,
        // which produces a success false reply.
        String[] workItemIDs = request.getParameterValues("workItemID[]");
        String fromType = request.getParameter("fromType");
        // An absent fromType is sent as an empty string; the other single parameters go to the
        // service as read, null included.
        if(fromType == null){
        	fromType = "";
        }
        String mainEntityID = request.getParameter("mainEntityID");
        String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
        String relationID = request.getParameter("relationID");
        String result = "";
        try
        {
            List ids = new ArrayList(0);
            for (int i = 0;i < workItemIDs.length;i++)
            {
            	ids.add(workItemIDs[i]);
            }
            // 参数列表
            Map paramMap = new HashMap();
            paramMap.put("fromType",fromType);
            paramMap.put("mainEntityID",mainEntityID);
            paramMap.put("mainEntityInstanseID",mainEntityInstanseID);
            paramMap.put("relationID",relationID);
            paramMap.put("objectID",objectID);
            // The work item IDs travel as a list under workItemIDList, while objectID keeps its
            // own key.
            paramMap.put("workItemIDList",ids);
            CommandResponse rsp = null;
            rsp = tran.doProcess(paramMap,"delPhaseRelation","phaseManageService",user);
            
            // A null response, a fail flag and an exception flag each become a thrown Exception,
            // so one catch block writes every failure.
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
            // Escaping keeps the message inside the single-quoted errMessage value: a message such
            // as it's becomes it\'s.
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
