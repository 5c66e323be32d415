/*
 * Struts action that changes the start and finish dates of an equipment request and answers with
 * plain text rather than a page. Request parameters are copied into a map and sent to the
 * equipment service's updateEquipDate method. If the response passes the null, failure and
 * exception checks, the returned "ret" value is written straight to the response body. The action
 * then returns null, so Struts forwards nowhere. Failures before that point still use the error
 * forward.
 */
package com.galnevia.web.action.equipment;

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
 * <p>Title:更改设备时刻表时Action </p>
 */
public class UpdateEquipDateAction extends Action{

  public ActionForward execute(ActionMapping mapping, ActionForm form, 
      HttpServletRequest request, HttpServletResponse response) {
    
        /*
        * 1、获取session，tranUtil，用户信息
        */
       HttpSession session = request.getSession();       
       TranUtil tranUtil = new TranUtil();
       UserInfo user = (UserInfo)session.getAttribute("userInfo");
        
       /*
        * 2、调用command
        */
       try{
        // Parameters are read inside the try block and passed on unchecked, so absent ones reach
        // the service as null values.
        String startDate = request.getParameter("startdate");
        String finishDate = request.getParameter("finishdate");
        String description = request.getParameter("description");
        String eqreqid = request.getParameter("eqreqid");//需要更改时刻表的申请id
        String type = request.getParameter("type");//操作类型
        String projectID = request.getParameter("projectID");//项目ID
        HashMap methodBody = new HashMap();
        methodBody.put("finishdate", finishDate);
        methodBody.put("startdate", startDate);
        methodBody.put("description", description);
        methodBody.put("eqreqid", eqreqid);
        methodBody.put("type", type);
        methodBody.put("projectID", projectID);
        CommandResponse cr = tranUtil.doProcess(methodBody,
                                                "updateEquipDate",
                                                "equipmentService", user);
         if (cr == null)
           {
             request.setAttribute("errorMessage", "没有完成调用");
             return mapping.findForward("error");
           }
         if (cr.getFailFlag())
         {
           request.setAttribute("errorMessage", "调用错误信息!" +
                                cr.getRetMsg());
           return mapping.findForward("error");
         }
           if (cr.getIsException())
           {
             request.setAttribute("errorMessage", "调用异常信息!" +
                                  cr.getRetMsg());
             return mapping.findForward("error");
           }
           // The result is read from key "ret" and must be a String; a null value is printed by
           // the writer as the text "null".
           String ret=(String)cr.getData().get("ret");
           response.getWriter().print(ret);  
           return null;
     }
        catch (IOException e) {
		  // If writing the body fails, the stack trace is printed and null is still returned, so
		  // no error page is shown.
		  e.printStackTrace();
		  return null;
		}
        catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage() );
            return mapping.findForward("error");
        }
     }

     
}
