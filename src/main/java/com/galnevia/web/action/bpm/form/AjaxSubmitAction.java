/*
 * Handles the "saveForm" and "backForm" dispatch methods of a workflow form itself, and hands
 * every other method to the normal DispatchAction dispatch. Both handled paths put the flow and
 * step expression IDs into a map with this action, the mapping, the form and the request, then
 * call "abstractMySelfService" through ServiceUtils. "backForm" runs the service's "backForm" and
 * writes nothing. "saveForm" also sends the flow, step and object IDs and the parsed step users to
 * the service's "submit", then writes an AjaxRespVO carrying a JSON result. Subclasses supply the
 * abstract saveForm and backForm.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.vo.MySelfWorkFlowVO;
import com.galnevia.bpm.form.vo.SubmitVO;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public abstract class AjaxSubmitAction extends DispatchAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // This must come before the first getParameter call, or the parameters are decoded with
        // the container's default charset.
        request.setCharacterEncoding("UTF-8");
        // The request parameter that names the method is the one set in the mapping's parameter
        // attribute.
        String method = request.getParameter(mapping.getParameter());
        if (!"saveForm".equals(method) && !"backForm".equals(method)) {
            return super.execute(mapping, form, request, response);
        }

        HashMap hashmap = new HashMap();
        
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        
        int flowExpId = RequestUtils.getIntParameter(request, "_flowexpid");
        int stepExpId = RequestUtils.getIntParameter(request, "_stepexpid");
        hashmap.put("flowexpid", flowExpId);
        hashmap.put("stepexpid", stepExpId);
        // The map carries this instance and the Struts objects, so the service receives the action
        // whose abstract methods a subclass implements.
        hashmap.put("action", this);
        hashmap.put("mapping", mapping);
        hashmap.put("form", form);
        hashmap.put("request", request);
        
        try {
            if("backForm".equals(method)) {
                ServiceUtils.processService(hashmap, "backForm", "abstractMySelfService", userInfo);
                return null;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        
        
    	int flowId = RequestUtils.getIntParameter(request, "_flowid");
    	int stepId = RequestUtils.getIntParameter(request, "_stepid");
    	int objectId = RequestUtils.getIntParameter(request, "_objectid");
    	int objectType = RequestUtils.getIntParameter(request, "_objecttype");
    	
        PrintWriter writer = null;
    	try {
            writer = response.getWriter();
            
            // The step user list is built from the "_stepUserArr" and "_stepUserArrLen" request
            // parameters.
            List stepUserVoList = new JSONConvertor().parseStepUserList(request, "_stepUserArr", "_stepUserArrLen");
            
            hashmap.put("flowid", flowId);
            hashmap.put("stepid", stepId);
            hashmap.put("objectid", objectId);
            hashmap.put("objecttype", objectType);
            hashmap.put("stepUserVoList", stepUserVoList);
            
    		CommandResponse commandResponse =
    		        ServiceUtils.processService(hashmap, "submit", "abstractMySelfService", userInfo);
    		HashMap datahashmap = commandResponse.getData();
    		// The service data is expected to hold "save" as a Boolean, "vo" and "jarr".
    		Boolean bSave = (Boolean)datahashmap.get("save");
    		MySelfWorkFlowVO vo = (MySelfWorkFlowVO)datahashmap.get("vo");
            JSONArray jarr = (JSONArray)datahashmap.get("jarr");
    		
            JSONObject jsonObject = new JSONObject();
            
            // When save is null or false, ret from the VO and the step user array are added. When
            // save is true, only the save flag is sent.
            if(bSave == null || bSave == false) {
            	jsonObject.element("ret", vo.getRet());
                jsonObject.element("suArr", jarr);
            }
            
            jsonObject.element("save", bSave);
    		
    		// The AjaxRespVO is printed through its string form, with success true and an empty
    		// message.
    		writer.print(new AjaxRespVO(true, jsonObject.toString(), ""));
    		
        } catch(Exception ex) {
        	ex.printStackTrace();
            // Any failure after the writer is obtained is reported as success false, with the
            // exception message.
            writer.print(new AjaxRespVO(false, null, ex.getMessage()));
        }
        
        return null;
    }

    /**
     * Returns the submit result for the form, given a DBManager and the Struts objects.
     */
    public abstract SubmitVO saveForm(DBManager dBManager, ActionMapping mapping, ActionForm form, HttpServletRequest request) throws Exception;
    
    public abstract void backForm(DBManager dBManager, ActionMapping mapping, ActionForm form, HttpServletRequest request) throws Exception;
}
