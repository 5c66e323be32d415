/*
 * Serves a project work-log report laid out by week. execute handles only themethod
 * pjWorklogReport: it copies the date range, project, member name, week count and paging into a
 * HashMap, and TranUtil sends that map to genReportService. The returned rows go through
 * returnData, either as a JSON grid page or, through the inherited dumpExcel, as an Excel export.
 * getExcelTitles builds that export's headers, one per week counted from sdate. Because
 * getExcelTitles takes no request argument, execute stores the request with setRequest first, and
 * getExcelTitles reads it back from currentRequest.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PjWorklogAction extends GenReportAction {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        this.setRequest(request);
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");// 获取session
        TranUtil tranUtil = new TranUtil();
        HashMap data = new HashMap();
        this.setCharSet(request);
        String theMethod = request.getParameter("themethod");
        try {

            // A missing themethod makes this call throw, which the catch reports as an unknown
            // error; any other value returns null without a forward.
            if (theMethod.equalsIgnoreCase("pjWorklogReport")) {
                CommandResponse commandResponse = null;
                setData(data, request);
                commandResponse = tranUtil.doProcess(data, "pjWorklogReport",
                        "genReportService", userInfo);
                if (isError(commandResponse, request))
                    return mapping.findForward("error");

                else {
                    // totalNum is cast to Integer and unboxed, so the service must store a
                    // non-null Integer there; anything else throws and ends in the error forward.
                    this.returnData(request, response, (String) commandResponse.getData().get(
                            "jsonStr"), (Integer) commandResponse
                            .getData().get("totalNum"));
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    @Override
    protected void setData(HashMap data, HttpServletRequest request) {
        String startDate = request.getParameter("sdate");
        String endDate = request.getParameter("edate");
        String projectId = request.getParameter("projectId");
        String s = request.getParameter("resName");
        String resName = "".equals(s) ? null : request.getParameter("resName");
        // 取页面上所选起始周与结束周所相差的周数
        int eweek = Integer.parseInt(request.getParameter("eweek"));
        int sweek = Integer.parseInt(request.getParameter("sweek"));
        int weekNum = eweek - sweek + 1;
        int start = request.getParameter("start") == null ? 0 : Integer
                .parseInt(request.getParameter("start"));
        int limit = request.getParameter("limit") == null ? 50000 : Integer
                .parseInt(request.getParameter("limit"));
        data.put("sdate", startDate);
        data.put("edate", endDate);
        data.put("projectId", projectId);
        data.put("resName", resName);
        data.put("interval", weekNum);
        data.put("start", start);
        data.put("limit", limit);
    }   

    @Override
    protected ExportExcelUtilVO getExcelTitles() {
        HttpServletRequest request = currentRequest.get();
        ExportExcelUtilVO vo = new ExportExcelUtilVO();
        vo.setFilename("成员工作日志");
        ExportExcelTitleVO vo1 = new ExportExcelTitleVO();
        vo1.setName("resname".toUpperCase());
        vo1.setDisplayName("成员名称");
        ExportExcelTitleVO vo2 = new ExportExcelTitleVO();
        vo2.setName("rescode".toUpperCase());
        vo2.setDisplayName("成员编号");
        vo.getTitleVOList().add(vo1);
        vo.getTitleVOList().add(vo2);
        DateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simple.parse(request.getParameter("sdate"));
        } catch (ParseException e) {
        }
        int e = Integer.parseInt(request.getParameter("eweek"));
        int s = Integer.parseInt(request.getParameter("sweek"));
        int weekNum = e - s + 1;
        // 一周的毫秒数
        long t = (7 * 24 * 3600 * 1000);
        Calendar cl = Calendar.getInstance();
        for (int index = 0; index < weekNum; index++) {
        	cl.setTimeInMillis(date.getTime() + index * t);
        	// Calendar months are zero-based, hence the +1.
        	int month = cl.get(Calendar.MONTH)+1;
        	int day = cl.get(Calendar.DAY_OF_MONTH);
            ExportExcelTitleVO vo3 = new ExportExcelTitleVO();
            vo3.setName("TIMESHEET" + index);
            vo3.setDisplayName(month+"月"+day+"日");
            vo.getTitleVOList().add(vo3);
        }
        return vo;
    }

    @Override
    protected void returnData(HttpServletRequest request,
            HttpServletResponse response, String jsonStr, int total)
            throws IOException {
        // Same rule as the monthly report: dumpExcel "0" returns JSON with the total, any other
        // value exports, and a missing parameter throws.
        if (request.getParameter("dumpExcel").equals("0")) {
            String jsonRes = "{'successProperty':true,'totalProperty':'"
                    + total + "',root:" + getDatastr(jsonStr) + "}";
            Write2Page(jsonRes, response);
        } else {
            dumpExcel(getExcelTitles(), jsonStr, response);
        }
    }

    private String getDatastr(String jsonStr) {
        // Only CRLF pairs are stripped before the rows are wrapped into a root array. Each row
        // then gets childnum "0", and the bare array is returned.
        String strTemp = "{root:[" + jsonStr.replaceAll("\r\n", "") + "]}";
        JSONObject jsonTemp = JSONObject.fromObject(strTemp);
        JSONArray jsonArray = jsonTemp.getJSONArray("root");
        for (int index = 0; index < jsonArray.size(); index++) {
            JSONObject jo = jsonArray.getJSONObject(index);
            jo.put("childnum", "0");
        }
        return jsonArray.toString();
    }

}
