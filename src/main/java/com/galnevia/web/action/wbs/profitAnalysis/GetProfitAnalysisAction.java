/*
 * Shows the profit analysis of a project for one budget type. typeID chooses between the
 * getProfitAnalysisofPF and getProfitAnalysis commands of profitAnalysisService, which receive
 * projectID, budgetType, the allorhappen and isCal flags and the session user's id. Null, failed
 * or exceptional responses go to the error forward. Otherwise the returned ProfitAnalysisVO and
 * related values are set on the request, and the forward is picked by the report type that the
 * service returns.
 */
package com.galnevia.web.action.wbs.profitAnalysis;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAnalysisVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

//科目费率进度详细注：科目各阶段费用率、合同额
public class GetProfitAnalysisAction extends Action {
    public GetProfitAnalysisAction() {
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
        tu.setProjectId(Integer.parseInt(projectID));
        String budgetType = request.getParameter("budgetType");
        String typeID = request.getParameter("typeID");
        String commandname = "";
        // typeID must be posted, since equals is called on it directly; exactly "0" selects
        // getProfitAnalysisofPF, and any other value selects getProfitAnalysis.
        if (typeID.equals("0"))
            commandname = "getProfitAnalysisofPF";
        else
            commandname = "getProfitAnalysis";
        Map param = new HashMap();
        param.put("projectID", projectID);
        param.put("budgetType", budgetType);
        String allorhappen = RequestUtils.getStringParameter(request,
                "allorhappen",
                "0");
        param.put("allorhappen", allorhappen);
        // userInfo is dereferenced here, so this action needs a session that holds the userInfo
        // attribute.
        param.put("userID", userInfo.getUserID());
        String isCal = RequestUtils.getStringParameter(request, "isCal", "0");
        param.put("isCal", isCal);
        try {
            CommandResponse response0 = null;

            response0 = tu.doProcess(param, commandname,
                                     "profitAnalysisService", userInfo);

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
            }

            request.setAttribute("displayFlag",
                                 String.valueOf(response0.getDisplayFlag()));

            ProfitAnalysisVO profitInfo = (ProfitAnalysisVO) response0.getData().
                    get("profitInfo");

            request.setAttribute("newDisplayFlag",
                                 (String) response0.getData().
                                 get("newDisplayFlag"));
            request.setAttribute("changprojectcode",
                                 (String) response0.getData().
                                 get("changprojectcode"));
            // The page gets isCal inverted: "0", which is also the default when the parameter is
            // absent, becomes "1", and any other value becomes "0".
            request.setAttribute("isCal", isCal.equals("0") ? "1" : "0");
            request.setAttribute("typeID", typeID);
            request.setAttribute("allorhappen", allorhappen);
            request.setAttribute("profitInfo", profitInfo);

            // rptType must be present in the response data, as toString is called on it, and it
            // selects the forward. A value of 2 leads to the forward named success2, so the
            // mapping needs one successN forward for each report type.
            String rptType = response0.getData().get("rptType").toString();
            request.setAttribute("rptType", rptType);
            return actionMapping.findForward("success" + rptType);

        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" +
                                 ce.getMessage());
            return actionMapping.findForward("error");
        }

    }
}
