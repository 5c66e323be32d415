/*
 * Handles the workflow requests for project phases and tasks: reading a phase's workflow, offering
 * a flow's next steps, listing an object's flows, and starting a flow for a phase change or a
 * newly published task. The service method chooses a branch by the action name and reads that
 * branch's inputs from the request data map. Each branch builds the response itself, and any
 * exception it throws is caught once at the end. Uploaded task attachments go through saveFiles,
 * which writes them under the configured file root and records each saved file in the database.
 * The SQL text is assembled by string concatenation, with every string value passed through
 * escapeSql first.
 */
package com.galnevia.process.wbs.phase;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.tasks.VPTasks;
import com.galnevia.process.system.tasks.vo.TaskSInfoVO;
import com.galnevia.process.wbs.phase.dao.PhaseTasksDAO;
import com.galnevia.web.utils.WebUtil;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.system.StartFlowStepService;
import com.galnevia.workflow.util.StepUserList;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.struts.upload.FormFile;

public class PhaseWorkFlowService extends AbstractService {

	@Override
	public CommandResponse service(Command command) throws CommandException {
		// 将Command转型为CommandRequest
		CommandRequest request = (CommandRequest) command;
		// Built before the branches so the outer catch can put the failure message on this same
		// object; an action name that matches no branch gets it back with no data.
		CommandResponse result = new CommandResponse();
		// 获取描述行为的标识串
		String actionName = request.getActionName();
		// 得到传递给控制器的数据
		HashMap hm = request.getData();
		try{
			//修改项目阶段
			if (actionName.equals("updatePjPhase")) {
				String projectID = (String) hm.get("projectID");
				String phaseID = (String) hm.get("phaseID");
				String tophaseID = (String) hm.get("tophaseID");
				HashMap rmap = new PhaseTasksDAO().getPhasWorkFlow(dbm, projectID, phaseID, tophaseID);
				HashMap omap = new HashMap();
				omap.put("workflow", rmap);
				result.setData(omap);
				result.setRetMsg("成功查询");
				return result;
			}
			//产品发布开始流程
			if (actionName.equals("startWorkFlow")) {
				String userid = (String) hm.get("userID");
				// A missing or non-numeric flowid throws NumberFormatException here, which the
				// outer catch turns into a failed response.
				int fid = Integer.parseInt((String) hm.get("flowid"));
				String fobjecttype = (String) hm.get("objecttype");
				StepUserList list = new StepUserList();
				String objectID = (String) hm.get("objectID");
				// A flow id of 0 skips the lookup, so the response carries an empty StepUserList.
				if (fid != 0) {
					VPWorkFlowAct act = new VPWorkFlowAct(userid, dbm);
					list = act.getNextSteps(0, Integer.parseInt(fobjecttype), Integer.parseInt(objectID), fid, 1);
				}
				int components = new StartFlowStepService().returnComponentid(dbm);
				HashMap omap = new HashMap();
				omap.put("steplist", list);
				omap.put("objecttype", fobjecttype);
				omap.put("componentid", components + "");
				result.setData(omap);
				result.setRetMsg("成功查询");
				return result;
			}
			//查询阶段工作流列表
			if (actionName.equals("getPhaseFlowList")){
				String objectid = (String) hm.get("objectid");
				String objecttype = (String) hm.get("objecttype");
				String userid = (String) hm.get("userid");

				VPWFExcutor excutor = null; // 流程执行器
				List flowList = null;
				// Flows are loaded only when the display flag is at least 2; otherwise the caller
				// receives an empty list rather than null.
				if (this.getDisplayFlag() >= 2) {
					excutor = new VPWFExcutor(userid, dbm);
					flowList = excutor.getFlowList(Integer.parseInt(objecttype), Integer.parseInt(objectid));
				} else {
					flowList = new ArrayList();
				}
				HashMap omap = new HashMap();
				omap.put("flowList", flowList);
				result.setData(omap);
				result.setRetMsg("成功查询");
				return result;
			}
			//阶段变更
			if (actionName.equals("startPhaseForm")){
				String objectID = (String) hm.get("objectID");
				String objecttype = (String) hm.get("objecttype");
				String flowid = (String) hm.get("flowid");
				String[] stepids = (String[]) hm.get("stepid");
				String[] processuser = (String[]) hm.get("processUserID");
				String userid = (String) hm.get("userID");
				String zx = (String) hm.get("zx");
				String mailcontent = (String) hm.get("description");

				// The remark row is written with wfid -2 and the user id in the wfstepid column;
				// that -2 is what the cleanup below matches on.
				VPWFExcutor excutor = new VPWFExcutor(userid, dbm);
				// 执行当前步骤
				String remarkSql = "insert into obj_wfstep_remark (objecttype,objectid,wfid,wfstepid,operresult,remark,modifydate,modifyperson) values ('"
						+ escapeSql(objecttype)
						+ "','"
						+ escapeSql(objectID)
						+ "','-2','"
						+ escapeSql(userid)
						+ "','0','"
						+ escapeSql(mailcontent)
						+ "',"
						+ "sysdate,'"
						+ escapeSql(userid)
						+ "')";
				dbm.insert(remarkSql);
				// Selecting the next step reads stepids[0], so a non-empty zx other than "0" needs
				// at least one step id.
				if (zx != null && !zx.equals("") && !zx.equals("0")) {
					// 执行当前步骤完成,选择下一步骤
					excutor.selNextStep(Integer.parseInt(flowid),
							Integer.parseInt(stepids[0]));
				}
				if (stepids != null) {
					VPWorkFlowAct act = new VPWorkFlowAct(userid, dbm);
					ArrayList batch = new ArrayList();
					for (int i = 0; i < stepids.length; i++) {
						// Step id "10001" gets no assignee; processUserID is read by the same
						// index, so both arrays must line up entry for entry.
						if (!stepids[i].equals("10001")) {
							batch.add(act.setNextStepUser(0, Integer
									.parseInt(objecttype), Integer
									.parseInt(objectID), Integer
									.parseInt(flowid), Integer
									.parseInt(stepids[i]), Integer
									.parseInt(processuser[i])));
						}
					}
					dbm.executeBatch(batch);
				}
				try {
					// 第一步骤执行完毕便开始执行流程
					excutor.startAction(Integer.parseInt(objecttype),
							Integer.parseInt(objectID),
							Integer.parseInt(flowid));
				} catch (Exception e) {
					// If starting the flow fails, the remark rows this action inserted are removed
					// by object type, object id and wfid -2; note that this also removes any other
					// wfid -2 rows for the same object.
					String wfremarkSql = "delete from obj_wfstep_remark where objecttype='"
						+ escapeSql(objecttype) + "' " 
						+ "and objectID='" + escapeSql(objectID) + "' "
						+ "and wfid='-2'";
					dbm.delete(wfremarkSql);
					result.setRetMsg(e.getMessage());
					result.setFailFlag(true);
					return result;
				}
				HashMap omap = new HashMap();
				
				result.setData(omap);
				result.setRetMsg("成功查询");
				return result;
			}
			//TaskPublishAction
			if (actionName.equals("/flow/startTaskFormAction")){
				
				// Fixed at "0", so the folder segment always reads like "3-0-12" for object type 3
				// and flow 12.
				String zxwc = "0";
				// 对象类型
				String objecttype = (String) hm.get("objecttype");
				// 流程类别
				String flowid = (String) hm.get("flowid");
				// 流程步骤
				String[] stepids = (String[]) hm.get("stepid");
				// 处理人
				String[] processuser = (String[]) hm.get("processUserID");
				// 登陆名
				String userid = (String) hm.get("userID");
				// 执行当前步骤，选择下一条流程前所需要处理的参数标志
				String zx = (String) hm.get("zx");
				//来源参数
				String fromType = (String) hm.get("fromType");
				//项目id
				String projectID = (String) hm.get("projectID");
				//阶段id
				String phaseID = (String) hm.get("phaseID");
				// 附件上传文件
				FormFile[] allupload = (FormFile[]) hm.get("upload");
				// 流程执行器
				VPWFExcutor excutor = new VPWFExcutor(userid, dbm);
				// 上传任务文档参数
				TaskSInfoVO vo = (TaskSInfoVO) hm.get("vo");
				String urlPath = objecttype+"-"+zxwc+"-"+flowid;
				// 保存任务基本信息
				VPTasks tasks = new VPTasks();
				// The new task id is taken before anything is saved, because the files, the step
				// assignees and the flow are all keyed by it rather than by an incoming object id.
				String tsid = String.valueOf(tasks.getTasksID(dbm));
				vo.tsid = Integer.parseInt(tsid);
				// Files are saved before the task info is inserted so their records can be passed
				// along; a file that fails is left out of the list and does not stop the task.
				ArrayList fileinfolist = saveFiles(allupload,urlPath,objecttype,tsid,userid);
				String taskInfoID = String.valueOf(tasks.insertTasksInfo(dbm,
						vo, objecttype, fileinfolist));
				
				if (zx != null && !zx.equals("") && !zx.equals("0")) {
					// 执行当前步骤完成,选择下一步骤
					excutor.selNextStep(Integer.parseInt(flowid), Integer
							.parseInt(stepids[0]));
				}
				
				if (stepids != null) {
					VPWorkFlowAct act = new VPWorkFlowAct(userid, dbm);
					ArrayList batch = new ArrayList();
					for (int i = 0; i < stepids.length; i++) {
						if (!stepids[i].equals("10001")) {
							batch.add(act.setNextStepUser(0, Integer
									.parseInt(objecttype), Integer
									.parseInt(tsid), Integer
									.parseInt(flowid), Integer
									.parseInt(stepids[i]), Integer
									.parseInt(processuser[i])));
						}
					}
					dbm.executeBatch(batch);
				}
				
				// 第一步骤执行完毕开始执行流程
				excutor.startAction(Integer.parseInt(objecttype), Integer
						.parseInt(tsid), Integer.parseInt(flowid));
				// Links the task to its project and phase only after the flow has started; if
				// startAction throws, the task and file rows written above stay and the response
				// is marked failed.
				new PhaseTasksDAO().insertPTask(dbm,projectID, phaseID, tsid);
				
				HashMap omap = new HashMap();
		
				// No return message is set here, so control falls through to the shared return at
				// the end.
				result.setData(omap);
			
			}
		}catch(Exception e){
			e.printStackTrace();
			result.setRetMsg(e.getMessage());
			result.setFailFlag(true);
		}
		
		

		return result;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Brien becomes O''Brien; null stays null and is
		// concatenated into the SQL as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// 判断路径是否位于指定文件夹之内
	private static boolean isInsideFolder(String base, String path) {
		try {
			// Canonical paths resolve ".." segments and links before comparing, so a file name
			// such as "../x" cannot pass by its text alone.
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			// Requiring the separator after the base rejects the base folder itself and a sibling
			// such as "流程文档2", which a bare prefix test would accept.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 保存上传的文件
	 */
	public ArrayList saveFiles(FormFile[] files,String filename,String intfn,String inobjn,String uap) {
		// Counts skipped or failed files; it is not returned, so callers can only tell a file
		// failed by its absence from the list.
		int j = 0;
		String url = "";
		ArrayList bec = new ArrayList();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				FormFile fd = files[i];
				FIleInfoVO fileinfo = new FIleInfoVO();
				String filepath = "";
				try {
					// The root folder is read again for each file; if it cannot be read, that file
					// is skipped and the loop moves on to the next.
					filepath = Environment.getInstance().getParameter(
							"FileManagerPath").getValue();
				} catch (Exception e2) {
					e2.printStackTrace();
					j++;
					continue;
				}

				String Filename = "";
				if (fd != null && fd.getFileName() != null
						&& !fd.getFileName().equals("")) {
					Filename = fd.getFileName();
					// 除去文件路经只保留文件名称
					Filename = Filename.replaceAll("\\\\", "/");
					Filename = Filename.substring(
							Filename.lastIndexOf("/") + 1, Filename.length());

					if (Filename != null && !Filename.equals("")) {
						WebUtil util=new WebUtil();
						// A millisecond timestamp plus a random number gives each file its own
						// folder, so two uploads with the same name do not overwrite each other.
						String newfilename = String.valueOf(new Date().getTime())+ util.getRandom(10000);
						// 组织新文件夹
						String UpLoadfile = "文档管理/流程文档/" + filename + "/"
								+ newfilename;
						// 文件路径
						String file = filepath + "/" + UpLoadfile + "/"+ Filename;
						// Files whose final path falls outside the workflow document folder are
						// skipped without being written or recorded.
						if (!isInsideFolder(filepath + "/文档管理/流程文档", file)) {
							j++;
							continue;
						}
						// 封装fileinfo内容
						fileinfo.setUrl(file);
						fileinfo.setOriginalFileName(Filename);

						// 组织新文件夹并且将上传的附件转存到新文件夹中
						FileOutputStream fos = null;
						InputStream is = null;
						try {
							if (files != null) {
								File newfileroad = new File(filepath + "/"
										+ UpLoadfile);
								if (!newfileroad.exists()) {
									newfileroad.mkdirs();
								}
								File inFile = new File(file);
								fos = new FileOutputStream(
										inFile);
								is = fd.getInputStream();
								int size = 0;
								// Copies one byte per read call until the stream reports -1.
								while ((size = is.read()) != -1) {
									fos.write(size);
								}
								// The stored size is the file's length on disk after the copy, not
								// a size reported by the upload.
								long lengtha = inFile.length();
								String insertfileinfoSql = "insert into obj_wfstep_fileinfo "
										+ "(objecttype,objectid,wfid,wfstepid,originalFileName,"
										+ "remark,UploadTime,UploadUser,fileinfoid,FileVersion,"
										+ "FileTypeID,url,parentpath,filesize) values ('"
										+ escapeSql(intfn)
										+ "','"
										+ escapeSql(inobjn)
										+ "','-2','"
										+ escapeSql(uap)
										+ "',"
										+ "'"
										+ escapeSql(Filename)
										+ "','',sysdate,'"
										+ escapeSql(uap)
										+ "','0','1.1'"
										+ ",'0','"
										+ escapeSql(file)
										+ "','','"
										+ lengtha + "')";
								dbm.insert(insertfileinfoSql);

								is.close();
								fos.close();
								// Only reached after both the file write and its database row
								// succeed, so the returned list holds just the fully saved files.
								bec.add(fileinfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							j++;
						} finally {
							// The streams are closed again here because an exception can skip the
							// closes in the try block; a second close on a stream that is already
							// closed has no effect.
							try {
								if (is != null) {
									is.close();
								}
							} catch (IOException e3) {
							}
							try {
								if (fos != null) {
									fos.close();
								}
							} catch (IOException e3) {
							}
						}
					}
				}

			}
		}
		return bec;

	}
}
