/*
 * Imports problem records from an uploaded file into a project. The uploaded stream is read into a
 * list of rows, using a database connection that is held only for that read. The list, the project
 * ID, the current time and the user's ID then go to the importProblemInfo command of
 * problemService. A read failure, a missing response, a fail flag, an exception flag or a
 * CommandException forwards to "error" with a message; otherwise projectID and type are echoed for
 * the "success" view.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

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

public class ImportProblemAction extends Action {
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		UserInfo uinfo =(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String projectID = request.getParameter("projectID");
		String type = request.getParameter("type");
		String today=DateUtil.getTimeNow(new Date());
		// Needs a session userInfo whose user ID parses as an int; a missing session user or a
		// non-numeric ID throws out of execute instead of reaching the error forward.
		int uid = Integer.parseInt(uinfo.getUserID());
		FormFile file = ((UploadFileForm)form).getFile();
		ReadExcelFile readEx = null;
		try{
			readEx = new ReadExcelFile(file.getInputStream());
		}catch(Exception e){
			request.setAttribute("errorMessage","文件错误!" + e.getMessage());
			return mapping.findForward("error");
		}
		DBManager dbm = new DBManager();
		List milestoneDoneList = new ArrayList();
		try{
			// The connection is opened only to build the row list and is closed in finally before
			// the import command runs; it is not passed to that command.
			dbm.newConnection();
			milestoneDoneList = readEx.getProblemInfoList(dbm);
		}catch(Exception e){
			request.setAttribute("errorMessage","文件错误!" + e.getMessage());
			return mapping.findForward("error");
		}finally{
			dbm.closeConnection();
		}	
		HashMap args = new HashMap();
		args.put("problemInfoList", milestoneDoneList);
		args.put("projectID", projectID);
		args.put("today", today);
		// The ID goes in as text, so user 42 becomes "42".
		args.put("modifyPerson", uid+"");
		try{
			CommandResponse cmdRet = tran.doProcess(args,"importProblemInfo","problemService",uinfo);
			if (cmdRet == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdRet.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!" + cmdRet.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRet.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!" + cmdRet.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("projectID",projectID);
			request.setAttribute("type",type);
		}catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
