/*
 * Saves a user from a form page: indexed fieldList[i][...] parameters become WorkItemFieldVO
 * entries on a WorkItemFormVO, which goes with relation values, department and role values and an
 * attachment list to "myUserService" through TranUtil.doProcess. A workItemID of "0" selects
 * addUser, any other value uptUser, and each mode skips its own list of excluded fields. The
 * outcome is written straight to the response as a single-quoted object literal with success and
 * either the work item ID and user name or an error message.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.utils.WebUITools;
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveUserInfoAction extends Action {
 
	/** 
	 * Method execute 保存用户信息
	 *  @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session=request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo=(UserInfo) session.getAttribute("userInfo");
		String retStr="";
		try {
			// Must run before the first getParameter call to affect how parameters are decoded; a
			// failure is only logged.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String mainEntityID=request.getParameter("mainEntityID");
		String mainEntityInstanseID=request.getParameter("mainEntityInstanseID");
		String relationID=request.getParameter("relationID");
		String fromType=request.getParameter("fromType");
		if(fromType==null)fromType="";
		String entityID=request.getParameter("objectID");
		String workItemID=request.getParameter("workItemID");
		String projectID=request.getParameter("projectID");
		String workDeptValue = request.getParameter("workDeptValue");
		String roleIDValue = request.getParameter("roleIDValue");
		if(projectID==null)projectID="";
		String userName="";
		String mtd="";
		try {
			WorkItemFormVO itemFormVO=new WorkItemFormVO();
			// A missing or non-numeric objectID, workItemID or fieldLen throws
			// NumberFormatException, which the catch turns into a failure reply.
			itemFormVO.setEntityID(Integer.parseInt(entityID));
			itemFormVO.setWorkItemID(Integer.parseInt(workItemID));
			int len=Integer.parseInt(request.getParameter("fieldLen"));
			if(len==0){
				throw new Exception("缺少有效字段");
			}			
			String datestr="";
			// When creating, userid, modifyperson, modifydate and EmployeeCode are dropped,
			// EmployeeCode reaching the service only through setCode; when updating it stays a
			// field. Matching is case-sensitive, so names must arrive with exactly this
			// capitalisation.
			ArrayList fieldExcept = new ArrayList(0);
			fieldExcept.add("modifyperson");
			fieldExcept.add("modifydate");
			fieldExcept.add("userid");
			fieldExcept.add("EmployeeCode");
			ArrayList fieldExceptUpdate = new ArrayList(0);
			fieldExceptUpdate.add("userid");
			fieldExceptUpdate.add("modifyperson");
			fieldExceptUpdate.add("modifydate");
			for(int i=0;i<len;i++)
			{
				// Fields arrive as indexed parameters from 0 to fieldLen-1; a missing fieldID at
				// any index throws at the equals call below.
				String fieldID=request.getParameter("fieldList["+i+"][fieldID]");
				String fieldText=request.getParameter("fieldList["+i+"][fieldText]");
				String fieldType=request.getParameter("fieldList["+i+"][fieldType]");
				String fieldValue=request.getParameter("fieldList["+i+"][fieldValue]");
				String systype=request.getParameter("fieldList["+i+"][systype]");
				if(fieldID.equals("UserName")){
					userName=fieldValue;
				}
				if(fieldID.equals("EmployeeCode")){
					itemFormVO.setCode(fieldValue);
				}
				// The method depends only on workItemID; since fieldLen is at least 1 and every
				// branch sets mtd, it is always chosen before the service call.
				if(!workItemID.equals("0")){
					if(fieldExceptUpdate.contains(fieldID)){
						mtd="uptUser";
						continue;
					}
					mtd="uptUser";
				}else{
					// On creation the remark field is left out of the form; on update it is sent
					// like any other field.
					if(fieldID.equals("remark")){
						mtd="addUser";
						String remark =fieldValue;
						continue;						
					}else if(fieldExcept.contains(fieldID)){
						mtd="addUser";
						continue;
					}
					mtd="addUser";
				}
				
				WorkItemFieldVO fieldVO=new WorkItemFieldVO();
				fieldVO.setName(fieldID);
				fieldVO.setValue(fieldValue);
				fieldVO.setSystype(Integer.parseInt(systype));
				fieldVO.setDataType(Integer.parseInt(fieldType));
				itemFormVO.addField(fieldVO);				
			}
			// Only on creation with a non-empty projectID is a projectid field added, with systype
			// 1 and data type 0.
			if(workItemID.equals("0")&&!projectID.equals("")){
				WorkItemFieldVO fieldVO=new WorkItemFieldVO();
				fieldVO.setName("projectid");
				fieldVO.setValue(projectID);
				fieldVO.setSystype(1);
				fieldVO.setDataType(0);
				itemFormVO.addField(fieldVO);
			}
			int fileListLen=Integer.parseInt(request.getParameter("fileListLen"));
			FileInfoTools fileinfo=new FileInfoTools();
			List fileList=fileinfo.getFileListFromPage(fileListLen,request);
			HashMap reqParaMap=new HashMap();
			reqParaMap.put("fromType", fromType);
			reqParaMap.put("mainEntityID", mainEntityID);
			reqParaMap.put("mainEntityInstanseID", mainEntityInstanseID);
			reqParaMap.put("relationID", relationID);
			reqParaMap.put("workItemForm", itemFormVO);
			// The department and role values are passed through as raw strings, possibly null, for
			// the user service to interpret.
			reqParaMap.put("workDeptValue", workDeptValue);
			reqParaMap.put("roleIDValue", roleIDValue);
			reqParaMap.put("fileList", fileList);
			CommandResponse commandResponse=null;
			commandResponse=tran.doProcess(reqParaMap, mtd, "myUserService", userInfo);
			// A null response, a fail flag or an exception flag each become an exception so the
			// catch builds the failure reply.
			if(commandResponse==null) throw new Exception("没有完成调用!");
			if(commandResponse.getFailFlag()) throw new Exception("调用错误!"+commandResponse.getRetMsg());
			if(commandResponse.getIsException()) throw new Exception("调用错误!"+commandResponse.getRetMsg());
			String retWorkItemID=commandResponse.getData().get("workItemID").toString();
			// The user name is escaped for the single-quoted literal; the returned workItemID is
			// inserted as is, and a missing workItemID key throws into the catch.
			retStr="{'success':true,'workItemID':'"+retWorkItemID+"','workItemName':'"+WebUITools.escapeJs(userName)+"'}";
		}catch (Exception e) {
			String errMsg=e.getMessage()==null?e.toString():e.getMessage();
			// A null message falls back to toString; line breaks are stripped and the text is then
			// escaped with escapeJs for the single-quoted string.
			retStr="{'success':false,'errMessage':'错误信息:"+WebUITools.escapeJs(errMsg.replaceAll("\n", "").replaceAll("\r", ""))+"'}";
		}
		try {
			response.getWriter().write(retStr);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The reply is already written and the writer closed, so the forward is looked up under an
		// empty name.
		return mapping.findForward("");
	}
}
