/*
 * Manages who processes a flow step, through the "FlowStepprocessorService" operations called via
 * ServiceUtils.processService. getFlowStepProcessInfo loads a step's processor settings into
 * request attributes for the processor page. saveProcessor builds a WStepUser from form fields and
 * chooses between saving a new step and updating an existing one by whether stepid is "-1", then
 * writes the resulting step id. updateProcessor calls the update operation with an empty map and
 * writes "success". Every call turns a null response, a fail flag or an exception flag into a
 * CommandException that is handled in one catch block.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.bpm.config.vo.WStepUser;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class FlowStepprocessorAction extends DispatchAction {
	
	/**
	 * 节点处理人信息
	 * */
	public ActionForward getFlowStepProcessInfo(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		// All four identifiers are echoed back as attributes, but only flowid and stepid are sent
		// to the service.
		String stepid = request.getParameter("stepid");
		String flowid = request.getParameter("flowid");
		String shapeid = request.getParameter("shapeid");
		String entityid = request.getParameter("entityid");
		
		String serviceName = "getFlowStepProcessInfo";
		String serviceInterface = "FlowStepprocessorService";
		CommandResponse res = null;
		HashMap hm = new HashMap();
		PrintWriter pw  =null;
		
		try {
		  hm.put("flowid", flowid);
		  hm.put("stepid", stepid);
		  pw = response.getWriter();
		  res = ServiceUtils.processService(hm, serviceName, serviceInterface,user);
		  
          if(res == null) {
              throw new CommandException("");
          }
          if(res.getFailFlag()) {	           
              throw new CommandException(res.getRetMsg());
          }            
          if(res.getIsException()) {    
              throw new CommandException(res.getRetMsg());
          }
          HashMap backMap=res.getData();
          
          // "puser" must be a WStepUser, and "initusername" a String.
          WStepUser temp= (WStepUser)backMap.get("puser");
          String operator= (String)backMap.get("initusername");
          request.setAttribute("puser",temp);
          request.setAttribute("initusername",operator);
          request.setAttribute("stepid",stepid);
          request.setAttribute("flowid",flowid);
          request.setAttribute("shapeid",shapeid);
          request.setAttribute("entityid",entityid);
            
		}catch(Exception e){
			e.printStackTrace();		
			// A failure only sets errorMessage, and the page below is still returned.
			request.setAttribute("errorMessage", "{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return new ActionForward("/config/flowStepprocessor.jsp");
	}
	
    /**
     * 保存处理人
     * */
	public ActionForward saveProcessor(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		
		// The real operation name is chosen later from stepid.
		String serviceName = "";
		String serviceInterface = "FlowStepprocessorService";
		CommandResponse res = null;
		HashMap hm = new HashMap();
		PrintWriter pw  =null;
		
		WStepUser info=new WStepUser();
		String shapeId=request.getParameter("shapeid");
		// inituserid is taken from "productpm" only when firperson is present and not "0".
		String initusertype=request.getParameter("firperson");
		if(initusertype!=null&&!initusertype.equals("0"))
          info.inituserid=request.getParameter("productpm");
		info.flowid=Integer.parseInt(request.getParameter("flowid"));
		// firperson, flowid, lastperson, setmodel, stepid, processingmode and mustinput must all
		// be integer strings; these parses run outside the try, so a NumberFormatException leaves
		// the method instead of being written as an error object.
		info.initusertype=Integer.parseInt(initusertype);
		info.lastuserflag=Integer.parseInt(request.getParameter("lastperson"));
		info.startuserflag=Integer.parseInt(request.getParameter("setmodel"));
		String stepid = request.getParameter("stepid");
		info.stepid= Integer.parseInt(stepid);
		info.usermode= Integer.parseInt(request.getParameter("processingmode"));
		info.mustinput=Integer.parseInt(request.getParameter("mustinput"));
		// Mode 4 joins three fields with commas, e.g. percentage "60", fraction1 "1" and fraction2
		// "2" give "60,1,2".
		if(info.usermode==4)
		 info.usermodepara=request.getParameter("percentage")+","+request.getParameter("fraction1")+","+request.getParameter("fraction2");
		
		try {
			 hm.put("WStepUser", info);
			 hm.put("shapeid", shapeId);
			 pw  = response.getWriter();
			 serviceName = "";
			  // A stepid of "-1" marks a step without a stored processor and selects
			  // "saveProcessor"; any other value selects "updateProcessor".
			  if(stepid.equals("-1"))
		          serviceName="saveProcessor";
		       else serviceName="updateProcessor";
					
			res = ServiceUtils.processService(hm, serviceName, serviceInterface,user);
			
            if(res == null) {
                throw new CommandException("");
            }
            if(res.getFailFlag()) {	           
                throw new CommandException(res.getRetMsg());
            }            
            if(res.getIsException()) {    
                throw new CommandException(res.getRetMsg());
            }
            HashMap backMap=res.getData();
            if(stepid.equals("-1")){
	          // For a new step, the service must return the generated id as an Integer under
	          // "stepid", and it is unboxed here, e.g. giving {result:true,stepid:17}.
	          int id= (Integer)backMap.get("stepid");
	          
	          pw.print("{result:true,stepid:"+id+"}");
            }
	      else
	          pw.print("{result:true,stepid:"+stepid+"}"); 		            
		}catch(Exception e){
			e.printStackTrace();		
			// Errors go to the writer as the same error object the other handlers build, with the
			// message passed through DefSpecialReplacer.
			pw.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \""+CommonUtils.DefSpecialReplacer.replace(e.getMessage())+"\"}]}");
		}		

		return null;
	}
	/*
	 * 保存编辑的处理人
	 * */
	public ActionForward updateProcessor(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		
		String serviceName = "updateProcessor";
		String serviceInterface = "FlowStepprocessorService";
		CommandResponse res = null;
		HashMap hm = new HashMap();
		PrintWriter pw  =null;
		
		try {
			    pw = response.getWriter();			
				// hm stays empty here, so the service gets only the operation name and the user.
				res = ServiceUtils.processService(hm, serviceName, serviceInterface,user);
				
	            if(res == null) {
	                throw new CommandException("");
	            }
	            if(res.getFailFlag()) {	           
	                throw new CommandException(res.getRetMsg());
	            }            
	            if(res.getIsException()) {    
	                throw new CommandException(res.getRetMsg());
	            }	           
		          
            // Success is reported as the plain text "success" rather than as a JSON object.
            pw.print("success");           
		}catch(Exception e){
			e.printStackTrace();		
			pw.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \""+CommonUtils.DefSpecialReplacer.replace(e.getMessage())+"\"}]}");
		}		

		return null;
	}
}
