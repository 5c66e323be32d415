/*
 * Struts action that asks copyTaskService to run copyTask for a project. It reports the outcome as
 * plain text written straight to the response body. The raw projectID and flag parameters go into
 * the request map, while a null or empty projectID becomes "0" only for the id given to TranUtil.
 * A null response prints a fixed message, a fail or exception flag prints the service's retMsg,
 * success prints "success", and a thrown exception prints its message. Every path except success
 * also sets errorMessage, and every path returns findForward("").
 */
package com.galnevia.web.action.wbs.matrix;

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

public class CopyTaskAction extends Action {
  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
    HttpSession session = httpServletRequest.getSession();
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
      try{
        String projectID = httpServletRequest.getParameter("projectID");
        String flag=httpServletRequest.getParameter("flag");
          HashMap data = new HashMap();
          data.put("projectID", projectID);
          data.put("flag",flag);
          // This runs after the map is filled, so the service sees the original value, possibly
          // null or empty, while setProjectId gets 0. A non-numeric id throws
          // NumberFormatException, which the general handler below catches.
          if(projectID==null||projectID.length()==0){
              projectID="0";
          }
          tranUtil.setProjectId(Integer.parseInt(projectID));
          CommandResponse retData=tranUtil.doProcess(data, "copyTask","copyTaskService", userInfo);
          if(retData==null){
              httpServletRequest.setAttribute("errorMessage", "没有完成调用");
              // The caller learns the outcome from the body text. errorMessage is also set, using
              // the same prefixes as the other matrix actions.
              httpServletResponse.getWriter().print("没有完成调用");
              return actionMapping.findForward("");
          }
          if(retData.getFailFlag()){
              httpServletRequest.setAttribute("errorMessage", "调用错误信息!"+retData.getRetMsg());
              httpServletResponse.getWriter().print(retData.getRetMsg());
              return actionMapping.findForward("");
          }
          if(retData.getIsException()){
              httpServletRequest.setAttribute("errorMessage", "调用异常信息!"+retData.getRetMsg());
              httpServletResponse.getWriter().print(retData.getRetMsg());
              return actionMapping.findForward("");
          }
          // The literal "success" is the only output that signals completion; every other branch
          // prints a message instead.
          httpServletResponse.getWriter().print("success");
          return actionMapping.findForward("");

      }catch(CommandException e){
          httpServletRequest.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
          // getWriter can throw IOException here; it is swallowed so the method still returns a
          // forward.
          try {
              httpServletResponse.getWriter().print(e.getMessage());
          } catch (IOException e1) {

          }
          return actionMapping.findForward("");

      } catch(Exception e){
          httpServletRequest.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
          try {
              httpServletResponse.setContentType("text/plain");
              httpServletResponse.getWriter().print(e.getMessage());
          } catch (IOException e1) {

          }
          return actionMapping.findForward("");
      }
  }

}
