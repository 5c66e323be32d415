/*
 * Handles a request that creates or updates a project phase and answers with a small JSON-like
 * text body instead of a page. It reads the phase fields from request parameters into a PhaseVO
 * and an indexed list of form fields into a WorkItemFormVO, then sends both to phaseManageService
 * through TranUtil. It uses savePhaseInfo when phaseID is "0" and updatePhaseInfo otherwise. Parse
 * errors and failed commands become exceptions caught in one place, so every path ends by writing
 * either a success object with the phase id and name or a failure object with the message.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
  * Description: This class(SavePhaseInfoAction)
  */

public class SavePhaseInfoAction extends Action {


	/**
	 * This method<br>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 *
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		// The session must hold a UserInfo under "userInfo"; its user id is parsed inside the try,
		// so a missing session user ends in the failure reply.
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute(
		"userInfo");
		
		TranUtil tranUtil = new TranUtil();
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Default reply; it is overwritten on both the success and the failure path before being
		// written.
		String msg = "{'success':true}";
		try { 
			DateUtil dateUtil=new DateUtil();
			String timeNow=dateUtil.getTimeNow(new Date());
			int userID=Integer.parseInt(userInfo.getUserID());
			String methodTemplateID = "0";
			
			String phaseID = request.getParameter("phaseID");
			String parentPhaseID = request.getParameter("parentPhaseID");
			String phaseName = request.getParameter("phaseName");
			String description = request.getParameter("description");
			String remark = request.getParameter("remark");
			String phaseOrStep = request.getParameter("phaseOrStep");
			String workflowFlag = request.getParameter("workflowFlag");
			String projectid = request.getParameter("projectID");
			String delflag = request.getParameter("delFlag");
			String remark2 = request.getParameter("remark2");
			String initflag = request.getParameter("initFlag");
			String phasestatus=request.getParameter("phaseStatus");
			String phasetype=request.getParameter("phasetype");
			
			PhaseVO phaseInfo = new PhaseVO();
			// A missing or empty phasetype is treated as "0"; any other non-numeric value throws
			// and produces the failure reply.
			if(phasetype==null||phasetype.equals("")){
				phasetype="0";
			}
			phaseInfo.phasetypenew=Integer.parseInt(phasetype);
			phaseInfo.phaseid = CommonUtilFunction.parseInt(phaseID);
			phaseInfo.phasename = phaseName;// 工作项名称
			phaseInfo.description=description ;
			phaseInfo.percent = CommonUtilFunction.parseDouble(request.getParameter("percent"));// 权重
			// phaseStatus and initFlag have no default, so an absent or non-numeric value throws
			// NumberFormatException and lands in the catch below.
			phaseInfo.phasestatus = Integer.parseInt(phasestatus);// 状态
			phaseInfo.initphase = Integer.parseInt(initflag);
			// Only the exact value "0" survives; null or anything else becomes "1", so ismantory
			// is 0 only when delFlag="0".
			if (delflag == null || !delflag.equals("0")) {
				delflag = "1";
			}
			phaseInfo.ismantory = Integer.parseInt(delflag);// 删除
			if (workflowFlag != null && workflowFlag.equals("1")) {
				phaseInfo.fixworkflow = 1;// 锁定
			} else {
				phaseInfo.fixworkflow = 0;
			}
			phaseInfo.remark = remark;// 备注
			// The form sends a percentage and the VO stores a fraction, e.g. completePercent=75
			// gives 0.75.
			phaseInfo.completepercent = CommonUtilFunction.parseDouble(request
					.getParameter("completePercent")) / 100;// 完成率
			phaseInfo.planworkload = CommonUtilFunction.parseDouble(request
					.getParameter("planWorkload"));// 计划工作量

			// phaseOrStep "0" marks a top-level phase with parent 0; any other value requires a
			// numeric parentPhaseID. A missing phaseOrStep throws here and gives the failure
			// reply.
			if (phaseOrStep.equals("0")) {
				phaseInfo.parentphaseid = 0;
			} else {
				phaseInfo.parentphaseid = Integer.parseInt(parentPhaseID);
			}

			phaseInfo.projectid = (CommonUtilFunction.parseLong(request
					.getParameter("projectID")));

			phaseInfo.modifydate = timeNow;// 当前时间
			phaseInfo.modifyperson = userID;
			phaseInfo.methodtemplateid = CommonUtilFunction
					.parseInt(methodTemplateID);

			phaseInfo.phaseorstep = CommonUtilFunction.parseInt(phaseOrStep);

			// For phaseorstep 0 or 1 each date pair reads the start date and takes the end date
			// from its own parameter. Only when the end parameter is absent (null) does the end
			// copy the start; an end sent as blank becomes null through getNull instead.
			if (phaseInfo.phaseorstep == 0 || phaseInfo.phaseorstep == 1) {
				phaseInfo.planstartdate = getNull(request.getParameter("planStartDate"));
				if(request.getParameter("planEndDate")== null ){
					phaseInfo.planenddate=phaseInfo.planstartdate;
				} else {
					phaseInfo.planenddate = getNull(request.getParameter("planEndDate"));
				}
				
				phaseInfo.forecastdate =  getNull(request.getParameter("forecastDate"));
				if(request.getParameter("forecastEndDate")==null ){
					phaseInfo.forecastenddate=phaseInfo.forecastdate;
				} else {
					phaseInfo.forecastenddate = getNull(request.getParameter("forecastEndDate"));
				}
				
				phaseInfo.actualstartdate =  getNull(request.getParameter("actualStartDate"));
				if(request.getParameter("actualEndDate")==null ){
					phaseInfo.acutalenddate=phaseInfo.actualstartdate;
				} else {
					phaseInfo.acutalenddate = getNull(request.getParameter("actualEndDate"));
				}
			} else {
				// 其他类型只有结束日期，开始日期取结束日期
				phaseInfo.planenddate = getNull(request.getParameter("planEndDate"));
				// For other types only end dates are read and each start date copies its end date,
				// so both are null when the end is blank.
				phaseInfo.planstartdate = phaseInfo.planenddate;
				
				phaseInfo.forecastenddate = getNull(request.getParameter("forecastEndDate"));
				phaseInfo.forecastdate = phaseInfo.forecastenddate;
				
				phaseInfo.acutalenddate = getNull(request.getParameter("actualEndDate"));
				phaseInfo.actualstartdate = phaseInfo.acutalenddate;
			}
			
			phaseInfo.remark2 = remark2;// 摘要

			String phaseObjectID = request.getParameter("phaseObjectID");

			WorkItemFormVO workItemForm = new WorkItemFormVO();
			// phaseObjectID and phaseID must both be integers here; a missing or non-numeric value
			// throws and produces the failure reply.
			workItemForm.setEntityID(Integer.parseInt(phaseObjectID));
			workItemForm.setWorkItemID(Integer.parseInt(phaseID));
			// 工时表单字段

			int formFieldsLen = Integer.parseInt(request
					.getParameter("fieldLen"));
			// fieldLen is required and gives the count of indexed fields; e.g. fieldLen=2 reads
			// fieldList[0][...] and fieldList[1][...]. A value of 0 sends the form with no fields.
			if (formFieldsLen != 0) {
				// 工时表单字段
				ArrayList bIndexList = new ArrayList(0);
				ArrayList aIndexList = new ArrayList(0);
				for (int fieldsLoop = 0; fieldsLoop < formFieldsLen; fieldsLoop++) {
					String fieldID = request
							.getParameter("fieldList[" + fieldsLoop
									+ "][fieldID]");
					request
							.getParameter("fieldList[" + fieldsLoop
									+ "][fieldText]");
					String fieldType = request
							.getParameter("fieldList[" + fieldsLoop
									+ "][fieldType]");
					String fieldValue = request
							.getParameter("fieldList[" + fieldsLoop
									+ "][fieldValue]");

					String systype = request.getParameter("fieldList["
							+ fieldsLoop + "][systype]");
					// Each field is stored with name fieldID, its value, and systype and fieldType
					// parsed as integers, so a non-numeric systype or fieldType aborts the save
					// with the failure reply.
					if (phaseID.equals("0")) {
						if (!bIndexList.contains(fieldID)) {
							WorkItemFieldVO workItemField = new WorkItemFieldVO();
							workItemField.setName(fieldID);
							workItemField.setValue(fieldValue);
							workItemField
									.setSystype(Integer
											.parseInt(systype));
							workItemField.setDataType(Integer
									.parseInt(fieldType));
							workItemForm.addField(workItemField);
						}
					} else {
						if (!aIndexList.contains(fieldID)) {
							WorkItemFieldVO workItemField = new WorkItemFieldVO();
							workItemField.setName(fieldID);
							workItemField.setValue(fieldValue);
							workItemField
									.setSystype(Integer
											.parseInt(systype));
							workItemField.setDataType(Integer
									.parseInt(fieldType));
							workItemForm.addField(workItemField);
						}
					}

				}

			}

			// The service receives projectID and phaseID as the raw strings alongside the filled
			// VO and form.
			HashMap input = new HashMap();
			input.put("projectID", projectid);
			input.put("phaseID", phaseID);
			input.put("phaseInfo", phaseInfo);
			input.put("phaseForm", workItemForm);
			String commandId = "savePhaseInfo";
			// A non-zero phaseID means the phase already exists, so the update command is used
			// instead of save.
			if(!phaseID.equals("0")){
				commandId = "updatePhaseInfo";
			}
			CommandResponse commandResponse = tranUtil.doProcess(
					input, commandId, "phaseManageService", userInfo); //$NON-NLS-1$
			
			// A null response, a fail flag or an exception flag is each rethrown so the single
			// catch below builds the failure reply with the service message.
			if(commandResponse == null){
				throw new Exception("没有完成调用!");
			}
			if (commandResponse.getFailFlag()) {
				throw new Exception(commandResponse.getRetMsg());
			}
			if(commandResponse.getIsException()){
				throw new Exception(commandResponse.getRetMsg());
			}
			
			HashMap output = commandResponse.getData();
			
			String phaseId = phaseID;
			// For a new phase the id is read from the service output key "phaseID"; if that key is
			// absent, toString throws and the failure reply is sent.
			if(phaseID.equals("0")){
				phaseId = output.get("phaseID").toString();
			}
			// Values sit inside single-quoted literals, so both go through escapeJs before being
			// joined into the reply.
			msg = "{'success':true,'phaseID':'"+escapeJs(phaseId)+"','phaseName':'" +escapeJs(phaseName)+ "'}";

		} catch (Exception e) {
			// String.valueOf turns a null message into "null"; CR and LF are stripped before
			// escaping so the message stays on one line.
			msg = "{'success':false,'errMessage':'" +"错误信息:"+escapeJs(String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", "")) + "'}";
		}
		try{
			// The reply body is written and closed here on both paths.
			response.getWriter().write(msg);
			response.getWriter().close();
		}catch(IOException e){
			e.printStackTrace();
		}
		// The reply has already been written directly to the response above.
		return mapping.findForward("");
		
	}
	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", Integer.valueOf(c)));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Returns null for a null or whitespace-only value and the trimmed text otherwise; for example
	 * "  x  " becomes "x".
	 */
	public String getNull(String value){
		if(value==null){
			return null;
		}else if(value.trim().equals("")){
			return null;
		}else{
		return value.trim();
		}
	}
	
}
