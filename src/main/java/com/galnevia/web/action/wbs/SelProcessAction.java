/*
 * Prepares the process selection screen. It normalizes the project, phase and contract ids and
 * asks the selprocess command of flowManageService for all process data of the project. It then
 * puts the project details and process type list on the request. When a procType other than -1 is
 * given, it also lists that type's processes. When a processID is given as well, it copies the
 * matching process's name, description, approval type and execute condition to the request.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectProcessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SelProcessAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
				HttpSession session = request.getSession();
				UserInfo userInfo=(UserInfo) session.getAttribute("userInfo");
				
				TranUtil util = new TranUtil();
				//用户在流程选择画面时输入的信息
				String projectid = request.getParameter("projectID");
			    String proctype = request.getParameter("procType");
			    String processid = request.getParameter("processID");
			    String phaseid = request.getParameter("phaseID");
			    String contractid = request.getParameter("contractID");
			    
			    // Empty or missing ids become 0 so the Long conversions below succeed. Non-numeric
			    // text still throws before the try, and the normalized values, not the raw ones,
			    // are echoed back to the page.
			    if(phaseid==null || phaseid.equals("")){
			    	phaseid = "0";
			    }
			    if(contractid==null || contractid.equals("")){
			    	contractid = "0";
			    }
			    if(projectid==null || projectid.equals("")){
			    	projectid = "0";
			    }
				HashMap inputMap = new HashMap();
			    inputMap.put("projectid", new Long(projectid));
			    inputMap.put("phaseid", new Long(phaseid));
			    inputMap.put("contractid", new Long(contractid));
			    inputMap.put("proctype", new Integer(-1));//  传入-1获得全部流程数据
			    
			    try {
					CommandResponse commandRsp = null;
					commandRsp = util.doProcess(inputMap, "selprocess", "flowManageService", userInfo);
					if (commandRsp == null) {
						request.setAttribute("errorMessage", "没有完成调用");
						ActionForward af = mapping.findForward("error");

						return af;
					} else if (commandRsp.getFailFlag()) {
						request.setAttribute("errorMessage", "调用错误信息!"
								+ commandRsp.getRetMsg());
						ActionForward af = mapping.findForward("error");

						return af;
					} else if (commandRsp.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"
								+ commandRsp.getRetMsg());

						ActionForward af = mapping.findForward("error");

						return af;

					}
					HashMap responseMap = commandRsp.getData();
					
					// The reply must hold a ProjectProcessVO under proclist; the lines below read
					// its fields directly.
					ProjectProcessVO proclist = (ProjectProcessVO)responseMap.get("proclist");
					
					request.setAttribute("projectID", projectid);
					request.setAttribute("procType", proctype);
					request.setAttribute("phaseID", phaseid);
					request.setAttribute("contractID", contractid);
					
					//项目详细信息
					request.setAttribute("processType",proclist.getProcessTypeList());
					request.setAttribute("projectCode",proclist.projectCode);
					request.setAttribute("projectName",proclist.projectName);
					request.setAttribute("departmentName",proclist.departmentName);
					request.setAttribute("costCenter",proclist.costCenter);
					request.setAttribute("contractSum",proclist.contractsum);
					request.setAttribute("saleFee",proclist.saleFee);
					
					// procType is echoed raw, but only a value other than -1 filters the process
					// list, and it must then parse as an int; e.g. procType 2 calls
					// getProcessList(2).
					if(proctype != null && !proctype.equals("-1")){
						ArrayList processlist = proclist.getProcessList(Integer.parseInt(proctype));
						request.setAttribute("processList",processlist);
						
						if(processid != null && !processid.equals("")){
							// The loop does not stop at a match, and processid is reparsed on each
							// pass; if several entries had the same id, the last one would set the
							// attributes.
							for(int i = 0; i<processlist.size(); i++){
								ProjectProcessVO.ProcessInfo pi = (ProjectProcessVO.ProcessInfo)processlist.get(i);
								if(pi.processid == Integer.parseInt(processid)){
									request.setAttribute("processID",String.valueOf(pi.processid));
									request.setAttribute("processName", pi.processname);
									request.setAttribute("description",pi.description);
									request.setAttribute("approvaltype", String.valueOf(pi.approvaltype)); 
									
									// The process's executeCondition is published under the name
									// applyType.
									request.setAttribute("applyType", pi.executeCondition);
								}
							}						
						}
					}
					
					
					// Success is returned even when no process matched or procType was absent;
					// only the project details are set then.
					ActionForward af = mapping.findForward("success");

					return af;

				}  catch (CommandException cmdEx) {
					request.setAttribute("errorMessage", "未知的错误信息!"
							+ cmdEx.getMessage());

					ActionForward af = mapping.findForward("error");

					return af;
				}

	}

}
