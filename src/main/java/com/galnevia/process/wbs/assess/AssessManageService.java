/*
 * Handles assessment-library requests by dispatching on the action name to reads, edits and
 * deletes through AssessManageDAO, or to helpers that build XML or SQL. A read of the tree returns
 * the whole node tree as one compact XML string plus the version list. A read of a node's info
 * assembles a module with its three levels, each level's phase items and its three resource
 * values. A save turns that same module back into a list of UPDATE and INSERT statements that the
 * DAO runs together. The dao field is set at the start of every service call, and the private
 * helpers rely on it having been set.
 */
package com.galnevia.process.wbs.assess;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.assess.bean.AssessItem;
import com.galnevia.process.wbs.assess.bean.AssessModule;
import com.galnevia.process.wbs.assess.bean.AssessPhaseItem;
import com.galnevia.process.wbs.assess.bean.AssessTreeXML;
import com.galnevia.process.wbs.assess.bean.BaselineChangeXML;
import com.galnevia.process.wbs.assess.bean.ResourceMod;
import com.galnevia.process.wbs.assess.dao.AssessManageDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssessManageService extends AbstractService {

	/**
	 * Set again by each service call from the inherited dbm, so it always refers to the connection
	 * of the current request.
	 */
	private AssessManageDAO dao;

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		String actionName = req.getActionName();
		HashMap map =req.getData();
		
		try{
			// Must run before any helper below, since they all read the field instead of taking
			// the DAO as an argument.
			dao = new AssessManageDAO(dbm);
			
			if(actionName.equals("getAssessTree")) {
				HashMap assessXML = null;
				// A missing or empty assessVer selects the unversioned tree; any other text must
				// parse as a long, or the NumberFormatException is reported through the catch
				// block.
				if(map.get("assessVer")!=null)
				{
					if(!map.get("assessVer").toString().equals(""))
					{						
						assessXML=getAssessTree(map,Long.parseLong(map.get("assessVer").toString()));
					}else{						
						assessXML=getAssessTree(map);
					}
				}else{					
					assessXML=getAssessTree(map);
				}
				if(assessXML!=null)
				{	
					// The list of every known version is added beside the XML.
					assessXML.put("verList",dao.queryAllAssessVer(dbm));
				    res.setData(assessXML);
				    res.setRetMsg("组织估算库树查询成功");
				    return res;			
				}
			}
			
			if(actionName.equals("getAssessInfo")) {	
				HashMap assessMod=getAssessInfo(map);
				if(assessMod!=null)
				{
					res.setData(assessMod);
				    res.setRetMsg("功能点估算数据库查询成功");
				    return res;			
				}
			}
			    
			if(actionName.equals("saveAssessInfo")) {
				
				ArrayList sqlList=saveAssessInfo(map);				
				// The save result is stored as its string form under "save" in the request map,
				// which is echoed back as the response data.
				map.put("save", String.valueOf(dao.save(dbm, sqlList)));
				res.setData(map);	
				res.setRetMsg("估算数据库信息成功");
				return res;
			}
			
			if(actionName.equals("getAssessModuleOne")) {
								
				// subSystemId must be present and numeric; the module and the method list are
				// added to the incoming map rather than to a new one.
				AssessModule assessModule=dao.getAssessModule(dbm,Long.parseLong(map.get("subSystemId").toString()));							
				List methodList=dao.searchCfgMethodList(dbm);			
				map.put("assessModule", assessModule);
				map.put("methodList", methodList);
				res.setData(map);
				res.setRetMsg("获取组织估算库单个节点对象信息成功");
				return res;
				
			}
			
			if(actionName.equals("editAssessModule")) {
				AssessModule assessModule=(AssessModule)map.get("assessModule");
				// The response message reflects the DAO result, but the fail flag is not changed
				// here.
				boolean flag=dao.editAssessModule(dbm, assessModule);			
				res.setData(map);
				if(flag)
				{
					res.setRetMsg("处理组织估算库单个节点对象信息成功");
				}else{
					res.setRetMsg("处理组织估算库单个节点对象信息失败");
				}
				
				return res;
			}
			
			if(actionName.equals("deleteAssessModule")) {
				long id=Long.parseLong(map.get("subSystemId").toString());
				// The check must pass before deleting; when it fails, the node is left as is and
				// the response is marked failed with a message about child nodes.
				boolean flag=dao.checkDeleteAssessve(dbm, id);	
				if(flag)
				{
					flag=dao.deleteAssessve(dbm, id);
					if(flag)
					{
						res.setRetMsg("删除组织估算库单个节点对象信息成功");
					}else{
						res.setRetMsg("删除组织估算库单个节点对象信息失败");
					}
					
					return res;
				}else{
					res.setRetMsg("该节点存在子节点，不能删除");
					res.setFailFlag(true);
					return res;
				}				
				
			}
			
			// Unlike most branches, this one does not return, so it falls through to the final
			// return; outFlag is "1" on success and "0" otherwise.
			if(actionName.equals("creatNewBaseline")) {
				String outFlag="";	
				if(dao.creatNewBaseline(dbm))
				{
					outFlag="1";
				}else{
					outFlag="0";
				}
				
				map.put("outFlag", outFlag);
				
				res.setData(map);
				
			}
			
			if(actionName.equals("baselineChangeXML")) {
				List xmlLst=new ArrayList();
				long systemid=Long.parseLong(map.get("subSystemId").toString());
				// One XML result is built per phase row returned for the subsystem, in the order
				// the DAO returns them, so an empty query yields an empty xmlString list.
				List baselineList=dao.queryPhaseIdDistinct(dbm,systemid);
				BaselineChangeXML xmlTool=new BaselineChangeXML();
				if(!baselineList.isEmpty()&&baselineList.size()>0){
					for(int i=0;i<baselineList.size();i++){
						AssessPhaseItem assessPhaseItem=(AssessPhaseItem)baselineList.get(i);
						xmlLst.add(xmlTool.organizeBaselineGraph(this.dbm, assessPhaseItem, systemid));
					}
				}
				map.put("xmlString", xmlLst);				
				res.setData(map);				
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			res.setRetMsg(e.getMessage());

			res.setFailFlag(true);

			return res;
		}
		
		return res;

	} 
	
	//获取组织估算库树
	private HashMap getAssessTree(HashMap map){
		try{			
			ArrayList AssessTree=dao.getAssessTree(-1,-1);
			AssessTreeXML tree=new AssessTreeXML();
			// Newlines, tabs and carriage returns are stripped so the XML travels as a single
			// line. Every occurrence of the text "UTF-8" is then rewritten to "gb2312", including
			// any inside node data, not only in the declaration.
			String xmlStr=tree.getXMLData(AssessTree);
			xmlStr=xmlStr.replaceAll("\n", "");
			xmlStr=xmlStr.replaceAll("\t", "");
			xmlStr=xmlStr.replaceAll("\r", "");
			xmlStr=xmlStr.replaceAll("UTF-8", "gb2312");
			map.put("xmlStr", xmlStr);
			return map;			
		}catch (Exception e) {
			e.printStackTrace();	
			// The cause is rethrown with its message kept, so service reports the same message
			// with the fail flag set.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	/**
	 * Same as the unversioned overload except that the DAO is asked for the tree of the given
	 * version.
	 */
	private HashMap getAssessTree(HashMap map,long assessVer){
		try{
			ArrayList AssessTree=dao.getAssessTree(assessVer,-1);
			AssessTreeXML tree=new AssessTreeXML();
			String xmlStr=tree.getXMLData(AssessTree);
			xmlStr=xmlStr.replaceAll("\n", "");
			xmlStr=xmlStr.replaceAll("\t", "");
			xmlStr=xmlStr.replaceAll("\r", "");
			xmlStr=xmlStr.replaceAll("UTF-8", "gb2312");
			map.put("xmlStr", xmlStr);
			return map;			
		}catch (Exception e) {
			e.printStackTrace();	
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	//获取功能点估算库的信息
	private HashMap getAssessInfo(HashMap map){		
		long id=Long.parseLong(map.get("id").toString());
		try{
			AssessModule am=new AssessModule();			
			am=dao.getAssessModuleById(id);
			// The array is read by position, with index 0 for the high level, 1 for the medium
			// level and 2 for the low level, and any of them may be null.
			AssessItem[] ai=dao.getAssessItemById(id);
			am.setHighItem(ai[0]);
			am.setMedItem(ai[1]);
			am.setLowItem(ai[2]);
			
			// A level that exists gets the phase items stored under its own id, plus its three
			// resource values in the same high, medium, low order. A missing level gets the phase
			// list looked up by method alone, so the form still shows a row for each phase.
			if(ai[0]!=null){
				am.setHighPhaseItems(dao.getAssessPhaseItemById(
						ai[0].getId(),am.getMethodId()));
				ResourceMod[] rm=dao.getResourceModById(ai[0].getId());
				am.getHighItem().setHighRes(rm[0]);
				am.getHighItem().setMedRes(rm[1]);
				am.getHighItem().setLowRes(rm[2]);
			}else{
				am.setHighPhaseItems(dao.getAssessPhaseItem(am.getMethodId()));
			}
			
			if(ai[1]!=null){
				am.setMedPhaseItems(dao.getAssessPhaseItemById(
						ai[1].getId(),am.getMethodId()));
				ResourceMod[] rm=dao.getResourceModById(ai[1].getId());
				am.getMedItem().setHighRes(rm[0]);
				am.getMedItem().setMedRes(rm[1]);
				am.getMedItem().setLowRes(rm[2]);
			}else{
				am.setMedPhaseItems(dao.getAssessPhaseItem(am.getMethodId()));
			}
			
			if(ai[2]!=null){
				am.setLowPhaseItems(dao.getAssessPhaseItemById(
						ai[2].getId(),am.getMethodId()));
				ResourceMod[] rm=dao.getResourceModById(ai[2].getId());
				am.getLowItem().setHighRes(rm[0]);
				am.getLowItem().setMedRes(rm[1]);
				am.getLowItem().setLowRes(rm[2]);
			}else{
				am.setLowPhaseItems(dao.getAssessPhaseItem(am.getMethodId()));
			}
			
			map.put("theForm", am);
			return map;
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}	
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	
	//新建或修改更新功能点估算库的信息
	private ArrayList saveAssessInfo(HashMap map) throws Exception{
		AssessModule am=(AssessModule)map.get("theForm");
		UIDGenerator uid=new UIDGenerator(); 
		ArrayList sqls = new ArrayList(0);
		String sql="";
		sql="UPDATE cfg_assessmodule  SET customermature = '"
			+escapeSql(am.getCustomerMature())+"',"
			+" engineerlevel = '"
			+escapeSql(am.getEngineerLevel())+"',"
			+" otheraccording = '"
			+escapeSql(am.getOtherAccording())+"'"
			+" WHERE subsystemid = "+am.getId()+"";	
		sqls.add(sql);
		
		// A new level needs its own levelitemid, which the three resource rows and every phase row
		// reference.
		if(am.getHighItem().isNew()){
			long levelItemId=uid.getNewID(dbm,"LEVELITEMID");
			//处理项目等级(levelid)
			//01 处理项目阶段信息
			//02 处理资源信息
			sql="INSERT INTO cfg_assessitem  (levelitemid, levelid, levelremark, subsystemid, assessver)" 
				+" VALUES ("+levelItemId
				+", 0, '"+escapeSql(am.getHighItem().getLevelRemark())
				+"', "+am.getId()
				+", "+am.getAssessVer()+" )";
			sqls.add(sql);
			
			// Three ids are requested together, and the rows use the returned value and the two
			// below it; for example, a return of 100 gives 100 for 高工, 99 for 助理 and 98 for 见习,
			// with resourceid 0, 1 and 2.
			long tempid=uid.getNewID(dbm,"ENGMODID",3);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+tempid
				+", '高工', "+am.getHighItem().getHighRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 0 )";
			sqls.add(sql);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+(tempid-1)
				+", '助理', "+am.getHighItem().getMedRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 1 )";
			sqls.add(sql);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+(tempid-2)
				+", '见习', "+am.getHighItem().getLowRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 2 )";
			sqls.add(sql);
			
			// One block is reserved per phase item, and the loop counts down from the returned
			// value; for example, four phase items and a return of 50 give ids 50, 49, 48 and 47.
			tempid=uid.getNewID(dbm,"ASSESSTEMPLATEID",am.getHighPhaseItems().size());
			for(AssessPhaseItem api:(List<AssessPhaseItem>)am.getHighPhaseItems()){
				sql="INSERT INTO cfg_assessphaseitem (assesstemplateid, phaseid, methodid, levelitemid, assessver, VALUE )"
					+" VALUES ("+(tempid)
					+", "+api.getPhaseId()
					+", "+am.getMethodId()
					+", "+levelItemId
					+", "+am.getAssessVer()
					+", "+api.getValue()+")";
				sqls.add(sql);
				tempid--;
			}
		}else{
			// An existing level keeps its ids, so only the remark and the three resource values
			// are rewritten, each by the id loaded with the form.
			sql=" UPDATE cfg_assessitem SET levelremark = '"
				+escapeSql(am.getHighItem().getLevelRemark())
				+"' WHERE levelitemid = "+am.getHighItem().getId();
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getHighItem().getHighRes().getValue()
				+" WHERE engmodid = "+am.getHighItem().getHighRes().getId()+" ";
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getHighItem().getMedRes().getValue()
				+" WHERE engmodid = "+am.getHighItem().getMedRes().getId()+" ";
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getHighItem().getLowRes().getValue()
				+" WHERE engmodid = "+am.getHighItem().getLowRes().getId()+" ";
			sqls.add(sql);
			
			for(AssessPhaseItem api:(List<AssessPhaseItem>)am.getHighPhaseItems()){
				// A phase added since the last load is inserted under the level's existing id with
				// a single new id, while a loaded phase only has its value updated.
				if(api.isNew()){
					long tempid=uid.getNewID(dbm,"ASSESSTEMPLATEID");
					sql="INSERT INTO cfg_assessphaseitem (assesstemplateid, phaseid, methodid, levelitemid, assessver, VALUE )"
						+" VALUES ("+(tempid)
						+", "+api.getPhaseId()
						+", "+am.getMethodId()
						+", "+am.getHighItem().getId()
						+", "+am.getAssessVer()
						+", "+api.getValue()+")";
					sqls.add(sql);
				}else{
					sql="UPDATE cfg_assessphaseitem SET VALUE = "
						+api.getValue()+" WHERE assesstemplateid = "+api.getId()+"";
					sqls.add(sql);
				}
			}
		}
		
		// Same steps as the high level, with levelid 1 and the medium item's own resource and
		// phase lists.
		if(am.getMedItem().isNew()){
			long levelItemId=uid.getNewID(dbm,"LEVELITEMID");
			//处理项目等级(levelid)
			//01 处理项目阶段信息
			//02 处理资源信息
			sql="INSERT INTO cfg_assessitem  (levelitemid, levelid, levelremark, subsystemid, assessver)" 
				+" VALUES ("+levelItemId
				+", 1, '"+escapeSql(am.getMedItem().getLevelRemark())
				+"', "+am.getId()
				+", "+am.getAssessVer()+" )";
			sqls.add(sql);
			
			long tempid=uid.getNewID(dbm,"ENGMODID",3);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+tempid
				+", '高工', "+am.getMedItem().getHighRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 0 )";
			sqls.add(sql);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+(tempid-1)
				+", '助理', "+am.getMedItem().getMedRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 1 )";
			sqls.add(sql);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+(tempid-2)
				+", '见习', "+am.getMedItem().getLowRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 2 )";
			sqls.add(sql);
			
			// Reserved by the size of the medium list, so a medium list of a different length from
			// the high list still gets exactly one id per row.
			tempid=uid.getNewID(dbm,"ASSESSTEMPLATEID",am.getMedPhaseItems().size());
			for(AssessPhaseItem api:(List<AssessPhaseItem>)am.getMedPhaseItems()){
				sql="INSERT INTO cfg_assessphaseitem (assesstemplateid, phaseid, methodid, levelitemid, assessver, VALUE )"
					+" VALUES ("+(tempid)
					+", "+api.getPhaseId()
					+", "+am.getMethodId()
					+", "+levelItemId
					+", "+am.getAssessVer()
					+", "+api.getValue()+")";
				sqls.add(sql);
				tempid--;
			}
		}else{
			// Updates use the medium item's loaded ids; its resources and phase rows are not
			// shared with the other levels.
			sql=" UPDATE cfg_assessitem SET levelremark = '"
				+escapeSql(am.getMedItem().getLevelRemark())
				+"' WHERE levelitemid = "+am.getMedItem().getId();
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getMedItem().getHighRes().getValue()
				+" WHERE engmodid = "+am.getMedItem().getHighRes().getId()+" ";
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getMedItem().getMedRes().getValue()
				+" WHERE engmodid = "+am.getMedItem().getMedRes().getId()+" ";
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getMedItem().getLowRes().getValue()
				+" WHERE engmodid = "+am.getMedItem().getLowRes().getId()+" ";
			sqls.add(sql);
			
			for(AssessPhaseItem api:(List<AssessPhaseItem>)am.getMedPhaseItems()){
				if(api.isNew()){
					long tempid=uid.getNewID(dbm,"ASSESSTEMPLATEID");
					sql="INSERT INTO cfg_assessphaseitem (assesstemplateid, phaseid, methodid, levelitemid, assessver, VALUE )"
						+" VALUES ("+(tempid)
						+", "+api.getPhaseId()
						+", "+am.getMethodId()
						+", "+am.getMedItem().getId()
						+", "+am.getAssessVer()
						+", "+api.getValue()+")";
					sqls.add(sql);
				}else{
					sql="UPDATE cfg_assessphaseitem SET VALUE = "
						+api.getValue()+" WHERE assesstemplateid = "+api.getId()+"";
					sqls.add(sql);
				}
			}
		}
		
		// Same steps again for the low level, with levelid 2.
		if(am.getLowItem().isNew()){
			long levelItemId=uid.getNewID(dbm,"LEVELITEMID");
			//处理项目等级(levelid)
			//01 处理项目阶段信息
			//02 处理资源信息
			sql="INSERT INTO cfg_assessitem  (levelitemid, levelid, levelremark, subsystemid, assessver)" 
				+" VALUES ("+levelItemId
				+", 2, '"+escapeSql(am.getLowItem().getLevelRemark())
				+"', "+am.getId()
				+", "+am.getAssessVer()+" )";
			sqls.add(sql);
			
			long tempid=uid.getNewID(dbm,"ENGMODID",3);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+tempid
				+", '高工', "+am.getLowItem().getHighRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 0 )";
			sqls.add(sql);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+(tempid-1)
				+", '助理', "+am.getLowItem().getMedRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 1 )";
			sqls.add(sql);
			sql="INSERT INTO cfg_resourcemod (engmodid, resourcename, VALUE, levelitemid, assessver, resourceid )"
				+" VALUES ("+(tempid-2)
				+", '见习', "+am.getLowItem().getLowRes().getValue()
				+", "+levelItemId
				+", "+am.getAssessVer()+", 2 )";
			sqls.add(sql);
			
			// Counts down one id per low phase item, as in the other two levels.
			tempid=uid.getNewID(dbm,"ASSESSTEMPLATEID",am.getLowPhaseItems().size());
			for(AssessPhaseItem api:(List<AssessPhaseItem>)am.getLowPhaseItems()){
				sql="INSERT INTO cfg_assessphaseitem (assesstemplateid, phaseid, methodid, levelitemid, assessver, VALUE )"
					+" VALUES ("+(tempid)
					+", "+api.getPhaseId()
					+", "+am.getMethodId()
					+", "+levelItemId
					+", "+am.getAssessVer()
					+", "+api.getValue()+")";
				sqls.add(sql);
				tempid--;
			}
		}else{
			sql=" UPDATE cfg_assessitem SET levelremark = '"
				+escapeSql(am.getLowItem().getLevelRemark())
				+"' WHERE levelitemid = "+am.getLowItem().getId();
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getLowItem().getHighRes().getValue()
				+" WHERE engmodid = "+am.getLowItem().getHighRes().getId()+" ";
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getLowItem().getMedRes().getValue()
				+" WHERE engmodid = "+am.getLowItem().getMedRes().getId()+" ";
			sqls.add(sql);
			
			sql=" UPDATE cfg_resourcemod SET VALUE = "
				+am.getLowItem().getLowRes().getValue()
				+" WHERE engmodid = "+am.getLowItem().getLowRes().getId()+" ";
			sqls.add(sql);
			
			// New low-level phases are linked to the low item's existing id.
			for(AssessPhaseItem api:(List<AssessPhaseItem>)am.getLowPhaseItems()){
				if(api.isNew()){
					long tempid=uid.getNewID(dbm,"ASSESSTEMPLATEID");
					sql="INSERT INTO cfg_assessphaseitem (assesstemplateid, phaseid, methodid, levelitemid, assessver, VALUE )"
						+" VALUES ("+(tempid)
						+", "+api.getPhaseId()
						+", "+am.getMethodId()
						+", "+am.getLowItem().getId()
						+", "+am.getAssessVer()
						+", "+api.getValue()+")";
					sqls.add(sql);
				}else{
					sql="UPDATE cfg_assessphaseitem SET VALUE = "
						+api.getValue()+" WHERE assesstemplateid = "+api.getId()+"";
					sqls.add(sql);
				}
			}
		}
		// Nothing is run here; the caller passes the list to dao.save, which runs the statements.
		return sqls;
	}
}
