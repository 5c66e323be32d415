/*
 * Runs a contract search through mainPageService. Request parameters fill a ContractBaseInfoVO,
 * optional characteristic filters are added, and the returned list is exposed to the view together
 * with fixed page markers. Any failure, whether reported in the response or thrown, forwards to
 * "error" with a message.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 合同查询
 * 
 */
public class SearchContractAction extends Action {

    @SuppressWarnings("unchecked")
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String mainPageID = request.getParameter("mainPageID");
        // Each parameter is copied as a string, so missing ones stay null in the VO; moneyTypeID
        // is stored through setTotalCurrent.
        ContractBaseInfoVO contractBaseInfoVO = new ContractBaseInfoVO();
        contractBaseInfoVO.setContractName(request.getParameter("contractName"));
        contractBaseInfoVO.setContractCode(request.getParameter("contractCode"));
        contractBaseInfoVO.setContractTypeID(request.getParameter("contractTypeID"));
        contractBaseInfoVO.setContractSortID(request.getParameter("contractSortID"));
        contractBaseInfoVO.setFinstatus(request.getParameter("finstatus"));
        contractBaseInfoVO.setPartA(request.getParameter("partA"));
        contractBaseInfoVO.setPartB(request.getParameter("partB"));
        contractBaseInfoVO.setStartDate(request.getParameter("startDate"));
        contractBaseInfoVO.setEndDate(request.getParameter("endDate"));
        contractBaseInfoVO.setTotalCurrent(request.getParameter("moneyTypeID"));
        contractBaseInfoVO.setDepartmentName(request.getParameter("departmentName"));
        HashMap hmIn = new HashMap();
        hmIn.put("contractInfo", contractBaseInfoVO);
        // Characteristic filters are read only when an isCharac parameter is present, whatever its
        // value; otherwise null is put under characList.
        String str = request.getParameter("isCharac");
        List characList = null;
        if (str != null) characList = ObjectCharac.getCharacListFromRequest(request, userInfo);
        hmIn.put("characList", characList);
        try {
            CommandResponse html = tu.doProcess(hmIn, "searchContract", "mainPageService", userInfo);
            // Checks run in order: no response, then the fail flag, then the exception flag. Each
            // forwards to "error".
            if (html == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (html.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            if (html.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            Map hm = html.getData();
            // The list goes under monitorscopeList. The markers selectvalue "4" and type "2" set
            // this result apart from the project search, which sets "5" and "1". mainPageID is
            // passed back unchanged.
            request.setAttribute("monitorscopeList", (ArrayList) hm.get("list"));
            request.setAttribute("selectvalue", "4");
            request.setAttribute("type", "2");
            request.setAttribute("mainPageID", mainPageID);
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
