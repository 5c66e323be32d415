/*
 * Loads or saves the configuration management section of a quality report, depending on the action
 * parameter. The query branch sends qtyreportid to the queryConfigManage command and copies the
 * report VO and four lists from the response data onto the request. The edit branch collects the
 * report id, the session user's id and a configstatus string. It also parses three groups of
 * parallel form arrays into item status, change statistics and media record VOs, then sends
 * everything to editConfigManage. Both branches call TranUtil.doProcess on qmReportService and
 * check the response for null, the fail flag and the exception flag, in that order; on any problem
 * they set errorMessage and return the error forward.
 */
package com.galnevia.web.action.wbs.qualityManagerReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYChangeVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYItemStatusVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYMediaVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditConfigManageAction extends Action
{
    /**
     * The action value is compared as read from the request; only query and edit lead to service
     * calls, and every other value leads to the error forward.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws Exception
    {
       
        if (request.getParameter("action").equals("query"))
        {
            // Parse failures of qtyreportid or projectID are NumberFormatExceptions, which the
            // general catch below handles.
            try
            {
                HttpSession session = request.getSession();
                TranUtil tutil = new TranUtil();
                UserInfo userinfo =	(UserInfo)session.getAttribute("userInfo");
                HashMap params = new HashMap();
                // 质量报告ID
                int qtyreportid = 0;
                // A missing or empty qtyreportid stays 0 and is still sent to the service as
                // Integer 0.
                if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                    qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
                }
                // 项目ID
                int projectID = 0;
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                // qtyreportid is the only map entry; the project travels separately through
                // setProjectId.
                params.put("qtyreportid", new Integer(qtyreportid));
                
                // 配置项管理质量报告表单
                tutil.setProjectId(projectID);
                CommandResponse commandResponse = null;
                commandResponse = tutil.doProcess(params, "queryConfigManage", "qmReportService", userinfo);
                // The first check that matches decides the message, so a response with both flags
                // set reports only the fail message.
                if (commandResponse == null)
                {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (commandResponse.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                if (commandResponse.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!"  + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                // Each attribute takes whatever the data map holds under its key; a key absent
                // from the map yields null, which the servlet API treats as removing the
                // attribute.
                HashMap data =  commandResponse.getData();
                // 配置项管理质量报告表单对象
                request.setAttribute("qualityReportVO", data.get("qualityReportVO"));
                // 配置项状态对象列表
                request.setAttribute("qtyItemStatusList", data.get("qtyItemStatusList"));
                // Copied under the same key as in the data map, so the page must read
                // cfg_qtyStatusList, not the ctg_QTYStatusList key used by
                // EditCfg_QTYStatusAction.
                request.setAttribute("cfg_qtyStatusList", data.get("cfg_qtyStatusList"));
                // 配置项变更统计对象列表
                request.setAttribute("qtyChangeList", data.get("qtyChangeList"));
                // 介质保存记录对象列表
                request.setAttribute("qtyMediaList", data.get("qtyMediaList"));
                // 用户权限标志
                request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
            }
            catch (CommandException ce)
            {
                // Both catch blocks produce the same prefixed message, so the two kinds of failure
                // look alike on the error page.
                request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
                return mapping.findForward("error");
            }
            catch (Exception e)
            {
                request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            
            // Reached only after every result attribute above has been set.
            return mapping.findForward("query");
        }
        else if (request.getParameter("action").equals("edit"))
        {
            try
            {
                HttpSession session = request.getSession();
                TranUtil tutil = new TranUtil();
                UserInfo userinfo =	(UserInfo)session.getAttribute("userInfo");
                // userID is stored as a string and parsed here; a missing userInfo or a
                // non-numeric id throws before any form data is read and ends in the general
                // catch.
                int modifyPersonId = Integer.parseInt(userinfo.getUserID());
                HashMap params = new HashMap();
                // 质量报告ID
                int qtyreportid = 0;
                // The validate methods parse qtyreportid again on their own, so every VO carries
                // the same value sent in the map here.
                if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                    qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
                }
                // 项目ID
                int projectID = 0;
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")){
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                // 配置状态
                String configstatus = "";
                // Only null is replaced; an empty configstatus is passed on as it is, so both
                // cases reach the service as an empty string.
                if (request.getParameter("configstatus") != null) {
                    configstatus = request.getParameter("configstatus");
                }
                // modifyPerson holds the session user's id, never a form value, so the form cannot
                // choose who is recorded as the editor.
                params.put("modifyPerson", new Integer(modifyPersonId));
                params.put("qtyreportid", new Integer(qtyreportid));
                params.put("configstatus", configstatus);
                // 配置项状态对象列表表单信息
                List qtyItemStatusList = validateQTYItemStatusList(request);
                // 配置项变更统计对象列表表单信息
                List qtyChangeList = validateQTYChangeList(request);
                // 介质保存记录对象列表表单信息
                List qtyMediaList = validateQTYMediaList(request);
                // All three lists are parsed before doProcess; if any validate method throws, no
                // save command runs and the error page shows that method's fixed message.
                params.put("qtyItemStatusList", qtyItemStatusList);
                params.put("qtyChangeList", qtyChangeList);
                params.put("qtyMediaList", qtyMediaList);
                CommandResponse commandResponse = null;
                // The map sent here holds six entries: modifyPerson, qtyreportid, configstatus and
                // the three lists.
                commandResponse = tutil.doProcess(params, "editConfigManage", "qmReportService", userinfo);
                if (commandResponse == null)
                {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (commandResponse.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                if (commandResponse.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!"  + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                HashMap data =  commandResponse.getData();
                // projectID comes from the request, but qtyreportid comes from the backQtyreportid
                // key in the response, so the edit forward sees the id the service reports back
                // rather than the one submitted.
                request.setAttribute("projectID", new Integer(projectID));
                request.setAttribute("qtyreportid", data.get("backQtyreportid"));
            }
            catch (CommandException ce)
            {
                request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
                return mapping.findForward("error");
            }
            catch (Exception e)
            {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            
            // Reached only after a successful save with both ids set on the request.
            return mapping.findForward("edit");
        }
        else
        {
            request.setAttribute("errorMessage", "方法不存在!");
            // This message is fixed and does not come from any service call.
            return mapping.findForward("error");
        }

    }
    /**
     * 获得配置项状态对象列表表单信息
     *
     * @param request http 请求
     * @return 配置项状态对象列表
     * @throws Exception
     */
    public List validateQTYItemStatusList(HttpServletRequest request) throws Exception
    {
        // Builds one QTYItemStatusVO for each entry of the qytstatusid array, which is a different
        // parameter from the qtystatusid array read next. The other five arrays are read at the
        // same index, so row i of the form maps to element i of each. Example: qytstatusid
        // {"","7"} with qtytype {"1","2"} gives two VOs, with ids 0 and 7 and types 1 and 2, each
        // tagged with the request's qtyreportid.
        List qtyItemStatusList = new ArrayList();
        QTYItemStatusVO qtyItemStatusVO = null;
        try
        {
            // Each array holds every value the form sent under that name, in submission order; the
            // code assumes all six line up row by row.
            String[] qytstatusids = request.getParameterValues("qytstatusid");
            String[] qtytypes = request.getParameterValues("qtytype");
            String[] qtystatusids = request.getParameterValues("qtystatusid");
            String[] qtyitems = request.getParameterValues("qtyitem");
            String[] statusVersions = request.getParameterValues("statusVersion");
            String[] statusLocations = request.getParameterValues("statusLocation");
            // 质量管理报告id
            int qtyreportId = 0;
            // A missing or empty qtyreportid gives 0 on every row; a non-numeric one fails the
            // whole list through the catch below.
            if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                qtyreportId = Integer.parseInt(request.getParameter("qtyreportid"));
            }
            // The null test in the loop condition lets a form with no item rows produce an empty
            // list; if another array is null or shorter, the exception is caught below.
            for (int i = 0; qytstatusids != null && i < qytstatusids.length; i++)
            {
                qtyItemStatusVO = new QTYItemStatusVO();
                qtyItemStatusVO.setQtyreportid(qtyreportId);
                // A null or empty row id becomes 0; any other value must parse as an int.
                if (qytstatusids[i]!=null){
                    if (!qytstatusids[i].equals("")) {
                        qtyItemStatusVO.setQytstatusid(Integer.parseInt(qytstatusids[i]));    
                    } else {
                        qtyItemStatusVO.setQytstatusid(0);
                    }
                } else {
                    qtyItemStatusVO.setQytstatusid(0);
                }
                // qtytype and qtystatusid are parsed only when non-empty, so an empty select
                // leaves the VO's starting value instead of failing.
                if (qtytypes[i]!=null && !qtytypes[i].equals("")){
                    qtyItemStatusVO.setQtytype(Integer.parseInt(qtytypes[i]));
                }
                if (qtystatusids[i] != null && !qtystatusids[i].equals("")) {
                    qtyItemStatusVO.setQtystatusid(Integer.parseInt(qtystatusids[i]));
                }
                // The text fields accept empty strings; only null is skipped.
                if (qtyitems[i] != null) {
                    qtyItemStatusVO.setQtyitem(qtyitems[i]);
                }
                if (statusVersions[i] != null) {
                    qtyItemStatusVO.setVersion(statusVersions[i]);
                }
                if (statusLocations[i] != null) {
                    qtyItemStatusVO.setLocation(statusLocations[i]);
                }
                qtyItemStatusList.add(qtyItemStatusVO);
            }
            return qtyItemStatusList;
        }
        catch (Exception ex)
        {
            // The caught exception is replaced by this fixed message, which execute prefixes for
            // the error page.
            throw new Exception("获取配置项状态对象列表表单信息错误！");
        }
    }
    /**
     * 获得配置项变更统计对象列表表单信息
     *
     * @param request http 请求
     * @return 配置项变更统计对象列表
     * @throws Exception
     */
    public List validateQTYChangeList(HttpServletRequest request) throws Exception
    {
        // Builds one QTYChangeVO for each qtychangeid entry, tagged with the request's qtyreportid
        // and read index by index from seven further arrays. Example: qtychangeid {"4"}, startdate
        // {""}, addpage {""} gives one VO with id 4, no start date set and addpage set to an empty
        // string.
        List qtyChangeList = new ArrayList();
        QTYChangeVO qtyChangeVO = null;
        try
        {
            String[] qtychangeids = request.getParameterValues("qtychangeid");
            String[] startdates = request.getParameterValues("startdate");
            String[] enddates = request.getParameterValues("enddate");
            String[] addpages = request.getParameterValues("addpage");
            String[] delpages = request.getParameterValues("delpage");
            String[] updatepages = request.getParameterValues("updatepage");
            String[] auditpages = request.getParameterValues("auditpage");
            String[] sumpages = request.getParameterValues("sumpage");
            // 质量管理报告id
            int qtyreportId = 0;
            // Parsed the same way as in the other validate methods, so all three lists carry one
            // report id.
            if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                qtyreportId = Integer.parseInt(request.getParameter("qtyreportid"));
            }
            // A null qtychangeid array gives an empty list; a null or shorter companion array
            // throws and is caught below.
            for (int i = 0; qtychangeids != null && i < qtychangeids.length; i++)
            {
                qtyChangeVO = new QTYChangeVO();
                qtyChangeVO.setQtyreportid(qtyreportId);
                // A null or empty row id becomes 0; any other value must parse as an int.
                if (qtychangeids[i] != null){
                    if (!qtychangeids[i].equals("")) {
                        qtyChangeVO.setQtychangeid(Integer.parseInt(qtychangeids[i]));
                    } else {
                        qtyChangeVO.setQtychangeid(0); 
                    }
                } else {
                    qtyChangeVO.setQtychangeid(0);
                }
                // The dates are copied as strings and skipped when empty, so an empty date input
                // leaves the VO's starting value rather than an empty string.
                if (startdates[i] != null && !startdates[i].equals("")) {
                    qtyChangeVO.setStartdate(startdates[i]);
                }
                if (enddates[i] != null && !enddates[i].equals("")) {
                    qtyChangeVO.setEnddate(enddates[i]);
                }
                // The page counts are copied as strings whenever they are non-null, even when
                // empty, and no numbers are checked here.
                if (addpages[i] != null) {
                    qtyChangeVO.setAddpage(addpages[i]);
                }
                if (delpages[i] != null) {
                    qtyChangeVO.setDelpage(delpages[i]);
                }
                if (updatepages[i] != null) {
                    qtyChangeVO.setUpdatepage(updatepages[i]);
                }
                if (auditpages[i] != null) {
                    qtyChangeVO.setAuditpage(auditpages[i]);
                } 
                if (sumpages[i] != null) {
                    qtyChangeVO.setSumpage(sumpages[i]);
                }
                qtyChangeList.add(qtyChangeVO);
            }
            return qtyChangeList;
        }
        catch (Exception ex)
        {
            // The caught exception is replaced by this fixed message, which execute prefixes for
            // the error page.
            throw new Exception("获取配置项变更统计对象列表表单信息错误！");
        }
    }
    /**
     * 获得介质保存对象列表表单信息
     *
     * @param request http 请求
     * @return 介质保存对象列表
     * @throws Exception
     */
    public List validateQTYMediaList(HttpServletRequest request) throws Exception
    {
        // Builds one QTYMediaVO for each qtymediaid entry, tagged with the request's qtyreportid
        // and read index by index from seven further arrays. Example: qtymediaid {"5"} with
        // mediaLocation {""} gives one VO with id 5 and its location left at the starting value.
        List qtyMediaList = new ArrayList();
        QTYMediaVO qtyMediaVO = null;
        try
        {
            String[] qtymediaids = request.getParameterValues("qtymediaid");
            String[] mediaLocations = request.getParameterValues("mediaLocation");
            String[] backupdates = request.getParameterValues("backupdate");
            String[] backupmedias = request.getParameterValues("backupmedia");
            String[] volumes = request.getParameterValues("volume");
            String[] preservepersons = request.getParameterValues("preserveperson");
            String[] auditpersons = request.getParameterValues("auditperson");
            String[] remarks = request.getParameterValues("remark");
            // 质量管理报告id
            int qtyreportId = 0;
            // Parsed the same way as in the other validate methods, so all three lists carry one
            // report id.
            if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                qtyreportId = Integer.parseInt(request.getParameter("qtyreportid"));
            }
            // A null qtymediaid array gives an empty list; a null or shorter companion array
            // throws and is caught below.
            for (int i = 0; qtymediaids != null && i < qtymediaids.length; i++)
            {
                qtyMediaVO = new QTYMediaVO();
                qtyMediaVO.setQtyreportid(qtyreportId);
                // A null or empty row id becomes 0; any other value must parse as an int.
                if (qtymediaids[i] != null) {
                    if (!qtymediaids[i].equals("")) {
                        qtyMediaVO.setQtymediaid(Integer.parseInt(qtymediaids[i]));
                    } else {
                        qtyMediaVO.setQtymediaid(0);    
                    }
                } else {
                    qtyMediaVO.setQtymediaid(0);
                }
                // mediaLocation is the only media field parsed as an int, so a non-numeric
                // location fails the whole list; an empty one is skipped.
                if (mediaLocations[i] != null && !mediaLocations[i].equals("")) {
                    qtyMediaVO.setLocation(Integer.parseInt(mediaLocations[i]));
                }
                // backupdate is skipped when empty, like the change dates, so an empty input
                // leaves the VO's starting value.
                if (backupdates[i] != null && !backupdates[i].equals("")) {
                    qtyMediaVO.setBackupdate(backupdates[i]);
                }
                // The remaining five text fields are copied whenever they are non-null, empty
                // strings included.
                if (backupmedias[i] != null) {
                    qtyMediaVO.setBackupmedia(backupmedias[i]);
                }
                if (volumes[i] != null) {
                    qtyMediaVO.setVolume(volumes[i]);
                }
                if (preservepersons[i] != null) {
                    qtyMediaVO.setPreserveperson(preservepersons[i]);
                }
                if (auditpersons[i] != null) {
                    qtyMediaVO.setAuditperson(auditpersons[i]);
                } 
                if (remarks[i] != null) {
                    qtyMediaVO.setRemark(remarks[i]);
                }
                qtyMediaList.add(qtyMediaVO);
            }
            return qtyMediaList;
        }
        catch (Exception ex)
        {
            // The caught exception is replaced by this fixed message, which execute prefixes for
            // the error page.
            throw new Exception("获取介质保存对象列表表单信息错误！");
        }
    }
}
