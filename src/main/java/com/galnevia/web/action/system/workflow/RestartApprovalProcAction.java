/*
 * Restarts an approval process from a web request. It reads the object, type, process and flow
 * ids, a remark and the approver user ids. Each uploaded attachment is saved under the configured
 * file-manager root and described in a FIleInfoVO. These values, the file list and the decoded
 * workflow form values go into one HashMap, which TranUtil.doProcess sends to the
 * "restartapprovalproc" operation of "workflowManageService". Failures while saving files, calling
 * the service or reading its reply end at the "error" forward with an errorMessage attribute.
 * Success sets relateFlow and result "ok" and goes to "success".
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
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
import java.io.UnsupportedEncodingException;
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

public class RestartApprovalProcAction extends Action{
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request
                                         ,HttpServletResponse response) throws UnsupportedEncodingException {
            // The session user is needed later both as the upload user of every attachment and as
            // the caller passed to doProcess.
            UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
            TranUtil tranUtil = new TranUtil();

            FormFile[] fileTemp = ((UploadFileArrayForm)form).getFileTemp();

            String objectID = request.getParameter("objectID");
            String typeID = request.getParameter("typeID");
            String pjprocessid = request.getParameter("pjprocessid");
            String flowType = request.getParameter("flowType");
            String remark = request.getParameter("remark");
            //解决单号等非法字符问题
			if(remark != null && ( remark.indexOf("'")>=0 || remark.indexOf("&")>=0 || remark.indexOf("\"")>=0))
			{
				// Each ASCII single quote, ampersand and double quote is swapped for a typographic
				// or full-width lookalike, so "Tom's & co" becomes "Tom’s ＆ co".
				remark = remark.replaceAll("'","’");
				remark = remark.replaceAll("&","＆");
				remark = remark.replaceAll("\"","“");
			}
            ArrayList userList = new ArrayList();
            String[] userID = request.getParameterValues("userID");
            // The userID parameter must be present and every value numeric; otherwise this loop
            // throws before any try block is reached.
            for(int i=0;i<userID.length;i++) {
                String user = userID[i];
                userList.add(new Integer(user));
            }
            HashMap hashMap = new HashMap();
            // objectID, typeID and pjprocessid become Long and flowType becomes Integer, so all
            // four must be numeric strings; these map keys are what the service operation
            // receives.
            hashMap.put("objectID",new Long(objectID));
            hashMap.put("typeID",new Long(typeID));
            hashMap.put("pjprocessid",new Long(pjprocessid));
            hashMap.put("flowtype",new Integer(flowType));
            hashMap.put("remark",remark);
            hashMap.put("userlist",userList);
          
            String applyType = request.getParameter("applyType");
            String pjType = request.getParameter("pjType");
            // The literal text "null" is treated the same as a missing parameter, so later
            // equals("") checks decide whether to parse it.
            if(applyType == null || applyType.equals("null")){
            	applyType = "";
            }
            if(pjType == null || pjType.equals("null")){
            	pjType = "";
            }
            WebUtil wu = new WebUtil();
            // num is current milliseconds followed by a random number. It is shared by every
            // attachment in this request, and the loop index is appended to tell them apart.
            String num = new Date().getTime()+""+wu.getRandom(10000);  
            String[] fileValues = request.getParameterValues("fileValue");
            
            String temp = null;
            List fileInfoList = new ArrayList();
            String fileManagerPath = "";			
            try {					
            			// If the lookup fails, only the stack trace is printed and the root stays
            			// empty, so files are written under a path that starts with "/".
            			fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            }
            catch (SystemConfigException e) {
            			e.printStackTrace();
            }
            
            try {				
            	// Null slots are dropped, so the loop below counts only real uploads.
            	List fileTempArray = new ArrayList();
            	if (fileTemp != null ){
					for(int i=0;i<fileTemp.length;i++){
						if(fileTemp[i] != null){
							fileTempArray.add(fileTemp[i]);
						}
					}
				}				
            	if (fileTemp != null ){            		
                    for(int i=0;i<fileTempArray.size();i++){
                        FormFile file = (FormFile)fileTempArray.get(i);
                        if(file == null)
                        	continue;
                        // The client-side path is taken from fileValues at the same position as
                        // the upload in the compacted list; an empty value skips that upload.
                        String fileValue = fileValues[i];
    					if( fileValue == null || fileValue.equals(""))
                    		continue;               			                   
                        // Backslashes become slashes before the last segment is cut out, e.g.
                        // "C:\docs\plan.v2.doc" gives fileName "plan.v2.doc" and suf ".doc".
                        fileValue = fileValue.replaceAll("\\\\","/");
                        String fileName = fileValue.substring(fileValue.lastIndexOf("/")+1,fileValue.length());                        
    					if( fileName == null || fileName.equals(""))
                    		continue;               			                   
                        String path = "文档管理/流程文档/";
                        String suf = "";
                        if(fileName.indexOf(".") != -1){
                            suf = fileName.substring(fileName.lastIndexOf("."));
                        }
                        temp = "";
						// Only project types 0 and 1 get a generated system name and a per-object
						// folder "…Object"+objectID; other types keep the fixed base folder and an
						// empty temp.
						if(pjType.equals("0") || pjType.equals("1")){
                            temp = "project"+num+i;
                            path = "文档管理/流程文档/"+typeID+"Object"+objectID;
						}                                       
                        // With pjType "1", index 0 and suf ".doc", urlname is
                        // "project"+num+"0.doc"; for other types it is just ".doc".
                        String urlname = temp + suf;                        
                        try{                        	
                        	 if(fileTemp != null ){
                        		String aPath = fileManagerPath+"/"+path;
       							File tempFile = new File(aPath);
       							// Missing folders are created, including parents, before the
       							// output stream is opened.
       							if(!tempFile.exists()) tempFile.mkdirs();
       							// The bytes are stored under the original fileName, not urlname,
       							// and an existing file of that name is overwritten.
       							File file2 = new File(fileManagerPath+"/"+path+"/"+fileName);
       							FileOutputStream out = new FileOutputStream(file2);                                       							 
       							try {
       								InputStream r = file.getInputStream();
       								try {
       									int cc;
       									// Bytes are copied one at a time. The nested finally
       									// blocks close the input and then the output even when the
       									// copy throws.
       									while((cc = r.read()) !=-1) {
   											out.write(cc);
   										}
       								} finally {
       									r.close();
       								}
       							} finally {
       								out.close();
       							}
                        	 }
         		    	}catch(Exception e){
         		    		e.printStackTrace();
         		    		// Rethrowing hands the failure to the outer catch, which returns the
         		    		// error forward; files already written in earlier iterations remain on
         		    		// disk.
         		    		throw e;
         		    	}
                        FIleInfoVO fileInfo = new FIleInfoVO();
        				// categoryID and, below, type are set only when their parameters are
        				// non-empty, and then they must be numeric.
        				if(!applyType.equals(""))
							fileInfo.setCategoryID(Integer.parseInt(applyType));
                        fileInfo.setFilePath(path);                        
                        fileInfo.setFileVersion(0);
                        fileInfo.setOriginalFileName(fileName);
                        fileInfo.setStage(0);
                        fileInfo.setSystemFileName(urlname);
                        
                        if(!pjType.equals(""))           
							fileInfo.setType(Integer.parseInt(pjType));
                        
                        fileInfo.setUploadTime(new Date());
                        fileInfo.setUploadUser(Integer.parseInt(userInfo.getUserID()));
                        // The url joins the folder and the system name, e.g.
                        // "/"+path+"/project…0.doc".
                        fileInfo.setUrl("/"+path+"/"+urlname);
                        fileInfo.setWbsid(Integer.parseInt(objectID));                        
                        fileInfoList.add(fileInfo);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
                return mapping.findForward("error");
            }
            
            
            try {
                hashMap.put("fileInfoList",fileInfoList);
                
                // form values arrive as name=value pairs joined by '&'; collect the values per name
                HashMap hmForm = new HashMap();
    			String formValues = request.getParameter("workflow_form_values");			
    			if(formValues != null && !formValues.equals("")){				
                    String[] arrayform = formValues.split("&");
                    for(int i=0;i<arrayform.length;i++){
                        String formele = arrayform[i];
                        // The -1 limit keeps an empty value, so "c=" gives ["c",""]. An element
                        // without "=" has no keys[1] and throws, which the outer catch turns into
                        // the error forward.
                        String[] keys = formele.split("=", -1);
                        List vlist = new ArrayList();    								
                        // Repeated names collect all their values in order, so "a=1&a=2&b=x%20y"
                        // yields a=[1,2] and b=["x y"].
                        if(hmForm.get(keys[0]) != null){
                            vlist = (ArrayList)hmForm.get(keys[0]);
                            vlist.add(java.net.URLDecoder.decode(keys[1],"UTF-8"));
							hmForm.put(keys[0],vlist);
    						}else{                
								vlist.add(java.net.URLDecoder.decode(keys[1],"UTF-8"));
								hmForm.put(keys[0],vlist);
    						}
					}
				}

                hashMap.put("request",hmForm);
                // The systemFileName values are passed as the raw String array, which is null when
                // the parameter is absent.
                hashMap.put("systemFileName",request.getParameterValues("systemFileName"));
                hashMap.put("applyType",applyType);
                CommandResponse response2 = tranUtil.doProcess(hashMap,"restartapprovalproc","workflowManageService",userInfo);
                if(response2 == null){
                        request.setAttribute("errorMessage","没有完成调用");
                        return mapping.findForward("error");
                }

                // Checks run in order: no response, then a failure flag, then an exception flag;
                // each sets its own prefixed message from getRetMsg.
                if(response2.getFailFlag()){
                        request.setAttribute("errorMessage","调用错误信息!" + response2.getRetMsg());
                        return mapping.findForward("error");
                }                

                if(response2.getIsException()){
                     request.setAttribute("errorMessage","调用异常信息!" + response2.getRetMsg());
                     return mapping.findForward("error");
                }

                HashMap result = response2.getData();
                // The service reply must contain relateFlow as an Integer. If it is absent, the
                // intValue call below throws and ends in the generic error forward.
                Integer relateFlow = (Integer)result.get("relateFlow");
                	
                request.setAttribute("relateFlow",relateFlow);
                // A message from the reply is exposed only when relateFlow is neither 0 nor 1.
                if (relateFlow.intValue() != 0 && relateFlow.intValue() != 1)
                	request.setAttribute("message", result.get("message"));
                
                request.setAttribute("result","ok");
                return mapping.findForward("success");
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            } catch (Exception ex) {
                request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
                return mapping.findForward("error");
            }
        }
}
