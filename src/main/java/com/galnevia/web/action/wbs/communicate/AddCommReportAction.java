/*
 * Saves a report communication record sent from a multipart form. Request parameters are copied
 * into a ReportCommPlanVO. Each uploaded file is written under the configured FileManagerPath and
 * described by a FIleInfoVO. Everything is then bundled into a HashMap and passed to
 * TranUtil.doProcess under the key addReportCommInfo, with commType choosing the plan or the note
 * service. A file-saving failure, or a missing, failed or exceptional command response, forwards
 * to "error" with an errorMessage request attribute; otherwise the action forwards to "success".
 */
package com.galnevia.web.action.wbs.communicate;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.wbs.communicate.vo.ReportCommPlanVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class AddCommReportAction extends Action {
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) {

        // The session's userInfo goes to doProcess and also supplies each saved file's upload
        // user, so it must be present whenever a file is actually written.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        TranUtil tranUtil = new TranUtil();

        //获得项目号
        String projectID = request.getParameter("supplyCorp");
        projectID = request.getParameter("projectID");
        // projectID, commID, relateReportCommID and commType must all be integer strings:
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric value, and
        // these calls sit outside every try block here.
        tranUtil.setProjectId(Integer.parseInt(projectID));

        String commType = request.getParameter("commType");
        ReportCommPlanVO reportCommPlan = new ReportCommPlanVO();
        reportCommPlan.setReportCommID(Integer.parseInt(request.getParameter("commID")));
        reportCommPlan.setSupplyCorp(request.getParameter("supplyCorp"));
        reportCommPlan.setSupplyDate(request.getParameter("supplyDate"));
        reportCommPlan.setResponsePerson(request.getParameter("responsePerson"));
        reportCommPlan.setFileName(request.getParameter("fileName"));
        reportCommPlan.setFileContent(request.getParameter("fileContent"));
        reportCommPlan.setReceiveCorp(request.getParameter("receiveCorp"));
        reportCommPlan.setReceivePerson(request.getParameter("receivePerson"));
        reportCommPlan.setRelatereportcommid(Integer.parseInt(request.getParameter(
            "relateReportCommID")));
        reportCommPlan.setProjectID(Integer.parseInt(projectID));
        reportCommPlan.setType(Integer.parseInt(commType));
        // A missing remark parameter is stored as an empty string rather than null.
        reportCommPlan.setRemark(request.getParameter("remark") == null?"":request.getParameter("remark"));
        // 将提交的文件存放到服务器上
        String commID = request.getParameter("commID");
        // The form must be an UploadFileArrayForm; its file array may be null or hold null slots,
        // and both cases are handled below.
        FormFile[] filearray = ((UploadFileArrayForm) form).getFileTemp();
        //生成随机数
        WebUtil randomNo = new WebUtil();
        // Prefix shared by every file saved in this request: the current time in milliseconds with
        // the result of getRandom(10000) appended. The loop index added later keeps names within
        // one request apart.
        String dateTime = String.valueOf(new java.util.Date().getTime());
        dateTime += randomNo.getRandom(10000);

        String[] fileInfoIds = request.getParameterValues("fileinfoid");

        String realPath = null;

        ArrayList fileInfoVOList = new ArrayList();

        String fileManagerPath = "";
        // If the lookup fails the exception is only printed and fileManagerPath stays empty, so
        // the directory and file paths built below begin with "/".
        try {
            fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").
                              getValue();
        } catch (SystemConfigException sce) {
            sce.printStackTrace();
        }

        try {

            // Drops null slots from filearray, so the index i in each new file name counts only
            // non-null uploads; an entry with an empty file name still uses up an index.
            List fileList = new ArrayList();
            if (filearray != null) {
                for (int i = 0; i < filearray.length; i++) {
                    if (filearray[i] != null) {
                        fileList.add(filearray[i]);
                    }
                }
            }
            if (filearray != null) {

                //生成新文件名
                for (int i = 0; i < fileList.size(); i++) {
                    FormFile file = (FormFile) fileList.get(i);

                    if (file != null) {
                        if (file.getFileName() != null && !file.getFileName().equals("")) {

                            String tempStr = file.getFileName();
                            // A client may send a full path, so backslashes become slashes and the
                            // part after the last slash is kept. For example "C:\docs\a.b.doc"
                            // becomes "C:/docs/a.b.doc" and then "a.b.doc", whose extension taken
                            // from the last dot is ".doc". A name without a dot gets no extension,
                            // and one ending in a slash yields an empty name and is skipped.
                            tempStr = tempStr.replaceAll("\\\\", "/");
                            String originalName = tempStr.substring(tempStr.lastIndexOf(
                                "/") + 1, tempStr.length());
                            if (originalName != null && !originalName.equals("")) {
                                String fileExtension = "";
                                if (originalName.indexOf(".") != -1) {
                                    fileExtension = originalName.substring(
                                        originalName.lastIndexOf("."));
                                }

                                // For the second kept file named "a.b.doc" this gives "project" +
                                // dateTime + "1" + ".doc", stored in a directory per project and
                                // communication ID.
                                String newName = "project" + dateTime + i;
                                String filePath = "文档管理/沟通文档/Project" + projectID +
                                                  "/" +
                                                  commID;
                                newName = newName + fileExtension;

                                //保存文件

                                try {
                                    if (filearray != null) {
                                        // 保存文件到服务器上
                                        File projectFilePath = new File(fileManagerPath + "/" +
                                            filePath);
                                        if (!projectFilePath.exists()) {
                                            projectFilePath.mkdirs();
                                        }
                                        File saveFile = new File(fileManagerPath + "/" +
                                            filePath +
                                            "/" + newName);
                                        FileOutputStream os = new FileOutputStream(saveFile);
                                        try {
                                            InputStream is = file.getInputStream();
                                            try {
                                                int bytesRead = 0;
                                                // Copies the upload one byte at a time until read
                                                // returns -1; the nested finally blocks close the
                                                // input stream and then the output stream even if
                                                // the copy throws.
                                                while ( (bytesRead = is.read()) != -1) {
                                                    os.write(bytesRead);
                                                }
                                            } finally {
                                                is.close();
                                            }
                                        } finally {
                                            os.close();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Rethrowing hands the failure to the outer catch, which
                                    // returns the "error" forward, so the command is not invoked
                                    // once a file fails to save; files written earlier in the loop
                                    // stay on disk.
                                    throw e;
                                }

                                // The record keeps the directory, the client-side name and a URL
                                // of "/" + directory + "/" + generated name; version and stage
                                // start at 0, and wbsid holds the communication ID.
                                FIleInfoVO fIleInfo = new FIleInfoVO();
                                fIleInfo.setFilePath(filePath);
                                fIleInfo.setFileVersion(0);
                                fIleInfo.setOriginalFileName(originalName);
                                fIleInfo.setStage(0);
                                fIleInfo.setUploadTime(new Date());
                                fIleInfo.setUploadUser(Integer.parseInt(userInfo.getUserID()));
                                fIleInfo.setUrl("/" + filePath + "/" + newName);
                                fIleInfo.setWbsid(Integer.parseInt(commID));
                                fIleInfo.setProjectid(Integer.parseInt(projectID));

                                fileInfoVOList.add(fIleInfo);
                            }
                        }
                    }

                } //end of loop

            } //end of if

        } catch (Exception ex) {
            ex.printStackTrace();
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return (mapping.findForward("error"));
        }

        HashMap commdata = new HashMap();

        commdata.put("commInfo", reportCommPlan);
        commdata.put("fileInfoList", fileInfoVOList);
        commdata.put("fileinfoid", fileInfoIds);

        String servicename = "";
        String key = "addReportCommInfo";

        // A commType of "0" routes to the plan service and any other value to the note service;
        // commType cannot be null here because it was already parsed as an integer above.
        if (commType.equals("0")) {
            servicename = "communicateService_plan";
        } else {
            servicename = "communicateService_note";
        }
        try {
            // 调用插入明细信息
            CommandResponse commdataRes = tranUtil.doProcess(commdata, key,servicename, userInfo);
            // Three results count as errors, checked in this order: no response, the fail flag
            // set, or the exception flag set. Only a response with neither flag reaches "success".
            if (commdataRes == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            } else {
                if (commdataRes.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + commdataRes.getRetMsg());
                    return (mapping.findForward("error"));
                } else {
                    if (commdataRes.getIsException()) {
                        request.setAttribute("errorMessage", "调用异常信息!" + commdataRes.getRetMsg());
                        return (mapping.findForward("error"));
                    }
                }
            }

        } catch (CommandException ce) {

            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return (mapping.findForward("error"));
        }

        return (mapping.findForward("success"));
    }
}
