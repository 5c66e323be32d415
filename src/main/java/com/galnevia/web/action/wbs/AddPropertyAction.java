/*
 * Saves a project property form that the page posts and answers with a single-quoted JSON-like
 * string written straight to the response. It reads the entity and work item IDs, collects
 * fieldLen indexed fields into a WorkItemFormVO, skips fields in an exclusion list, and attaches
 * the files from the request. It bundles these with the relation parameters and sends them to
 * projectProcessService through TranUtil. An objectID of "0" selects the add command; any other
 * value selects the change command. Every failure, whether from parsing, validation or the command
 * result, is raised as an exception and turned by one catch into a failure reply.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddPropertyAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) {
		
		// The session's userInfo is passed to the command layer as it is; this method does not
		// check it.
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String errormsg = "";
		String successmsg = "";
		String historysubObjectID = "";
		
		try {
			// This must run before any getParameter call, because the servlet container decodes
			// parameters on the first read and ignores a later encoding.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		WorkItemFormVO workItemFormVO = null;
		
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String objectID2 = request.getParameter("objectID2");
		String workItemID2 = request.getParameter("workItemID2");
		String fromType = request.getParameter("fromType");
		String relationEntityID = request.getParameter("mainEntityID");
		String relationEntityInstanceID = request.getParameter("mainEntityInstanseID");
		String eventID = request.getParameter("relationID");
		
		if (request.getParameter("savetype") == null) {
			String savetype = "0";
		}
		
		WorkItemFieldVO workItemField = null;
		String fieldID = "";
		String fieldText = "";
		String fieldType = "";
		String fieldValue = "";
		String systype = "";
		
		List excludeFieldNameList = null;
		List fileList = null;
		
		try{
			
			// 获取表单的值
			workItemFormVO = new WorkItemFormVO();
			// A missing or non-numeric objectID or workItemID makes parseInt throw here, and the
			// catch below reports it as a failure reply.
			workItemFormVO.setEntityID(Integer.parseInt(objectID));
			
			workItemFormVO.setWorkItemID(Integer.parseInt(workItemID));
			
			// fieldLen tells how many indexed fields the page sent; zero is rejected as having no
			// valid fields.
			int len = Integer.parseInt(request.getParameter("fieldLen"));

			if(len == 0) {
				errormsg = "缺少有效字段";
				throw new Exception(errormsg);
			}
			
			// 不保存到表单中的字段
			if(objectID.equals("0")){
				excludeFieldNameList = new ArrayList(0);
				excludeFieldNameList.add("modifyperson");
				excludeFieldNameList.add("modifydate");
							
				excludeFieldNameList.add("projectid");
				excludeFieldNameList.add("projectcode");
				
				excludeFieldNameList.add("reswork");
				excludeFieldNameList.add("estimatework");
				excludeFieldNameList.add("planwork");
				excludeFieldNameList.add("actualwork");
				excludeFieldNameList.add("forcastwork");
				excludeFieldNameList.add("plantotalcost");
				excludeFieldNameList.add("planmancost");
				excludeFieldNameList.add("plannotmancost");
				excludeFieldNameList.add("actualtotalcost");
				excludeFieldNameList.add("actualmancost");
				excludeFieldNameList.add("actualnotmancost");
				excludeFieldNameList.add("plandur");
				excludeFieldNameList.add("estimateplan");
				excludeFieldNameList.add("estimateforcast");
				excludeFieldNameList.add("planactual");
				excludeFieldNameList.add("planforcast");
				excludeFieldNameList.add("planres");
				
				excludeFieldNameList.add("schdinc");
				excludeFieldNameList.add("costinc");
				excludeFieldNameList.add("incomeinc");
				excludeFieldNameList.add("riskinc");
				excludeFieldNameList.add("workinc");
				excludeFieldNameList.add("qualityinc");
				excludeFieldNameList.add("returninc");
				excludeFieldNameList.add("clientinc");
			}else{
				excludeFieldNameList = new ArrayList(0);
				excludeFieldNameList.add("projectid");
				excludeFieldNameList.add("modifyperson");
				excludeFieldNameList.add("modifydate");
				
				excludeFieldNameList.add("reswork");
				excludeFieldNameList.add("estimatework");
				excludeFieldNameList.add("planwork");
				excludeFieldNameList.add("actualwork");
				excludeFieldNameList.add("forcastwork");
				excludeFieldNameList.add("plantotalcost");
				excludeFieldNameList.add("planmancost");
				excludeFieldNameList.add("plannotmancost");
				excludeFieldNameList.add("actualtotalcost");
				excludeFieldNameList.add("actualmancost");
				excludeFieldNameList.add("actualnotmancost");
				excludeFieldNameList.add("plandur");
				excludeFieldNameList.add("estimateplan");
				excludeFieldNameList.add("estimateforcast");
				excludeFieldNameList.add("planactual");
				excludeFieldNameList.add("planforcast");
				excludeFieldNameList.add("planres");
				excludeFieldNameList.add("schdinc");
				excludeFieldNameList.add("costinc");
				excludeFieldNameList.add("incomeinc");
				excludeFieldNameList.add("riskinc");
				excludeFieldNameList.add("workinc");
				excludeFieldNameList.add("qualityinc");
				excludeFieldNameList.add("returninc");
				excludeFieldNameList.add("clientinc");
				
			}
			
			String workItemName = "";
			// Fields arrive as bracket-named parameters, for example i = 2 reads
			// "fieldList[2][fieldID]" and "fieldList[2][fieldValue]". A missing fieldID makes the
			// equals call below throw and fails the whole save.
			for(int i = 0; i < len; i++){
				fieldID = request.getParameter("fieldList[" + i + "][fieldID]");
				fieldText = request.getParameter("fieldList[" + i + "][fieldText]");
				
				fieldType = request.getParameter("fieldList[" + i + "][fieldType]");
				fieldValue = request.getParameter("fieldList[" + i + "][fieldValue]");
				systype = request.getParameter("fieldList[" + i + "][systype]");
				
				// The projectname value is kept for the reply whether or not the field is
				// excluded.
				if(fieldID.equals("projectname")) {
					workItemName = fieldValue;
				}
				
				if(fieldID.equals("projectcode")) {
					workItemFormVO.setCode(fieldValue);
				}
				
				// Only fields outside the exclusion list are stored. systype and fieldType must
				// parse as integers, or the save fails.
				if(objectID.equals("0") ?  !excludeFieldNameList.contains(fieldID) :  !excludeFieldNameList.contains(fieldID)) {
					// 不在排除列表中的字段，将字段值封装到vo对象
					workItemField = new WorkItemFieldVO();
					workItemField.setName(fieldID);
					workItemField.setValue(fieldValue);
					workItemField.setSystype(Integer.parseInt(systype));
					workItemField.setDataType(Integer.parseInt(fieldType));	
					workItemFormVO.addField(workItemField);
				}
				
			}
			
			// fileListLen must be numeric; FileInfoTools reads that many attachment entries from
			// the request.
			fileList = new FileInfoTools().getFileListFromPage(Integer.parseInt(request.getParameter("fileListLen")),request);

			HashMap map = new HashMap();
			
			// The relation parameters are passed on unchanged and may be null when the page omits
			// them.
			map.put("mainEntityID", relationEntityID);
			map.put("mainEntityInstanseID", relationEntityInstanceID);
			map.put("relationID", eventID);
			
			map.put("workItemForm", workItemFormVO);
			
			map.put("workItemID2", workItemID2);
			map.put("objectID2", objectID2);
			map.put("fromType", fromType);
			
			map.put("fileList", fileList); 
			
			String commandName = "";
			if (objectID.equals("0")) {
				commandName = "addProjectPropertynew";
			} else {
				commandName = "changeProjectPropertynew";
			}
			
			// 调用命令
			CommandResponse  cmdResp = tran.doProcess(map , commandName, "projectProcessService", userInfo);
			
			// A null response, a fail flag or an exception flag each throw with errormsg set, so
			// the single catch builds every failure reply.
			if(cmdResp == null) {
				errormsg = "没有完成调用!";
				throw new Exception(errormsg);
			}
			
			if(cmdResp.getFailFlag() == true) {
				errormsg = "调用错误!" + cmdResp.getRetMsg();
				throw new Exception(errormsg);
				
			} else if(cmdResp.getIsException() == true) {
				errormsg = "调用错误!" + cmdResp.getRetMsg();
				throw new Exception(errormsg);
				
			} else {
				
				// The objectID from the command's data is returned to the page as the saved
				// object's ID; it is not escaped.
				historysubObjectID = cmdResp.getData().get("objectID").toString();
				
				// 名称中的反斜杠和单引号需转义，否则返回的串无法解析
				String safeWorkItemName = escapeJsString(workItemName);
				
				// Example: ID 15 and name O'Brien give
				// {'success':true,'objectID':'15','workItemName':'O\'Brien'}.
				successmsg = "{'success':true,'objectID':'"+historysubObjectID+"','workItemName':'"+safeWorkItemName+"'}";
			}

		} catch(Exception e) {
			// 提示处理错误信息
			successmsg = "{'success':false,'errMessage':'错误信息:"+escapeJsString((e.getMessage() == null ? e.toString() : e.getMessage()).replaceAll("\n", "").replaceAll("\r", ""))+"'}";
		}
		
		try {
			// successmsg holds either outcome. The writer is closed after the write.
			response.getWriter().write(successmsg);
			response.getWriter().close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// The body has already been written, and the forward is looked up with an empty name.
		return mapping.findForward("");
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("<", "\\u003c").replace(">", "\\u003e").replace("&", "\\u0026");
	}

}
