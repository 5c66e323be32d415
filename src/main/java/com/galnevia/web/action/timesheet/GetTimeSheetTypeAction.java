/*
 * Prepares the page for entering time. It asks the getTimeSheetType command of
 * timeSheetDataService for the time types the user may register, reads the maximum hours per day
 * from the system parameters, and stores both as request attributes for the view. A role parameter
 * of 2 selects the department-review page; any other value, including a missing role, selects
 * success.
 */
package com.galnevia.web.action.timesheet;

import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 获得用户可登记的时间类型
 * 
 */
public class GetTimeSheetTypeAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
    	try {
    		HttpSession session = request.getSession();
            UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    		// 部门审核人员查询时使用
            int role = RequestUtils.getIntParameter(request, "role", 1);
            // 组装参数
	        HashMap inputData = new HashMap();
	        // The input map is empty, so the service works only from the UserInfo. resp is not
	        // checked for null or flags here, so a null response raises NullPointerException on
	        // the next line and ends in the error forward.
	        CommandResponse resp = ServiceUtils.processService(inputData,
	                "getTimeSheetType", "timeSheetDataService", userInfo);
	        // 取得处理结果
	        HashMap returnMap = resp.getData();
	        request.setAttribute("timeSheetTypeVO", (HashMap) returnMap.get("timeSheetTypeVO"));
	        // 登记信息最长工作时间
	        SystemInfo systemInfo = (SystemInfo) ((SystemPara) ParameterManager
	                .getInstance().getPara("SystemPara"))
	                .getAllValue().get(0);
	        // Taken from the first SystemInfo entry of SystemPara; an empty value list throws from
	        // get(0) and also ends in the error forward.
	        request.setAttribute("maxNoramlTime", systemInfo.hoursofday);
	        if (role == 2) {
	        	return mapping.findForward("dptAplPage");
	        }
	        return mapping.findForward("success");
    	} catch (Exception e) {
    		request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
    	}
    }
}
