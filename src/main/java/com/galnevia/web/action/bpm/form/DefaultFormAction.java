/*
 * Struts dispatch handlers for a workflow form take AJAX requests, copy request parameters into
 * HashMaps and call operations on "defaultFormService" through TranUtil.doProcess or
 * ServiceUtils.processService. The session's "userInfo" is passed along with each call. The read,
 * save, review and names handlers check the CommandResponse with isError and on failure forward to
 * "error" with "errorMessage" set. On success they hand-build a JavaScript-style object literal
 * and write it through Write2Page. setStepsUsers, changeUser and back instead print an AjaxRespVO
 * and return null.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.vo.DefAnnotateInfo;
import com.galnevia.bpm.form.vo.DefRemark;
import com.galnevia.bpm.form.vo.FormToolConfigVO;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * DispatchAction picks which public method runs from the request parameter that the Struts mapping
 * names.
 */
public class DefaultFormAction extends DispatchAction {
	private static ILogger log = LoggerManager.getInstance().create(
			DefaultFormAction.class.getName());

	/** * 获取默认表单的值 */
	public ActionForward getDefaultFormValue(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The session must hold a UserInfo under "userInfo"; a missing one reaches the service
		// call as null.
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		HashMap inputArgs = new HashMap();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse res;

		// Absent parameters are stored in inputArgs as null values rather than being left out.
		String flowid = request.getParameter("flowid");
		String flowexpid = request.getParameter("flowexpid");
		String stepid = request.getParameter("stepid");
		String stepexpid = request.getParameter("stepexpid");
		String formtype = request.getParameter("formtype");

		String objectid = request.getParameter("objectid");
		String objecttype = request.getParameter("objecttype");
		inputArgs.put("flowid", flowid);
		inputArgs.put("flowexpid", flowexpid);
		inputArgs.put("stepid", stepid);
		inputArgs.put("stepexpid", stepexpid);
		inputArgs.put("formtype", formtype);
		inputArgs.put("objecttype", objecttype);
		inputArgs.put("objectid", objectid);

		try {
			res = util.doProcess(inputArgs, "getDefaultFormValue",
					"defaultFormService", userInfo);
			// isError has already set "errorMessage" by the time the "error" forward is returned.
			if (isError(res, request))
				return mapping.findForward("error");
			HashMap map = res.getData();
			// Only formtype "8" and "4" write a body; any other value, including null, writes
			// nothing and falls through to the final findForward.
			if ("8".equals(formtype)) {
				DefRemark remarkvo = (DefRemark) map.get("remarkvo"); // 评论
				List toollist = (List) map.get("list");

				// Builds the toolbar array entry by entry with a comma between entries but none
				// after the last. Two tools with ids 3 and 5 give
				// [{id:'form_btn_3',text:'...',icon:'/project/bpm/form/images/...'},{id:'form_btn_5',...}],
				// and an empty list gives [].
				StringBuffer humTool = new StringBuffer();
				humTool.append("[");
				for (int i = 0, s = toollist.size(); i < s; i++) {
					FormToolConfigVO toolvo = (FormToolConfigVO) toollist
							.get(i);
					humTool.append("{id:'form_btn_").append(toolvo.getToolid())
							.append("',");
					humTool.append("text:'")
							.append(toolvo.getConfigdisname()).append("',");
					humTool.append("icon:'/project/bpm/form/images/")
							.append(toolvo.getConfigicon()).append("'}");
					if (i != s - 1)
						humTool.append(",");
				}
				humTool.append("]");
				// The service's JSONArray is inserted verbatim through toString as the root2
				// value.
				JSONArray jarr = (JSONArray) map.get("jarr");
				JSONObject steplistobj = new JSONObject();
				StringBuffer rootVaule = new StringBuffer();
				// The list only ever holds remarkvo, so the loop serializes that one bean through
				// JSONObject.fromObject and never adds a comma. root therefore becomes a
				// one-element array.
				List steptool_list = new ArrayList();
				steptool_list.add(remarkvo);
				for (int i = 0, s = steptool_list.size(); i < s; i++) {
					steplistobj = JSONObject.fromObject(steptool_list.get(i));
					rootVaule.append(steplistobj.toString());
					if (i != s - 1)
						rootVaule.append(",");
				}
				rootVaule.append("");

				// The result looks like {'success':true,root:[{...}],root2:[...],tool:[...]}. Its
				// single quotes and bare keys make it a JavaScript literal rather than strict
				// JSON, so the client must read it accordingly.
				String returnValue = "{'success':true,root:[" + rootVaule.toString()
						+ "],root2:" + jarr.toString() + ",tool:"
						+ humTool.toString() + "}";
				Write2Page(returnValue, response);
			} else if ("4".equals(formtype)) {
				// 4 means AnnotateForm
				DefAnnotateInfo spVo = (DefAnnotateInfo) map.get("spVo"); // 审评意见
				// This branch is the same as the "8" branch, except that root wraps spVo instead
				// of the remark bean.
				List toollist = (List) map.get("list");

				StringBuffer humTool = new StringBuffer();
				humTool.append("[");
				for (int i = 0, s = toollist.size(); i < s; i++) {
					FormToolConfigVO toolvo = (FormToolConfigVO) toollist
							.get(i);
					humTool.append("{id:'form_btn_").append(toolvo.getToolid())
							.append("',");
					humTool.append("text:'")
							.append(toolvo.getConfigdisname()).append("',");
					humTool.append("icon:'/project/bpm/form/images/")
							.append(toolvo.getConfigicon()).append("'}");
					if (i != s - 1)
						humTool.append(",");
				}
				humTool.append("]");
				JSONArray jarr = (JSONArray) map.get("jarr");
				JSONObject steplistobj = new JSONObject();
				StringBuffer rootVaule = new StringBuffer();
				List steptool_list = new ArrayList();
				steptool_list.add(spVo);
				for (int i = 0, s = steptool_list.size(); i < s; i++) {
					steplistobj = JSONObject.fromObject(steptool_list.get(i));
					rootVaule.append(steplistobj.toString());
					if (i != s - 1)
						rootVaule.append(",");
				}
				rootVaule.append("");

				String returnValue = "{'success':true,root:[" + rootVaule.toString()
						+ "],root2:" + jarr.toString() + ",tool:"
						+ humTool.toString() + "}";
				Write2Page(returnValue, response);
			}
		} catch (Exception ex) {
			// A failure here is reported in the body as {'success':false, msg: '...'}. The method
			// then returns null so that Struts does not forward after the body is written.
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ex.getMessage());
			Write2Page("{'success':false, msg: '" + ex.getMessage() + "'}",
					response);
			return null;
		}

		return mapping.findForward("");
	}
	
	/** * 保存默认表单的值 */
	public ActionForward saveDefaultFormValue(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		HashMap inputArgs = new HashMap();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse res;

		String flowexpid = request.getParameter("flowexpid");
		String stepexpid = request.getParameter("stepexpid");
		String formtype = request.getParameter("formtype");
		// A missing description becomes "" rather than null. A present one is URL-decoded as
		// UTF-8, so "%E4%BD%A0+a" becomes the Chinese character followed by " a".
		String description = request.getParameter("description") == null ? "" : URLDecoder.decode(request.getParameter("description"),"UTF-8");
		String flag = request.getParameter("flag");
		String remarkid = request.getParameter("remarkid");
		String remarkPer = request.getParameter("remarkPer");
		String annotateinfoid = request.getParameter("annotateinfoid");

		String objectid = request.getParameter("objectid");
		String objecttype = request.getParameter("objecttype");
		
		//step user
		RequestUtils.getIntParameter(request, "stepUserArrLen", 0);
		// A null result from parseStepUserList is replaced by an empty list further down, so
		// "stepUserVoList" always carries a list for the save.
		List stepUserArrLen_list = new JSONConvertor().parseStepUserList(request, "stepUserArr", "stepUserArrLen");
		
		HashMap savemap = new HashMap();
		
		// annotflag is forwarded only for formtype "4"; for other types the key is absent from
		// savemap.
		if("4".equals(formtype)){
			String annotflag = request.getParameter("annotflag");
			savemap.put("annotflag", annotflag);
		}
		
		if (stepUserArrLen_list == null) {
			stepUserArrLen_list = new ArrayList();
		}
		
		savemap.put("flowexpid", flowexpid);
		savemap.put("stepexpid", stepexpid);
		savemap.put("formtype", formtype);
		savemap.put("description", description);
		savemap.put("flag", flag);
		savemap.put("annotateinfoid", annotateinfoid);
		savemap.put("remarkid", remarkid);
		savemap.put("remarkPer", remarkPer);
		savemap.put("stepUserVoList", stepUserArrLen_list);
		savemap.put("objecttype", objecttype);
		savemap.put("objectid", objectid);
		
		//save uploaded documents
		try{
			// A missing or non-numeric fileListLen makes parseInt throw, and the outer empty catch
			// skips it, so the save goes ahead with no "fileList" key. A failure inside
			// getFileListFromPage instead returns the "error" forward at once, and nothing is
			// saved.
			int fileListLen = Integer.parseInt(request.getParameter("fileListLen"));
			List fileList;
			try {
				fileList =new FileInfoTools().getFileListFromPage(fileListLen,request);
			} catch (Exception fe) {
				request.setAttribute("errorMessage", "未知的错误信息!"
						+ fe.getMessage());
				return mapping.findForward("error");
			}
			savemap.put("fileList", fileList);
		}catch(Exception e)
		{
			// 没有上传文件时忽略
		}


		try {
			// The save runs only after every savemap entry, including any fileList, has been
			// filled in.
			res = util.doProcess(savemap, "saveDefaultFormValue",
					"defaultFormService", userInfo);
			if (isError(res, request))
				return mapping.findForward("error");
			HashMap map = res.getData();
			
			String returnVal = (String)map.get("returnVal");
			String remarkidReturn = (String)map.get("remarkid");
			String annotateinfoidReturn = (String)map.get("annotateinfoid");
			
			JSONArray jsonArr = (JSONArray)map.get("jarr");
			StringBuffer result = new StringBuffer();
			boolean root2Suc = true;
			// root2Suc is false only for an empty array. If the service returns no "jarr", isEmpty
			// throws and the outer catch returns the "error" forward.
			if(jsonArr.isEmpty())root2Suc = false;
			
			// returnVal, remarkid and annotateinfoid are concatenated without quotes, so "12"
			// appears as 12 and null as null. stepDefId, processInstanceId and stepDefName are
			// wrapped in single quotes, so a null one appears as 'null'.
			String stepDefId = (String)map.get("stepDefId");
			String processInstanceId = (String)map.get("processInstanceId");
			String stepDefName = (String)map.get("stepDefName");
			//返回值
			result.append("{'success':true,returnVal:"+returnVal+",root2:"+jsonArr.toString()+",'root2Suc':"+root2Suc+",'stepDefId':'"+stepDefId+"','processInstanceId':'"+processInstanceId+"','remarkid':"+remarkidReturn+",'annotateinfoid':"+annotateinfoidReturn+",'stepDefName':'"+stepDefName+"'}");
			try {
				// A write failure is only printed; the method still returns the final forward.
				Write2Page(result.toString(), response);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}

	@SuppressWarnings("unchecked")
	public ActionForward setStepsUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		HashMap mp = new HashMap();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		PrintWriter out = null;
		// The writer is taken first so that both the success path and the catch block can print an
		// AjaxRespVO into the body.
		try {
			out = response.getWriter();
			// 设置其他参数
			List stepUserArrLen_list = new ArrayList();
			stepUserArrLen_list = new JSONConvertor().parseStepUserList(request,
					"stepUserArr", "stepUserArrLen");
			// The parameter "flowid" is stored under the key flowInsID, and the parameter
			// "flowInsId" under flowStepInsID.
			String flowInsID = request.getParameter("flowid");
			String stepInsID = request.getParameter("flowInsId");
			mp.put("flowInsID", flowInsID);
			mp.put("flowStepInsID", stepInsID);
			mp.put("stepUserVoList", stepUserArrLen_list);

			// No isError check is made here. A null response or missing data throws inside the try
			// and is reported as AjaxRespVO(false, null, message). Otherwise the "ret" string
			// becomes the payload of a successful reply.
			CommandResponse res = util.doProcess(mp, "setStepsUsers",
					"defaultFormService", userinfo);
			HashMap map = res.getData();
			String ret = (String) map.get("ret");
			AjaxRespVO v = new AjaxRespVO(true, ret, "");
			out.print(v.toString());
		} catch (Exception e) {
			AjaxRespVO v = new AjaxRespVO(false, null, e.getMessage());
			out.print(v.toString());
		}

		// Returns null because the reply has already been printed.
		return null;
	}

	/**
	 * 重新分配人员
	 */
	public ActionForward changeUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		// 设置其他参数
		HashMap mp = new HashMap();
		PrintWriter out = null;
		try {
			out = response.getWriter();
			String flowid = request.getParameter("flowid");
			String flowInsId = request.getParameter("flowInsID");
			String stepid = request.getParameter("stepid");
			String stepInsId = request.getParameter("stepInsID");
			// users is passed to the service as the raw parameter string, with no parsing.
			String users = request.getParameter("users");
			mp.put("flowInsID", flowInsId);
			mp.put("stepInsID", stepInsId);
			mp.put("users", users);
			// The return value is not examined, so success is reported whenever processService
			// does not throw.
			ServiceUtils.processService(mp, "changeUser", "defaultFormService",
					userinfo);
			AjaxRespVO v = new AjaxRespVO(true, null, "");
			out.print(v.toString());
		} catch (Exception e) {
			e.printStackTrace();
			AjaxRespVO v = new AjaxRespVO(false, null, e.getMessage());
			out.print(v.toString());
		}
		return null;
	}
	
	public ActionForward back(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		// 设置其他参数
		HashMap mp = new HashMap();
		PrintWriter out = null;
		try {
			out = response.getWriter();
			String flowid = request.getParameter("flowid");
			String flowInsId = request.getParameter("flowInsID");
			String stepid = request.getParameter("stepid");
			String stepInsId = request.getParameter("stepInsID");
			// Unlike changeUser, back forwards formtype so the service receives it alongside the
			// instance ids.
			String formtype = request.getParameter("formtype");
			mp.put("flowInsID", flowInsId);
			mp.put("stepInsID", stepInsId);
			mp.put("formtype", formtype);
			// This follows the same pattern as changeUser: any exception becomes AjaxRespVO(false,
			// null, message), and no exception means success.
			ServiceUtils.processService(mp, "back", "defaultFormService",
					userinfo);
			AjaxRespVO v = new AjaxRespVO(true, null, "");
			out.print(v.toString());
		} catch (Exception e) {
			e.printStackTrace();
			AjaxRespVO v = new AjaxRespVO(false, null, e.getMessage());
			out.print(v.toString());
		}
		return null;
	}
	
	
	public ActionForward submitReview(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		HashMap inputArgs = new HashMap();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse res;

		String flowexpid = request.getParameter("flowexpid");
		String stepexpid = request.getParameter("stepexpid");
		// annotateresult is decoded the same way as description in saveDefaultFormValue: missing
		// becomes "", present is URL-decoded as UTF-8.
		String annotateresult = request.getParameter("annotateresult") == null ? "" : URLDecoder.decode(request.getParameter("annotateresult"),"UTF-8");
		String annotfalg = request.getParameter("annotfalg");

		String objectid = request.getParameter("objectid");
		String objecttype = request.getParameter("objecttype");
		
		//step user
		RequestUtils.getIntParameter(request, "stepUserArrLen", 0);
		// Unlike the save path, a null step-user list is passed on as null under "stepUserVoList".
		List stepUserArrLen_list = new JSONConvertor().parseStepUserList(request, "stepUserArr", "stepUserArrLen");
		
		HashMap savemap = new HashMap();
		
		savemap.put("flowexpid", flowexpid);
		savemap.put("stepexpid", stepexpid);
		savemap.put("annotateresult", annotateresult);
		savemap.put("annotfalg", annotfalg);
		savemap.put("stepUserVoList", stepUserArrLen_list);
		savemap.put("objecttype", objecttype);
		savemap.put("objectid", objectid);

		try {
			res = util.doProcess(savemap, "submitReview",
					"defaultFormService", userInfo);
			if (isError(res, request))
				return mapping.findForward("error");
			HashMap map = res.getData();
			
			String returnVal = (String)map.get("returnVal");
			
			JSONArray jsonArr = (JSONArray)map.get("jarr");
			StringBuffer result = new StringBuffer();
			boolean root2Suc = true;
			if(jsonArr.isEmpty())root2Suc = false;
			
			// The reply has the same shape as the save reply, without the remarkid and
			// annotateinfoid fields.
			String stepDefId = (String)map.get("stepDefId");
			String processInstanceId = (String)map.get("processInstanceId");
			String stepDefName = (String)map.get("stepDefName");
			//返回值
			result.append("{'success':true,returnVal:"+returnVal+",root2:"+jsonArr.toString()+",'root2Suc':"+root2Suc+",'stepDefId':'"+stepDefId+"','processInstanceId':'"+processInstanceId+"','stepDefName':'"+stepDefName+"'}");
			try {
				Write2Page(result.toString(), response);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	public ActionForward getNames(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String flowexpid = request.getParameter("flowexpid");
		String stepexpid = request.getParameter("stepexpid");
		String objectid = request.getParameter("objectid");
		String objecttype = request.getParameter("objecttype");
		String formtype = request.getParameter("formtype");
		HashMap args = new HashMap();
		args.put("flowid", flowid);
		args.put("stepid", stepid);
		args.put("flowexpid", flowexpid);
		args.put("stepexpid", stepexpid);
		args.put("objecttype", objecttype);
		args.put("objectid", objectid);
		args.put("formtype", formtype);
		
		try {
			CommandResponse response2 = util.doProcess(args, "getNames", "defaultFormService", userInfo);
			if (isError(response2, request))
				return mapping.findForward("error");
			HashMap hmapFlowDate = response2.getData();
			// Only "dainfo" from the service data is used for the reply.
			DefAnnotateInfo dainfo = (DefAnnotateInfo) hmapFlowDate.get("dainfo");
			
			// With a single element, root is written as a bare object,
			// {'success':true,'root':{...}}, not as the one-element array that getDefaultFormValue
			// produces.
			List steplist = new ArrayList();
			steplist.add(dainfo);
			
			JSONObject steplistobj = new JSONObject();
			StringBuffer rootVaule = new StringBuffer();
			for (int i = 0, s = steplist.size(); i < s; i++) {
				steplistobj = JSONObject.fromObject(steplist.get(i));
				rootVaule.append(steplistobj.toString());
				if (i != s - 1)
					rootVaule.append(",");
			}
			rootVaule.append("");

			StringBuffer returnValue = new StringBuffer();
			returnValue.append("{'success':true,'root':"+rootVaule.toString()+"}");
			try {
				Write2Page(returnValue.toString(), response);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	

	/**
	 * Checks run in a fixed order: null response, failFlag, then isException. The first one that
	 * matches sets "errorMessage" and turns error true, which skips the later checks, so a null
	 * res never reaches getFailFlag. The method returns false only when all three pass.
	 */
	private boolean isError(CommandResponse res, HttpServletRequest request) {
		boolean error = false;
		if (!error) {
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				error = true;
			}
		}
		if (!error) {
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				error = true;
			}
		}
		if (!error) {
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				error = true;
			}
		}
		return error;
	}

	/**
	 * The writer is closed right after writing, which ends the response body. Each handler
	 * therefore writes through this method once per request.
	 */
	private void Write2Page(String message, HttpServletResponse response)
			throws IOException {
		PrintWriter out = response.getWriter();
		out.write(message);
		out.close();
	}

}
