/*
 * Prepares the process selection page for an object. It sends typeID and objectID, defaulting to
 * 0, to "workflowManageService" as "selprocess" and reads an ObjectProcessVO from the "proclist"
 * entry of the reply. The object's project details and the available process types always go on
 * the request. When a concrete procType is given, the processes of that type are listed as well.
 * If a processID is also given, the matching process's details are exposed too.
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.vo.ObjectProcessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SelProcessAction extends Action{
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request
                                         ,HttpServletResponse response) {
					UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
					TranUtil tranUtil = new TranUtil();
					String typeID = request.getParameter("typeID");
					String procType = request.getParameter("procType");
					String processID = request.getParameter("processID");
					String objectID = request.getParameter("objectID");
					// A missing or empty ID becomes "0" so the Long conversion below does not
					// fail.
					if(objectID == null ||objectID.equals("")){
						objectID = "0";
					}
					if(typeID == null ||typeID.equals("")){
						typeID = "0";
					}
					HashMap hashMap = new HashMap();
					hashMap.put("typeID",new Long(typeID));
					hashMap.put("objectID",new Long(objectID));
					// The service is always queried with proctype -1, whatever procType the page
					// sent; filtering by type happens locally on the returned VO.
					hashMap.put("proctype",new Integer(-1));
					try{
								CommandResponse response2 = tranUtil.doProcess(hashMap,"selprocess","workflowManageService",userInfo);


								if(response2 == null){
										request.setAttribute("errorMessage","没有完成调用");
										return mapping.findForward("error");
								}

								if(response2.getFailFlag()){
										request.setAttribute("errorMessage","调用错误信息!" + response2.getRetMsg());
										return mapping.findForward("error");
								}

								if(response2.getIsException()){
									request.setAttribute("errorMessage","调用异常信息!" + response2.getRetMsg());
									return mapping.findForward("error");
								}

								HashMap result = response2.getData();
								ObjectProcessVO processVO = (ObjectProcessVO)result.get("proclist");
								request.setAttribute("typeID",typeID);
								request.setAttribute("procType",procType);
								request.setAttribute("objectID",objectID);
								request.setAttribute("processType",processVO.getProcessTypeList());
								request.setAttribute("projectCode",processVO.projectCode);
								request.setAttribute("projectName",processVO.projectName);
								request.setAttribute("departmentName",processVO.departmentName);
								request.setAttribute("costCenter",processVO.costCenter);
								request.setAttribute("contractSum",processVO.contractsum);
								request.setAttribute("saleFee",processVO.saleFee);
								// A procType of "-1" asks for the overview only. Any other value
								// must be numeric, because it is parsed to pick one type's process
								// list.
								if(!procType.equals("-1")){
									ArrayList processList = processVO.getProcessList(Integer.parseInt(procType));
									request.setAttribute("processList",processList);
									if(processID != null){
										// Every entry is compared with the requested ID, so if
										// several share it, the last one's attributes remain on
										// the request. The IDs are exposed as strings for the
										// page.
										for(int i=0;i<processList.size();i++){
											ObjectProcessVO.ProcessInfo pi = (ObjectProcessVO.ProcessInfo)processList.get(i);
											if(pi.processid == Integer.parseInt(processID)){
												request.setAttribute("processID",String.valueOf(pi.processid));
												request.setAttribute("processName",pi.processname);
												request.setAttribute("description",pi.description);
												request.setAttribute("approvaltype",String.valueOf(pi.approvaltype));
												request.setAttribute("applyType",pi.executeCondition);
											}
										}
									}
								}
								
								return mapping.findForward("success");
					} catch (CommandException e) {
									request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
									return mapping.findForward("error");
					}
			}
}
