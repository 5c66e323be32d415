/*
 * Builds a tree-table XML string that sets a project's planned communication records beside the
 * executed records tied to each plan, for meetings (action "getCompareMeetCommunicate") or report
 * files (action "getCompareReportCommunicate"). service reads projectID and loads two lists
 * through CompareCommunicateMeetDAO, passing flag 0 for the list treated as planned and 1 for the
 * executed list. It then appends a catch-all planned row and hands both lists to
 * buildCompareCommunicateListXML. That method parses the skeleton from getBaseXML, and a fill
 * method adds nodes for each planned row followed by its matching executed rows. The result goes
 * back under the key "xmlStr"; any failure sets the fail flag and message instead.
 */
package com.galnevia.process.wbs.communicate;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.communicate.dao.CompareCommunicateMeetDAO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class CompareCommunicateService extends AbstractService{
	private static ILogger log = LoggerManager.getInstance().create(CompareCommunicateService.class.getName());
	/**
	 * Dispatches on the action name. A missing "projectID" key (NullPointerException from
	 * toString) or a non-numeric one (NumberFormatException) is caught by the generic catch and
	 * reported through the fail flag, as is the RuntimeException rethrown by
	 * buildCompareCommunicateListXML.
	 */
	public CommandResponse service(Command command) throws CommandException{
		CommandRequest req = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String action = req.getActionName();
		HashMap map = req.getData();		
		try {
			if (action.equals("getCompareMeetCommunicate")){
				int projectID = Integer.parseInt(map.get("projectID").toString());
				CompareCommunicateMeetDAO dao = new CompareCommunicateMeetDAO(dbm);
				// The DAO must return a modifiable list, because the catch-all row is added to it;
				// an unmodifiable list would throw on add and fail the request through the generic
				// catch.
				List metList = dao.getCompareMeetCommunicateList(projectID,0);
				// catch-all planned row with id "0" for records not tied to a plan
				Hashtable ht = new Hashtable();
				// Every key that buildMeetNode reads is filled, so this row builds like a loaded
				// one; MEETCOMMID "0" is the value executed rows carrying RELATECOMMID "0" match
				// in fillMeetDoc.
				ht.put("MEETNAME","例外沟通记录");
				ht.put("MEETCONTENT","");
				ht.put("MEETORG","");
				ht.put("MEETHOST","");
				ht.put("MEETDATE","");
				ht.put("MEETCOMMID","0");
				// TYPE "0" becomes Level 0 and context menu CM0 in the built node.
				ht.put("TYPE","0");
				ht.put("RELATECOMMID","");
				ht.put("PROJECTID","");
				ht.put("ATTENDANT","");
				ht.put("ATTENDANTPERSON","");
				ht.put("ABSENT","");
				// Appended after the loaded rows, so this group is always the last one in the
				// tree.
				metList.add(ht);
				// Only a second reference to the same list, not a copy.
				List planedList = metList;
				List executedList = dao.getCompareMeetCommunicateList(projectID,1);
				// Type 1 selects the meeting columns in getBaseXML and fillMeetDoc.
				String xml = buildCompareCommunicateListXML(planedList, executedList,1);
				HashMap result = new HashMap();
				result.put("xmlStr",xml);
				response.setData(result);
			}else if(action.equals("getCompareReportCommunicate")){
				int projectID = Integer.parseInt(map.get("projectID").toString());
				CompareCommunicateMeetDAO dao = new CompareCommunicateMeetDAO(dbm);
				// Same flow as the meeting branch, using the report keys that buildRecordNode
				// reads.
				List planedList = dao.getCompareReportCommunicateList(projectID,0);
				// catch-all planned row with id "0" for records not tied to a plan
				Hashtable ht = new Hashtable();
				ht.put("FILENAME","例外沟通记录");
				ht.put("FILECONTENT","");
				ht.put("SUPPLYCORP","");
				ht.put("RESPONSEPERSON","");
				ht.put("SUPPLYDATE","");
				// Executed rows whose RELATEREPORTCOMMID is "0" are placed under this row by
				// fillRecordDoc.
				ht.put("REPORTCOMMID","0");
				ht.put("TYPE","0");
				ht.put("RELATEREPORTCOMMID","");
				ht.put("PROJECTID","");
				ht.put("RECEIVECORP","");
				ht.put("RECEIVEPERSON","");
				ht.put("REMARK","");
				planedList.add(ht);
				List executedList = dao.getCompareReportCommunicateList(projectID,1);
				// Type 2 selects the file columns in getBaseXML and fillRecordDoc.
				String xml = buildCompareCommunicateListXML(planedList, executedList,2);
				HashMap result = new HashMap();
				result.put("xmlStr",xml);
				response.setData(result);
			}else{
				log.error("无效的动作名称["+action+"]");
				response.setRetMsg("无效的动作名称["+action+"]");
				response.setFailFlag(true);
			}
		}catch(SQLException e){
			log.error("CompareCommunicateService [message]"+e.getMessage()+" [String]"+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}catch(Exception e){
			log.error("CompareCommunicateService [message]"+e.getMessage()+" [String]"+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

	/**
	 * Any type other than 1 or 2 is only logged, and the skeleton is returned with no rows and no
	 * type-specific title columns.
	 */
	private String buildCompareCommunicateListXML(List planed, List executed,int type){
		Document doc = null;
		XMLUtils xmlUtil =  new XMLUtils();
		try {
			// Exceptions while filling are logged and rethrown, so the caller sets the fail
			// flag instead of returning a partly filled document.
			doc = xmlUtil.createDocument(this.getBaseXML(type));
			Element root = xmlUtil.getRootElement(doc);
			if (type == 1){
				this.fillMeetDoc(planed,executed,root);
			}else if(type == 2){
				this.fillRecordDoc(planed,executed,root);
			}else{
				log.error("[NO THE TYPE "+type+" COMMUNICATE]");
			}

		}catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e.getMessage(),e);
		}
		return xmlUtil.getString(doc,true);
	}
	/**
	 * Emits each planned row and, directly after it, every executed row whose RELATECOMMID equals
	 * that row's MEETCOMMID. For example, planned ids 5 then 0 with executed relate ids 5, 0 and 7
	 * give the order: plan 5, exec 5, plan 0, exec 0. The row with relate id 7 is never emitted,
	 * and a planned id that appears twice emits its executed rows twice. The scan costs planned ×
	 * executed comparisons.
	 */
	private void fillMeetDoc(List planed,List executed,Element root){
		for (int i=0;i<planed.size();i++){
			Hashtable ht = (Hashtable)planed.get(i);
			buildMeetNode(root, ht);
			String meetCommId = (String)ht.get("MEETCOMMID");
			for(int j=0;j<executed.size();j++){
				Hashtable tmpHt = (Hashtable)executed.get(j);
				String relateCommId = (String)tmpHt.get("RELATECOMMID");
				// RELATECOMMID must be non-null on every executed row; a null throws here and
				// fails the whole request.
				if (relateCommId.equals(meetCommId)){
					buildMeetNode(root, tmpHt);
				}
			}
		}
	}
	/**
	 * Same grouping as fillMeetDoc, matching RELATEREPORTCOMMID against REPORTCOMMID.
	 */
	private void fillRecordDoc(List planed,List executed,Element root){
		for (int i=0;i<planed.size();i++){
			Hashtable ht = (Hashtable)planed.get(i);
			buildRecordNode(root, ht);
			String reportCommId = (String)ht.get("REPORTCOMMID");
			for(int j=0;j<executed.size();j++){
				Hashtable tmpHt = (Hashtable)executed.get(j);
				String relateCommId = (String)tmpHt.get("RELATEREPORTCOMMID");
				// RELATEREPORTCOMMID must be non-null on every executed row, or this call throws.
				if (relateCommId.equals(reportCommId)){
					buildRecordNode(root, tmpHt);
				}
			}
		}
	}
	/**
	 * Adds one NodeType and one RowData for a report row. The NodeType id and both NodeData
	 * attributes are REPORTCOMMID, so every row gets its own node type, with Level set to TYPE.
	 * The cell colid values must equal the col ids that getBaseXML writes for type 2.
	 */
	private void buildRecordNode(Element root,Hashtable ht){
		String fileName = (String)ht.get("FILENAME");
		String fileContent = (String)ht.get("FILECONTENT");
		String supplyCorp = (String)ht.get("SUPPLYCORP");
		String responsePerson = (String)ht.get("RESPONSEPERSON");
		String supplyDate = (String)ht.get("SUPPLYDATE");
		String reportCommId = (String)ht.get("REPORTCOMMID");
		String type = (String)ht.get("TYPE");
		String relateReportCommId = (String)ht.get("RELATEREPORTCOMMID");
		String projectId = (String)ht.get("PROJECTID");
		String receiveCorp = (String)ht.get("RECEIVECORP");
		String receivePerson = (String)ht.get("RECEIVEPERSON");
		String remark = (String)ht.get("REMARK");
		// getChild relies on the empty NodeTypes and TableData elements that getBaseXML puts
		// directly under the root.
		root.getChild("NodeTypes").addContent(new Element("NodeType").setAttribute(new Attribute("id",reportCommId))
				.addContent(new Element("Level").addContent(type)));
		root.getChild("TableData").addContent(new Element("RowData").addContent(new Element("name").addContent(fileName))
				.addContent(new Element("CMenu").addContent("CM"+type))
				.addContent(new Element("NodeData")
						.setAttribute(new Attribute("nodeid", reportCommId))
						.setAttribute(new Attribute("nodetypeid", reportCommId)))
				.addContent(new Element("CellData")
						.addContent(new Element("Cell").addContent(fileName).setAttribute("colid","filename"))
						.addContent(new Element("Cell").addContent(fileContent).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","filecontent"))
						.addContent(new Element("Cell").addContent(supplyCorp).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","supplycorp"))
						.addContent(new Element("Cell").addContent(responsePerson).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","responseperson"))
						.addContent(new Element("Cell").addContent(supplyDate).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","supplydate"))
						.addContent(new Element("Cell").addContent(receiveCorp).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","receivecorp"))
						.addContent(new Element("Cell").addContent(receivePerson).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","receiveperson"))
						.addContent(new Element("Cell").addContent(remark).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","remark")))
				);	
	}
	
	/**
	 * Meeting counterpart of buildRecordNode: MEETCOMMID serves as node id and node type id, TYPE
	 * as Level and menu suffix, and the colids match the type 1 columns of getBaseXML.
	 */
	private void buildMeetNode(Element root,Hashtable ht){
		
		String meetName = (String)ht.get("MEETNAME");
		String meetContent = (String)ht.get("MEETCONTENT");
		String meetOrg = (String)ht.get("MEETORG");
		String meetHost = (String)ht.get("MEETHOST");
		String meetDate = (String)ht.get("MEETDATE");
		String meetCommId = (String)ht.get("MEETCOMMID");
		String type = (String)ht.get("TYPE");
		String relateCommId = (String)ht.get("RELATECOMMID");
		String projectId = (String)ht.get("PROJECTID");
		String attendant = (String)ht.get("ATTENDANT");
		String attendantPerson = (String)ht.get("ATTENDANTPERSON");
		String absent = (String)ht.get("ABSENT");
		root.getChild("NodeTypes").addContent(new Element("NodeType").setAttribute(new Attribute("id",meetCommId))
				.addContent(new Element("Level").addContent(type)));
		root.getChild("TableData").addContent(new Element("RowData").addContent(new Element("name").addContent(meetName))
				.addContent(new Element("CMenu").addContent("CM"+type))
				.addContent(new Element("NodeData")
						.setAttribute(new Attribute("nodeid", meetCommId))
						.setAttribute(new Attribute("nodetypeid", meetCommId)))
						.addContent(new Element("CellData")
								.addContent(new Element("Cell").addContent(meetName).setAttribute("colid","meetname"))
								.addContent(new Element("Cell").addContent(meetContent).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","meetcontent"))
								.addContent(new Element("Cell").addContent(meetOrg).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","meetorg"))
								.addContent(new Element("Cell").addContent(meetHost).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","meethost"))
								.addContent(new Element("Cell").addContent(meetDate).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","meetdate"))
								.addContent(new Element("Cell").addContent(attendant).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","attendant"))
								.addContent(new Element("Cell").addContent(attendantPerson).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","attendantperson"))
								.addContent(new Element("Cell").addContent(absent).setAttribute("bgcolor", "lightSteelBlue").setAttribute("colid","absent")))
					);	
	}
	
	/**
	 * Returns the empty TreeTable skeleton that the build methods fill. The name column goes in
	 * TreeCol and the rest in TableCol, and the colid values in the builders must match these col
	 * ids.
	 */
	public String getBaseXML(int type){
		StringBuffer sb = new StringBuffer();
		// The declared GB2312 encoding is part of the text that xmlUtil.createDocument parses.
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		sb.append("<Title>");
		if (type == 1){
			sb.append("<TreeCol><col id=\"meetname\" width=\"80\">会议名称</col></TreeCol>");
			sb.append("<TableCol><col id=\"meetcontent\" width=\"120\">会议内容</col>");
			sb.append("<col id=\"meetorg\" width=\"80\">会议组织方</col><col id=\"meethost\" width=\"80\">召集人</col><col id=\"meetdate\" width=\"80\">会议时间</col>");
			sb.append("<col id=\"attendant\" width=\"80\">参会方</col><col id=\"attendantperson\" width=\"80\">参会人员</col><col id=\"absent\" width=\"80\">缺席人员</col></TableCol>");
		}else if(type == 2){
			sb.append("<TreeCol><col id=\"filename\" width=\"80\">文件名称</col></TreeCol>");
			sb.append("<TableCol><col id=\"filecontent\" width=\"120\">文件内容</col>");
			sb.append("<col id=\"supplycorp\" width=\"80\">提交方</col><col id=\"responseperson\" width=\"80\">提交负责人</col><col id=\"supplydate\" width=\"80\">提交时间</col>");
			sb.append("<col id=\"receivecorp\" width=\"80\">接受方</col><col id=\"receiveperson\" width=\"80\">接受负责人</col><col id=\"remark\" width=\"80\">备注</col></TableCol>");
		}
		// This empty TableCol is written for every type, after any type-specific columns.
		sb.append("<TableCol>");
		sb.append("</TableCol>");
		sb.append("</Title>");
		// Left empty here; buildMeetNode and buildRecordNode append one child to each of these per
		// row.
		sb.append("<NodeTypes>");
		sb.append("</NodeTypes>");
		sb.append("<TableData>");
		sb.append("</TableData>");
		// MenuItem0 and MenuItem1 are bound to context menus CM0 and CM1, which rows select
		// through their CMenu value "CM"+TYPE.
		sb.append("<Menus><MenuItem id=\"MenuItem0\">查看沟通计划</MenuItem><MenuItem id=\"MenuItem1\">查看沟通记录</MenuItem></Menus>");
		sb.append("<ContextMenus><ContextMenu id=\"CM0\"><Menu item=\"MenuItem0\" /></ContextMenu>");
		sb.append("<ContextMenu id=\"CM1\"><Menu item=\"MenuItem1\" /></ContextMenu>");
		sb.append("</ContextMenus>");
		sb.append("</TreeTable>");
		return sb.toString();
	}
}
