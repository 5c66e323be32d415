/*
 * Handles stock plan entries for a project. It reads project, stock, type and paging parameters
 * into a map. For single-stock actions it also builds a StockPlanVO from the form fields. It then
 * passes the map and the action name to StockPlanService through TranUtil. The returned data is
 * copied into request attributes and a forward is chosen from the action's suffix, except that a
 * successful addStock redirects back to the list.
 */
package com.galnevia.web.action.wbs.stockplan;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.stockplan.vo.StockPlanVO;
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
import org.springframework.web.bind.RequestUtils;

/**
 * <p> Title: MD-Project-System </p>
 * <p> Description:   项目备件计划 </p>
 */

public class StockPlanAction extends Action
{	
	/**
	 * One logger per action class, used only when the redirect fails and when the service call
	 * throws.
	 */
	private ILogger log = LoggerManager.getInstance()
	.create(StockPlanAction.class.getName());
	/**
	 * This is the main action called from the Struts framework.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The optional ActionForm bean for this request.
	 * @param request
	 *            The HTTP Request we are processing.
	 * @param response
	 *            The HTTP Response we are processing.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// The session must hold a UserInfo under userInfo; actions ending in Stock dereference it
		// to fill the VO, so a request without a session user fails there with a
		// NullPointerException.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap hm = new HashMap();
		
		//project ID
		Integer projectID = new Integer(RequestUtils.getIntParameter(request, "projectID", 0));
		// projectID defaults to 0 when absent and is exposed to the view as well as sent to the
		// service.
		request.setAttribute("projectID", projectID);
		
		//stock id
		RequestUtils.getIntParameters(request, "stockid");
		// stockid defaults to 0 when absent; it goes into the map for every action and into the VO
		// for single-stock actions.
		Integer stockid = new Integer(RequestUtils.getIntParameter(request, "stockid", 0));
		hm.put("stockid", stockid);
		
		//currentPage
		Integer currentPage = new Integer(RequestUtils.getIntParameter(request, "currentPage", 1));
		// Paging defaults are page 1 with 5 rows; both values go to the service and to the request
		// for the view.
		hm.put("currentPage", currentPage);
		request.setAttribute("currentPage", currentPage);
		
		//pageSize
		Integer pageSize = new Integer(RequestUtils.getIntParameter(request, "pageSize", 5));
		hm.put("pageSize", pageSize);
		request.setAttribute("pageSize", pageSize);
		// type defaults to 3 and is carried in the redirect URL after an add, so the list reopens
		// with the same type.
		Integer type = new Integer(RequestUtils.getIntParameter(request, "type", 3));
		//project id
		hm.put("projectID", projectID);
		hm.put("type", type);
		//action
		String action = RequestUtils.getStringParameter(request, "action", "getStocks");
		util.setProjectId(projectID);
		// Dispatch on the action name: delStocks sends the selected ids under stockids, any name
		// ending in Stock (for example addStock) gets a VO built from the form, and the default
		// getStocks sends only the paging and key values.
		if(action.equals("delStocks"))
			hm.put("stockids", RequestUtils.getIntParameters(request, "stockids"));
		else if(action.endsWith("Stock")){
			StockPlanVO vo = new StockPlanVO();
			vo.setStockname(RequestUtils.getStringParameter(request, "stockname", ""));
			vo.setType(RequestUtils.getStringParameter(request, "stocktype", ""));
			vo.setConfiginfo(RequestUtils.getStringParameter(request, "configinfo", ""));
			vo.setExpectperiod(RequestUtils.getStringParameter(request, "expectperiod", ""));
			vo.setSupplier(RequestUtils.getStringParameter(request, "supplier", ""));
			vo.setMaintain(RequestUtils.getStringParameter(request, "maintain", ""));
			vo.setStockcode(RequestUtils.getStringParameter(request, "stockcode", ""));
			vo.setRemark(RequestUtils.getStringParameter(request, "remark", ""));
			vo.setProjectid(projectID);
			// The user ID string must parse as an int, or a NumberFormatException escapes execute
			// uncaught.
			vo.setModifyperson(Integer.parseInt(userInfo.getUserID()));
			vo.setModifypersonInfo(userInfo);
			// The modification date is stamped on the server at request time, not taken from the
			// form.
			vo.setModifydate(new Date());
			vo.setQuantity(RequestUtils.getIntParameter(request, "quantity", 0));
			vo.setStockid(stockid);
			hm.put("vo", vo);
		}
		CommandResponse res = null;
		try {
			// Every action goes to StockPlanService with the action name as the operation; a null
			// response is shown as a call that did not complete.
			res = util.doProcess(hm, action, "StockPlanService", userInfo);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			HashMap data = res.getData();
			request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
			// A missing ret counts as 0, so addStock redirects when the service reports no ret or
			// ret 0; any other value falls through and shows the single-stock view with the
			// returned data.
			Integer ret = data.get("ret") == null?new Integer(0):(Integer)data.get("ret");
			if(action.equals("addStock") && ret.intValue() == 0){//添加成功
				try {
					// The URL carries no action parameter, so the follow-up request takes the
					// default getStocks and shows the list; a browser refresh then reloads the
					// list instead of resending the add.
					response.sendRedirect("stockPlanAction.do?projectID=" + projectID + "&type=" + type);
					// the response is committed by the redirect, so no forward may follow
					return null;
				} catch (IOException e) {
					// If the redirect throws, the error is logged and the request continues to the
					// attribute copy and the getStock forward below.
					log.error(e.fillInStackTrace());
				}
			}
			// Keys absent from the service data simply set null attributes.
			request.setAttribute("stocks", data.get("stocks"));
			request.setAttribute("vo", data.get("vo"));
			request.setAttribute("pageTotal", data.get("pageTotal"));
			request.setAttribute("action", data.get("action"));
			request.setAttribute("successMessage", res.getRetMsg());
			
			// Forward by suffix: getStock for single-stock actions, getStocks for list actions
			// such as getStocks and delStocks.
			if(action.endsWith("Stock")){
				return mapping.findForward("getStock");
			}
			if(action.endsWith("Stocks")){
				return mapping.findForward("getStocks");
			}
			
		} catch (CommandException e) {
			log.error(e.getMessage(), e.fillInStackTrace());
			// A CommandException from the service goes to the error view with its message
			// appended.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// Reached only by action names ending in neither Stock nor Stocks; the action name itself
		// is the forward name, so an action foo forwards to foo.
		return mapping.findForward(action);
	}
}
