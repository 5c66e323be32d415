/*
 * Dispatches each request by action name to handlers that read and edit process types, process
 * templates (flows), their status lists and a role tree. Every branch works through dbm, which
 * this class does not declare, and creates its DAOs per call. Read branches put their results into
 * a HashMap set as the response data. Write branches also record a business log entry through
 * BizLogger. Any exception escaping a branch is logged and turned into a failed response with its
 * message. An unknown action name is reported the same way.
 */
package com.galnevia.process.system.flow;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.RoleInfoVO;
import com.galnevia.process.system.flow.bean.FlowXML;
import com.galnevia.process.system.flow.dao.FlowDAO;
import com.galnevia.process.system.flow.dao.ProcessTypeDAO;
import com.galnevia.process.system.flow.vo.FlowVO;
import com.galnevia.process.system.flow.vo.ProcConverTypeVO;
import com.galnevia.process.system.flow.vo.ProcessTypeVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class FlowService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(FlowService.class.getName());

	public FlowService() {

	}

	// 转义字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so the value fits inside a quoted SQL literal; a null result is
		// concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public CommandResponse service(Command cmd) throws CommandException {
			CommandRequest req = (CommandRequest) cmd;
			CommandResponse rsp = new CommandResponse();
			String actionName = req.getActionName();
			HashMap data = req.getData();
			try {

				// Builds the flow tree: all process types, each given a readable label, plus the
				// flows under each type, merged into one XML string by FlowXML.
				if (actionName.equals("getFlowTree")) {
					FlowDAO dao = new FlowDAO();
					ProcessTypeDAO processTypeDAO=new ProcessTypeDAO(dbm);	
					//把所有的类型都存入List,
					List list = processTypeDAO.getProcessTypeList();
					//找到每种类型底下的流程节点信息
					List[]list2 = new List[list.size()];
					for(int i=0; i<list.size(); i++){
						ProcessTypeVO vo = (ProcessTypeVO) list.get(i);
						// Maps the relatedObject code to its label; for example, 21 gives WBS元素.
						// Codes not listed keep whatever name the DAO set.
						if(vo.getRelatedObject()==0)vo.setRelatedObjectName("项目群组"); 
						else if(vo.getRelatedObject()==1)vo.setRelatedObjectName("项目");
						else if(vo.getRelatedObject()==2)vo.setRelatedObjectName("阶段");
						else if(vo.getRelatedObject()==3)vo.setRelatedObjectName("交付物");
						else if(vo.getRelatedObject()==4)vo.setRelatedObjectName("合同");
						else if(vo.getRelatedObject()==5)vo.setRelatedObjectName("日常运作");
						else if(vo.getRelatedObject()==11)vo.setRelatedObjectName("变更");
						else if(vo.getRelatedObject()==12)vo.setRelatedObjectName("维护");
                        else if(vo.getRelatedObject()==21)vo.setRelatedObjectName("WBS元素");
                        else if(vo.getRelatedObject()==119)vo.setRelatedObjectName("发布");
						// The int type is turned into a String by concatenating it with an empty
						// string.
						list2[i] = dao.getFlowinfo(dbm, vo.getType()+"");
					}
					//组装数据
					String xmlStr=new FlowXML().getXMLData(list, list2);
					HashMap map = new HashMap();
					map.put("xmlStr",xmlStr);
					// The count in the message is the number of process types, not flows.
					rsp.setRetMsg("成功查询" + list.size() + "条记录");
					rsp.setData(map);	
				} else if (actionName.equals("getDetail")) {
					HashMap rspData = new HashMap();
					String processTemplateId = (String) data
							.get("processTemplateId");
					String type =(String)data.get("type");
					String objtype;
					// With a type such as 7, relatedobject is read straight from cfg_processtype.
					// With no type, or type 0, it is found through the template by joining
					// cfg_process. Non-numeric input fails parseInt and ends in the outer catch.
					if(type != null && !type.equals("") && !type.equals("0")){
					objtype = dbm.executeQueryString("select cpt.relatedobject from cfg_processtype cpt where cpt.type ="+Integer.parseInt(type));
				      }else{
				    	objtype = dbm.executeQueryString("select cpt.relatedobject from cfg_process cp ,cfg_processtype cpt where cp.type=cpt.type "
								+ "and cp.processtemplateid="+Integer.parseInt(processTemplateId));  
				        }
					//processtemplateid为0表示是新增流程，不需要getFlowDetail
					if (!processTemplateId.equals("0")) {
						rspData.put("flowDetail", new FlowDAO().getFlowDetail(dbm,
								Integer.parseInt(processTemplateId)));
					}
					rspData.put("objtype", objtype);
					rsp.setData(rspData);

					rsp.setRetMsg("成功查询");
				} else if (actionName.equals("addDetail")) {
					FlowDAO dao = new FlowDAO();
					ArrayList addList = (ArrayList) data.get("addList");
					dao.insertFlow(dbm, addList);
					String processName = ((FlowVO) addList.get(0)).getProcessName();
					rsp.setRetMsg("成功保存/更新");
					BizLogger.getInstance().info("系统管理", "管理流程", "增加流程："+processName, req.getUserInfo(), dbm);
				} else if (actionName.equals("delDetail")) {
					FlowDAO dao = new FlowDAO();
					String processTemplateId = (String) data
							.get("processTemplateId");
					// The name is read before the delete so that it can still be logged once the
					// row is gone; it is looked up under the upper-case key PROCESSNAME.
					Hashtable processName = dbm.executeQueryHashtable("select processname from cfg_process where processtemplateid='"+escapeSql(processTemplateId)+"'");
					int result = dao.delFlow(dbm, Integer
							.parseInt(processTemplateId));
					rsp.setRetMsg("删除" + result + "条数据成功");
					String ProcessStr = (String)processName.get("PROCESSNAME");
					BizLogger.getInstance().info("系统管理", "管理流程", "删除流程："+ProcessStr, req.getUserInfo(), dbm);
				} else if (actionName.equals("updateDetail")) {
					FlowDAO dao = new FlowDAO();
					ArrayList updateList = (ArrayList) data
							.get("updateList");
					// Update errors are caught here and answered with a fixed message and an early
					// return, so no business log entry is written for a failed update.
					try{
					dao.updateFlow(dbm, updateList);
					}catch(Exception e){
						rsp.setRetMsg("更新数据失败！");
						rsp.setFailFlag(true);
						return rsp;
					}
					rsp.setRetMsg("成功保存/更新");
					String processName = ((FlowVO) updateList.get(0)).getProcessName();
					BizLogger.getInstance().info("系统管理", "管理流程", "修改流程："+processName, req.getUserInfo(), dbm);
				}
				else if(actionName.equals("getTypeLists")){
					// Collects every list the process type editor needs: project, group and
					// contract statuses by code, statuses and types for codes 11, 12 and 119 from
					// WorkFlowDAO, and the form list.
					ProcessTypeDAO dao = new ProcessTypeDAO(dbm);
					List list0 = dao.getProjectStatusList("0");//群组状态列表
					List list1 = dao.getProjectStatusList("1");//项目状态列表
					List list2 = dao.getProjectStatusList("4");//合同状态列表
					HashMap map = new HashMap();
					map.put("list0", list0);
					map.put("list1", list1);
					map.put("list2", list2);
					//装载需要状态的变量
					WorkFlowDAO wDAO = new WorkFlowDAO();
					map.put("status11", wDAO.getStatuslist(dbm, "11"));//变更平台的状态/type
					map.put("types11",  wDAO.getTypelist(dbm, "11"));//变更平台的状态/type
					map.put("status12", wDAO.getStatuslist(dbm, "12"));//维护平台的状态/type
					map.put("types12",  wDAO.getTypelist(dbm, "12"));//维护平台的状态/type
                    map.put("status119", wDAO.getStatuslist(dbm, "119"));//发布平台的状态/type
                    map.put("types119",  wDAO.getTypelist(dbm, "119"));//发布平台的状态/type
					map.put("forms", dao.getProcessFormsLists());//表单列表
					rsp.setData(map);
					rsp.setRetMsg("成功查询");
				}else if(actionName.equals("insertProcessType")){
					ProcessTypeDAO dao = new ProcessTypeDAO(dbm);
					ProcessTypeVO vo = (ProcessTypeVO) data.get("vo");
					// The three arrays key, typeNameID and typeValue are passed on together as
					// from, to and currects.
					String[] from=(String[]) data.get("key");
					String[] to=(String[]) data.get("typeNameID");
					String[] currects=(String[]) data.get("typeValue");
					//生成唯一编号
					UIDGenerator uidGen = new UIDGenerator();
					// The new type id is taken from UIDGenerator under the key type and must be
					// set before insertProcessType uses the VO.
					vo.setType((int)uidGen.getNewID(dbm, "type"));
					dao.insertProcessType(vo, from, to, currects);
					String name = vo.getName();
					rsp.setRetMsg("成功保存/更新");
					BizLogger.getInstance().info("系统管理", "管理流程", "增加流程类型："+ name, req.getUserInfo(), dbm);
					rsp.setData(new HashMap());
				}else if(actionName.equals("updateProcessType")){
					ProcessTypeDAO dao = new ProcessTypeDAO(dbm);
					ProcessTypeVO vo = (ProcessTypeVO) data.get("vo");
					String[] from=(String[]) data.get("key");
					String[] to=(String[]) data.get("typeNameID");
					String[] currects=(String[]) data.get("typeValue");
					dao.updateProcessType(vo, from, to, currects);
					String name = vo.getName();
					rsp.setRetMsg("成功保存/更新");
					BizLogger.getInstance().info("系统管理", "管理流程", "修改流程类型："+ name, req.getUserInfo(), dbm);
					rsp.setData(new HashMap());
				}else if(actionName.equals("delProcessType")){
					ProcessTypeDAO dao = new ProcessTypeDAO(dbm);
					String type = (String) data.get("type");					
					// The type name is fetched before deletion so that the log entry can name it.
					String typeName = dbm.executeQueryString("select name from cfg_processtype where type='"+escapeSql(type)+"'");
					HashMap map = new HashMap();
					boolean bl = dao.delProcessType(type);
					//true删除成功false删除失败
					if(bl){
						BizLogger.getInstance().info("系统管理", "管理流程", "删除流程类型："+ typeName, req.getUserInfo(), dbm);
						rsp.setRetMsg("成功删除");
						rsp.setData(map);
					}else{
						rsp.setRetMsg("删除失败，请确认是否还有流程节点");
						rsp.setFailFlag(true);
					}
				}else if(actionName.equals("getProcessType")){
					ProcessTypeDAO dao = new ProcessTypeDAO(dbm);
					String type = (String) data.get("type");
					ProcessTypeVO vo = dao.getProcessType(type);
					List list = dao.getProcessConvertList(type);
					HashMap map = new HashMap();
					map.put("vo", vo);
					map.put("list", list);
					rsp.setRetMsg("成功查询");
					rsp.setData(map);
				}else if(actionName.equals("prepareShowChild")){
					ProcessTypeDAO dao = new ProcessTypeDAO(dbm);
					String type = (String) data.get("typeID");
					String haveDone = (String)data.get("haveDone");
					String typeName = (String)data.get("typeName");
					List downList = dao.getDownList(haveDone, type);
					//第一次加载界面时用这种方法给typeName赋值
					if((typeName==null || typeName.length()<1) && downList!=null && downList.size()>0)
						typeName = (String) downList.get(0);
					// list stays null, and is returned as null, when typeName is null and type is
					// not 11, 12, 21 or 119.
					List list = null;
					if(typeName!=null || type.equals("11") || type.equals("12") ||type.equals("21") || type.equals("119")){
						// For types 0, 1 and 5, project statuses are loaded only when the Chinese
						// name of typeName ends with 状态切换. Type 5 is queried as 4, so a type of 5
						// reads getProjectStatusList("4"). The reassigned type is used only for
						// this query.
						if((type.equals("0") || type.equals("1") || type.equals("5")) && ProcConverTypeVO.getTypeChineseName(typeName).endsWith("状态切换")){
							if(type.equals("5")){
								type = "4";
							}
							list = dao.getProjectStatusList(type);
						}else if(type.equals("11") || type.equals("12") || type.equals("119")){
							list = new WorkFlowDAO().getStatuslist(dbm, type);
						}else if(type.equals("21")){
							list=new ArrayList();
							StatusVO svo=new StatusVO();
							svo.setStatid(0);
							svo.setStatname("开启");
							list.add(svo);
							svo=new StatusVO();
							svo.setStatid(1);
							svo.setStatname("未开启");
							list.add(svo);
							svo=new StatusVO();
							svo.setStatid(2);
							svo.setStatname("关闭");
							list.add(svo);
						}else{
							// Every other case lists conversions by typeName and type through
							// getProcessConvertTempList.
							list = dao.getProcessConvertTempList(typeName, type);
						}
					}
					HashMap map = new HashMap();
					map.put("list", list);
					map.put("downList", downList);
					map.put("typeName", typeName);
					rsp.setRetMsg("成功查询");
					rsp.setData(map);
				}
				//装载角色
				else if(actionName.equals("getcomponent")){
					// roleTypeID is parsed from its toString form, so any value whose text is an
					// integer is accepted.
					int accountId = Integer.parseInt(data.get("roleTypeID").toString());
					String accountName = (String) data.get("roleName");
					
					RoleInfoVO roleInfoVO = new ProcessTypeDAO(dbm).getRoleInfoTree(dbm, accountId, accountName);
					// A null role tree is reported as a failed lookup; otherwise the tree is
					// wrapped in a one-element list under roleInfoTree.
					if(roleInfoVO!=null){
						HashMap map = new HashMap();
						List list = new ArrayList();
						list.add(roleInfoVO);
						map.put("roleInfoTree", list);
						rsp.setData(map);
						rsp.setRetMsg("成功查询");
					}else{
						rsp.setRetMsg("锁定对象查询失败");
						rsp.setFailFlag(true);
					}
				}
				else {
					// Unknown actions are logged and returned with the fail flag set.
					log.error("无效的动作名称[" + actionName + "]");
					rsp.setRetMsg("无效的动作名称[" + actionName + "]");
					rsp.setFailFlag(true);
				}

				// Successful branches return here; the catch blocks fall through to the final
				// return with the fail flag set and the exception message as the response text.
				return rsp;
			} catch (SQLException e) {
				log.error("FlowService [message]" + e.getMessage() + " [String]"+ e.toString());
				rsp.setRetMsg(e.getMessage());
				rsp.setFailFlag(true);
			} catch (Exception e) {
				log.error("FlowService [message]" + e.getMessage() + " [String]"+ e.toString());
				rsp.setRetMsg(e.getMessage());
				rsp.setFailFlag(true);
			}
			return rsp;
	}
}
