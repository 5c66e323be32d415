/*
 * Handles a Struts request that executes one approval-process step. It reads project, phase,
 * process and flow ids, a remark and a list of user ids from the request. It writes each uploaded
 * file under a configured root folder and describes it in a FIleInfoVO. These, plus a form object
 * chosen by applyType and built by ValidateProcessForm, go into one HashMap that
 * TranUtil.doProcess sends to the "execapprovalproc" command of "flowManageService". A null,
 * failed or exceptional response, or a caught exception, forwards to "error" with an errorMessage
 * attribute; otherwise the request gets result "ok" and forwards to "success".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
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

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// userInfo comes from the session and supplies the numeric id used as both the uploader
		// and the modifying person.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		UploadFileArrayForm frm = (UploadFileArrayForm) form;
		FormFile[] formfiles = frm.getFileTemp();
		String projectId = request.getParameter("projectID");
		String procID = request.getParameter("processID");
		String phaseId = request.getParameter("phaseID");
		String contractId = request.getParameter("contractID");
		String flowtype = request.getParameter("flowType");
		String remark = request.getParameter("remark");
		// Single quotes, ampersands and double quotes in the remark are swapped for look-alike
		// Unicode characters before it is stored; for example "a&b" becomes "a＆b".
		if (remark!=null&&(remark.indexOf("'")>=0||remark.indexOf("&")>=0||remark.indexOf("\"")>=0))
		{
			remark=remark.replaceAll("'","\u2019").replaceAll("&","\uff06").replaceAll("\"","\u201c"); 
		}
		ArrayList list = new ArrayList();
		String[] users = request.getParameterValues("userID");
		// Each userID value is parsed as an Integer; a non-numeric value throws
		// NumberFormatException here, outside any try block.
		for (int i = 0; i < users.length; i++) {
			String s = users[i];
			list.add(new Integer(s));
		}

		HashMap requestMap = new HashMap();
		requestMap.put("projectid", new Long(projectId));
		requestMap.put("phaseid", new Long(phaseId));
		// contractID is optional, so the "contractid" key is present only when the parameter was
		// sent.
		if (contractId != null)
			requestMap.put("contractid", new Long(contractId));
		requestMap.put("processid", new Integer(procID));
		requestMap.put("flowtype", new Integer(flowtype));
		requestMap.put("remark", remark);
		requestMap.put("userlist", list);

		String applyType = request.getParameter("applyType");
		String type = request.getParameter("pjType");
		// The literal text "null" is treated like a missing parameter, and both become "", so the
		// equals checks and parse guards below skip them.
		if (applyType == null || applyType.equals("null")) {
			applyType = "";
		}
		if (type == null || type.equals("null")) {
			type = "";
		}

		WebUtil util = new WebUtil();
		// This prefix is the current time in milliseconds followed by util.getRandom(10000). It is
		// shared by every file of this request, and the loop index appended later keeps the names
		// apart.
		String filePrex = String.valueOf(new Date().getTime())
				+ util.getRandom(10000);
		String systemFileName;
		String originalFileName = null;

		String[] processMaterialsNameID = request
				.getParameterValues("fileValue");

		byte[] blob = null;
		String filePath = "";
		List fileitemlist = new ArrayList();

		String path = "";
		try {
			// If the lookup fails, path stays "", and the file paths built below then start at the
			// filesystem root because they begin with "/".
			path = Environment.getInstance().getParameter("FileManagerPath")
					.getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
		}

		try {
			// Null slots are dropped so that only real uploads are walked; the i-th remaining file
			// is paired with the i-th fileValue entry.
			List n_formfiles = new ArrayList();
			if (formfiles != null) {
				for (int i = 0; i < formfiles.length; i++) {
					FormFile formfile = formfiles[i];
					if (formfile != null) {
						n_formfiles.add(formfile);
					}
				}
			}

			if (formfiles != null) {
				for (int i = 0; i < n_formfiles.size(); i++) {
					FormFile formfile = (FormFile) n_formfiles.get(i);
					if (formfile != null) {
						if (processMaterialsNameID[i] != null
								&& !processMaterialsNameID.equals("")) {
							// fileValue carries the client-side path. Backslashes become slashes
							// so that the text after the last slash is the bare name; for example
							// "C:\docs\plan.doc" yields "plan.doc".
							filePath = processMaterialsNameID[i].replaceAll(
									"\\\\", "/");
							originalFileName = filePath.substring(filePath
									.lastIndexOf("/") + 1, filePath.length());
							if (originalFileName != null
									&& !originalFileName.equals("")) {
								String pjPath = "\u6587\u6863\u7ba1\u7406/\u6d41\u7a0b\u6587\u6863/";
								String originalName = "";
								// originalName keeps the extension including its dot, such as
								// ".doc", or stays empty when the name has no dot.
								if (originalFileName.indexOf(".") != -1)
									originalName = originalFileName
											.substring(originalFileName
													.lastIndexOf("."));

								String pjName = "";
								// For pjType "0" or "1" the system name is "project" + filePrex +
								// index, and the folder gains a "Project" + projectId subfolder.
								// For example, prefix "17000000000001234", index 0 and ".doc" give
								// "project170000000000012340.doc". Other types keep the base
								// folder and an empty pjName.
								if (type.equals("0") || type.equals("1")) {
									pjName = "project" + filePrex + i;
									pjPath = "\u6587\u6863\u7ba1\u7406/\u6d41\u7a0b\u6587\u6863/Project" + projectId;
								}

								systemFileName = pjName + originalName;
								
								try {
									if (formfiles != null) {
										// The folder tree is created on demand; the result of
										// mkdirs is not checked, so a failure surfaces when the
										// stream opens.
										File file = new File(path + "/"
												+ pjPath);
										if (!file.exists())
											file.mkdirs();

										// On disk the file keeps the client's original name inside
										// pjPath.
										File newFile = new File(path + "/"
												+ pjPath + "/"
												+ originalFileName);
										FileOutputStream fos = new FileOutputStream(
												newFile);
										InputStream InputStream = null;
										// Copies one byte at a time. The nested finally blocks
										// close the input first and still close the output if
										// closing the input throws.
										try {
											int data;
											InputStream = formfile
													.getInputStream();

											while ((data = InputStream.read()) != -1)
												fos.write(data);
										} finally {
											try {
												if (InputStream != null)
													InputStream.close();
											} finally {
												fos.close();
											}
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
									// Rethrowing lets the outer catch turn the failure into the
									// "error" forward; files already written stay on disk.
									throw e;
								}
								// Category and type are set only when their parameters are
								// non-empty. Version and stage start at 0, the URL joins pjPath
								// with the system name, and the project id doubles as wbsid.
								FIleInfoVO fileInfo = new FIleInfoVO();

								if (!applyType.equals(""))
									fileInfo.setCategoryID(Integer
											.parseInt(applyType));

								fileInfo.setFilePath(pjPath);
								fileInfo.setFileVersion(0);
								fileInfo.setOriginalFileName(originalFileName);
								fileInfo.setStage(0);
								fileInfo.setSystemFileName(systemFileName);

								if (!type.equals(""))
									fileInfo.setType(Integer.parseInt(type));

								fileInfo.setUploadTime(new Date());
								fileInfo.setUploadUser(Integer.parseInt(userInfo.getUserID()));
								fileInfo.setUrl("/" + pjPath + "/"
										+ systemFileName);
								fileInfo.setWbsid(Integer.parseInt(projectId));

								fileitemlist.add(fileInfo);
							}
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"
					+ ex.getMessage());
			return mapping.findForward("error");
		}
		requestMap.put("fileInfoList", fileitemlist);
		// The submitted systemFileName values are passed along unchanged as a String array.
		requestMap.put("systemFileName", request
				.getParameterValues("systemFileName"));

		ValidateProcessForm valiForm = new ValidateProcessForm();
		int userid = Integer.parseInt(userInfo.getUserID());

		DateUtil dateUtil = new DateUtil();
		String now = DateUtil.getTimeNow(new Date());
		// The modification date and person are set on valiForm before any validator below runs.
		valiForm.setModifydate(now);

		valiForm.setModifyperson(userid);

		try {

			// applyType picks which validator builds a form object and under which map key it is
			// stored. Any other value adds no form object, and applyType itself is always sent.
			if (applyType.equals("515")) {
				requestMap.put("proposalFormVO", valiForm
						.validateProposalForm(request));
			} else if (applyType.equals("516")) {
				requestMap.put("auditFormVO", valiForm
						.validateAuditForm(request));
			} else if (applyType.equals("517")) {
				requestMap.put("changeFormVO", valiForm
						.validateChangeForm(request));
			} else if (applyType.equals("518")) {
				requestMap.put("manageCloseFormVO", valiForm
						.validateManageCloseForm(request));
			} else if (applyType.equals("519")) {
				requestMap.put("financeCloseFormVO", valiForm
						.validateFinanceCloseForm(request));
			}

			requestMap.put("applyType", applyType);

			CommandResponse resp = tranUtil.doProcess(requestMap,
					"execapprovalproc", "flowManageService", userInfo);
			// The response is checked for null first, then the fail flag, then the exception flag,
			// each ending in the error page with its own message prefix.
			if (resp == null) {
				request.setAttribute("errorMessage",
						"\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage",
						"\u8c03\u7528\u9519\u8bef\u4fe1\u606f!" + resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage",
						"\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!" + resp.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap resultMap = resp.getData();
			request.setAttribute("result", "ok");
			
			// If "relateFlow" is missing from the result, unboxing it throws NullPointerException,
			// which the generic catch turns into the "error" forward.
			Integer relateFlow = (Integer)resultMap.get("relateFlow");
			if (relateFlow.intValue()!= 0 || relateFlow.intValue()!= 1)
				request.setAttribute("message", resultMap.get("message"));

		} catch (CommandException com) {
			com.printStackTrace();
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"
					+ com.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}
}
