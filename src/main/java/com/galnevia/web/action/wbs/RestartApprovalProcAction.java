/*
 * Handles the form that restarts an approval flow for a project. It reads the project, phase,
 * process and flow identifiers and the chosen approvers from the request. It then stores each
 * uploaded attachment under the file manager root and records a FIleInfoVO for it. Next it
 * validates the approval form that matches applyType. Finally it sends everything in one map to
 * the restartapprovalproc command of flowManageService through TranUtil.doProcess. Files are
 * written before the form is validated or the command runs, and any handled failure sets
 * errorMessage and forwards to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 项目审核流程变异项目启动输入审批信息
 * */
public class RestartApprovalProcAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws UnsupportedEncodingException {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil util = new TranUtil();
		FormFile[]  fileTemp = ((UploadFileArrayForm)form).getFileTemp();
		String projectid=request.getParameter("projectID");    
	    String phaseid=request.getParameter("phaseID");
	    String contractid=request.getParameter("contractID");
	    String pjprocessid=request.getParameter("pjprocessid");
	    String flowType=request.getParameter("flowType");
	    String remark = request.getParameter("remark");
	    // Quotes and ampersands in the remark are swapped for full-width look-alikes, so the text
	    // stays readable but carries no ASCII ', & or "; e.g. Tom's & "A" becomes Tom’s ＆ “A“.
	    if(remark !=null && 
	    		(remark.indexOf("'") >= 0 || remark.indexOf("&") >=0 || remark.indexOf("\"") >= 0)){
	    	remark = remark.replaceAll("'", "’").replaceAll("&", "＆").replaceAll("\"", "“");
	    }
	    
	    // The request must carry at least one userID, and each must be a decimal int.
	    // getParameterValues returns null when none is sent, and new Integer throws on non-numeric
	    // text; neither case is caught in this method.
	    ArrayList userlist = new ArrayList();
	    String[] userIDs = request.getParameterValues("userID");
	    for(int i =0 ; i< userIDs.length; i++){
	    	String userid = userIDs[i];
	    	userlist.add(new Integer(userid));
	    }
	    
	    // projectID, phaseID, pjprocessid and flowType must parse as numbers here, while
	    // contractID is optional and is only added to the map when present.
	    HashMap inputMap = new HashMap();
	    inputMap.put("projectid", new Long(projectid));
	    inputMap.put("phaseid", new Long(phaseid));
	    inputMap.put("pjprocessid", new Long(pjprocessid));
	    inputMap.put("flowtype", new Integer(flowType));
	    inputMap.put("remark", remark);
	    inputMap.put("userlist", userlist);
	    if(contractid != null){
	    	inputMap.put("contractid", new Long(contractid));
	    }
	    String applytype = request.getParameter("applyType");
	    String pjtype = request.getParameter("pjType");
	    // The literal text "null" counts as an absent parameter, so it also yields an empty
	    // applyType. That skips the category id below and every form validation.
	    if(applytype == null || applytype.equals("null")){ // 如果没有审批动作，则继续执行流程，不用获取表单数据
	    	applytype = "";
	    }
	    if(pjtype == null || pjtype.equals("null")){
	    	pjtype = "";
	    }
	    
	    WebUtil wutil = new WebUtil();
	    // Upload tag made of the epoch milliseconds followed by wutil.getRandom(10000), e.g. time
	    // 123456 and random 42 give "12345642"; every file of this request shares it, and the loop
	    // index is appended per file.
	    String number =String.valueOf(new Date().getTime()) + wutil.getRandom(10000);// 生成一个随机码
	    String[] fileNameTemp =request.getParameterValues("fileValue");	
	    OutputStream bos = null;
		InputStream ins =  null;
		List fileInfoList=new ArrayList();
		// Stays empty if the FileManagerPath setting cannot be read; the folders below then
		// resolve from "/" + path.
		String file_manager_path=""; 
		try {
			file_manager_path=Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		try {		
			// Null slots of the upload array are dropped first, and the loop below pairs the i-th
			// remaining file with the i-th fileValue entry by position.
			ArrayList filetempTempList = new ArrayList();
			if (fileTemp != null) {
				for (int i = 0; i < fileTemp.length; i++) {
					FormFile f = fileTemp[i];
					if (f != null) {
						filetempTempList.add(f);
					}
				}
			}
			if(fileTemp!=null){
				for(int i=0;i<filetempTempList.size();i++){			
					FormFile f = (FormFile) filetempTempList.get(i);
										
					if(f==null||fileNameTemp[i]==null||fileNameTemp.equals("")){
						continue;
					}
					else{
						// Browsers may send either separator, so backslashes become slashes and
						// only the text after the last slash is kept; C:\docs\plan.v2.doc gives
						// plan.v2.doc, whose suffix below is .doc.
						String fileName=fileNameTemp[i].replaceAll("\\\\", "/");
					    fileName=fileName.substring(fileName.lastIndexOf("/")+1,fileName.length());
						if(fileName==null||fileName.equals("")){
							continue;
						}
						String systemfilename="";
						String path="文档管理/流程文档/";
						String suffix = "";
						if (fileName.indexOf(".")!= -1){
						    suffix = fileName.substring(fileName.lastIndexOf("."));
						}
						// Only project types 0 and 1 get a generated system name, project<tag><i>,
						// and a per-project folder Project<projectID>. Other types keep the shared
						// folder and a system name made of the suffix alone.
						if(pjtype.equals("0")||pjtype.equals("1")) {
							systemfilename="project"+number+i;
							path="文档管理/流程文档/"+"Project"+projectid;
						}
						systemfilename =systemfilename + suffix;
						
						try{		
							if(fileTemp!=null){
								// Folders are created on demand. The bytes are copied one at a
								// time into a file named after the original fileName, while the
								// generated systemfilename is only recorded in the metadata.
								File dir = new File(file_manager_path+"/"+path);
								if (!dir.exists()) {
									dir.mkdirs();
								}
								File dd = new File(file_manager_path+"/"+path + "/" +fileName);
								bos = new FileOutputStream(dd);
								ins = f.getInputStream();
								int len = 0;
								while ((len = ins.read()) != -1) {
									bos.write(len);
								}
								ins.close(); 
								bos.close();
														
							}
						} catch (Exception e) {
							// Rethrowing sends any write error to the outer catch, which ends the
							// whole request with an error forward, so the remaining files are not
							// processed.
							e.printStackTrace();
							throw e;
						} finally {
							// bos and ins are shared across loop passes, so they are closed again
							// and nulled here; the repeated close after the normal path is
							// ignored.
							try { if (ins != null) ins.close(); } catch (Exception e2) { }
							try { if (bos != null) bos.close(); } catch (Exception e2) { }
							ins = null;
							bos = null;
						}
						// Version and stage start at 0, the URL joins path and systemfilename, and
						// the project id doubles as the wbs id. Category and type are set only
						// when applyType and pjtype are non-empty, and they must then parse as
						// ints.
						FIleInfoVO fiv=new FIleInfoVO();
						if(!applytype.equals("")){
							fiv.setCategoryID(Integer.parseInt(applytype));
						}
						fiv.setFilePath(path);
						fiv.setFileVersion(0);
						fiv.setOriginalFileName(fileName);
						fiv.setStage(0);					
						fiv.setSystemFileName(systemfilename);
						if(!pjtype.equals("")){
							fiv.setType(Integer.parseInt(pjtype));;
						}
						fiv.setUploadTime(new Date());
						fiv.setUploadUser(Integer.parseInt(userInfo.getUserID()));
						fiv.setUrl("/"+path+"/"+systemfilename);
						fiv.setWbsid(Integer.parseInt(projectid));
						fileInfoList.add(fiv);					
					}
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();			
			request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
		inputMap.put("fileInfoList", fileInfoList);
		// The raw systemFileName values are passed through unchanged, or null if the page sent
		// none.
		inputMap.put("systemFileName", request.getParameterValues("systemFileName"));
		    
	     //相关项目初始信息表单
		 ValidateProcessForm vform = new ValidateProcessForm();
		 // userInfo must be in the session, because its user id is parsed as an int here and in
		 // the upload loop.
		 int userid = Integer.parseInt(userInfo.getUserID()); 
		 DateUtil dutil = new DateUtil(); 
		 vform.setModifydate(dutil.getTimeNow(new Date()));
		 vform.setModifyperson(userid);
	     
	     try {
		     // At most one form is validated, chosen by applyType, and its result is stored under
		     // its own key; any other value, including empty, adds no form. A validation exception
		     // forwards to error before the command runs.
		     if(applytype.equals("515")){ // 本地项目 提案
		    	 inputMap.put("proposalFormVO", vform.validateProposalForm(request));
		     }else if(applytype.equals("516")){//本地项目  评审
		     	 inputMap.put("auditFormVO", vform.validateAuditForm(request));
		     }
		     else if(applytype.equals("517")){//本地项目  晋级
		     	 inputMap.put("changeFormVO", vform.validateChangeForm(request));
		     }
		     else if(applytype.equals("518")){//本地项目  关闭
		     	 inputMap.put("manageCloseFormVO", vform.validateManageCloseForm(request));
		     }
		     else if(applytype.equals("519")){//本地项目  财务关闭
		     	 inputMap.put("financeCloseFormVO", vform.validateFinanceCloseForm(request));
		     }
	     }catch (Exception ex) {
			    request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
			    return mapping.findForward("error");
		 } 
	     inputMap.put("applyType", applytype);
	     
	     try {
	    	    CommandResponse commandRsp = null;
	    	    
				// The checks below run in order: no response, then a fail flag, then an exception
				// flag. Each forwards to error with its own message prefix.
				commandRsp = util.doProcess(inputMap, "restartapprovalproc", "flowManageService", userInfo);
								
				if (commandRsp == null) {
					request.setAttribute("errorMessage", "没有完成调用");
					ActionForward af = mapping.findForward("error");

					return af;
				} else if (commandRsp.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ commandRsp.getRetMsg());
					ActionForward af = mapping.findForward("error");

					return af;
				} else if (commandRsp.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ commandRsp.getRetMsg());

					return mapping.findForward("error");

				}
				HashMap responseMap = commandRsp.getData();

				// If the reply lacks relateFlow, unboxing it in the comparison below throws, and
				// the generic catch forwards to error.
				Integer relateFlow = (Integer)responseMap.get("relateFlow");	
				request.setAttribute("relateFlow", relateFlow);
				if(relateFlow != 0 || relateFlow != 1){
					request.setAttribute("message", responseMap.get("message"));	
				}
				request.setAttribute("result","ok");
				return mapping.findForward("success");

			} catch (CommandException cmdEx) {
				request.setAttribute("errorMessage", "未知的错误信息!"
						+ cmdEx.getMessage());

				return mapping.findForward("error");
			}catch (Exception e) {
				request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());

				return mapping.findForward("error");
			}
	}

}
