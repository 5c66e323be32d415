/*
 * Builds match data for a team from a project id and a user id, returned as two XML strings.
 * Fields of the info parameter give the forecast dates and the user id, and the teamID and
 * projectID parameters are added. The map goes to resteamMgrService under getteammatchnamed. On
 * success, the quertXML and ganteXML strings are stripped of line breaks and tabs and stored on
 * the request. Unlike the other match actions, no requirement id is taken from the first field.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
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

public class GetTeamMatchNamedAction extends Action {

  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  /**
   * Each call builds its own TranUtil and data map, so nothing from one request stays on the
   * action except the logger.
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

    // 得到接口名所对应的服务和命令
    TranUtil tranUtil = new TranUtil();
    String teamID = request.getParameter("teamID");
    // projectID is required: it is turned into a Long below, outside the try, so a missing or
    // non-numeric value throws out of execute.
    String projectID = request.getParameter("projectID");

    String attrValue = request.getParameter("info");
    String[] temp = null;
    // "info" must hold at least seventeen ';'-separated fields: 8 and 9 are yyyy-MM-dd dates, 16
    // is the user ID as an int. This runs before the try, so a short or missing value throws out
    // of execute.
    temp = attrValue.split(";");

    HashMap data = new HashMap();
    String startDate = temp[8];
    String endDate = temp[9];
    String userid = temp[16];
    data.put("teamID",teamID);
    
    // Unparseable dates are logged and omitted, and the call continues. As in the other match
    // actions, the dates are the forecast ones of fields 8 and 9.
    try {
      data.put("forecaststartdate", DateUtil.convertStringToDate("yyyy-MM-dd",startDate));
      data.put("forecastenddate", DateUtil.convertStringToDate("yyyy-MM-dd",endDate));
    } catch (Exception e) {
      this.log.error(e);
    }
    
    data.put("projectID", new Long(projectID));
    // The user id field must be a plain integer, as "57" becomes 57; otherwise Integer.valueOf
    // throws before the service call.
    data.put("userid",Integer.valueOf(userid));

    CommandResponse response1 = null;
    try{
      response1 = tranUtil.doProcess(data,"getteammatchnamed","resteamMgrService",userInfo);
      if (response1 == null) // 服务为空
      {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      } else if (response1.getFailFlag() == true) // 返回结果报错
      {
        request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
        return mapping.findForward("error");
      } else if (response1.getIsException())
      {
        request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
        return mapping.findForward("error");
      }

      // Stripping \n, \t and \r puts each XML string on one line. A null entry throws here and is
      // turned into the error forward by the catch below.
      String quertXml = (String)response1.getData().get("quertXML");
      quertXml = quertXml.replaceAll("\n","");
      quertXml = quertXml.replaceAll("\t","");
      quertXml = quertXml.replaceAll("\r","");

      String ganteXml = (String)response1.getData().get("ganteXML");
      ganteXml = ganteXml.replaceAll("\n","");
      ganteXml = ganteXml.replaceAll("\t","");
      ganteXml = ganteXml.replaceAll("\r","");

      request.setAttribute("quertXML", quertXml);
      request.setAttribute("ganteXML", ganteXml);

      return mapping.findForward("success");

    } catch (Exception e) {
      log.error(e.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
