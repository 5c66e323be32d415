/*
 * Answers an AJAX request for the phase tree of one method template: it parses the template id,
 * asks the plan service for the phases through TranUtil, and writes a JSON-like text body straight
 * to the response. A first pass collects every parent ID so that the second pass can mark each row
 * as leaf or branch while emitting display fields plus _id and _parent. Failures are written as an
 * _errMessage row, and escapeJs guards the free-text values placed inside single quotes.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPhaseTreeDataAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // A missing or non-numeric methodtemplateid makes Integer.parseInt throw before the try
        // block, so no body is written in that case.
        String methodId = request.getParameter("methodtemplateid");
        PhaseVO pvo = new PhaseVO();
        pvo.setMethodtemplateId(Integer.parseInt(methodId));
        HashMap dataMap = new HashMap();
        dataMap.put("pvo", pvo);
        String methodName = "getPhaseTreeData";
        CommandResponse commandResponse = null;
        StringBuffer sb = new StringBuffer();
        try {
            commandResponse = tranUtil.doProcess(dataMap, methodName,
                "planService", userInfo);
            // Null, failed and exceptional replies become plain Exceptions so the generic catch
            // below writes them as an _errMessage row.
            if (commandResponse == null) {
                throw new Exception("没有完成调用");
            }
            if (commandResponse.getFailFlag() == true) {
                throw new Exception("调用错误信息!" + commandResponse.getRetMsg());
            }
            if (commandResponse.getIsException() == true) {
                throw new Exception("调用错误信息!" + commandResponse.getRetMsg());
            }
            HashMap<String, Object> ret = commandResponse.getData();
            ArrayList<PhaseVO> phaseVOs = (ArrayList<PhaseVO>) ret.get("phaseList");
            String planworkload = (String) ret.get("planworkload");
            // The keys are the parent IDs of all phases, so a phase whose own ID is a key has a
            // child; for phases 5 (parent -1) and 7 (parent 5) the keys are -1, 5 and 0, making 5
            // a branch and 7 a leaf.
            HashMap parentPhaseIDMap = new HashMap();
            for (int i = 0; i < phaseVOs.size(); i++) {
                PhaseVO phase = phaseVOs.get(i);
                parentPhaseIDMap.put(phase.getParentphaseId(), phase
                    .getParentphaseId());
            }
            // With 0 added, a phase whose ID is 0 always counts as a branch, in line with ID 0
            // being shown as tree node 1 below.
            parentPhaseIDMap.put(0, 0);
            StringBuffer phaseTree = new StringBuffer();
            sb.append("{successProperty:true,root:[");
            for (int i = 0; i < phaseVOs.size(); i++) {
                PhaseVO phase = phaseVOs.get(i);
                String phaseID = "";
                // Phase ID 0 becomes tree id 1, and a parent ID of 0 also becomes 1, so children
                // of phase 0 attach to that node; the 'phaseID' field still carries the raw ID.
                if (phase.getPhaseId() == 0) {
                    phaseID = "1";
                } else {
                    phaseID = String.valueOf(phase.getPhaseId());
                }
                String parentPhaseID = "";
                if (phase.getParentphaseId() == 0) {
                    parentPhaseID = "1";
                } else {
                    parentPhaseID = String.valueOf(phase.getParentphaseId());
                }
                phaseTree.append("{'phaseID':'" + phase.getPhaseId() + "',");
                phaseTree.append("'phaseName':'" + escapeJs(String.valueOf(phase.getPhaseName())) + "',");
                phaseTree.append("'phaseorstep':'" + phase.getPhaseOrStep()
                    + "',");
                // Rows with phaseOrStep 0 show workload and take workloadPercent from getPercent,
                // rows with phaseOrStep 3 show percent, and all other cells are empty strings.
                if (phase.getPhaseOrStep() == 0) {
                    phaseTree.append("'workload':'" + phase.getWorkload() + "',");
                } else {
                    phaseTree.append("'workload':'',");
                }
                if (phase.getPhaseOrStep() == 0) {
                    phaseTree.append("'workloadPercent':'" + phase.getPercent()
                        + "',");
                } else {
                    phaseTree.append("'workloadPercent':'',");
                }
                if (phase.getPhaseOrStep() == 3) {
                    phaseTree.append("'percent':'" + phase.getPercent() + "',");
                } else {
                    phaseTree.append("'percent':'',");
                }
                phaseTree.append("'initPhase':'" + phase.getInitPhase() + "',");
                phaseTree.append("'isMantory':'" + phase.getIsmantory() + "',");
                phaseTree.append("'fixWorkflow':'" + phase.getFixworkFlow() + "',");
                phaseTree.append("'planWorkload':'" + escapeJs(planworkload) + "',");
                String phaseStr = "'_id':" + phaseID;
                phaseStr += ",";
                phaseTree.append(phaseStr);
                String parentPhase = "'_parent':";
                // A parent ID of -1 is written as null, making that phase a root of the tree.
                if (phase.getParentphaseId() == -1) {
                    parentPhase = parentPhase + "null";
                } else {
                    parentPhase = parentPhase + parentPhaseID + "";
                }
                parentPhase += ",";
                phaseTree.append(parentPhase);
                if (parentPhaseIDMap.get(phase.getPhaseId()) == null) {
                    phaseTree.append("'_is_leaf':true}");
                } else {
                    phaseTree.append("'_is_leaf':false}");
                }
                // Commas go between rows but not after the last, so an empty phase list gives an
                // empty root array.
                if (i != phaseVOs.size() - 1) {
                    phaseTree.append(",");
                }
            }
            phaseTree.append("]}");
            sb.append(phaseTree.toString());
        } catch (CommandException e) {
            sb.append("{successProperty:true,root:[{_errMessage:'"
                + escapeJs(e.getMessage()) + "'}]}");
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("{successProperty:true,root:[{_errMessage:'"
                + escapeJs(e.getMessage()) + "'}]}");
        }
        try {
            response.getWriter().write(
                sb.toString().replaceAll("\n", "").replaceAll("\r", ""));
            response.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The body is already written and the writer closed, so the forward is looked up under an
        // empty name.
        return mapping.findForward("");
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\'':
                    out.append("\\'");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '/':
                    out.append("\\/");
                    break;
                case '<':
                case '>':
                case '&':
                    out.append(String.format("\\u%04x", (int) c));
                    break;
                default:
                    if (c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
