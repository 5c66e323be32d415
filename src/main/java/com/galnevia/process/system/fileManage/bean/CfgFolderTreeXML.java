/*
 * Builds the XML for a tree table of folders from a list of folder records. getDeptStructrue
 * supplies a fixed skeleton with column titles, a context menu and empty NodeTypes and TableData
 * sections. getXMLData then fills those two sections from the same list in two passes and
 * serializes the document. Each row's NodeData carries the folder id as both nodeid and
 * nodetypeid, which links it to the NodeType entry made for that same folder in the first pass.
 */
package com.galnevia.process.system.fileManage.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;

import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public class CfgFolderTreeXML {
	
	/**
	 * Shared by all instances; errors from getXMLData are written here before being rethrown.
	 */
	private static ILogger log = LoggerManager.getInstance().create(FolderTreeXML.class.getName());
	
	/**
	 * 根据列表生成树形表结构的XML
	 */
	public String getXMLData(ArrayList list) throws Exception {
		
		XMLUtils xu = new XMLUtils();
		try
		{
			// The skeleton must already contain NodeTypes and TableData under the root, because
			// both are looked up by name below rather than created.
			Document doc = xu.createDocument(getDeptStructrue());
	        Element root = xu.getRootElement(doc);  // <TreeTable>
	        
	        Element NodeTypes = xu.getChild(root, "NodeTypes");   // <NodeTypes>
	        
	        FloderInfoVO objFloderInfo = null;
	        // First pass: one NodeType per folder, keyed by folder id and carrying its depth.
	        for(int i = 0 ; i < list.size() ; i++)
	        {
	        	objFloderInfo = (FloderInfoVO)list.get(i);
	        	Element NodeType = xu.createElement("NodeType");    // <NodeType>
		        xu.setAttribute(NodeType,  "id",  String.valueOf(objFloderInfo.getFoldeID()));
		        
		        Element nodeTitle = xu.createElement("Level");            // <Level>
		        // Depth is the sequence key length in 4-character steps, minus 2; for example a
		        // 12-character key gives 12 / 4 - 2 = 1, and an 8-character key gives 0.
		        xu.setText(nodeTitle,  String.valueOf((objFloderInfo.getSequencekey().length() / 4) - 2)  );
		        xu.addContent(NodeType, nodeTitle);
		        xu.addContent(NodeTypes, NodeType); 
	        }
	        
	        Element tableData = xu.getChild(root, "TableData");   // <TableData>
	        // Second pass over the same list in the same order, so each row matches the NodeType
	        // made for it above.
	        for(int i = 0 ; i < list.size() ; i++)
	        {
	        	objFloderInfo = (FloderInfoVO)list.get(i);
	        	
	        	Element rowData = xu.createElement("RowData"); // <RowData>
		        
		        Element name = xu.createElement("name");   // <name>
		        xu.setText(name, objFloderInfo.getFoldename());
		        xu.addContent(rowData, name);
		        
		        // <NodeData>
		        Element nodeData = xu.createElement("NodeData");
		        xu.setAttribute(nodeData,  "nodeid",  String.valueOf(objFloderInfo.getFoldeID()));
		        // nodetypeid reuses the folder id so that each row points at the NodeType with the
		        // matching id attribute.
		        xu.setAttribute(nodeData,  "nodetypeid", String.valueOf(objFloderInfo.getFoldeID()));
		        xu.setAttribute(nodeData, "image", "09");
		        xu.addContent(rowData, nodeData);
		        
		        // <CellData>
		        Element CellData = xu.createElement("CellData");
		        String ismantory = "";
		        // Only a flag value of 1 fills the ismantory cell; any other value leaves the cell
		        // with empty text.
		        if(objFloderInfo.getIsmantory()==1){
		        	ismantory = "不可裁剪";
		        }
		        
		        Element Cell1 = xu.createElement("Cell");   // <Cell>
		        xu.setText(Cell1,objFloderInfo.getFoldename());
		        // The colid values must match the col ids declared in getDeptStructrue ("folder"
		        // and "ismantory") so each cell lands in its column.
		        xu.setAttribute(Cell1,  "colid",  "folder");
		        xu.addContent(CellData, Cell1);
		        
		        Element Cell2 = xu.createElement("Cell");         // <Cell>
		        xu.setText(Cell2, ismantory);
		        xu.setAttribute(Cell2,  "colid",  "ismantory");
		        xu.addContent(CellData, Cell2);
		        
		        xu.addContent(rowData, CellData);
	        	
		        xu.addContent(tableData, rowData);
	        }
	        
	        String returnxml = xu.getString(doc,  true);
	        
	        return returnxml;
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			// Only the message is kept in the new exception; the original cause is not attached.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 生成树形表的结构
	 */
	public String getDeptStructrue() {
		// The string declares GB2312 encoding, so whatever later parses or writes it must agree
		// with that declaration.
		StringBuffer result = new StringBuffer();
		result.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		result.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"400\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
		result.append("<Title>");
		result.append("<TreeCol>");
		// This column and the ismantory column are the two targets of the cell colid attributes
		// written by getXMLData.
		result.append("<col id=\"folder\" width=\"400\">分组/属性</col>");
		result.append("</TreeCol>");
		result.append("<TableCol>");
		result.append("<col id=\"ismantory\" width=\"200\">选项</col>");
		result.append("</TableCol>");
		result.append("</Title>");
		result.append("<Menus>");
		result.append("<MenuItem id=\"MenuItem0\">新建文件夹</MenuItem>");
		result.append("<MenuItem id=\"MenuItem1\">新建文件</MenuItem>");
		result.append("<MenuItem id=\"MenuItem2\">删除文件夹</MenuItem>");
		result.append("</Menus>");
		// Left empty here on purpose; getXMLData fills NodeTypes and TableData per folder.
		result.append("<NodeTypes>");
		result.append("</NodeTypes>");
		result.append("<TableData>");
		result.append("</TableData>");
		result.append("</TreeTable>");
		return result.toString();
	}
}
