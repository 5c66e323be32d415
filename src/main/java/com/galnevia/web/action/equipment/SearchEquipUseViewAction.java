/*
 * Builds a usage view of equipment for a project, filtered by equipment groups, type, model and a
 * date range, through the "searchequipUseView" command of "equipmentService". Selected group IDs
 * are joined into one comma-separated string, which is also sent back to the page so later page
 * requests repeat the same group set. Paging and sort settings for object type "124" are added to
 * the same parameter map. The service returns the result as an XML string, which goes on the
 * request with the filters and paging values.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchEquipUseViewAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String projectID = request.getParameter("projectID");
		String[] equipmentgroupIDs = request.getParameterValues("equipmentgroupID");//可以是多个设备组查询
		String equipmentgroupchange = "";//temp存放整个可查数组的值
		if(equipmentgroupIDs!=null)
		{
			// Joins selected IDs with commas, e.g. ["3","8"] gives "3,8"; while the result is
			// still empty the next value replaces it, so empty values at the front are dropped.
			for(int i=0;i<equipmentgroupIDs.length;i++){
				if(equipmentgroupchange.equals(""))
					equipmentgroupchange = equipmentgroupIDs[i];
				else
					equipmentgroupchange+=","+equipmentgroupIDs[i];
			}
		}
		// The joined list echoed back by the page takes priority over checkbox values, so paging
		// keeps the original group selection.
		if(request.getParameter("equipmentgroupIDs")!=null)//回传的可搜索设备组id
		{
			equipmentgroupchange = request.getParameter("equipmentgroupIDs");
		}
		String equipmenttypes = request.getParameter("equipmenttype");//设备类型
		String equipmentmodels = request.getParameter("equipmentmodel");//设备型号
		String startdate = request.getParameter("startdate");//开始时间
		String finishdate = request.getParameter("finishdate");//结束时间
		
		HashMap paramters = new HashMap();
		
		//显示页面数传入值
		String currentPage = request.getParameter("currentPage");
		if (currentPage == null) {
			currentPage = (String)request.getAttribute("currentPage");	
		}
		String pageSize = "20";
		String pageNo = "1";
		// A missing page, the string "null" or "0" means page 1; page size is fixed at 20.
		if (currentPage != null && !currentPage.equals("null")
				&& !currentPage.equals("0"))
			pageNo = currentPage;

		//取得排序条件
		new UserSort().request4Sort(request, paramters,"124");
		paramters.put("currentPage", String.valueOf(pageNo));
		paramters.put("pageSize",String.valueOf(pageSize));
		//赋值
		paramters.put("projectID",projectID);
		paramters.put("userID", user.getUserID());
		paramters.put("equipmenttype",equipmenttypes);
		paramters.put("equipmentmodel",equipmentmodels);
		paramters.put("equipmentgroupID",equipmentgroupchange);
		paramters.put("startdate",startdate);
		paramters.put("finishdate",finishdate);
		
		try{
			CommandResponse cr = tran.doProcess(paramters,"searchequipUseView","equipmentService",user);
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if (cr.getFailFlag() == true){
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}else if (cr.getIsException() == true){
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}else{
				//返回成功信息
			    //设置需要返回到页面上的信息
				HashMap hm = cr.getData();
				// The list comes back as XML under "equipListXML" and is exposed as "xmlStr".
				request.setAttribute("xmlStr", (String)hm.get("equipListXML"));
				request.setAttribute("projectID",projectID);
				request.setAttribute("objectType", "124");
			    request.setAttribute("userpanel", (Userpanel)hm.get("userpanel"));
				request.setAttribute("pageTotal", (String)hm.get("pageTotal"));
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("currentPage", String.valueOf(pageNo));
				// Filters are echoed back so the page can rebuild the same query for the next
				// page.
				request.setAttribute("startdate",startdate);
				request.setAttribute("finishdate",finishdate);
				request.setAttribute("equipmenttype",equipmenttypes);
				request.setAttribute("equipmentmodel",equipmentmodels);
				request.setAttribute("equipmentgroupIDs",equipmentgroupchange);//保存可查数组的值回传到页面
				// The service message is used only if no success message exists and no "message"
				// parameter was sent.
				if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
					request.setAttribute("successMessage", cr.getRetMsg());
				}
				return mapping.findForward("success");
			}
		}catch(CommandException ex){
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}

}
