/*
 * Builds department-structure tree-table XML from the skeleton returned by
 * XMLData.getDeptStructure. Each entry of levelList becomes a NodeType, and each DeptInfoVO in
 * deptList becomes a RowData with the department name and NodeData. Unlike DeptStructrueXML, no
 * context menus are added. Errors are logged and rethrown as a plain Exception carrying only the
 * message.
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

/**
 * 封装部门树 
 */
public class DeptStructureXML {
	private static ILogger log = LoggerManager.getInstance().create(
	DeptStructureXML.class.getName());
	
	/**
	 * 当修改树时获取数据
	 * @return
	 */
	public String getXMLData(List levelList,List deptList)throws Exception{
	
		XMLUtils xmlUtil=new XMLUtils();
		
		XMLData xmlData=new XMLData();
		
		try{
			Document doc = xmlUtil.createDocument(xmlData.getDeptStructure());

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
			for (int i = 0; i < deptList.size(); i++) {
				deptInfoVO=(DeptInfoVO)deptList.get(i);
				RowData=xmlUtil.createElement("RowData");
				
				name=xmlUtil.createElement("name");
				xmlUtil.setText(name, deptInfoVO.getDepartmentName());
				
				xmlUtil.addContent(RowData, name);
				
				NodeData=xmlUtil.createElement("NodeData");
				xmlUtil.setAttribute(NodeData, "nodeid", String.valueOf(deptInfoVO.getDepartmentID()));
				// nodetypeid is the superior department ID, so a row is tied to a NodeType only
				// when that ID equals some getDeptID value in levelList.
				xmlUtil.setAttribute(NodeData, "nodetypeid", String.valueOf(deptInfoVO.getSuperiorDepartmentID()));
				
				// Only isRead equal to 1 adds disable, and image 14 is set in both branches.
				if(deptInfoVO.getIsRead()==1){
					xmlUtil.setAttribute(NodeData, "disable", "1");
					xmlUtil.setAttribute(NodeData, "image", "14");
					
					xmlUtil.addContent(RowData, NodeData);
					
				}else{
					xmlUtil.setAttribute(NodeData, "image", "14");
					xmlUtil.addContent(RowData, NodeData);
				}
				xmlUtil.addContent(TableData, RowData);
			}

	
			
		return xmlUtil.getString(doc, true);
		
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage());
			// The rethrown Exception keeps only the message, not the cause or the stack trace.
			throw new Exception(ex.getMessage());
	
		}
	}
}
