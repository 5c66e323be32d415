/*
 * Adds or updates a plan stage from an AJAX request and writes the outcome straight into the
 * response body. Request parameters are parsed into a PhaseVO, which is stamped with the current
 * time and the session user's ID. The VO goes to TranUtil under key "vo" for the "insertStage"
 * command of "planService". The reply is a single-quoted object literal: either the success flag
 * with the stage ID and name, or the success flag with an error message. escapeJs escapes every
 * value placed into that literal.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddStageAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		/*获取session值*/
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		// The encoding is set before the first getParameter call, because only reads made after it
		// are decoded as UTF-8.
		try{
			request.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		TranUtil trantUtil = new TranUtil();
		DateUtil dateUtil  = new DateUtil();
		String now = dateUtil.getTimeNow(new Date());
		// UserInfo holds the user ID as a string, but the VO's modify-person field takes an int.
		int user_id=Integer.parseInt(user.getUserID());

		/*通过request获取参数值*/
		String methodtemplateID = request.getParameter("methodtemplateID");
		String phaseID = request.getParameter("phaseID");
		String parentPhaseID = request.getParameter("parentPhaseID");
		String phaseName = request.getParameter("phaseName");
		
		String description = request.getParameter("description");
		String remark = request.getParameter("remark");
		
		String phaseOrStep = request.getParameter("phaseOrStep");
		String delFlag = request.getParameter("delFlag");
		String workflowFlag = request.getParameter("workflowFlag");
		String initFlag = request.getParameter("initFlag");
		
		String planWorkload = request.getParameter("planWorkload");
		String percent = request.getParameter("percent");
		
		String phasetype=request.getParameter("phasetype");
		HashMap map = new HashMap();
		PhaseVO  phaseVO= new PhaseVO();
	    /*定义VO*/
        phaseVO.setPhaseId(Integer.parseInt(phaseID));
        phaseVO.setParentphaseId(Integer.parseInt(parentPhaseID));
        phaseVO.setMethodtemplateId(Integer.parseInt(methodtemplateID));
        phaseVO.setPhaseOrStep(Integer.parseInt(phaseOrStep));
        phaseVO.setPhaseName(phaseName);
        phaseVO.setDescription(description);
        phaseVO.setRemark(remark);
        phaseVO.setPercent(Double.parseDouble(percent));
        phaseVO.setWorkload(Double.parseDouble(planWorkload));
        phaseVO.setInitPhase(Integer.parseInt(initFlag));
        phaseVO.setFixworkFlow(Integer.parseInt(workflowFlag));
        phaseVO.setIsmantory(Integer.parseInt(delFlag));
        phaseVO.setModifyDate(now);
        phaseVO.setModifyPerson(user_id);
        phaseVO.setPhasetype(Integer.parseInt(phasetype));
		// "vo" is the key under which the VO is handed to the "insertStage" command.
		map.put("vo", phaseVO);	
		
		HashMap resultMap = null;
		String strResult = "";
		try{
			CommandResponse rep = trantUtil.doProcess(map, "insertStage", "planService",user);	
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
			
			resultMap = rep.getData();
			// 新增阶段时使用服务端生成的ID
			if(phaseID.equals("0")){
				phaseID = resultMap.get("phaseID").toString();
			}
			// Values are escaped because they sit inside single quotes; a phaseName of O'Neil is
			// written as O\'Neil.
			strResult = "{'success':true,'phaseID':'"+escapeJs(phaseID)+"','phaseName':'"+escapeJs(phaseName)+"'}";
		}catch(Exception e){
			// String.valueOf turns a null message into the text "null". Raw line breaks are
			// stripped before escaping.
			strResult = "{'success':false,'errMessage':'错误信息:"+escapeJs(String.valueOf(e.getMessage()).replaceAll("\n","").replaceAll("\r",""))+"'}";
		}
		try{
			response.getWriter().write(strResult);
			response.getWriter().close();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		// The body has already been written and closed; the forward looked up under an empty name
		// is what Struts receives.
		return mapping.findForward("");
	}

	private static String escapeJs(String s) {
		if (s == null) {
			return String.valueOf(s);
		}
		// The extra 16 slots leave room for a few escapes before the buffer has to grow.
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
