/*
 * Fetches cost table data for one project by sending the project, fiscal year and cost-type
 * parameters to financeReportService1 under the command counttable through TranUtil.doProcess. The
 * returned costlist value is flattened to a single line and exposed as the xmlStr attribute for
 * the success forward. A null, failed or exception-flagged response, or any thrown exception,
 * stores errorMessage and returns the error forward.
 */
package com.galnevia.web.action.wbs;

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

public class ShowCostTreeAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		
		UserInfo 
		userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		TranUtil commandTran = new TranUtil();
		String projectID = request.getParameter("projectID");
		String fiscalYear = request.getParameter("fiscalYear");
		String ifAllFiscal = request.getParameter("ifAllFiscal");
		String costType = request.getParameter("costType");
		
        HashMap params = new HashMap();
        // The fixed costtype and the costType taken from the request are separate entries, because
        // HashMap keys are case-sensitive.
        params.put("costtype","成本");
        // Request values are put unchecked, so an absent parameter is stored as a null value.
        params.put("projectID", projectID);
        params.put("fiscalYear", fiscalYear);
        params.put("ifAllFiscal", ifAllFiscal);
        params.put("costType", costType);
        
        try{
            CommandResponse cresponse = commandTran.doProcess(
                    params, "counttable","financeReportService1", userInfo);
            
            // Each error branch returns, so past this block cresponse is non-null and neither flag
            // is set.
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
            
            
            // toString on the costlist entry throws if it is absent; the catch below turns that
            // into the error forward.
            String xmlStr = cresponse.getData().get("costlist").toString();
            // Newlines, tabs and carriage returns are removed so the stored value is a single
            // line.
            xmlStr = xmlStr.replaceAll("\n", "");
            xmlStr = xmlStr.replaceAll("\t", "");
            xmlStr = xmlStr.replaceAll("\r", "");
            request.setAttribute("xmlStr", xmlStr);
           
            
        }catch(Exception e){
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
		
		
		
		
		return mapping.findForward("success");
	}
	
}
