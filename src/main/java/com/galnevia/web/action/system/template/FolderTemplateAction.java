/*
 * Handles folder-template requests as a Struts DispatchAction, so the request parameter named in
 * the mapping picks which public method runs. Each method packs request values into a map, calls a
 * named command on "folderTemplateService" through TranUtil with the session user, and tests the
 * response with isError. Saving, deleting and toggling finish by calling getFolderTemplateList, so
 * a second service call refills "list" and that method's "success" forward is returned.
 * searchFolderTemplate and useFolderTemplate write text straight to the response instead of
 * forwarding to a page.
 */
package com.galnevia.web.action.system.template;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.template.vo.FolderTemplateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class FolderTemplateAction  extends DispatchAction
{ 
	
	public ActionForward saveFolderTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession();
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		// A missing id, name or description becomes an empty string, so the VO never carries null
		// for these three fields.
		String id=request.getParameter("id")==null?"":request.getParameter("id");
		String name=request.getParameter("name")==null?"":request.getParameter("name");
		String description=request.getParameter("description")==null?"":request.getParameter("description");
		FolderTemplateVO vo=new FolderTemplateVO();
		vo.setName(name);
		vo.setDescription(description);
		vo.setId(id);
		HashMap setMap = new HashMap();
		setMap.put("vo",vo);
		try {
			cResponse = controller.doProcess(setMap, "saveFolderTemplate","folderTemplateService",userInfo);
			if(isError(cResponse, request))return mapping.findForward("error");
			HashMap retMap = cResponse.getData();
			// Reloading goes through getFolderTemplateList, so a failure in that second call
			// forwards to "error" even after the save command has reported success.
			return getFolderTemplateList(mapping,form,request,response);
		}catch(Exception e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error"); // 转到错误页面
		}	
				
	}


	public ActionForward getFolderTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession();
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String id=request.getParameter("id");
		HashMap setMap = new HashMap();
		setMap.put("id",id);
		try {
			cResponse = controller.doProcess(setMap, "getFolderTemplate","folderTemplateService",userInfo);
			if(isError(cResponse, request))return mapping.findForward("error");
			HashMap retMap = cResponse.getData();
			// The "vo" entry of the response data is exposed to the "toEdit" page. A missing id
			// parameter is passed to the service as null.
			request.setAttribute("vo", (FolderTemplateVO)retMap.get("vo"));
			return mapping.findForward("toEdit");
		}catch(Exception e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error"); // 转到错误页面
		}	
					
	}	
	

	public ActionForward delTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession();
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String ids=request.getParameter("chooseID");
		HashMap setMap = new HashMap();
		// The raw chooseID value is passed unchanged under the key "id".
		setMap.put("id", ids);
		try {
			cResponse = controller.doProcess(setMap, "delTemplate","folderTemplateService",userInfo);
			if(isError(cResponse, request))return mapping.findForward("error");
			HashMap retMap = cResponse.getData();
			return getFolderTemplateList(mapping,form,request,response);
		}catch(Exception e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error"); // 转到错误页面
		}	
					
	}

	public ActionForward doUse(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession();
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String id=request.getParameter("chooseID");
		String iscanuse=request.getParameter("iscanuse");
		FolderTemplateVO vo=new FolderTemplateVO();
		vo.setId(id);
		// Flips the submitted state: "0" stores 1, while "1", any other value or a missing
		// parameter stores 0.
		vo.setIsCanUse("0".equals(iscanuse)?1:0);
		HashMap setMap = new HashMap();
		setMap.put("vo",vo);
		try {
			cResponse = controller.doProcess(setMap, "doUse","folderTemplateService",userInfo);
			if(isError(cResponse, request))return mapping.findForward("error");
			HashMap retMap = cResponse.getData();
			return getFolderTemplateList(mapping,form,request,response);
		}catch(Exception e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error"); // 转到错误页面
		}	
					
	}

	
	public ActionForward getFolderTemplateList(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession();
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		HashMap setMap = new HashMap();
		try {
			cResponse = controller.doProcess(setMap, "getFolderTemplateList","folderTemplateService",userInfo);
			if(isError(cResponse, request))return mapping.findForward("error");
			HashMap retMap = cResponse.getData();
			request.setAttribute("list", (List)retMap.get("list"));
			return mapping.findForward("success");
		}catch(Exception e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error"); // 转到错误页面
		}	
	}

	
	public ActionForward searchFolderTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession();
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String sortName = request.getParameter("sort") == null ? "" : request.getParameter("sort");
		String sortDir = request.getParameter("dir") == null ? "" : request.getParameter("dir");
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		if (start == null) {
			start = "0";
		}
		if (limit == null) {
			limit = "15";
		}
		// start and limit must be integer strings, and limit must be nonzero; this line runs
		// outside the try, so a bad value throws out of the method. Integer division maps an
		// offset to a 1-based page: start 30 with limit 15 gives 30/15+1 = 3, and start 20 gives
		// 1+1 = 2.
		String pageNo = String.valueOf(Integer.parseInt(start)/Integer.parseInt(limit)+1);
		HashMap setMap = new HashMap();
		setMap.put("pageNo", pageNo);
		setMap.put("pageSize", limit);
		setMap.put("sortName",sortName);
		setMap.put("sortDir",sortDir);
		StringBuffer docBuffer=new StringBuffer();
		try {
			cResponse = controller.doProcess(setMap, "searchFolderTemplate","folderTemplateService",userInfo);
			if(isError(cResponse, request))
			{
				// The error payload still reports successProperty true and carries the message in
				// a single "_errMessage" row.
				docBuffer.append("{successProperty:true,root:[{_errMessage:'error'}]}"); 
			}
			else
			{
				HashMap retMap = cResponse.getData();
				StringBuffer docm=new StringBuffer();
				List dataList = (List)retMap.get("list");
				String pageTotal = (String)retMap.get("count");
				// Rows are joined with commas, and the first row has no leading comma: two
				// templates give {iid:'1',...},{iid:'2',...}, and an empty list gives root:[]. A
				// null list throws here and ends in the catch below.
				for(int la=0;la<dataList.size();la++)
				{
					FolderTemplateVO vo = (FolderTemplateVO)dataList.get(la);
					if(la==0)	
					{
						docm.append("{");
					}
					else
					{
						docm.append(",{");
					}
					docm.append("iid:'"+escapeJs(vo.getId())+"',");
					docm.append("tname:'"+escapeJs(vo.getName())+"',");
					docm.append("description:'"+escapeJs(vo.getDescription())+"'");
					docm.append("}");
				}
				// docBuffer is written only after the loop completes, so an exception partway
				// through the loop leaves it empty and the catch writes one error payload on its
				// own. The count string is inserted without quotes.
				docBuffer.append("{totalProperty:"+pageTotal);
				docBuffer.append(",successProperty:true,root:["+docm+"]}");
			}
		}catch(Exception e){
			docBuffer.append("{successProperty:true,root:[{_errMessage:'"+escapeJs(e.getMessage())+"'}]}"); 
		}
	      try
		  {
			 // Line breaks are stripped because escapeJs leaves them in place, and a raw newline
			 // inside a single-quoted value would split the string literal.
			 response.getWriter().write(docBuffer.toString().replaceAll("\n","").replaceAll("\r",""));
		     response.getWriter().close();
		  }
		catch (IOException e)
		  {
			 e.printStackTrace();
		  }
		// The payload has already been written and the writer closed, so the response is complete
		// by the time this forward is returned.
		return mapping.findForward("");
	}

	
	public ActionForward useFolderTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{
		// The content type and charset are set before getWriter is first called, because the
		// servlet container fixes the writer's encoding at that point.
		response.setContentType("text/html;charset=gbk");
		HttpSession session = request.getSession();
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String containerId=request.getParameter("containerId");
		String containerType=request.getParameter("containerType");
		String templateid=request.getParameter("templateid");
		HashMap setMap = new HashMap();
		setMap.put("containerType",containerType);
		setMap.put("containerId",containerId);
		setMap.put("templateid", templateid);
		try {
			cResponse = controller.doProcess(setMap, "useFolderTemplate","folderTemplateService",userInfo);
			// On error only the service message is printed. The data map and "msg" are read after
			// the error check.
			if(isError(cResponse, request))
			{
				response.getWriter().print(cResponse.getRetMsg());
				return null;
			}
			HashMap retMap = cResponse.getData();
			// A missing "msg" entry throws here, and the catch only prints the stack trace, so the
			// client receives an empty body.
			String msg=retMap.get("msg").toString();
			if(!"".equals(msg))
			{
				response.getWriter().print(msg);
			}
			else
			{
				// Prints "0" when the service returns an empty message, so the client gets a
				// non-empty reply either way.
				response.getWriter().print("0");
			}

		}catch(Exception e) {
			e.printStackTrace();

		}	
		// Returning null tells Struts not to forward, which leaves the text already written as the
		// whole response.
		return null;
					
	}

	
	
	private boolean isError(CommandResponse cResponse, HttpServletRequest request)
	{
        boolean 	isError	=	false;
		// The !isError guards make sure only the first matching case sets "errorMessage", and they
		// keep the flag reads from running on a null response. The order is null response, then
		// fail flag, then exception flag, and the method returns true when any of them matches.
		if(!isError && cResponse == null) {
			request.setAttribute("errorMessage","没有完成调用");
			isError	=	true;
		}
		if(!isError && cResponse.getFailFlag()) {
			request.setAttribute("errorMessage","调用错误信息!" + cResponse.getRetMsg());
			isError	=	true;
		}
		if(!isError && cResponse.getIsException()) {
			request.setAttribute("errorMessage","调用异常信息!" + cResponse.getRetMsg());
			isError	=	true;
		} 
		 return isError;
	}

	// escapes a value for use inside a single-quoted script string; null becomes "null"
	private static String escapeJs(Object value)
	{
		String text = String.valueOf(value);
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: a'b\ becomes a\'b\\.
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}

}
