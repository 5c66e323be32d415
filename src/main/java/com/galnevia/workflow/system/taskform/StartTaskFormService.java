/*
 * Handles the command that starts a workflow task form. It reads the form fields from the request
 * data map, takes a new task id, saves the uploaded files to disk with a database row for each,
 * and inserts the task record. It then gives the listed steps their handlers in one batch, may
 * link the task to a source object, and finally starts the flow. service runs this sequence and
 * calls saveFiles before the task insert, so the saved file descriptors go in with the task. Both
 * methods use the inherited dbm handle, and service turns any exception into a failure response
 * that carries the exception's message.
 */
package com.galnevia.workflow.system.taskform;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.tasks.VPTasks;
import com.galnevia.process.system.tasks.vo.TaskSInfoVO;
import com.galnevia.web.utils.WebUtil;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.struts.upload.FormFile;

/**
 * 流程任务单提交操作服务
 *
 */
public class StartTaskFormService extends AbstractService{

    /**
     * Dispatches on the action name. A missing, empty or unknown name returns a response with the
     * fail flag and a "command does not exist" message. Success returns a response whose data map
     * is empty.
     */
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest request = (CommandRequest)cmd;
        CommandResponse response = new CommandResponse();
        ILogger log = LoggerManager.getInstance().create(StartTaskFormService.class.getName());
        String actionName = request.getActionName();
        HashMap map = request.getData();

        if(actionName == null || actionName.equals("")){
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }
        try {
            if (actionName.equals("/flow/startTaskFormAction")) {
            	String snap="0";
            	String objectType = (String) map.get("objecttype");//任务单类型
            	String flowid = (String) map.get("flowid");
            	String[] stepidarr = (String[]) map.get("stepid");//起始步骤及之后的步骤id
            	String[] strPUIDarr = (String[]) map.get("processUserID");
            	String userID = (String) map.get("userID");
            	String zx = (String) map.get("zx");
            	
            	String fromType = (String) map.get("fromType");
            	String jyprojectid = (String) map.get("jyprojectid");
            	String jystepid = (String) map.get("jystepid");
                
                FormFile[] upload = (FormFile[]) map.get("upload");

                VPWFExcutor handler = new VPWFExcutor(userID, dbm);
                TaskSInfoVO vo  = (TaskSInfoVO) map.get("vo");
                // type and flow id are numeric; parse them before they form a directory name
                Integer.parseInt(objectType);
                Integer.parseInt(flowid);
                
                // Builds the storage folder name from the type, the fixed snapshot value "0" and
                // the flow id, for example type "3" and flow "12" give "3-0-12".
                String storehousecode = objectType+"-"+snap+"-"+flowid; 
                VPTasks tasks = new VPTasks();
                // The new task id is read first and put into vo.tsid, so the file rows and the
                // task insert carry the same id.
                String tasksID = tasks.getTasksID(dbm)+"";
    	        vo.tsid = Integer.parseInt(tasksID);
    	        
    	        // Files are saved before the task row is inserted. The returned list only holds
    	        // files whose write and database insert both succeeded.
    	        ArrayList al = saveFiles(upload,storehousecode,objectType,tasksID,userID);
    	        String result = tasks.insertTasksInfo(dbm, vo,objectType,al)+"";
    	        Object handlersqllist = null;
    	        
                //启动流程向步骤一
                if(zx!=null&&!zx.equals("")&&!zx.equals("0")&&stepidarr!=null){
                	// Runs only when zx is non-empty and not "0" and step ids were sent. It is
                	// called with the first step id.
                	handler.selNextStep(Integer.parseInt(flowid), Integer.parseInt(stepidarr[0]));
                }
                if(stepidarr!=null){
                	VPWorkFlowAct act = new VPWorkFlowAct(userID, dbm);
                	ArrayList starthandlersqllist = new ArrayList();
                	// stepid and processUserID are parallel arrays: index i pairs a step with its
                	// handler, so processUserID must be at least as long as stepid. Step "10001"
                	// gets no handler.
                	for(int i=0;i<stepidarr.length;i++){
                		if(!stepidarr[i].equals("10001")){
		                	handlersqllist = act.setNextStepUser(0, Integer.parseInt(objectType),Integer.parseInt(tasksID), Integer.parseInt(flowid), Integer.parseInt(stepidarr[i]),Integer.parseInt(strPUIDarr[i]));
		                	starthandlersqllist.add(handlersqllist);
                		}
                	}
                	// All assignments run as one batch, for example steps ["5","10001","7"] add
                	// two entries.
                	dbm.executeBatch(starthandlersqllist);
                }
                // The source link is written only when fromType is non-empty and not the literal
                // text "null".
                if(fromType!=null&&!fromType.equals("")&&!fromType.equals("null")){
                	new VPTasks().insertObjTasksVO(dbm,jyprojectid,jystepid,fromType,tasksID);
                }
                
                // The flow is started last, after the task row, its files and its step handlers
                // have been written.
                handler.startAction(Integer.parseInt(objectType), Integer.parseInt(tasksID), Integer.parseInt(flowid));

                HashMap hm = new HashMap();
                response.setData(hm);
                return response;
            }else{
                response.setRetMsg("此命令不存在");
	 			response.setFailFlag(true);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	log.equals(e.getMessage());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }
    /**
     * Saves each named upload under the configured file root and inserts one obj_wfstep_fileinfo
     * row per file. It returns the descriptors of the files it saved, and a null array gives an
     * empty list.
     */
    public ArrayList saveFiles(FormFile[] fileBox,String storehousecode,String tsTypeID,String tsID,String userID){
    	int result = 0;
		String msg = "";
    	ArrayList fileinfo = new ArrayList();
		if (fileBox != null) {
            for (int j = 0; j < fileBox.length; j++) {
                FormFile ff = fileBox[j];
                FIleInfoVO file = new FIleInfoVO();

                String fileManager = "";
                try {
                    // The root path is looked up again for every file. If the lookup throws, the
                    // prefix stays empty and the path starts at the document folder.
                    fileManager = Environment.getInstance().getParameter("FileManagerPath").getValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result++;
                }
            	if(ff != null && ff.getFileName() != null && !ff.getFileName().equals("")) {
                    
                    // Backslashes become slashes and only the part after the last one is kept, so
                    // a name like C:\docs\a.txt becomes a.txt.
                    String name = ff.getFileName().replaceAll("\\\\", "/");
                    name = name.substring(name.lastIndexOf("/") + 1, name.length());
                    // A name that ends with a separator leaves nothing after it and the file is
                    // skipped.
                    if (name == null || name.equals("")) {
                        continue;
                    }
                    WebUtil wu = new WebUtil();
                    // The per-upload folder is the current time in milliseconds joined with the
                    // value of getRandom(10000), so two uploads of the same name get separate
                    // folders.
                    String storehousefile = new Date().getTime() + "" + wu.getRandom(10000);
                    storehousefile = "/文档管理/流程文档/"+storehousecode+"/"+storehousefile;
                    String filepath = fileManager + storehousefile + "/" + name;
                    
                    file.setUrl(filepath);
                    file.setOriginalFileName(name);
                    FileOutputStream fos = null;
                    InputStream fis = null;
                    try {
                    	if (fileBox != null) {
                        	File f = new File(fileManager + storehousefile);
                        	if (!f.exists()) {
                            	f.mkdirs();
                            }
                            File toSave = new File(filepath);
                            fos = new FileOutputStream(toSave);
                            fis = ff.getInputStream();
                            long curfileLen = 0;
                            int len = 0;
                            // Copies one byte at a time until read returns -1.
                            while ((len = fis.read()) != -1) {
                                fos.write(len);
                            }
                            // size of the file as written
                            curfileLen = toSave.length();
                            
                            // single quotes are doubled so the values stay inside their SQL literals
                            String sql_fileinfo = "insert into obj_wfstep_fileinfo (objecttype,objectid,wfid,wfstepid,originalFileName,remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,url,parentpath,filesize) values ('"+
                            tsTypeID.replace("'", "''")
                            +"','"+tsID+"','-2','"+
                            userID.replace("'", "''")
                            +"','"+name.replace("'", "''")+"','',sysdate,'"+userID.replace("'", "''")+"','0','1.1','0','"+filepath.replace("'", "''")+"','','"+curfileLen+"')";

                            // The row stores the task id as objectid, -2 as wfid, version 1.1 and
                            // the size read back from the written file.
                            dbm.insert(sql_fileinfo);
                            fis.close();
                            fos.close();
                            // The descriptor is added only after the insert succeeds. Any
                            // exception skips the add and increments result.
                            fileinfo.add(file);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result++;
                    } finally {
                        IOUtils.closeQuietly(fis);
                        IOUtils.closeQuietly(fos);
                    }
            	}
            }
		}
		return fileinfo;
    }

}
