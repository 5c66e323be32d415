/*
 * Saves an edited scope matrix. ScopeMatrixImportXmlUtil turns the posted request into a list,
 * which is sent as sqlList with the project ID to the saveScopeMatrix command of
 * matrixManagerService. When the command completes, the save value returned by the service selects
 * whether "success" or "error" is printed as the response body. A bad response or any caught
 * exception sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.wbs.matrix;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.matrix.bean.ScopeMatrixImportXmlUtil;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveScopeMatrixAction extends Action {
  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
    HttpSession session = httpServletRequest.getSession();
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    String projectID = httpServletRequest.getParameter("projectID");
    
    
    // The request is parsed into the list before the try block is entered, so an exception thrown
    // here leaves execute directly instead of reaching the error forward.
    ScopeMatrixImportXmlUtil scopeMatrixXmlImportUtil =new ScopeMatrixImportXmlUtil(httpServletRequest);
    ArrayList matrixImportXmlInfo=scopeMatrixXmlImportUtil.getMatrixImportXmlInfo();

    // The project ID must be numeric here; it is parsed for TranUtil while its string form goes in
    // the data map.
    tranUtil.setProjectId(Integer.parseInt(projectID));
    
    
    HashMap data = new HashMap();
    data.put("projectID", projectID);
    data.put("sqlList", matrixImportXmlInfo);
    try {
      CommandResponse retData=tranUtil.doProcess(data,"saveScopeMatrix","matrixManagerService",userInfo);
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
      HashMap dataHash = retData.getData();
      // Only a case-insensitive "true" counts as saved; "TRUE" prints success, while "1", "no" or
      // an absent key print error.
      boolean result = Boolean.valueOf(((String)dataHash.get("save")));
      httpServletRequest.setAttribute("projectID",projectID);
      if(result){
        httpServletResponse.getWriter().print("success");
      } else {
        httpServletResponse.getWriter().print("error");
      }
      // The reply is the text already printed; the forward is looked up under an empty name.
      return actionMapping.findForward("");

    }catch(CommandException e){
      httpServletRequest.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
      return actionMapping.findForward("error");

    }catch(Exception e){
      httpServletRequest.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
      return actionMapping.findForward("error");
    }
  }

}
