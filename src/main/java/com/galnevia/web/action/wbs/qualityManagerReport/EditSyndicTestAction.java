/*
 * Shows and saves the combined-test section of a quality report, chosen by the "action" parameter.
 * "query" loads the report, its bug-distribution matrix rows, bug statistics rows and phase list
 * through "querySyndicTest" and exposes them to the page. "edit" turns the submitted form into two
 * lists of value objects and sends them to "editSyndicTest", together with the bug analysis text
 * and the session user's id. It then forwards with the report id the service returns. The two
 * validate methods read parallel request arrays, where index i of every field belongs to the same
 * row, and turn any parsing failure into a single Exception with a fixed message.
 */
package com.galnevia.web.action.wbs.qualityManagerReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYBugMatrixVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYBugStatVO;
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

public class EditSyndicTestAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        // The query branch only reads data; the service's results are copied to request attributes
        // unchanged for the "query" view.
        if (request.getParameter("action").equals("query")) {
            try {
                HttpSession session = request.getSession();
                TranUtil commands = new TranUtil();
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                HashMap hashmap = new HashMap();
                // Both ids default to 0 when absent or empty; non-numeric values throw
                // NumberFormatException and end in the error forward.
                int qtyreportid = 0;
                if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                    qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
                }
                int projectID = 0;
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                hashmap.put("qtyreportid", new Integer(qtyreportid));
                hashmap.put("projectID", new Integer(projectID));
                // As in the list action, the project id is set on the TranUtil instance before
                // doProcess.
                commands.setProjectId(projectID);
                CommandResponse response1 = null;
                response1 = commands.doProcess(hashmap, "querySyndicTest", "qmReportService", userInfo);
                if (response1 == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (response1.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                if (response1.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                HashMap data = response1.getData();
                // The values are passed to the view uncast, so the service decides their types; a
                // missing key simply yields a null attribute.
                request.setAttribute("qualityReportVO", data.get("qualityReportVO"));
                request.setAttribute("qtyBugMatrixList", data.get("qtyBugMatrixList"));
                request.setAttribute("qtyBugStatList", data.get("qtyBugStatList"));
                request.setAttribute("phaseList", data.get("phaseList"));
                request.setAttribute("displayFlag", new Integer(response1.getDisplayFlag()));
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            } catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("query");
        } else if (request.getParameter("action").equals("edit")) {
            try {
                HttpSession session = request.getSession();
                TranUtil commands = new TranUtil();
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                // The modifier id comes from the session's UserInfo, not from the request. A
                // missing session user throws NullPointerException and a non-numeric user id
                // throws NumberFormatException; both end in the error forward.
                int creator = Integer.parseInt(userInfo.getUserID());
                HashMap hashmap = new HashMap();
                int qtyreportid = 0;
                if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                    qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
                }
                int projectID = 0;
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                // buganalyse becomes "" only when the parameter is missing; a submitted empty
                // string is kept as is.
                String buganalyse = "";
                if (request.getParameter("buganalyse") != null) {
                    buganalyse = request.getParameter("buganalyse");
                }
                hashmap.put("modifyPerson", new Integer(creator));
                hashmap.put("qtyreportid", new Integer(qtyreportid));
                hashmap.put("buganalyse", buganalyse);
                // Both lists are built before the service is called, so one bad field in any row
                // aborts the whole save with the validate method's message and nothing is sent to
                // the service.
                List qtyBugMatrixList = validateQTYBugMatrixList(request);
                List qtyBugStatList = validateQTYBugStatList(request);
                hashmap.put("qtyBugMatrixList", qtyBugMatrixList);
                hashmap.put("qtyBugStatList", qtyBugStatList);
                CommandResponse response1 = null;
                response1 = commands.doProcess(hashmap, "editSyndicTest", "qmReportService", userInfo);
                if (response1 == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (response1.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                if (response1.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                HashMap data = response1.getData();
                // The forwarded qtyreportid is the service's "backQtyreportid", not the request
                // value, so the next page sees whichever id the service reports for the saved
                // record.
                request.setAttribute("projectID", new Integer(projectID));
                request.setAttribute("qtyreportid", data.get("backQtyreportid"));
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            } catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("edit");
        } else {
            request.setAttribute("errorMessage", "方法不存在!");
            return mapping.findForward("error");
        }
    }

    /**
     * 得到缺陷分布矩阵对象列表表单信息
     * @param request
     * @throws Exception
     */
    public List validateQTYBugMatrixList(HttpServletRequest request) throws Exception {
        // Builds one QTYBugMatrixVO per entry of the "bugmatrix" array. Each other field array is
        // indexed with the same i, so each must have at least as many entries as bugmatrix. For
        // example, bugmatrix ["5",""] with srsopen ["2","3"] gives row one bugmatrix=5, srsopen=2
        // and row two bugmatrix=0, srsopen=3.
        List list = new ArrayList();
        try {
            String[] bugmatrix = request.getParameterValues("bugmatrix");
            String[] srsopen = request.getParameterValues("srsopen");
            String[] srsclose = request.getParameterValues("srsclose");
            String[] designopen = request.getParameterValues("designopen");
            String[] designclose = request.getParameterValues("designclose");
            String[] codeopen = request.getParameterValues("codeopen");
            String[] codeclose = request.getParameterValues("codeclose");
            String[] testopen = request.getParameterValues("testopen");
            String[] testclose = request.getParameterValues("testclose");
            String[] name = request.getParameterValues("name");

            // The single report id from the request is stamped on every row, so all rows of one
            // submission belong to the same report.
            int qtyreportid = 0;
            if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
            }

            QTYBugMatrixVO qtyBugMatrixVO = null;
            // The loop count comes only from bugmatrix; extra entries in the other arrays are
            // ignored.
            for (int i = 0; i < bugmatrix.length; i++) {
                qtyBugMatrixVO = new QTYBugMatrixVO();
                qtyBugMatrixVO.setQtyreportid(qtyreportid);
                // A null or blank bugmatrix entry is set to 0 explicitly, whereas the fields below
                // are simply not set when blank and keep whatever the VO's initial value is.
                if (bugmatrix[i] != null) {
                    if (!bugmatrix[i].equals("")) {
                        qtyBugMatrixVO.setBugmatrix(Integer.parseInt(bugmatrix[i]));
                    } else {
                        qtyBugMatrixVO.setBugmatrix(0);
                    }
                } else {
                    qtyBugMatrixVO.setBugmatrix(0);
                }
                if (srsopen[i] != null && !srsopen[i].equals("")) {
                    qtyBugMatrixVO.setSrsopen(Integer.parseInt(srsopen[i]));
                }
                if (srsclose[i] != null && !srsclose[i].equals("")) {
                    qtyBugMatrixVO.setSrsclose(Integer.parseInt(srsclose[i]));
                }
                if (designopen[i] != null && !designopen[i].equals("")) {
                    qtyBugMatrixVO.setDesignopen(Integer.parseInt(designopen[i]));
                }
                if (designclose[i] != null && !designclose[i].equals("")) {
                    qtyBugMatrixVO.setDesignclose(Integer.parseInt(designclose[i]));
                }
                if (codeopen[i] != null && !codeopen[i].equals("")) {
                    qtyBugMatrixVO.setCodeopen(Integer.parseInt(codeopen[i]));
                }
                if (codeclose[i] != null && !codeclose[i].equals("")) {
                    qtyBugMatrixVO.setCodeclose(Integer.parseInt(codeclose[i]));
                }
                if (testopen[i] != null && !testopen[i].equals("")) {
                    qtyBugMatrixVO.setTestopen(Integer.parseInt(testopen[i]));
                }
                if (testclose[i] != null && !testclose[i].equals("")) {
                    qtyBugMatrixVO.setTestclose(Integer.parseInt(testclose[i]));
                }
                if (name[i] != null && !name[i].equals("")) {
                    // "name" is parsed as an integer like the counts, so non-numeric text fails
                    // the whole list.
                    qtyBugMatrixVO.setName(Integer.parseInt(name[i]));
                }
                list.add(qtyBugMatrixVO);
            }
        } catch (Exception e) {
            throw new Exception("获取缺陷分布矩阵对象列表表单信息错误！");
        }
        return list;
    }

    /**
     * 得到缺陷统计对象列表表单信息
     * @param request
     * @throws Exception
     */
    public List validateQTYBugStatList(HttpServletRequest request) throws Exception {
        // Builds one QTYBugStatVO per "bugstatid" entry, with phaseid, fatal, error, info, debug,
        // close and statdate read at the same index from their parallel arrays.
        List list = new ArrayList();
        try {
            String[] bugstatid = request.getParameterValues("bugstatid");
            String[] phaseid = request.getParameterValues("phaseid");
            String[] fatal = request.getParameterValues("fatal");
            String[] error = request.getParameterValues("error");
            String[] info = request.getParameterValues("info");
            String[] debug = request.getParameterValues("debug");
            String[] close = request.getParameterValues("close");
            String[] statdate = request.getParameterValues("statdate");

            int qtyreportid = 0;
            if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
            }

            QTYBugStatVO qtyBugStatVO = null;
            // When no bugstatid values were submitted, the method returns an empty list rather
            // than failing, so the edit can still proceed with matrix rows only.
            if (bugstatid != null) {
                for (int i = 0; i < bugstatid.length; i++) {
                    qtyBugStatVO = new QTYBugStatVO();
                    qtyBugStatVO.setQtyreportid(qtyreportid);
                    // As with bugmatrix, a null or blank bugstatid becomes 0, while the later
                    // fields stay unset when blank.
                    if (bugstatid[i] != null) {
                        if (!bugstatid[i].equals("")) {
                            qtyBugStatVO.setBugstatid(Integer.parseInt(bugstatid[i]));
                        } else {
                            qtyBugStatVO.setBugstatid(0);
                        }
                    } else {
                        qtyBugStatVO.setBugstatid(0);
                    }
                    if (phaseid[i] != null && !phaseid[i].equals("")) {
                        qtyBugStatVO.setPhaseid(Integer.parseInt(phaseid[i]));
                    }
                    if (fatal[i] != null && !fatal[i].equals("")) {
                        qtyBugStatVO.setFatal(Integer.parseInt(fatal[i]));
                    }
                    if (error[i] != null && !error[i].equals("")) {
                        qtyBugStatVO.setError(Integer.parseInt(error[i]));
                    }
                    if (info[i] != null && !info[i].equals("")) {
                        qtyBugStatVO.setInfo(Integer.parseInt(info[i]));
                    }
                    if (debug[i] != null && !debug[i].equals("")) {
                        qtyBugStatVO.setDebug(Integer.parseInt(debug[i]));
                    }
                    if (close[i] != null && !close[i].equals("")) {
                        qtyBugStatVO.setClose(Integer.parseInt(close[i]));
                    }
                    // statdate is stored as the submitted string with no date parsing or format
                    // check here.
                    if (statdate[i] != null && !statdate[i].equals("")) {
                        qtyBugStatVO.setStatdate(statdate[i]);
                    }
                    list.add(qtyBugStatVO);
                }
            }
        } catch (Exception e) {
            throw new Exception("获取缺陷统计对象列表表单信息错误！");
        }
        return list;
    }
}
