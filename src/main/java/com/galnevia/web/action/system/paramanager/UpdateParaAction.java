/*
 * Saves edited parameter rows. Parallel form fields (paraName, paraValue, paraID and the optional
 * description and descriptionclose) are joined by index into ParaVO objects. The list is sent with
 * the ID parameter to updateParaList on paraManagerService through TranUtil. A missing paraName
 * field, a null, failed or exception response, or a CommandException forwards to error with
 * errorMessage set; otherwise control forwards to success.
 */
package com.galnevia.web.action.system.paramanager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.paramanager.vo.ParaVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 参数配置
 */
public class UpdateParaAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        
        TranUtil tran = new TranUtil();
        HashMap qryParam = new HashMap();
        
        String ID = request.getParameter("ID");
        // These arrays are read as columns of one table: entry i of each belongs to the same row,
        // so the form must submit the fields in matching order.
        String[] paraNames = request.getParameterValues("paraName");
        String[] paraValues = request.getParameterValues("paraValue");
        String[] paraIDs = request.getParameterValues("paraID");
        String[] descriptions = request.getParameterValues("description");
        String[] descriptionCloses = request.getParameterValues("descriptionclose");

       
        List paraValueList = new ArrayList();
        // Parameter rows must be submitted.
        if ( paraNames == null ) {
            request.setAttribute("errorMessage", "没有提交参数数据");
            return mapping.findForward("error");
        }
        // paraNames sets the row count; for example three paraName fields with three paraValue and
        // three paraID fields give three ParaVO rows. paraValues and paraIDs need at least that
        // many entries.
        for ( int i = 0; i < paraNames.length; i++ ) {
        	ParaVO para = new ParaVO();
        	para.setParaName(paraNames[i]);
        	para.setParaValue(paraValues[i]);
        	para.setParaID(paraIDs[i]);
        	// The description fields are optional as whole columns; when a column is present it is
        	// indexed like the others and needs an entry for every row.
        	if ( descriptions != null )
        		para.setDescription(descriptions[i]);
        	if ( descriptionCloses != null )
        		para.setDescriptionClose(descriptionCloses[i]);
        	
        	paraValueList.add(para);
        }
        
        qryParam.put("ID", ID);
        // The service receives the dictionary ID together with the rows to save.
        qryParam.put("paraValueList", paraValueList);
        
        try {
            CommandResponse command = tran.doProcess(qryParam, "updateParaList", "paraManagerService", userInfo);
            if ( command == null ) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if ( command.getFailFlag() ) {
                request.setAttribute("errorMessage", "调用错误信息!" + command.getRetMsg());
                return mapping.findForward("error");
            } else if ( command.getIsException() ) {
                request.setAttribute("errorMessage", "调用异常信息!" + command.getRetMsg());
                return mapping.findForward("error");
            }
            command.getData();
            // A successMessage already set on this request is kept; otherwise the service's return
            // message is shown.
            request.setAttribute("successMessage", request.getAttribute("successMessage") == null ? command.getRetMsg() : request.getAttribute("successMessage"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }

}
