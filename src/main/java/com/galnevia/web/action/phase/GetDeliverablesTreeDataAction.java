/*
 * Produces the deliverables tree of a project as tree-grid rows written directly into the
 * response. The phaseManageService "getDeliverablesTree" command returns deliverablesList. A first
 * pass collects every parent id so leaves can be marked. A second pass writes one node per row:
 * text fields go through jsText, and the file path and name are URL-encoded. Errors are written as
 * a single _errMessage row.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetDeliverablesTreeDataAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
	HttpServletRequest request, HttpServletResponse response){
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		String projectID = request.getParameter("projectID");    
		HashMap param = new HashMap();
		param.put("projectID",projectID);		
		StringBuffer strReturn = new StringBuffer();
		try {
			CommandResponse cmdResponse = util.doProcess(param,"getDeliverablesTree","phaseManageService",userInfo);
			if(cmdResponse != null){
				if(cmdResponse.getFailFlag()){
					throw new Exception("调用错误信息!"+cmdResponse.getRetMsg());	
				}
				else if(cmdResponse.getIsException()){
					throw new Exception("调用错误信息!"+cmdResponse.getRetMsg());			
				}
				else{
					ArrayList fileList = (ArrayList)cmdResponse.getData().get("deliverablesList");
					// Every parentID becomes a key, and "0" is added as well, so the row whose
					// phaseID is 0 is never marked as a leaf.
					HashMap subIDs = new HashMap<String,String>();
					for(int i = 0;i < fileList.size();i++){
						HashMap subID = (HashMap)fileList.get(i);
						String strSubIDs = subID.get("parentID").toString();
						subIDs.put(strSubIDs, strSubIDs);
					}
					subIDs.put("0","0");
					StringBuffer arrayBuf = new StringBuffer();
					// Unlike the compare action, no totalProperty is written here.
					strReturn.append("{successProperty:true,root:[");					
					for(int i=0;i<fileList.size();i++){
						HashMap hash = (HashMap)fileList.get(i);	
						// Both ids must parse as ints. An id of 0 is written as 1, so the node
						// with phaseID 0 gets _id 1, and its children, whose parentID is 0, point
						// to 1.
						int phaseIdInt = Integer.parseInt(hash.get("phaseID").toString());
						int parentIdInt = Integer.parseInt(hash.get("parentID").toString());
						String phaseID = phaseIdInt== 0?"1":String.valueOf(phaseIdInt);
						String parentID = parentIdInt==0?"1":String.valueOf(parentIdInt);
						String filePath = (String)hash.get("filePath");
						// A null filePath is replaced by "" because URLEncoder.encode needs a
						// non-null string.
						filePath = filePath==null?"":filePath;				
						arrayBuf.append("{'flag':'"+jsText(hash.get("indicator"))+"',");
						arrayBuf.append("'phaseID':'"+jsText(hash.get("phaseID"))+"',");
						arrayBuf.append("'methodtemplateid':'"+jsText(hash.get("methodtemplateid"))+"',");
						arrayBuf.append("'phaseName':'"+jsText(hash.get("phaseName"))+"',");
						arrayBuf.append("'phaseorstep':'"+jsText(hash.get("phaseorstep"))+"',");
						arrayBuf.append("'phaseStat':'"+jsText(hash.get("phaseStat"))+"',");
						arrayBuf.append("'phaseType':'"+jsText(hash.get("phaseType"))+"',");
						arrayBuf.append("'planDate':'"+jsText(hash.get("planDate"))+"',");
						arrayBuf.append("'forecastDate':'"+jsText(hash.get("forecastDate"))+"',");
						arrayBuf.append("'actualDate':'"+jsText(hash.get("actualDate"))+"',");
						arrayBuf.append("'fileSize':'"+jsText(hash.get("fileSize"))+"',");
						// URL-encoded output contains only letters, digits, ".-*_", "+" and "%",
						// so it fits inside the single quotes without jsText. The fileName field
						// is built from phaseName.
						arrayBuf.append("'filePath':'"+URLEncoder.encode(filePath)+"',");
						arrayBuf.append("'fileName':'"+URLEncoder.encode(hash.get("phaseName").toString())+"',");
						arrayBuf.append("'uploadUserName':'"+jsText(hash.get("uploadUserName"))+"',");
						arrayBuf.append("'uploadTime':'"+jsText(hash.get("uploadTime"))+"',");
						arrayBuf.append("'_id':"+phaseID+",");
						// A parentID of -1 marks a root and is written as null. Any other value
						// uses the rewritten parentID.
						arrayBuf.append("'_parent':"+(parentIdInt==-1?"null":parentID)+",");	
						// The leaf test uses the original phaseID text, so phaseID "0" matches the
						// "0" key added above.
						arrayBuf.append("'_is_leaf':"+(subIDs.get(hash.get("phaseID").toString())==null?"true":"false")+"}");	
						if(i!= fileList.size()-1){
							arrayBuf.append(",");
						}
					}	
					arrayBuf.append("]}");
					strReturn.append(arrayBuf.toString());
				}							
			}
			else{
				throw new Exception("没有完成调用");	
			}		
		} catch (CommandException e) {
			// Error output keeps successProperty:true and places the message in _errMessage of a
			// single row.
			strReturn.append("{successProperty:true,root:[{_errMessage:'"+jsText(e.getMessage())+"'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			strReturn.append("{successProperty:true,root:[{_errMessage:'"+jsText(e.getMessage())+"'}]}");
		}
		try {
			response.getWriter().write(strReturn.toString().replaceAll("\n","").replaceAll("\r",""));			
			response.getWriter().close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * Escapes the same characters as the compare action's jsText. Null becomes "null", and quotes,
	 * backslashes, line terminators, angle brackets and ampersands are replaced by backslash
	 * escapes.
	 */
	private static String jsText(Object value){
		String s = String.valueOf(value);
		StringBuffer buf = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '\\': buf.append("\\\\"); break;
				case '\'': buf.append("\\'"); break;
				case '"': buf.append("\\\""); break;
				case '\n': buf.append("\\n"); break;
				case '\r': buf.append("\\r"); break;
				case '<': buf.append("\\u003c"); break;
				case '>': buf.append("\\u003e"); break;
				case '&': buf.append("\\u0026"); break;
				case 0x2028: buf.append("\\u2028"); break;
				case 0x2029: buf.append("\\u2029"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

}
