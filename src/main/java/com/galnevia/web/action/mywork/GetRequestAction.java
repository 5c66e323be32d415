/*
 * Shows the user's change requests or maintenance requests, chosen by the type request parameter.
 * A value of "2" calls getRequestChangeList on changeService, and any other value calls
 * getRequestMaintenanList on wbsmaintenanService. Both calls get the same input: budget type "2",
 * page 1, page size 20 and the user ID. After the null, fail-flag and exception-flag checks, the
 * status and type lists are set, then the type-specific list, and control forwards to "change" for
 * type 2 and to "success" otherwise.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetRequestAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response){
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tu=new TranUtil();
        String type = request.getParameter("type");
        String tran = "";
        String service = "";
        // type must be present, because equals is called on it directly; any other value, such as
        // "1" or "", takes the maintenance branch.
        if(type.equals("2")){
            tran = "getRequestChangeList";
            service = "changeService";
        }else{
            tran = "getRequestMaintenanList";
            service = "wbsmaintenanService";
        }
        HashMap input = new HashMap();
        // Paging is fixed to the first page of 20 rows; no request parameter changes it.
        input.put("budgetType","2");
        input.put("currentPage","1");
        input.put("pageSize","20");
        input.put("userID",userInfo.getUserID());
        try{
              CommandResponse cr = tu.doProcess(input ,tran, service,
                                          userInfo);

            if (cr == null) {
              request.setAttribute("errorMessage", "没有完成调用");
              return mapping.findForward("error");
            }
            if (cr.getFailFlag()) {
              request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
              return mapping.findForward("error");
            }
            if (cr.getIsException()) {
              request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
              return mapping.findForward("error");
            }
            HashMap resMap = cr.getData();
            // statlist and typelist are set before the branch, so the change view and the
            // maintenance view both receive them.
            request.setAttribute("statlist",(ArrayList)resMap.get("statlist"));
            request.setAttribute("typelist",(ArrayList)resMap.get("typelist"));
            // This repeats the test made before the call, so the list read here matches the
            // transaction that produced it.
            if(type.equals("2")){
                request.setAttribute("changeList",(ArrayList)resMap.get("changeList"));
                return mapping.findForward("change");
            }
            request.setAttribute("maintenanList",(ArrayList)resMap.get("maintenanList"));
            return mapping.findForward("success");
          } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
          }
    }
}
