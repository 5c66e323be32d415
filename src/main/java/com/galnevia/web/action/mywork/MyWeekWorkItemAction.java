/*
 * Struts dispatch action that answers an AJAX call for the logged-in user's week of work items.
 * getWeekWorkItem takes the user id from the session's userInfo and sends it through
 * processService to the getMyWeekWorkItem method of myWeekWorkItemService. It serialises each
 * returned MyWorkItemVO with obj2Json and writes the result straight to the response as a
 * JavaScript-style object literal. processService turns a null, failed or exception response into
 * a CommandException, and the handler's catch block reports it as a success:false payload.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyWorkItemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 
 * 我的一周安排
 *
 */
public class MyWeekWorkItemAction extends DispatchAction{
	
	public ActionForward getWeekWorkItem(ActionMapping mapping,ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			HttpSession session = request.getSession();
			UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
			//传入参数
			HashMap inputmap = new HashMap();
			inputmap.put("userId", new Integer(userInfo.getUserID()));
			//处理服务
			CommandResponse rsp = processService(inputmap,"getMyWeekWorkItem","myWeekWorkItemService",userInfo);
			HashMap outputmap = rsp.getData();
			List list = (List)outputmap.get("myWeekItemList");
			String deptName = MapUtils.getString(outputmap, "deptsStr", "");
			StringBuffer content = new StringBuffer();
			// The payload is built by hand with single-quoted strings rather than through a JSON
			// library, so each string value must be escaped by the code that writes it.
			content.append("{success:true,msg:'',data:[");
			
			if(list != null && list.size() > 0){
				MyWorkItemVO vo = null;
				for(int i = 0 ; i < list.size(); i++){
					vo = (MyWorkItemVO) list.get(i);
					content.append(obj2Json(vo)+",");
				}
				// Only a non-empty list leaves a trailing comma to remove. For example, two items
				// give "{..},{..}," and end up as "{..},{..}". An empty list leaves the data array
				// as [].
				content.deleteCharAt(content.length()-1);
			}
			content.append("]}");
			
			writer.write(content.toString());
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage() == null ? "" : e.getMessage();
			// Single quotes are swapped for ’ so the message cannot close the single-quoted msg
			// literal early.
			writer.write("{success:false,msg:'"+msg.replaceAll("'", "’")+"', data:{}}");
		}finally{
			writer.close();
		}
		// The response has already been written, so returning null tells Struts not to forward to
		// any view.
		return null;
	}
	
	/**
	 * Text fields go through WebUITools.escapeJs and sit inside single quotes, while numeric ids
	 * and types are written unquoted. A null vo yields an empty string.
	 */
	private String obj2Json(MyWorkItemVO vo){
		StringBuffer buffer = new StringBuffer();
		if(vo != null){
			buffer.append("{id:"+vo.getId())
			.append(",name:'"+WebUITools.escapeJs(vo.getName())+"'")
			.append(",entityType:"+vo.getEntityType())
			.append(",entityName:'"+WebUITools.escapeJs(vo.getEntityName())+"'")
			.append(",objType:"+vo.getObjtype())
			.append(",projectId:"+vo.getProjectId())
			.append(",assignDate:'"+DateUtil.convertDateToString2(vo.getAssigndate())+"'")
			.append("}");
		}
		return buffer.toString();
	}
	
	/**
	 * The service call goes through TranUtil, and any unusable result is turned into an exception
	 * so callers only see a good response. A null response is raised with an empty message, and a
	 * failure or exception flag is raised with the service's retMsg.
	 */
	private CommandResponse processService(HashMap map,String methodName,String serviceName ,UserInfo userInfo) throws CommandException{
		TranUtil trans = new TranUtil();
		CommandResponse rsp = null;
		rsp = trans.doProcess(map,methodName, serviceName, userInfo);
		if (rsp == null) {
			throw new CommandException("");
		}
		if (rsp.getFailFlag()){
			throw new CommandException(rsp.getRetMsg());
		}
		if (rsp.getIsException()) {
			throw new CommandException(rsp.getRetMsg());
		}
		return rsp;
	}
}
