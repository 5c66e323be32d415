/*
 * Serves the department project-type distribution report. execute stores the request and character
 * set on the base action, fills the query map through the inherited setData, runs
 * depPjTypeDistributionReport on genReportService and passes the JSON rows to the inherited
 * returnData. getExcelTitles supplies the three columns used when the rows are exported: project
 * type, project count and share.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PJDistributionAction extends GenReportAction {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
    	this.setRequest(request);
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap data = new HashMap();
        this.setCharSet(request);
        // The parameter is read outside the try but used inside it, so a missing themethod throws
        // on equalsIgnoreCase and ends on the error forward. Any other method name returns null
        // with nothing written to the response.
        String theMethod = request.getParameter("themethod");
        try {
        	
	        if (theMethod.equalsIgnoreCase("depPjTypeDistributionReport")) {
	            CommandResponse commandResponse = null;
	            setData(data,request);
	            commandResponse = tranUtil.doProcess(data, "depPjTypeDistributionReport", "genReportService", userInfo);
                if (isError(commandResponse, request))
                    return mapping.findForward("error");
                
                else 
                {
                	// The total handed to returnData is the fixed value 2, not a count taken from
                	// the service reply; the null return means the response is already written.
                	this.returnData(request, response, (String) commandResponse.getData().get("jsonStr"), 2);
                	return null;
                }
	        } else{
	            return null;
            }
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    
    }

	/**
	 * Export columns in display order are project type, project count and share, keyed by the
	 * upper-cased names TYPE, NUM and SCALE.
	 */
	@Override
	protected ExportExcelUtilVO getExcelTitles() {
		ExportExcelUtilVO vo = new ExportExcelUtilVO();
    	vo.setFilename("项目分布类型");
    	ExportExcelTitleVO vo1 = new ExportExcelTitleVO();
    	vo1.setName("type".toUpperCase());
    	vo1.setDisplayName("项目类型");
    	ExportExcelTitleVO vo2 = new ExportExcelTitleVO();
    	vo2.setName("num".toUpperCase());
    	vo2.setDisplayName("项目数");
    	
    	ExportExcelTitleVO vo3 = new ExportExcelTitleVO();
    	vo3.setName("scale".toUpperCase());
    	vo3.setDisplayName("所占比例");
    	vo.getTitleVOList().add(vo1);
    	vo.getTitleVOList().add(vo2);
    	vo.getTitleVOList().add(vo3);
    	return vo;
	}
}
