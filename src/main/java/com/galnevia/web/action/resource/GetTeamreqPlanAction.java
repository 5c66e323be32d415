/*
 * Builds the resource plan view for one team and project. execute reads teamID, projectID and
 * projectName from parameters or request attributes and calls getteamreqplan on resteamMgrService
 * through TranUtil. It copies the resource list, button state, resource flags, resource XML, Gantt
 * XML and team name into request attributes. Three helpers each load an XMLData template, append
 * fixed Item elements under its Items node and serialize it. execute strips line breaks and tabs
 * from two of them and from the resource XML before storing them. A null, failed or exceptional
 * response, or any thrown exception, leads to the error forward.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ResMgrResplanBtnStatVO;
import com.galnevia.process.resource.vo.ResMgrResplanResFlagVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.utils.XMLData;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jdom.Document;
import org.jdom.Element;

public class GetTeamreqPlanAction extends Action {

  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response) {
    String errorMessage = "";

    ArrayList reslist;
    HttpSession httpSession = request.getSession();
    UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();

    // Each value falls back to the request attribute of the same name, and the parameter wins when
    // both exist. These are the attribute names PubAssignedResAction sets before its success
    // forward.
    String teamID = request.getParameter("teamID");
    if(teamID==null)
      teamID = (String)request.getAttribute("teamID");
    String projectID = request.getParameter("projectID");
    if(projectID==null)
      projectID = (String)request.getAttribute("projectID");
    String projectName =request.getParameter("projectName");
    if(projectName==null)
      projectName = (String)request.getAttribute("projectName");
    HashMap inPutParams = new HashMap();
    // teamID is sent as the raw string, while projectID is converted to a Long before the try
    // block, so projectID must be present and numeric.
    inPutParams.put("teamID",teamID);
    inPutParams.put("projectID", new Long(projectID));

    // teamID must be numeric as well. The team id is set on tranUtil before doProcess.
    tranUtil.setResTeamId(Integer.parseInt(teamID));
    try{
      CommandResponse commandResponse = tranUtil.doProcess(inPutParams,
          "getteamreqplan","resteamMgrService",userInfo);
      // The checks stop at the first hit, in this order: no response, then the failure flag, then
      // the exception flag. The last two carry the returned message.
      if (commandResponse==null) {
        errorMessage = "没有完成调用";
        request.setAttribute("errorMessage",errorMessage);
        return (mapping.findForward("error"));
      }

      if (commandResponse.getFailFlag()) {
        errorMessage = "调用错误信息!" + commandResponse.getRetMsg();
        request.setAttribute("errorMessage",errorMessage);
        return (mapping.findForward("error"));
      }
      if (commandResponse.getIsException()) {
        errorMessage = "调用异常信息!" + commandResponse.getRetMsg();
        request.setAttribute("errorMessage",errorMessage);
        return (mapping.findForward("error"));
      }


      request.setAttribute("pageDisplayFlag", commandResponse.getDisplayFlag()+"");

      // Every entry is read from the response data map. resXML must be present, because its
      // whitespace is stripped right after.
      reslist = (ArrayList)commandResponse.getData().get("reslist");
      ResMgrResplanBtnStatVO resMgrResplanBtnStatVO =
          (ResMgrResplanBtnStatVO)commandResponse.getData().get("btnstat");
      ResMgrResplanResFlagVO resMgrResplanResFlagVO =
          (ResMgrResplanResFlagVO)commandResponse.getData().get("resflag");
      String resXML = (String)commandResponse.getData().get("resXML");

      // Both lists are built fresh on each request. A builder returns null when its XML work
      // throws, and a null makes the replaceAll calls below throw into the catch, which gives the
      // error forward.
      String nameSelectXML = getNamedSelect();
      String virtualSelectXML = getVirtualSelect();

      // Removing \n, \t and \r puts each string on one line with no tabs, and it also applies
      // inside element text. For example, "<A>\n\t<B/>\n</A>" becomes "<A><B/></A>".
      resXML = resXML.replaceAll("\n", "");
      resXML = resXML.replaceAll("\t", "");
      resXML = resXML.replaceAll("\r", "");

      nameSelectXML = nameSelectXML.replaceAll("\r", "");
      nameSelectXML = nameSelectXML.replaceAll("\t", "");
      nameSelectXML = nameSelectXML.replaceAll("\n", "");
      
      virtualSelectXML = virtualSelectXML.replaceAll("\r", "");
      virtualSelectXML = virtualSelectXML.replaceAll("\t", "");
      virtualSelectXML = virtualSelectXML.replaceAll("\n", "");

      // strGanteXML and teamName are stored without the stripping applied above.
      String strXML = (String)commandResponse.getData().get("strGanteXML");
      String teamName = (String)commandResponse.getData().get("teamName");

      request.setAttribute("reslist", reslist);
      request.setAttribute("btnstat", resMgrResplanBtnStatVO);
      request.setAttribute("resflag",resMgrResplanResFlagVO);
      request.setAttribute("nameSelectXML",nameSelectXML);
      request.setAttribute("virtualSelectXML",virtualSelectXML);
      request.setAttribute("resXML",resXML);
      request.setAttribute("teamID", teamID);
      request.setAttribute("projectID",projectID);
      request.setAttribute("projectName",projectName);
      request.setAttribute("teamName",teamName);
      request.setAttribute("strGanteXML",strXML);
      // Unlike the two select lists, this XML is stored just as the helper serializes it.
      request.setAttribute("gantOrTreeSel",getGantOrTreeSel());
      request.setAttribute("successMessage", commandResponse.getRetMsg());
      return (mapping.findForward("success"));

    }//end of try
    catch(Exception exception) {
      log.error(exception.getMessage());
      errorMessage = "未知的错误信息!" + exception.getMessage();
      request.setAttribute("errorMessage",errorMessage);
      return (mapping.findForward("error"));
    }
  }

  /**
   * Loads the gantOrTreeSel template and appends two Item entries under its Items element, ID
   * "gante" and then ID "tree". It serializes the result with getString(doc, true). Any exception
   * is logged and the method returns null.
   */
  public String getGantOrTreeSel(){
    XMLUtils xmlUtils = new XMLUtils();
    XMLData xmlData = new XMLData();
    String gantOrTreeSel = null;
    try {
      Document doc = xmlUtils.createDocument(xmlData.getGantOrTreeSel());
      Element rootElement = xmlUtils.getRootElement(doc);
      // The template must contain an Items child under its root, because the new entries are added
      // to it.
      Element items=xmlUtils.getChild(rootElement,"Items");
      Element item1=xmlUtils.createElement("Item");
      xmlUtils.setAttribute(item1,"ID","gante");
      xmlUtils.setAttribute(item1,"Name","甘特图");
      Element item2=xmlUtils.createElement("Item");
      xmlUtils.setAttribute(item2,"ID","tree");
      xmlUtils.setAttribute(item2,"Name","列表");
      xmlUtils.addContent(items,item1);
      xmlUtils.addContent(items,item2);
      gantOrTreeSel = xmlUtils.getString(doc,true);
    }
    catch(Exception e){
      log.error(e);
    }
    return gantOrTreeSel;
  }


  /**
   * Follows the same steps on the getSelect2 template and appends a single Item with ID "4". It
   * returns null if any step throws.
   */
  public String getNamedSelect(){
    XMLUtils xmlUtils = new XMLUtils();
    XMLData xmlData = new XMLData();
    String namedSelect = null;
    try {
      Document doc = xmlUtils.createDocument(xmlData.getSelect2());
      Element rootElement = xmlUtils.getRootElement(doc);
      Element items=xmlUtils.getChild(rootElement,"Items");
      Element item=xmlUtils.createElement("Item");
      xmlUtils.setAttribute(item,"ID","4");
      xmlUtils.setAttribute(item,"Name","指定资源");
      xmlUtils.addContent(items,item);
      namedSelect = xmlUtils.getString(doc,true);
    }
    catch(Exception e){
      log.error(e);
    }
    return namedSelect;
  }

  /**
   * Follows the same steps on the getSelect3 template and appends Items with IDs "1", "2" and "3",
   * in that order. It returns null if any step throws.
   */
  public String getVirtualSelect(){
    XMLUtils xmlUtils = new XMLUtils();
    XMLData xmlData = new XMLData();
    String virtualSelect = null;
    try {
      Document doc = xmlUtils.createDocument(xmlData.getSelect3());
      Element rootElement = xmlUtils.getRootElement(doc);
      Element items=xmlUtils.getChild(rootElement,"Items");
      Element item1=xmlUtils.createElement("Item");
      xmlUtils.setAttribute(item1,"ID","1");
      xmlUtils.setAttribute(item1,"Name","资源组所有成员");
      Element item2=xmlUtils.createElement("Item");
      xmlUtils.setAttribute(item2,"ID","2");
      xmlUtils.setAttribute(item2,"Name","资源组空闲人员");
      Element item3=xmlUtils.createElement("Item");
      xmlUtils.setAttribute(item3,"ID","3");
      xmlUtils.setAttribute(item3,"Name","技能匹配人员");
      xmlUtils.addContent(items,item1);
      xmlUtils.addContent(items,item2);
      xmlUtils.addContent(items,item3);
      virtualSelect = xmlUtils.getString(doc,true);
    }
    catch(Exception e){
      log.error(e);
    }
    return virtualSelect;
  }


}
