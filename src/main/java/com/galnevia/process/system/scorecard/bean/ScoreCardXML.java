/*
 * Builds the XML strings that a tree-table view consumes for scorecard groups and for a single
 * scorecard. Two private methods return fixed templates: a declaration, title columns, menu items,
 * and empty NodeTypes and TableData elements. Each public method parses a template, fills
 * NodeTypes and TableData with RowData elements taken from value-object lists, appends
 * ContextMenus, and serializes the result. getXMLData and getXMLDataProject group a flat list into
 * header rows and item rows by paraId, while getCardXML lists one card's items under a top row.
 * The class keeps no state between calls, and every call starts from a freshly parsed template.
 */
package com.galnevia.process.system.scorecard.bean;

import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Has no fields, so one instance can serve any number of calls, and calls do not affect each
 * other.
 */
public class ScoreCardXML {
	/**
	 * Template for getXMLData and getXMLDataProject: one tree column, one description column of
	 * width 600, six menu items, and placeholders that are filled only after parsing.
	 */
	private String getDeptStructrue() {
		StringBuffer structureXMLString = new StringBuffer();
		structureXMLString.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		structureXMLString.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		structureXMLString.append("<Title>");
		structureXMLString.append("<TreeCol>");
		structureXMLString.append("<col id=\"processname\" width=\"100\">分组/平衡计分卡</col>");
		structureXMLString.append("</TreeCol>");
		structureXMLString.append("<TableCol>");
		structureXMLString.append("<col id=\"description\" width=\"600\">描述</col>");
		structureXMLString.append("</TableCol>");
		structureXMLString.append("</Title>");
		structureXMLString.append("<Menus>");
		// The labels read new group, new scorecard, delete and view/modify. Menu elements built
		// later refer to these by id, so changing an id here breaks those references.
		structureXMLString.append("<MenuItem id=\"MenuItem0\">新建分组</MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem1\">新建计分卡</MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem2\">删除</MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem3\">查看/修改</MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem4\"></MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
		structureXMLString.append("</Menus>");
		// Left empty. The public methods find NodeTypes and TableData by name with getChild, so
		// both must stay direct children of TreeTable.
		structureXMLString.append("<NodeTypes>");
		structureXMLString.append("</NodeTypes>");
		structureXMLString.append("<TableData>");
		
		structureXMLString.append("</TableData>");
		structureXMLString.append("</TreeTable>");
		return(structureXMLString.toString());
	}
	
	/**
	 * Same layout as getDeptStructrue, but with a 200-wide scorecard tree column and menus
	 * labelled new, delete and view/modify. Only getCardXML parses it.
	 */
	private String getCardStructrue() {
		StringBuffer structureXMLString = new StringBuffer();
		structureXMLString.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		structureXMLString.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		structureXMLString.append("<Title>");
		structureXMLString.append("<TreeCol>");
		structureXMLString.append("<col id=\"processname\" width=\"200\">计分卡</col>");
		structureXMLString.append("</TreeCol>");
		structureXMLString.append("<TableCol>");
		structureXMLString.append("<col id=\"description\" width=\"600\">描述</col>");
		structureXMLString.append("</TableCol>");
		structureXMLString.append("</Title>");
		structureXMLString.append("<Menus>");
		structureXMLString.append("<MenuItem id=\"MenuItem0\">新建</MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem1\">删除</MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem2\">查看/修改</MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem3\"></MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem4\"></MenuItem>");
		structureXMLString.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
		structureXMLString.append("</Menus>");
		structureXMLString.append("<NodeTypes>");
		structureXMLString.append("</NodeTypes>");
		structureXMLString.append("<TableData>");
		
		structureXMLString.append("</TableData>");
		structureXMLString.append("</TreeTable>");
		return(structureXMLString.toString());
	}
	
	/**
	 * count is the number of groups. For each group in turn, orglist must hold one header record
	 * followed by its item records with the same paraId. Example: A(para 5), B(para 5, item 7),
	 * C(para 5, item 8), D(para 6) with count 2 give rows 5-top, 5-7, 5-8 and 6-top. A supplies
	 * only its paraName and description, never its item name. If count exceeds the number of
	 * groups, orglist.get reads past the end and throws.
	 */
	public String getXMLData(int count, List orglist) throws Exception {
		StringReader structureXMLString = new StringReader(this.getDeptStructrue());
		SAXBuilder db = new SAXBuilder();
		// Parses the template into a JDOM tree so that elements can be found by name and appended
		// to. A parse failure reaches the caller through the throws clause.
		Document doc = db.build(structureXMLString);
		Element rootNode = doc.getRootElement();
		//定义图标标签类型

		Element nodetypes=rootNode.getChild("NodeTypes");
		// Declares two node types, 0 and 1, each with Level text equal to its id. Group rows below
		// use nodetypeid 0 and item rows use 1.
		for(int k=0;k<2;k++){
			Element root1 = new Element("NodeType");
			root1.setAttribute("id",String.valueOf(k));
			Element root1Children = new Element("Level");
			root1Children.setText(String.valueOf(k));
			root1.addContent(root1Children);
			nodetypes.addContent(root1);
		}
		
		Element rootChild = rootNode.getChild("TableData");
		// p is the read cursor into orglist and advances separately from i, because one group
		// consumes its header plus any number of item records.
		int p = 0;
		for(int i=0;i<count;i++) {
			ScoreCardVO scoreCardVO = (ScoreCardVO)orglist.get(p++);
			// temp keeps the header's paraId so that the inner loop can tell where this group's
			// item records end.
			int temp = scoreCardVO.getParaId();
			Element rowData=new Element("RowData");	
			Element rowDataChildren=new Element("name");	
			rowDataChildren.setText(scoreCardVO.getParaName());
			
			Element nodeData = new Element("NodeData");
			
			// A group row id is paraId followed by -top, so para 5 gives 5-top. Item rows below
			// use paraId-scoreItemId, such as 5-7.
			String nodeid = String.valueOf(scoreCardVO.getParaId())+"-"+"top";
			nodeData.setAttribute("nodeid",nodeid);
			//设定type必须填写，从0-n
			nodeData.setAttribute("nodetypeid","0");
			nodeData.setAttribute("image","11");
			//强制更改该结点的右键菜单,对应的context menu的ID
			Element CMenu = new Element("CMenu");
			// Points the group row at the ContextMenu with id CM1 built after the loop, which
			// lists new scorecard, delete and view/modify.
			CMenu.setText("CM1");
			
			Element celldata = new Element("CellData");
			
			Element cellchild = new Element("Cell");
			cellchild.setAttribute("colid","description");
			cellchild.setText(scoreCardVO.getDescription());
			celldata.addContent(cellchild);
			
			rowData.addContent(celldata);
			
			rowData.addContent(CMenu);
			rowData.addContent(rowDataChildren);
			
			rowData.addContent(nodeData);
			rootChild.addContent(rowData);		
			// When the header was the last record, this test fails and the group gets no item
			// rows.
			if (p <= orglist.size()-1) {
				scoreCardVO = (ScoreCardVO)orglist.get(p);		
				// Consumes consecutive records whose paraId equals temp. The first record with a
				// different paraId stays unread at p and becomes the next iteration's header.
				while(scoreCardVO.getParaId() == temp && p <= orglist.size()-1) { 
					//子结点
					rowData=new Element("RowData");	
					rowDataChildren=new Element("name");	
					rowDataChildren.setText(scoreCardVO.getItemName());
					
					nodeData = new Element("NodeData");
					
					// An item id joins the shared paraId and the item's scoreItemId, so para 5 and
					// item 7 give 5-7.
					nodeid = String.valueOf(scoreCardVO.getParaId())+"-"+String.valueOf(scoreCardVO.getScoreItemId());
					nodeData.setAttribute("nodeid",nodeid);
					//设定type必须填写，从0-n
					nodeData.setAttribute("nodetypeid","1");
					nodeData.setAttribute("image","39");
					//强制更改该结点的右键菜单,对应的context menu的ID
					CMenu = new Element("CMenu");
					// CM2 is the item menu, which offers only delete and view/modify.
					CMenu.setText("CM2");
					
					celldata = new Element("CellData");
					
					cellchild = new Element("Cell");
					cellchild.setAttribute("colid","description");
					cellchild.setText(scoreCardVO.getDescription());
					celldata.addContent(cellchild);
					
					rowData.addContent(celldata);
					
					rowData.addContent(rowDataChildren);
					rowData.addContent(nodeData);
					
					rowData.addContent(CMenu);
					
					rootChild.addContent(rowData);
					p++;
					// Reads the next record only if one exists. Otherwise break leaves the loop
					// before get can run past the end of the list.
					if (p <= orglist.size()-1) {
						scoreCardVO = (ScoreCardVO)orglist.get(p);						
					} else {
					  break;	
					}
				}
				
			}
		}
		// Built after all rows, so ContextMenus follows TableData under the root.
		Element contextmenus=new Element("ContextMenus");
		
		//---------CM1---------
		
		Element contextmenu = new Element("ContextMenu");
		
		// Every menu entry needs its own Menu element because a JDOM element can have only one
		// parent. That is why menu4 and menu5 repeat the items of menu2 and menu3 instead of
		// reusing those elements.
		Element menu0 = new Element("Menu");
		Element menu1 = new Element("Menu");
		Element menu2 = new Element("Menu");
		Element menu3 = new Element("Menu");
		Element menu4 = new Element("Menu");
		Element menu5 = new Element("Menu");
		Element defaultmenu = new Element("DefaultCM");
		
		contextmenu.setAttribute("id","CM1");
		menu0.setAttribute("item","MenuItem0");
		menu1.setAttribute("item","MenuItem1");
		menu2.setAttribute("item","MenuItem2");
		menu3.setAttribute("item","MenuItem3");
		menu4.setAttribute("item","MenuItem2");
		menu5.setAttribute("item","MenuItem3");
		defaultmenu.setText("CM1");
		// CM1 receives the entries for MenuItem1, MenuItem2 and MenuItem3, which are new
		// scorecard, delete and view/modify.
		contextmenu.addContent(menu1);
		contextmenu.addContent(menu2);
		contextmenu.addContent(menu3);
		
		//---------CM1---------
		
		//---------CM2---------
		
		Element contextmenu1 = new Element("ContextMenu");
		// CM2 receives the entries for MenuItem2 and MenuItem3.
		contextmenu1.setAttribute("id","CM2");

		contextmenu1.addContent(menu4);
		contextmenu1.addContent(menu5);
		contextmenus.addContent(contextmenu1);
		//---------CM2---------
		
		contextmenus.addContent(contextmenu);

		
		// ContextMenus ends up holding CM2, then CM1, then DefaultCM, whose text names CM1.
		contextmenus.addContent(defaultmenu);
		rootNode.addContent(contextmenus);
		// Serializes the whole filled document, including the template parts that were parsed
		// unchanged.
		XMLOutputter outputter=new XMLOutputter();
		
		return(outputter.outputString(doc));
	}	

	/**
	 * Repeats getXMLData step by step, so it gives the same output for the same arguments and has
	 * the same preconditions on count and on grouping in orglist. A layout change made in one
	 * method does not reach the other.
	 */
	public String getXMLDataProject(int count, List orglist) throws Exception {
		StringReader structureXMLString = new StringReader(this.getDeptStructrue());
		SAXBuilder db = new SAXBuilder();
		Document doc = db.build(structureXMLString);
		Element rootNode = doc.getRootElement();
		//定义图标标签类型

		Element nodetypes=rootNode.getChild("NodeTypes");
		for(int k=0;k<2;k++){
			Element root1 = new Element("NodeType");
			root1.setAttribute("id",String.valueOf(k));
			Element root1Children = new Element("Level");
			root1Children.setText(String.valueOf(k));
			root1.addContent(root1Children);
			nodetypes.addContent(root1);
		}
		
		Element rootChild = rootNode.getChild("TableData");
		int p = 0;
		for(int i=0;i<count;i++) {
			// Takes this group's header record and moves the cursor past it.
			ScoreCardVO scoreCardVO = (ScoreCardVO)orglist.get(p++);
			int temp = scoreCardVO.getParaId();
			Element rowData=new Element("RowData");	
			Element rowDataChildren=new Element("name");	
			rowDataChildren.setText(scoreCardVO.getParaName());
			
			Element nodeData = new Element("NodeData");
			
			String nodeid = String.valueOf(scoreCardVO.getParaId())+"-"+"top";
			nodeData.setAttribute("nodeid",nodeid);
			//设定type必须填写，从0-n
			nodeData.setAttribute("nodetypeid","0");
			nodeData.setAttribute("image","11");
			//强制更改该结点的右键菜单,对应的context menu的ID
			Element CMenu = new Element("CMenu");
			CMenu.setText("CM1");
			
			Element celldata = new Element("CellData");
			
			Element cellchild = new Element("Cell");
			cellchild.setAttribute("colid","description");
			cellchild.setText(scoreCardVO.getDescription());
			celldata.addContent(cellchild);
			
			rowData.addContent(celldata);
			
			rowData.addContent(CMenu);
			rowData.addContent(rowDataChildren);
			
			rowData.addContent(nodeData);
			rootChild.addContent(rowData);		
			if (p <= orglist.size()-1) {
				scoreCardVO = (ScoreCardVO)orglist.get(p);		
				// Stops at the first record whose paraId differs from the header's, so records of
				// one group must be adjacent in orglist.
				while(scoreCardVO.getParaId() == temp && p <= orglist.size()-1) { 
					//子结点
					rowData=new Element("RowData");	
					rowDataChildren=new Element("name");	
					rowDataChildren.setText(scoreCardVO.getItemName());
					
					nodeData = new Element("NodeData");
					
					nodeid = String.valueOf(scoreCardVO.getParaId())+"-"+String.valueOf(scoreCardVO.getScoreItemId());
					nodeData.setAttribute("nodeid",nodeid);
					//设定type必须填写，从0-n
					nodeData.setAttribute("nodetypeid","1");
					nodeData.setAttribute("image","39");
					//强制更改该结点的右键菜单,对应的context menu的ID
					CMenu = new Element("CMenu");
					CMenu.setText("CM2");
					
					celldata = new Element("CellData");
					
					cellchild = new Element("Cell");
					cellchild.setAttribute("colid","description");
					cellchild.setText(scoreCardVO.getDescription());
					celldata.addContent(cellchild);
					
					rowData.addContent(celldata);
					
					rowData.addContent(rowDataChildren);
					rowData.addContent(nodeData);
					
					rowData.addContent(CMenu);
					
					rootChild.addContent(rowData);
					p++;
					if (p <= orglist.size()-1) {
						scoreCardVO = (ScoreCardVO)orglist.get(p);						
					} else {
					  break;	
					}
				}
				
			}
		}
		Element contextmenus=new Element("ContextMenus");
		
		//---------CM1---------
		
		Element contextmenu = new Element("ContextMenu");
		
		Element menu0 = new Element("Menu");
		Element menu1 = new Element("Menu");
		Element menu2 = new Element("Menu");
		Element menu3 = new Element("Menu");
		Element menu4 = new Element("Menu");
		Element menu5 = new Element("Menu");
		Element defaultmenu = new Element("DefaultCM");
		
		contextmenu.setAttribute("id","CM1");
		menu0.setAttribute("item","MenuItem0");
		menu1.setAttribute("item","MenuItem1");
		menu2.setAttribute("item","MenuItem2");
		menu3.setAttribute("item","MenuItem3");
		// menu4 and menu5 are fresh elements carrying the same item ids as menu2 and menu3, for
		// the same single-parent reason as in getXMLData.
		menu4.setAttribute("item","MenuItem2");
		menu5.setAttribute("item","MenuItem3");
		defaultmenu.setText("CM1");
		contextmenu.addContent(menu1);
		contextmenu.addContent(menu2);
		contextmenu.addContent(menu3);
		
		//---------CM1---------
		
		//---------CM2---------
		
		Element contextmenu1 = new Element("ContextMenu");
		contextmenu1.setAttribute("id","CM2");

		contextmenu1.addContent(menu4);
		contextmenu1.addContent(menu5);
		contextmenus.addContent(contextmenu1);
		//---------CM2---------
		
		contextmenus.addContent(contextmenu);

		
		contextmenus.addContent(defaultmenu);
		rootNode.addContent(contextmenus);
		XMLOutputter outputter=new XMLOutputter();
		
		// Returns the serialized tree in the same element order as getXMLData.
		return(outputter.outputString(doc));
	}		
	
	/**
	 * levels supplies the node types. The first element of scoreItems becomes the card's top row,
	 * and every later element becomes its own row in list order, without any paraId grouping.
	 * Exceptions inside the try are printed and then replaced by an empty return value.
	 */
	public String getCardXML(List levels, List scoreItems) throws Exception {
		XMLUtils xmlUtils = new XMLUtils();
		try {
			Document xmldoc = xmlUtils.createDocument(this.getCardStructrue());
			Element root = xmlUtils.getRootElement(xmldoc);
			LeverVO leverVO = null;
			Element nodetypes = xmlUtils.getChild(root, "NodeTypes");
			// Adds one NodeType per level, with id from getId and Level text from getLever. List
			// order is kept, and duplicate ids are not checked.
			for (int i=0;i<levels.size();i++) {
			  leverVO = (LeverVO)levels.get(i);	
			  Element nodetype = xmlUtils.createElement("NodeType");	
			  xmlUtils.setAttribute(nodetype, "id", String.valueOf(leverVO.getId()));
			  
			  Element levelelement = xmlUtils.createElement("Level");
			  xmlUtils.setText(levelelement, String.valueOf(leverVO.getLever()));
			  xmlUtils.addContent(nodetype, levelelement);
			  
			  xmlUtils.addContent(nodetypes, nodetype);
			}
			
			ScoreCardVO scoreCardVO = null;
			Element tableDataElement = xmlUtils.getChild(root, "TableData");
			// With an empty scoreItems list, TableData stays empty but the context menus are still
			// added.
			if (scoreItems.size() > 0) {
			//当前计分卡结点	
			  scoreCardVO = (ScoreCardVO)scoreItems.get(0);	
			  
			  // The top row uses the first item's name, description, group and item ids.
			  Element rowDataElement = xmlUtils.createElement("RowData");
			  Element rowDataChild = xmlUtils.createElement("name");
			  xmlUtils.setText(rowDataChild, scoreCardVO.getItemName());
			  xmlUtils.addContent(rowDataElement, rowDataChild);
			  
			  Element nodeDataElement = xmlUtils.createElement("NodeData");
			  // Top row id: for group 3 and item 7 it is 3-7-top. Later rows drop the -top suffix,
			  // for example 3-8.
			  xmlUtils.setAttribute(nodeDataElement, "nodeid", new StringBuilder()
			  									.append(scoreCardVO.getGroupId())
			  									.append("-")
			  									.append(scoreCardVO.getScoreItemId())
			  									.append("-")
			  									.append("top")
			  									.toString());
			  // nodetypeid comes from the item's parent score item id rather than from a fixed 0
			  // or 1 as in getXMLData.
			  xmlUtils.setAttribute(nodeDataElement, "nodetypeid", String.valueOf(scoreCardVO.getParentScoreItemId()));
			  xmlUtils.setAttribute(nodeDataElement, "image", "39");
			  xmlUtils.addContent(rowDataElement, nodeDataElement);
			  			  
			  Element cellDataElement = xmlUtils.createElement("CellData");
			  // This element is named lowercase cell, unlike the Cell element written by
			  // getXMLData.
			  Element cellElement = xmlUtils.createElement("cell");
			  xmlUtils.setText(cellElement, scoreCardVO.getDescriptionOfCard());
			  xmlUtils.setAttribute(cellElement, "colid", "description");
			  xmlUtils.addContent(cellDataElement, cellElement);
			  xmlUtils.addContent(rowDataElement, cellDataElement);
			  
			  // the context menu goes on the card's top row
			  Element CMenu = xmlUtils.createElement("CMenu");
			  xmlUtils.setText(CMenu, "CM1");
			  xmlUtils.addContent(rowDataElement, CMenu);
			  xmlUtils.addContent(tableDataElement, rowDataElement);
			  //子计分卡	
			  for (int j=1;j<scoreItems.size();j++) {
				// Each remaining item becomes a row with image 02, a groupId-scoreItemId id and no
				// CMenu element.
				scoreCardVO = (ScoreCardVO)scoreItems.get(j); 
			    Element childRowElement = xmlUtils.createElement("RowData");
			    rowDataChild = xmlUtils.createElement("name");
			    xmlUtils.setText(rowDataChild, scoreCardVO.getItemName());
			    xmlUtils.addContent(childRowElement, rowDataChild);
			    
			    nodeDataElement = xmlUtils.createElement("NodeData");
			    xmlUtils.setAttribute(nodeDataElement, "nodeid", new StringBuilder()
			  			.append(scoreCardVO.getGroupId())
			  			.append("-")
			  			.append(scoreCardVO.getScoreItemId())
			  			.toString());
			    xmlUtils.setAttribute(nodeDataElement, "nodetypeid", String.valueOf(scoreCardVO.getParentScoreItemId()));
			    xmlUtils.setAttribute(nodeDataElement, "image", "02");
			    xmlUtils.addContent(childRowElement, nodeDataElement);
			    
			    cellDataElement = xmlUtils.createElement("CellData");
			    cellElement = xmlUtils.createElement("cell");
			    xmlUtils.setText(cellElement, scoreCardVO.getDescriptionOfCard());
			    xmlUtils.setAttribute(cellElement, "colid", "description");
			    xmlUtils.addContent(cellDataElement, cellElement);
			    xmlUtils.addContent(childRowElement, cellDataElement);
			    
			    
			    
			    xmlUtils.addContent(tableDataElement, childRowElement);
			    
			    
			  }
			}
			
			
			
			// CM1 lists MenuItem0 to MenuItem2, which the card template labels new, delete and
			// view/modify. It is the only ContextMenu, and DefaultCM names it.
			Element menu0 = xmlUtils.createElement("Menu");
			xmlUtils.setAttribute(menu0, "item", "MenuItem0");
			Element menu1 = xmlUtils.createElement("Menu");
			Element menu2 = xmlUtils.createElement("Menu");
			xmlUtils.setAttribute(menu1, "item", "MenuItem1");
			xmlUtils.setAttribute(menu2, "item", "MenuItem2");		
			
			Element contextmenu = xmlUtils.createElement("ContextMenu");
			xmlUtils.setAttribute(contextmenu, "id", "CM1");
			xmlUtils.addContent(contextmenu, menu0);
			xmlUtils.addContent(contextmenu, menu1);
			xmlUtils.addContent(contextmenu, menu2);
			
			Element contextmenus = xmlUtils.createElement("ContextMenus");
			xmlUtils.addContent(contextmenus, contextmenu);
			Element defaultMenu = xmlUtils.createElement("DefaultCM");
			xmlUtils.setText(defaultMenu, "CM1");
			xmlUtils.addContent(contextmenus, defaultMenu);
			xmlUtils.addContent(root, contextmenus);
			
			
			// Returning inside the try means the empty string below is reached only after an
			// exception was caught.
			return xmlUtils.getString(xmldoc, true);
		} catch(Exception e) {
			// An exception inside the try is printed and not rethrown. Only one raised while
			// constructing XMLUtils, before the try, reaches the caller.
			e.printStackTrace();
		}
		// Callers receive this empty string when building the card failed.
		return "";
	}	
}
