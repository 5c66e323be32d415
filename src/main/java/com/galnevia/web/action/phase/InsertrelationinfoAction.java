/*
 * Stores a relation between a predecessor phase in a predecessor project and a phase in the
 * current project. It reads the ids and the relation type from the request and packs them into a
 * PhaseRelationVO. It runs the phaseManageService "insertrelationinfo" process and writes "0" as
 * the plain-text body once the call returns.
 */
package com.galnevia.web.action.phase;

import com.galnevia.process.wbs.phase.vo.PhaseRelationVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertrelationinfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();

		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");

		// The taskrelationid, type and phasetype parameters are read but their values are
		// discarded.
		request.getParameter("taskrelationid");
		String projectid = request.getParameter("projectID");
		String phaseid = request.getParameter("phaseID");
		String preprojectid = request.getParameter("preprojectid");
		String prephaseid = request.getParameter("prephaseid");
		request.getParameter("type");
		String myproject = request.getParameter("myproject");
		request.getParameter("phasetype");

		HashMap params = new HashMap();
		
		PhaseRelationVO vo = new PhaseRelationVO();
		vo.setPrephaseid(Integer.parseInt(prephaseid));
		vo.setPreprojectid(Integer.parseInt(preprojectid));
		vo.setProjectid(Integer.parseInt(projectid));
		vo.setPhaseid(Integer.parseInt(phaseid));
		// The relation type comes from the myproject parameter. Like the ids, it must be an
		// integer, and this parse runs outside the try block.
		vo.setRelatetype(Integer.parseInt(myproject));
		
		params.put("vo", vo);

		 tu.setProjectId(Integer.parseInt(projectid));

		try {
			//调用保存结点信息的流程
			tu.doProcess(params, "insertrelationinfo",
					"phaseManageService", userinfo);

			// "0" is written whenever doProcess returns without throwing; the CommandResponse
			// itself is not inspected. On any exception the trace is printed and the body stays
			// empty.
			response.getWriter().print("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
