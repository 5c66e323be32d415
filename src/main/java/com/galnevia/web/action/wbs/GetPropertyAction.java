/*
 * Struts action that prepares the project property page. It collects request parameters and
 * attributes into one parameter map, chooses a service name from channel, typeID and queryType,
 * and calls the initProjectProperty command through TranUtil. On success it copies the command's
 * result data, dictionary values and system parameters into request attributes and forwards to
 * "success". A null response, a fail flag, an exception flag, a CommandException or a
 * ParseException each set errorMessage and projectIDtemp and forward to "error". When fromType is
 * "workitemtrans", the project's name, description and plan dates are pre-filled from the work
 * item being converted.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPropertyAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userinfo = (UserInfo) (request.getSession().getAttribute("userInfo"));
		TranUtil tu = new TranUtil();
		// A projectID request attribute, left by an earlier forward, takes precedence over the
		// request parameter; parentID below is read in the same attribute-first order.
		String sProjectID = (String) request.getAttribute("projectID");
		if (sProjectID == null)
			sProjectID = request.getParameter("projectID");

		//需求生成项目中具体信息
		String objectID2 = request.getParameter("objectID2");//需求生成项目时objectID
		String workItemID2 = request.getParameter("workItemID2");
		request.setAttribute("objectID2", objectID2);
		request.setAttribute("workItemID2", workItemID2);
		
        String typeID = request.getParameter("typeID");
        String parentID = (String) request.getAttribute("parentID");
        if(parentID == null){
			parentID = request.getParameter("parentID");        	
        } 
		HashMap ParamMap = new HashMap();
		ParamMap.put("projectID",sProjectID);
		ParamMap.put("type",typeID);
		// The literal text "null" counts as missing, so a project without a parent gets parent ID
		// "0". That value is later parsed into projectInfo.parentprojectid, so it must stay
		// numeric.
		if(parentID == null || "null".equals(parentID)){
			parentID = "0";	
		}
		ParamMap.put("parentProjectID",parentID);
		
		// projectID must parse as an int, and this parse runs before the try block.
		tu.setProjectId(Integer.parseInt(sProjectID));

        String flowID = request.getParameter("flowid");
        String stepID = request.getParameter("stepid");
        String channel = request.getParameter("channel");
        String fromType = request.getParameter("fromType");
    	if (fromType == null) {
			fromType = "";
		}
 
        
		if (flowID == null) {
			flowID = "0";
		}
		if (stepID == null) {
			stepID = "0";
		}
        
        // Requests from the "mywork" page are forced to channel "mainPage", which keeps the
        // default projectProcessService unless queryType is present.
        if(fromType != null && fromType.equals("mywork")){
        	channel = "mainPage";
        }
		// After this step channel is never null, so the channel.length() check below cannot throw;
		// "null" in any letter case is also turned into an empty string.
		if (channel == null || channel.equalsIgnoreCase("null")) {
			channel = "";
		}

    	 String mainEntityID=request.getParameter("mainEntityID");
         if(mainEntityID==null ) mainEntityID="";
         String mainEntityInstanseID=request.getParameter("mainEntityInstanseID");
         if(mainEntityInstanseID==null )mainEntityInstanseID="";
		// Unlike its neighbours, isMainEntity gets no default and can enter the parameter map as
		// null.
		String  isMainEntity = request.getParameter("isMainEntity");

         
         String relationID = request.getParameter("relationID");
         if(relationID==null) relationID ="";
         
         request.setAttribute("fromType", fromType);
         request.setAttribute("mainEntityID", mainEntityID);
         request.setAttribute("mainEntityInstanseID", mainEntityInstanseID);
         request.setAttribute("relationID", relationID);

		ParamMap.put("flowid", flowID);
		ParamMap.put("stepid", stepID);
		ParamMap.put("channel", channel);
        ParamMap.put("fromType", fromType);
        ParamMap.put("objectID2", objectID2);
        ParamMap.put("workItemID2", workItemID2);
        ParamMap.put("mainEntityID", mainEntityID);
        ParamMap.put("mainEntityInstanseID", mainEntityInstanseID);
        ParamMap.put("relationID", relationID);
    	ParamMap.put("isMainEntity", isMainEntity);

		String ServiceName = "projectProcessService";
		
		// Only an empty channel selects a type-specific property service: type "0" gets the combo
		// service, "4" and "3" get their own, and any other type gets the generic one. For
		// example, channel "" with typeID "1" gives projectProcessService_project_property.
		if (channel.length() == 0) {
			if (typeID.equals("0")) {
				ServiceName = "projectProcessService_projectcombo_property";
			} else if (typeID.equals("4")) {
				ServiceName = "projectProcessService_project4_property";
			} else if (typeID.equals("3")) {
				ServiceName = "projectProcessService_project3_property";
			} else {
				ServiceName = "projectProcessService_project_property";
			}
		}
		
		// Any queryType parameter, even an empty one, overrides the service chosen above.
		if (request.getParameter("queryType") != null) {
			ServiceName = "projectProcessService_by_mywork";
		}

		try {
			// The three checks below run in order, so a response that is both failed and
			// exceptional reports the fail message.
			CommandResponse cmdResp = tu.doProcess(ParamMap,"initProjectProperty", ServiceName, userinfo);
			if (cmdResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				request.setAttribute("projectIDtemp", sProjectID);
				return mapping.findForward("error");
			} else if (cmdResp.getFailFlag()) {
				// 成功标志为false
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				request.setAttribute("projectIDtemp", sProjectID);
				return mapping.findForward("error");
			} else if (cmdResp.getIsException()) {
				// 有异常信息
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				request.setAttribute("projectIDtemp", sProjectID);
				return mapping.findForward("error");
			} else {

				request.setAttribute("displayFlag", String.valueOf(cmdResp.getDisplayFlag()));
		
				Hashtable workitemtrans = (Hashtable) cmdResp.getData().get("workitemtrans");
				ProjectVO projectInfo = (ProjectVO) cmdResp.getData().get("project");
				String parentName = request.getParameter("parentName");
		    	if(parentName == null || "null".equals(parentName)){
		    		parentName = "";
		    	} if (projectInfo.projectname == null) {
						projectInfo.projectname="";
						projectInfo.description="";
						projectInfo.remark="";
						
						projectInfo.parentprojectname = parentName;
						projectInfo.parentprojectid = Integer.parseInt(parentID);
				}
				HashMap map  = cmdResp.getData();
						request.setAttribute("workItemData", (WorkitemForm) map.get("workItemData"));	
						request.setAttribute("fieldConfig", (Hashtable) map.get("fieldConfig"));	
						request.setAttribute("projectInfo", projectInfo);
						request.setAttribute("effortMode", (List)map.get("effortmode"));
						// The toString calls here and below need trackmode, tasktrackmode,
						// projectcodeFlag and the mode defaults to be present in the service data.
						request.setAttribute("trackMode", map.get("trackmode").toString());
						request.setAttribute("timesheetModeList", (List) map.get("timesheetModeList"));
						
						// The timesheet, task and effort defaults follow one rule. Type "4" gets a
						// fixed value, type "3" with projectID "0" takes the value from
						// projectInfo, and any other case uses the service data (for effort, the
						// SystemPara value).
						if (typeID.equals("4")) {
							request.setAttribute("timesheetmodeDefault", "1");
						}else if (typeID.equals("3")&&sProjectID.equals("0")) {
							request.setAttribute("timesheetmodeDefault", String.valueOf(projectInfo.timesheetmode));
						}else {
							request.setAttribute("timesheetmodeDefault", map.get("timesheetmodeDefault").toString());
						}						
						// indicatorMode keeps 0 unless the SystemPara loop below assigns it.
						int indicatorMode = 0;
						if(typeID.equals("4")){
							request.setAttribute("taskmodeDefault", "0");
						}else if (typeID.equals("3")&&sProjectID.equals("0")) {
							request.setAttribute("taskmodeDefault", String.valueOf(projectInfo.taskmode));
						}else{
							request.setAttribute("taskmodeDefault", map.get("taskmodeDefault").toString());
						}
					
						request.setAttribute("tasktrackmode", map.get("tasktrackmode").toString());
						request.setAttribute("accessList", (List) map.get("accessList"));
						request.setAttribute("userName", (HashMap) map.get("userName"));
					

						request.setAttribute("fyList", (List) map.get("fyList"));
						// The five indicator and priority lists are read from the shared
						// DictionaryPara by their fixed codes.
						ParameterManager parameterManager = ParameterManager.getInstance();
						DictionaryPara dictParameter =(DictionaryPara) parameterManager.getPara("DictionaryPara");
						request.setAttribute("costIndicator",dictParameter.getValue("PJ_COST_INDICATOR"));
						request.setAttribute("priority", dictParameter.getValue("PJ_PROPERTY_PRIORITY"));
						request.setAttribute("scheduleIndicator", dictParameter.getValue("PJ_SCHEDULE_INDICATOR"));
						request.setAttribute("benefitIndicator", dictParameter.getValue("PJ_BENEFIT_INDICATOR"));
						request.setAttribute("riskIndicator", dictParameter.getValue("PJ_RISK_INDICATOR"));
				
						request.setAttribute("projectType_dc", map.get("typelist"));
						request.setAttribute("project_Status", map.get("statlist"));
					
						int effortMode = 0;
						String pfMode = "";
						String pjMode = "";
						String pptype = "0";


                        // Each SystemInfo row overwrites the modes, so the last row in the list
                        // wins; an empty list leaves 0, "", "" and "0". Only types 0, 1, 3 and 4
                        // set indicatorMode, so for example type "2" keeps 0.
                        List l = ((SystemPara) parameterManager.getPara("SystemPara")).getAllValue();
                        for (int i = 0; i < l.size(); i++) {
                            SystemInfo si = (SystemInfo) l.get(i);
                            //组合级
                            if (typeID != null && typeID.equals("0")) {
                                indicatorMode = Integer.parseInt(si.pfindicatormode);
                            } else if (typeID != null && typeID.equals("1")) {
                                indicatorMode = Integer.parseInt(si.pjindicatormode);
                            } else if (typeID != null && typeID.equals("3")) {
                                indicatorMode = Integer.parseInt(si.subpjindicatormode);
                            } else if (typeID != null && typeID.equals("4")) {
                                indicatorMode = Integer.parseInt(si.optindicatormode);
                            }
                            effortMode = Integer.parseInt(si.effortmode);
                            pptype = si.pptype;
                            pfMode = si.portfoliotmode;
                            pjMode = si.projectmode;
                        }

                        request.setAttribute("indicatorMode", String.valueOf(indicatorMode));
                        		
						if (typeID.equals("4")) {
							request.setAttribute("effortModeDefault", "1");
						}else if (typeID.equals("3")&&sProjectID.equals("0")) {
							request.setAttribute("effortModeDefault", String.valueOf(projectInfo.effortmode));
						}else {
							request.setAttribute("effortModeDefault", String.valueOf(effortMode));
						}

						// Work item fields are looked up with upper-case keys such as "NAME" and
						// "PLANFINISHDATE". The generated name and description overwrite any
						// values the service returned.
						if ("workitemtrans".equals(fromType)) {
										
							projectInfo.projectname =workitemtrans.get("name".toUpperCase()).toString();
							// A missing objectID2 is treated as empty before it is dereferenced here.
							if (objectID2 == null) objectID2 = "";
							if (objectID2.equals(WorkitemConfiguration.OBJTYPE_REQUIRE)) {
								projectInfo.description="由" + workitemtrans.get("name".toUpperCase()).toString() + "需求转化生成";
							}  else if (objectID2.equals(WorkitemConfiguration.OBJTYPE_CHANGE)) {
								projectInfo.description="由"+ workitemtrans.get("name".toUpperCase()).toString() + "变更转化生成";
							} else if (objectID2.equals(WorkitemConfiguration.OBJTYPE_PRESERVE)) {
								projectInfo.description="由"+ workitemtrans.get("name".toUpperCase()).toString() + "维护转化生成";
							} else if (objectID2.equals(WorkitemConfiguration.OBJTYPE_FAULTS)) {
								projectInfo.description="由"+ workitemtrans.get("name".toUpperCase()).toString() + "缺陷转化生成";
							} else if (objectID2.equals(WorkitemConfiguration.OBJTYPE_PROBLEM)) {
								projectInfo.description="由"+ workitemtrans.get("name".toUpperCase()).toString() + "问题转化生成";
							} else if (objectID2.equals(WorkitemConfiguration.OBJTYPE_RISK)) {
								projectInfo.description="由"+ workitemtrans.get("name".toUpperCase()).toString() + "风险转化生成";
							}  else {
								// Object types that match none of the constants end up here, and
								// an empty ID becomes "0". A numeric ID from 500 to 999 gets the
								// task-order description, while any other number, such as 0, gets
								// the general work item description.
								if(objectID2 == null || objectID2.equals("")){
									objectID2 = "0";
								}
								if(Integer.parseInt(objectID2) >= 500 && Integer.parseInt(objectID2) < 1000){
										projectInfo.description="由"+ workitemtrans.get("name".toUpperCase()).toString() + "任务单转化生成";
								}else{
									projectInfo.description="由"+ workitemtrans.get("name".toUpperCase()).toString() + "工作项转化生成";
								}
							}
							// Dates are parsed as yyyy-MM-dd, and a blank string leaves the plan
							// and required dates unchanged. An unparsable date raises
							// ParseException, which ends in the error forward.
							String planstartdateStr =workitemtrans.get("planstartdate".toUpperCase()).toString();
							String planenddateStr =workitemtrans.get("planfinishdate".toUpperCase()).toString();
							SimpleDateFormat sft = new SimpleDateFormat ("yyyy-MM-dd");
							if (planstartdateStr != null && planstartdateStr.trim().length()!= 0) {
								projectInfo.planstartdate =sft.parse(planstartdateStr);
								projectInfo.requirestartdate=sft.parse(planstartdateStr);
							}
							
							if (planenddateStr != null && planenddateStr.trim().length()!= 0) {
								projectInfo.planenddate =sft.parse(planenddateStr);
								projectInfo.requireenddate=sft.parse(planenddateStr);
							}
					
						}
	
						request.setAttribute("pfMode", pfMode);
						request.setAttribute("pjMode", pjMode);
						request.setAttribute("pptypeDefault", pptype);
						request.setAttribute("projectcodeFlag", map.get("projectcodeFlag").toString());
		            	// The service's return message becomes successMessage only when no earlier
		            	// step set one and no message parameter was passed.
		            	if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
		            		request.setAttribute("successMessage", cmdResp.getRetMsg());
		            	}
		            	   		request.setAttribute("fyYear", map.get("fyYear"));
		            			// Only relation requests read the simpobj map; every other request
		            			// gets ID "-1" and empty names.
		            			if("relation".equals(fromType)){
		            				HashMap mapSimpobj = (HashMap) map.get("simpobj");
		            				request.setAttribute("simpobjID", mapSimpobj.get("simpobjID").toString());
		            				request.setAttribute("simpobjName", mapSimpobj.get("simpobjName").toString());
		            				request.setAttribute("propertyName", mapSimpobj.get("propertyName").toString());
		            			}
		            			else{
		            				request.setAttribute("simpobjID", "-1");
		            				request.setAttribute("simpobjName", "");
		            				request.setAttribute("propertyName", "");
		            			}

			             return mapping.findForward("success");
			}
		} catch (CommandException e) {
			// Both catch clauses report the exception message in the same way as the response-flag
			// failures above.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			request.setAttribute("projectIDtemp", sProjectID);
			return mapping.findForward("error");
		}
       
		catch (ParseException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			request.setAttribute("projectIDtemp", sProjectID);
			return mapping.findForward("error");

		}


	}
}
