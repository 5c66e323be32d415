/*
 * Saves a publish record. Request parameters are copied into a new PublishVO, stamped with the
 * current time and user as both creator and modifier, and sent with the request's characteristic
 * list to publishService's insertPublish command. After a successful call, the returned publishid
 * and, if no message is pending, the service message go into request attributes. The last forward
 * uses the request's own publishid, not the returned one: absent, empty or 0 gives success, while
 * a value such as 15 gives success1. Failures set errorMessage and forward to error.
 */
package com.galnevia.web.action.wbs.publish;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.publish.vo.PublishVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertPublishAction extends Action{
	public InsertPublishAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil du=new DateUtil(); 
        // One timestamp serves as both creation and modification date, so the two match for this
        // save.
        String currentDate = du.getTimeNow(new Date());
        // The session user id must be numeric. Integer.parseInt throws NumberFormatException
        // otherwise, before any service call, and this action does not catch that exception.
        int userid = Integer.parseInt(ui.getUserID());
		TranUtil tu = new TranUtil();
		HashMap hm = new HashMap();
		
		/**
		 * 获取前台传递的参数
		 */
		String publishid = request.getParameter("publishid");
		String publishcode = request.getParameter("publishcode");
		String publishname = request.getParameter("publishname");
		String description = request.getParameter("description");
		String ptype = request.getParameter("ptype");
		String stat = request.getParameter("stat");
		String departmentid = request.getParameter("departmentid");
		
		/**
		 * 封装VO
		 */
		PublishVO vo = new PublishVO();
		vo.setCrtdate(currentDate);
		vo.setCrtuserid(userid);
		// Null or empty numeric fields are not parsed but get defaults: departmentid 1, and ptype,
		// publishid and stat 0.
		if(departmentid!=null&&!departmentid.equals(""))
			vo.setDepartmentid(CommonUtilFunction.parseInt(departmentid));
		else
			vo.setDepartmentid(1);
		vo.setDescription(description);
		vo.setModifydate(currentDate);
		vo.setModifyperson(userid);
		if(ptype!=null&&!ptype.equals(""))
			vo.setPtype(CommonUtilFunction.parseInt(ptype));
		else
			vo.setPtype(0);
		if(publishid!=null&&!publishid.equals(""))
			vo.setPublishid(CommonUtilFunction.parseInt(publishid));
		else
			vo.setPublishid(0);
		if(stat!=null&&!stat.equals(""))
			vo.setStat(CommonUtilFunction.parseInt(stat));
		else
			vo.setStat(0);
		vo.setPublishcode(publishcode);
		vo.setPublishname(publishname);
		
		/**
		 * 从request获取特性列表
		 */
		hm.put("characList",ObjectCharac.getCharacListFromRequest(request,ui));
		
		// The map holds just two entries: the VO and the characteristic list that ObjectCharac
		// read from the request.
		hm.put("vo", vo);
		CommandResponse cr = null;
		try {
			cr = tu.doProcess(hm,"insertPublish",
					"publishService",ui);
			//调用错误
			if(cr==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");				
			}else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");			
			}else{
				HashMap ret = cr.getData();
				// An existing successMessage, or a message parameter, keeps the service message
				// from replacing it.
				if(request.getAttribute("successMessage")==null && request.getParameter("message")==null){
					request.setAttribute("successMessage", cr.getRetMsg());	
				}
				// The id returned by the service is cast to String and exposed to whichever
				// forward follows.
				request.setAttribute("publishid", (String)ret.get("publishid"));
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// 无publishid时按新增处理，与上面封装VO的逻辑一致
		if(publishid==null||publishid.equals("")||publishid.equals("0"))
			return mapping.findForward("success");
		else
			return mapping.findForward("success1");
	}
}
