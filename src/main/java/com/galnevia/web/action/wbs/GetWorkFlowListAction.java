/*
 * Handles a Struts request that lists workflow routes as XML. It reads the project, phase,
 * contract and type parameters, sets missing ids to "0", picks a backend service name, and calls
 * TranUtil.doProcess with the action getworkflowlist. The returned processList is rendered by
 * WorkFlowXML and stored with the ids for the success view. A null, failed or exception-flagged
 * response, or any thrown exception, sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.bean.WorkFlowXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * <p>Description:XML内容: 流向列表 </p>
 */

public class GetWorkFlowListAction extends Action{

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tool = new TranUtil();

        String projectID = request.getParameter("projectID");
        String currentProjectID=request.getParameter("currentProjectID");
	    // A missing, empty or literal "null" currentProjectID becomes "0". It is used only when
	    // flag is project, where it becomes the TranUtil project id.
	    if(currentProjectID==null || currentProjectID.equals("") || currentProjectID.equalsIgnoreCase("null")){
        	currentProjectID="0";
	    }
        String phaseID = request.getParameter("phaseID");
        String contractID=request.getParameter("contractID");
        String flag=RequestUtils.getStringParameter(request,"flag","");

        String actionName="getworkflowlist";

        // Defaulting to "0" before parsing lets the Long conversions below succeed for absent ids.
        // Later checks read "0" as no phase or no contract given.
        if(projectID==null||projectID.equals("")) projectID="0";
        if(phaseID==null||phaseID.equals("")) phaseID="0";
        if(contractID==null||contractID.equals("")) contractID="0";
        HashMap map = new HashMap();

        // Non-numeric ids end here with an error forward, so the Integer.parseInt calls below only
        // see numeric text. A value beyond int range still fails there and reaches the general
        // catch.
        try {
            map.put("projectid",new Long(projectID));
            map.put("phaseid",new Long(phaseID));
            map.put("contractid",new Long(contractID));
        } catch (NumberFormatException e) {
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return (mapping.findForward("error"));
        }

        String serviceName="flowManageService";
        String typeID="";
        if(request.getParameter("typeID")!=null)
        typeID = request.getParameter("typeID");
        // Service choice is layered. A typeID of 0 or flag project picks the project variant, and
        // a nonzero contract picks the contract variant. A channel parameter then overrides with a
        // main-page variant, and flag project overrides everything inside the try below. Example:
        // typeID 2, contractID 12, no channel and empty flag give
        // flowManageService_for_contractcompages.
        if(typeID.equals("0") || flag.equals("project")){
            serviceName="flowManageService_for_projectcompages";
        }else if(!contractID.equals("0")){
            serviceName="flowManageService_for_contractcompages";
        }
        if(request.getParameter("channel")!=null){
            if(typeID.equals("0")){
                serviceName="flowManageService_for_mainpage_projectcompages";
            }else if(!contractID.equals("0")){
                serviceName="flowManageService_for_mainpage_contract";
            }else{
                serviceName="flowManageService_for_mainpage_project";
            }
        }
        try {
        	tool.setProjectId(Integer.parseInt(projectID));
        	// Phase and contract ids are set on the tool only when nonzero, and the contract is
        	// skipped when flag is project.
        	if(!phaseID.equals("0")){
        		tool.setPhaseId(Integer.parseInt(phaseID));
        	}
        	if(!contractID.equals("0") && !flag.equals("project")){
        		tool.setContractId(Integer.parseInt(contractID));
        	}
        	// Type 3 clears the project id that was just set. The flag check runs afterwards, so
        	// with flag project the id becomes currentProjectID instead.
        	if(typeID.equals("3")){
        		tool.setProjectId(0);
        	}
        	if(flag.equals("project")){
        		serviceName="flowManageService_for_project_contract";
        		tool.setProjectId(Integer.parseInt(currentProjectID));
        	}
        	CommandResponse response1 = tool.doProcess(map,actionName,serviceName,userInfo);
         	if(response1 == null){
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            }else if(response1.getFailFlag()){
                request.setAttribute("errorMessage","调用错误信息!"+response1.getRetMsg());
                return (mapping.findForward("error"));
            }else if(response1.getIsException()){
                request.setAttribute("errorMessage","调用异常信息!"+response1.getRetMsg());
                return (mapping.findForward("error"));
            }
            // The service returns the route list under processList in its data map. A wrong type
            // there, or a failure while building the XML, lands in the catch below.
            ArrayList list    = (ArrayList)response1.getData().get("processList");
            WorkFlowXML xml = new WorkFlowXML();
            request.setAttribute("xmlStr",xml.getWorkFlowListXML(list));
            request.setAttribute("projectID",projectID);
            request.setAttribute("phaseID",phaseID);
            request.setAttribute("contractID",contractID);
            if(flag.equals("project")){
            	request.setAttribute("displayFlag",new Integer(response1.getDisplayFlag()));
            }else{
            	request.setAttribute("displayFlag",new Integer(response1.getDisplayFlag()));
            }
            return (mapping.findForward("success"));
        } catch (Exception e) {
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return (mapping.findForward("error"));
        }
    }


}
