/*
 * Serves the department cost-comparison view. It reads the department, fiscal year, all-years
 * switch and root project from the request, then asks the projectCostService_dept_countdptmoney
 * service to run the countdptcomparemoney command. It puts the returned cost XML and a chart-type
 * selector XML on the request for the success page. The selector comes from getSelStr, which
 * execute calls only after the service data has been stored. A null, failed or exception response,
 * a null selector, or any thrown exception sets errorMessage and sends the request to the error
 * forward.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.utils.XMLData;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jdom.Document;
import org.jdom.Element;

/**
 * @desc 部门管理----部门任务汇总及任务比较----部门资金汇总比较
 */

public class ShowDeptCountMoneyViewAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String deptID = request.getParameter("deptID");
		String fiscalYear = request.getParameter("fiscalYear");
		
		String ifAllFiscal = request.getParameter("ifAllFiscal");
		String rootprojectid = request.getParameter("rootprojectid");
		
		// Only the literal text "null" in ifAllFiscal yields flag "1"; any other value, such as
		// "x", yields "0".
		String ifAllFiscalFlag = "0";
		if(ifAllFiscal.equals("null")){
			ifAllFiscalFlag = "1";
		}else{
			ifAllFiscalFlag = "0";
		}
		
		HashMap reqData = new HashMap();
		reqData.put("costtype", "成本");
		reqData.put("deptid",deptID);
		reqData.put("fiscalYear",fiscalYear);
		reqData.put("ifAllFiscal",ifAllFiscalFlag);
		
		reqData.put("rootprojectid",rootprojectid);
		
		// The department ID must parse as an integer, and this parse runs before the try block, so
		// its failure is not routed to the error forward.
		tran.setDepartmentId(Integer.parseInt(deptID));
		try{
			CommandResponse res = tran.doProcess(reqData, "countdptcomparemoney", "projectCostService_dept_countdptmoney", userInfo);
			// The null check comes first because the next two checks call methods on res.
			if(res == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(res.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if(res.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			
			String xmlStr = res.getData().get("costlist").toString();
			
			// Strips every newline, tab and carriage return, so "<a>\n\t<b/>" becomes "<a><b/>";
			// tabs inside text values are removed as well.
			xmlStr = xmlStr.replaceAll("\n","");
			xmlStr = xmlStr.replaceAll("\t","");
			xmlStr = xmlStr.replaceAll("\r","");
			
			request.setAttribute("xmlStr", xmlStr);
			
			
			String selXmlStr = getSelStr();
			
			if(selXmlStr == null){
				request.setAttribute("errorMessage", "ShowCostViewAction生成selectXML错误");
				return mapping.findForward("error");
			}
			selXmlStr = selXmlStr.replaceAll("\n","");
			selXmlStr = selXmlStr.replaceAll("\t","");
			selXmlStr = selXmlStr.replaceAll("\r","");
			request.setAttribute("selXmlStr", selXmlStr);
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}
	
	  /**
	   * Builds the chart-type drop-down XML from the getSelect4 template. It appends Item ID 1
	   * (bar chart per fiscal period) and ID 2 (cumulative line chart) under the root's Items
	   * child, then serializes the document. Any exception along the way yields null, which
	   * execute turns into the error forward.
	   */
	  public String getSelStr(){
			XMLUtils xmlPro = new XMLUtils();
			XMLData xmlData = new XMLData();
		    try{
	            /**
	             * 加载成本对比选择实现
	             */
	            String xmlStr = xmlData.getSelect4();
	            Document selDoc = xmlPro.createDocument(xmlStr);
	            
	            Element selectElement = xmlPro.getRootElement(selDoc);
	            Element items = xmlPro.getChild(selectElement,"Items");
	            
	            Element zzt = xmlPro.createElement("Item");
	            xmlPro.setAttribute(zzt,"ID","1");
	            xmlPro.setAttribute(zzt,"Name","财务周期对比图（柱状图）");
	            
	            Element zs = xmlPro.createElement("Item");
	            xmlPro.setAttribute(zs,"ID","2");
	            xmlPro.setAttribute(zs,"Name","累计对比图（折线图）");
	            
	      
	            xmlPro.addContent(items,zzt);
	            xmlPro.addContent(items,zs);


	            String droplist = xmlPro.getString(selDoc,true);
	            
	            return droplist;
			}catch(Exception e){
				return null;
			}
	
	}
	
	
	
	
}
