/*
 * Prepares a cost chart page for one project by calling financeReportService1 with the command
 * countgraph. It flattens the three returned datasets, costlist0 to costlist2, into xmlStr0 to
 * xmlStr2. It then adds the distinct fiscal years from the FiscalYearPara parameter, the incoming
 * selections copied back, and a dropdown XML built by getSelStr. A failed or missing response, a
 * null dropdown, or any exception sets errorMessage and returns the error forward, possibly after
 * some attributes were already stored.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.utils.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jdom.Document;
import org.jdom.Element;

public class ShowCostViewAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		
		UserInfo 
		userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		TranUtil commandTran = new TranUtil();
		String projectID = request.getParameter("projectID");
		String fiscalYear = request.getParameter("fiscalYear");
		String ifAllFiscal = request.getParameter("ifAllFiscal");
		String costType = request.getParameter("costType");
		String actionName= request.getParameter("actionName");
		String treebudgetType= request.getParameter("treebudgetType"); 
		String xmlbudgetType= request.getParameter("budgetType"); 
		// When treebudgetType is absent, both budget types default to 0, overriding any budgetType
		// that was sent; if treebudgetType is present, budgetType passes through as given,
		// possibly null.
		if(treebudgetType== null){
			treebudgetType="0";
			xmlbudgetType="0";
		}
		
        HashMap params = new HashMap();
        // costtype and costType are distinct keys; only costType comes from the request.
        params.put("costtype","成本");
        params.put("projectID", projectID);
        params.put("fiscalYear", fiscalYear);
        params.put("ifAllFiscal", ifAllFiscal);
        params.put("costType", costType);
        
        try{
            CommandResponse cresponse = commandTran.doProcess(
                    params, "countgraph","financeReportService1", userInfo);
            
            // Each failing branch returns, so the code after this block runs only with a non-null
            // response that is neither failed nor exception-flagged.
            if(cresponse != null){
                if(cresponse.getFailFlag()){
                    request.setAttribute("errorMessage", "调用错误信息!" + cresponse.getRetMsg());
                    return mapping.findForward("error");
                }else if(cresponse.getIsException()){
                    request.setAttribute("errorMessage", "调用异常信息!" + cresponse.getRetMsg());
                    return mapping.findForward("error");
                }
            }else{
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            
            
            // Each of the three lists is read with toString, so a missing key throws and is
            // handled by the catch; line breaks and tabs are removed so each value is a single
            // line.
            String xmlStr0 = cresponse.getData().get("costlist0").toString();
            xmlStr0 = xmlStr0.replaceAll("\n", "");
            xmlStr0 = xmlStr0.replaceAll("\t", "");
            xmlStr0 = xmlStr0.replaceAll("\r", "");
            
            String xmlStr1 = cresponse.getData().get("costlist1").toString();
            xmlStr1 = xmlStr1.replaceAll("\n", "");
            xmlStr1 = xmlStr1.replaceAll("\t", "");
            xmlStr1 = xmlStr1.replaceAll("\r", "");
            
            String xmlStr2 = cresponse.getData().get("costlist2").toString();
            xmlStr2 = xmlStr2.replaceAll("\n", "");
            xmlStr2 = xmlStr2.replaceAll("\t", "");
            xmlStr2 = xmlStr2.replaceAll("\r", "");
           
            
            request.setAttribute("xmlStr0", xmlStr0);
            request.setAttribute("xmlStr1", xmlStr1);
            request.setAttribute("xmlStr2", xmlStr2); 
            
            //年份信息
    		List list = ((FiscalYearPara) ParameterManager
    				.getInstance().getPara("FiscalYearPara")).getAllValue();
    	
    		// Years are kept as strings in first-seen order, and contains drops repeats, so three
    		// entries with years A, B, A give the list [A, B].
    		List fyList = new ArrayList(); //存放年份
    		for(int i=0; i<list.size(); i++){
    			String fy = String.valueOf(((FiscalYearParaInfo)list.get(i)).fiscalyear);
    			if(!fyList.contains(fy)){
    				fyList.add(fy);
    			}
    		}
    		
    		request.setAttribute("fyList", fyList);
    	
    		// The request's own selections are copied back as attributes, some under different
    		// names: fiscalYear as currentyear and costType as costOption.
    		request.setAttribute("currentyear", fiscalYear);//显示默认年份
    		request.setAttribute("actionName", actionName);//跳转action
            request.setAttribute("projectID", projectID);
            request.setAttribute("ifAllFiscal", ifAllFiscal);
            request.setAttribute("costOption", costType);//成本或者收入
            request.setAttribute("treebudgetType", treebudgetType);
            request.setAttribute("budgetType", xmlbudgetType);
           
            
            String xml =getSelStr();
            // getSelStr reports any failure as null, so the error forward is chosen here rather
            // than by an exception.
            if(xml==null){
                request.setAttribute("errorMessage","ShowCostViewAction生成selectXML错误");
                return mapping.findForward("error");
            }
            xml = xml.replaceAll("\n", "");
            xml = xml.replaceAll("\t", "");
            xml = xml.replaceAll("\r", "");

            request.setAttribute("selXmlStr", xml);
            
        }catch(Exception e){
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
		
		
		
		
		return mapping.findForward("success");
	}

	/**
	 * 获得下拉菜单的xml
	 */
	public String getSelStr() {

		// Starts from the template returned by XMLData.getSelect4, finds the Items child of its
		// root, and adds two Item elements: ID 1 named as a fiscal-period comparison bar chart and
		// ID 2 as a cumulative comparison line chart.
		XMLUtils xmlUtils =new XMLUtils();
		XMLData data = new XMLData();
		Document document;

		try {
			document = xmlUtils.createDocument(data.getSelect4());// create
																	// Document

			Element items = xmlUtils.getChild(
					xmlUtils.getRootElement(document), "Items");

			Element item1 = xmlUtils.createElement("Item");
			xmlUtils.setAttribute(item1, "ID", "1");
			xmlUtils.setAttribute(item1, "Name", "财务周期对比图（柱状图）");

			Element item2 = xmlUtils.createElement("Item");
			xmlUtils.setAttribute(item2, "ID", "2");
			xmlUtils.setAttribute(item2, "Name", "累计对比图（折线图）");

			xmlUtils.addContent(items, item1);
			xmlUtils.addContent(items, item2);

			return xmlUtils.getString(document, true);

		} catch (Exception e) {
			// Any exception while building or serialising the document is swallowed and reported
			// as null, which execute maps to the error forward.
			return null;
		}
	}
	
	
}
