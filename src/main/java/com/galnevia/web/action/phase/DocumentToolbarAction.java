/*
 * Fills the request for the project phase or step toolbar view by running up to three service
 * commands through TranUtil and copying their results into request attributes. When projectID is
 * "0" and phaseID is positive, "initPhaseInfoPre" first looks up the real project ID, which
 * replaces the one in the shared parameter map and is set on TranUtil before the later calls. The
 * phase info comes from "initMainPagePhaseInfo" when fromType is "mywork" and from
 * "phaseManageService" otherwise. "getProjectType" on fileManageService then supplies an
 * underscore-joined value that is split into two attributes. Any null, failed or exception-flagged
 * response, or any CommandException, forwards to "error" with a message.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 描述：
 * 项目-阶段工具栏
 * 类名称：com.galnevia.web.action.phase.DocumentToolbarAction.java
 */
public class DocumentToolbarAction extends Action{

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) {
    	
    	HttpSession session = req.getSession();
	    TranUtil tran = new TranUtil();
	    CommandResponse rsp = null;
    	UserInfo user = (UserInfo)session.getAttribute("userInfo");
    	String projectID = req.getParameter("projectID");         //项目ID
		String phaseID = req.getParameter("phaseID"); 		      //阶段ID  
		String phaseOrStep = req.getParameter("phaseOrStep");     //phase阶段，step步骤
		
		//来源为"mywork"时使用首页阶段信息服务
	     String fromType = req.getParameter("fromType");
	     // Turning null into "" means a missing fromType takes the default service and the
	     // response's display flag.
	     if(fromType == null){
	       	fromType = "";
	     }
    	
    	Map phaseParam = new HashMap();
		phaseParam.put("projectID", projectID); 
		phaseParam.put("phaseID", phaseID);
		phaseParam.put("phaseOrStep",phaseOrStep);
    	try{
    		//项目ID为0时根据阶段ID取得项目ID
    		if("0".equals(projectID) && Integer.parseInt(phaseID)>0) {    		
	            rsp = null;
	            rsp = tran.doProcess(phaseParam,"initPhaseInfoPre","phaseManageService",user);
	            if(rsp == null){
	            	req.setAttribute("errorMessage", "没有完成调用");
	            	return mapping.findForward("error");
	           } else if(rsp.getFailFlag()) {
	               req.setAttribute("errorMessage", "调用错误信息!"+rsp.getRetMsg());
	            	return mapping.findForward("error");
	           } else if(rsp.getIsException()){
	           	req.setAttribute("errorMessage", "调用异常信息!"+rsp.getRetMsg());
	            	return mapping.findForward("error");
	           }
	           Map data1 = (Map) rsp.getData();
	           // The looked-up ID overwrites both the local variable and the map entry, so
	           // initPhaseInfo and the project-type query both use it. For example, projectID "0"
	           // and phaseID "57" with a lookup result of 12 send "12" to both later calls.
	           projectID = data1.get("projectID").toString();
	           phaseParam.put("projectID", projectID);
    		} 
	       // This runs on every path, so projectID must parse as an int here, whether it came from
	       // the request or from the lookup above.
	       tran.setProjectId(Integer.parseInt(projectID)); 
    	}catch (CommandException e) {        
         req.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
         return mapping.findForward("error");
       }
       
	   try
	   {
		     rsp = null;
		     // The same "initPhaseInfo" command goes to a different service depending on fromType,
		     // with the same parameter map.
		     if(fromType!=null && fromType.equals("mywork")){
		     	rsp = tran.doProcess(phaseParam,"initPhaseInfo","initMainPagePhaseInfo",user);
		     }else{
	         	rsp = tran.doProcess(phaseParam,"initPhaseInfo","phaseManageService",user);
		     }
	         if(rsp == null){
	        	 req.setAttribute("errorMessage", "没有完成调用");
	        	 return mapping.findForward("error");
	        } else if(rsp.getFailFlag()) {
	        	req.setAttribute("errorMessage", "调用错误信息!"+rsp.getRetMsg());
	        	 return mapping.findForward("error");
	        } else if(rsp.getIsException()){
	        	req.setAttribute("errorMessage", "调用异常信息!"+rsp.getRetMsg());
	        	 return mapping.findForward("error");
	        }
	        Map data2 = (Map) rsp.getData();
	    	req.setAttribute("phaseInfo", data2.get("phaseInfo") );
	    	// For "mywork" the display flag is fixed at 1 instead of being taken from the
	    	// response.
	    	if(fromType!=null && fromType.equals("mywork")){
	        	req.setAttribute("displayFlag",new Integer(1));
	        }else{
	        	req.setAttribute("displayFlag",new Integer(rsp.getDisplayFlag()));
	        }
	    	
	    	//取项目类型
	    	 Map projTypeParam = new HashMap();
	    	 projTypeParam.put("projectID", projectID);
	    	 projTypeParam.put("object", "10");
	    	 projTypeParam.put("type", "1");
	    	 rsp = tran.doProcess(projTypeParam,"getProjectType","fileManageService",user);
	         if(rsp == null){
	        	 req.setAttribute("errorMessage", "没有完成调用");
	        	 return mapping.findForward("error");
	        } else if(rsp.getFailFlag()) {
	        	req.setAttribute("errorMessage", "调用错误信息!"+rsp.getRetMsg());
	        	 return mapping.findForward("error");
	        } else if(rsp.getIsException()){
	        	req.setAttribute("errorMessage", "调用异常信息!"+rsp.getRetMsg());
	        	 return mapping.findForward("error");
	        }
	    	 Map projTypeData = (Map) rsp.getData();
	    	 String infoobjectid = (String)projTypeData.get("infoobjectid");
	    	 // The value is read as two parts joined by "_": "A_B" gives infoobjectid "A" and
	    	 // relateobjecttype "B".
	    	 String[] infoobj = infoobjectid.split("_");
	    	 req.setAttribute("infoobjectid",infoobj[0]);
	    	 req.setAttribute("relateobjecttype",infoobj[1]);
	    } catch (CommandException e) {        
           req.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
           return mapping.findForward("error");
        }
        // This is reached only after every service call has returned a response that is neither
        // failed nor exception-flagged.
        return mapping.findForward("success");
	}
}
