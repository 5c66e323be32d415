/*
 * Saves one "my work" main-page configuration posted from a form. The request parameters are
 * collected into a WKMainPageVO: on/off section flags, navigation links, layout choices and
 * monitor-item visibility. The VO is passed through TranUtil to "wkMainPageService", using a
 * transaction code that depends on whether the page is new. The service outcome then picks the
 * Struts forward: "error" with a message, "successmain", or "success".
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WKMainPageVO;
import com.galnevia.process.mywork.vo.WKMonitoritemVO;
import com.galnevia.process.mywork.vo.WKPageurlVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ConfigMainPageAction extends Action {

		public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

			TranUtil tranUtil = new TranUtil();

			String mainPageID = request.getParameter("mainPageID");
			String tranCode = "";
			HashMap dataMap = new HashMap();
			// The request must carry a numeric mainPageID. "0" marks a new page: it uses
			// "savenewmainpage" and puts no "mainpageid" key in dataMap. Any other value uses
			// "savemainpage" and also stores the parsed id in the map.
			if (mainPageID.equals("0")) {
				tranCode = "savenewmainpage";
			} else {
				tranCode = "savemainpage";
				dataMap.put("mainpageid", new Integer(mainPageID));
			}

			WKMainPageVO wkMainPageVO = new WKMainPageVO();
			
			// The VO always gets the numeric id, so a new page carries 0 here.
			wkMainPageVO.mainpageid = new Integer(mainPageID);
			wkMainPageVO.name = request.getParameter("name");
			wkMainPageVO.description = request.getParameter("description");

			String infoItem = request.getParameter("infoItem");
			// These flags behave like checkboxes: only the parameter's presence counts. Any value,
			// even an empty one, gives 1, and absence gives 0. For example, infoItem=on sets
			// infoitem to 1.
			String s = (infoItem == null ? "0" : "1");
			int infoItemInt = Integer.parseInt(s);
			wkMainPageVO.infoitem = infoItemInt;

			String timeSheetInfo = request.getParameter("timeSheetInfo");
			s = (timeSheetInfo == null ? "0" : "1");
			int timeSheetInfoInt = Integer.parseInt(s);
			wkMainPageVO.timesheetinfo = timeSheetInfoInt;

			String workFlowInfo = request.getParameter("workFlowInfo");
			s = (workFlowInfo == null ? "0" : "1");
			int workFlowInfoInt = Integer.parseInt(s);
			wkMainPageVO.workflowinfo = workFlowInfoInt;

			String monitorInfo = request.getParameter("monitorInfo");
			s = (monitorInfo == null ? "0" : "1");
			int monitorInfoInt = Integer.parseInt(s);
			wkMainPageVO.monitorinfo = monitorInfoInt;

			String userDefineInfo = request.getParameter("userDefineInfo");
			s = (userDefineInfo == null ? "0" : "1");
			int userDefineInfoInt = Integer.parseInt(s);
			wkMainPageVO.userdefineinfo = userDefineInfoInt;
			
			// 扩展字段
			String summaryInfo = request.getParameter("summaryInfo");
			s = (summaryInfo == null ? "0" : "1");
			int summaryInfoInt = Integer.parseInt(s);
			wkMainPageVO.summaryInfo = summaryInfoInt;

			// 扩展字段
			String report = request.getParameter("report");
			s = (report == null ? "0" : "1");
			int reportInt = Integer.parseInt(s);
			wkMainPageVO.report = reportInt;			
			
			// 导航栏目名称
			String[] urlName = request.getParameterValues("urlName");
			String[] urlInfo = request.getParameterValues("urlInfo");

			// urlName and urlInfo are paired by index, so urlName[2] goes with urlInfo[2]. A blank
			// name drops its link, and with no urlName parameter no links are added.
			if (urlName != null) {
				for (int i = 0; i < urlName.length; i++) {
					WKPageurlVO wkPageurlVO = new WKPageurlVO();

					if (!urlName[i].equals("")) {
						wkPageurlVO.urlname = urlName[i];
						wkPageurlVO.urlinfo = urlInfo[i];
						wkMainPageVO.addURLItem(wkPageurlVO);
					}
				}
			}
			// 模版方案
			if (request.getParameter("layout") != null) {
				// layout and layoutItem must be integer strings when present. This parsing runs
				// before the try block, so a NumberFormatException leaves execute instead of
				// reaching the "error" forward.
				wkMainPageVO.layout = Integer.parseInt(request.getParameter("layout"));
			}
			// 显示周期（工作流）
			if (request.getParameter("layoutItem") != null) {
				wkMainPageVO.layoutitem = Integer.parseInt(request.getParameter("layoutItem"));
			}
			// 显示项目监控
			if (request.getParameter("display") != null && !request.getParameter("display").equals("")) {
				// display holds entries of the form "id,flag;id,flag". For example,
				// "12,False;15,True" adds item 12 hidden and item 15 shown. Only the exact text
				// "False" hides an item, so "false" or "0" count as shown.
				String[] s1 = request.getParameter("display").split(";");
				for (int i = 0; i < s1.length; i++) {
					WKMonitoritemVO wkMonitorItemVO = new WKMonitoritemVO();

					String[] s2 = s1[i].split(",");
					wkMonitorItemVO.monitoritemid = Integer.parseInt(s2[0]);
					if (s2[1].equals("False")) {
						wkMonitorItemVO.showable = false;
					} else {
						wkMonitorItemVO.showable = true;
					}
					wkMainPageVO.addMonitorItem(wkMonitorItemVO);
				}
			}

			// The VO is stored only after every field and list is filled, so the service receives
			// the complete page.
			dataMap.put("mainpage", wkMainPageVO);

			try {
				CommandResponse response1 = tranUtil.doProcess(dataMap, tranCode, "wkMainPageService", userInfo);

				if (response1 == null) {

					request.setAttribute("errorMessage", "没有完成调用");

					return mapping.findForward("error");

				}
				// The null check must come first, because calling getFailFlag on a null response
				// would throw. A fail flag and an exception flag both lead to "error", with the
				// service's return message appended.
				if (response1.getFailFlag()) {

					request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());

					return mapping.findForward("error");

				}
				if (response1.getIsException()) {

					request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());

					return mapping.findForward("error");

				}
				// Only mainPageID "1" goes to "successmain", with the service's return message as
				// successMessage. New pages and all other ids go to "success".
				if (mainPageID.equals("1")) {
					request.setAttribute("successMessage", response1.getRetMsg());
					return mapping.findForward("successmain");
				}

				return mapping.findForward("success");

			} catch (CommandException ce) {

				// A CommandException, or any other exception thrown by doProcess or the checks,
				// becomes an errorMessage and the "error" forward.
				request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());

				return mapping.findForward("error");

			} catch (Exception e) {

				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

				return mapping.findForward("error");

			}

		}

	}
