/*
 * Loads a budget-manager work item and the lists its search form needs through the
 * getSearchWorkItem service method, keyed by the objectID parameter. A null response, a fail flag
 * or an exception flag each set errorMessage and take the error forward. On success, seven entries
 * from the response data are copied one-to-one into request attributes of the same names, and the
 * success page is shown.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchBudgetManagerAction  extends Action {
	  /**
	   * 功能概述 ： 得到objectID,执行调用getSearchWorkItem方法
	   * 操作方法 ： 得到必要数据，跳转相应页面
	   */
	 public  ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,  HttpServletResponse response){
		  // Only the session's userInfo is needed from the session. It is passed to doProcess as
		  // the calling user.
		  HttpSession session = request.getSession();
		  TranUtil tran = new TranUtil();
		  UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");


		  /* 得到编辑记录的id值 */
		  String objectID = request.getParameter("objectID");

		  /** 得到MAP对象的值对象 */
		  HashMap map = new HashMap<String,Object>();
		  // A missing objectID is sent to the service as a null value.
		  map.put("objectID",objectID);

		  try {
			  CommandResponse cr = null;
			  // Only CommandException is caught below. A ClassCastException from a mismatched data
			  // entry leaves execute and is handled by Struts.
			  cr = tran.doProcess(map, "getSearchWorkItem","budgetManagerService", userInfo);
			  if (cr == null){
			    	request.setAttribute("errorMessage", "没有完成调用");
			    	return mapping.findForward("error");
			  }
			  if (cr.getFailFlag()){
			    	request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			    	return mapping.findForward("error");
			  }
			  if (cr.getIsException()){
			    	request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			    	return mapping.findForward("error");
			  }

			  // Any key missing from the data map yields a null attribute rather than an error, so
			  // the page must tolerate absent lists.
			  HashMap hm = cr.getData();
			  /**得到状态*/
			  ArrayList statlist = (ArrayList)hm.get("statlist");
			  /**得到类型*/
			  ArrayList typelist = (ArrayList)hm.get("typelist");
			  /**得到成本类型*/
			  ArrayList costtype=(ArrayList)hm.get("costtype");
			  /** 得到工作项档 */
			  WorkitemForm WorkItemData = (WorkitemForm)hm.get("workItemData");
			  /** 得到列表的配置信息*/
			  Hashtable fieldConfig = (Hashtable)hm.get("fieldConfig");
			  ArrayList resourcestype=(ArrayList)hm.get("resourcestype");
			  ArrayList costsubject=(ArrayList)hm.get("costsubject");
			  request.setAttribute("statlist", statlist);
			  request.setAttribute("typelist", typelist);
			  request.setAttribute("costtype", costtype);
			  // The local variable's capitalised name does not matter: the page reads the item
			  // under workItemData, the same key it arrived under.
			  request.setAttribute("workItemData", WorkItemData);
			  request.setAttribute("fieldConfig", fieldConfig);
			  request.setAttribute("resourcestype", resourcestype);
			  request.setAttribute("costsubject", costsubject);
		      return mapping.findForward("success");
		    } catch (CommandException ce) {
		    	request.setAttribute("errorMessage", "未知的错误信息!"+ce.getMessage());
		    	return mapping.findForward("error");
		    }
	 }
}
