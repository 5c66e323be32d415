/*
 * Saves a work item posted from a page as indexed fieldList parameters and answers with a
 * single-quoted script object instead of a rendered view. The parameters are read into a
 * WorkItemFormVO, and workItemID "0" selects the addWorkItem command while any other value selects
 * uptWorkItem. New items also get a creation remark and, optionally, stat-user pairs. The form,
 * the uploaded file list and the menu context values are passed to TranUtil.doProcess under the
 * "workItemService4phase" service. Any exception along the way becomes a success:false reply.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveWorkItemInfoAction extends Action {

	/**
	 * Always writes one reply body straight to the response, so the returned forward is only
	 * looked up under an empty name.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String returnString = "";
		
		try {
			// This must run before the first getParameter call, or non-ASCII values are not
			// decoded as UTF-8.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String loadmenudata = request.getParameter("loadmenudata");
		if(loadmenudata == null)
			loadmenudata = "";
		
		String mentityid = request.getParameter("mentityid");
		String mentityinstid = request.getParameter("mentityinstid");
		String relationid = request.getParameter("relationid");
		
		String entityID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String projectID = request.getParameter("projectID");
		// Defaulting to an empty string keeps the equals check in the loop from throwing. A
		// non-empty projectID makes the loop drop any posted projectid field.
		if(projectID == null)
			projectID = "";
		
		String workItemName = "";
		
		String command = "";
		
		
		int probability = 0;
		int aftereffect = 0;
		int influence = 0;
	
		try{
			WorkItemFormVO workItemForm = new WorkItemFormVO();
			workItemForm.setEntityID(Integer.parseInt(entityID));
			workItemForm.setWorkItemID(Integer.parseInt(workItemID));
			
			// A missing or non-numeric fieldLen, objectID or workItemID throws
			// NumberFormatException, which the catch turns into a failure reply. Zero fields is
			// rejected explicitly.
			int fieldLen = Integer.parseInt(request.getParameter("fieldLen"));
			
			if(fieldLen == 0){
				throw new Exception("缺少有效字段");
			}
			
			WorkItemFieldVO workItemField = null;
			
			String fieldID = "";
			String fieldType = "";
			String fieldValue = "";
			
			String sysType = "";
			
			String remark = "";
			
			// Fields skipped for new items. Owner, assignto, objstat, objtype and code still reach
			// the form through the dedicated setters above.
			ArrayList expressList = new ArrayList(0);
			expressList.add("creator");
			expressList.add("createdate");
			expressList.add("modifyperson");
			expressList.add("modifydate");
			expressList.add("assigndate");
			expressList.add("id");
			expressList.add("accessories");
			expressList.add("assignto");
			expressList.add("owner");
			expressList.add("objtype");
			expressList.add("objstat");
			expressList.add("code");
			
			// The update skip set adds remark and leaves out code, so on update code is sent both
			// through setCode and as a generic field.
			ArrayList expressList2 = new ArrayList(0);
			expressList2.add("id");
			expressList2.add("accessories");
			expressList2.add("creator");
			expressList2.add("createdate");
			expressList2.add("modifyperson");
			expressList2.add("modifydate");
			expressList2.add("objtype");
			expressList2.add("objstat");
			expressList2.add("owner");
			expressList2.add("assignto");
			expressList2.add("assigndate");
			expressList2.add("remark");
			
			for(int i=0;i<fieldLen;i++){
				fieldID = request.getParameter("fieldList[" + i + "][fieldID]");
				// The fieldText value is read and discarded.
				request.getParameter("fieldList[" + i + "][fieldText]");
				fieldType = request.getParameter("fieldList[" + i + "][fieldType]");
				fieldValue = request.getParameter("fieldList[" + i + "][fieldValue]");
				sysType = request.getParameter("fieldList[" + i + "][systype]");
			
				// The name is kept for the reply, but it is in neither skip list, so it is also
				// stored as a generic field.
				if(fieldID.equals("name"))
					workItemName = fieldValue;
				
				// This continue skips both the later setters and the field list for that entry.
				if(fieldID.equals("projectid")){
					if(!projectID.equals("")){
						continue;
					}
				}
				
				if(fieldID.equals("owner")){
					workItemForm.setOwner(fieldValue);
				}
				
				if(fieldID.equals("assignto")){
					workItemForm.setAssignto(fieldValue);
				}
				
				
				if(fieldID.equals("objstat")){
					workItemForm.setObjstat(fieldValue);
				}
				
				if(fieldID.equals("objtype")){
					workItemForm.setObjtype(fieldValue);
				}
				
				// A non-numeric value for these three fields throws and aborts the whole save.
				if(fieldID.equals("probability")){
					probability = Integer.parseInt(fieldValue);
				}
				
				if(fieldID.equals("aftereffect")){
					aftereffect = Integer.parseInt(fieldValue);
				}
				
				if(fieldID.equals("influence")){
					influence = Integer.parseInt(fieldValue);
				}
				
				if(fieldID.equals("code")){
					workItemForm.setCode(fieldValue);
				}
				
				
				// The command is reassigned on every pass with the same result. It stays empty
				// only if every entry left the loop at the projectid check.
				if(workItemID.equals("0")){
					command = "addWorkItem";
					
					// For new items the remark goes into the creation remark rather than the field
					// list.
					if(fieldID.equals("remark")){
						remark = fieldValue;
						continue;
					}
					
					if(expressList.contains(fieldID)){
						continue;
					}
				}
				else{
					command = "uptWorkItem";
					
					if(expressList2.contains(fieldID)){
						continue;
					}
				}
				
				
				
				workItemField = new WorkItemFieldVO();
				
				workItemField.setName(fieldID);
				workItemField.setValue(fieldValue);
				// Both systype and fieldType must parse as integers, or the save fails.
				workItemField.setSystype(Integer.parseInt(sysType));
				workItemField.setDataType(Integer.parseInt(fieldType));
				
				workItemForm.addField(workItemField);
			}
			
			if(workItemID.equals("0")){
				WorkItemRemarkVO workItemRemark = new WorkItemRemarkVO();
				
				Date date = new Date();
				
				// Always 0 here, because only the new-item branch reaches this point.
				workItemRemark.setItemID(Integer.parseInt(workItemID));
				// A session without userInfo throws NullPointerException here and yields a failure
				// reply.
				workItemRemark.setOpUser(userInfo.getUserID());
				workItemRemark.setOpName("新建");
				workItemRemark.setOpResult("");
				if(remark.equals(""))
					workItemRemark.setRemark("");
				else
					workItemRemark.setRemark(remark);
				
				workItemForm.setRemark(workItemRemark);
				
				int[][] riskLevel = new int[][]{
						{0,0,0,0,0},
						{1,1,3,6,10},
						{2,2,5,9,14},
						{4,4,8,13,17},
						{7,7,12,16,19},
						{11,11,15,18,20}
				};
				int risk = 0;
				
				if(influence == 0){
					// Indices are offset by one: probability 1 and aftereffect 2 read
					// riskLevel[2][3]. Probability outside -1..4 or aftereffect outside -1..3
					// throws ArrayIndexOutOfBoundsException, which is caught as a failure.
					risk = riskLevel[probability/1+1][aftereffect/1+1];
				}
				// statUserFlag must be present for new items, or equals throws on null.
				if(request.getParameter("statUserFlag").equals("true")){
					String[] statUserList = request.getParameterValues("statUserList[]");
					ArrayList list = new ArrayList(0);
					String[] temp = null;
					WorkItemStatUserVO statUser = null;
					for(int i=0;i<statUserList.length;i++){
						// each entry has the form "statID_userID"
						temp = statUserList[i].split("_");
						statUser = new WorkItemStatUserVO();
						// An entry without an underscore leaves temp with one element, and temp[1]
						// throws.
						statUser.setStatID(Integer.parseInt(temp[0]));
						statUser.setUserID(Integer.parseInt(temp[1]));
						
						list.add(statUser);
					}
					
					workItemForm.setStatUser(list);
				}
			}
			
			
			
			FileInfoTools fileInfoTools = new FileInfoTools();  
			
			// fileListLen is required on every save, add or update, and must be numeric.
			int fileListLen = Integer.parseInt(request.getParameter("fileListLen"));
			
			List fileList = fileInfoTools.getFileListFromPage(fileListLen, request);
			
			HashMap params = new HashMap();
			
			params.put("loadmenudata", loadmenudata);
			params.put("mentityid", mentityid);
			params.put("mentityinstid", mentityinstid);
			params.put("relationid", relationid);
			
			
			params.put("workItemForm", workItemForm);
			params.put("fileList", fileList);
			
			CommandResponse response1 = null;
			// The command and the service name select the operation. The params map carries the
			// form, the file list and the menu context through unchanged.
			response1 = tranUtil.doProcess(params, command, "workItemService4phase", userInfo);
			
			// Each of the three failure signals is turned into an exception, so the catch block
			// builds the single error reply.
			if (response1 == null) {
				throw new Exception("没有完成调用!");
			}else if(response1.getFailFlag()){
				throw new Exception("调用错误!" + response1.getRetMsg());
			}else if(response1.getIsException()){
				throw new Exception("调用错误!" + response1.getRetMsg());
			}
			
			// The service data must contain workItemID, otherwise toString throws and the reply
			// reports failure.
			String workItemID1 = response1.getData().get("workItemID").toString();
			
			// The name is escaped for a single-quoted script literal; the returned ID is inserted
			// as is.
			returnString = "{'success':true,'workItemID':'"+ workItemID1 +"','workItemName':'"+escapeScriptString(workItemName)+"'}";
		}catch(Exception e){
			// Exceptions with no message, such as NullPointerException, fall back to toString. CR
			// and LF are removed before escaping.
			returnString = "{'success':false,'errMessage':'错误信息:"+escapeScriptString((e.getMessage() == null ? e.toString() : e.getMessage()).replaceAll("\n","").replaceAll("\r", ""))+"'}";
		}
		
		try {
			response.getWriter().write(returnString);
			response.getWriter().close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// The body is already written, so the empty forward name only satisfies the return type.
		return mapping.findForward("");
	}

	private static String escapeScriptString(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

}
