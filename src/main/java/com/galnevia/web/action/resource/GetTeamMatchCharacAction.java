/*
 * Builds the trait-based match data of a team against one requirement, returned as two XML
 * strings. Fields of the ';'-separated info parameter give the requirement id (the first field
 * without its five leading characters) and the yyyy-MM-dd forecast dates (fields 8 and 9). These
 * values and the teamID parameter go to resteamMgrService under getteammatchcharac. After the
 * three response checks, both XML results are flattened to one line and put on the request.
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

public class GetTeamMatchCharacAction extends Action {

  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {

    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

    // 得到接口名所对应的服务和命令
    TranUtil tranUtil = new TranUtil();

    String teamID = request.getParameter("teamID");

    String attrValue = request.getParameter("info");
    String[] temp = null;
    String id = null;
    // At least ten fields are needed; a missing info or a shorter value throws here, before the
    // try. For example, a first field of xxxxx105 yields the id 105.
    temp = attrValue.split(";");
    id = temp[0].substring(5);


    HashMap data = new HashMap();
    String forecaststartDate = temp[8];
    String forecastendDate = temp[9];
    data.put("teamID",teamID);
    
    // A conversion failure is only logged: the date is left out of the data (and, if the start
    // fails, so is the end) and the service is still called.
    try {
      data.put("forecaststartdate", DateUtil.convertStringToDate("yyyy-MM-dd",forecaststartDate));
      data.put("forecastenddate", DateUtil.convertStringToDate("yyyy-MM-dd",forecastendDate));
    } catch (Exception e) {
      this.log.error(e);
    }
    
    // A non-numeric id throws out of execute, since this conversion is outside the try.
    data.put("requirementid", new Long(id));

    CommandResponse response1 = null;
    try{
      response1 = tranUtil.doProcess(data,"getteammatchcharac","resteamMgrService",userInfo);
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
      String quertXml = (String)response1.getData().get("quertXML");
      // Each of \n, \t and \r is removed, so "<r>\n\t<c/>\r\n</r>" becomes "<r><c/></r>". A null
      // entry throws here, and the catch turns it into the error forward.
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
