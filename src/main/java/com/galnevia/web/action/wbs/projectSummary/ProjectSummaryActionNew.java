/*
 * Dispatches project-summary requests on the themethod parameter to one of four service calls made
 * through TranUtil.doProcess, each given a map seeded with projectID and typeID plus values for
 * that branch. Three branches copy the service's data map into request attributes and forward to a
 * named view. The addprogressmsg branch instead writes a short JSON-like reply straight to the
 * response and returns null. Each branch first checks the response with isError, which stores
 * errorMessage for the error forward. Any exception, including a failed parse of projectID or
 * fileListLen, also ends at the error forward, and an unrecognised themethod returns null.
 */
package com.galnevia.web.action.wbs.projectSummary;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.wbs.project.summary.vo.ProjectSummaryVO;
import com.galnevia.process.wbs.projectSummary.vo.ProjectSummaryInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectSummaryActionNew extends Action {

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();

		TranUtil tu = new TranUtil();

		/*
		 * get user info
		 */
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		
		/*
		 * get request parameter en method user parametres
		 */
		String themethod = request.getParameter("themethod");
		
		String projectID = request.getParameter("projectID");
		
		String typeID = request.getParameter("typeID");

		/*
		 * 填充request参数到HashMap
		 */
		HashMap param = new HashMap();

		// Both values go into the map in every branch, as null when the parameter is absent.
		param.put("projectID", projectID);
		param.put("typeID", typeID);

		CommandResponse cr = null;

		try {

			if ("getTaskSummaryInfo".equals(themethod)) {

				/*
				 * 调用taskTrackService查看Task任务信息
				 */
				param.put("taskid", request.getParameter("workItemID"));
				// The workItemID parameter was stored under the key taskid just above, so only
				// this branch sends a task id. projectID is not parsed here, so a missing
				// projectID does not stop this branch.
				cr = tu.doProcess(param, "getTaskSummaryInfo","taskTrackService", ui);

				/*
				 * 对调用返回结果进行检查判断
				 */
				boolean hasError = isError(cr, request);

				// A true result means isError has already stored errorMessage for the error page.
				if (hasError == true) {
					return mapping.findForward("error");
				}

				/*
				 * 对调用返回结果进行处理
				 */
				HashMap result = cr.getData();

				/*
				 * 将返回结果保存到request范围内
				 */
				request.setAttribute("resname", result.get("resname"));
				request.setAttribute("flags", result.get("flags"));
				request.setAttribute("taskTrackInfo",result.get("taskTrackInfo"));
				
				return mapping.findForward("taskSummaryInfo");
				
			}else if ("getProjectSummaryTrackInfo".equals(themethod)) {

				// Integer.parseInt runs before the service call. An absent or non-numeric
				// projectID throws NumberFormatException, which the catch block turns into the
				// error forward without calling the service.
				tu.setProjectId(Integer.parseInt(projectID));
				
				cr = tu.doProcess(param, "getProjectSummaryTrackInfo","projectSummaryServiceNew", ui);
				
				boolean hasError = isError(cr, request);

				if (hasError == true) {
					return mapping.findForward("error");
				}

				// 对调用返回结果进行处理

				HashMap _result = cr.getData();

				request.setAttribute("projectSummaryVO", (ProjectSummaryVO)_result.get("projectSummaryVO"));

				// Concatenating with an empty string stores the flag as a String; for example 1
				// becomes "1".
				request.setAttribute("displayFlag", cr.getDisplayFlag()+"");
				return mapping.findForward("projectSummaryTrack");
				
			}else if("addprogressmsg".equals(themethod)){
				param.put("projectID", request.getParameter("projectID"));
				
				param.put("typeID", request.getParameter("typeID"));
				
				String msgcontent = request.getParameter("msgcontent");
				
				if(msgcontent == null)
					msgcontent = "";
				
				param.put("msgcontent", msgcontent);
				
				String progressMenu1value = request.getParameter("progressMenu1value");
				if(progressMenu1value == null){
					progressMenu1value = "";
				}
				// A missing parameter and the literal text undefined are both normalised to an
				// empty string. The same two steps are repeated for all four menu values, so none
				// reaches the service as null or undefined.
				if("undefined".equals(progressMenu1value)){
					progressMenu1value = "";
				}
				
				String progressMenu2value = request.getParameter("progressMenu2value");
				if(progressMenu2value == null){
					progressMenu2value = "";
				}
				if("undefined".equals(progressMenu2value)){
					progressMenu2value = "";
				}
				
				String progressMenu3value = request.getParameter("progressMenu3value");
				if(progressMenu3value == null){
					progressMenu3value = "";
				}
				if("undefined".equals(progressMenu3value)){
					progressMenu3value = "";
				}
				
				String progressMenu4value = request.getParameter("progressMenu4value");
				if(progressMenu4value == null){
					progressMenu4value = "";
				}
				if("undefined".equals(progressMenu4value)){
					progressMenu4value = "";
				}
				
				// fileListLen is required: without it parseInt throws and the catch block forwards
				// to error. The count and the request go to FileInfoTools, which builds the list
				// stored under fileList.
				int filelistLength = Integer.parseInt(request.getParameter("fileListLen"));
				FileInfoTools ft = new FileInfoTools();
				List fl = ft.getFileListFromPage(filelistLength,request);
				
				param.put("progressMenu1value", progressMenu1value);
				param.put("progressMenu2value", progressMenu2value);
				param.put("progressMenu3value", progressMenu3value);
				param.put("progressMenu4value", progressMenu4value);				
				param.put("fileList", fl);
				
				cr = tu.doProcess(param, "addProgressmsg","projectSummaryServiceNew", ui);
				
				boolean hasError = isError(cr, request);

				if (hasError == true) {
					return mapping.findForward("error");
				}
				
				// 对调用返回结果进行处理
				HashMap _result = cr.getData();
				// The service data must hold msgid; calling toString on a missing entry throws,
				// and the catch block then handles it.
				String msgid = _result.get("msgid").toString();
				
				// The reply is written directly; for example, msgid 42 gives
				// {'success':true,'msgid':'42'}. Returning null tells Struts the response is
				// complete, so no forward follows.
				Write2Page("{'success':true,'msgid':'"+msgid+"'}",  response);
				
				return null;

			} else if ("getProjectSummaryInfo".equals(themethod)) { 
				
				
				// As in the track branch, projectID must parse before the service runs.
				tu.setProjectId(Integer.parseInt(projectID));
				
				cr = tu.doProcess(param, "getProjectSummaryInfo","projectSummaryServiceNew", ui);

				/*
				 * 对调用返回结果进行检查判断
				 */
				boolean hasError = isError(cr, request);

				if (hasError == true) {
					return mapping.findForward("error");
				}

				/*
				 * 对调用返回结果进行处理
				 */
				HashMap result = cr.getData();

				/*
				 * 将返回结果保存到request范围内
				 */
				request.setAttribute("projectSummaryInfoVO",(ProjectSummaryInfoVO)result.get("projectSummaryInfoVO"));
				request.setAttribute("projectSummaryVO", (ProjectSummaryVO)result.get("projectSummaryVO"));
				
				request.setAttribute("chidProjectList", (List)result.get("chidProjectList"));
				return mapping.findForward("projectSummaryInfoRight");
			}
			

		} catch (Exception e) {

			// Catching Exception covers parse failures, IOException from writing the reply, and
			// service errors alike. The message is prefixed and the stack trace printed before the
			// error forward.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error");
		}

		// Reached only when themethod, including a null one, matches none of the four names.
		// Struts then forwards nowhere and nothing is written.
		return null;

	}

	/**
	 * Runs three checks in fixed order: null response, fail flag, then exception flag. Each later
	 * test is guarded by !hasError, so the first hit stops the rest and its message alone is
	 * stored. The guard also keeps getFailFlag from being called on a null response.
	 */
	private boolean isError(CommandResponse cr, HttpServletRequest request) {

		boolean hasError = false;

		if ((!hasError) && cr == null) {

			request.setAttribute("errorMessage", "没有完成调用");
			hasError = true;

		}

		if ((!hasError) && cr.getFailFlag()) {

			request.setAttribute("errorMessage", "调用错误信息!"+ cr.getRetMsg());
			hasError = true;

		}

		if ((!hasError) && cr.getIsException()) {

			request.setAttribute("errorMessage", "调用异常信息!"+ cr.getRetMsg());
			hasError = true;
		}

		return hasError;

	}
	
	/**
	 * Closing the writer after one write ends the response body, so this must be the last output
	 * of the request.
	 */
	private void Write2Page(String msg,HttpServletResponse response) throws IOException{
		PrintWriter pw = response.getWriter();
		pw.write(msg);
		pw.close();
	}
}
