/*
 * Handles workflow-model requests, choosing the operation from the request parameter "themethod"
 * without regard to case. Each branch does one of two things: it copies request parameters into a
 * map for the "modelOperService" command through TranUtil.doProcess, or it calls the
 * VPProcessEngine from EngineGenerator directly. The branch then writes JSON, a file download or a
 * PNG straight to the response. It returns null, so Struts renders no page. An exception thrown
 * inside a branch turns into the "error" forward instead.
 */
package com.galnevia.web.action.bpm.engine;

import com.galnevia.bpm.engine.EngineGenerator;
import com.galnevia.bpm.engine.VPProcessEngine;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.report.vo.RptFilterFieldVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ModelOperAction extends Action {
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

	/**
	 * The session must hold a "userInfo" whose user ID is numeric. Both lookups run before the try
	 * block, so a missing user or a non-numeric ID throws out of execute rather than reaching the
	 * error forward.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// This must run before the first getParameter call. The servlet container applies a
		// request encoding only if it is set before parameters are parsed, so UTF-8 names and
		// descriptions would otherwise decode wrongly.
		setCharSet(request);
		HttpSession session = request.getSession();

		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");//当前用户信息
		UserInfo uInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap hmvo = new HashMap();
		String uid = userInfo.getUserID();

		String themethod = request.getParameter("themethod");

		int userId = Integer.parseInt(uid);
		String msg = "";

		// Branches are tested top to bottom and the first match returns. A missing "themethod"
		// throws NullPointerException on the first test and ends in the catch below.
		try {
			if (themethod.equalsIgnoreCase("afterSaveModel")) {
				String modelId = request.getParameter("modelId");
				hmvo.put("modelId", modelId);
				hmvo.put("userId", uid);
				CommandResponse rep = util.doProcess(hmvo, "afterSaveModel", "modelOperService", uInfo);
				JSONObject result = new JSONObject();
				result.put("successful", "true");
				result.put("modelId", modelId);
				msg = result.toString().replace("<", "\\u003c").replace(">", "\\u003e");
				Write2Page(msg, response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("getProcessShapes")) {
				String processId = request.getParameter("processId");
				hmvo.put("processId", processId);
				CommandResponse rep = util.doProcess(hmvo, "getProcessShapes", "modelOperService", uInfo);
				// The service's data map must hold a JSONObject under "shapes". If the entry is
				// missing, toString throws and the request gets the error forward.
				JSONObject js = (JSONObject) rep.getData().get("shapes");
				Write2Page(js.toString(), response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("getProcessInstanceSteps")) {
				String iid = request.getParameter("iid");
				hmvo.put("iid", iid);
				CommandResponse rep = util.doProcess(hmvo, "getProcessInstanceSteps", "modelOperService", uInfo);
				JSONArray js = (JSONArray) rep.getData().get("acts");
				Write2Page(js.toString(), response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("exportModel")) {
				String modelId = request.getParameter("modelId");

				VPProcessEngine engine = EngineGenerator.genEngine();

				// The JSON is turned into UTF-8 bytes before the header is set, so Content-Length
				// counts bytes, not characters. A model name with one two-byte character adds 2 to
				// the length, not 1.
				byte[] b5 = engine.getModelJson(modelId).toString().getBytes("UTF-8");
				response.setContentType("application/Disposition");
				response.setContentLength(b5.length);
				// The download name is fixed. URL-encoding leaves it unchanged because it holds
				// only letters and a dot.
				String fileName = URLEncoder.encode("ttt.json", "UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
				OutputStream os = response.getOutputStream();
				os.write(b5, 0, b5.length);
				os.flush();
				os.close();
				return null;
			}
			else if (themethod.equalsIgnoreCase("getStepInfo")) {
				// Calling toString on getParameter makes a missing "iid" or "taskId" throw before
				// the service call, which leads to the error forward.
				String iid = request.getParameter("iid").toString();
				String taskId = request.getParameter("taskId").toString();
				hmvo.put("userId", uid);
				hmvo.put("iid", iid);
				hmvo.put("taskId", taskId);

				CommandResponse rep = util.doProcess(hmvo, "getStepInfo", "modelOperService", uInfo);
				JSONObject js = (JSONObject) rep.getData().get("step");
				Write2Page(js.toString(), response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("genProcessImag")) {
				String pid = request.getParameter("pid").toString();
				hmvo.put("pid", pid);
				CommandResponse rep = util.doProcess(hmvo, "genProcessImag", "modelOperService", uInfo);
				// Success is reported as soon as doProcess returns. The contents of the command
				// response are not read here; only an exception changes the reply.
				Write2Page("{\"successful\":\"true\"}", response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("getProcessImag")) {
				String pid = request.getParameter("pid").toString();
				hmvo.put("pid", pid);
				CommandResponse rep = util.doProcess(hmvo, "getProcessImag", "modelOperService", uInfo);
				String img = rep.getData().get("img").toString();
				JSONObject js = new JSONObject();
				js.put("img", img);
				Write2Page(js.toString(), response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("startProcess")) {
				String pid = request.getParameter("processId");
				VPProcessEngine engine = EngineGenerator.genEngine();
				engine.startProcessInstance(pid, null);
				Write2Page("{\"successful\":\"true\"}", response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("deployModel")) {
				String modelId = request.getParameter("modelId");
				VPProcessEngine engine = EngineGenerator.genEngine();
				engine.deployModel(modelId);

				Write2Page("{\"successful\":\"true\"}", response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("loadDeployments")) {
				String modelId = request.getParameter("modelId");
				VPProcessEngine engine = EngineGenerator.genEngine();
				// Each Deployment becomes an object with id, name, time and modelId. The modelId
				// field is taken from the deployment category, so the model id is expected to be
				// stored there.
				List<Deployment> modelDeploys = engine.getModelDeployments(modelId);

				JSONArray jarr = new JSONArray();
				for (int i = 0; i < modelDeploys.size(); i++) {
					Deployment de = modelDeploys.get(i);
					JSONObject jo = new JSONObject();
					jo.put("id", de.getId());
					jo.put("name", de.getName());
					jo.put("time", de.getDeploymentTime());
					jo.put("modelId", de.getCategory());

					jarr.add(jo);
				}
				Write2Page(jarr.toString(), response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("loadProcesses")) {
				String modelId = request.getParameter("modelId");
				VPProcessEngine engine = EngineGenerator.genEngine();
				// Process definitions are listed per model, each with its version and the id of
				// the deployment it came from. An empty list gives the body [].
				List<ProcessDefinition> list = engine.getProcessByModel(modelId);
				JSONArray jarr = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					ProcessDefinition de = list.get(i);
					JSONObject jo = new JSONObject();
					jo.put("id", de.getId());
					jo.put("name", de.getName());
					jo.put("version", de.getVersion());
					jo.put("modelId", de.getCategory());
					jo.put("key", de.getKey());
					jo.put("deployId", de.getDeploymentId());
					jarr.add(jo);
				}
				Write2Page(jarr.toString(), response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("loadProcessInstances")) {
				String pid = request.getParameter("processId");
				VPProcessEngine engine = EngineGenerator.genEngine();
				// Instances are looked up by process definition id. "aid" is the instance's
				// current activity id as reported by the engine.
				List<ProcessInstance> list = engine.getProcessInstancesByProcessId(pid);
				JSONArray jarr = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					ProcessInstance pi = list.get(i);
					JSONObject jo = new JSONObject();
					jo.put("id", pi.getId());
					jo.put("aid", pi.getActivityId());
					jo.put("businessKey", pi.getBusinessKey());
					jo.put("instanceId", pi.getProcessInstanceId());
					jo.put("definitionId", pi.getProcessDefinitionId());
					jarr.add(jo);
				}
				Write2Page(jarr.toString(), response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("saveModelBaseInfo")) {
				String mName = request.getParameter("modelName");
				String mDesc = request.getParameter("modelDesc");
				hmvo.put("modelName", mName);
				hmvo.put("modelDesc", mDesc);
				CommandResponse rep = util.doProcess(hmvo, "saveModelBaseInfo", "modelOperService", uInfo);
				String modelId = rep.getData().get("modelId").toString();
				// The new id comes back under "modelId" in the service data. For id 42 the body is
				// {"successful":"true","modelId":"42"}.
				Write2Page("{\"successful\":\"true\",\"modelId\":\"" + modelId + "\"}", response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("loadAllModels")) {
				// The map is empty here, so the service receives only the user info.
				CommandResponse rep = util.doProcess(hmvo, "loadAllModels", "modelOperService", uInfo);
				JSONArray jarr = (JSONArray) rep.getData().get("models");
				Write2Page(jarr.toString(), response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("getModelImage")) {
				String modelId = request.getParameter("modelId");
				hmvo.put("modelId", modelId);
				CommandResponse rep = util.doProcess(hmvo, "getModelImage", "modelOperService", uInfo);
				byte[] image = (byte[]) rep.getData().get("image");

				// The no-cache headers, together with an Expires date of 0, tell the browser to
				// fetch the PNG again on every request rather than show a stored copy.
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "no-cache");
				response.setDateHeader("Expires", 0);
				response.setContentType("image/png");

				ServletOutputStream sos = response.getOutputStream();
				sos.write(image);
				sos.close();
				return null;
			}
			else if (themethod.equalsIgnoreCase("delModel")) {
				String modelId = request.getParameter("modelId");

				Write2Page("{\"successful\":\"true\"}", response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("delModel")) {
				String modelId = request.getParameter("modelId");

				Write2Page("{\"successful\":\"true\"}", response);
				return null;
			}
			else if (themethod.equalsIgnoreCase("deployModel")) {
				String modelId = request.getParameter("modelId");

				Write2Page("{\"successful\":\"true\"}", response);
				return null;
			}

		}
		catch (Exception e) {
			// Any exception from a branch, such as a missing parameter, a failed cast or an engine
			// error, is mapped to the "error" forward.
			return mapping.findForward("error");
		}
		// A "themethod" value that no branch matches falls through to here, so the client gets an
		// empty body.
		return null;
	}

	private JSONArray getCondition(HttpServletRequest request) throws UnsupportedEncodingException {
		String con = request.getParameter("condition");

		return null;
	}

	/**
	 * Builds the JSON description of one report filter field. "hide" is true exactly when isParam
	 * is 0, and "data" is the field's showJson parsed as JSON.
	 */
	private JSONObject convertCon2JSON(RptFilterFieldVO vo) {
		JSONObject filed = new JSONObject();
		filed.put("id", vo.getFieldVO().getFldname());
		filed.put("dspName", vo.getFieldVO().getDisplayname());
		filed.put("hide", vo.getIsParam() == 0 ? true : false);
		filed.put("fieldType", vo.getFieldVO().getFldtype());
		// Typographic left double quotes are turned into plain quotes before parsing. If the text
		// is still not valid JSON, fromObject throws.
		filed.put("data", JSONObject.fromObject(vo.getShowJson().replaceAll("“", "\"")));
		int rel = vo.getFieldVO().getRelEntityId();
		// A related-entity id of -1 means there is no related entity, so "entityId" is left out of
		// the object altogether.
		if (rel != -1) {
			filed.put("entityId", rel);
		}
		return filed;
	}

	/**
	 * 设置交互响应编码方式
	 * @param request 当前请求
	 */
	private void setCharSet(HttpServletRequest request) {
		try {
			request.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The checks run in order, and only the first match sets "errorMessage". The null check comes
	 * first so the later ones can call methods on rep. Returns true when any check matched.
	 */
	private boolean isError(CommandResponse rep, HttpServletRequest request) {
		boolean flag = false;
		if (!flag && rep == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			flag = true;
		}
		if (!flag && rep.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + rep.getRetMsg());
			flag = true;
		}

		if (!flag && rep.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + rep.getRetMsg());
			flag = true;
		}
		return flag;
	}

	/**
	 * Closing the writer completes the response, so each request gets exactly one write. The
	 * servlet API forbids calling getOutputStream after getWriter on the same response.
	 */
	private void Write2Page(String msg, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		out.write(msg);
		out.close();
	}
}
