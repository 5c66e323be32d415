/*
 * Serves step-to-form relations. The "method" parameter picks one of five stepRelationFormService
 * commands, and each is given the same map of form fields read from the request. saveStepForm,
 * updateStepForm and getFormInfoList write a reply directly through WFFormUtils.Write2Page and
 * return null. getStepForm sets request attributes and forwards to "success", and saveFormInfo
 * returns null without writing a body.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.vo.StepForm;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 描述：表单定义功能Action
 * 类型：Action
 */
public class StepRelationFormAction extends Action {

    private static ILogger log = LoggerManager.getInstance().create(StepRelationFormAction.class.getName());


    public StepRelationFormAction() {
        super();
    }

    /**
     * The method is declared to throw Exception, so errors from the service calls reach Struts
     * rather than becoming a reply.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession();
        TranUtil doCommand = new TranUtil();
        UserInfo uinfo = (UserInfo) session.getAttribute("userInfo");

        // method must be sent, because each branch calls equals on it and a missing value throws
        // NullPointerException at the first check.
        String method = request.getParameter("method");
        String formflag = request.getParameter("formflag");
        String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");
        String formurl = request.getParameter("formurl");
        String formid = request.getParameter("formid");
        String shapeid = request.getParameter("shapeid");
        String steptype = request.getParameter("steptype");
        String formname = request.getParameter("formname");
        String formtype = request.getParameter("formtype");
        String formdesc = request.getParameter("formdesc");

        HashMap reqMap = new HashMap();
        reqMap.put("formflag", formflag);
        reqMap.put("flowid", flowid);
        reqMap.put("stepid", stepid);
        reqMap.put("formurl", formurl);
        reqMap.put("formid", formid);
        reqMap.put("shapeid", shapeid);
        reqMap.put("steptype", steptype);
        reqMap.put("formname", formname);
        reqMap.put("formtype", formtype);
        reqMap.put("formdesc", formdesc);

        CommandResponse res = null;
        // This check stands apart from the else-if chain below. After it runs no later branch
        // matches, so execution falls through to the final return null.
        if (method.equals("saveFormInfo")) {
            res = doCommand.doProcess(reqMap,"saveFormInfo","stepRelationFormService",uinfo);

        }
        if (method.equals("saveStepForm")) {
            res = doCommand.doProcess(reqMap,"saveStepForm","stepRelationFormService",uinfo);
            // A null response, null data or a missing restepid all end in {'success':false}.
            HashMap resMap = res == null ? null : res.getData();
            String reFormId = resMap == null ? null : (String)resMap.get("restepid");
            if (reFormId == null) {
            	WFFormUtils.Write2Page("{'success':false}",response);
            	return null;
            }
        	// The stepid in this reply is the service's restepid, not the request's stepid.
        	WFFormUtils.Write2Page("{'success':true,stepid:'"+reFormId+"'}",response);
        	return null;

        }
        else if (method.equals("getStepForm")) {
            request.setAttribute("flowid", flowid);
            request.setAttribute("shapeid", shapeid);
            request.setAttribute("steptype", steptype);

            // One data map returns both lists: stepFormList is exposed as StepForm and
            // formInfoList as FormInfo.
            res = doCommand.doProcess(reqMap,"getStepFormRelation","stepRelationFormService",uinfo);
            HashMap resMap = res.getData();

            List stepformlist = (List)resMap.get("stepFormList");
            List formlist = (List)resMap.get("formInfoList");
            request.setAttribute("StepForm", stepformlist);
            request.setAttribute("FormInfo", formlist);
            
            // Only the first StepForm is inspected. When the list is null, or its formflag is not
            // 0, the request's own stepid stays selected.
            if(null != stepformlist){
            	StepForm sftemp = (StepForm)stepformlist.get(0);
            	if(0 == sftemp.getFormflag()){
            		//页面缺省选中stepid
            		stepid = String.valueOf(sftemp.getStepid());
            		//页面缺省选中formid
            		formid = String.valueOf(sftemp.getFormid());
            	}
            }
        	//页面缺省选中stepid
	    	request.setAttribute("stepid", stepid);
            return mapping.findForward("success");
        }
        else if(method.equals("updateStepForm")){
            res = doCommand.doProcess(reqMap,"updateStepForm","stepRelationFormService",uinfo);
        	// The reply echoes the request's stepid, and res is not inspected, so success is
        	// reported whatever the service returned.
        	WFFormUtils.Write2Page("{'success':true,stepid:'"+reqMap.get("stepid")+"'}",response);
        	return null;
        }
        else if(method.equals("getFormInfoList")){
            res = doCommand.doProcess(reqMap,"getFormInfoList","stepRelationFormService",uinfo);
        	HashMap resMap = res.getData();
            // The service builds the whole reply text, and it is written unchanged.
            WFFormUtils.Write2Page((String)resMap.get("getFormInfoListStr"),response);
        }
        // saveFormInfo, getFormInfoList and any unrecognised method reach this line.
        return null;
    }

}
