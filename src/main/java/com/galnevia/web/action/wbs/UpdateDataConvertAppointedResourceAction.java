/*
 * Records date changes for a named resource assignment in two steps that share one parameter map.
 * When clickDate is "actualDate", it first sends the actual start and end dates to the
 * uptresactualdate command of projectResourceService. It then always parses the modified dates,
 * percent and remark and sends them to uptnamedresreq on the same service. Both calls go through
 * TranUtil.doProcess and are checked the same way: a null response, fail flag or exception flag
 * stops the flow at the "error" forward, so the second call never runs after a failed first one.
 * Any exception inside the try is logged and also ends at "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateDataConvertAppointedResourceAction extends Action {
	/**
	 * Logger named after the class. It records the clickDate value of each request and the message
	 * of any caught exception.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());		
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        TranUtil util = new TranUtil();
        HashMap facadeMap = new HashMap();
        try{
			String clickDate = request.getParameter("clickDate");
			log.info("clickDate:"+clickDate);

            String assignmentID = request.getParameter("assignmentid2");
            String projectID = request.getParameter("projectID");
			String actualStartDate = request.getParameter("actualStartDate");
			String actualEndDate = request.getParameter("actualEndDate");
            // Falls back to the request attribute when no projectID parameter was sent. If neither
            // is present, new Long(null) throws NumberFormatException and the catch forwards to
            // "error".
            if(projectID==null){            
                projectID = (String)request.getAttribute("projectID");
            }
            facadeMap.put("projectID",new Long(projectID));
            facadeMap.put("assignmentid",new Long(assignmentID));
			
			//实际日期变动
			if(clickDate.equals("actualDate")){
				// The date strings go through as sent. These keys stay in facadeMap, so the later
				// uptnamedresreq call receives them too.
				facadeMap.put("actualstartdate",actualStartDate);
				facadeMap.put("actualenddate",actualEndDate);                             
				CommandResponse retMap = util.doProcess(facadeMap,
						 "uptresactualdate", "projectResourceService", userInfo);
				if (retMap == null) {
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}
				if (retMap.getFailFlag()) {
					request.setAttribute("errorMessage",
							 "调用错误信息!" + retMap.getRetMsg());
					return mapping.findForward("error");
				}
				if (retMap.getIsException()) {
					request.setAttribute("errorMessage",
							"调用异常信息!" + retMap.getRetMsg());
					return mapping.findForward("error");
				}
			}
			//预计日期变动
			String modifyStartDate = request.getParameter("modifyStartDate");
			String modifyEndDate = request.getParameter("modifyEndDate");
			String modifyPercent = request.getParameter("modifyPercent");
			String remark = request.getParameter("remark");
			facadeMap.put("modifystartdate",DateUtil.convertStringToDate("yyyy-MM-dd", modifyStartDate));
			facadeMap.put("modifyenddate",DateUtil.convertStringToDate("yyyy-MM-dd", modifyEndDate));
			// A missing modifyPercent makes Double.valueOf throw. Like every failure in this
			// block, it lands in the catch and the "error" forward.
			facadeMap.put("modifypercent",Double.valueOf(modifyPercent));
			facadeMap.put("remark",remark);
			CommandResponse retMap = util.doProcess(facadeMap,"uptnamedresreq", "projectResourceService", userInfo);
			if (retMap == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (retMap.getFailFlag()) {
				request.setAttribute("errorMessage",
							 "调用错误信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}
			if (retMap.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}

			// Passes the resolved project ID on to the success view, including when it came from
			// the request attribute.
			request.setAttribute("projectID",projectID);
        } catch(Exception e){
            log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }
        return mapping.findForward("success");				
    }
}
