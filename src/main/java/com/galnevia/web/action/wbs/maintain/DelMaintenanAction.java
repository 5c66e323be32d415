/*
 * Deletes the maintenance records selected on a page and then routes the request. Selected IDs
 * from two multi-valued parameters are joined into one comma-separated string and sent with the
 * session user's ID to the "delMaintenan" operation of "wbsmaintenanService" through TranUtil. A
 * null response, a fail flag, an exception flag or a thrown exception each put an errorMessage
 * attribute on the request and take the "error" forward. On success, the paging, project and
 * budget-type values are copied back as request attributes before the request goes to "success" or
 * to the maintenance list action.
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelMaintenanAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The session must hold a UserInfo under "userInfo", because its user ID goes into the
        // command map and the object itself is passed to doProcess.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap ht = new HashMap();
        String[] maintainIDStr = request.getParameterValues("maintainID");
        String[] maintainIDStr1 = request.getParameterValues("maintainID1");
        String maintainIDClosed = null;
        String projectID = request.getParameter("projectID");
        String fromType = request.getParameter("fromType"); // fromType为project时转到success，否则转发到维护列表
        String currentPageStr = request.getParameter("currentPage");
        String currentPageStr_closed = request.getParameter("currentPageStr_closed");
        String budgetType = request.getParameter("budgetType");
        // The budget type is looked up first as a parameter, then as a request attribute, and
        // defaults to "0" when neither is present.
        if(budgetType == null){
            budgetType = (String)request.getAttribute("budgetType");
        }
        if(budgetType == null){
            budgetType = "0";
        }
        String pageUrl = request.getParameter("pageUrl");
        // An empty pageUrl means no query string is carried to the list action and viewType is not
        // added.
        if(pageUrl == null){
            pageUrl ="";
        }

        StringBuffer buff = new StringBuffer("");
        // With maintainID=3,5 and maintainID1=9, the buffer ends as "3,5,9"; with neither
        // parameter, an empty string is sent.
        if(maintainIDStr != null){
            for(int i =0; i<maintainIDStr.length;i++){
                if(i==0){
                    buff.append(maintainIDStr[i]);
                }else{
                    buff.append(",").append(maintainIDStr[i]);
                }
            }
        }
        // maintainID1 values are appended to the same buffer after the maintainID values, joined by commas.
        if(maintainIDStr1 != null){
            for(int i =0; i<maintainIDStr1.length;i++){
                // Checking the buffer length, not the index, keeps a leading comma off when
                // maintainID supplied nothing.
                if(buff.length()==0){
                    buff.append(maintainIDStr1[i]);
                }else{
                    buff.append(",").append(maintainIDStr1[i]);
                }
            }
        }
        maintainIDClosed = buff.toString();
        ht.put("userID",userInfo.getUserID());
        ht.put("maintainID",maintainIDClosed);

        try {
            CommandResponse response_ = tranUtil.doProcess(ht,"delMaintenan","wbsmaintenanService",userInfo);
            // The checks run in order: no response, then the fail flag, then the exception flag,
            // and the first match goes to "error".
            if (response_ == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (response_.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"+response_.getRetMsg());
                return mapping.findForward("error");
            }
            if (response_.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"+response_.getRetMsg());
                return mapping.findForward("error");
            }
            response_.getData();

            request.setAttribute("budgetType", budgetType);
            request.setAttribute("currentPage",currentPageStr);
            request.setAttribute("currentPageStr_closed",currentPageStr_closed);
            request.setAttribute("projectID",projectID);
            // The service's return message is shown only when no successMessage attribute exists
            // and no "message" parameter was sent.
            if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
                request.setAttribute("successMessage",response_.getRetMsg());
            }
            // Only the exact value "project" takes the "success" forward; a missing fromType goes
            // to the maintenance list.
            if("project".equals(fromType)){
                return mapping.findForward("success");
            }else{
                // Full-width ampersands in pageUrl become ASCII "&", so "a=1＆b=2" yields
                // "requestViewMaintenanAction.do?a=1&b=2&viewType=searchMaintenance".
                String url = "requestViewMaintenanAction.do?"+pageUrl.replaceAll("＆","&");
                if(!pageUrl.equals("")){
                    url = url+"&viewType=searchMaintenance";
                }
                request.getRequestDispatcher(url).forward(request, response);
                request.setAttribute("viewType","searchMaintenance");
                // Returning null tells Struts that the forward above has already handled the
                // response.
                return null;
           }
        } catch (CommandException e) {
            // A CommandException from doProcess ends in the same "error" forward, with its message
            // appended.
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        } catch (IOException e) {
            request.setAttribute("errorMessage", "调用异常信息!" + e);
            return mapping.findForward("error");
        } catch (ServletException e) {
            request.setAttribute("errorMessage", "调用异常信息!" + e);
            return mapping.findForward("error");
        }
    }

}
