/*
 * Creates a change record from a submitted form: request parameters are copied into a ChangeVO and
 * a parameter map, uploaded attachments are written under the configured file-manager directory,
 * and the map goes to the "insertTsChange" command of "changeTsService" through TranUtil.
 * Attachments are written to disk before the command runs. The outcome is a forward to "success"
 * or "error", or, when a posted "stepid" is not "0", a script written straight to the response
 * that loads a workflow page in a parent frame. isWithin checks each target file path against the
 * change document directory before any bytes are written.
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
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.springframework.web.bind.RequestUtils;

/**
 * Holds no fields; all per-request state lives in locals of execute.
 */
public class InsertTsChangeAction extends Action {
	/**
	 * Returns null when it has written the response itself in the workflow branch; every other
	 * path returns a forward from mapping. Expects a "userInfo" session attribute whose user ID
	 * parses as an int.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		DateUtil dateUtil = new DateUtil();
		// Stored on the VO as the modify date, together with the current user's numeric id as the
		// modify person.
		String now = dateUtil.getTimeNow(new Date());// 获取当前时间

		int now1 = Integer.parseInt(userInfo.getUserID());

		TranUtil tranUtil = new TranUtil();
		Map parm = new HashMap();

		String flowid = request.getParameter("flowid");
		String[] stepid = request.getParameterValues("ustepid");
		String[] productpm = request.getParameterValues("productpm");

		// Missing arrays are replaced with {"0"} so the command always receives a non-null array,
		// "0" standing for no step or no user.
		if (stepid == null) {
			stepid = new String[] { "0" };
		}

		if (productpm == null) {
			productpm = new String[] { "0" };
		}

		parm.put("zx", request.getParameter("zx"));
		parm.put("stepid", stepid);
		parm.put("processUserID", productpm);
		parm.put("flowid", flowid);
		parm.put("userID", userInfo.getUserID());

		String[] usTemps = request.getParameterValues("stepsID");
		Map stepUserInfo = new HashMap();

		// Builds a step-id to user-id map: with stepsID=3 and productpm3=17 the entry is
		// "3"->"17"; a missing productpmN parameter maps to "0".
		if (usTemps != null) {
			for (int i = 0; i < usTemps.length; i++) {
				String submittedProductPM = request
						.getParameter("productpm" + usTemps[i]);

				if (submittedProductPM == null) {
					submittedProductPM = "0";
				}

				stepUserInfo.put(usTemps[i], submittedProductPM);
			}
		}

		parm.put("stepuser", stepUserInfo);
		// This raw "stepid" value later decides whether the action answers with a workflow script
		// or a normal forward.
		String stepidTemp = request.getParameter("stepid");
		parm.put("fsstepid", stepidTemp);

		/*---------------------------------------jsp获得参数 开始-------------------------------------*/
		String changeNumber = request.getParameter("changeNumber");
		String changeName = request.getParameter("changeName");
		String importChange = request.getParameter("importChange");
		String changeReason = request.getParameter("changeReason");
		String changeStatus = request.getParameter("changeStatus");
		String improvement = request.getParameter("improvement");
		String planWorkLoad = request.getParameter("planWorkLoad");
		String projectID = request.getParameter("projectID");
		String actualWorkLoad = request.getParameter("actualWorkLoad");
		String identifyDate = request.getParameter("identifydate");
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
		String principalID = request.getParameter("principal");
		String severity = request.getParameter("severity");
		String evaluation = request.getParameter("evaluation");
		String remark = request.getParameter("remark");
		String changeID = request.getParameter("changeID");
		request.getParameter("currentPage");
		String reqstartdate = request.getParameter("reqstartdate");
		String reqenddate = request.getParameter("reqenddate");
		String budgetType = request.getParameter("budgetType");
		String quanxian = request.getParameter("quanxian");
		String owner = request.getParameter("owner");
		String departmentID = request.getParameter("departmentID");

		/*---------------------------------------jsp获得参数 结束-------------------------------------*/
		ChangeVO vo = new ChangeVO();

		// Numeric fields go through CommonUtilFunction parsing, while the date fields are kept as
		// the submitted strings.
		vo.setOwner(CommonUtilFunction.parseInt(owner));
		vo.setChangeName(changeName);
		vo.setChangeNumber(changeNumber);
		vo.setImportChange(CommonUtilFunction.parseInt(importChange));
		vo.setChangeReason(CommonUtilFunction.parseInt(changeReason));
		vo.setChangeStatus(CommonUtilFunction.parseInt(changeStatus));
		vo.setImprovement(improvement);
		vo.setProjectID(CommonUtilFunction.parseInt(projectID));
		vo.setModifyDate(now);
		vo.setModifyPerson(now1);
		vo.setActualWorkLoad(CommonUtilFunction.parseFloat(actualWorkLoad));
		vo.setPlanWorkLoad(CommonUtilFunction.parseFloat(planWorkLoad));

		vo.setIdentifyDate(identifyDate);
		vo.setIdentifyPerson(CommonUtilFunction.parseInt(identifyperson));
		vo.setChangeType(CommonUtilFunction.parseInt(changetype));
		vo.setDescription(description);
		// An empty or missing phase is stored as 0; severity and priority below follow the same
		// rule.
		if ((changephase != null) && !changephase.equals("")) {
			vo.setChangphase(CommonUtilFunction.parseInt(changephase));
		} else {
			vo.setChangphase(0);
		}

		vo.setCompletedate(completedate);
		vo.setFunctioncode(functioncode);
		vo.setPlanstartdate(planstartdate);
		vo.setPlanenddate(planenddate);
		vo.setActualstartdate(actualstartdate);
		vo.setActualenddate(actualenddate);
		vo.setReqstartdate(reqstartdate);
		vo.setReqenddate(reqenddate);
		vo.setActualcost(CommonUtilFunction.parseDouble(actualcost));
		vo.setPrincipalId(CommonUtilFunction.parseInt(principalID));
		vo.setEvaluation(evaluation);
		// A missing remark is stored as an empty string rather than null.
		vo.setRemark((remark == null) ? "" : remark);
		vo.setChangeID(CommonUtilFunction.parseInt(changeID));
		vo.setDepartmentID(CommonUtilFunction.parseInt(departmentID));
		// Spring's RequestUtils returns the default "0" when the parameter is absent.
		vo.setFuncpnum(RequestUtils.getStringParameter(request, "funcpnum", "0"));
		vo.setInitialreq(RequestUtils.getStringParameter(request, "initialreq", "0"));
		vo.setGrp(RequestUtils.getStringParameter(request, "grp", "0"));
		if ((severity != null) && !severity.equals("")) {
			vo.setSeverity(CommonUtilFunction.parseInt(severity));
		} else {
			vo.setSeverity(0);
		}

		if ((changepriority != null) && !changepriority.equals("")) {
			vo.setChangepriority(CommonUtilFunction.parseInt(changepriority));
		} else {
			vo.setChangepriority(0);
		}

		try {
			// The stored value is 1 minus getDays(start, end); if getDays yields -4, the work time
			// becomes 5. Either pair is skipped when one of its dates is empty.
			if (!planstartdate.equals("") && !planenddate.equals("")) {
				vo
						.setPlanWorkTime(((-1) * dateUtil.getDays(
								planstartdate, planenddate)) + 1);
			}

			if (!actualstartdate.equals("") && !actualenddate.equals("")) {
				vo
						.setActualWorkTime(((-1) * dateUtil.getDays(
								actualstartdate, actualenddate)) + 1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		parm.put("vo", vo);

		//---------------------------------------------------
		// 上传附件
		//---------------------------------------------------
		UploadFileArrayForm uploadFileForm = (UploadFileArrayForm) form;
		// The Struts form must be an UploadFileArrayForm, or the cast fails.
		FormFile[] fileTemp = uploadFileForm.getFileTemp();

		WebUtil wu = new WebUtil();
		String usrFileTag = String.valueOf((new Date()).getTime())
				+ wu.getRandom(10000);
		String[] fileInfoIDs = request.getParameterValues("fileinfoid");
		List fileInfoVos = new ArrayList();
		// Stays empty when the FileManagerPath lookup throws; the trace is printed and processing
		// continues.
		String serverpath = "";

		try {
			serverpath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}

		try {
			// 建立文件上传列表，将所有合法文件提入列表
			List fileList = new ArrayList();

			// Only non-null entries are kept, so the index i below counts positions in fileList,
			// not in fileTemp.
			if (fileTemp != null) {
				for (int i = 0; i < fileTemp.length; i++)
				{
					if (fileTemp[i] != null) {
						fileList.add(fileTemp[i]);
					}
				}
			}

			if (fileTemp != null) {
				for (int i = 0; i < fileList.size(); i++) {
					FormFile formFile = (FormFile) fileList.get(i);

					if ((formFile != null) && (formFile.getFileName() != null)
							&& !formFile.getFileName().equals("")) {
						// Backslashes become slashes and only the text after the last slash is
						// kept, so "C:\docs\a.txt" becomes "a.txt".
						String file_path = formFile.getFileName().replaceAll(
								"\\\\", "/");
						String file_name = file_path.substring(file_path
								.lastIndexOf("/") + 1, file_path.length());

						if ((file_name != null) && !file_name.equals("")) {
							String fileType = "";

							if (file_name.indexOf(".") != -1) {
								fileType = file_name.substring(file_name
										.lastIndexOf("."));
							}

							String fileName = "project" + usrFileTag + i;
							// Every attachment of one change shares this relative directory, which
							// is also stored on the file record as its path and URL prefix.
							String realFileName = "文档管理/变更文档/Change/" + changeID;

							fileName += fileType;

							File baseDir = new File(serverpath
									+ "/文档管理/变更文档/Change");
							File targetFile = new File(serverpath + "/"
									+ realFileName + "/" + file_name);
							// A name that resolves outside the change directory throws here; the
							// outer catch turns that into the "error" forward and skips all
							// remaining uploads.
							if (!isWithin(baseDir, targetFile)) {
								throw new IOException("Invalid upload path: "
										+ realFileName + "/" + file_name);
							}

							// Write failures are only printed, so the file record below is still
							// added to the list.
							try {
								if (fileTemp != null) {
									File dirPath = new File(serverpath + "/"
											+ realFileName);
									if (!dirPath.exists()) {
										dirPath.mkdirs();
									}
									File file = new File(serverpath + "/" + realFileName
											+ "/" + file_name);
									// Copies the upload one byte at a time into the target file,
									// replacing any existing file of that name.
									FileOutputStream fos = new FileOutputStream(file);
									InputStream inputstream = formFile
											.getInputStream();
									int i3;

									while ((i3 = inputstream.read()) != -1) {
										fos.write(i3);
									}

									inputstream.close();
									fos.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Each record gets version 0 and stage 0; changeID and projectID go
							// through Integer.parseInt, and a NumberFormatException reaches the
							// outer catch and the "error" forward.
							FIleInfoVO vo2 = new FIleInfoVO();
							vo2.setFilePath(realFileName);
							vo2.setFileVersion(0);
							vo2.setOriginalFileName(file_name);
							vo2.setStage(0);
							vo2.setUploadTime(new Date());
							vo2.setUploadUser(Integer.parseInt(userInfo
									.getUserID()));
							vo2.setUrl("/" + realFileName + "/" + file_name);

							vo2.setWbsid(Integer.parseInt(changeID));
							vo2.setProjectid(Integer.parseInt(projectID));
							fileInfoVos.add(vo2);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

		// These keys, together with the ones set earlier, form the whole input of the
		// insertTsChange command.
		parm.put("fileInfoList", fileInfoVos);
		parm.put("fileinfoid", fileInfoIDs);
		parm.put("quanxian", quanxian);
		parm
				.put("characList", ObjectCharac
						.getCharacListFromRequest(request, userInfo));
		// 上传附件结束

		CommandResponse res = null;

		try {
			res = tranUtil.doProcess(parm, "insertTsChange", "changeTsService",
					userInfo);

			// A null response, a fail flag and an exception flag are checked in that order, each
			// giving the "error" forward with its own message prefix.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");

				return mapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());

				return mapping.findForward("error");
			} 
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());

				return mapping.findForward("error");
			} 
			res.getData();

			request.setAttribute("projectID", projectID);
			request.setAttribute("budgetType", budgetType);

			// The command's message is shown only when no success message is set yet and no
			// "message" parameter was posted.
			if ((request.getAttribute("successMessage") == null)
					&& (request.getParameter("message") == null)) {
				request.setAttribute("successMessage", res.getRetMsg());
			}
			// For a workflow step the response body is two script tags calling parentRef in the
			// grandparent and parent frames, each in try/catch so a frame without that function is
			// ignored; objecttype 11 identifies the object kind passed to the workflow page.
			if (!stepidTemp.equals("0")) {
				// 构造jsp的URL
				ServletOutputStream out = null;

				try {
					out = response.getOutputStream();
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				try {
					String url = "/project/system/flow/appendWorkFlowAction.do"
							+ "?flowid=" + flowid;

					url = url + "&stepid=" + stepidTemp;

					url = url + "&objectID=" + vo.getChangeID();
					url = url + "&objecttype=11";

					String listURL = "/project/system/flow/getWorkFlowsListAction.do?";
					listURL = listURL + "objectID=" + vo.getChangeID();
					listURL = listURL + "&objecttype=11";

					out.println("<script>try{parent.parent.parentRef('" + url
							+ "','');}catch(e){}</script>");
					out.println("<script>try{parent.parentRef('" + url
							+ "','');}catch(e){}</script>");
				} catch (IOException e1) {
					e1.printStackTrace();

					return null;
				} finally {
					out.close();
				}

				// Returning null tells Struts the response has already been written, so no forward
				// is processed.
				return null;
			} else {
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("");
		}
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." segments, so "Change/5/../../x" is
	 * rejected. The trailing separator keeps a base of ".../Change" from accepting
	 * ".../ChangeOld/a.txt"; a target equal to the base itself also returns false.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
}
