/*
 * Handles lifecycle plan template commands: one service method reads the action name and request
 * data from a CommandRequest, does the work through PlanDAO, PhaseDAO and direct queries on the
 * inherited dbm, and fills a CommandResponse with either a result map or a failure flag and
 * message. The create, rename and delete template actions also keep a per-template folder under
 * the FileManagerPath setting in step with the database, resolving that folder through templateDir
 * so it stays below the project document folder. Renaming first calls changeTemplateName to get a
 * path-update SQL and the old and new folder paths, moves the folder, and then moves it back if
 * the DAO refuses the new name. Successful changes are written to the business log with the
 * request's user info. Exceptions raised inside the dispatch are caught and turned into a failed
 * response.
 */
package com.galnevia.process.system.plan;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.bean.PlanXML;
import com.galnevia.process.system.plan.dao.PhaseDAO;
import com.galnevia.process.system.plan.dao.PlanDAO;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.process.system.plan.vo.PlanVO;
import com.galnevia.workflow.util.VPObjectUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;

/**
 * <p>
 * 标题:生命周期计划的service类.<br>
 * </p>
 * <p>
 * 描述: 负责生命周期计划的增删改查功能.<br>
 * </p>
 */
public class PlanService extends AbstractService {

    /**
     * 定义了生命周期计划service的logger
     */
    private static ILogger log = LoggerManager.getInstance().create(
            PlanService.class.getName());

	/**
	 * 生命周期计划只定义了一个方法，public service(Command command)方法，所有相关的
	 * 增删改查都可以通过传递不同的ActionName，然后来进行相应的操作。
	 * 方法的返回值需要通过CommandResponse来传递，该类可以很方便的传递包括状态和HashMap
	 * 类型的对象。
	 * */
    @Override
    public CommandResponse service(Command command) throws CommandException {
        // The cast sits outside the try block, so a Command that is not a CommandRequest throws
        // ClassCastException out of service instead of producing a failed response.
        CommandRequest commandRequest = (CommandRequest) command;
        CommandResponse cResponse = new CommandResponse();
        String actionName = commandRequest.getActionName();
        HashMap params = commandRequest.getData();
        try {
        	// A null action name throws NullPointerException here, which the generic catch turns
        	// into a failed response; "checkACL" returns at once with no data set.
        	if (actionName.equals("checkACL")) {
        		return cResponse;
        	} else if (actionName.equals("getFirstTree")) {
        		// 返回给客户端一个XML字符串，这个字符串中就包含了所有计划的信息。
                PlanDAO planDAO = new PlanDAO();
                List templateVector = planDAO.groupPlanInfo(this.dbm);
                PlanXML planXml = new PlanXML();
                // The XML variant gets its total from a separate count query, while the JSON
                // variant below reports templateVector.size() as recordCount.
                int rowCount = planDAO.getAllRowCount(dbm);
                String xmlStr = planXml.getXMLData(rowCount, templateVector);
                HashMap planTreeMap = new HashMap();
                planTreeMap.put("xmlStr", xmlStr);
                cResponse.setData(planTreeMap);
            } else if (actionName.equals("getFirstTreeAsJson")) {
                PlanDAO planDAO = new PlanDAO();
                List templateVector = planDAO.groupPlanInfo(this.dbm);
                PlanXML planXml = new PlanXML();
                JSONArray jArr = planXml.getJson(templateVector);
                HashMap planTreeMap = new HashMap();
                planTreeMap.put("jArr", jArr);
                planTreeMap.put("recordCount", templateVector.size());

                cResponse.setData(planTreeMap);
            } else if (actionName.equals("addGroup")) {
            	//实现一个分组信息的添加。
                PlanDAO planDAO = new PlanDAO();
                // Group name and description go to the DAO exactly as received, with no checks in
                // this method.
                String paraname = (String) params.get("paraname");
                String description = (String) params.get("description");
                planDAO.addGroup(this.dbm, paraname, description);
                HashMap planTreeMap = new HashMap();
                cResponse.setData(planTreeMap);
            } else if (actionName.equals("delGroup")) {
                //实现一个分组信息的删除。
            	PlanDAO planDAO = new PlanDAO();
                String methodgroupid =(String)params.get("paraid");
                int result=planDAO.delGroup(this.dbm,methodgroupid);
                
                // delGroup returning -150 is reported as "the group still has templates and cannot
                // be deleted"; any other value counts as success and returns an empty map.
                if (result == -150) {
                	cResponse.setRetMsg("分组下还有模板，不能删除!");
    				cResponse.setFailFlag(true);
                } else {
                	HashMap planTreeMap = new HashMap();
                    cResponse.setData(planTreeMap);
                }
                
            }else if(actionName.equals("delStage")){
            	
            	PlanDAO planDAO = new PlanDAO();
            	String methodtemplateid=(String)params.get("methodtemplateid");
            	
            	// 删除模板时，同时删除模板所在文件夹的相关文件
            	 String sql = "select templatename from cfg_method where methodTemplateID='" + escapeSql(methodtemplateid) +"'";
            	 // The template name is read before delStage runs, so the folder path and the log
            	 // text use the name as it was stored; if several rows come back the last one
            	 // wins, and if none come back templatename stays null.
            	 Iterator itOne= this.dbm.executeQueryVector3(sql).iterator();
            	 String templatename = null;
            	 while(itOne.hasNext()) {
     	        	Hashtable hashtable = (Hashtable)itOne.next();
             		templatename = (String)hashtable.get("TEMPLATENAME");
     	        }
            	 
            	String FileManagerPath = (Environment.getInstance()).getParameter("FileManagerPath").getValue();
     			// The folder is resolved before delStage, so a name that templateDir rejects
     			// throws IOException and ends the action before anything is deleted from the
     			// database.
     			File pathFile = templateDir(FileManagerPath, templatename);
     			
                int result=planDAO.delStage(this.dbm,methodtemplateid);
                
                // Folder and file records are removed only when delStage returned neither -50 nor
                // -100, the two refusal codes reported just below; for example, -50 leaves both
                // the folder and the pj_fileinfo rows in place.
                if (result != -50 && result != -100) {
                    //删除模板时，同时删除模板文件夹
    			    new FileSearch().deleteDirs(pathFile.getCanonicalPath());
    			    // 再把数据库里面的记录删除
    			    this.dbm
    					    .update("delete from pj_fileinfo where relateobjecttype='3' and  busiobjectid='"
    							    + escapeSql(methodtemplateid) + "'");
                }
                
                // -50 means phase data still exists under the template, and -100 means a project
                // references it; each sets the fail flag, and only the success path writes the
                // business log.
                if (result==-50){
                	cResponse.setRetMsg("模板下还有阶段数据，不能删除！");
                	cResponse.setFailFlag(true);
                }else if(result==-100){
                	cResponse.setRetMsg("模板被项目引用，不能删除！");
                	cResponse.setFailFlag(true);
                }else{
                	cResponse.setData(new HashMap());
                	BizLogger.getInstance().info("系统管理","生命周期模板", "删除生命周期模板："+templatename,
					 commandRequest.getUserInfo(),this.dbm);	
                }
                
            }else if (actionName.equals("getSecondTree")) {
                PhaseDAO phaseDAO = new PhaseDAO();
                PlanDAO planDAO = new PlanDAO();
                PhaseVO pvo=(PhaseVO)params.get("pvo");

                // 重新设置sequencekey 的值
                phaseDAO.resetseq(this.dbm, pvo.getMethodtemplateId());

                planDAO.getPlanVoDetail(this.dbm, pvo.getMethodtemplateId());

                cResponse.setData(new HashMap());
            }else if (actionName.equals("getPhaseTreeData")) {
            	//返回整棵生命周期树的数据。
            	PhaseDAO phaseDAO = new PhaseDAO();
            	PlanDAO planDAO = new PlanDAO();
            	PhaseVO pvo=(PhaseVO)params.get("pvo");

            	PlanVO planVO = planDAO.getPlanVoDetail(this.dbm, pvo.getMethodtemplateId());
            	List phaseList = phaseDAO.getPhaseList(this.dbm, pvo);
            	//得到methodtemplateid对应的模板名称来做为树的根节点。
            	PhaseVO parentphase = new PhaseVO();
            	// A synthetic root node with id 0, parent -1, sequence key "0" and phaseOrStep 4
            	// (outside the 0 to 3 node kinds used by insertStage) carries the template name
            	// and is put at index 0, so the list from getPhaseList must accept insertion.
            	parentphase.setPhaseId(0);
            	parentphase.setParentphaseId(-1);
            	parentphase.setPhaseName(planVO.getTemplateName());
            	parentphase.setSequencekey("0");
            	parentphase.setPhaseOrStep(4);
            	phaseList.add(0, parentphase);
            	
            	//得到模版名称对应的总工时
            	String allWorkload=String.valueOf(phaseDAO.getAllWorkload(this.dbm, pvo.getMethodtemplateId()));
            	// The total workload is sent as a string under "planworkload" next to the phase
            	// list.
            	HashMap phaseArray = new HashMap();
            	phaseArray.put("phaseList", phaseList);
            	phaseArray.put("planworkload", allWorkload);
            	
            	cResponse.setData(phaseArray);
            	
     
            }else if(actionName.equals("stageUp")){
                PhaseDAO phaseDAO = new PhaseDAO();
                PhaseVO pvo=(PhaseVO)params.get("vo");
                phaseDAO.stageUp(this.dbm, pvo);
                
                cResponse.setData(new HashMap());
     
            }else if(actionName.equals("stageDown")){
                PhaseDAO phaseDAO = new PhaseDAO();
                PhaseVO pvo=(PhaseVO)params.get("vo");
                phaseDAO.stageDown(this.dbm, pvo);
     
                cResponse.setData(new HashMap());
            } else if (actionName.equals("addPhase")) {
            	/**
            	 * 新增生命周期模板.
            	 * */
                PlanDAO planDAO = new PlanDAO();
                PlanVO vo = (PlanVO) params.get("vo");
                
                // 建立模板时，同时新建一级文件夹
                String FileManagerPath2 = (Environment.getInstance()).getParameter("FileManagerPath").getValue();
    			// The folder is created before insertPhase, so a name that templateDir rejects
    			// fails with IOException before any row is inserted.
    			File pathFile2 = templateDir(FileManagerPath2, vo.getTemplateName());
    			new FileSearch().createFile(pathFile2.getCanonicalPath(), true);
    			
             
                int result = planDAO.insertPhase(this.dbm, vo);
                // -100 from insertPhase means a duplicate template name; the early return skips
                // both the data map and the business log.
                if (result==-100)
					{
						cResponse.setRetMsg("模板名称重复！！");
						cResponse.setFailFlag(true);
						return cResponse;
					}
                cResponse.setData(new HashMap());                
				String templateName=vo.getTemplateName();
				BizLogger.getInstance().info("系统管理","生命周期模板", "增加生命周期模板："+templateName,
					 commandRequest.getUserInfo(),this.dbm);					
            } else if (actionName.equals("getPhaseDetail")) {
                //实现阶段信息的显示功能，比如Name等。
            	PlanDAO planDAO = new PlanDAO();
                String methodtemplateid = (String) params.get("methodtemplateid");
                // A missing or non-numeric methodtemplateid makes parseInt throw, and the generic
                // catch returns its message as a failure.
                PlanVO vo = planDAO.getPlanVoDetail(this.dbm,
                        Integer.parseInt(methodtemplateid));
                HashMap phaseArray = new HashMap();
                PhaseVO pvo=new PhaseVO();
                // Template fields are copied into a PhaseVO so the client reads them in phase
                // form; phaseId carries the template id.
                pvo.setPhaseId(vo.getMethodTemplateId());
                pvo.setPhaseName(vo.getTemplateName());
                pvo.setDescription(vo.getDescription());
                pvo.setRemark(vo.getRemark());
                phaseArray.put("phaseInfo", pvo);
                cResponse.setData(phaseArray);

            } else if (actionName.equals("updatePhase")) {
            	//用户修改阶段的相关信息.
                PlanDAO planDAO = new PlanDAO();
                PlanVO vo = (PlanVO) params.get("vo");
                // 修改模板名时，同时修改模板文件夹名
                String sqls[] = changeTemplateName(this.dbm, vo.getMethodTemplateId(), vo.getTemplateName());
                File oldFile = null;
                File newFile = null;
                boolean renamed = false;
                if(sqls[1]!= null && !sqls[1].equals("")){
                	oldFile = new File(sqls[1]);
	                // A missing old folder is created first so that renameTo has a source to move.
	                if(!oldFile.exists()){
	                	new FileSearch().createFile(sqls[1], true);
	                }
	                newFile = new File(sqls[2]);
	                // renameTo reports failure by returning false rather than throwing, so renamed
	                // records whether the folder really moved, and that decides the rollback
	                // below.
	                renamed = oldFile.renameTo(newFile);
                }
                // The DAO update runs after the folder move, so a duplicate-name result must undo
                // the move.
                int result = planDAO.updatePhase(this.dbm, vo);
                if(result==-100){
                	cResponse.setRetMsg("模板名称重复！！");
                	cResponse.setFailFlag(true);
                	//文件也同时回滚
                	if(renamed){
                		newFile.renameTo(oldFile);
                	}
                }else{
	                
	                // The pj_fileinfo path rewrite runs only after the DAO accepted the new name,
	                // so file records and folder both end up on the new path.
	                if(sqls[0]!=null){
	                	this.dbm.update(sqls[0]);	
	                }	
                	cResponse.setData(new HashMap());
                	String templateName=vo.getTemplateName();
        			BizLogger.getInstance().info("系统管理","生命周期模板", "修改生命周期模板："+templateName,
        				 commandRequest.getUserInfo(),this.dbm);						
                }

            } else if (actionName.equals("insertStage")) {
            	PhaseDAO phaseDAO = new PhaseDAO();
            	PhaseVO pvo=(PhaseVO)params.get("vo");
            	String operationName="";
            	
            	// A phaseId of 0 marks a new node, which gets an id from UIDGenerator under the
            	// "phaseid" key, narrowed from long to int; any other id updates the existing
            	// node.
            	if(pvo.getPhaseId()==0){

            		
            		UIDGenerator ui = new UIDGenerator();
                	pvo.setPhaseId((int)ui.getNewID(this.dbm, "phaseid"));
                	int result = phaseDAO.addStage(this.dbm, pvo);
                	// addStage returning -100 is reported as "the selected node has been deleted;
                	// refresh and choose a node again".
                	if(result==-100){
                		cResponse.setRetMsg("所选节点已经删除,请刷新后重新选择节点新增。");
                		cResponse.setFailFlag(true);
                	}
                	
                	// phaseOrStep 0 to 3 picks the log verb for phase, activity, deliverable or
                	// milestone; any other value leaves operationName empty.
                	if(pvo.getPhaseOrStep()==0)
            		{
                		operationName="增加阶段";
            		}
            		else if(pvo.getPhaseOrStep()==1)
            		{
            			operationName="增加活动";
            		}
            		else if(pvo.getPhaseOrStep()==2)
            		{
            			operationName="增加交付物";
            		}
            		else if(pvo.getPhaseOrStep()==3)
            		{
            			operationName="增加里程碑";
            		}
                	
            	}else{

            		
            		phaseDAO.updateStage(this.dbm, pvo);
            		
            		if(pvo.getPhaseOrStep()==0)
            		{
            			operationName="修改阶段";
            		}
            		else if(pvo.getPhaseOrStep()==1)
            		{
            			operationName="修改活动";
            		}
            		else if(pvo.getPhaseOrStep()==2)
            		{
            			operationName="修改交付物";
            		}
            		else if(pvo.getPhaseOrStep()==3)
            		{
            			operationName="修改里程碑";
            		}
            	}
            	
            	HashMap phaseArray = new HashMap();
            	// For an insert this returns the newly generated id, so the client can address the
            	// node it just created.
            	phaseArray.put("phaseID",pvo.getPhaseId());
            	cResponse.setData(phaseArray);
            
            	String templateName=this.dbm.executeQueryString("select templatename from cfg_method where methodtemplateid='"+pvo.getMethodtemplateId()+"'");
            	
        		
            	String stringDescription=operationName+"："+templateName+"  "+pvo.getPhaseOrStep()+"  "+pvo.getPhaseName();
				BizLogger.getInstance().info("系统管理","生命周期模板", "增加阶段："+stringDescription,
					 commandRequest.getUserInfo(),this.dbm);		
            	
            } else if (actionName.equals("getStageDetail")) {
                HashMap stage = new HashMap();
                stage.put("stageDetail", new PhaseDAO().getPhaseDetail(this.dbm, (PhaseVO) params.get("vo")));
                cResponse.setData(stage);
            } else if(actionName.equals("getPhaseInfo")){
            	PhaseDAO pdao = new PhaseDAO();
            	PhaseVO pvo = (PhaseVO)params.get("vo");
            	String phaseorstep=(String)params.get("phaseOrStep");
            	PhaseVO phasevo=new PhaseVO();
            	
            	// For an existing node the stored record replaces the request's phaseOrStep; for a
            	// new node (id 0) the request's value is used and an empty PhaseVO is returned,
            	// and a null phaseOrStep then throws at the comparison below.
            	if(pvo.getPhaseId()!=0){
            		phasevo = pdao.getPhaseDetail(this.dbm, pvo);
            		phaseorstep=String.valueOf(phasevo.getPhaseOrStep());
            	} 
            	
		    	HashMap phaseArray = new HashMap();
		    	phaseArray.put("phaseInfo", phasevo);

		    	// The node kind picks the object type list: "0" gives 21, "2" gives 22, "3" gives
		    	// 23, and anything else, "1" included, falls back to 24; for example, a milestone
		    	// with phaseOrStep "3" loads type 23.
		    	int type=24;
		    	if(phaseorstep.equals("0")){
		    		type=21;
		    	}else if(phaseorstep.equals("3")){
		    		type=23;
		    	}else if(phaseorstep.equals("2")){
		    		type=22;
		    	}
		    	VPObjectUtil vpou = new VPObjectUtil();
		    	phaseArray.put("typelist", vpou.getObjectTypeList(this.dbm, type));
		    	cResponse.setData(phaseArray);
            }else if(actionName.equals("updateStage")){
            	PhaseDAO pdao = new PhaseDAO();
            	PhaseVO pvo = (PhaseVO)params.get("vo");
            	// 该编辑页不提交阶段类型和初始阶段标志，沿用阶段已保存的值
            	PhaseVO saved = pdao.getPhaseDetail(this.dbm, pvo);
            	pvo.setInitPhase(saved.getInitPhase());
            	pvo.setPhasetype(saved.getPhasetype());
            	pdao.updateStage(this.dbm, pvo);
            	
            	HashMap phaseArray = new HashMap();
            	// Template id and node kind are read back from the template-level row (projectid
            	// null, delflag 0) after the update, so they reflect what is stored rather than
            	// what the client sent.
            	String methodtemplateId =this.dbm.executeQueryString("select methodtemplateid from pj_phase where phaseid='"+pvo.getPhaseId()+"' and projectid is null and delflag=0");
            	String phaseorstep =this.dbm.executeQueryString("select phaseorstep from pj_phase where phaseid='"+pvo.getPhaseId()+"' and projectid is null and delflag=0");
            	// The UID joins template id, phase id and node kind with dashes; template 12,
            	// phase 305 and kind 1 give "12-305-1".
            	phaseArray.put("phaseUID", methodtemplateId+"-"+String.valueOf(pvo.getPhaseId())+"-"+phaseorstep);
            	cResponse.setData(phaseArray);
            	
            	String templatename=this.dbm.executeQueryString("select templatename from cfg_method where methodtemplateid='"+methodtemplateId+"'");
            	String stringDescription=templatename+"  "+phaseorstep+"  "+pvo.getPhaseName();
				BizLogger.getInstance().info("系统管理","生命周期模板", "修改阶段："+stringDescription,
					 commandRequest.getUserInfo(),this.dbm);		
            	
            }else if(actionName.equals("delPhase")){
            	PhaseDAO pdao = new PhaseDAO();
            	PhaseVO pvo = (PhaseVO)params.get("vo");
            	
            	// Template and phase names are fetched before delPhase so the log text can still
            	// name the deleted node.
            	Hashtable result = (this.dbm).executeQueryHashtable("select a.templatename,b.phasename from pj_phase b,cfg_method a where a.methodtemplateid=b.methodtemplateid and b.phaseid="+pvo.getPhaseId()+" and b.projectid is null and b.delflag=0 and b.methodtemplateid="+pvo.getMethodtemplateId());
            	int statusID=pdao.delPhase(this.dbm, pvo);
            	
            	// -50 means child data still exists; the early return skips the data map and the
            	// business log.
            	if(statusID==-50){
            		cResponse.setRetMsg("由于还有和该阶段相关的数据，本条记录无法删除。请你删除它的所有子节点，再重试");
            		cResponse.setFailFlag(true);
            		return cResponse;
            	}
            	cResponse.setData(new HashMap());
            	
            	String stringDescription=(String)result.get("TEMPLATENAME")+"  "+(String)result.get("PHASENAME");
				BizLogger.getInstance().info("系统管理","生命周期模板", "删除阶段："+stringDescription,
					 commandRequest.getUserInfo(),this.dbm);		
            }else {
                // An unrecognised action is logged and returned as a failure that echoes the
                // action name.
                log.error("无效的动作名称[" + actionName + "]");
                cResponse.setRetMsg("无效的动作名称[" + actionName + "]");
                cResponse.setFailFlag(true);
            }
        } catch (SQLException ex) {
        	// SQL errors and all other exceptions are handled the same way: the message goes into
        	// retMsg, the fail flag is set, and nothing is rethrown to the caller.
        	log.error("PlanService [message]" + ex.getMessage() + " [String]" +
                      ex.toString());
        	cResponse.setRetMsg(ex.getMessage());
        	cResponse.setFailFlag(true);
        } catch (Exception e) {
            log.error("PlanService [message]" + e.getMessage() + " [String]" +
                      e.toString());
            cResponse.setRetMsg(e.getMessage());
            cResponse.setFailFlag(true);
        }
        return cResponse;

    }
	
	/*返回更新文件引用路径的SQL，以及模板文件夹的新旧路径；模板名称未变时全部为null*/
	public String[] changeTemplateName(DBManager dbm , long templateid, String newTemplateName) throws Exception{
	 	// Reads the stored name to compare with the requested one; when they match, all three
	 	// slots stay null and the caller skips both the folder move and the path rewrite.
	 	String sql = "select templatename from cfg_method where methodtemplateid='" + templateid + "'";
	 	
	 	String[] fileStr = new String[3];
	 	fileStr[0] = null;
	 	fileStr[1] = null;
	 	fileStr[2] = null;
	 	
	    Vector vector = dbm.executeQueryVector3(sql);
	    String templateName = null;
	 	Iterator iterator = vector.iterator();
	 	
	 	// If several rows match, the last TEMPLATENAME read is the one compared.
	 	while(iterator.hasNext()) {
	        Hashtable hashtable = (Hashtable)iterator.next();
	        templateName = (String)hashtable.get("TEMPLATENAME");
	    }
	 	
	 	if (!templateName.equals(newTemplateName)) {
	 		String fileManagerPath = (Environment.getInstance())
	 			.getParameter("FileManagerPath").getValue();
	 		// Both folders go through templateDir, so either name resolving outside the project
	 		// document folder throws IOException before any SQL is built.
	 		File pathFileOld = templateDir(fileManagerPath, templateName);
			File pathFileNew = templateDir(fileManagerPath, newTemplateName);
			String fileManagerName = "";
			try {
				// The configured path is read a second time for the prefix strip; if that read
				// fails, fileManagerName stays "" and substring(0) keeps the full canonical path.
				fileManagerName = (Environment.getInstance())
					.getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e) {
				e.printStackTrace();
			}
			// The new parentpath is the new relative prefix plus whatever followed the old prefix,
			// since SQL substr is 1-based and starts at old length + 1; with FileManagerPath
			// "/data" and old folder "/data/文档管理/项目文档/A", the old prefix has 12 characters, so
			// "/文档管理/项目文档/A/sub" becomes the new prefix plus "/sub", and nvl supplies '' when
			// nothing follows.
			fileStr[0] = "update pj_fileinfo set parentpath='" +
					escapeSql(pathFileNew.getCanonicalPath().replaceAll("\\\\", "/").substring(fileManagerName.length())) +
					"' || nvl(substr(parentpath," +
					(pathFileOld.getCanonicalPath().replaceAll("\\\\", "/").substring(fileManagerName.length())
							.length() + 1) + "),'') where relateobjecttype='3'  and  busiobjectid='" + templateid + "'";
			// Canonical old and new paths are returned so the caller can rename the folder and
			// roll it back.
			fileStr[1] = pathFileOld.getCanonicalPath();
			fileStr[2] = pathFileNew.getCanonicalPath();
	 	}
	 	
	 	return fileStr;
	}

	// 返回模板文件夹，要求其位于项目文档文件夹之下
	private static File templateDir(String fileManagerPath, String templateName) throws IOException {
		// Both paths are canonicalised so that ".." segments and links are resolved before the
		// comparison; the added separator requires a strict child, so "../other", an empty name
		// and a sibling such as "项目文档x" all fail.
		File baseDir = new File(fileManagerPath + "/文档管理/项目文档").getCanonicalFile();
		File dir = new File(fileManagerPath + "/文档管理/项目文档/" + templateName).getCanonicalFile();
		if (!dir.getPath().startsWith(baseDir.getPath() + File.separator)) {
			throw new IOException("模板名称无效：" + templateName);
		}
		return dir;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its quoted SQL literal; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
