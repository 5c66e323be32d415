/*
 * Serves flow line configuration requests through a DispatchAction, so Struts picks which public
 * method runs from the request. Each method copies request parameters into a HashMap and calls one
 * FlowLineService operation through ServiceUtils.processService as the session user. A null
 * response, a fail flag or an exception flag is turned into a CommandException, which the method's
 * catch block handles. getFlowLineInfo and getEditParaInfo expose the returned data as request
 * attributes for a page. saveEditParaInfo first builds a JSON array of line conditions from
 * parallel request arrays, then writes its reply straight to the response.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.bpm.config.vo.WLineInfo;
import com.galnevia.bpm.config.vo.WLineInfoChange;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class FlowLineAction extends DispatchAction {
    
	/**
	 * 线属性
	 * */
	public ActionForward getFlowLineInfo(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		String serviceName = "getLineList";
		String serviceInterface = "FlowLineService";
		CommandResponse res = null;
		HashMap hm = new HashMap();
		PrintWriter pw  =null;
		
		try {
			hm.put("flowid", request.getParameter("flowid"));
			// The page sends the line as "shapeid", but the service expects it under "linecode";
			// the same value is also exposed again as a request attribute below.
			hm.put("linecode", request.getParameter("shapeid"));
			// The writer is fetched before the call because the catch block writes the error reply
			// through it.
			pw  = response.getWriter();
			
			res = ServiceUtils.processService(hm, serviceName, serviceInterface,user);
			
            if(res == null) {
                // The empty message means the error reply carries an empty _errorMessage.
                throw new CommandException("");
            }
            if(res.getFailFlag()) {	           
                throw new CommandException(res.getRetMsg());
            }            
            if(res.getIsException()) {    
                throw new CommandException(res.getRetMsg());
            }
            HashMap backMap=res.getData();
            WLineInfo temp= (WLineInfo)backMap.get("info");
            String jstr1 =(String) backMap.get("changes");
            String jstr =(String)backMap.get("paras");
            request.setAttribute("changes",jstr1);           
            request.setAttribute("paras",jstr);           
            request.setAttribute("info",temp);   
            request.setAttribute("linecode",request.getParameter("shapeid"));
            request.setAttribute("entityid",request.getParameter("entityid"));
            
            
		}catch(Exception e){
			e.printStackTrace();		
			// After the error reply is written, null is returned so Struts does not forward
			// anywhere.
			pw.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \""+CommonUtils.DefSpecialReplacer.replace(e.getMessage())+"\"}]}");
			return null;
		}
		// On success the page path is given directly instead of being looked up in the mapping.
		return new ActionForward("/config/flowLine.jsp");
	  
	}
	
	/**
	 * Loads the data for the line-condition edit page. Unlike getFlowLineInfo, a failure only
	 * stores the error text under "errorMessage", and the request still forwards to "success".
	 */
	public ActionForward getEditParaInfo(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		String serviceName = "getEditParaInfo";
		String serviceInterface = "FlowLineService";
		CommandResponse res = null;
		HashMap hm = new HashMap();
		PrintWriter pw  =null;
		
		try {
			hm.put("flowid", request.getParameter("flowid"));
			hm.put("entityid", request.getParameter("entityid"));
			hm.put("lineid", request.getParameter("lineid"));
			hm.put("linecode", request.getParameter("linecode"));
			pw  = response.getWriter();
			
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
            WLineInfo temp= (WLineInfo)backMap.get("info"); 
            List zdy = (List)backMap.get("zdy");
            List dx = (List)backMap.get("dx");
            List lc = (List)backMap.get("lc");
            
         
//          线上天行的修改条件值
            String jstr1 =(String) backMap.get("changes");                        
            // The service must return "wline" as a WLineInfoChange array; any other type raises a
            // ClassCastException, which the catch below handles like a service error.
            WLineInfoChange[] wLine=(WLineInfoChange[]) backMap.get("wline"); 
                                       
            request.setAttribute("zdy",zdy);   
            request.setAttribute("dx",dx);
            request.setAttribute("lc",lc);
            request.setAttribute("changes",jstr1);    
            request.setAttribute("wline",wLine);               
            request.setAttribute("info",temp);   
            
            
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage", "{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return actionMapping.findForward("success");
	}
	/**
	 * Saves edited line conditions. The arrays are read by position: entry i of each parameter
	 * describes the i-th condition, so every array needs at least as many entries as "xzbl". This
	 * assembly runs before the try, so a failure here leaves the method instead of producing the
	 * JSON error reply.
	 */
	public ActionForward saveEditParaInfo(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		String serviceName = "saveEditParaInfo";
		String serviceInterface = "FlowLineService";
		CommandResponse res = null;
		HashMap hm = new HashMap();
		PrintWriter pw  =null;
		
		/**
		 * 组装装数据
		 * */
		String[] codes=request.getParameterValues("xzbl");
		String[] names=request.getParameterValues("jtblz");
		String[] anotatname=request.getParameterValues("tj");
		String[] values=request.getParameterValues("paravalue");
		String[] avalues=request.getParameterValues("paraselectvalueReal");
		JSONArray jsona = new JSONArray();
		if(codes!=null&&codes.length>0){
         	for(int i=0;i<codes.length;i++){
         		WLineInfoChange info=new WLineInfoChange();
         		info.setJtblz(names[i]);
         		String lastvalue="";
         		// Values arrive URL-encoded as UTF-8. An empty typed value falls back to the
         		// selected one; for example, paravalue "" with paraselectvalueReal "A%20B" gives
         		// "A B".
         		if(URLDecoder.decode(values[i],"UTF-8").equals("")){ 
         			lastvalue=URLDecoder.decode(avalues[i],"UTF-8");
         		}else{
         			lastvalue=URLDecoder.decode(values[i],"UTF-8");
         		}
         		/*
         		 * passport 的值除以 100
         		 * */
         		if(names[i]!=null&&names[i].equals("passport")){
         			// Division by 100 always terminates, so BigDecimal.divide needs no scale; for
         			// example, "250" becomes 2.5. A non-numeric value throws
         			// NumberFormatException.
         			BigDecimal bb=new BigDecimal(lastvalue);
         			lastvalue=bb.divide(new BigDecimal(100))+"";
         		}
         		info.setParavalue(lastvalue);
         		info.setTj(anotatname[i]);
         		info.setXzbl(codes[i]);
         		// The array keeps the order of the posted parameters.
         		jsona.add(info.toJsonObject());
         	}	
         }
		/**
		 * 组装完成
		 * */
		try {
			hm.put("flowid", request.getParameter("flowid"));
			hm.put("entityid", request.getParameter("entityid"));
			hm.put("linecode", request.getParameter("linecode"));
			hm.put("lineid", request.getParameter("lineid"));
			// All conditions go to the service as one JSON string; without any "xzbl" values this
			// is an empty array.
			hm.put("linecond", jsona.toString());
			hm.put("linename", URLDecoder.decode(request.getParameter("linename"),"UTF-8"));
			pw  = response.getWriter();
			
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
            WLineInfo temp= (WLineInfo)backMap.get("info");
            // The new or updated line id comes from the returned info object and is sent back to
            // the client.
            pw.print("{result:'success',lineid:'"+temp.lineid+"'}");
            
		}catch(Exception e){
			e.printStackTrace();		
			// The writer is still null if the failure happened before it was fetched above, so it
			// is fetched here.
			if(pw == null) {
				pw = response.getWriter();
			}
			pw.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}		

		// The reply has already been written, so no forward is returned.
		return null;
	}
    
}
