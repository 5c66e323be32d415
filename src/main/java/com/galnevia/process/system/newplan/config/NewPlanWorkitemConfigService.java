/*
 * Serves the work-item plan configuration screen. It dispatches four command actions to handlers
 * that read and write the configuration through a NewPlanWorkitemConfigDao created per request.
 * The edited sequence tree is staged in a copy table: getjson with tabletype "0" refreshes the
 * copy from the main table, checkandcopy writes the client's tree into the copy, and addmodel
 * promotes the copy into the main table. addmodel then deletes time sheets for work items 151–155
 * that are not selected, and resets task grouping for items whose position changed. Sequence rows
 * are returned to the client as a nested JSON tree built from four-character sequencekey segments.
 */
package com.galnevia.process.system.newplan.config;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;
import com.galnevia.process.system.newplan.config.vo.NewPlanjsonVo;
import com.galnevia.process.system.newplan.dao.NewPlanTimeSheetDao;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class  NewPlanWorkitemConfigService extends AbstractService {
	
	private static ILogger log  = LoggerManager.getInstance().create(NewPlanWorkitemConfigService.class.getName()); // 日志
	/**
	 * Routes by action name, and turns any CommandException into a response with the fail flag set
	 * and the exception message. An unknown action goes the same way: its "command does not exist"
	 * exception is caught below and reported as a failed response rather than propagated.
	 */
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		// A new DAO is built for each command, so its oldseqid/newseqid maps never carry over
		// between requests.
		NewPlanWorkitemConfigDao mddao = new NewPlanWorkitemConfigDao(dbm);
		try {
			if ("gettypeandentity".equals(actionName))
				return gettypeandentity(command,mddao);
			else if ("addmodel".equals(actionName))
				return addmodel(command,mddao);
			else if ("getjson".equals(actionName))
				return getjson(command,mddao);
			else	if ("checkandcopy".equals(actionName))
				return checkandcopy(command,mddao);
				
			else {
				throw new CommandException(actionName + "命令不存在");
			}
		}catch(CommandException ex) {
			// Handlers wrap every exception in a CommandException, so this catch covers both
			// database errors and bad input.
			log.error("[message]:" + ex.getMessage());
			response.setFailFlag(true);
			response.setRetMsg(ex.getMessage());
		}
		return response;
	}
	
	/**
	 * 
	 * @description：获取左侧项目类型和工作项列表
	 * @param command
	 * @param npwcd
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse gettypeandentity(Command command,NewPlanWorkitemConfigDao npwcd) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse response = new CommandResponse();
		response.setData(data);
		try {
			HashMap params = request.getData();
		    // The three lists go to the client under fixed keys. checkedlist always holds two
		    // strings: the saved type list, then the saved work-item list.
		    LinkedList  typelist=npwcd.getprojecttypelist();//项目类型列表
		    LinkedList  workitemlist=npwcd.getnewplanworkitemlist();//工作项列表
		    LinkedList checkedlist=npwcd.getcheckedlist(); //已选项
		    
		    HashMap dataMap=new HashMap();
		    dataMap.put("typelist", typelist);
		    dataMap.put("workitemlist", workitemlist);
		    dataMap.put("checkedlist", checkedlist);
		    response.setData(dataMap);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e.getMessage()+"");
		}
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Reports checkid 1 and stages the submitted tree in the copy table only when the JSON array
	 * contains the synthetic root node (id "-1", key "0001"). Otherwise nothing is written and
	 * checkid is 0.
	 */
	private CommandResponse checkandcopy(Command command,NewPlanWorkitemConfigDao npwcd) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse response = new CommandResponse();
		response.setData(data);
		try {
			String datastr=request.getData().get("data").toString();
			int checkid=0;
			JSONArray jsonarray = JSONArray.fromObject(datastr);
			for(int i=0;i<jsonarray.size();i++){
				 JSONObject jsonobject = jsonarray.getJSONObject(i);
				 // The test compares strings, so a numeric id of -1 in the JSON still matches
				 // through toString.
				 if(jsonobject.get("id").toString().equals("-1")&&jsonobject.get("sequencekey").toString().equals("0001")){
					 checkid=1;
				 }
			}
			if(checkid==1){//存在序列为0001的根节点时保存到备份表
				 // The raw JSON string is passed on, and addcopy parses it again.
				 npwcd.addcopy(datastr);
			}
			HashMap dataMap=new HashMap();
			dataMap.put("checkid", checkid);
			response.setData(dataMap);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e.getMessage()+"");
		}
	} 
	
	
	/**
	 * 
	 * @description：保存模型
	 * @param command
	 * @param npwcd
	 * @return
	 * @throws CommandException
	 */
		private CommandResponse addmodel(Command command,NewPlanWorkitemConfigDao npwcd) throws CommandException {
			CommandRequest request = (CommandRequest) command;
			HashMap<String, Object> data = new HashMap<String, Object>();
			CommandResponse response = new CommandResponse();
			response.setData(data);
			try {
				HashMap params = request.getData();
				String typestr=params.get("typestr").toString();
				String workitemstr=params.get("workitemstr").toString();
				String datajson=params.get("datajson").toString();
				// The old configuration must be read from the main table before addmodel
				// overwrites it, because updateworkiteminfo compares old and new positions.
				List oldjsonlist=npwcd.getnewplanjson("0"); //原配置信息（上次保存的配置，用来判断节点关系变化）
				// Replaces the main sequence table with the copy table, so the copy must already
				// hold the edited tree from checkandcopy or getjson.
				npwcd.addmodel(typestr, workitemstr, datajson);
				NewPlanTimeSheetDao npd=new NewPlanTimeSheetDao(dbm);
				StringBuffer sb = new StringBuffer();
				//收集未选中的工作项id
				if(!workitemstr.contains("151")){
					sb.append("151,");
				}
				if(!workitemstr.contains("152")){
					sb.append("152,");
				}
				if(!workitemstr.contains("153")){
					sb.append("153,");
				}
				if(!workitemstr.contains("154")){
					sb.append("154,");
				}
				if(!workitemstr.contains("155")){
					sb.append("155,");
				}
				// When all five ids are present the buffer stays empty, and an empty id string is
				// passed on.
				if(sb.length()>0){
					sb.delete(sb.length()-1, sb.length());
				}
				npd.deleteNewPlanTimeSheet(sb.toString());
				// Compares each old node's sequencekey and usable flag with the new JSON, and
				// clears phase or parent links on the affected work items.
				npwcd.updateworkiteminfo(datajson,oldjsonlist);//相关任务分组
				HashMap dataMap=new HashMap();
				response.setData(dataMap);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				throw new CommandException(e.getMessage()+"");
			}
		} 
		/**
		 * 
		 * @description：获取jsondata
		 * @param command
		 * @param npwcd
		 * @return
		 * @throws CommandException
		 */
			private CommandResponse getjson(Command command,NewPlanWorkitemConfigDao npwcd) throws CommandException {
				CommandRequest request = (CommandRequest) command;
				HashMap<String, Object> data = new HashMap<String, Object>();
				CommandResponse response = new CommandResponse();
				response.setData(data);
				try {
					HashMap params = request.getData();
					HashMap dataMap=new HashMap();
					String tabletype=params.get("tabletype").toString();
					// Only tabletype "0" resets the copy from the main table before reading the
					// main table. Any other value reads the copy table as it stands.
					if(tabletype.equals("0")) npwcd.copytable(); //tabletype为0时先从主表复制到备份表
					dataMap.put("rejson", this.genTreeJSON(npwcd.getnewplanjson(tabletype)));
					response.setData(dataMap);
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					throw new CommandException(e.getMessage()+"");
				}
			} 
			
			/**
			 * Builds a nested tree from rows sorted by sequencekey, where each four-character
			 * segment is one level. It walks the rows backwards with a stack: each node pops the
			 * stacked nodes that are exactly one level deeper as its children, then pushes itself.
			 * For keys 0001, 00010001, 00010002, 0002, the node 0001 collects 00010001 and
			 * 00010002 in ascending order. Leftover stack entries become children of a synthetic
			 * "root" node.
			 */
			private String genTreeJSON(List list){ 
				Stack stack = new Stack();
				// The reverse walk guarantees that a node's children are already on the stack when
				// the node is reached. This depends on the ascending sequencekey order of the
				// list.
				for(int i=list.size()-1;i>=0;i--){   
					//遍历信息集合
					List l = (List)list.get(i);   
						
					JSONObject node = new JSONObject();   
					for(int j=0;j<l.size();j++ ){
							NewPlanjsonVo nj = (NewPlanjsonVo)l.get(j);    
							node.put(nj.getName(), nj.getValue());
					}
					// Each row list holds name/value pairs that become JSON properties. The
					// "sequencekey" and "_is_leaf" properties are required here.
					int slen = node.getString("sequencekey").length();   
					node.put("leaf", node.getBoolean("_is_leaf"));
					if(stack.size()>0){   //栈内有元素时将下一级节点出栈作为子节点
						JSONArray ja = new JSONArray();   
						// Only key lengths are compared, not prefixes. Sorted input keeps siblings
						// of other parents from being popped, because a shallower or equal-depth
						// node sits between them.
						while(stack != null && stack.size()>0 
								&&  ((JSONObject)stack.peek()).getString("sequencekey").length()-slen==4 ){
						     
							ja.add(stack.pop());  
						}
						if(ja.size()>0 )
					       node.put("children", ja);
					}
					  // Every node is pushed, including nodes that just took children, so a node
					  // stays on the stack until its own parent claims it.
					  stack.push(node);
				  }    
				 
				//生成虚节点
				
		   		JSONArray ja = new JSONArray();   
		   		
		   		try{   
		   			  
		   		  
		   		// Nodes remaining on the stack are top-level nodes. Popping yields them in
		   		// ascending key order.
		   		while(stack != null && stack.size()>0)   
		   	          ja.add(stack.pop());  
		     		
		   		}catch(Exception e){   
			 
		   		}
		   		JSONObject node = new JSONObject();   
		   		node.put("name", "root");  
		   		// The root is a leaf only when there were no rows at all.
		   		node.put("leaf", ja.size()==0); 
		   		node.put("children", ja);  
		   		return  node.toString(); 
		    } 
	
}
