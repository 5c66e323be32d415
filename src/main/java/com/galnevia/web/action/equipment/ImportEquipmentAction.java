/*
 * Imports equipment records from an uploaded file into an equipment group in two phases. First
 * ReadEquipExcelFileBean reads the upload over a database connection opened here, builds the
 * equipment list and collects errors. If any errors are found, they are shown and nothing is
 * imported. Only an error-free list is sent to equipmentService's importEquipment command,
 * together with the group and user IDs.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportEquipmentAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
        
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();	//中转命令
     
        UploadFileForm myForm = (UploadFileForm) form;
        FormFile file = myForm.getFile();
        ReadEquipExcelFileBean bean = null;
        // Any failure opening the upload stream or building the reader bean ends the request with
        // a file error before any database work.
        try {
            bean = new ReadEquipExcelFileBean(file.getInputStream());
        } catch (Exception e3) {
            request.setAttribute("errorMessage", "文件错误!请重新选择文件");
            return mapping.findForward("error");
        }

        String equipmentgroupID = request.getParameter("equipmentgroupID");
        String equipmentgroupName = request.getParameter("equipmentgroupName");
        ArrayList equipmentInfoList = new ArrayList();
        ArrayList errorlist = new ArrayList ();
        DBManager dbManager = new DBManager();
        // The bean needs an open connection during getEquip, and the finally block closes it on
        // every exit, including the early return for errors.
        try {
            dbManager.newConnection();
            equipmentInfoList = bean.getEquip(dbManager,errorlist,userInfo.getUserID());
            // A non-empty error list still forwards to success. The view gets the group ID and
            // name along with the list, and the service is not called.
            if(errorlist.size()>0) {    //导入过程中的错误
                request.setAttribute("equipmentgroupID", equipmentgroupID);
                request.setAttribute("equipmentgroupName", equipmentgroupName);
                request.setAttribute("errorList", errorlist);
                return mapping.findForward("success");
            }
        } catch (Exception e) {
            request.setAttribute("errorMessage", "文件错误!" + e.getMessage());
            return mapping.findForward("error");
        } finally {
            dbManager.closeConnection();
        }
            
        HashMap paraMap = new HashMap();
        paraMap.put("equipmentInfoList", equipmentInfoList);
        // The service reads the group under the lowercase key equipmentgroupid.
        paraMap.put("equipmentgroupid", equipmentgroupID);
        paraMap.put("userID", userInfo.getUserID());
        try {
            CommandResponse cmdRsp = tranUtil.doProcess(paraMap, "importEquipment", "equipmentService",
                userInfo);
            if (cmdRsp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            if (cmdRsp.getFailFlag()) { //返回不成功
                
                request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdRsp.getIsException()) { //返回异常信息
                request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            request.setAttribute("equipmentgroupID", equipmentgroupID);
            request.setAttribute("equipmentgroupName", equipmentgroupName);
            // The success attribute marks a completed import, which tells the view apart from the
            // error-list case that also forwards to success.
            request.setAttribute("success", "success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
    
}
