/*
 * Builds a profit-analysis record from request parameters and a list of account and fee pairs. It
 * sends the record, with an "allorhappen" flag, to the "addProfitAnalysis" operation of
 * "profitAnalysisService" through TranUtil.doProcess, together with the session's user info. A
 * null response, a fail flag, an exception flag or a CommandException each forward to "error" with
 * text in the "errorMessage" request attribute. On success it forwards to "success", unless
 * locationurl is non-empty and passes isLocalUrl, in which case it redirects there.
 */
package com.galnevia.web.action.wbs.profitAnalysis;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAccountVO;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAnalysisVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

//新增科目属性
public class AddProfitAnalysisAction extends Action {
    public AddProfitAnalysisAction() {
        super();
    }

    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {
//      获取用户登录信息
        UserInfo userInfo = (UserInfo) request.getSession().
                            getAttribute("userInfo");

        TranUtil tu = new TranUtil();
        String projectID = request.getParameter("projectID");
        ProfitAnalysisVO paVO = new ProfitAnalysisVO();
        // contractID and projectID are required: a missing or non-numeric value makes parseInt
        // throw NumberFormatException, which this method does not catch.
        paVO.setContractID(Integer.parseInt(request.getParameter("contractID")));
        paVO.setProjectID(Integer.parseInt(projectID));
        paVO.setBudgetType(request.getParameter("budgetType"));
        paVO.setTaxRate(RequestUtils.getIntParameter(request, "taxrate", 0));
        // The optional numeric parameters fall back to their defaults when absent, so exchangeRate
        // becomes 7.2 and taxrate, isSub and maintenance become 0.
        paVO.setExchangeRate(RequestUtils.
                             getFloatParameter(request, "exchangeRate", 7.2f));
        paVO.setIsSub(RequestUtils.getIntParameter(request, "isSub", 0));
        paVO.setMaintenance(RequestUtils.
                            getIntParameter(request, "maintenance", 0));
        // Date.getYear counts years from 1900, so adding 1900 makes the current calendar year the
        // default fiscal year.
        paVO.setFiscal(RequestUtils.
                       getIntParameter(request, "fiscal", new Date().getYear() +
                                       1900));

        List planAccount = new ArrayList();
        String[] accountID = request.getParameterValues("accountID");
        String[] fee = request.getParameterValues("fee");
        // With no accountID values the plan-account list stays empty and is still stored on the
        // record.
        if (accountID != null) {
            for (int i = 0; i < accountID.length; i++) {
                // fee must have an entry for every accountID; commas and surrounding blanks are
                // removed, so " 1,234.50" becomes "1234.50".
                String tmpFee = fee[i].replaceAll(",", "").trim();
                // Only plain numbers, optionally signed and followed by a percent sign, are kept:
                // "12.5%", "1234.50" and "100" pass, while empty or non-numeric fees are skipped.
                if (tmpFee.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)%?")) {
                    ProfitAccountVO profitAccount = new ProfitAccountVO();
                    // accountID values are parsed as integers and are not caught if malformed,
                    // unlike fees, which are filtered by the pattern above.
                    profitAccount.setAccountID(Integer.parseInt(accountID[i]));
                    profitAccount.
                            setFee(Double.parseDouble(tmpFee.replaceAll("%",
                            "")));
                    planAccount.add(profitAccount);
                }
            }
        }

        paVO.setPlanAccount(planAccount);

        Map param = new HashMap();
        param.put("profitInfo", paVO);
        // allorhappen is passed to the service as a string and defaults to "0".
        param.put("allorhappen",
                  RequestUtils.getStringParameter(request, "allorhappen", "0"));
        try {
            CommandResponse response0 = null;

            response0 = tu.doProcess(param,
                                     "addProfitAnalysis",
                                     "profitAnalysisService", userInfo);

            // The checks run in order, so a response with both the fail flag and the exception
            // flag set is reported with the business-error message.
            if (response0 == null) {
                //未发现节点
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            } else if (response0.getFailFlag()) {
                //业务层返回错误
                request.setAttribute("errorMessage", "调用错误信息!" +
                                     response0.getRetMsg());
                return actionMapping.findForward("error");
            } else if (response0.getIsException()) {
                //操作层发生异常
                request.setAttribute("errorMessage", "调用异常信息!" +
                                     response0.getRetMsg());
                return actionMapping.findForward("error");
            } else {
                //有locationurl时重定向，否则转到success
                String locationurl = request.getParameter("locationurl");
                // A missing, empty or non-local locationurl falls back to the "success" forward
                // rather than a redirect.
                if (locationurl == null || locationurl.equals("")
                    || !isLocalUrl(locationurl))
                    return actionMapping.findForward("success");
                else {
                    try {
                        // Underscores stand for ampersands in locationurl, so "list.do?a=1_b=2"
                        // redirects to "list.do?a=1&b=2". Returning null tells Struts the response
                        // is already handled.
                        response.sendRedirect(locationurl.replaceAll("_", "&"));
                        return null;
                    } catch (IOException e) {
                        request.setAttribute("errorMessage", "调用异常信息!" +
                                             e.fillInStackTrace());
                        return actionMapping.findForward("error");
                    }
                }
            }

        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" +
                                 ce.getMessage());
            return actionMapping.findForward("error");
        }

    }

    /**
     * Accepts only relative paths. It rejects empty input, a leading backslash, and a leading "//"
     * or "/\", which browsers treat as another host.
     */
    private static boolean isLocalUrl(String url) {
        String u = url.trim();
        if (u.length() == 0 || u.charAt(0) == '\\') {
            return false;
        }
        if (u.length() > 1 && u.charAt(0) == '/'
            && (u.charAt(1) == '/' || u.charAt(1) == '\\')) {
            return false;
        }
        int end = u.length();
        int slash = u.indexOf('/');
        int query = u.indexOf('?');
        if (slash >= 0) end = Math.min(end, slash);
        if (query >= 0) end = Math.min(end, query);
        return u.substring(0, end).indexOf(':') < 0;
    }
}
