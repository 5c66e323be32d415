/*
 * Saves an equipment record submitted from a form, together with any files uploaded with it,
 * through the "insertEquipmentInfo" command of "equipmentService". Request parameters fill an
 * EquipmentVO, and each non-empty uploaded file is copied under the configured FileManagerPath and
 * described by a FIleInfoVO. The VO, the file descriptions, the submitted fileinfoid values and
 * the characteristic list go to the service in one parameter map. The forward then depends on the
 * command response and on whether an existing equipment ID was posted. The session must hold
 * "userInfo", since its user ID is parsed before anything else runs.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.vo.EquipmentVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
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

public class InsertEquipmentInfoAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		DateUtil dateutil = new DateUtil();
		String today = dateutil.getTimeNow(new Date());
		// Throws NumberFormatException before any work is done if the session user ID is not an
		// integer.
		int userid = Integer.parseInt(user.getUserID());
		
		TranUtil tran = new TranUtil();
		HashMap paramters = new HashMap();
		
		//取网页传入值
		String equipmentid_param = request.getParameter("newadd");
		// "newadd" defaults to "0"; it is sent to the service as-is and also serves as the owner
		// ID when equipmentID is "0".
		if (equipmentid_param == null) {
			equipmentid_param = "0";
		}
		String equipmentID = request.getParameter("equipmentID");
		String equipmentcode = request.getParameter("equipmentcode");
		String equipmentname = request.getParameter("equipmentname");
		String description = request.getParameter("description");
		String equipmenttype = request.getParameter("equipmenttype");
		String equipmentmodel = request.getParameter("equipmentmodel");
		String repeat = request.getParameter("repeat");
		String initvalue = request.getParameter("initvalue");
		String surplusvalue = request.getParameter("surplusvalue");
		String startdate = request.getParameter("startdate");
		String departmentID = request.getParameter("departmentID");
		String equipmentgroupID = request.getParameter("equipmentgroupID");
		
		EquipmentVO equipmentVO = new EquipmentVO();
		//赋值
		equipmentVO.setEquipmentcode(equipmentcode);
		equipmentVO.setEquipmentname(equipmentname);
		equipmentVO.setDescription(description);
		equipmentVO.setManagerflag(0);
		// Numeric fields go through CommonUtilFunction parsers instead of Integer.parseInt, so the
		// values come from those helpers rather than from parseInt exceptions.
		equipmentVO.setEquipmenttype(CommonUtilFunction.parseInt(equipmenttype));
		equipmentVO.setEquipmentmodel(CommonUtilFunction.parseInt(equipmentmodel));
		equipmentVO.setRepeat(CommonUtilFunction.parseInt(repeat));
		equipmentVO.setInitvalue(CommonUtilFunction.parseDouble(initvalue));
		equipmentVO.setSurplusvalue(CommonUtilFunction.parseDouble(surplusvalue));
		equipmentVO.setStartdate(startdate);
		equipmentVO.setDepartmentid(CommonUtilFunction.parseInt(departmentID));
		equipmentVO.setEquipmentgroupid(CommonUtilFunction.parseInt(equipmentgroupID));
		equipmentVO.setModifydate(today);
		equipmentVO.setModifyperson(userid);
		equipmentVO.setEquipmentid(CommonUtilFunction.parseInt(equipmentID));
		
		paramters.put("vo", equipmentVO);
		paramters.put("newadd",equipmentid_param);
		//附件信息
		 //文件列表
        UploadFileArrayForm fform=(UploadFileArrayForm)form;
        FormFile[] fileTemp = fform.getFileTemp();

        //用系统时间以及随机数生成文件名
        WebUtil wu = new WebUtil();
        // One base name per request: the current millisecond time followed by a random number
        // below 10000; the loop index is appended later so files in the same request get distinct
        // names.
        String newfilename=String.valueOf(new Date().getTime())+wu.getRandom(10000);
        
        // IDs of files the page already lists, passed through to the service unchanged; null when
        // the page sends none.
        String[] fileinfoids = request.getParameterValues("fileinfoid");
        FormFile myFile = null;
        List fileRename = null;
        String FileManagerPath = "";
		try {
			// If the lookup fails, the path stays "" and the first real upload below fails with
			// the "FileManagerPath" error; a request with no files still goes through.
			FileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
		}
        try {
            fileRename = new ArrayList();
            String tmpExt = null;

            List fileList = new ArrayList();

            //check file
            if(fileTemp != null){
	            // Drops null slots first, so index i in the next loop counts only non-null files
	            // and skipped empty names still use up an index.
	            for (int i = 0; i < fileTemp.length; i++) {
	               myFile = fileTemp[i];
	               if(myFile != null){
	               		fileList.add(myFile);
	               }
	            }
            }

            if(fileTemp != null){
		            for (int i = 0; i < fileList.size(); i++) {
		               myFile = (FormFile) fileList.get(i);
		
		               if (myFile != null) {
		                   if (myFile.getFileName() != null) {
		                       if (!myFile.getFileName().equals("")) {
		                           // Backslashes become slashes so a full client path such as
		                           // "C:\docs\report.v2.docx" yields the bare name
		                           // "report.v2.docx".
		                           String fileName = myFile.getFileName().replaceAll("\\\\","/");
		                           String name = fileName.substring(fileName.lastIndexOf("/")+1,fileName.length());
		                           if (name != null) {
		                               if (!name.equals("")) {
		
		                                   if (name.indexOf(".") != -1) {
		                                       // The extension keeps the text from the last dot on,
		                                       // so "report.v2.docx" gives ".docx"; a name without
		                                       // a dot is stored with no extension.
		                                       tmpExt = name.substring(name.lastIndexOf("."));
		                                   } else {
		                                       tmpExt = "";
		                                   }
		
		                                     //新文件名
					                           String renameFile = "project"+newfilename+i;
					                           //assemble vpath
					                           String vpath = "";
					                           // Editing an existing item uses equipmentID; a new
					                           // one ("0") uses the "newadd" value, so equipmentID
					                           // "0" with newadd "57" files the upload under
					                           // ".../equipment/57".
					                           String ownerID = equipmentID.equals("0")?equipmentid_param:equipmentID;
					                           // The result is discarded; the call only makes a
					                           // non-numeric owner ID throw, which the outer catch
					                           // turns into the error forward.
					                           Integer.parseInt(ownerID);
					                           vpath="文档管理/设备文档/equipment"+"/"+ownerID;
					                           String realFileName = renameFile+tmpExt;
					                           
										        try {
										            if (fileTemp != null) {
										                if (FileManagerPath == null || FileManagerPath.equals("")) {
										                	throw new Exception("FileManagerPath");
										                }
										                //生成文件夹
										                
										                File path= new File(FileManagerPath+"/"+vpath);
										                if(!path.exists()){
										                	// Creates every missing folder on the path down to
										                	// the owner ID.
										                	path.mkdirs();
										                }
										                 File target=new File(FileManagerPath+"/"+vpath+"/"+realFileName);
										
										                 //以下步骤实现文件上传
										                  FileOutputStream fileUploadOut = new FileOutputStream(target);
										                  InputStream fileInputStream = null;
										                  try {
										                  // 获得上传文件的输入流
										                  fileInputStream = myFile.getInputStream();
										              
										                  int b = 0;
										                  // Copies one byte per read() call until the stream
										                  // reports end of input.
										                  while ((b = fileInputStream.read()) != -1) {
										                      fileUploadOut.write(b);
										                  }
										                  } finally {
										                      // Nested finally blocks close the input stream first
										                      // and still close the output file if that close
										                      // throws.
										                      try {
										                          if (fileInputStream != null) {
										                              fileInputStream.close();
										                          }
										                      } finally {
										                          fileUploadOut.close();
										                      }
										                  }
										            }
										        } catch (Exception e) {
										        	e.printStackTrace();
										        	// Rethrown so the outer handler stops the whole
										        	// request at the first failed file; files already
										        	// written earlier in the loop are left on disk.
										        	throw e;
										        }
										          //store file info
										        FIleInfoVO fileInfoVO = new FIleInfoVO();
										        fileInfoVO.setFilePath(vpath);
										        fileInfoVO.setFileVersion(0);
										        fileInfoVO.setOriginalFileName(name);
										        fileInfoVO.setStage(0);
										        fileInfoVO.setUploadTime(new Date());
										        fileInfoVO.setUploadUser(Integer.parseInt(user.getUserID()));
										        // The URL is relative to FileManagerPath, e.g.
										        // "/文档管理/设备文档/equipment/57/project" + base name +
										        // "0.pdf" for the first file.
										        fileInfoVO.setUrl("/" + vpath + "/" + realFileName);
										        // Uses the same owner ID as the folder name, so each
										        // stored record points back to its equipment.
										        fileInfoVO.setWbsid(Integer.parseInt((equipmentID.equals("0")?equipmentid_param:equipmentID)));
										        fileInfoVO.setProjectid(0);
										        fileRename.add(fileInfoVO);
				                               }
 			                           }
                                 }
                             }
                       }
                   }

               }
        }catch (Exception ex) {
            ex.printStackTrace();
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }

  
        paramters.put("fileInfoList", fileRename);
        // Characteristic values are read from the request for the current user and sent with the
        // record.
        List oci=ObjectCharac.getCharacListFromRequest(request, user);
        
        paramters.put("fileinfoid", fileinfoids);
        paramters.put("characList", oci);
		
		try{
			CommandResponse cr = tran.doProcess(
					paramters, "insertEquipmentInfo",
					"equipmentService", user);
			
			// Failure is checked in order: no response, fail flag, then exception flag; each sets
			// errorMessage and forwards to "error".
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if (cr.getFailFlag() == true){
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}else if (cr.getIsException() == true){
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}else{
				//返回成功信息
			    //设置需要返回到页面上的信息
				cr.getData();
				// A success message already set on the request, or a "message" parameter, takes
				// precedence over the service text.
				if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
					request.setAttribute("successMessage", cr.getRetMsg());
				}
				request.setAttribute("equipmentgroupID",equipmentgroupID);
				request.setAttribute("equipmentID",equipmentID);
				// A non-"0" equipmentID means an existing item was edited and goes to "menu"; a
				// new item goes to "success".
				if (!equipmentID.equals("0")){
					
					return mapping.findForward("menu");
				}
				
				return mapping.findForward("success");
				
			}
		}catch(CommandException ex){
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}

}
