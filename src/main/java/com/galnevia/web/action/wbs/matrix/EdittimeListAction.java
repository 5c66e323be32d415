/*
 * Struts action that sends edited phase progress for a project to edittimeList on
 * matrixManagerService. It combines the parallel phaseid, phaseName and completePercent parameter
 * arrays into Phase objects, skipping rows whose name is empty. It passes that list along with the
 * project id. Like the list actions, it forwards a null response, a fail or exception flag, or a
 * CommandException to "error" with errorMessage set. On success it sets projectID, a fixed type
 * "2" and the service's displayFlag before forwarding to "success".
 */
package com.galnevia.web.action.wbs.matrix;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.matrix.bean.Phase;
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

public class EdittimeListAction extends Action {
  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
    HttpSession session = httpServletRequest.getSession();
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();


    HashMap data = new HashMap();
    String projectId=httpServletRequest.getParameter("projectID");
    // The type attribute for the view is always "2" here; it is never read from the request.
    String typeValue="2";
    String[] phaseid=httpServletRequest.getParameterValues("phaseid");
    String[] phaseName=httpServletRequest.getParameterValues("phaseName");
    String[] progress=httpServletRequest.getParameterValues("completePercent");
    ArrayList timeList=new ArrayList();
    // The three arrays are read at the same index, so the name and percent arrays need at least as
    // many entries as phaseid. For example, two ids make the loop read phaseName[0..1] and
    // completePercent[0..1].
    if(phaseid!=null&&phaseid.length>0){
      for(int i=0;i<phaseid.length;i++){
        // Rows with an empty name are left out, so the service receives only named phases. For
        // example, names "A", "" and "B" give two Phase objects.
        if(!phaseName[i].equals("")&&phaseName[i]!=null){
          Phase phase=new Phase();
          // CommonUtilFunction turns the text id and percent into the numeric types the Phase
          // setters take.
          phase.setPhaseId(CommonUtilFunction.parseLong(phaseid[i]));
          phase.setPhaseName(phaseName[i]);
          phase.setCompletePercent(CommonUtilFunction.parseDouble(progress[i]));
          timeList.add(phase);
        }
      }
    }
    // The service reads the list under "timelist" and the id under "projectID". The list is empty
    // when no phaseid values are posted.
    data.put("timelist",timeList);
    data.put("projectID",new String(projectId));

    try {
      CommandResponse retData=tranUtil.doProcess(data,"edittimeList","matrixManagerService",userInfo);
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
      retData.getData();
      httpServletRequest.setAttribute("projectID",projectId);
      httpServletRequest.setAttribute("type",typeValue);
      // Unlike the list actions, displayFlag goes to the view as an Integer rather than the
      // strings "disabled" or "able".
      httpServletRequest.setAttribute("displayFlag", new Integer(retData.getDisplayFlag()));
      return actionMapping.findForward("success");

    }catch(CommandException e){
      httpServletRequest.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
      return actionMapping.findForward("error");

    }
  }

}
