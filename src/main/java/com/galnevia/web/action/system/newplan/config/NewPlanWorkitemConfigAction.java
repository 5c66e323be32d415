/*
 * Struts dispatch actions that pass request values and the session's userInfo object to
 * newplanworkitemservice through TranUtil.doProcess. getmodel puts the service's three lists and
 * its display flag into request attributes for the getlist forward. addmodel, getjson and
 * checkandcopy write a text body with Write2Page and return null, so Struts performs no forward.
 * An exception inside any try block sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.system.newplan.config;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class NewPlanWorkitemConfigAction extends DispatchAction {


	//调出显示项页面所需要的数据
	public ActionForward getmodel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		CommandResponse res=null;
		UserInfo mod = (UserInfo) session.getAttribute("userInfo");
		HashMap paramM = new HashMap();
		
		try{
			res = tu.doProcess(paramM, "gettypeandentity",
					"newplanworkitemservice", mod);	
			// res is used without a null or fail check, so a null response throws
			// NullPointerException and goes to the error forward.
			HashMap data = res.getData();
			int displayflag = res.getDisplayFlag();
		    LinkedList typelist = (LinkedList)data.get("typelist");
		    LinkedList workitemlist = (LinkedList)data.get("workitemlist");
		    LinkedList checkedlist = (LinkedList)data.get("checkedlist");
		    
			request.setAttribute("typelist", typelist);
			request.setAttribute("workitemlist", workitemlist);
			request.setAttribute("checkedlist", checkedlist);
			// The int display flag is stored as its decimal string, so 1 becomes "1".
			request.setAttribute("displayflag", (displayflag)+"");
			return mapping.findForward("getlist");
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}

	//增加或删除显示项
	public ActionForward addmodel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		CommandResponse res=null;
		UserInfo mod = (UserInfo) session.getAttribute("userInfo");
		// The data parameter is URL-decoded as UTF-8 outside the try block, so a decoding failure
		// or a missing parameter is thrown out of the method instead of reaching the error
		// forward.
		String data = URLDecoder.decode(request.getParameter("data"),"UTF-8");
		HashMap paramM = new HashMap();
		paramM.put("typestr", request.getParameter("str1"));//显示项类型ID
		paramM.put("workitemstr", request.getParameter("str2"));//显示项内容ID
		paramM.put("datajson", data);//需要增加或删除的显示项名称
		try{
			res = tu.doProcess(paramM, "addmodel",
					"newplanworkitemservice", mod);
            // The service response is not inspected; any call that returns without throwing is
            // answered with {success:true}.
            Write2Page("{success:true}", response);
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		// Returning null tells Struts the response is complete, because the body has already been
		// written.
		return null;
	}
	
	//获取显示项页面信息
	public ActionForward getjson(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		CommandResponse res=null;
		UserInfo mod = (UserInfo) session.getAttribute("userInfo");
		HashMap paramM = new HashMap();
		paramM.put("tabletype", request.getParameter("tabletype"));//界面类型，即在哪个界面
		try{
			res = tu.doProcess(paramM, "getjson",
					"newplanworkitemservice", mod);
			HashMap data = res.getData();
			// Carriage returns and line feeds are removed, so a reply like {a:1,<CR><LF>b:2} is
			// sent as {a:1,b:2}.
			String rejson=data.get("rejson").toString().replaceAll("\n", "").replaceAll("\r", "");
			Write2Page(rejson, response);
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	
	
	//检查新名称与别名是否改变
	public ActionForward checkandcopy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		CommandResponse res=null;
		UserInfo mod = (UserInfo) session.getAttribute("userInfo");
		// As in addmodel, decoding runs before the try block, so its failures are not turned into
		// the error forward.
		String data = URLDecoder.decode(request.getParameter("data"),"UTF-8");
		HashMap paramM = new HashMap();
		paramM.put("data", data);
		try{
			res = tu.doProcess(paramM, "checkandcopy",
					"newplanworkitemservice", mod);
			HashMap rdata = res.getData();
			// A missing checkid throws NullPointerException on toString, which sends the request
			// to the error forward.
			String checkid = rdata.get("checkid").toString();
			// The reply body is the checkid returned by the service.
			Write2Page(checkid, response);
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	
	
	
	/**
	 * Closes the writer after writing, which is why every caller returns null instead of a
	 * forward.
	 */
	private void Write2Page(String ftr, HttpServletResponse response) throws IOException
	{
		PrintWriter out = response.getWriter();
		out.write(ftr);
		out.close();
	}
}
