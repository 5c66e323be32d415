/*
 * Imports an uploaded file into a project: the file and request parameters go into a map, which is
 * passed with the session user to the "import4ProjectNew" operation of "taskManageService" through
 * TranUtil. A null response, a fail flag, an exception flag or a CommandException each sets
 * errorMessage and ends at the "error" forward. On success the returned list and the input
 * parameters are put back on the request, and the view chosen depends on whether a task id was
 * given.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class Import4ProjectAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The user read from the session attribute userInfo is passed unchanged to the service
		// call.
		UserInfo user = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tu = new TranUtil();
		UploadFileForm ufForm = (UploadFileForm) form;
		FormFile file = ufForm.getFile();
		HashMap fileParam = new HashMap();
		// 获取项目ID
		String projectid = request.getParameter("projectID");
		// 获取导入模板被导入的位置
		String pos = request.getParameter("pos");
		// 获取选择的是项目中的相对ID还是项目计划Id
		String idIsReal = request.getParameter("idIsReal"); // 如为1,则选择的为项目中的相对ID
															// 其余为项目计划Id
		String isTemplate = request.getParameter("isTemplate");
		String taskid = request.getParameter("taskid"); 
		// An absent taskid becomes "", so the map never holds null for it and the later branch
		// treats it as no task.
		if (taskid==null) taskid = "";
		// The map keys, including the upper-case POS, must match what the service reads. If
		// getInputStream throws, the error is logged and the request goes to the error page
		// without running the import.
		try {
			fileParam.put("fileName", file.getFileName());
			fileParam.put("projectid", projectid);
			fileParam.put("taskid", taskid);
			fileParam.put("POS", pos);
			fileParam.put("idIsReal", idIsReal);
			fileParam.put("inputStream", file.getInputStream());
			fileParam.put("isTemplate", isTemplate);
		} catch (FileNotFoundException e1) {
			log.error(e1.fillInStackTrace());
			e1.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("error");
		} catch (IOException e) {
			log.error(e.fillInStackTrace());
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		try {
			// 调用导入项目的方法
			CommandResponse resp = tu.doProcess(fileParam,
					"import4ProjectNew", "taskManageService", user);
			/**
			 * 检查返回结果
			 */
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The fail flag is checked before the exception flag, so a response with both set
			// shows the 调用错误信息 message.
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
			HashMap retMap = resp.getData();
			// Only CommandException is caught below, so a "ret" value that is not a List throws
			// ClassCastException out of execute.
			request.setAttribute("ret", (List) retMap.get("ret"));
			request.setAttribute("projectID", projectid);
			request.setAttribute("taskid", taskid);
			request.setAttribute("pos", pos);
			request.setAttribute("idIsReal", idIsReal);
			request.setAttribute("isTemplate", isTemplate);
			request.setAttribute("success", "success");
			// The literal "null" also counts as no task; for example taskid=42 goes straight to
			// import4ProjectTask.jsp, while taskid=null uses the mapped "success" forward.
			if (taskid!=null && !taskid.equals("") && !taskid.equals("null")) {
				return new ActionForward("/task/import4ProjectTask.jsp");
			} else {
				return mapping.findForward("success");
			}			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
