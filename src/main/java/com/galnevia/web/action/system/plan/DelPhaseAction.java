/*
 * Deletes a phase of a method template on an Ajax request. The phase and template IDs are parsed
 * into a PhaseVO along with the modify time and user, and the VO is sent to the "delPhase" command
 * of "planService" through TranUtil. The outcome is written as a hand-built single-quoted object
 * literal. Failures of every kind go through one catch, which escapes the message with escapeJs.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelPhaseAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil trantUtil = new TranUtil();
		DateUtil dateUtil  = new DateUtil();
		String now = dateUtil.getTimeNow(new Date());
		// The session user's ID is held as text and is parsed to an int for the VO.
		int user_id=Integer.parseInt(user.getUserID());
		
		
		HashMap map = new HashMap();
		PhaseVO  phaseVO= new PhaseVO();
	    /*定义VO*/
		/*通过request获取参数值*/
		String phaseid = request.getParameter("phaseid");
		String methodtemplateid = request.getParameter("methodtemplateid");
        // phaseid and methodtemplateid must be numeric text; parseInt throws otherwise, before the
        // service is called.
        phaseVO.setPhaseId(Integer.parseInt(phaseid));
        phaseVO.setMethodtemplateId(Integer.parseInt(methodtemplateid));
        // The service receives who requested the deletion and when, alongside the two IDs.
        phaseVO.setModifyDate(now);
        phaseVO.setModifyPerson(user_id);
		
		map.put("vo", phaseVO);	
		String strResult = "";
		// The three response checks throw instead of writing, so every error reply is built once,
		// in the catch.
		try{
			CommandResponse rep = trantUtil.doProcess(map, "delPhase", "planService",user);	
			//返回值判断
			if(rep == null){
				throw new Exception("没有完成调用!");
			}
			if(rep.getFailFlag()){
				throw new Exception("调用错误!" + rep.getRetMsg());
			}
			if(rep.getIsException()){
				throw new Exception("调用错误!" + rep.getRetMsg());
			}
			
			rep.getData();
			// The success reply carries no data; the service's result is read and dropped.
			strResult = "{'success':true}";
		}catch(Exception e){
			// CR and LF are removed before escaping, so the error message always stays on a single
			// line.
			strResult = "{'success':false,'errMessage':'错误信息:"+escapeJs(e.getMessage().replaceAll("\n","").replaceAll("\r",""))+"'}";
		}
		try{
			// The reply is written and the writer is closed whether the call succeeded or failed.
			response.getWriter().write(strResult);
			response.getWriter().close();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		// The response is already written; the forward found under an empty name is returned
		// unchanged.
		return mapping.findForward("");
	}

	private static String escapeJs(String s) {
		if (s == null) {
			return String.valueOf(s);
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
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
