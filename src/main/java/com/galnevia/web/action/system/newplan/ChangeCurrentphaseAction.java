/*
 * Switches a project's current phase through the "changeCurrentphase" command of
 * "newphaseManageService" and answers the caller with a small single-quoted JSON object. The
 * request's phaseid, projectID and flag go into a map that is sent with the session's UserInfo. A
 * null response, a fail flag or an exception flag each route to the "error" forward with a
 * message. On success the "hmm" map in the response data supplies phase fields as request
 * attributes, and escapeJsString makes the id and name fit inside the quoted JSON values.
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeCurrentphaseAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {
    String phaseid = request.getParameter("phaseid");//当前阶段的id
    String strprojectID = request.getParameter("projectID");//工程id
    String flag = request.getParameter("flag");  
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");//得到userinfo类
    TranUtil tranUtil = new TranUtil();
    HashMap map = new HashMap();
    map.put("phaseid",phaseid);
    map.put("projectID",strprojectID);
    map.put("flag", flag);
    CommandResponse respone = null;
    try {   
      respone = tranUtil.doProcess(map,"changeCurrentphase","newphaseManageService",userInfo);
      if(respone == null){
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }else if(respone.getFailFlag()){
        request.setAttribute("errorMessage", "调用错误信息!"+respone.getRetMsg());
        return mapping.findForward("error");
      }else if(respone.getIsException()){
        request.setAttribute("errorMessage", "调用异常信息!"+respone.getRetMsg());
        return mapping.findForward("error"); 
      }else{
        // retMap is read without a null check, so a successful response has to carry a map under
        // "hmm" in its data.
        HashMap retMap = (HashMap)respone.getData().get("hmm");
        String _phaseid = (String)retMap.get("phaseid");
        String _projectid = (String)retMap.get("projectid");
        String _phasename = (String)retMap.get("phasename");
        String _methodtemplateid = (String)retMap.get("methodtemplateid");
        request.setAttribute("phaseid",_phaseid);
        request.setAttribute("projectid",_projectid);
        request.setAttribute("phasename",_phasename);
        request.setAttribute("methodtemplateid",_methodtemplateid);

        request.setAttribute("successMessage",respone.getRetMsg());
        // The phaseID in the JSON is the requested phaseid, not the _phaseid read back from the
        // service; both values pass through escapeJsString because they sit between single quotes.
        String json = "{'success':true,'phaseID':'"+escapeJsString(phaseid)+"','phaseName':'"+escapeJsString((String)retMap.get("phasename"))+"'}";
        // An IOException while writing is only printed, so the method still returns the forward
        // below.
        try {
          response.getWriter().write(json);
          response.getWriter().close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return mapping.findForward("");
      }
    }catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
      return mapping.findForward("error");
    }
  }

  private static String escapeJsString(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '\\':
        sb.append("\\\\");
        break;
      case '\'':
        sb.append("\\'");
        break;
      case '"':
        sb.append("\\\"");
        break;
      default:
        if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
          String hex = Integer.toHexString(c);
          sb.append("\\u");
          for (int j = hex.length(); j < 4; j++) {
            sb.append('0');
          }
          sb.append(hex);
        } else {
          sb.append(c);
        }
      }
    }
    return sb.toString();
  }
}
