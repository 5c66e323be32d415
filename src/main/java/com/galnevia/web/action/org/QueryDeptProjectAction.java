/*
 * Loads a department's project list for the page. It reads deptID, defaulting to "0" when it is
 * missing or empty, records it on the TranUtil with setDepartmentId, and runs "queryDeptProject"
 * on "deptManageService" with a fixed type of "0". On success the returned "xmlStr" is placed in
 * the request as-is. A null response, a fail or exception flag, or a CommandException set a
 * labelled errorMessage and forward to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 初始化部门项目清单
 * 
 */
public class QueryDeptProjectAction extends Action {

    /**
     * @param mapping The ActionMapping used to select this instance
     * @param form The ActionForm bean for this request
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return ActionForward instance describing where and how control should be
     *         forwarded
     */
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) {

        // 取得session中的用户信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        TranUtil tran = new TranUtil();
        CommandResponse resp;
        String DepID = request.getParameter("deptID");
        // Both null and "" fall back to "0", so parseInt below sees a number for these cases; a
        // non-numeric deptID still throws NumberFormatException, which occurs before the try and
        // is not caught here.
        if (DepID == null || DepID.equals("")) {
        	DepID = "0";
        }        
        HashMap para = new HashMap();
        // The type sent to the service is always "0" in this action.
        String type = "0";
        para.put("deptID", DepID);
        para.put("type", type);

        //记录发送的部门ID
        tran.setDepartmentId(Integer.parseInt(DepID));
        
        try {
            resp = tran.doProcess(para, "queryDeptProject", "deptManageService", userInfo);
            
            // 取得返回值
            if (resp == null) {
                request.setAttribute(
                		"errorMessage", 
                		"没有完成调用");
                return mapping.findForward("error");
            }
            // Fail flag is tested before the exception flag; each prefixes retMsg with a different
            // label.
            if (resp.getFailFlag()) {
                request.setAttribute(
                		"errorMessage", 
                		("调用错误信息!" + resp.getRetMsg()));
                return mapping.findForward("error");

            }
            if (resp.getIsException()) {
                request.setAttribute(
                		"errorMessage", 
                		("调用异常信息!" + resp.getRetMsg()));
                return mapping.findForward("error");
            }
            // The value is stored without toString, so a missing xmlStr reaches the page as null
            // rather than throwing.
            request.setAttribute("xmlStr", resp.getData().get("xmlStr"));
            
            return mapping.findForward("success");
        } catch (CommandException ex) {
            request.setAttribute(
            		"errorMessage", 
            		("未知的错误信息!" + ex.getMessage()));
            return mapping.findForward("error");
        }
    }
}
