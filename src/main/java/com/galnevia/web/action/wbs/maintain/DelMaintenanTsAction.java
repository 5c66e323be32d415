/*
 * Deletes maintenance records through the "delMaintenan" command of "wbsmaintenanTsService". The
 * IDs come from the maintainID and maintainID1 parameters, joined into one comma-separated string,
 * and are sent with the session user's ID. After a successful call it stores budget type, paging
 * state and projectID as request attributes. It then always dispatches to
 * requestViewMaintenanAction.do, built from pageUrl, and returns null. Failures of the call or of
 * the dispatch store errorMessage and return the "error" forward.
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

public class DelMaintenanTsAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The session must hold "userInfo", since getUserID is called on it when the map is
        // filled.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap ht = new HashMap();

        String[] maintainIDStr = request.getParameterValues("maintainID");
        String[] maintainIDStr1 = request.getParameterValues("maintainID1");
        String maintainIDEarly = null;
        String projectID = request.getParameter("projectID");
        request.getParameter("fromType");
        String currentPageStr = request.getParameter("currentPage");
        String currentPageStr_closed = request.getParameter("currentPageStr_closed");
        String budgetType = request.getParameter("budgetType");
        // Lookup order for budgetType is request parameter, then request attribute, then the
        // default "0".
        if(budgetType == null){
            budgetType = (String)request.getAttribute("budgetType");
        }
        if(budgetType == null){
            budgetType = "0";
        }
        String pageUrl = request.getParameter("pageUrl");
        // pageUrl defaults to "" so the URL building below never works on null.
        if(pageUrl == null){
            pageUrl ="";
        }
        StringBuffer buff = new StringBuffer("");
        if(maintainIDStr != null){
            for(int i =0; i<maintainIDStr.length;i++){
                // The first maintainID value is written without a separator: {"5", "8"} joins to
                // "5,8".
                if(i==0){
                    buff.append(maintainIDStr[i]);
                }else{
                    buff.append(",").append(maintainIDStr[i]);
                }
            }
        }
        // maintainID1 values go into the same buffer after the maintainID values, joined by commas.
        if(maintainIDStr1 != null){
            for(int i =0; i<maintainIDStr1.length;i++){
                // The length test, not the index, decides the separator, so maintainID1 {"9"}
                // alone still yields "9" with no leading comma.
                if(buff.length()==0){
                    buff.append(maintainIDStr1[i]);
                }else{
                    buff.append(",").append(maintainIDStr1[i]);
                }
            }
        }
        // If neither parameter is submitted, the string sent is empty.
        maintainIDEarly = buff.toString();

        ht.put("userID",userInfo.getUserID());
        ht.put("maintainID",maintainIDEarly);

        try {
            CommandResponse response_ = tranUtil.doProcess(ht,"delMaintenan","wbsmaintenanTsService",userInfo);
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
            // The service's return message becomes successMessage only if no successMessage
            // attribute and no "message" parameter are already present.
            if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
                request.setAttribute("successMessage",response_.getRetMsg());
            }
            // Full-width ＆ characters in pageUrl become ASCII &. For example, "p=2＆q=x" yields
            // "requestViewMaintenanAction.do?p=2&q=x&viewType=searchMaintenance".
            String url = "requestViewMaintenanAction.do?"+pageUrl.replaceAll("＆","&");
            if(!pageUrl.equals("")){
                url = url+"&viewType=searchMaintenance";
            }
            // The forward writes the response through the view action, which reads the attributes
            // set just above.
            request.getRequestDispatcher(url).forward(request, response);
            request.setAttribute("viewType","searchMaintenance");
            // A null ActionForward tells Struts this action has completed the response itself.
            return null;
        } catch (CommandException e) {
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
