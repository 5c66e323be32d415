/*
 * Answers workflow commands by listing the object kinds a flow can be bound to, either as a JSON
 * array of id/name pairs or as a TreeTable XML string. The service method dispatches on the
 * request's action name. Both outputs read the same two DAO results: task-sheet types and simple
 * objects. Both start with fixed labels, add contract rows only when that module is present, then
 * add simple objects, then task-sheet types whose flag is 1.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.process.system.tasks.vo.TSTypeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FlowsService extends AbstractService {

	@Override
	public CommandResponse service(Command commond) throws CommandException {
		
		CommandRequest req = (CommandRequest) commond;
		// 创建输出响应
		CommandResponse rsp = new CommandResponse();
		
		String action = req.getActionName();

		// A missing or empty action name fails at once, before any DAO work, with the same message
		// as an unknown action.
		if(action == null || action.equals("")){
			rsp.setRetMsg("此命令不存在");
			rsp.setFailFlag(true);
			return rsp;
		}
		
		// Any exception below becomes a failed response carrying its message. This includes an
		// exception rethrown from getJsonList, so callers never see a thrown error from this
		// block.
		try{
			
			if(action.equals("getJsonList")){
				return getJsonList(commond);
			}else if(action.equals("checkAccess")){
				// Returns an empty, non-failed response, so the caller only learns that the
				// command is recognised.
				return rsp;
			}else if(action.equals("/flow/getFlowTreesAction")){
				String xmlTemp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
				xmlTemp =xmlTemp+"<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">";
				xmlTemp =xmlTemp+"<Title>";
				xmlTemp =xmlTemp+"<TreeCol><col id=\"processname\" width=\"100\">  对象</col></TreeCol>";
				xmlTemp =xmlTemp+"</Title>";
				xmlTemp =xmlTemp+"<Menus>";
				xmlTemp =xmlTemp+"<MenuItem id=\""+"MenuItem0\">查看/修改</MenuItem>";
				xmlTemp =xmlTemp+"</Menus>";
				xmlTemp =xmlTemp+"<NodeTypes>";
				xmlTemp =xmlTemp+"<NodeType id=\""+0+"\">";
				xmlTemp =xmlTemp+"<Level>0</Level>";
				xmlTemp =xmlTemp+"</NodeType>";
				xmlTemp =xmlTemp+"<NodeType id=\""+1 + "\">" ;
				xmlTemp =xmlTemp+"<Level>1</Level>";
				xmlTemp =xmlTemp+"</NodeType>";
				xmlTemp =xmlTemp+"</NodeTypes>";
				xmlTemp =xmlTemp+"<TableData>";
				
				TasksDAO taksService = new TasksDAO();
				ArrayList arrList = taksService.getTasksView(dbm);
				Vector simpleObject = taksService.getSimpleObject(dbm);
				
				int i=0;
				
				
				// Comma-joined list of row labels. For example, with the contract module off and
				// no simple objects, it splits into five labels: 项目群组, 项目, 高层计划-阶段, 高层计划-里程碑,
				// 高层计划-交付物.
				String its = "项目群组,项目";
		
				if(GlobalVariable.hasContractModule()){
					its +=",合同,预算明细,费用明细";
				}
				its+=",高层计划-阶段,高层计划-里程碑,高层计划-交付物";
				//如果有简单对象
				if(simpleObject!=null){
					for(i=0;i<simpleObject.size();i++){
						Hashtable sot = (Hashtable)simpleObject.get(i);
						// Hashtable keys are looked up in upper case, so "displayname" becomes
						// "DISPLAYNAME".
						its =its + "," +sot.get("displayname".toUpperCase()).toString();
					}
				}
				
				for(i=0; i<its.split(",").length; i++)
				{
					String name = its.split(",")[i];
					int node = -1;
					if(name.equals("新需求/变更")){
						node = 11;
					}else if(name.equals("维护")){
						node = 12;
					}else if(name.equals("缺陷")){
						node = 90;
					}else if(name.equals("问题")){
						node = 91;
					}else if(name.equals("高层计划-阶段")){
						node = 21;
					}else if(name.equals("高层计划-交付物")){
						node = 22;
					}else if(name.equals("WBS元素")){
						node = 31;
					}else if(name.equals("项目群组")){
						node = 0;
					}else if(name.equals("项目")){
						node = 1;
					}else if(name.equals("日常运作")){
						node = 4;
					}else if(name.equals("合同")){
						node = 9;
					}else if(name.equals("高层计划-里程碑")){
						node = 23;
					}else if(name.equals("高层计划-活动")){
						node = 24;
					}else if(name.equals("任务单")){
						node = 119;
					}else if(name.equals("预算明细")){
						node = 45;
					}else if(name.equals("费用明细")){
						node = 46;	
					}else if(name.equals("文档")){
						node = 41;	
					}else{
						for(int p=0; p<simpleObject.size(); p++)
						{
							Hashtable sot = (Hashtable)simpleObject.get(p);
							if(name.equals(sot.get("displayname".toUpperCase()).toString())){
								node =Integer.parseInt(sot.get("entityid".toUpperCase()).toString());
							}
						}
					}
					
					xmlTemp =xmlTemp+"<RowData>";
					// Labels are HTML-escaped before being placed between XML tags.
					xmlTemp =xmlTemp+"<name>"+WebUITools.escapeHtml(name)+"</name>";
					xmlTemp =xmlTemp+"<NodeData nodeid=\""+node + "\" nodetypeid=\"0"+"\" image=\"\" />";
					xmlTemp =xmlTemp+"<CMenu>CM1</CMenu></RowData>";
				}
				
				for(i=0;i<arrList.size();i++)
				{
					TSTypeVO tstype = (TSTypeVO)arrList.get(i);
					// Only task-sheet types with flag 1 become rows. Each is labelled 任务单-name and
					// uses its tstypeid as the node id.
					if(tstype.getFlag() == 1)
					{
						xmlTemp =xmlTemp+"<RowData>";
						xmlTemp =xmlTemp+"<name>任务单-"+WebUITools.escapeHtml(tstype.getTsname())+"</name>";
						xmlTemp =xmlTemp+"<NodeData nodeid=\""+tstype.getTstypeid()+"\" nodetypeid=\"0"+"\" image=\"\" />";
						xmlTemp =xmlTemp+"<CMenu>CM1</CMenu></RowData>";
					}
					
				}
				
				xmlTemp =xmlTemp+"</TableData>";
				
				xmlTemp =xmlTemp+"<ContextMenus>";
				xmlTemp =xmlTemp+"<ContextMenu id=\""+"CM1\">";
				
				xmlTemp =xmlTemp+"<Menu item=\"" + "MenuItem0" + "\" />";
				
				xmlTemp =xmlTemp+"</ContextMenu><DefaultCM>CM1</DefaultCM>";
				xmlTemp =xmlTemp+"</ContextMenus>";
				xmlTemp =xmlTemp+"</TreeTable>";
				
				HashMap jsondata = new HashMap();
				// The finished XML travels as the single "xmlStr" entry of the response data.
				jsondata.put("xmlStr",xmlTemp);
				rsp.setData(jsondata);
			}else{
				rsp.setRetMsg("此命令不存在");
				rsp.setFailFlag(true);	
			}
		}catch(Exception e){
			rsp.setRetMsg(e.getMessage());
			rsp.setFailFlag(true);
		}
		
		return rsp;
	}

	private CommandResponse getJsonList(Command command) throws Exception{
		CommandResponse rsp = new CommandResponse();
		HashMap jsondata = new HashMap();
		// The map is attached to the response first and filled afterwards. "jArr" is added only
		// when both DAO calls and the conversion succeed.
		rsp.setData(jsondata);
		try{
			
			TasksDAO taksService = new TasksDAO();
			ArrayList arrList = taksService.getTasksView(dbm);
			Vector simpleObject = taksService.getSimpleObject(dbm);
			
			JSONArray jArr = getJsonData(arrList, simpleObject);
		
			jsondata.put("jArr",jArr);
			
			
		}catch(Exception e){
			// The trace is printed here, then the exception is rethrown so that service() turns it
			// into a failed response.
			e.printStackTrace();
			throw e;
		}
		
		return rsp;
	}
	
	private JSONArray getJsonData(List arrList, Vector simpleObject){
		int i = 0;
		JSONArray jArr = new JSONArray();
		getJsonRow(jArr,"项目群组",0);
		getJsonRow(jArr,"项目",1);
		if(GlobalVariable.hasContractModule()){
			getJsonRow(jArr,"合同",9);
			getJsonRow(jArr,"预算明细",45);
			getJsonRow(jArr,"费用明细",46);
		}
		getJsonRow(jArr,"高层计划-阶段",21);
		getJsonRow(jArr,"高层计划-里程碑",23);
		getJsonRow(jArr,"高层计划-交付物",22);
		
		// 文档 is listed only when global_high_doc is set. 高层计划-活动 and WBS元素 are always listed after
		// it.
		if(GlobalVariable.global_high_doc){
			getJsonRow(jArr,"文档",41);
		}
		getJsonRow(jArr,"高层计划-活动",24);
		getJsonRow(jArr,"WBS元素",31);
		
		if(simpleObject!=null){
			for(int m=0;m<simpleObject.size();m++){
				Hashtable sot = (Hashtable)simpleObject.get(m);
				// ENTITYID must parse as an int, otherwise NumberFormatException aborts the whole
				// list.
				getJsonRow(jArr,sot.get("displayname".toUpperCase()).toString(),Integer.parseInt(sot.get("entityid".toUpperCase()).toString()));
			}
		}
		
		for(i=0;i<arrList.size();i++)
		{
			TSTypeVO tstype = (TSTypeVO)arrList.get(i);
			if(tstype.getFlag() == 1){
				getJsonRow(jArr,"任务单-"+tstype.getTsname(),tstype.getTstypeid());
			}
		}
		return jArr;
	}
	
	/**
	 * Appends one {id, name} object to jArr in call order. The name is not escaped, unlike the XML
	 * path.
	 */
	private void getJsonRow(JSONArray jArr,String name,int id){
		JSONObject oj = new JSONObject();
		oj.element("id", id);
		oj.element("name", name);
		jArr.add(oj);
	}
	
}
