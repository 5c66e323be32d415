/*
 * Loads one contract's details for a view and hands them to the page together with dictionary and
 * fiscal-year settings. Request parameters are copied into a map, and `TranUtil.doProcess` is
 * called with a service picked by `flag` and an operation picked by `channel`. The response is
 * checked in a fixed order: missing, then business failure, then back-end exception. Only a clean
 * response fills the request attributes and forwards to "success". Exceptions raised inside the
 * try block become an "errorMessage" attribute and an "error" forward.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetContractInfoAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        ContractBaseInfoVO vo;
        TranUtil tranUtil = new TranUtil();
        String objectID = request.getParameter("contractID");
        String serviceName = "";
        HashMap reqParas = new HashMap();
        reqParas.put("contractID", objectID);
        reqParas.put("parentID", request.getParameter("parentID"));

        String channel = request.getParameter("channel");
        // A missing channel becomes an empty string, so the later `equals` checks have a value to
        // test and the view always receives a string attribute.
        if (channel==null) channel = "";
        reqParas.put("channel", channel);
        request.setAttribute("channel", channel);
        // This parse runs before the try block, so a missing or non-numeric contractID throws
        // `NumberFormatException` out of `execute` instead of producing the error forward.
        tranUtil.setContractId(Integer.parseInt(objectID));
        // 请求处理
        if (request.getParameter("flag").equals("project"))
            serviceName = "contractBaseInfoService_project";
        else
            serviceName = "contractBaseInfoService";

        String stateid = request.getParameter("flowid");
        String nodeid = request.getParameter("stepid");
        // The same domain ID is sent to the service for every request.
        String domainID = "70101";

        reqParas.put("flowid", stateid);
        reqParas.put("stepid", nodeid);
        reqParas.put("domainID", domainID);

        try {
            CommandResponse resp = null;
            // Only the exact value "mainpage" selects `getMainPageContractInfo`. Any other value,
            // including the empty default, uses `getContractInfo` on the service chosen from
            // `flag`.
            if (channel!=null&&channel.equals("mainpage")) {
            resp = tranUtil.doProcess(reqParas, "getMainPageContractInfo",
                    serviceName, userInfo);
            } else {
            resp = tranUtil.doProcess(reqParas, "getContractInfo",
                        serviceName, userInfo);
            }
            // 请求响应处理
            if (resp == null) { // 响应为空
                // The branches are tested in order, so a response flagged both as failed and as an
                // exception is reported as a business error.
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (resp.getFailFlag()) { // 业务错误
                request.setAttribute("errorMessage", "调用错误信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            } else if (resp.getIsException()) { // 后台程序出错
                request.setAttribute("errorMessage", "调用异常信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            } else { // 成功处理
            	// On the main-page path, `displayFlag` is passed on exactly as the service stored
            	// it in the data map. Otherwise the response's own display flag is converted to a
            	// string.
            	if (channel!=null&&channel.equals("mainpage")){
            		request.setAttribute("displayFlag", resp.getData().get("displayFlag"));
            	} else {
            		request.setAttribute("displayFlag", String.valueOf(resp.getDisplayFlag()));
            	}
            	
                // 取得合同信息
            	 vo = (ContractBaseInfoVO) resp.getData().get("contractInfo");
            	 // A null contract name is treated as an empty record. Every shown field is reset
            	 // to "0" or "" and the parent is taken from the request, so the view gets defined
            	 // values. A null `contractInfo` would throw here and end in the generic catch.
            	 if (vo.getContractName() == null) {

            		vo.setContractID("0");
            		vo.setContractCode("");
            		vo.setContractName("");
            		vo.setContractTypeID("0");
            		vo.setContractSortID("0");
            		vo.setTotalCurrent("0");
            		vo.setDescription("");
            		vo.setRemark("");
            		vo.setPartA("");
            		vo.setPartB("");
            		vo.setDepartmentID("0");
            		vo.setDepartmentName("");
                	vo.setParentContractID(request.getParameter("parentID"));
                }        	 
            
                // 各项信息列表
                List traitList = (List) resp.getData().get("traitList");
                List contractRoleInfo = (List) resp.getData().get("contractRoleInfo");
                request.setAttribute("contractRoleInfo", contractRoleInfo);
                request.setAttribute("traitList", traitList);
                // Contract sort and currency lists come from the shared dictionary parameters, not
                // from the service response.
                ParameterManager manager = ParameterManager.getInstance();
                DictionaryPara parameter = (DictionaryPara) manager
                        .getPara("DictionaryPara");
                List sorts = parameter.getValue("FIN_CONTRACT_SORT");// 合同分类
                List moneies = parameter.getValue("CFG_MONEY_TYPE");// 币种
                
                request.setAttribute("statlist", resp.getData().get("statlist"));
                request.setAttribute("typelist", resp.getData().get("typelist"));

                List systemInfo = ((SystemPara) manager
                        .getPara("SystemPara")).getAllValue();// 取年度设置
                SystemInfo sys = null;
                // The loop keeps only the last `SystemInfo` entry; with three entries, the third
                // supplies the fiscal pattern. An empty list leaves `sys` null, so reading
                // `fiscalPattern` throws and the request ends in the error forward.
                for (int i = 0; i < systemInfo.size(); i++)
                    sys = (SystemInfo) systemInfo.get(i);
                // 财务年度
                String pattern = sys.fiscalPattern;
                
                request.setAttribute("contractInfo", vo);
                request.setAttribute("sortList", sorts);
                request.setAttribute("moneyList", moneies);
                request.setAttribute("pattern", pattern);
                // 显示信息处理
                if (request.getAttribute("successMessage") == null && request.getParameter("message")==null) {
                    // The service message is shown as success only when no earlier step set
                    // `successMessage` and no `message` parameter was sent.
                    request.setAttribute("successMessage", resp.getRetMsg());
                }
                return mapping.findForward("success");
            }
        } catch (CommandException ce) {
            // Both catch blocks only record the message. Control then falls through to the shared
            // error forward below.
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        }
        return mapping.findForward("error");
    }
}
