/*
 * Handles a workflow approval submission. It reads the approval identifiers, remark and chosen
 * users from the request, writes each uploaded file under the configured file-manager root, and
 * builds a file-info record for it. Those values, plus name/value pairs parsed from an encoded
 * form string, go into one map sent to the "execapprovalproc" command of the workflow management
 * service. Every failure (config lookup, file write, parsing, or a failed or exceptional command
 * response) sets errorMessage and forwards to "error"; otherwise it forwards to "success".
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ExecApprovalProcAction extends Action {

	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The session must hold userInfo, since its userID is later parsed as the uploader of
		// every file record.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		UploadFileArrayForm fileForm = (UploadFileArrayForm) form;
		FormFile[] files = fileForm.getFileTemp();
		String objectID = request.getParameter("objectID");
		String processID = request.getParameter("processID");
		String typeID = request.getParameter("typeID");
		String flowType = request.getParameter("flowType");
		String remark = request.getParameter("remark");
		if (remark != null) {
			// Straight quote, ampersand and double quote are swapped for full-width or typographic
			// lookalikes; the indexOf test only skips the three replaceAll passes when none occur.
			if (remark.indexOf("'") >= 0 || remark.indexOf("&") >= 0
					|| remark.indexOf("\"") >= 0) {
				remark = remark.replaceAll("'", "’");
				remark = remark.replaceAll("&", "＆");
				remark = remark.replaceAll("\"", "“");
			}
		}
		ArrayList userList = new ArrayList();
		String[] userIDs = request.getParameterValues("userID");
		// Each userID value is parsed as an Integer; these parses and the Long/Integer ones below
		// sit outside any try, so bad input throws out of execute.
		for (int i = 0; i < userIDs.length; i++) {
			String userID = userIDs[i];
			userList.add(new Integer(userID));
		}
		String cmdName = "execapprovalproc";
		HashMap dataMap = new HashMap();
		dataMap.put("objectID", new Long(objectID));
		dataMap.put("typeID", new Long(typeID));
		dataMap.put("processid", new Integer(processID));
		dataMap.put("flowtype", new Integer(flowType));
		dataMap.put("remark", remark);
		dataMap.put("userlist", userList);

		String applyType = request.getParameter("applyType");
		String pjType = request.getParameter("pjType");

		// The literal text "null" counts as absent, so later equals checks and parseInt guards see
		// "" instead.
		if (applyType == null || applyType.equals("null")) {
			applyType = "";
		}

		if (pjType == null || pjType.equals("null")) {
			pjType = "";
		}

		WebUtil webUtil = new WebUtil();

		// The timestamp and random number are joined as text: now 1234 and random 56 give
		// "123456", later used in system file names.
		long now = new Date().getTime();
		int random = webUtil.getRandom(10000);
		String nowFileName = now + "";
		nowFileName += "" + random;

		String[] fileName = request.getParameterValues("fileValue");

		String path = null;
		List fileList = new ArrayList();

		String uploadPath = "";
		try {
			// The upload root comes from the FileManagerPath setting; if the lookup fails, no file
			// is touched before the error forward.
			uploadPath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();
		} catch (SystemConfigException e) {

			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		try {
			// Null entries are dropped, so position i counts only non-null files, and fileName[i]
			// is read by that same position.
			List tempList = new ArrayList();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null) {
						tempList.add(files[i]);
					}
				}
			}
			if (files != null) {
				for (int i = 0; i < tempList.size(); i++) {
					FormFile tepfile = (FormFile) tempList.get(i);
					if (tepfile != null) {
						if (fileName[i] != null && !fileName.equals("")) {
							// Backslashes become slashes and everything up to the last slash is
							// cut, so "C:\docs\a.pdf" yields "a.pdf".
							String fileOldName = fileName[i].replaceAll(
									"\\\\", "/");
							fileOldName = fileOldName.substring(fileOldName
									.lastIndexOf("/") + 1, fileOldName.length());

							if (fileOldName != null && !fileOldName.equals("")) {
								String filePath = "文档管理/流程文档/";
								String houZhui = "";
								// The suffix starts at the last dot and keeps it: "a.tar.gz" gives
								// ".gz"; with no dot it stays empty.
								if (fileOldName.indexOf(".") != -1) {
									houZhui = fileOldName.substring(fileOldName
											.lastIndexOf("."));
								}

								String SystemFileName = "";
								// Only pjType "0" or "1" gives a system name of "project" +
								// nowFileName + i and a per-object folder; typeID 3 and objectID
								// 17 give ".../3Object17". Otherwise the system name is just the
								// suffix.
								if (pjType.equals("0") || pjType.equals("1")) {
									SystemFileName = "project" + nowFileName + i;
									filePath = "文档管理/流程文档/" + typeID + "Object"
											+ objectID;
								}
								SystemFileName = SystemFileName + houZhui;
								try {

									if (files != null) {
										// 获得文件路径
										File uploadPathTemp = new File(
												uploadPath + "/" + filePath);
										// mkdirs creates every missing folder in the chain.
										if (!uploadPathTemp.exists()) {
											uploadPathTemp.mkdirs();
										}
										// The bytes are written under the original file name
										// inside uploadPath/filePath.
										File newFile = new File(uploadPath
												+ "/" + filePath + "/"
												+ fileOldName);
										FileOutputStream fos = new FileOutputStream(
												newFile);
										InputStream stream = null;
										try {
											stream = tepfile
													.getInputStream();
											int bytesRead = 0;
											while ((bytesRead = stream.read()) != -1) {
												fos.write(bytesRead);
											}
										} finally {
											// The finally block closes both streams even when
											// reading fails partway.
											if (stream != null) {
												stream.close();
											}
											fos.close();
										}
									}
								} catch (Exception e) {
									// Files written earlier in the loop stay on disk when a later
									// write fails.
									e.printStackTrace();
									request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
									return mapping.findForward("error");
								}
								// 文件放到本地磁盘后 存数据库
								FIleInfoVO vo = new FIleInfoVO();

								// Category and type are set only when their parameters are
								// non-empty; a non-numeric value throws NumberFormatException,
								// caught by the outer catch.
								if (!applyType.equals("")) {
									vo.setCategoryID(Integer
											.parseInt(applyType));
								}
								vo.setFilePath(filePath);
								vo.setFileVersion(0);// 版本
								vo.setOriginalFileName(fileOldName);// 源文件名
								vo.setStage(0);// 阶段
								vo.setSystemFileName(SystemFileName);// 文件在系统中的名字
								if (!pjType.equals("")) {
									vo.setType(Integer.parseInt(pjType));// 文件来源
								}
								vo.setUploadTime(new Date());
								vo.setUploadUser(Integer.parseInt(userInfo
										.getUserID()));
								// The record's URL is built from filePath and SystemFileName.
								vo.setUrl("/" + filePath + "/" + SystemFileName);
								vo.setWbsid(Integer.parseInt(objectID));
								fileList.add(vo);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		dataMap.put("fileInfoList", fileList);

		try {
			// 获得页面输入的值
			HashMap param = new HashMap();
			String workflow_form_values = request
					.getParameter("workflow_form_values");
			if (workflow_form_values != null
					&& !workflow_form_values.equals("")) {
				// The string is read like a query string: split on "&", each piece split on "="
				// with limit -1 so "b=" keeps an empty value, values URL-decoded as UTF-8 and
				// gathered in a list per key; "a=1&a=2&b=" gives {a:[1,2], b:[""]}. A piece
				// without "=" makes value[1] throw, ending in the generic catch.
				String[] f = workflow_form_values.split("&");
				List list = null;
				String[] value = null;
				for (int i = 0; i < f.length; i++) {
					list = new ArrayList();
					value = f[i].split("=", -1);
					if (param.get(value[0]) != null) {
						list = (ArrayList) param.get(value[0]);
						list.add(URLDecoder.decode(value[1], "UTF-8"));
						param.put(value[0], list);
					} else {
						list.add(URLDecoder.decode(value[1], "UTF-8"));
						param.put(value[0], list);
					}
				}
			}
			dataMap.put("request", param);
			dataMap.put("systemFileName", request
					.getParameterValues("systemFileName"));

			dataMap.put("applyType", applyType);
			// The response is checked in order: null, then failFlag, then isException; each sends
			// its own message to the error page.
			CommandResponse resp = tu.doProcess(dataMap, cmdName,
					"workflowManageService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			// dataMap is replaced by the service's reply, and relateFlow is read from it as an
			// Integer.
			dataMap = resp.getData();
			request.setAttribute("result", "ok");
			Integer flag = (Integer) dataMap.get("relateFlow");
			if (flag.intValue() != 0 || flag.intValue() != 1) {
				request.setAttribute("message", dataMap.get("message"));
			}
			return mapping.findForward("success");
		} catch (CommandException e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
