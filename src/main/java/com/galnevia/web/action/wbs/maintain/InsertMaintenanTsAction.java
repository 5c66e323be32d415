/*
 * Inserts a maintenance record as part of an approval workflow. The workflow parameters (flowid,
 * the ustepid steps, the productpm handlers and zx) are packed into a HashMap together with the
 * current user ID. A MaintenanceVO built from request parameters and the metadata of each stored
 * upload are added to the same map. The map is then sent through TranUtil to the "insertMaintenan"
 * command of "wbsmaintenanTsService". The action returns the "success" forward, or the "error"
 * forward with a message when storing a file or the command fails.
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.maintain.vo.MaintenanceVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

/**
 * 向数据库中插入新的异常事项
 */

public class InsertMaintenanTsAction extends Action{
    /**
     * The result is always a mapped forward, never a direct dispatch, so the response is left to
     * Struts.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, 
                               HttpServletRequest request, 
                               HttpServletResponse response) {
        // The session must hold "userInfo" with a numeric user ID; a missing or non-numeric ID
        // throws outside any try block.
        UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
        // 获取当前操作员的信息
        DateUtil dateUtil=new DateUtil();
        String timeNow= dateUtil.getTimeNow(new Date()); 
        int currentUserId=Integer.parseInt(userInfo.getUserID());
        TranUtil tran=new TranUtil();
        HashMap dataMap=new HashMap();
      //审批过程的属性
        
        	String flowid=request.getParameter("flowid");
        	// When no ustepid or productpm values are sent, each array defaults to a single "0";
        	// for example, no handlers selected gives processUserID = ["0"]. Arrays with several
        	// values are passed whole, in request order.
        	String stepid[];
        	stepid=request.getParameterValues("ustepid");
        	stepid = stepid == null?new String[]{"0"}:stepid;
        	String userid[];
        	userid=request.getParameterValues("productpm");
        	userid = userid == null?new String[]{"0"}:userid;
        	// zx and flowid are passed as raw strings and may be null.
        	dataMap.put("zx",request.getParameter("zx"));
        	dataMap.put("stepid",stepid);
        	dataMap.put("processUserID",userid);
        	dataMap.put("flowid",flowid);
        	// The approving user ID goes to the command as the session string, not the parsed int.
        	dataMap.put("userID",userInfo.getUserID());
        request.getParameter("newadd");
        String maintaincode = request.getParameter("maintaincode");
        String maintainName = request.getParameter("maintainName");
        String description = request.getParameter("description");
        String maintaintype = request.getParameter("maintaintype");
        String status = request.getParameter("status");
        String assignuserid = request.getParameter("assignuserid");
        String severity = request.getParameter("severity");
        String projectid = request.getParameter("projectID");
        String priority = request.getParameter("priority");
        String reqstartdate = request.getParameter("reqstartdate");
        String reqenddate = request.getParameter("reqenddate");
        String reqworktime = request.getParameter("reqworktime");
        String assessdesc = request.getParameter("assessdesc");
        String planstartdate = request.getParameter("planstartdate");
        String planenddate = request.getParameter("planenddate");
        String planworktime = request.getParameter("planworktime");
        String resolvescheme = request.getParameter("resolvescheme");
        String completepercent = request.getParameter("completepercent");
        String actualstartdate = request.getParameter("actualstartdate");
        String actualenddate = request.getParameter("actualenddate");
        String actualcost = request.getParameter("actualcost");
        String actualworktime = request.getParameter("actualworktime");
        String implementrec = request.getParameter("implementrec");
        String implementeval = request.getParameter("implementeval");
        String maintainID = request.getParameter("maintainID");
        
        
        String owner = request.getParameter("owner");
        String quanxian= request.getParameter("quanxian");
        
        String remark = request.getParameter("remark");
        
        String departid = request.getParameter("departmentID");
        
        
    	MaintenanceVO vo=new MaintenanceVO();
    	
    	if(severity!=null&&!severity.equals("")){
    		vo.setSeverity(CommonUtilFunction.parseInt(severity));
    	}else{
    		vo.setSeverity(0);
    	}
    	
    	if(priority!=null&&!priority.equals("")){
    		vo.setPriority(CommonUtilFunction.parseInt(priority));
    	}else{
    		vo.setPriority(0);
    	}
    	
    	vo.setMaintaincode(maintaincode);
    	vo.setName(maintainName);
    	vo.setDescription(description);
    	vo.setMaintaintype(CommonUtilFunction.parseInt(maintaintype));
    	vo.setStatus(CommonUtilFunction.parseInt(status));
    	vo.setAssignuserid(CommonUtilFunction.parseInt(assignuserid));
    	vo.setSeverity(CommonUtilFunction.parseInt(severity));
    	vo.setProjectid(CommonUtilFunction.parseInt(projectid));

    	vo.setReqstartdate(reqstartdate);
    	vo.setReqenddate(reqenddate);
    	vo.setReqworktime(CommonUtilFunction.parseDouble(reqworktime));
    	vo.setAssessdesc(assessdesc);
    	vo.setPlanenddate(planenddate);
    	vo.setPlanstartdate(planstartdate);
    	vo.setPlanworktime(CommonUtilFunction.parseDouble(planworktime));
    	vo.setResolvescheme(resolvescheme);
    	vo.setCompletepercent(CommonUtilFunction.parseDouble(completepercent));
    	vo.setActualstartdate(actualstartdate);
    	vo.setActualenddate(actualenddate);
    	vo.setActualworktime(CommonUtilFunction.parseDouble(actualworktime));
    	vo.setActualcost(CommonUtilFunction.parseDouble(actualcost));
    	vo.setImplementeval(implementeval);
    	vo.setImplementrec(implementrec);
    	
    	vo.setMaintainid(CommonUtilFunction.parseInt(maintainID));
    	vo.setModifydate(timeNow);
    	vo.setModifyperson(currentUserId);
    	vo.setCrtuserid(currentUserId);
    	vo.setCrtdate(timeNow);
    	vo.setRemark(remark);
    	vo.setDepartid(CommonUtilFunction.parseInt(departid));
    	
    	// The owner always comes from the plain owner parameter here.
    	vo.setOwner(CommonUtilFunction.parseInt(owner));
    	
        // vo is complete at this point; the map keeps a reference to it for the command call.
        dataMap.put("vo",vo);    

   	  ArrayList fileInfoList=null;
   	  // The form bean must be an UploadFileArrayForm, otherwise a ClassCastException occurs.
   	  FormFile[] fileList=((UploadFileArrayForm)form).getFileTemp();
   	  WebUtil util = new WebUtil();
   	  //以当前时间的毫秒为生成文件的文件名
   	String filename= String.valueOf(new java.util.Date().getTime())+util.getRandom(10000);
			   	
		String[] fileinfoid=request.getParameterValues("fileinfoid");
		FIleInfoVO fi = null;
		fileInfoList=new ArrayList();
		String storepath = "";
		// A config failure leaves storepath null. It only becomes an error once a real file has to
		// be written.
		try {
			storepath = Environment.getInstance()
					.getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
			storepath = null;
		}
			  try {
				  List fileList_=new ArrayList();
			    	// Null array slots are removed first, so i counts only actual uploads.
			    	if(fileList!=null)
			    	for (int i=0;i<fileList.length;i++){
			    		if(fileList[i]!=null)
			    		fileList_.add(fileList[i]);
			    	}
			    	if(fileList!=null)
				  for (int i=0;i<fileList_.size();i++){
					 
					  FormFile file = (FormFile)fileList_.get(i);
					  if(file!=null&&file.getFileName()!=null&&!file.getFileName().equals("")) {
					  String filename1 = file.getFileName();
					  // A client path such as "C:\x\report.pdf" is reduced to "report.pdf", which
					  // becomes OriginalFileName while the disk keeps the generated name.
					  String filename2=filename1.replaceAll("\\\\","/");
					  filename1=filename2.substring(filename2.lastIndexOf("/")+1,filename2.length());
					  if(filename1!=null&&!filename1.equals("")){
					  String type="";
					  if(filename1.indexOf(".") != -1) {
						  type = filename1.substring(filename1.lastIndexOf("."));
					  }
				   String file_temp="project"+filename+i;
				   // maintainID must be numeric for every upload; otherwise the outer catch
				   // returns the error forward, and earlier files remain on disk.
				   int wbsid=Integer.parseInt(maintainID);
				   String relativepath="文档管理"+"/"+"变更文档"+"/"+"Maintain"+"/"+maintainID;
				   String name=file_temp+type;
				   //存放到此路径下
				   try {
				    if(fileList!=null){
					   if (storepath == null) {
						   throw new IOException("FileManagerPath");
					   }
					   File dirTop = new File(storepath+"/"+relativepath);
						if (!dirTop.exists()) {
							dirTop.mkdirs();
						}
					  // The generated name is used on disk, in contrast to the original name kept
					  // in the metadata.
					  File fileTo = new File(storepath+"/"+relativepath+"/"+name);
					  FileOutputStream fos=new FileOutputStream(fileTo);
					  InputStream stream = null;
					  // Both streams are closed in finally even when the byte-by-byte copy throws.
					  try {
					  stream = file.getInputStream();
					  int bytesRead = 0;
					  while ((bytesRead = stream.read()) != -1) {
					    fos.write(bytesRead);
					  }
					  } finally {
					  if (stream != null) {
					    stream.close();
					  }
					  fos.close();
					  }
				    }
				   } catch (Exception e) {
					   e.printStackTrace();
					   // Rethrowing skips the metadata for this file and ends the whole upload
					   // loop with the error forward.
					   throw e;
				   } 
					  // Version and stage start at 0. The Url joins the relative folder and the
					  // generated name, and a missing projectID aborts through Integer.parseInt.
					  FIleInfoVO fi1=new FIleInfoVO(); 
					  fi1.setFilePath(relativepath);
					  fi1.setFileVersion(0);
					  fi1.setOriginalFileName(filename1);
					  fi1.setStage(0);
					  fi1.setUploadTime(new Date());
					  fi1.setUploadUser(Integer.parseInt(userInfo.getUserID()));
					  fi1.setUrl("/"+relativepath+"/"+name);
					  fi1.setWbsid(wbsid);
					  fi1.setProjectid(Integer.parseInt(projectid));
					  fileInfoList.add(fi1);	  
					  }
				  }
				  
				 }
			  } catch (Exception e) {
					e.printStackTrace();
					request.setAttribute("errorMessage", "未知的错误信息!" +e.getMessage());
					return mapping.findForward("error");	
			}
			  
        // The list is empty, not null, when nothing was uploaded.
        dataMap.put("fileInfoList",fileInfoList); 
        //属性集合对象
        dataMap.put("characList", ObjectCharac.getCharacListFromRequest(request, userInfo));

        dataMap.put("quanxian",quanxian);
        // The selected file IDs go to the command unchanged.
        dataMap.put("fileinfoid",fileinfoid);

        try {

                // The response is checked in order for null, the fail flag and the exception flag,
                // each leading to the error forward.
                CommandResponse rsp =  tran.doProcess(dataMap, "insertMaintenan","wbsmaintenanTsService",userInfo);
                if(rsp == null) {
                    request.setAttribute("errorMessage","没有完成调用");
                    return mapping.findForward("error");    
                }
                if (rsp.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!"
                            + rsp.getRetMsg());
                    return mapping.findForward("error");
                }
                if (rsp.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!"
                            + rsp.getRetMsg());
                    return mapping.findForward("error");
                }
                Object rspVO = rsp.getData();
                
                // An existing successMessage attribute or a "message" parameter takes precedence
                // over the command's message.
                if(request.getAttribute("successMessage") == null &&
                    request.getParameter("message") == null) {                    
                    request.setAttribute("successMessage",rsp.getRetMsg());
                }
                return mapping.findForward("success");  

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" 
                            + e.getMessage());

            return mapping.findForward("error");            
            
        } 
          
    } 
}
