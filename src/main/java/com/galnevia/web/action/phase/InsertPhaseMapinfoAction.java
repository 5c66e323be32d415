/*
 * Builds a link record between a predecessor node (projectID, phaseID) and a successor node
 * (postprojectid, postphaseid) from request parameters. It sends the record with typeID to the
 * "insertPhaseMapinfo" operation of "phaseManageService" through TranUtil. It then writes a
 * single-quoted JSON-like success or failure text straight to the response. Every path returns
 * null, so Struts forwards nowhere and the written text is the whole reply.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertPhaseMapinfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		
		UserInfo userinfo = (UserInfo)session.getAttribute("userInfo");
		
		String projectid = request.getParameter("projectID");
		String phaseid = request.getParameter("phaseID");
		String phaseOrStep = request.getParameter("phaseOrStep");				
		String typeid = request.getParameter("typeID");
		
		
		String postprojectid = request.getParameter("postprojectid");
		String postphaseid = request.getParameter("postphaseid");
		String postwbstype = request.getParameter("postwbstype");
		
		
		// Raw map handed to doProcess, carrying the built VO under "vo" and the untouched typeID
		// string.
		HashMap params = new HashMap();
		
		PhaseRelationMapVO vo = new PhaseRelationMapVO();//新建实体类
		vo.setPostprojectid(Integer.parseInt(postprojectid));
		vo.setPreprojectid(Integer.parseInt(projectid));
		vo.setPrephaseid(Integer.parseInt(phaseid));
		vo.setModifypersonid(Integer.parseInt(userinfo.getUserID()));
		// A missing, empty or "0" postphaseid means there is no successor phase, so both the post
		// phase id and the post wbs type become 0 and postwbstype is never parsed; e.g.
		// postphaseid "" gives 0 and 0.
		if (postphaseid ==null || postphaseid.equals("")||postphaseid.equals("0")) {
			postphaseid = "0";
			vo.setPostwbstype(0);
		} else {
			vo.setPostwbstype(Integer.parseInt(postwbstype));
		}
		vo.setPostphaseid(Integer.parseInt(postphaseid));
		// phaseOrStep selects the predecessor wbs type: "0" gives 1, "1" gives 2, "2" gives 4, "3"
		// gives 3, and any other value leaves prewbstype unset.
		if(phaseOrStep.equals("0")){
			vo.setPrewbstype(1);
		}else{
			if (phaseOrStep.equals("1")) {//阶段(视图中上一个)
				vo.setPrewbstype(2);
			} else {//任务。（视图中上一个节点是步骤）
				if (phaseOrStep.equals("2")) {//阶段b，现CB
					vo.setPrewbstype(4);
				} else if (phaseOrStep.equals("3")) {//任务b，现在D
					vo.setPrewbstype(3);
				}
			}
		}
		
		
		
		params.put("vo", vo);
		params.put("typeID", typeid);

		// The project id is set on TranUtil before doProcess is called.
		tu.setProjectId(Integer.parseInt(projectid));

		try {
			out = response.getWriter();

			//调用保存结点信息的流程
			CommandResponse cr = tu.doProcess(params, "insertPhaseMapinfo",
					"phaseManageService", userinfo);
			// A fail flag and an exception flag both become a CommandException carrying retMsg, so
			// both share the catch below; String.valueOf turns a null message into "null".
			if (cr.getFailFlag() || cr.getIsException()) {
				throw new CommandException(String.valueOf(cr.getRetMsg()));
			}

			out.write("{'success':true,'msg':'保存成功！'}");

		} catch (CommandException e) {			
			e.printStackTrace();
			// Single quotes in the message are swapped for ’ so they cannot end the single-quoted
			// msg value early.
			out.write("{'success':false,'msg':'错误！" + e.getMessage().replaceAll("'", "’") + "'}");
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			out.write("{'success':false,'msg':'错误！" + String.valueOf(e.getMessage()).replaceAll("'", "’") + "'}");
			return null;
		} finally {
			// The writer is closed on every path that enters the try block, including the early
			// returns in the catch blocks.
			out.close();
		}

		return null;
	}
}
