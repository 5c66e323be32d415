/*
 * Saves a change record submitted from a multipart form as a Struts action. execute copies the
 * request parameters into a ChangeVO and writes each uploaded file under a per-change folder of
 * the configured file store, checking every path with isWithin. It then passes the VO, the file
 * metadata and extra values in one map to the "insertChange" command of "changeService" through
 * TranUtil. On success it forwards to a view or menu action, or returns a mapped forward,
 * depending on fromType and newadd; a failure at any stage sets errorMessage and returns the
 * "error" forward.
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

public class InsertChange2Action extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The session must already hold a "userInfo" whose user ID parses as an int, because it
		// becomes modifyPerson here and uploadUser on each file record.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		DateUtil dt = new DateUtil();
		String sysdate = dt.getTimeNow(new Date());

		int modifyPerson = Integer.parseInt(userInfo.getUserID());
		TranUtil tutil = new TranUtil();
		// Collects everything the service needs under fixed keys: "vo", "fileInfoList",
		// "fileinfoid", "quanxian", "variType" and "characList".
		HashMap hm = new HashMap();
		String newadd = request.getParameter("newadd");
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
		String principal = request.getParameter("principal"); // 变更负责人
		String severity = request.getParameter("severity");
		String evaluation = request.getParameter("evaluation");
		String remark = request.getParameter("remark");
		String changeID = request.getParameter("changeID");
		String currentPage = request.getParameter("currentPage");
		String reqstartdate = request.getParameter("reqstartdate");
		String reqenddate = request.getParameter("reqenddate");
		String fromType = request.getParameter("fromType");
		String budgetType = request.getParameter("budgetType");
		String Url = request.getParameter("pageUrl");
		String quanxian = request.getParameter("quanxian");
		String variType = request.getParameter("variType");
		String owner = request.getParameter("owner");
		String deptID = request.getParameter("departmentID"); // 部门ID

		ChangeVO vo = new ChangeVO();
		vo.setChangeName(changeName);
		vo.setChangeNumber(changeNumber);
		vo.setImportChange(CommonUtilFunction.parseInt(importChange));
		vo.setChangeReason(CommonUtilFunction.parseInt(changeReason));
		vo.setChangeStatus(CommonUtilFunction.parseInt(changeStatus));
		vo.setImprovement(improvement);
		vo.setProjectID(CommonUtilFunction.parseInt(projectID));
		vo.setModifyDate(sysdate);
		vo.setModifyPerson(modifyPerson);
		vo.setActualWorkLoad(CommonUtilFunction.parseFloat(actualWorkLoad));
		vo.setPlanWorkLoad(CommonUtilFunction.parseFloat(planWorkLoad));
		vo.setIdentifyDate(identifydate);
		vo.setIdentifyPerson(CommonUtilFunction.parseInt(identifyperson));

		vo.setChangeType(CommonUtilFunction.parseInt(changetype));
		vo.setDescription(description);
		// An absent or empty phase is stored as 0; only a non-empty value is handed to the parser.
		// Severity and priority below follow the same rule.
		if ((changephase == null) || (changephase.equals("")))
			vo.setChangphase(0);
		else
			vo.setChangphase(CommonUtilFunction.parseInt(changephase));
		vo.setCompletedate(completedate);
		vo.setFunctioncode(functioncode);

		vo.setPlanstartdate(planstartdate);
		vo.setPlanenddate(planenddate);
		vo.setActualstartdate(actualstartdate);
		vo.setActualenddate(actualenddate);
		vo.setReqstartdate(reqstartdate);
		vo.setReqenddate(reqenddate);

		vo.setActualcost(CommonUtilFunction.parseDouble(actualcost));
		vo.setPrincipalId(CommonUtilFunction.parseInt(principal));
		vo.setEvaluation(evaluation);
		// A missing remark is stored as an empty string rather than null.
		vo.setRemark((remark == null) ? "" : remark);
		vo.setChangeID(CommonUtilFunction.parseInt(changeID));
		vo.setDepartmentID(CommonUtilFunction.parseInt(deptID));

		// If the parameter is absent, Spring's getStringParameter returns the default "0". The
		// same applies to initialreq and grp.
		vo.setFuncpnum(RequestUtils.getStringParameter(request, "funcpnum", "0")); // 功能点数
		vo.setInitialreq(RequestUtils.getStringParameter(request, "initialreq",
				"0")); // 初始要求
		vo.setGrp(RequestUtils.getStringParameter(request, "grp", "0")); // GRPPRQ号

		if ((severity == null) || (severity.equals("")))
			vo.setSeverity(0);
		else
			vo.setSeverity(CommonUtilFunction.parseInt(severity));

		if ((changepriority == null) || (changepriority.equals("")))
			vo.setChangepriority(0);
		else
			vo.setChangepriority(CommonUtilFunction.parseInt(changepriority));

		// A work time is set only when both its dates are non-empty. The day count from
		// DateUtil.getDays is negated and one is added, so a getDays result of -4 gives 5. If a
		// date cannot be parsed, the trace is printed and that work time stays unset.
		try {
			if (!planstartdate.equals("") && !planenddate.equals(""))
				vo.setPlanWorkTime((-1) * DateUtil.getDays(planstartdate,
						planenddate) + 1);
			if (!actualstartdate.equals("") && !actualenddate.equals(""))
				vo.setActualWorkTime((-1) * DateUtil.getDays(actualstartdate,
						actualenddate) + 1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// variType must parse as an integer. A value of "1" or anything above 5 replaces the
		// principal with the newprincipal parameter, so "7" takes newprincipal while "4" keeps
		// principal.
		if (variType.equals("1") || Integer.parseInt(variType) > 5) {
			vo.setPrincipalId(CommonUtilFunction.parseInt(request
					.getParameter("newprincipal")));
		}
		// Only variType "3" takes the owner from newowner; every other value uses the owner
		// parameter.
		if (variType.equals("3")) {
			vo.setOwner(CommonUtilFunction.parseInt(request
					.getParameter("newowner")));
		} else {
			vo.setOwner(CommonUtilFunction.parseInt(owner));
		}

		hm.put("vo", vo);

		// The form must be an UploadFileArrayForm. Its file array may contain null slots, which
		// are dropped below, so the index i in the upload loop counts only real entries.
		FormFile[] fileindex = ((UploadFileArrayForm) form).getFileTemp();
		WebUtil webUtil = new WebUtil();
		Date currentTime = new Date();
		// Builds a name stem from the current time in milliseconds followed by a random number
		// below 10000.
		String projectindex = currentTime.getTime() + "";
		String randnum = webUtil.getRandom(10000) + "";
		String classid = "";
		projectindex = projectindex + randnum;
		try {
			String[] fileinfoid = request.getParameterValues("fileinfoid");
			String response1 = null;

			ArrayList fileInfoList = new ArrayList();
			String fileManagerPath = "";
			// If the store path cannot be read from configuration, the trace is printed and the
			// path stays empty, so the directories below resolve from "/".
			try {
				fileManagerPath = Environment.getInstance().getParameter(
						"FileManagerPath").getValue();
			} catch (SystemConfigException e1) {
				e1.printStackTrace();
			}
			try {
				/* 上载多个文件开始 */
				List<FormFile> fileArray = new ArrayList<FormFile>();
				if (fileindex != null) {
					for (int i = 0; i < fileindex.length; i++) {
						if (fileindex[i] != null) {
							fileArray.add(fileindex[i]);
						}
					}
				}

				if (fileindex != null) {
					for (int i = 0; i <= fileArray.size() - 1; i++) {
						FormFile formfile = fileArray.get(i);
						// Skips entries whose file name is null or empty, such as file inputs the
						// user left blank.
						if ((formfile != null)
								&& (formfile.getFileName() != null)
								&& !formfile.getFileName().equals("")) {
							// 上载文件开始
							String originalFileName = formfile.getFileName();
							// Backslashes become slashes so the next step can cut off any
							// client-side folder. For example "C:\docs\a.txt" becomes
							// "C:/docs/a.txt" and then "a.txt". The file is stored under this bare
							// original name.
							originalFileName = originalFileName.replaceAll(
									"\\\\", "/");// 出现\\会导致文件地址处理的不正确
							originalFileName = originalFileName
									.substring(
											originalFileName.lastIndexOf("/") + 1,
											originalFileName.length());

							// A name that ended in a slash is empty after the cut and is skipped
							// without writing anything.
							if (!(originalFileName == null
									|| originalFileName == "" || originalFileName
									.equals(""))) {
								// 根据上载文件字符串获取文件名
								String fileName = "";
								String tName = "";
								if (originalFileName.indexOf(".") != -1) {
									tName = originalFileName
											.substring(originalFileName
													.lastIndexOf("."));
									fileName = "project" + projectindex + i
											+ "" + tName;

								}

								// 在如下文件路径上载文件

								classid = "文档管理/变更文档/Change/" + changeID;

								String str = fileName;
								// 上载文件的真实路径
								String saveFilePath = classid;

								// 建立文件输入流对象，读取文件内容到服务器端
								InputStream stream;
								try {
									if (!(fileindex == null)) {
										File baseDir = new File(fileManagerPath
												+ "/");
										File dirPath = new File(fileManagerPath
												+ "/" + saveFilePath);
										// changeID comes from the request, so the target folder is
										// checked against the store root before mkdirs can create
										// anything.
										if (!isWithin(baseDir, dirPath)) {
											throw new IOException(
													"Invalid upload path: "
															+ saveFilePath);
										}
										// 如果目录不存在，需要建立
										if (!dirPath.exists()) {
											dirPath.mkdirs();
										}
										StringBuffer logFilePath = new StringBuffer(
												fileManagerPath);
										logFilePath.append("/");
										logFilePath.append(saveFilePath);
										logFilePath.append("/");
										logFilePath.append(originalFileName);
										File outFile = new File(logFilePath
												.toString());
										// The full output path is checked again, this time
										// including the uploaded name.
										if (!isWithin(baseDir, outFile)) {
											throw new IOException(
													"Invalid upload path: "
															+ originalFileName);
										}
										FileOutputStream outStream = new FileOutputStream(
												outFile);
										// The nested finally blocks close the input stream and
										// then the output file, whether the copy succeeds or
										// fails.
										try {
											stream = formfile.getInputStream();
											try {
												// 建立一个上传文件的输出流
												int c = 0;
												while ((c = stream.read()) != -1) {
													outStream.write(c);
												}
											} finally {
												stream.close();
											}
										} finally {
											outStream.close();
										}
									}
								} catch (Exception e4) {
									e4.printStackTrace();
									throw e4;
								}
								// The record holds the folder path relative to the store and a URL
								// of the form "/folder/name", with version and stage set to 0.
								// changeID and projectID must parse as ints here; if they do not,
								// the outer catch routes to the error page.
								FIleInfoVO fivo = new FIleInfoVO();
								fivo.setFilePath(classid);
								fivo.setFileVersion(0);
								fivo.setOriginalFileName(originalFileName);
								fivo.setStage(0);
								fivo.setUploadTime(new Date());
								fivo.setUploadUser(Integer.parseInt(userInfo
										.getUserID()));
								fivo.setUrl("/" + classid + "/"
										+ originalFileName);
								fivo.setWbsid(Integer.parseInt(changeID));
								fivo.setProjectid(Integer.parseInt(projectID));
								fileInfoList.add(fivo);
							}
						}
					}
				}

			} catch (Exception e2) {
				e2.printStackTrace();
				request.setAttribute("errorMessage", "未知的错误信息!"
						+ e2.getMessage());
				return mapping.findForward("error");
			}

			hm.put("fileInfoList", fileInfoList);
			// The existing fileinfoid values are passed through unchanged alongside the list of
			// newly uploaded files.
			hm.put("fileinfoid", fileinfoid);
			hm.put("quanxian", quanxian);
			hm.put("variType", variType);

			// Characteristic values are gathered from the request for the current user and sent
			// with the change.
			List cList = ObjectCharac.getCharacListFromRequest(request,
					userInfo);
			hm.put("characList", cList);

			// doProcess can throw CommandException, which is handled by the outermost catch.
			CommandResponse resp = tutil.doProcess(hm, "insertChange",
					"changeService", userInfo);
			// The checks run in order: no response, then fail flag, then exception flag. Only a
			// response that passes all three is treated as success.
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = resp.getData();
				request.setAttribute("currentPage", currentPage);
				request.setAttribute("projectID", projectID);
				request.setAttribute("budgetType", budgetType);
				// The service message is shown only when neither a successMessage attribute nor a
				// "message" parameter is already present.
				if (request.getAttribute("successMessage") == null
						&& request.getParameter("message") == null)
					request.setAttribute("successMessage", resp.getRetMsg());
				String urlsting1 = "";
				// fromType must be non-null here. "project", "request" and "mywork" each choose
				// between the detail action (newadd not "0") and a default target (newadd "0");
				// any other value returns "summarysuccess".
				if (fromType.equals("project")) {
					if (!newadd.equals("0")) {
						urlsting1 = "getChangeVOAction.do?fromType=project&variType=0&projectID="
								+ projectID + "&changeID=" + changeID;
						// The forward is made with the unwrapped servlet request.
						if (request instanceof MultipartRequestWrapper)
							request = ((MultipartRequestWrapper) request)
									.getRequest(); // 转为内部request
						request.getRequestDispatcher(urlsting1).forward(request,
								response);
						// Returning null tells Struts the response has already been produced by
						// the forward.
						return null;
					} else {
						// For a project with newadd "0", the configured "success" forward is used
						// instead of a dispatcher forward.
						return mapping.findForward("success");
					}
				} else if (fromType.equals("request")) {
					if (!newadd.equals("0")) {
						urlsting1 = "getChangeVOAction.do?fromType=request&variType=0&changeID="
								+ changeID;
						if (request instanceof MultipartRequestWrapper)
							request = ((MultipartRequestWrapper) request)
									.getRequest(); // 转为内部request
						request.setAttribute("viewType", "searchChange");
						request.getRequestDispatcher(urlsting1).forward(request,
								response);
						return null;
					} else {

						// For newadd "0", the menu action is used instead of the detail action,
						// with the same viewType marker.
						urlsting1 = "getChangeMenuAction.do?fromType=request&variType=0&changeID="
								+ changeID;
						if (request instanceof MultipartRequestWrapper)
							request = ((MultipartRequestWrapper) request)
									.getRequest(); // 转为内部request
						request.setAttribute("viewType", "searchChange");
						request.getRequestDispatcher(urlsting1).forward(request,
								response);
						return null;
					}
				} else if (fromType.equals("mywork")) {
					if (!newadd.equals("0")) {
						// The mywork variant also carries flowid and stepid so the target action
						// can return to the same workflow step.
						urlsting1 = "getChangeVOAction.do?fromType=mywork&variType=0&changeID="
								+ changeID + "&flowid=" + flowid + "&stepid="
								+ stepid;
						if (request instanceof MultipartRequestWrapper)
							request = ((MultipartRequestWrapper) request)
									.getRequest(); // 转为内部request
						request.setAttribute("viewType", "searchChange");
						request.getRequestDispatcher(urlsting1).forward(request,
								response);
						return null;
					}
					// Reached only when newadd is "0", because the branch above always returns.
					urlsting1 = "getChangeMenuAction.do?fromType=mywork&variType=0&changeID="
							+ changeID + "&flowid=" + flowid + "&stepid="
							+ stepid;
					if (request instanceof MultipartRequestWrapper)
						request = ((MultipartRequestWrapper) request)
								.getRequest(); // 转为内部request
					request.setAttribute("viewType", "searchChange");
					request.getRequestDispatcher(urlsting1).forward(request,
							response);
					return null;
				} else {
					return mapping.findForward("summarysuccess");
				}

			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		} catch (IOException ioe) {
			request.setAttribute("errorMessage", "调用异常信息!" + ioe);
			return mapping.findForward("error");
		} catch (ServletException se) {
			request.setAttribute("errorMessage", "调用异常信息!" + se);
			return mapping.findForward("error");
		}

	}

	/**
	 * Resolves both paths canonically, which removes ".." parts and links, then walks up the
	 * target's parents looking for the base. It returns true when the target is the base or lies
	 * below it. For example, with base /data, the target /data/x/../../etc resolves to /etc; its
	 * parents /etc and / never equal /data, so the result is false.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		File canonicalBase = base.getCanonicalFile();
		for (File f = target.getCanonicalFile(); f != null; f = f
				.getParentFile()) {
			if (f.equals(canonicalBase)) {
				return true;
			}
		}
		return false;
	}
}
