/*
 * Saves a change record from a Struts multipart form post. Request parameters are copied into a
 * ChangeVO, and each uploaded attachment is written to disk under a configured root and described
 * by a FIleInfoVO. The VO, the attachment list, the pass-through fileinfoid values, permission
 * data and request characteristics then go into one parameter map, which TranUtil runs as the
 * "insertChange" command of "changeService". The command result, then the fromType and newadd
 * parameters, decide whether the request goes to an error forward, to a mapping, or is dispatched
 * to a follow-up action URL. All attachments are written before the command runs.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.apache.struts.upload.MultipartRequestWrapper;
import org.springframework.web.bind.RequestUtils;

public class InsertChangeAction extends Action{

	/**
	 * Returns null whenever it has already dispatched the request itself; otherwise it returns a
	 * named forward. An exception from the upload block or from the command skips every later
	 * step.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		// A logged-in user is required: without a userInfo session attribute, the getUserID call
		// below throws a NullPointerException. Integer.parseInt also throws if the user ID is not
		// numeric.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		// The modify date and modifying user come from the server clock and the session, not from
		// request parameters.
		String modifyDate = DateUtil.getTimeNow(new Date());
		int modifyPerson = Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil = new TranUtil();
		
		HashMap hinputPara = new HashMap();
		
		String newAdd = request.getParameter("newadd");
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String changeNumber = request.getParameter("changeNumber");
		String changeName = request.getParameter("changeName");
		String importChange = request.getParameter("importChange");
		String changeReason = request.getParameter("changeReason");
		String changeStatus = request.getParameter("changeStatus");
		String improvement = request.getParameter("improvement");
		String planWorkLoad = request.getParameter("planWorkLoad");
		String projectID = request.getParameter("projectID");
		String actualWorkLoad = request.getParameter("actualWorkLoad");
		String identifydate = request.getParameter("identifydate");
		String identifyperson = request.getParameter("identifyperson");
		String changetype = request.getParameter("changetype");
		String changepriority = request.getParameter("changepriority");
		String description = request.getParameter("description");
		String changephase = request.getParameter("changephase");
		String completedate = request.getParameter("completedate");
		String functioncode = request.getParameter("functioncode");
		String planstartdate = request.getParameter("planstartdate");
		String planenddate = request.getParameter("planenddate");
		String actualstartdate = request.getParameter("actualstartdate");
		String actualenddate = request.getParameter("actualenddate");
		String actualcost = request.getParameter("actualcost");
		String principal = request.getParameter("principal");
		String severity = request.getParameter("severity");
		String evaluation = request.getParameter("evaluation");
		String remark = request.getParameter("remark");
		String changeID = request.getParameter("changeID");
		String currentPage = request.getParameter("currentPage");
		String reqstartdate = request.getParameter("reqstartdate");
		String reqenddate = request.getParameter("reqenddate");
		String fromType = request.getParameter("fromType");
		String budgetType = request.getParameter("budgetType");
		String pageUrl = request.getParameter("pageUrl");
		String quanxian = request.getParameter("quanxian");
		String variType = request.getParameter("variType");
		String owner = request.getParameter("owner");
		String departmentID = request.getParameter("departmentID");
		
		ChangeVO changeVO = new ChangeVO();
		changeVO.setChangeName(changeName);
		changeVO.setChangeNumber(changeNumber);
		changeVO.setImportChange(CommonUtilFunction.parseInt(importChange));
		changeVO.setChangeReason(CommonUtilFunction.parseInt(changeReason));
		changeVO.setChangeStatus(CommonUtilFunction.parseInt(changeStatus));
		changeVO.setImprovement(improvement);
		changeVO.setProjectID(CommonUtilFunction.parseInt(projectID));
		changeVO.setModifyDate(modifyDate);
		changeVO.setModifyPerson(modifyPerson);
		changeVO.setActualWorkLoad(CommonUtilFunction.parseFloat(actualWorkLoad));
		changeVO.setPlanWorkLoad(CommonUtilFunction.parseFloat(planWorkLoad));
		changeVO.setIdentifyDate(identifydate);
		changeVO.setIdentifyPerson(CommonUtilFunction.parseInt(identifyperson));
		changeVO.setChangeType(CommonUtilFunction.parseInt(changetype));
		changeVO.setDescription(description);

		
		// A missing or blank phase is stored as 0 without calling parseInt; severity and priority
		// below follow the same pattern.
		if(changephase == null || changephase.equals("")){
			changeVO.setChangphase(0);
		}
		else{
			changeVO.setChangphase(CommonUtilFunction.parseInt(changephase));
		}
		changeVO.setCompletedate(completedate);
		changeVO.setFunctioncode(functioncode);
		changeVO.setPlanstartdate(planstartdate);
		changeVO.setPlanenddate(planenddate);
		changeVO.setActualstartdate(actualstartdate);
		changeVO.setActualenddate(actualenddate);
		changeVO.setReqstartdate(reqstartdate);
		changeVO.setReqenddate(reqenddate);
		changeVO.setActualcost(CommonUtilFunction.parseDouble(actualcost));
		changeVO.setPrincipalId(CommonUtilFunction.parseInt(principal));
		changeVO.setEvaluation(evaluation);
		changeVO.setRemark(remark == null ? "" : remark);
		changeVO.setChangeID(CommonUtilFunction.parseInt(changeID));
		changeVO.setDepartmentID(CommonUtilFunction.parseInt(departmentID));
		// Spring's RequestUtils returns the given default "0" when the parameter is absent from
		// the request.
		changeVO.setFuncpnum(RequestUtils.getStringParameter(request,"funcpnum","0"));//function point count
		changeVO.setInitialreq(RequestUtils.getStringParameter(request,"initialreq","0"));//initial request
		changeVO.setGrp(RequestUtils.getStringParameter(request,"grp","0"));
		if(severity == null || severity.equals("")){
			changeVO.setSeverity(0);
		}
		else{
			changeVO.setSeverity(CommonUtilFunction.parseInt(severity));
		}
		if(changepriority == null || changepriority.equals("")){
			changeVO.setChangepriority(0);
		}
		else{
			changeVO.setChangepriority(CommonUtilFunction.parseInt(changepriority));
		}
		try {
			// Both plan date parameters must be present, since a null throws here; a pair with an
			// empty value is skipped. If getDays returns -9 for a pair, the stored work time is 9
			// + 1 = 10.
			if(!planstartdate.equals("")&&!planenddate.equals("") ){
				changeVO.setPlanWorkTime((-1)*DateUtil.getDays(
						planstartdate, planenddate)+1);
			}
			
			if(!actualstartdate.equals("")&&!actualenddate.equals("") ){
				changeVO.setActualWorkTime((-1)*DateUtil.getDays(
						actualstartdate, actualenddate)+1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// variType must be numeric, or Integer.parseInt throws. When it is "1" or above 5, the
		// principal from newprincipal replaces the one set from principal; for example, "7" takes
		// this branch.
		if(variType.equals("1") ||Integer.parseInt(variType)>5){
			changeVO.setPrincipalId(CommonUtilFunction.parseInt(request.getParameter("newprincipal")));
		}
		// Only variType "3" reads the owner from newowner; every other value uses the owner
		// parameter.
		if(variType.equals("3")){
			changeVO.setOwner(CommonUtilFunction.parseInt(request.getParameter("newowner")));               //负责人ID
		}else{
			changeVO.setOwner(CommonUtilFunction.parseInt(owner));               //负责人ID
		}

		
		hinputPara.put("vo", changeVO);
		
		//上传的附件
		UploadFileArrayForm uploadFileArrayForm = (UploadFileArrayForm) form;
		// The cast requires the action to be mapped to an UploadFileArrayForm.
		FormFile[] formFile = uploadFileArrayForm.getFileTemp();
		String filePath = "";
		WebUtil webUtil = new WebUtil();

		// A stored file name is the epoch milliseconds plus a random suffix, followed by the
		// attachment index. This keeps names of files from different requests, and from the same
		// request, apart.
		String timeStamp = String.valueOf((new Date()).getTime())
				+ webUtil.getRandom(10000);

		// These IDs are not read here; they are only passed to the command.
		String[] fileinfoids = request.getParameterValues("fileinfoid");

		FIleInfoVO vo = null;
		ArrayList arrayList_fileInfoVO = new ArrayList();
		String fileManagerPath = "";
		// If the configuration lookup fails, the root stays empty, so the target directory becomes
		// "/" followed by the relative folder.
		try {
			fileManagerPath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();
		} catch (SystemConfigException sce1) {
			sce1.printStackTrace();
		}

		try {
			List listFormFile = new ArrayList();

			// Null slots are dropped first, so the index i used in file names counts only the
			// non-null attachments.
			if (formFile != null) {
				for (int i = 0; i < formFile.length; i++) {
					if (formFile[i] != null) {
						listFormFile.add(formFile[i]);
					}
				}
			}

			if (formFile != null) {
				for (int i = 0, size = listFormFile.size(); i < size; i++) {
					FormFile file = (FormFile) listFormFile.get(i);

					// A slot with no file name, as from an empty file input, is skipped and
					// produces no metadata.
					if (file != null && file.getFileName() != null
							&& !file.getFileName().equals("")) {
						// Backslashes from Windows-style client paths are turned into slashes so
						// that the last "/" marks the start of the bare name.
						String fullFileName = file.getFileName().replaceAll(
								"\\\\", "/");

						// ah... We got a file. Get it's name without the path.
						// We assume there is no folder inside the uploaded
						// file.
						String fileName = fullFileName.substring(fullFileName
								.lastIndexOf("/") + 1, fullFileName.length());

						if (fileName != null && !fileName.equals("")) {
							String subFileName = "";
							// The extension keeps its dot and everything after the last dot. For
							// example, "C:\docs\plan.v2.xlsx" becomes "plan.v2.xlsx", then
							// ".xlsx", and is stored as "project<timestamp>0.xlsx".
							if (fileName.indexOf(".") != -1) {
								subFileName = fileName.substring(fileName
										.lastIndexOf("."));
							}
							fileName = "project" + timeStamp + i;
							// Files are grouped into a folder per change. changeID must be
							// numeric, or parseInt throws and the outer catch sends the request to
							// the error forward; "007" yields the folder "7".
							filePath = "文档管理/变更文档/" + "Change"
									+ "/" + Integer.parseInt(changeID);
							fileName += subFileName;
							try {
								if (formFile != null) {
									File finalFilePath = new File(
											fileManagerPath + "/" + filePath);
									if (!finalFilePath.exists())
										finalFilePath.mkdirs();
									finalFilePath = new File(fileManagerPath
											+ "/" + filePath + "/" + fileName);
									FileOutputStream out = null;
									InputStream in = null;
									try {
										out = new FileOutputStream(
												finalFilePath);
										in = file.getInputStream();
										// The stream is copied one byte at a time. The nested
										// finally closes the output even if closing the input
										// throws.
										int data = -1;
										while ((data = in.read()) != -1) {
											out.write(data);
										}
									} finally {
										try {
											if (in != null)
												in.close();
										} finally {
											if (out != null)
												out.close();
										}
									}
								}

							} catch (Exception ex) {
								ex.printStackTrace();
								// Rethrowing stops processing of the remaining attachments and
								// reaches the outer catch, so the command is never called.
								throw ex;
							}
							// Version and stage start at 0. The original client file name is kept
							// for display, and the URL is the path relative to the configured
							// root.
							vo = new FIleInfoVO();
							vo.setFilePath(filePath);
							 vo.setFileVersion(0);
							 vo.setOriginalFileName(fullFileName.substring(fullFileName
										 .lastIndexOf("/") + 1,
										 fullFileName.length()));
							vo.setStage(0);
							vo.setUploadTime(new Date());
							vo.setUploadUser(Integer.parseInt(userInfo
									.getUserID()));
							vo
									.setUrl("/"
											+ filePath
											+ "/"
											+ fileName);
							// The attachment is linked to the change through the wbsid field and
							// to the project through projectID, which must also be numeric.
							vo.setWbsid(Integer.parseInt(changeID));
							vo.setProjectid(Integer.parseInt(projectID));
							arrayList_fileInfoVO.add(vo);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage());
			return mapping.findForward("error");
		}
		
		// The list is empty, not null, when nothing was uploaded.
		hinputPara.put("fileInfoList", arrayList_fileInfoVO);
		hinputPara.put("fileinfoid", fileinfoids);
		
		hinputPara.put("quanxian", quanxian);
		hinputPara.put("variType", variType);
		
		
		// Characteristic values are collected from the request for the current user and saved with
		// the change by the same command.
		List characList = ObjectCharac.getCharacListFromRequest(request, userInfo);
		hinputPara.put("characList",characList);
		
		try{
			// A null response, a fail flag or an exception flag each sends the request to the
			// error forward with the command's message; only a response that clears all three
			// continues.
			CommandResponse commandResponse = tranUtil.doProcess(hinputPara, "insertChange", "changeService", userInfo);
			if(commandResponse == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else{
				if(commandResponse.getFailFlag()){
					request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				if(commandResponse.getIsException()){
					request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				Object obj =commandResponse.getData();
				    // These attributes let the next page return to the same list page, project and
				    // budget type.
				    request.setAttribute("currentPage",currentPage);
					request.setAttribute("projectID",projectID);
					request.setAttribute("budgetType",budgetType);
					// The command's message is shown only if no success message is already set and
					// the request carries no message parameter.
					if(request.getAttribute("successMessage")==null&&request.getParameter("message")==null){
						request.setAttribute("successMessage",commandResponse.getRetMsg());
					}
					// fromType and newadd must both be present, or equals throws. A newadd of "0"
					// selects the second branch in each case.
					if(fromType.equals("project")){
						if(!newAdd.equals("0")){
						String url = "getChangeVOAction.do?fromType=project&variType=0&projectID="+ projectID+ "&changeID="+changeID;
						 // The Struts upload wrapper is removed so that the dispatcher receives
						 // the underlying container request.
						 if (request instanceof MultipartRequestWrapper)
						 request = ((MultipartRequestWrapper) request).getRequest();
						request.getRequestDispatcher(url).forward(request, response);
						// Returning null tells Struts that the response has already been handled
						// by the forward.
						return null;
						}else{
							return mapping.findForward("success");
						}
					}else if(fromType.equals("request")){
						if(!newAdd.equals("0")){
				    		String that_url = "";
				    		// For the request and mywork sources, a non-zero newadd opens the
				    		// change view, while "0" opens the change menu; both set viewType to
				    		// "searchChange".
				    		String url = "getChangeVOAction.do?fromType=request&variType=0&changeID="+changeID;
				    		if (request instanceof MultipartRequestWrapper) 
							 request = ((MultipartRequestWrapper) request).getRequest();
							request.setAttribute("viewType","searchChange");
							request.getRequestDispatcher(url).forward(request, response);
				    		return null;
				    	}else{
				    		String that_url = "";
				    	    String url = "getChangeMenuAction.do?fromType=request&variType=0&changeID="+changeID;
				    		if (request instanceof MultipartRequestWrapper) 
							request = ((MultipartRequestWrapper) request).getRequest();
							request.setAttribute("viewType","searchChange");
							request.getRequestDispatcher(url).forward(request, response);
				    		return null;
						}
	                 }else if(fromType.equals("mywork")){
	                	 if(!newAdd.equals("0")){
	                		 String that_url = "";
	                		 // The mywork URLs also carry flowid and stepid, so the target action
	                		 // can link the change to its workflow step.
	                		 String url = "getChangeVOAction.do?fromType=mywork&variType=0&changeID="+changeID+"&flowid="+flowid+"&stepid="+stepid;
	                		 if (request instanceof MultipartRequestWrapper) 
	  						 request = ((MultipartRequestWrapper) request).getRequest();
	  						request.setAttribute("viewType","searchChange");//来自于我的任务
	  						request.getRequestDispatcher(url).forward(request, response);
	                		 return null;
	       	        	}else{
	       	        		String that_url = "";
	 	                    String url = "getChangeMenuAction.do?fromType=mywork&variType=0&changeID="+changeID+"&flowid="+flowid+"&stepid="+stepid;
	 	                    if (request instanceof MultipartRequestWrapper) 
	 						request = ((MultipartRequestWrapper) request).getRequest();
	 						request.setAttribute("viewType","searchChange");//来自于我的任务
	 						request.getRequestDispatcher(url).forward(request, response);
	 	                    return null;
	                	}
	                 }
					
					// Any other fromType value ends at the summary mapping.
					return mapping.findForward("summarysuccess");
				}
		}catch(CommandException commandEx){
			request.setAttribute("errorMessage", "未知的错误信息!"	+ commandEx.getMessage());
			return mapping.findForward("error");
		} catch (IOException ce) {
			request.setAttribute("errorMessage", "调用异常信息!" + ce);
			return mapping.findForward("error");
		}catch (ServletException ce) {
			request.setAttribute("errorMessage", "调用异常信息!" + ce);
			return mapping.findForward("error");
		}

	}

}
