/*
 * Counts money for one project by sending the project, fiscal year and an all-years flag to
 * projectCostService under the command countmoney through TranUtil.doProcess. The returned
 * costlist is turned into XML by projectCostXMLBean.getProjectCountMoneyXML, flattened to one
 * line, and stored as the xmlStr attribute for the success forward. A null, failed or
 * exception-flagged response, or any exception, sets errorMessage and returns the error forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.projectCostXMLBean;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowCountMoneyTreeAction extends Action{

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        UserInfo 
        userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

        TranUtil commandTran = new TranUtil();
        String projectID = request.getParameter("projectID");
        String fiscalYear = request.getParameter("fiscalYear");
        String ifAllFiscalFlag;
        // The all-years flag is 1 only when ifAllFiscal is the literal text null, and 0 for any
        // other text. The parameter must be present, because a missing one makes equals throw
        // before the try.
        if(request.getParameter("ifAllFiscal").equals("null")){
        	ifAllFiscalFlag = "1";   //全部年
        }else{
        	ifAllFiscalFlag = "0";
        }
    	
        HashMap params = new HashMap();
        params.put("costtype","成本");
        params.put("projectID", projectID);
        params.put("fiscalYear", fiscalYear);
        // fiscalYear is sent as received, even when the all-years flag is 1.
        params.put("ifAllFiscal", ifAllFiscalFlag);

        try{
            CommandResponse cresponse = commandTran.doProcess(
                    params, "countmoney","projectCostService", userInfo);
            
            // Each failing branch returns, so the data map is read only from a non-null, unflagged
            // response.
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
            // costlist must be a List; a missing entry reaches the XML builder as null, and a
            // value of another type throws a ClassCastException that the catch below handles.
            List costlist = (List)cresponse.getData().get("costlist"); 
            projectCostXMLBean xmlbean = new projectCostXMLBean();
            String xmlStr = xmlbean.getProjectCountMoneyXML(costlist);
            
            // Newlines, tabs and carriage returns are removed so the stored XML is a single line.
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
