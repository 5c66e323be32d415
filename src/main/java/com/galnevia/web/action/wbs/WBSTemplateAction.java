/*
 * Handles WBS task-template requests in one Struts action, choosing a branch by the
 * case-insensitive themethod parameter. Each branch packs request values into a map, calls
 * tasktemplateservice through TranUtil as the session user, and usually checks the reply with
 * isError. Read branches write JSON straight to the response and return null, so Struts renders no
 * view. Create, delete, status and update branches forward to the template list page. Any
 * exception, such as a missing themethod or a non-numeric projectid, ends in the error forward,
 * with the text in the errorMessage request attribute.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.vo.CalendarItem;
import com.galnevia.process.wbs.template.bean.TaskTemplate;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * WBS模版信息操作
 */
public class WBSTemplateAction extends Action {

	private static ILogger log = LoggerManager.getInstance().create(WBSTemplateAction.class.getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The session user is not null-checked, so branches that call userInfo.getUserID() throw
		// when no user is stored, and the catch turns that into the error forward.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paras = new HashMap();
		// This must run before the first getParameter call, because the container fixes the body
		// encoding once parameters are parsed; otherwise GBK form text would be decoded with the
		// default charset.
		this.setCharSet(request);
		// A missing themethod leaves this null, so the first equalsIgnoreCase throws and control
		// lands in the catch.
		String theMethod = request.getParameter("themethod");
		try {
			if (theMethod.equalsIgnoreCase("loadTTs")) { // 加载所有模版概要
				CommandResponse cr = tranUtil.doProcess(paras, "loadTTs", "tasktemplateservice", userInfo);
				if (this.isError(cr, request))
					return mapping.findForward("error");
				else {
					// The service returns the summaries under the key tts; convert2JTTs maps each
					// one to an object, and the array becomes the whole response body.
					@SuppressWarnings("unchecked")
					List<TaskTemplate> templateList = (List<TaskTemplate>) cr.getData().get("tts");
					// 生成JSON数据
					JSONArray jArray = this.convert2JTTs(templateList);
					this.Write2Page(jArray, response);
					return null;
				}
			} else if (theMethod.equalsIgnoreCase("newTemplate")) {
				paras.put("userID", userInfo.getUserID());
				paras.put("tt", this.convertParas2TT(request));
				CommandResponse cr = tranUtil.doProcess(paras, "newTemplate", "tasktemplateservice", userInfo);
				if (isError(cr, request))
					return mapping.findForward("error");
				else
					return new ActionForward("/tasktemplate/templateList.jsp");
			} else if (theMethod.equalsIgnoreCase("delTemplate")) {
				TaskTemplate tt = this.convertParas2TT(request);
				paras.put("pid", tt.getProjectid());
				CommandResponse cr = tranUtil.doProcess(paras, "delTemplate", "tasktemplateservice", userInfo);
				if (isError(cr, request))
					return mapping.findForward("error");
				else
					return new ActionForward("/tasktemplate/templateList.jsp");
			} else if (theMethod.equalsIgnoreCase("changeTTStat")) {
				TaskTemplate tt = this.convertParas2TT(request);
				paras.put("tt", tt);
				CommandResponse cr = tranUtil.doProcess(paras, "changeTTStat", "tasktemplateservice", userInfo);
				if (isError(cr, request))
					return mapping.findForward("error");
				else
					return new ActionForward("/tasktemplate/templateList.jsp");
			} else if (theMethod.equalsIgnoreCase("updateTT")) {
				TaskTemplate tt = this.convertParas2TT(request);
				paras.put("tt", tt);
				CommandResponse cr = tranUtil.doProcess(paras, "updateTT", "tasktemplateservice", userInfo);
				if (isError(cr, request))
					return mapping.findForward("error");
				else
					return new ActionForward("/tasktemplate/templateList.jsp");
			} else if (theMethod.equalsIgnoreCase("loadSignleTT")) {
				TaskTemplate tt = this.convertParas2TT(request);
				// The id comes from projectid through convertParas2TT. The reply's tt entry then
				// replaces the local bean and is written as one JSON object.
				Integer pid = tt.getProjectid();
				paras.put("pid", pid);
				CommandResponse cr = tranUtil.doProcess(paras, "loadSignleTT", "tasktemplateservice", userInfo);
				if (isError(cr, request))
					return mapping.findForward("error");
				else {
					tt = (TaskTemplate) cr.getData().get("tt");
					// 生成JSON数据
					JSONObject t = this.convert2JTT(tt);
					this.Write2Page(t, response);
					return null;
				}
			} else if (theMethod.equalsIgnoreCase("getProjectInfos")) {
				// Here projectid is parsed directly, so a missing or empty value throws and
				// reaches the error forward.
				int projectid = Integer.parseInt(request.getParameter("projectid"));
				paras.put("projectid", projectid);
				CommandResponse cr = tranUtil.doProcess(paras, "getProjectInfos", "tasktemplateservice", userInfo);
				if (isError(cr, request))
					return mapping.findForward("error");
				else {
					Write2Page(cr.getData().get("json"), response);
					return null;
				}
			} else if (theMethod.equalsIgnoreCase("saveTemplate")) {
				// The tasks payload arrives URL-encoded and is decoded with the charset named in
				// codetype; an unknown charset name throws UnsupportedEncodingException, which the
				// catch handles.
				String strJSonContainer = URLDecoder.decode(request.getParameter("tasks"),
						request.getParameter("codetype"));
				log.info("WBSTemplateAction-saveTemplate-json:" + strJSonContainer);
				paras.put("tasks", strJSonContainer);
				paras.put("userID", userInfo.getUserID());
				paras.put("projectid", Integer.parseInt(request.getParameter("projectid")));
				CommandResponse cr = tranUtil.doProcess(paras, "saveTemplate", "tasktemplateservice", userInfo);
				// This branch reads the reply without isError, so a null cr throws here and ends
				// in the catch's error forward.
				String result = (String) cr.getData().get("json");
				// A reply containing success:false is passed through only after fromObject parses
				// it, since fromObject throws on malformed text. Any other reply is replaced by a
				// fixed success object.
				if (result.indexOf("success:false") != -1) {
					JSONObject.fromObject(result);
					Write2Page(result, response);
				} else
					Write2Page("{\"success\":true,\"failMsg\":\"successfull!\"}", response);
			}
			// This is a separate if rather than an else-if, so saveTemplate, after writing its
			// reply, also passes through here and through the importTemplate check below, which
			// returns null for it.
			if (theMethod.equalsIgnoreCase("loadTemplate")) {
				// 任务列表
				paras.put("userID", userInfo.getUserID());
				paras.put("projectid", Integer.parseInt(request.getParameter("projectid")));
				CommandResponse cr = tranUtil.doProcess(paras, "loadTemplate", "tasktemplateservice", userInfo);
				if (isError(cr, request))
					return mapping.findForward("error");
				else {
					String strJSonContainer = (String) cr.getData().get("json");
					log.info("WBSTemplateAction-loadTemplate-json:" + strJSonContainer);
					Write2Page(strJSonContainer, response);
					return null;
				}
			}

			// Any unrecognised themethod also returns null here without writing, so its response
			// body stays empty.
			if (!theMethod.equalsIgnoreCase("importTemplate")) {
				return null;
			} else {
				// Import values go to the service as raw strings that may be null; no parsing
				// happens in this action.
				paras.put("projectid", request.getParameter("projectid"));
				paras.put("templateid", request.getParameter("templateid"));
				paras.put("isFromTemplate", request.getParameter("isFromTemplate"));
				paras.put("isTask", request.getParameter("isTask"));
				paras.put("pos", request.getParameter("pos"));
				paras.put("taskid", request.getParameter("taskid"));
				paras.put("idIsReal", request.getParameter("idIsReal"));// 导入位置的Id是一个实际存在的Id
				paras.put("userid", userInfo.getUserID());
				CommandResponse cr = tranUtil.doProcess(paras, "importTemplate", "tasktemplateservice", userInfo);
				if (isError(cr, request))
					return mapping.findForward("error");
				else {
					Write2Page("{\"successful\":true}", response);
					return null;
				}
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	private void setCharSet(HttpServletRequest request) {
		try {
			request.setCharacterEncoding("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks three cases in order: no reply, the fail flag, then the exception flag. Only the
	 * first problem found sets errorMessage. Because the oneError guard comes first in each
	 * condition, a null cr never reaches getFailFlag.
	 */
	private boolean isError(CommandResponse cr, HttpServletRequest request) {
		boolean oneError = false;
		if (!oneError && cr == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			oneError = true;
		}
		if (!oneError && cr.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			oneError = true;
		}
		if (!oneError && cr.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			oneError = true;
		}
		return oneError;
	}

	/**
	 * 由日历记录生成JSON数据
	 * @param ci
	 * @return
	 */
	private JSONObject convertWCI2Json(CalendarItem ci) {
		// isWorkday is true only when workflag equals 1; 0, 2 or any other value gives false.
		JSONObject jo = new JSONObject();
		jo.put("dateL", ci.getCaldateL());
		jo.put("isWorkday", ci.getWorkflag() == 1);
		return jo;
	}

	/**
	 * 表单数据转换为TaskTemplate对象属性数据
	 * 
	 * @param request
	 * @return TaskTemplate
	 */
	private TaskTemplate convertParas2TT(HttpServletRequest request) throws UnsupportedEncodingException {
		TaskTemplate tt = new TaskTemplate();

		String temp1 = request.getParameter("projectid");

		String temp2 = request.getParameter("planstartdate");

		String temp3 = request.getParameter("planenddate");

		String temp4 = request.getParameter("name");

		String temp5 = request.getParameter("description");

		String temp6 = request.getParameter("stat");

		String temp7 = request.getParameter("isFromPj");

		String temp8 = request.getParameter("sourcePjId");

		// For every field except description, an empty string counts as an absent parameter.
		// Description is set even when empty, so a blank value still reaches the bean.
		if (temp1 != null && !temp1.equals("")) {
			// Non-numeric projectid, stat, isFromPj or sourcePjId throws NumberFormatException,
			// which propagates to the catch in execute.
			tt.setProjectid(Integer.parseInt(temp1));
		}
		if (temp2 != null && !temp2.equals("")) {
			tt.setPlanstartdate(temp2);
		}
		if (temp3 != null && !temp3.equals("")) {
			tt.setPlanenddate(temp3);
		}
		if (temp4 != null && !temp4.equals("")) {
			tt.setName(temp4);
		}
		if (temp5 != null) {
			tt.setDescription(temp5);
		}
		if (temp6 != null && !temp6.equals("")) {
			tt.setStat(Integer.valueOf(temp6));
		}
		if (temp7 != null && !temp7.equals("")) {
			tt.setIsFromPj(Integer.valueOf(temp7));
		}
		if (temp8 != null && !temp8.equals("")) {
			tt.setSourcePjId(Integer.valueOf(temp8));
		}

		return tt;
	}

	/**
	 * TaskTemplate概要List生成JSON数据
	 * 
	 * @param ttl
	 * @return JSON data
	 */
	@SuppressWarnings("unchecked")
	private JSONArray convert2JTTs(List ttl) {
		JSONArray ja = new JSONArray();
		// Each element is cast to TaskTemplate; an element of another type throws
		// ClassCastException.
		for (int i = 0; i < ttl.size(); i++) {
			JSONObject jt = this.convert2JTT((TaskTemplate) ttl.get(i));
			ja.add(jt);
		}
		return ja;
	}

	/**
	 * 单个TaskTemplate概要生成JSON数据
	 * 
	 * @param tt
	 * @return JSON object
	 */
	private JSONObject convert2JTT(TaskTemplate tt) {
		JSONObject jo = new JSONObject();
		jo.put("projectid", tt.getProjectid());
		jo.put("name", tt.getName());
		jo.put("planstartdate", tt.getPlanstartdate());
		jo.put("planenddate", tt.getPlanenddate());
		jo.put("description", tt.getDescription());
		jo.put("stat", tt.getStat());
		return jo;
	}

	/**
	 * Write JSON data 2 Page
	 * 
	 * @param rsObj
	 * @param response
	 * @throws IOException
	 */
	private void Write2Page(Object rsObj, HttpServletResponse response) throws IOException {
		// 向页面输出
		PrintWriter out = response.getWriter();
		// Uses toString, so a JSONObject, a JSONArray or a String all work. Closing the writer
		// ends the body, so this must be the last write for the request.
		out.write(rsObj.toString());
		out.close();
	}
}
