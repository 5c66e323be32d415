/*
 * Serves a monthly per-resource report. execute reads the themethod parameter and calls one of
 * three handlers, and each handler sends a HashMap through TranUtil to monthResBHDReportService.
 * The condition-page handler puts month and resource-type lists on the request and forwards to a
 * view. The column handler prints a comma-separated label string straight to the response. The
 * report handler either writes one page of grid rows as JSON or exports an Excel file, whose month
 * headers getColumn builds locally from the current date instead of asking the service. Every
 * handler reports service failures through isError and the error forward.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MonthResBHDReportAction extends GenReportAction {

    private static ILogger log = LoggerManager.getInstance()
            .create(MonthResBHDReportAction.class.getName());
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String theMethod;
        try {
            theMethod = request.getParameter("themethod");

            // Matching ignores case; an unknown or missing themethod returns null, so no forward
            // happens and nothing is written.
            if ("initMonthResBHDReport".equalsIgnoreCase(theMethod)) {
                return doMonthResBHDReport(mapping, form, request, response);
            } else if ("initMonthResBHDReportCon".equalsIgnoreCase(theMethod)) {
                return doMonthResBHDReportCon(mapping, form, request, response);
            } else if ("getColumn".equalsIgnoreCase(theMethod)) {
                return doGetColumn(mapping, form, request, response);
            } else {
                return null;
            }
        } catch (Exception e) {
            // Each handler catches its own exceptions as well; this catch is the outer fallback
            // and turns any exception into an error message and the error forward.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
    
    /**
     * Prints the service's column string raw, or "0" when it is blank, and returns null because
     * the response body has already been written.
     */
    public ActionForward doGetColumn(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // Set before getWriter so that the printed labels are encoded as GBK.
        response.setContentType("text/html;charset=gbk");
        UserInfo userInfo = (UserInfo) request.getSession ().getAttribute( "userInfo" );
        TranUtil tranUtil = new TranUtil();
        try {
            HashMap data = new HashMap();
            
            String starttime = request.getParameter("starttime");// 起始时间
            String endtime = request.getParameter("endtime");// 结束时间
            
            data.put("starttime", starttime);
            data.put("endtime", endtime);
            
            CommandResponse commandResponse = tranUtil.doProcess(data, "getColumn", "monthResBHDReportService", userInfo);
            // 处理返回的错误标志
            if (isError(commandResponse, request))
                return mapping.findForward("error");
            // A missing column entry makes toString throw, which the catch below turns into the
            // error forward.
            String column = commandResponse.getData().get("column").toString();
            if(column!=null&& column.trim().length()!=0) {
                response.getWriter().print(column);
            } else{
                response.getWriter().print("0");
            }
            return null;
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
    
    /**
     * dumpExcel is required. "0" returns one grid page as JSON with the total row count, and any
     * other value exports the rows passed in. A missing parameter throws NullPointerException,
     * which the calling handler catches.
     */
    protected void returnDataForMonthResBHDReport(HttpServletRequest request, HttpServletResponse response,
            String jsonStr, int total) throws IOException {
    	if(request.getParameter("dumpExcel").equals("0"))
    	{
    		String rets = "{'successProperty':true,'totalProperty':'"+total+"',root:"+getDatastr(jsonStr)+"}";
    		Write2Page(rets,response);
    	}
    	else{
    		// The Excel titles are rebuilt here from starttime and endtime through getColumn, not
    		// taken from the service reply.
    		dumpExceldumpExcelForMonthResBHDReport(getExcelTitlesForMonthResBHDReport(request.getParameter("starttime"),request.getParameter("endtime")),jsonStr,response);
    	}
    }

    /**
     * Filter parameters pass through unchanged and are null when absent. start and limit stay
     * strings and default to "0" and "65536", so a request without paging asks for up to 65536
     * rows.
     */
    public ActionForward doMonthResBHDReport(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession ().getAttribute( "userInfo" );// 获取session
        TranUtil tranUtil = new TranUtil();
        HashMap data = new HashMap();
        try {
            String isShowResType = request.getParameter("isShowResType");
            String starttime = request.getParameter("starttime");// 起始时间
            String endtime = request.getParameter("endtime");// 结束时间
            String ressourcename = request.getParameter("ressourcename");// 资源名称
            String departmentid = request.getParameter("departmentid");// 部门
            String containsub = request.getParameter("containsub");// 子部门
            String resourcetypeid = request.getParameter("resourcetypeid");// 资源类型
            String start = request.getParameter("start") == null ? "0"
                    : request.getParameter("start");
            String limit = request.getParameter("limit") == null ? "65536"
                    : request.getParameter("limit");
            data.put("start", start);
            data.put("limit", limit);
            data.put("isShowResType", isShowResType);
            data.put("starttime", starttime);
            data.put("endtime", endtime);
            data.put("ressourcename", ressourcename);
            data.put("departmentid", departmentid);
            data.put("containsub", containsub);
            data.put("resourcetypeid", resourcetypeid);

            CommandResponse commandResponse = tranUtil.doProcess(data,
                    "initMonthResBHDReport",
                    "monthResBHDReportService", userInfo);
            // 处理返回的错误标志
            if (isError(commandResponse, request))
                return mapping.findForward("error");
            HashMap returnData = commandResponse.getData();

            // 将返回的Json数据写回页面，或导出为Excel
            returnDataForMonthResBHDReport(request, response, returnData.get("jsonStr").toString(),Integer.valueOf(returnData.get("total").toString()));
            return null;
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
    /**
     * jsonStr must be comma-separated JSON objects without brackets; wrapping them in a root array
     * lets json-lib parse them. For example {"a":1},{"a":2} becomes
     * [{"a":1,"childnum":"0"},{"a":2,"childnum":"0"}], and an empty jsonStr yields [].
     */
    private String getDatastr(String jsonStr)
    {
	    String tt = "{root:["+jsonStr+"]}";
	    JSONObject jo = JSONObject.fromObject(tt);
	    JSONArray ja = jo.getJSONArray("root");
	    for(int index =0;index<ja.size();index++)
	    {
	    	JSONObject jt = ja.getJSONObject(index);
	    	jt.put("childnum", "0");
	    }
	    return ja.toString();
    }
     
	/**
	 * The service gets an empty map and returns the start-month and end-month lists and the
	 * resource-type vector, which are placed on the request for the initMonthResBHDReportCon view.
	 */
	public ActionForward doMonthResBHDReportCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute( "userInfo" );// 获取session
		TranUtil tranUtil = new TranUtil();
		HashMap data = new HashMap();

		try {
			CommandResponse commandResponse = tranUtil.doProcess(data,
					"initMonthResBHDReportCon",
					"monthResBHDReportService", userInfo);

			// 处理返回的错误标志
			if (isError(commandResponse, request))
				return mapping.findForward("error");

			request.setAttribute("monthListfrom", (List) commandResponse
					.getData().get("monthListfrom"));// 列表起始月份数据
			request.setAttribute("monthListto", (List) commandResponse.getData()
					.get("monthListto"));// 列表结束月份数据
			request.setAttribute("resTypeVector", (Vector)commandResponse.getData().get("resTypeVector"));// 列表资源类型数据
			return mapping.findForward("initMonthResBHDReportCon");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	/**
	 * Replies with a small JSON object naming the generated file, not with the workbook itself;
	 * the name comes from getExelName given the titles and getData(datav).
	 */
	protected void dumpExceldumpExcelForMonthResBHDReport(ExportExcelUtilVO egv,String datav,HttpServletResponse res){
		 String exelName = getExelName(egv, getData(datav));
		 String json = "{'success':true,'fileName':'"+exelName+"'}";
		 try {
			// Newlines and carriage returns are removed so the reply stays one line. The writer is
			// then closed, and an IOException is only printed.
			res.getWriter().write(json.replaceAll("\n", "").replaceAll("\r", ""));
			 res.getWriter().close();
		 } catch (IOException ex) {
			 ex.printStackTrace();
		 }
		
	}
	
	/**
	 * st and en are month offsets back from the current month, with st no smaller than en. Both
	 * are shifted by one, and the loop runs from the oldest month to the newest, adding a
	 * year-month label and a trailing comma for each. For example, st 2 and en 0 give from 3 and
	 * to 1, which yields labels for three, two and one months ago. If st is less than en the
	 * string is empty; if either value is not an integer the exception is printed and the map has
	 * no column key.
	 */
	public HashMap getColumn(String st,String en)
	{
		HashMap returnData = new HashMap();
		StringBuffer buf = new StringBuffer("");
		try {
			int from = Integer.parseInt(st);
			int to = Integer.parseInt(en);
			from = from + 1;
			to = to + 1;
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
			for (int i = from; i >= to; i--) {
				// A fresh Calendar is taken each pass because add changes it in place and every
				// offset is counted from now.
				Calendar temp = Calendar.getInstance();
				temp.add(Calendar.MONTH, -i);
				buf.append(format.format(
						DateUtil2.getFirstDayOfMonth(temp.getTime())))
						.append(",");
			}
			returnData.put("column", buf.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return returnData;
	}
	
	/**
	 * Builds three fixed columns, then one per month label, named TIMESHEET0 upward in the same
	 * oldest-first order that getColumn produces.
	 */
	protected ExportExcelUtilVO getExcelTitlesForMonthResBHDReport(String st,String en){
    	ExportExcelUtilVO egv = new ExportExcelUtilVO();
    	egv.setFilename("按月工作饱和度分析");
     	
    	ExportExcelTitleVO title0 = new ExportExcelTitleVO();
    	title0.setName("resname".toUpperCase());
    	title0.setDisplayName("资源名称");

    	ExportExcelTitleVO title1 = new ExportExcelTitleVO();
    	title1.setName("deptname".toUpperCase());
    	title1.setDisplayName("隶属部门");
    	
    	ExportExcelTitleVO title2 = new ExportExcelTitleVO();
    	title2.setName("restype".toUpperCase());
    	title2.setDisplayName("资源类型");
    	
    	egv.getTitleVOList().add(title0);
    	egv.getTitleVOList().add(title1);
    	egv.getTitleVOList().add(title2);
    	String columns = getColumn(st,en).get("column").toString();
    	// split drops the empty piece left by the final comma, so the count equals the number of
    	// months. An empty column string still gives one column with an empty label.
    	String[] column = columns.split(",");
    	for(int index=0;index<column.length;index++){
    		ExportExcelTitleVO ti2 = new ExportExcelTitleVO();
    		ti2.setName("TIMESHEET"+index);
    		ti2.setName(ti2.getName().toUpperCase());
    		ti2.setDisplayName(column[index]);
    		egv.getTitleVOList().add(ti2);
    	}
    	
    	 return egv;
    }

    /**
     * The checks run in order: a null response stops the later checks, which would otherwise
     * dereference it, and only the first failure's message is stored. Returns true when the caller
     * should forward to error.
     */
    @Override
    public boolean isError(CommandResponse cRes,
            HttpServletRequest request) {
        boolean rt = false;

        // 处理返回的错误标志
        if (!rt && cRes == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            rt = true;
        }
        if (!rt && cRes.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + cRes.getRetMsg());
            rt = true;
        }
        if (!rt && cRes.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + cRes.getRetMsg());
            rt = true;
        }
        return rt;
    }

}
