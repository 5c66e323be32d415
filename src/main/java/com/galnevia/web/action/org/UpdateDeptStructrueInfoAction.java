/*
 * Handles a form submission that updates one department. It copies the department's fields from
 * request parameters into a DeptInfoVO, builds a list of role-to-user assignments and a list of
 * characteristic values, and puts all three under fixed keys in one map. The map is sent as a
 * single updateDeptStructrue call to deptStructrueService for the session user. The response
 * decides the forward: error with a message, or success with the middle and right frame URLs set
 * as request attributes, chosen by the mode parameter.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.DeptAccessVO;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 修改部门结构信息事件类
 */
public class UpdateDeptStructrueInfoAction extends Action {
    /**
     * 修改部门结构信息函数
     * @param mapping Struts配置
     * @param form Struts对象
     * @param request http请求信息
     * @param response http响应信息
     * @return 跳转目标
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The session must hold a userInfo. Its user ID is a String, passed as is to the
        // department VO and parsed to long or int for the other VOs.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        HashMap indata = new HashMap();
        String mode = request.getParameter("mode");
        String type = request.getParameter("type");
        DeptInfoVO deptInfoVO = new DeptInfoVO();
        String departmentID = request.getParameter("deptID");
        // Both IDs must be numeric text, since Long.parseLong throws NumberFormatException on a
        // missing or non-numeric value.
        long superiorDepartmentID = Long.parseLong(request.getParameter("parentdepartmentID"));
        deptInfoVO.setDepartmentID(Long.parseLong(departmentID));
        deptInfoVO.setSuperiorDepartmentID(superiorDepartmentID);
        deptInfoVO.setDepartmentName(request.getParameter("departmentName"));
        deptInfoVO.setDescription(request.getParameter("description"));
        deptInfoVO.setDepartmentCode(request.getParameter("departmentCode"));
        deptInfoVO.setAccountCode(request.getParameter("accountCode"));
        deptInfoVO.setDirty(request.getParameter("dirty"));
        deptInfoVO.setModifyPerson(userInfo.getUserID());
        indata.put("deptInfo", deptInfoVO);
        List list = new ArrayList();
        // Each roleID value names a companion parameter userID plus that role ID; for example,
        // roleID=4 reads userID4. A role whose user field is empty is skipped, so only assigned
        // roles reach deptRoleList.
        String[] roleID = request.getParameterValues("roleID");
        if (roleID != null) {
            for (int i = 0; i < roleID.length; i++) {
                if (!request.getParameter("userID" + roleID[i]).equals("")) {
                    DeptAccessVO vo = new DeptAccessVO();
                    vo.setDepartmentID(Long.parseLong(departmentID));
                    vo.setRoleID(Long.parseLong(roleID[i]));
                    vo.setUserID(Long.parseLong(request.getParameter("userID" + roleID[i])));
                    vo.setModifyPerson(Long.parseLong(userInfo.getUserID()));
                    list.add(vo);
                }
            }
        }
        indata.put("deptRoleList", list);
        Enumeration names = request.getParameterNames();
        List<TeamCharacVO> list1 = new ArrayList<TeamCharacVO>();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Characteristic parameters are named charac_<type>_<characID>; for example,
            // charac_I_12 gives characID 12 with an integer value. Parameter names that do not
            // start with charac are ignored.
            String arg[] = name.split("_");
            if (arg[0].equals("charac")) {
                TeamCharacVO vo = new TeamCharacVO();
                vo.setCharacID(Integer.parseInt(arg[2]));
                vo.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
                // S and T both keep the raw text unchanged.
                if (arg[1].equals("S") || arg[1].equals("T")) {
                    vo.setStringValue(request.getParameter(name));
                } else if (arg[1].equals("I")) {
                    // An empty or absent integer field is stored as 0 instead of being parsed.
                    if (request.getParameter(name) == null || request.getParameter(name).equals("")) {
                        vo.setIntValue(0);
                    } else {
                        vo.setIntValue(Integer.parseInt(request.getParameter(name)));
                    }
                } else if (arg[1].equals("D")) {
                    vo.setDateTimeValue(request.getParameter(name));
                } else if (arg[1].equals("L")) {
                    // Multi-valued fields join every selected value with underscores; for example,
                    // values 3 and 7 become "3_7", and a single value 3 stays "3".
                    String str = "";
                    String[] roleID1 = request.getParameterValues(name);
                    for (int i = 0; i < roleID1.length; i++) {
                        if (str.equals("")) {
                            str = roleID1[i];
                        } else {
                            str = str + "_" + roleID1[i];
                        }
                    }
                    vo.setCharacValueID(str);
                } else if (arg[1].equals("C")) {
                    // Type C is built exactly like type L.
                    String str = "";
                    String[] roleID1 = request.getParameterValues(name);
                    for (int i = 0; i < roleID1.length; i++) {
                        if (str.equals("")) {
                            str = roleID1[i];
                        } else {
                            str = str + "_" + roleID1[i];
                        }
                    }
                    vo.setCharacValueID(str);
                }
                // A VO is added for every charac parameter, even one with an unrecognised type
                // code, which then carries only its characID and modifier.
                list1.add(vo);
            }
        }
        indata.put("teamCharacList", list1);
        CommandResponse res = null;
        try {
            // The map holds deptInfo, deptRoleList and teamCharacList, so the department update,
            // role assignments and characteristics go in one call.
            res = util.doProcess(indata, "updateDeptStructrue", "deptStructrueService", userInfo);
            // The checks run in this order: no response, then the fail flag, then the exception
            // flag. Each failure forwards to error with a prefixed message.
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (res.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return mapping.findForward("error");
            } else if (res.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return mapping.findForward("error");
            } else {
                // For example, with deptID=5 and type=2 in display mode, the middle frame loads
                // myDepartmentAction.do?type=2&deptID=5. Otherwise it reloads the structure tree
                // for department 5.
                if (mode != null && mode.equals("display")) {
                    request.setAttribute("middle", "/project/org/myDepartmentAction.do?type=" + type + "&deptID=" + departmentID);
                    request.setAttribute("right", "/project/org/deptMenuCard.jsp?url=/project/org/getDeptStructrueAction.do?mode=display&deptID=" + departmentID + "&type=" + type);
                } else {
                    request.setAttribute("middle", "/project/org/deptStructrueTreeAction.do?deptID=" + departmentID);
                    request.setAttribute("right", "/project/org/deptTitle.jsp?url=/project/org/getDeptStructrueAction.do?deptID=" + departmentID);
                }
                // A successMessage already set earlier in this request is kept; only when none
                // exists does the service's return message become the success text.
                request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : res.getRetMsg());
                return mapping.findForward("success");
            }
        } catch (CommandException e) {
            // A CommandException from the call is turned into an error forward, and its message is
            // appended to the text.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
