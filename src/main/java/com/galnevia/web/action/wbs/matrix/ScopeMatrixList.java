/*
 * Struts action that loads a project's task matrix and forwards its XML and phase list to the
 * "success" view. The project id comes from the request, which also overwrites the session copy,
 * or else from the session. type defaults to "3". It calls getTasksMatrix on matrixManagerService
 * with matrixType "-1". A null response, a fail or exception flag, a CommandException, or an id
 * that does not parse sets errorMessage and forwards to "error". On success it sets projectID,
 * type, displayFlag, strXML and phaseList as request attributes.
 */
package com.galnevia.web.action.wbs.matrix;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ScopeMatrixList extends Action {
  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
    HttpSession session = httpServletRequest.getSession();
    UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    String projectID = httpServletRequest.getParameter("projectID");
    // The id is stored before parsing, so any non-null request value, even a non-numeric one,
    // replaces the session copy. CompleteMatrixList also reads that copy when its parameter is
    // missing.
    if(projectID!=null){
      session.setAttribute("projectID",projectID);
    }
    if(projectID==null){
      projectID=(String)session.getAttribute("projectID");
    }

    // Defaulting before the service call means the request map, the view and the displayFlag test
    // below all see the same type.
    String type=httpServletRequest.getParameter("type");
    if (type==null) {
      httpServletRequest.setAttribute("type","3");
      type="3";
    }else{
      httpServletRequest.setAttribute("type",type);
    }

    try {
      // Parsing happens after type is set, so the type attribute is already on the request when
      // "error" is reached. A null id from both sources also ends here, because parseInt rejects
      // null with NumberFormatException.
      tranUtil.setProjectId(Integer.parseInt(projectID));
    }catch(NumberFormatException e){
      httpServletRequest.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
      return actionMapping.findForward("error");
    }


    HashMap data = new HashMap();
    data.put("projectID", projectID);
    data.put("type", type);
    // This action sends matrixType "-1" and calls getTasksMatrix, where CompleteMatrixList sends
    // "1" and calls getTasksMatrix2.
    data.put("matrixType","-1");
    try {
      CommandResponse retData=tranUtil.doProcess(data,"getTasksMatrix","matrixManagerService",userInfo);
      if(retData==null){
        httpServletRequest.setAttribute("errorMessage", "没有完成调用");
        return actionMapping.findForward("error");
      }
      if(retData.getFailFlag()){
        httpServletRequest.setAttribute("errorMessage", "调用错误信息!"+retData.getRetMsg());
        return actionMapping.findForward("error");
      }
      if(retData.getIsException()){
        httpServletRequest.setAttribute("errorMessage", "调用异常信息!"+retData.getRetMsg());
        return actionMapping.findForward("error");
      }
      httpServletRequest.setAttribute("projectID",projectID);
      String matrixXmlStr=(String)retData.getData().get("matrixXmlStr");
      // phaseList comes from the same result map as the XML and is passed to the view unchanged as
      // a List.
      List phaseList=(List)retData.getData().get("phaseList");
      
      // Same rule as CompleteMatrixList: displayFlag 1 or any type other than "3" disables
      // editing. For example, type "3" with flag 0 gives "able", and type "1" gives "disabled".
      if(String.valueOf(retData.getDisplayFlag()).equals("1")||!type.equals("3")){
        httpServletRequest.setAttribute("displayFlag", "disabled");
      }else{
        httpServletRequest.setAttribute("displayFlag", "able");
      }
      httpServletRequest.setAttribute("strXML",matrixXmlStr);
      httpServletRequest.setAttribute("phaseList",phaseList);
      return actionMapping.findForward("success");


    }catch(CommandException e){
      httpServletRequest.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
      return actionMapping.findForward("error");
    }
  }

}
