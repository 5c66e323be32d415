/*
 * Serves a paged list of phase or task reference-plan relations as a text body written straight to
 * the response. execute reads paging and identifiers from the request, builds a command map, and
 * hands it to TranUtil.doProcess under "phaseManageService", choosing the command by phasetype.
 * Each returned PhaseRelationVO becomes an object literal through convert2Json, whose values all
 * pass through escapeJs. If an exception is thrown inside the try block, a fixed failure body is
 * written instead. execute returns null, so Struts forwards nowhere after the body is written.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseRelationVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 获取阶段或专题的参考计划信息（计划及实际时间，时间格式为yyyy-MM-dd）
 * 功能描述：根据PROJECT_ID,PHASE_ID,TYPE获取该阶段下的参考计划信息，以JSON输出
 * 输入：PROJECT_ID, PHASE_ID, TYPE, PHASETYPE(1为阶段参考计划，其它为任务参考计划) 输出：PHASERELATIONVO列表
 */
public class GetPhaserelationAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil utl = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String sort = RequestUtils.getStringParameter(request, "sort", "");
		String dir = RequestUtils.getStringParameter(request, "dir", "");
		int start = RequestUtils.getIntParameter(request, "start", 0);
		int limit = RequestUtils.getIntParameter(request, "limit", 30);
		// Pages are 1-based. For example, start=60 and limit=30 give 60/30+1 = 3, and start=0
		// gives page 1.
		int pageNo = start / limit + 1;

		String projectID = request.getParameter("projectID"); // 项目的ID
		String phaseID = request.getParameter("phaseID"); // 阶段的ID
		String type = request.getParameter("type"); // 类型
		String phasetype = request.getParameter("phasetype"); // 1为阶段，其它为任务

		// The fallback is triggered by projectID alone. When it runs, all four values are replaced
		// from request attributes, even if some of them were given as parameters.
		if (projectID == null) {
			projectID = (String) request.getAttribute("projectID");
			phaseID = (String) request.getAttribute("phaseID");
			type = (String) request.getAttribute("type");
			phasetype = (String) request.getAttribute("phasetype");
		}

		HashMap commandReqData = new HashMap();
		commandReqData.put("projectID", projectID);
		commandReqData.put("type", type);
		commandReqData.put("phaseID", phaseID);
		commandReqData.put("sortName", sort);
		commandReqData.put("sortDir", dir);
		commandReqData.put("pageNo", new Integer(pageNo));
		commandReqData.put("pageSize", new Integer(limit));

		// This runs before the try block, so a missing or non-numeric projectID throws out of
		// execute instead of producing the failure body.
		utl.setProjectId(Integer.parseInt(projectID));
		String cmdName = "";
		// Only the exact string "1" selects "phaserelation". Any other value, including null,
		// selects "taskrelation".
		if ("1".equals(phasetype)) {// 阶段
			cmdName = "phaserelation";
		} else {
			cmdName = "taskrelation";
		}

		PrintWriter writer = null;
		try {
			writer = response.getWriter();

			CommandResponse ret = utl.doProcess(commandReqData, cmdName,
					"phaseManageService", userInfo);

			HashMap returnData = ret.getData();

			// These set the resolved identifiers as request attributes under the same keys that
			// the fallback above reads.
			request.setAttribute("projectID", projectID);
			request.setAttribute("type", type);
			request.setAttribute("phaseID", phaseID);
			request.setAttribute("phasetype", phasetype);
			List relationlist = (ArrayList) returnData.get("relationlist");

			// The output is a JavaScript object literal with unquoted keys, not strict JSON.
			// totalProperty takes the service's "count" value rather than the list size. If
			// "count" is missing, toString throws and the failure body is written.
			StringBuffer json = new StringBuffer("{totalProperty:"
					+ returnData.get("count").toString() + ", successProperty:true")
					.append(" ,root:[");

			if (relationlist != null && relationlist.size() > 0) {
				for (int i = 0; i < relationlist.size(); i++) {
					PhaseRelationVO phaseRelationvo = (PhaseRelationVO) relationlist
							.get(i);
					json.append(convert2Json(phaseRelationvo, "yyyy-MM-dd")
							+ ",");
				}
				// This drops the trailing comma left by the loop. It only runs when at least one
				// item was appended, so an empty or null list yields "root:[]".
				json.deleteCharAt(json.length() - 1);
			}
			json.append("]}");

			writer.write(json.toString());

		} catch (Exception e) {
			e.printStackTrace();
			writer.write("{totalProperty:0,successProperty:false, root:[]}");
			return null;
		} finally {
			writer.close();
		}

		return null;
	}

	/**
	 * Every field is emitted as a single-quoted string. Non-string values appear as their
	 * String.valueOf text, and a null value appears as the text null.
	 */
	private String convert2Json(PhaseRelationVO phaseRelationvo, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		StringBuffer json = new StringBuffer("{");
		// projectName and phasename are escaped the same way as the other values.
		json
				.append("phaseid:'" + escapeJs(phaseRelationvo.getPhaseid()) + "'")
				.append(",prephaseid:'" + escapeJs(phaseRelationvo.getPrephaseid()) + "'")
				.append(",preprojectid:'" + escapeJs(phaseRelationvo.getPreprojectid()) + "'")
				.append(",projectid:'" + escapeJs(phaseRelationvo.getProjectid()) + "'")
				.append(",taskrelationid:'" + escapeJs(phaseRelationvo.getTaskrelationid()) + "'")
				.append(",relatetype:'" + escapeJs(phaseRelationvo.getRelatetype()) + "'")
				.append(",phaseid:'" + escapeJs(phaseRelationvo.getPhaseid()) + "'")
				.append(",plandate:'" + escapeJs(phaseRelationvo.getPlandate()) + "'")
				.append(",actualdate:'" + escapeJs(phaseRelationvo.getActualdate()) + "'")
				.append(",completeflag:'" + escapeJs(phaseRelationvo.getCompleteflag()) + "'")
				.append(",flag:'" + escapeJs(phaseRelationvo.getFlag()) + "'")
				.append(",projectName:'" + escapeJs(phaseRelationvo.getProjectName()) + "'")
				.append(",phasename:'" + escapeJs(phaseRelationvo.getPhasename()) + "'");

		
		json.append("}");
		return json.toString();
	}

	/**
	 * Makes a value safe inside a single-quoted JavaScript string. Quotes and backslashes get a
	 * backslash, and common whitespace gets its short escape.
	 */
	private static String escapeJs(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
					String hex = Integer.toHexString(c);
					sb.append("\\u");
					for (int j = hex.length(); j < 4; j++) {
						sb.append('0');
					}
					sb.append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
