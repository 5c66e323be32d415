/*
 * Handles one workflow command action for a business object. It can halt the flow, save step
 * assignees and advance the flow, or clear pending assignment data on rejection, and then returns
 * the object's step list with a display-level flag. The three changes are driven by separate
 * request flags and run in the order halt, save, reject, so one request can trigger several of
 * them. If advancing fails, the saved assignment rows, the attached file and the custom step are
 * removed, and the error text is returned in "msg" without failing the response. Any other
 * exception sets the fail flag and carries its message.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.document.auth.DocAccessChecker;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCObjectAccessChecker;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.workflow.VPWFExcutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetWorkFlowsListService extends AbstractService {

	/**
	 * Returns a failed response when the action name is empty or unknown. Otherwise the response
	 * data holds "flowlist" and "msg", plus "displayFlag" when the object type is recognised.
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		ILogger logger = LoggerManager.getInstance().create(GetWorkFlowsListService.class.getName());
		
		String actionName = request.getActionName();
		HashMap reqData = request.getData();
		
		if(actionName == null || actionName.equals("")){
			response.setRetMsg("此命令不存在");
			response.setFailFlag(Boolean.TRUE);
			return response;
		}
		
		try{	
			if(actionName.equals("/flow/getWorkFlowsListAction")){
				String userId = (String) reqData.get("userID");
				String objectType = (String) reqData.get("objecttype");
				String objectId = (String) reqData.get("objectID");
				String saveFlag = (String) reqData.get("save");
				String rebackFlag = (String) reqData.get("reback");
				String[] stepUserIds = (String[]) reqData.get("personid");
				String flowId = (String) reqData.get("flowid");
				String stepId = (String) reqData.get("stepid");
				String zx = (String)reqData.get("zx");
				String next = (String)reqData.get("next");
				String[] nextStepId = (String[]) reqData.get("ustepid");
				// Stays empty unless advancing the flow fails, so the step list still comes back
				// with the error alongside it.
				String dbError = "";
                // 终止流程
                String remark =(String) reqData.get("remark");
				//创建一个实例
				VPWFExcutor f = new VPWFExcutor(userId,dbm);
				// The halt runs whenever "remark" is present, even as an empty string. flowId must
				// then parse as an int, or the outer catch fails the whole request.
				if(remark!=null){
					//终止流程 的参数为当前流程号
					f.haltAction(Integer.parseInt(flowId),remark);				
					//对象类型为41时，记录终止流程操作
					if(objectType.equals("41")){
						// For type 41 the flow name is looked up from the configured workflow
						// linked to this flow instance, object type and object id.
						DocumentOperationRecord record=new DocumentOperationRecord(8, this.dbm, Integer.parseInt(userId),Integer.parseInt(objectId));
						String flowname=this.dbm.executeQueryString("select flowname from cfg_workflow where objecttype=41 and flowid in (select flowid from obj_workflow where wfid="+flowId+" and objecttype="+objectType+" and objectid="+objectId+")");
						record.stopFlow(flowname);
					}
				}	
							
				// nextStepId and stepUserIds are read at the same index, so "personid" must have
				// at least as many entries as "ustepid", and "ustepid" must be non-null here.
				if(saveFlag != null && saveFlag.equals("1")){
					
					for(int i=0;i<nextStepId.length;i++){
						//保存指派负责人
						//next为1时保存下一步骤，否则保存当前步骤
						String eStepId="";
						// With next="1", each entry is saved to its own step. Otherwise every
						// iteration writes to the same current step, so the last assignee wins.
						if(next!=null&&next.equals("1")){
							eStepId=nextStepId[i]	;
						}else{
							eStepId=stepId;
						}						
						//查询是否存在
						if(dbm.executeQueryInt("select count(*) from obj_wfstep_exp where objecttype=? and objectID=? "
								+ "and wfid='-2' and stepid=?", objectType, objectId, eStepId) == 0){
							String expSql = "insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) "
									+ "values (?,?,'-2',?,"
											+ "?,?,sysdate,?)";
							dbm.update(expSql, objectType, objectId, userId, eStepId, stepUserIds[i], userId);
						}else{
							//更新
							String expsql = "update obj_wfstep_exp set userid=?,modifydate=sysdate";
							expsql += ",modifyperson=? where objecttype=? "
										+"and objectID=? and wfid='-2' and stepid=?";
							dbm.update(expsql, stepUserIds[i], userId, objectType, objectId, eStepId);
						}
					}
					
					// The rollback below covers only selNextStep and startAction. Assignment rows
					// written by the loop above are kept when both succeed.
					try{
						// Any value other than null, "" or "0" turns on selective assignment, and
						// only the first entry of "ustepid" is used.
						if(zx!=null&&!zx.equals("")&&!zx.equals("0")){
							//选择指派步骤id号,执行选择指派程序,重排流程
							f.selNextStep(Integer.parseInt(flowId),Integer.parseInt(nextStepId[0]));			
						}
					
						//执行下一个步骤，重新生成工作流
						f.startAction(Integer.parseInt(objectType),Integer.parseInt(objectId),Integer.parseInt(flowId));
						
					}catch (Exception e){
						//删除保存用户指派信息
						dbm.update("delete from obj_wfstep_remark where objecttype=? "
								+"and objectID=? and wfid='-2'", objectType, objectId);
						dbm.update("delete from obj_wfstep_exp where objecttype=? "
								+"and objectID=? and wfid='-2'", objectType, objectId);
						// The file path is read before its row is deleted, because it cannot be
						// found afterwards.
						String url = dbm.executeQueryString("select url from obj_wfstep_fileinfo where objecttype=? "
								+"and objectID=? and wfid='-2'", objectType, objectId);
						if (url != null && !url.equals("")) {
							deleteFile(url);
						}
						dbm.update("delete from obj_wfstep_fileinfo where objecttype=? "
								+"and objectID=? and wfid='-2'", objectType, objectId);
						dbm.update("delete from fileinfo_rel_workflow where wfid=? and wfstepid=? and fieldname='file1'", flowId, stepId);
						
						// 删除自定义步骤
						String c_id = (String) reqData.get("c_id");
						// The literal string "null" is treated like a missing id. A failed delete
						// is only printed, so the rest of the cleanup still stands.
						if (c_id != null && !c_id.equals("null") && !c_id.equals("")) {
							try {
								dbm.update("delete from flowstep_custom where c_id=?", c_id);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// The exception is not rethrown, so the response stays successful and the
						// caller sees the error only through "msg".
						dbError = e.getMessage();
						logger.error(e.getMessage());
						e.printStackTrace();						
					}
					
				}
				
				// 执行拒签
				if(rebackFlag != null && rebackFlag.equals("1")){
					//删除保存用户指派信息
					dbm.update("delete from obj_wfstep_remark where objecttype=? "
							+"and objectID=? and wfid='-2'", objectType, objectId);
					// Runs the same cleanup as the failure path whenever reback is "1". It only
					// deletes rows and the file, without calling the executor.
					dbm.update("delete from obj_wfstep_exp where objecttype=? "
							+"and objectID=? and wfid='-2'", objectType, objectId);
					String url = dbm.executeQueryString("select url from obj_wfstep_fileinfo where objecttype=? "
							+"and objectID=? and wfid='-2'", objectType, objectId);
					if (url != null && !url.equals("")) {
						deleteFile(url);
					}
					dbm.update("delete from obj_wfstep_fileinfo where objecttype=? "
							+"and objectID=? and wfid='-2'", objectType, objectId);
					dbm.update("delete from fileinfo_rel_workflow where wfid=? and wfstepid=? and fieldname='file1'", flowId, stepId);
					// 删除自定义步骤
					String c_id = (String) reqData.get("c_id");
					if (c_id != null && !c_id.equals("null") && !c_id.equals("")) {
						try {
							dbm.update("delete from flowstep_custom where c_id=?", c_id);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// Starts empty so that a failed lookup still returns an empty list rather than
				// null.
				List flowlist = new ArrayList();
				try {				
					//获取此对象的流程步骤信息
					flowlist = f.getFlowList(Integer.parseInt(objectType),Integer.parseInt(objectId));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
				//组装返回结果及展示控制
				HashMap resp = new HashMap();
				resp.put("flowlist", flowlist);
				resp.put("msg", dbError);
				// Each object type takes its display level from a different access source. The
				// four demand types are tested before the EntityUtils category checks, and a type
				// matching none of them gets no "displayFlag".
				if(objectType.equals("11")){
					DemandAccess one = new DemandAccess();
					one = DemandAccessCtl.getChangeInfo(dbm,Integer.parseInt(userId),Integer.parseInt(objectId));
					resp.put("displayFlag",one.getFlowLevel()+"");		
				}else if(objectType.equals("12")){
					DemandAccess one = new DemandAccess();
					one = DemandAccessCtl.getMaintainInfo(dbm,Integer.parseInt(userId),Integer.parseInt(objectId));
					resp.put("displayFlag",one.getFlowLevel()+"");	
				}else if(objectType.equals("90")){
					DemandAccess one = new DemandAccess();
					one = DemandAccessCtl.getBugInfo(dbm, Integer.parseInt(userId), Integer.parseInt(objectId));
					resp.put("displayFlag",one.getFlowLevel()+"");	
				}else if(objectType.equals("91")){
					DemandAccess one = new DemandAccess();
					one = DemandAccessCtl.getProblemInfo(dbm, Integer.parseInt(userId), Integer.parseInt(objectId));
					resp.put("displayFlag",one.getFlowLevel()+"");	
				}else if(EntityUtils.isSimpleObject(Integer.parseInt(objectType))){
					//获得流程权限
					int userid = Integer.parseInt(objectType);
					int obj_id = Integer.parseInt(objectId);
					VCObjectAccessChecker vcoac = new VCObjectAccessChecker();
					WorkitemConfiguration wic = new WorkitemConfiguration();
					WorkItem item = wic.getWorkitem(
							Integer.parseInt(objectType));
					Map authMap = vcoac.getAccessLevel(dbm, userid, Integer.parseInt(userId), item, obj_id, "");
					// Looks up the level under this type's flow component id. A missing key gives
					// null, which String.valueOf turns into "null".
					Integer a = (Integer)authMap.get(Integer.valueOf(DefaultVCComponent.getFlow(userid)));
					resp.put("displayFlag", String.valueOf(a));
				}else if(EntityUtils.isFinObject(Integer.parseInt(objectType))){
					FinanceAccessChecker vcoac = new FinanceAccessChecker();
					int a = vcoac.getFlowAccessLevel(this.dbm, Integer.parseInt(objectType), Integer.parseInt(userId), Integer.parseInt(objectId), false);
					resp.put("displayFlag", String.valueOf(a));
				}else if(EntityUtils.isDocObject(Integer.parseInt(objectType))){
					DocAccessChecker vcoac = new DocAccessChecker();
					int a = vcoac.getFlowAccessLevel(this.dbm, Integer.parseInt(objectType), Integer.parseInt(userId), Integer.parseInt(objectId), false);
					resp.put("displayFlag", String.valueOf(a));
				}
				
				response.setData(resp);				
			}else{
				//命令不存在
				response.setRetMsg("此命令不存在");
				response.setFailFlag(Boolean.TRUE);
			}
			
		}catch(Exception e){
			response.setRetMsg(e.getMessage());
			response.setFailFlag(Boolean.TRUE);
		}
		
		return response;
	}

	
    /**
     * Deletes a single regular file by path. The outcome is only printed to stdout and never
     * thrown, so callers carry on whether or not the file existed.
     */
    public void deleteFile(String filePathAndName) {
        File file = new File(filePathAndName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePathAndName + "成功！");
            } else {
                System.out.println("删除单个文件" + filePathAndName + "失败！");
            }
        } else {
            System.out.println("删除单个文件失败：" + filePathAndName + "不存在！");
        }

    }
}
