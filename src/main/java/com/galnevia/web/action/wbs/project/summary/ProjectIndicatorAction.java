/*
 * Reads or saves the four health indicators of a project (schedule, cost, risk and benefit)
 * through "ProjectSummaryService". For saveIndicator it packs the submitted values and
 * descriptions into two maps that share the same indicator keys, and sends them in a
 * ProjectSummaryVO. After the usual null, fail and exception checks, it adds four dictionary
 * values from DictionaryPara to the view data. It then forwards to a name made of the action plus
 * the typeID returned by the service.
 */
package com.galnevia.web.action.wbs.project.summary;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.project.summary.vo.ProjectSummaryVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class ProjectIndicatorAction extends Action {
    private ILogger log = LoggerManager.getInstance().create(ProjectIndicatorAction.class.getName());

    public ProjectIndicatorAction () {
    }

    public ActionForward execute (ActionMapping    mapping,
                                  ActionForm       form,
                                  HttpServletRequest  request,
                                  HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap params = new HashMap();
        String projectID = request.getParameter("projectID");
        request.setAttribute("projectID",projectID);
        params.put("projectID",projectID);        
        // Precondition: projectID must be a decimal integer. parseInt runs outside the try block
        // and throws NumberFormatException otherwise.
        tranUtil.setProjectId(Integer.parseInt(projectID));
        // Defaults to getIndicator. Only "saveIndicator" builds a VO; any other action sends just
        // projectID.
        String action = RequestUtils.getStringParameter(request,"action","getIndicator");
        if(action.equals("saveIndicator")){
           ProjectSummaryVO vo = new ProjectSummaryVO();
           Map indicators = new HashMap();
           Map indicatorDescs = new HashMap();
           // A missing indicator value becomes "-1", but a missing description is stored as null.
           // Example: a form with COSTINDICATOR=2 and no SCHEDULEINDICATOR yields
           // {SCHEDULEINDICATOR:"-1", COSTINDICATOR:"2", ...}.
           indicators.put("SCHEDULEINDICATOR",request.getParameter("SCHEDULEINDICATOR")==null?"-1":request.getParameter("SCHEDULEINDICATOR"));        	
           // The description comes from SCHEDULEDESCRIPTION but is stored under SCHEDULEINDICATOR,
           // so each description is found under the same key as its value.
           indicatorDescs.put("SCHEDULEINDICATOR",request.getParameter("SCHEDULEDESCRIPTION"));

           indicators.put("COSTINDICATOR",request.getParameter("COSTINDICATOR")==null?"-1":request.getParameter("COSTINDICATOR"));        	
           indicatorDescs.put("COSTINDICATOR",request.getParameter("COSTDESCRIPTION"));

           indicators.put("RISKINDICATOR",request.getParameter("RISKINDICATOR")==null?"-1":request.getParameter("RISKINDICATOR"));        	
           indicatorDescs.put("RISKINDICATOR",request.getParameter("RISKDESCRIPTION"));

           indicators.put("BENEFITINDICATOR",request.getParameter("BENEFITINDICATOR")==null?"-1":request.getParameter("BENEFITINDICATOR"));        	
           indicatorDescs.put("BENEFITINDICATOR",request.getParameter("BENEFITDESCRIPTION"));
           
           // The VO carries the two maps; projectID still travels separately in params.
           vo.setIndicators(indicators);
           vo.setIndicatordescs(indicatorDescs);                      
           params.put("vo",vo);
        }
        try {
        	
        	 Object rtVO = null; 
        	 CommandResponse cmdResponse;
            cmdResponse = tranUtil.doProcess(params, action,
            		"ProjectSummaryService",userInfo);
            if (cmdResponse == null){
                request.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            if(cmdResponse.getFailFlag()){
                request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if(cmdResponse.getIsException()){
                request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }else {
                 HashMap rt = cmdResponse.getData();
                 request.setAttribute("displayFlag", String.valueOf(cmdResponse.getDisplayFlag()));                                  
                 request.setAttribute("vo",rt.get("vo"));
                 request.setAttribute("indicatormode",rt.get("indicatormode"));
                 // DictionaryPara is fetched by name from the ParameterManager singleton. Each
                 // indicator's dictionary value is looked up by a fixed PJ_* code and exposed
                 // under its own attribute.
                 DictionaryPara para = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");    
                 request.setAttribute("costIndicator",para.getValue("PJ_COST_INDICATOR"));
                 request.setAttribute("scheduleIndicator",para.getValue("PJ_SCHEDULE_INDICATOR"));
                 request.setAttribute("benefitIndicator",para.getValue("PJ_BENEFIT_INDICATOR"));
                 request.setAttribute("riskIndicator",para.getValue("PJ_RISK_INDICATOR"));
                 // typeID comes from the service result, not the request.
                 String typeId = (String)rt.get("typeID");
                 request.setAttribute("successMessage",cmdResponse.getRetMsg());                 
                 // Example: action "getIndicator" with typeID "2" forwards to "getIndicator2"; a
                 // null typeID gives "getIndicatornull".
                 return mapping.findForward(action+typeId);
            }           
        }catch (CommandException e) {
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());                        
            return mapping.findForward("error");
       }

    }
}
