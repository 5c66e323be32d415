/*
 * Serves the work-time statistics report in four variants (by project, by resource, by common
 * activity, and by resource within one project), either as a paged JSON grid or as a generated
 * Excel file. execute picks the variant from the "method" request parameter, builds that variant's
 * parameter map from the request, and runs the matching operation on workTimeStatService through
 * TranUtil. The service answers with a row string and a record count, which returnData either
 * wraps into grid JSON or hands to dumpExcel. dumpExcel parses the rows into upper-cased maps,
 * pairs them with the variant's column titles, and replies with the name of the generated file.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Relies on setCharSet, isError, genChart and Write2Page inherited from GenReportAction, and
 * overrides its dumpExcel.
 */
public class WorkTimeStatAction extends GenReportAction {

    /**
     * Returns null whenever it has written the response itself, so Struts does no forwarding; it
     * returns the "error" forward when the service reports an error or any exception is thrown.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response

) {
        // Read once here and passed to every service call; the export path in returnData reads the
        // same session attribute again.
        UserInfo userInfo = (UserInfo) request.getSession().
                getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        //防止出现中文乱码
        setCharSet(request);

        try {
            // A missing "method" parameter makes equals throw a NullPointerException, which the
            // catch below turns into the error forward. Each branch returns, so at most one runs.
            String method = request.getParameter("method");

            if(method.equals("project")) //项目工时统计
            {
                // The map from the builder is the whole input of the service operation; TranUtil
                // routes it by operation name and service name.
                CommandResponse cmdResponse = tranUtil.doProcess(this.setServiceParamtersForProject(request),
                        "getWorkTimeStatProjectData", "workTimeStatService",
                        userInfo);
                // On a failed response isError is given the request, and the "error" forward is
                // used instead of writing data.
                if (isError(cmdResponse, request)) {
                    return mapping.findForward("error");
                }
                // The service returns the rows as "jsonStr" and the total as the string
                // "pagerecnum"; a non-numeric count throws NumberFormatException and ends in the
                // error forward.
                HashMap resultData = cmdResponse.getData();
                //如果是导出Excel，则在该子方法中直接导出，并返回Excel的下载地址
                returnData(request,response,(String) resultData.get("jsonStr"),
                Integer.parseInt((String) resultData.get("pagerecnum")),method);
                // returnData has already written either grid JSON or the export result, so no
                // forward is needed.
                return null;
            }

            if(method.equals("resource")) //按照资源工时统计
            {
                // Same flow as the project branch, with the resource filters and the resource
                // operation.
                CommandResponse cmdResponse = tranUtil.doProcess(this.setServiceParamtersForResource(request),
                        "getWorkTimeStatResourceData", "workTimeStatService",
                        userInfo);
                if (isError(cmdResponse, request)) {
                    return mapping.findForward("error");
                }
                HashMap resultData = cmdResponse.getData();
                //如果是导出Excel，则在该子方法中直接导出，并返回Excel的下载地址
                returnData(request,response,(String) resultData.get("jsonStr"),
                Integer.parseInt((String) resultData.get("pagerecnum")),method);
                return null;
            }

            if(method.equals("common")) //公共活动工时统计
            {
                // The common-activity map carries no department or containsub filters, unlike the
                // other three.
                CommandResponse cmdResponse = tranUtil.doProcess(this.setServiceParamtersForCommon(request),
                        "getWorkTimeStatCommonData", "workTimeStatService",
                        userInfo);
                if (isError(cmdResponse, request)) {
                    return mapping.findForward("error");
                }
                HashMap resultData = cmdResponse.getData();
                //如果是导出Excel，则在该子方法中直接导出，并返回Excel的下载地址
                returnData(request,response,(String) resultData.get("jsonStr"),
                Integer.parseInt((String) resultData.get("pagerecnum")),method);
                return null;
            }

            if(method.equals("projectWorkTimeStatResource")) //按照资源工时统计，且为当前单一项目
            {
                // Like the resource branch but scoped by a projectid parameter.
                CommandResponse cmdResponse = tranUtil.doProcess(this.setServiceParamtersForResourceOfProject(request),
                        "getProjectWorkTimeStatResourceData", "workTimeStatService",
                        userInfo);
                if (isError(cmdResponse, request)) {
                    return mapping.findForward("error");
                }
                HashMap resultData = cmdResponse.getData();
                //如果是导出Excel，则在该子方法中直接导出，并返回Excel的下载地址
                returnData(request,response,(String) resultData.get("jsonStr"),
                Integer.parseInt((String) resultData.get("pagerecnum")),method);
                return null;
            }
        }
        catch
        (Exception e) {
            // Any exception from the service call, count parsing or writing ends here.
            e.printStackTrace();
            // The message is appended as is, so an exception without a message yields
            // "未知的错误信息!null", as a NullPointerException from a missing parameter would.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        // Reached only when "method" matches none of the four values; nothing is written and no
        // forward is taken.
        return null;
    }

    /**
     * Copies the project-report filters into a map whose keys match the request parameter names;
     * parameters not sent are stored as null values, which HashMap allows.
     */
    private HashMap setServiceParamtersForProject(HttpServletRequest request) {
        HashMap map = new HashMap();

        String starttime = request.getParameter("starttime");
        String endtime = request.getParameter("endtime");

        String projectname = request.getParameter("projectname");
        String projectcode = request.getParameter("projectcode");
        String departmentid = request.getParameter("departmentid");
        String containsub = request.getParameter("containsub");

        String timesheetexamine = request.getParameter("timesheetexamine");

        // Defaults apply only when a parameter is absent; an empty string such as start="" is
        // passed through unchanged. With neither sent the map holds start "0" and limit "65536".
        String start = (request.getParameter("start") == null) ? "0" :
                request.getParameter("start");
        String limit = (request.getParameter("limit") == null) ? "65536" :
                request.getParameter("limit");

        map.put("starttime", starttime);
        map.put("endtime", endtime);
        map.put("projectname", projectname);
        map.put("projectcode", projectcode);
        map.put("departmentid", departmentid);
        map.put("containsub", containsub);
        map.put("timesheetexamine", timesheetexamine);
        map.put("start", start);
        map.put("limit", limit);

        return map;
    }

    /**
     * Same shape as the project builder, with resource name and code in place of project name and
     * code.
     */
    private HashMap setServiceParamtersForResource(HttpServletRequest request) {
        HashMap map = new HashMap();

        String  starttime      = request.getParameter("starttime");
        String  endtime        = request.getParameter("endtime");

        String  resourcename   = request.getParameter("resourcename");
        String  resourcecode   = request.getParameter("resourcecode");
        String  departmentid   = request.getParameter("departmentid");
        String  containsub     = request.getParameter("containsub");

        String timesheetexamine= request.getParameter("timesheetexamine");

        String start           = (request.getParameter("start") == null) ? "0" :
                request.getParameter("start");
        String limit           = (request.getParameter("limit") == null) ? "65536" :
                request.getParameter("limit");

        map.put("starttime", starttime);
        map.put("endtime", endtime);
        map.put("resourcename", resourcename);
        map.put("resourcecode", resourcecode);
        map.put("departmentid", departmentid);
        map.put("containsub", containsub);
        map.put("timesheetexamine", timesheetexamine);
        map.put("start", start);
        map.put("limit", limit);

        return map;
    }

    /**
     * Carries only the time range, the activity name, the examine filter and paging; no department
     * keys are put.
     */
    private HashMap setServiceParamtersForCommon(HttpServletRequest request) {
        HashMap map = new HashMap();

        String  starttime      = request.getParameter("starttime");
        String  endtime        = request.getParameter("endtime");

        String  commonname   = request.getParameter("commonname");

        String timesheetexamine= request.getParameter("timesheetexamine");

        String start           = (request.getParameter("start") == null) ? "0" :
                request.getParameter("start");
        String limit           = (request.getParameter("limit") == null) ? "65536" :
                request.getParameter("limit");

        map.put("starttime", starttime);
        map.put("endtime", endtime);
        map.put("commonname", commonname);
        map.put("timesheetexamine", timesheetexamine);
        map.put("start", start);
        map.put("limit", limit);

        return map;
    }

    /**
     * Resource filters plus projectid, which limits the statistics to one project.
     */
    private HashMap setServiceParamtersForResourceOfProject(HttpServletRequest request) {
        HashMap map = new HashMap();

        String  starttime      = request.getParameter("starttime");
        String  endtime        = request.getParameter("endtime");

        String  resourcename   = request.getParameter("resourcename");
        String  resourcecode   = request.getParameter("resourcecode");

        String  projectid = request.getParameter("projectid");

        String  departmentid   = request.getParameter("departmentid");
        String  containsub     = request.getParameter("containsub");

        String timesheetexamine= request.getParameter("timesheetexamine");

        String start           = (request.getParameter("start") == null) ? "0" :
                request.getParameter("start");
        String limit           = (request.getParameter("limit") == null) ? "65536" :
                request.getParameter("limit");

        map.put("starttime", starttime);
        map.put("endtime", endtime);
        map.put("resourcename", resourcename);
        map.put("resourcecode", resourcecode);
        map.put("projectid", projectid);
        map.put("departmentid", departmentid);
        map.put("containsub", containsub);
        map.put("timesheetexamine", timesheetexamine);
        map.put("start", start);
        map.put("limit", limit);

        return map;
    }

    /**
     * 根据是显示数据还是打印Excel来决定返回什么数据
     * @param request
     * @param response
     * @param jsonStr 数据集
     * @param pageRecNum 总记录数
     * @param method 显示Excel报表的类别标记
     */
    public void returnData(HttpServletRequest request,HttpServletResponse response,
                           String jsonStr,int pageRecNum, String method) throws IOException {
      // The grid reply is built by hand: jsonStr must be a comma-separated list of objects with no
      // enclosing brackets. For example jsonStr "{a:1},{a:2}" and pageRecNum 2 give
      // {'successProperty':true,'totalProperty':'2',root:[{a:1},{a:2}]}, with the count as a
      // quoted string and root as an unquoted key.
      String pageJson ="{'successProperty':true,'totalProperty':'"+pageRecNum+"',root:["+jsonStr+"]}";
      // Only the exact value "0" shows the grid; any other value exports. A missing dumpExcel
      // parameter throws a NullPointerException that reaches the catch in execute.
      if (request.getParameter("dumpExcel").equals("0")) {
          // genChart gets the same row string before the grid JSON is written.
          genChart(request, jsonStr);
          Write2Page(pageJson, response);
      }
      else {

          // Export branch: pageRecNum is not used here, and every row in jsonStr is written to the
          // file. The title set is chosen by the same method value execute dispatched on, so an
          // unknown value writes nothing.
          UserInfo userInfo = (UserInfo) request.getSession().
                  getAttribute("userInfo");
          //定义导出Excel的标题内容等信息
          if (method.equals("project"))
            dumpExcel(getExcelTitlesForProject(userInfo.getUserID()), jsonStr, response);

          if (method.equals("resource"))
            dumpExcel(getExcelTitlesForResource(userInfo.getUserID()), jsonStr, response);

          if (method.equals("common"))
            dumpExcel(getExcelTitlesForCommon(userInfo.getUserID()), jsonStr, response);

          if (method.equals("projectWorkTimeStatResource"))
            dumpExcel(getExcelTitlesForResourceOfProject(userInfo.getUserID()), jsonStr, response);
      }
    }

    /**
     * 动态导出Excel
     * @param exportVo 导出Excel的标题
     * @param jsonStr  导出Excel的数据
     * @param response
     */
    @Override
    public void dumpExcel(ExportExcelUtilVO exportVo, String jsonStr,
                          HttpServletResponse response) {
        // Parses the rows, then builds the workbook from titles and rows; a failed build gives a
        // null name.
        String exelNameForExcel = getExelNameForExcel(exportVo,getDataForExcel(jsonStr));
        // A null name makes success false and the file name the text null. For a name like
        // report.xls the reply is {'success':true,'fileName':'report.xls'}.
        String fileResult = "{'success':" + (exelNameForExcel != null) + ",'fileName':'" + exelNameForExcel +
                            "'}";
        // Also prints the reply to standard output.
        System.out.println(fileResult);

        try {
            // Line breaks are removed so the reply stays on one line; a write failure is only
            // printed, and the client gets no reply.
            response.getWriter().write(fileResult.replaceAll("\n", "").replaceAll("\r", ""));
            // Closing the writer ends the response body, so nothing can be written after this
            // call.
            response.getWriter().close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按照项目统计工时的相关标题描述
     * @return ExportExcelUtilVO
     */
    private ExportExcelUtilVO getExcelTitlesForProject(String userId) {
        // Ten columns for the project report, project fields first, then resource fields, approval
        // state and the three hour figures.
        ExportExcelUtilVO exportVo = new ExportExcelUtilVO(); //相关标题
        exportVo.setFilename("工时统计按项目");

        ExportExcelTitleVO nameTitle = new ExportExcelTitleVO();
        // Title names are upper-cased to match the row keys that getDataForExcel upper-cases, so a
        // JSON field "pjname" fills the PJNAME column.
        nameTitle.setName("pjname".toUpperCase());
        nameTitle.setDisplayName("项目名称");

        ExportExcelTitleVO codeTitle = new ExportExcelTitleVO();
        codeTitle.setName("pjcode".toUpperCase());
        codeTitle.setDisplayName("项目编号");

        ExportExcelTitleVO deptTitle = new ExportExcelTitleVO();
        deptTitle.setName("pjdept".toUpperCase());
        deptTitle.setDisplayName("项目所属部门");

        ExportExcelTitleVO resNameTitle = new ExportExcelTitleVO();
        resNameTitle.setName("resname".toUpperCase());
        resNameTitle.setDisplayName("资源名称");

        ExportExcelTitleVO resCodeTitle = new ExportExcelTitleVO();
        resCodeTitle.setName("rescode".toUpperCase());
        resCodeTitle.setDisplayName("员工编号");

        ExportExcelTitleVO resDeptTitle = new ExportExcelTitleVO();
        resDeptTitle.setName("deptname".toUpperCase());
        resDeptTitle.setDisplayName("资源所属部门");

        ExportExcelTitleVO statTitle = new ExportExcelTitleVO();
        statTitle.setName("stat".toUpperCase());
        statTitle.setDisplayName("审批状态");

        ExportExcelTitleVO validTitle = new ExportExcelTitleVO();
        validTitle.setName("valwork".toUpperCase());
        validTitle.setDisplayName("有效工时");

        ExportExcelTitleVO overTitle = new ExportExcelTitleVO();
        overTitle.setName("overwork".toUpperCase());
        overTitle.setDisplayName("加班工时");

        ExportExcelTitleVO totalTitle = new ExportExcelTitleVO();
        totalTitle.setName("totalwork".toUpperCase());
        totalTitle.setDisplayName("总工时");

        // Titles go into the list in this order, which is the order ExportExcelUtil receives them
        // in.
        exportVo.getTitleVOList().add(nameTitle);
        exportVo.getTitleVOList().add(codeTitle);
        exportVo.getTitleVOList().add(deptTitle);
        exportVo.getTitleVOList().add(resNameTitle);
        exportVo.getTitleVOList().add(resCodeTitle);
        exportVo.getTitleVOList().add(resDeptTitle);
        exportVo.getTitleVOList().add(statTitle);
        exportVo.getTitleVOList().add(validTitle);
        exportVo.getTitleVOList().add(overTitle);
        exportVo.getTitleVOList().add(totalTitle);
        return exportVo;
    }

    /**
     * 按照资源统计工时的相关标题描述
     * @return ExportExcelUtilVO
     */
    private ExportExcelUtilVO getExcelTitlesForResource(String userId) {
        // Same ten columns as the project report, with the resource fields moved first.
        ExportExcelUtilVO exportVo = new ExportExcelUtilVO(); //相关标题
        exportVo.setFilename("工时统计按资源");

        ExportExcelTitleVO resNameTitle = new ExportExcelTitleVO();
        resNameTitle.setName("resname".toUpperCase());
        resNameTitle.setDisplayName("资源名称");

        ExportExcelTitleVO resCodeTitle = new ExportExcelTitleVO();
        resCodeTitle.setName("rescode".toUpperCase());
        resCodeTitle.setDisplayName("资源编号");

        ExportExcelTitleVO resDeptTitle = new ExportExcelTitleVO();
        resDeptTitle.setName("deptname".toUpperCase());
        resDeptTitle.setDisplayName("资源所属部门");

        ExportExcelTitleVO pjNameTitle = new ExportExcelTitleVO();
        pjNameTitle.setName("pjname".toUpperCase());
        // The PJNAME, PJCODE and PJDEPT fields hold the reported object here, which is labelled
        // generically rather than as a project.
        pjNameTitle.setDisplayName("报工对象名称");

        ExportExcelTitleVO pjCodeTitle = new ExportExcelTitleVO();
        pjCodeTitle.setName("pjcode".toUpperCase());
        pjCodeTitle.setDisplayName("编号");

        ExportExcelTitleVO pjDeptTitle = new ExportExcelTitleVO();
        pjDeptTitle.setName("pjdept".toUpperCase());
        pjDeptTitle.setDisplayName("所属部门");

        ExportExcelTitleVO statTitle = new ExportExcelTitleVO();
        statTitle.setName("stat".toUpperCase());
        statTitle.setDisplayName("审批状态");

        ExportExcelTitleVO validTitle = new ExportExcelTitleVO();
        validTitle.setName("valwork".toUpperCase());
        validTitle.setDisplayName("有效工时");

        ExportExcelTitleVO overTitle = new ExportExcelTitleVO();
        overTitle.setName("overwork".toUpperCase());
        overTitle.setDisplayName("加班工时");

        ExportExcelTitleVO totalTitle = new ExportExcelTitleVO();
        totalTitle.setName("totalwork".toUpperCase());
        totalTitle.setDisplayName("总工时");

        // Resource columns are listed before the reported-object columns.
        exportVo.getTitleVOList().add(resNameTitle);
        exportVo.getTitleVOList().add(resCodeTitle);
        exportVo.getTitleVOList().add(resDeptTitle);
        exportVo.getTitleVOList().add(pjNameTitle);
        exportVo.getTitleVOList().add(pjCodeTitle);
        exportVo.getTitleVOList().add(pjDeptTitle);
        exportVo.getTitleVOList().add(statTitle);
        exportVo.getTitleVOList().add(validTitle);
        exportVo.getTitleVOList().add(overTitle);
        exportVo.getTitleVOList().add(totalTitle);
        return exportVo;
    }

    /**
     * 按照公共活动统计工时的相关标题描述
     * @return ExportExcelUtilVO
     */
    private ExportExcelUtilVO getExcelTitlesForCommon(String userId) {

        // Six columns only; the common-activity export has no valid-hours or overtime columns.
        ExportExcelUtilVO exportVo = new ExportExcelUtilVO(); //相关标题
        exportVo.setFilename("工时统计按活动");

        ExportExcelTitleVO nameTitle = new ExportExcelTitleVO();
        // The activity name arrives in the PJNAME field, the same key the project reports use for
        // the project name.
        nameTitle.setName("pjname".toUpperCase());
        nameTitle.setDisplayName("公共活动名称");

        ExportExcelTitleVO resNameTitle = new ExportExcelTitleVO();
        resNameTitle.setName("resname".toUpperCase());
        resNameTitle.setDisplayName("资源名称");

        ExportExcelTitleVO resCodeTitle = new ExportExcelTitleVO();
        resCodeTitle.setName("rescode".toUpperCase());
        resCodeTitle.setDisplayName("员工编号");

        ExportExcelTitleVO resDeptTitle = new ExportExcelTitleVO();
        resDeptTitle.setName("deptname".toUpperCase());
        resDeptTitle.setDisplayName("资源所属部门");

        ExportExcelTitleVO statTitle = new ExportExcelTitleVO();
        statTitle.setName("stat".toUpperCase());
        statTitle.setDisplayName("审批状态");

        ExportExcelTitleVO totalTitle = new ExportExcelTitleVO();
        totalTitle.setName("totalwork".toUpperCase());
        totalTitle.setDisplayName("总工时");

        // The activity name is the first column, followed by the resource fields, approval state
        // and total hours.
        exportVo.getTitleVOList().add(nameTitle);
        exportVo.getTitleVOList().add(resNameTitle);
        exportVo.getTitleVOList().add(resCodeTitle);
        exportVo.getTitleVOList().add(resDeptTitle);
        exportVo.getTitleVOList().add(statTitle);
        exportVo.getTitleVOList().add(totalTitle);
        return exportVo;
    }

    /**
     * 按照当前单一项目统计资源工时的相关标题描述
     * @return ExportExcelUtilVO
     */
    private ExportExcelUtilVO getExcelTitlesForResourceOfProject(String userId) {
        // Same ten columns and order as the resource report; only the file name differs.
        ExportExcelUtilVO exportVo = new ExportExcelUtilVO(); //相关标题
        exportVo.setFilename("项目工时统计");

        ExportExcelTitleVO resNameTitle = new ExportExcelTitleVO();
        resNameTitle.setName("resname".toUpperCase());
        resNameTitle.setDisplayName("资源名称");

        ExportExcelTitleVO resCodeTitle = new ExportExcelTitleVO();
        resCodeTitle.setName("rescode".toUpperCase());
        resCodeTitle.setDisplayName("资源编号");

        ExportExcelTitleVO resDeptTitle = new ExportExcelTitleVO();
        resDeptTitle.setName("deptname".toUpperCase());
        resDeptTitle.setDisplayName("资源所属部门");

        ExportExcelTitleVO pjNameTitle = new ExportExcelTitleVO();
        pjNameTitle.setName("pjname".toUpperCase());
        pjNameTitle.setDisplayName("报工对象名称");

        ExportExcelTitleVO pjCodeTitle = new ExportExcelTitleVO();
        pjCodeTitle.setName("pjcode".toUpperCase());
        pjCodeTitle.setDisplayName("编号");

        ExportExcelTitleVO pjDeptTitle = new ExportExcelTitleVO();
        pjDeptTitle.setName("pjdept".toUpperCase());
        pjDeptTitle.setDisplayName("所属部门");

        ExportExcelTitleVO statTitle = new ExportExcelTitleVO();
        statTitle.setName("stat".toUpperCase());
        statTitle.setDisplayName("审批状态");

        ExportExcelTitleVO validTitle = new ExportExcelTitleVO();
        validTitle.setName("valwork".toUpperCase());
        validTitle.setDisplayName("有效工时");

        ExportExcelTitleVO overTitle = new ExportExcelTitleVO();
        overTitle.setName("overwork".toUpperCase());
        overTitle.setDisplayName("加班工时");

        ExportExcelTitleVO totalTitle = new ExportExcelTitleVO();
        totalTitle.setName("totalwork".toUpperCase());
        totalTitle.setDisplayName("总工时");

        // Resource columns come first, as in the resource report.
        exportVo.getTitleVOList().add(resNameTitle);
        exportVo.getTitleVOList().add(resCodeTitle);
        exportVo.getTitleVOList().add(resDeptTitle);
        exportVo.getTitleVOList().add(pjNameTitle);
        exportVo.getTitleVOList().add(pjCodeTitle);
        exportVo.getTitleVOList().add(pjDeptTitle);
        exportVo.getTitleVOList().add(statTitle);
        exportVo.getTitleVOList().add(validTitle);
        exportVo.getTitleVOList().add(overTitle);
        exportVo.getTitleVOList().add(totalTitle);
        return exportVo;
    }

    /**
     * Turns the service's row string into one Hashtable per row for ExportExcelUtil.
     */
    private Vector getDataForExcel(String jsonStr) {
        // The row list is wrapped as {root:[...]} so the same bracketless string returnData embeds
        // parses as an array. An empty jsonStr gives {root:[]} and so zero rows.
        JSONArray jsonArray = JSONObject.fromObject("{root:[" + jsonStr + "]}").
                              getJSONArray("root");
        Vector rows = new Vector();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Iterator iterator = jsonObject.keys();
            // Each JSON object becomes one row; keys come from the object itself, so a row holds
            // only the fields its object had.
            Hashtable row = new Hashtable();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Keys are upper-cased so each row matches the title names, which are built the
                // same way. For example, JSON key "resName" and title "resname".toUpperCase() both
                // become RESNAME. Two keys that differ only in case collapse into one entry, and
                // the later one wins. &nbsp; becomes a space and the entities the grid's JSON
                // carries (&lt; &amp; ...) become their characters again.
                row.put(key.toUpperCase(),
                        StringEscapeUtils.unescapeHtml(jsonObject.getString(key).replaceAll("&nbsp;", " ")));
            }
            // Rows keep the order of the JSON array.
            rows.add(row);
        }
        return rows;
    }

    /**
     * Returns the file name from ExportExcelUtil, or null when the export throws; dumpExcel turns
     * null into success false.
     */
    private String getExelNameForExcel(ExportExcelUtilVO exportVo,
                                       Vector rows) {
        String fileName;
        try {
            fileName = new ExportExcelUtil().exportExcel(exportVo, rows);
            return fileName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, which is printed and not rethrown.
        return null;
    }
}
