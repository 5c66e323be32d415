/*
 * Creates or updates a task type from request parameters through the "insertstype" command of
 * "tasksService". A tstypeid of 0 marks a new record, and the id the service generates is then
 * handed to the next page; any other id is echoed back as posted.
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertTsTypeAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		DateUtil ds = new DateUtil();        
        TranUtil tt = new TranUtil();
        String tstypeid=request.getParameter("tstypeid");
        String tscode=request.getParameter("tscode");
        String tsname=request.getParameter("tsname");
        String remark=request.getParameter("remark");
        String tsaction=request.getParameter("tsaction");
        String staction=request.getParameter("staction");
        
        TSTypeVO vo = new TSTypeVO();
        // Integer.parseInt runs outside the try block, so a missing or non-numeric tstypeid throws
        // NumberFormatException out of execute.
        vo.setTstypeid(Integer.parseInt(tstypeid));
        vo.setTsname(tsname);
        vo.setTscode(tscode);
        vo.setTsaction(tsaction);
        vo.setRemark(remark);
        vo.setStaction(staction);
        HashMap map = new HashMap();
        map.put("vo", vo);
     
        
        try {
			CommandResponse res = tt.doProcess(map, "insertstype", "tasksService", userInfo);
			// The checks run in the same order as in the other task actions: null result, fail
			// flag, exception flag. Each forwards to "error".
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = res.getData();
				// For a new type the id comes from the service data: posting tstypeid=0 with
				// "tstypeid" 15 in the returned map sets "15". If that key is missing, toString
				// throws NullPointerException. Posting 7 sets "7".
				if(vo.getTstypeid() == 0){
					request.setAttribute("tstypeid", retMap.get("tstypeid").toString());
				}else{
					request.setAttribute("tstypeid", tstypeid);	
				}
                return mapping.findForward("success");
			}
        }catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		
		
	}

}
