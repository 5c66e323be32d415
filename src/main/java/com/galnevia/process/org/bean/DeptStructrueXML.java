/*
 * Builds the XML text for a department tree from a list of department levels and a list of
 * departments. getXMLData loads a template document from XMLData, appends one NodeType per level
 * under NodeTypes and one RowData per department under TableData, then adds a ContextMenus block
 * defining menus CM1 and CM2. Each row's CMenu child names one of those menu ids, so the two must
 * stay in step. The finished document is returned as a string.
 */
package com.galnevia.process.org.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.process.org.vo.DeptLevelVO;
import com.galnevia.web.utils.XMLData;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class DeptStructrueXML {
	private static ILogger log = LoggerManager.getInstance().create(
	DeptStructrueXML.class.getName());
	
	/**
	 * 当修改树时获取数据
	 * @return
	 */
	public String getXMLData(List levelList,List deptList)throws Exception{
	
		XMLUtils xmlUtil=new XMLUtils();
		
		XMLData xmlData=new XMLData();
		
		try{
			// The template's root must already hold NodeTypes and TableData children, because the
			// loops below append to them rather than create them.
			Document doc = xmlUtil.createDocument(xmlData.getDeptStructrue());

			Element root = xmlUtil.getRootElement(doc);
			
			/**
			 * 以下部分为xml添加结点类型
			 */

			Element NodeTypes=xmlUtil.getChild(root, "NodeTypes");
			DeptLevelVO deptLevelVO=null;
			Element nodeType=null;
			Element Level=null;
			
			//循环去节点等级
			for (int i = 0; i < levelList.size(); i++) {
				deptLevelVO=(DeptLevelVO)levelList.get(i);
				
				nodeType=xmlUtil.createElement("NodeType");
			
				xmlUtil.setAttribute(nodeType, "id", deptLevelVO.getDeptID());
				
				Level=xmlUtil.createElement("Level");
				xmlUtil.setText(Level, deptLevelVO.getDeptLevel());
				xmlUtil.addContent(nodeType, Level);
				xmlUtil.addContent(NodeTypes, nodeType);
			}
			
			/**
			 * 以下部分为xml添加数据
			 */	

			Element TableData = xmlUtil.getChild(root, "TableData");
			
			Element RowData = null;
			
			Element NodeData = null;
			
						
			Element name=null;
			DeptInfoVO deptInfoVO=null;
			Element CMenu=null;
			for (int i = 0; i < deptList.size(); i++) {
				deptInfoVO=(DeptInfoVO)deptList.get(i);
				RowData=xmlUtil.createElement("RowData");
				
				name=xmlUtil.createElement("name");
				xmlUtil.setText(name, deptInfoVO.getDepartmentName());
				
				xmlUtil.addContent(RowData, name);
				
				NodeData=xmlUtil.createElement("NodeData");
				xmlUtil.setAttribute(NodeData, "nodeid", String.valueOf(deptInfoVO.getDepartmentID()));
				// nodetypeid is filled from the superior department's ID, not from a level entry.
				xmlUtil.setAttribute(NodeData, "nodetypeid", String.valueOf(deptInfoVO.getSuperiorDepartmentID()));
				
				// A read flag of exactly 1 marks the node disabled and gives it menu CM2; any
				// other value leaves it enabled with CM1, and both cases use image 14.
				if(deptInfoVO.getIsRead()==1){
					xmlUtil.setAttribute(NodeData, "disable", "1");
					xmlUtil.setAttribute(NodeData, "image", "14");
					
					xmlUtil.addContent(RowData, NodeData);
					CMenu=xmlUtil.createElement("CMenu");
					xmlUtil.setText(CMenu,"CM2");
					xmlUtil.addContent(RowData, CMenu);
				}else{
					xmlUtil.setAttribute(NodeData, "image", "14");
					xmlUtil.addContent(RowData, NodeData);
					CMenu=xmlUtil.createElement("CMenu");
					xmlUtil.setText(CMenu,"CM1");
					xmlUtil.addContent(RowData, CMenu);
				}
				
			
			
				xmlUtil.addContent(TableData, RowData);
			}

			Element Menu=xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(Menu, "item", "MenuItem0");
			Element Menu1=xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(Menu1, "item", "MenuItem1");
			Element Menu2=xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(Menu2, "item", "MenuItem3");
			Element Menu3=xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(Menu3, "item", "MenuItem4");
			Element ContextMenu=xmlUtil.createElement("ContextMenu");
			xmlUtil.setAttribute(ContextMenu, "id", "CM1");
			
			// CM1 receives four menu items, while CM2 below gets none, so rows pointing at CM2
			// reference an empty menu.
			xmlUtil.addContent(ContextMenu, Menu);
			xmlUtil.addContent(ContextMenu, Menu1);
			xmlUtil.addContent(ContextMenu, Menu2);
			xmlUtil.addContent(ContextMenu, Menu3);
			
			Element ContextMenu1=xmlUtil.createElement("ContextMenu");
			xmlUtil.setAttribute(ContextMenu1, "id", "CM2");
			
			Element ContextMenus=xmlUtil.createElement("ContextMenus");
			xmlUtil.addContent(ContextMenus, ContextMenu);
			xmlUtil.addContent(ContextMenus, ContextMenu1);
			
			Element DefaultCM=xmlUtil.createElement("DefaultCM");
			xmlUtil.setText(DefaultCM,"CM1");
			xmlUtil.setText(DefaultCM,"CM2");
			xmlUtil.addContent(ContextMenus, DefaultCM);
			
			
			// ContextMenus is attached to the root only after all rows have been added to
			// TableData.
			xmlUtil.addContent(root, ContextMenus);
		return xmlUtil.getString(doc, true);
		
		}
		catch(Exception ex)
		{
			// Only the message is logged and rethrown; the new Exception has no cause, so callers
			// lose the original type and stack trace.
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
	
		}
	}
}
