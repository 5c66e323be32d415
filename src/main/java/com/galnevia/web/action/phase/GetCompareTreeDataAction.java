/*
 * Answers a request for a tree comparing two versions of a project's phases. It passes projectID
 * and the parts of compareFrom and compareTo to the getCompareTree command of phaseManageService
 * through TranUtil, then turns resultList into a text payload of rows. Every three consecutive
 * list entries merge into one row whose columns stack three divs. Cell text is escaped for HTML by
 * htmlText and then for single-quoted literals by jsText. Failures become a single root entry with
 * _errMessage, and the text is written straight to the response.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetCompareTreeDataAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
	HttpServletRequest request, HttpServletResponse response){
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();		
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		String projectID = request.getParameter("projectID");    
		String strCompareFrom = request.getParameter("compareFrom");
		// Each parameter must hold "type,version" with a comma, e.g. "plan,2" gives fromType
		// "plan" and fromVer "2", because index 1 is read before the try block.
		String[] arrCompareFrom = strCompareFrom.split(",");			
		String strCompareTo = request.getParameter("compareTo");	
		String[] arrCompareTo = strCompareTo.split(",");
		HashMap param = new HashMap();
		param.put("projectID",projectID);		
		param.put("fromType",arrCompareFrom[0]);		
		param.put("fromVer",arrCompareFrom[1]);
		param.put("toType",arrCompareTo[0]);		
		param.put("toVer",arrCompareTo[1]);
		StringBuffer strReturn = new StringBuffer();
		try {
			CommandResponse cmdResponse = util.doProcess(param,"getCompareTree","phaseManageService",userInfo);
			if(cmdResponse != null){
				if(cmdResponse.getFailFlag()){
					// A fail flag and an exception flag both end in the generic catch below, which
					// reports the service message.
					throw new Exception("调用错误信息!"+cmdResponse.getRetMsg());	
				}
				else if(cmdResponse.getIsException()){
					throw new Exception("调用错误信息!"+cmdResponse.getRetMsg());			
				}
				else{
					ArrayList fileList = (ArrayList)cmdResponse.getData().get("resultList");
					// Holds every ID that some entry names as its parent, so a phase is a leaf
					// exactly when its ID is absent here.
					HashMap subIDs = new HashMap<String,String>();
					for(int i = 0;i < fileList.size();i++){
						String strSubIDs = ((HashMap)fileList.get(i)).get("parentPhaseID").toString();
						subIDs.put(strSubIDs, strSubIDs);
					}
					StringBuffer arrayBuf = new StringBuffer();
					// totalProperty is the record count. Each record uses three rows, so 6 rows
					// give 2 records.
					strReturn.append("{totalProperty:"+ (fileList.size() / 3) + ",successProperty:true,root:[");					
					// The inner loop advances i twice, so each pass takes three entries: with 6
					// entries, rows start at i=0 and i=3. phaseID and parentID come from the first
					// entry of each group.
					for(int i=0;i<fileList.size();i++){
						HashMap hash = (HashMap)fileList.get(i);																				
						String sequenceKey = hash.get("sequenceKey").toString();
						String phaseID = hash.get("phaseID").toString();	
						String parentID = hash.get("parentPhaseID").toString();						
						arrayBuf.append("{'phaseName':'"+jsText(hash.get("phaseName"))+"',");						
						arrayBuf.append("'phaseorstep':'"+jsText(hash.get("phaseorstep"))+"',");
						String typeName = "",startDate = "",endDate="",workDay="",workload="",description="";
						for(int j = 0; j<3;j++){
							String color = "line-height:130%;color:#000000";
							// The third entry of a group is drawn in orange and the first two in
							// black.
							if(j == 2){
								color = "line-height:130%;color:#d4793e";
							}
						    typeName+="<div style=\""+color+"\">"+htmlText(hash.get("typeName").toString())+"</div>";
						    startDate+= "<div style=\""+color+"\">"+htmlText(this.formatDate(hash.get("startDate").toString()))+"</div>";
						    endDate+= "<div style=\""+color+"\">"+htmlText(this.formatDate(hash.get("endDate").toString()))+"</div>";
						    workDay+= "<div style=\""+color+"\">"+htmlText(hash.get("workDay").toString())+"</div>";
						    workload+= "<div style=\""+color+"\">"+htmlText(hash.get("workload").toString())+"</div>";
						    description+= "<div style=\""+color+"\">"+htmlText(hash.get("description").toString())+"</div>";
						    if(j!=2){
						      i++;
						      hash = (HashMap)fileList.get(i);	
						    }
						}
						arrayBuf.append("'typeName':'"+jsText(typeName)+"',");						
						arrayBuf.append("'startDate':'"+jsText(startDate)+"',");
						arrayBuf.append("'endDate':'"+jsText(endDate)+"',");
						arrayBuf.append("'workDay':'"+jsText(workDay)+"',");
						arrayBuf.append("'workload':'"+jsText(workload)+"',");
						arrayBuf.append("'description':'"+jsText(description)+"',");						
						// _id and _parent are written unquoted, and a parent of "-1" marks a root
						// and becomes null.
						arrayBuf.append("'_id':"+phaseID+",");
						arrayBuf.append("'_parent':"+(parentID.equals("-1")?"null":parentID)+",");	
						arrayBuf.append("'_is_leaf':"+(subIDs.get(phaseID)==null?"true":"false")+"}");	
						// By now i points at the group's last entry, so no comma follows the final
						// row.
						if(i!= fileList.size()-1){
							arrayBuf.append(",");
						}
					}	
					arrayBuf.append("]}");
					strReturn.append(arrayBuf.toString());
				}							
			}
			else{
				// A null response from the service is reported as an error too.
				throw new Exception("没有完成调用");	
			}		
		} catch (CommandException e) {
			// Even on error, successProperty stays true and the message goes in the only root
			// entry.
			strReturn.append("{successProperty:true,root:[{_errMessage:'"+jsText(e.getMessage())+"'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			strReturn.append("{successProperty:true,root:[{_errMessage:'"+jsText(e.getMessage())+"'}]}");
		}
		try {
			// Raw line breaks are stripped, while breaks inside values were already escaped by
			// jsText.
			response.getWriter().write(strReturn.toString().replaceAll("\n","").replaceAll("\r",""));			
			response.getWriter().close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * Replaces the five characters that are special in HTML with entities, e.g. "O'Hara & Co"
	 * becomes "O&#39;Hara &amp; Co".
	 */
	private static String htmlText(String s){
		StringBuffer buf = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	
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
	
	/**
	 * Only values longer than ten characters pass through DateUtil.interceptDate; shorter ones are
	 * returned unchanged.
	 */
	private String formatDate(String d){
		if(d.length()>10){
			DateUtil util = new DateUtil();
			d = util.interceptDate(d);			
		}
		return d;		
	}
}
