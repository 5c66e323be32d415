/*
 * Serves the doWorkItemWorkFlow dispatch method of a Struts DispatchAction. It reads a work item's
 * type code and id and echoes both into request attributes. For type codes above 2000 it runs a
 * workflow-data command on workItemWorkFlowService. On success only the returned displayFlag is
 * exposed before forwarding to "success". On failure it writes the message both to errorMessage
 * and straight into the response body, then forwards to "error".
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class WorkItemWorkFlowAction   extends DispatchAction   {
	
	/**
	 * Only codes above 2000 select a command. For any other code, e.g. 500, rsp stays null and the
	 * request ends on the "没有完成调用" error path.
	 */
	public ActionForward doWorkItemWorkFlow(ActionMapping mapping, ActionForm form,
                                        HttpServletRequest request, HttpServletResponse response) {
        // 对象类型
        String objecttype = request.getParameter("objectID");
        // 对象id
        String objectid = request.getParameter("workItemID");
        // 流程id
        String flowid = "";
        // 流程步骤id
        String stepid = "";
        CommandResponse rsp = null;
        TranUtil tu = new TranUtil();
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 填充HashMap数据结构
        HashMap hs = new HashMap();
        // The service receives the type and id under the lowercase keys objecttype and objectid.
        hs.put("objecttype", objecttype);
        hs.put("objectid", objectid);
        // These attributes are set before the try block, so the "error" view can read them as
        // well.
        request.setAttribute("objectid", objectid);
        request.setAttribute("objecttype", objecttype);

        try {
        	// Parse failures here are caught by the catch (Exception) below and turn into the
        	// "未知的错误信息!" error forward.
        	int objType = Integer.parseInt(objecttype);
        	rsp = null;
            if (objType == 2001) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData1", "workItemWorkFlowService", userInfo);
            } else if (objType == 2002) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData2", "workItemWorkFlowService", userInfo);
            } else if (objType == 2003) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData3", "workItemWorkFlowService", userInfo);
            } else if (objType == 2004) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData4", "workItemWorkFlowService", userInfo);
            } else if (objType == 2005) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData5", "workItemWorkFlowService", userInfo);
            } else if (objType == 2006) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData6", "workItemWorkFlowService", userInfo);
            } else if (objType == 2007) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData7", "workItemWorkFlowService", userInfo);
            } else if (objType == 2008) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData8", "workItemWorkFlowService", userInfo);
            } else if (objType == 2009) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData9", "workItemWorkFlowService", userInfo);
            } else if (objType == 2010) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData10", "workItemWorkFlowService", userInfo);
            } else if (objType > 2010 ) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkFlowData", "workItemWorkFlowService", userInfo);
            }

            

            // flowid and stepid are never assigned after initialisation, so this line always
            // prints them as empty.
            System.out.println("objecttype="+ objecttype +
                    "objectid="+ objectid +
                    "flowid="+ flowid +
                    "stepid="+ stepid);

            // getWriter() can throw IOException. The generic catch below turns that into the error
            // forward too.
            if (rsp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward("error");
            }

            // 失败
            if (rsp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + rsp.getRetMsg());
                response.getWriter().println(rsp.getRetMsg());
                return mapping.findForward("error");
            }

            // 异常
            if (rsp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + rsp.getRetMsg());
                response.getWriter().println(rsp.getRetMsg());
                return mapping.findForward("error");
            }

            HashMap hsrt = rsp.getData();
            // Only displayFlag is copied from the command's data map into the request.
            request.setAttribute("displayFlag",hsrt.get("displayFlag"));

        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

        return mapping.findForward("success");
    }
}
