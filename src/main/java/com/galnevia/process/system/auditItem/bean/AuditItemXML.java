/*
 * Builds the XML for an audit item tree table using XMLUtils over a JDOM document. It starts from
 * a fixed skeleton of columns and menus, then adds one NodeType per level, one RowData per item
 * and three context menus. Each item's level comes from its sequencekey length in 4-character
 * steps. That level picks the column that shows the item's name and the context menu attached to
 * its row. Each row's nodeid, supitemid-sequencekey, is the same key the service returns after an
 * update or insert.
 */
package com.galnevia.process.system.auditItem.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.auditItem.vo.AuditItemVO;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>Desciption: 得到审计项XML格式 </p>
 */
public class AuditItemXML {
    private static ILogger log = LoggerManager.getInstance().create(AuditItemXML.class.getName());

	/**
	 * Returns the skeleton with empty NodeTypes and TableData elements. getXMLData parses it and
	 * fills those two elements, or returns it untouched when there are no top-level items. The
	 * Menus ids MenuItem0 to MenuItem3 are the ones the context menus refer to.
	 */
	private  String getHeadXML(){
		StringBuffer headXML = new StringBuffer();
		headXML.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		headXML.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" selectmode=\"3\">");
		headXML.append("<Title>");
		headXML.append("<TreeCol>");
		headXML.append("<col id=\"ID\" width=\"50\">编号</col>");
		headXML.append("</TreeCol>");
		headXML.append("<TableCol>");
	    headXML.append("<col id=\"field\" width=\"30\">域</col>");
		headXML.append("<col id=\"checkItem\" width=\"90\">检查项</col>");
		headXML.append("<col id=\"description\" width=\"900\">审计步骤</col>");
		headXML.append("</TableCol>");
		headXML.append("</Title>");
		headXML.append("<Menus>");
		headXML.append("<MenuItem id=\"MenuItem0\">新建域</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem1\">新建检查项</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem2\">新建审计步骤</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem3\">删除</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem4\"></MenuItem>");
		headXML.append("</Menus>");
		headXML.append("<NodeTypes>");
		headXML.append("</NodeTypes>");
		headXML.append("<TableData>");
		headXML.append("</TableData>");
		headXML.append("</TreeTable>");
		return headXML.toString();
	}

    /**
     * desc   :  得到审计项树的XML字符串
     * @param maxLever 最大树层数
     * @param familyCategoryList 树的元数据
     * @param topFamilyCategoryList 顶层树的节点
     * @return XML字符串
     * @throws Exception
     */
    public String getXMLData(int maxLever,List familyCategoryList ,List topFamilyCategoryList)throws Exception {
		XMLUtils xmlUtils = new XMLUtils();
		// Only the top-level list is checked, so with no top-level items the bare skeleton is
		// returned even if the full list has rows. A null list throws here, before the logging
		// try.
		if(topFamilyCategoryList.isEmpty()) return getHeadXML();
    	try{
		// Any exception from here on is logged and then rethrown to the caller.
		Document doc = xmlUtils.createDocument(getHeadXML());
	    Element root = xmlUtils.getRootElement(doc);
	    //节点层级
	    Element nodeTypes =xmlUtils.getChild(root,"NodeTypes");
	    // The bound is inclusive, so maxLever 2 gives NodeTypes with ids and levels 0, 1 and 2.
	    for(int i=0;i<=maxLever;i++){
	    	Element eNodeType = xmlUtils.createElement("NodeType");
	    	xmlUtils.setAttribute(eNodeType, "id", String.valueOf(i));
	    	Element eLever = xmlUtils.createElement("Level");
	    	xmlUtils.setText(eLever,String.valueOf(i));
	    	xmlUtils.addContent(eNodeType, eLever);
	    	xmlUtils.addContent(nodeTypes, eNodeType);
    	}
	    //审计项数据
	    Element tableData =xmlUtils.getChild(root,"TableData");
	    // Each item becomes one RowData, in list order. A null sequencekey throws, which fails the
	    // whole call.
	    for (int i = 0; i < familyCategoryList.size(); i++) {
	    	AuditItemVO auditItemVO = (AuditItemVO)familyCategoryList.get(i);
	    	String sequencekey = auditItemVO.getSequencekey();

	    	//rowDatas
	    	Element rowData = xmlUtils.createElement("RowData");
	    	Element eName = xmlUtils.createElement("name");
	    	// The row name shows the description, while itemname goes into one of the three cells
	    	// below.
	    	xmlUtils.setText(eName,auditItemVO.getDescription());
	    	xmlUtils.addContent(rowData, eName);
	    	//	NodeData
	    	Element eNodeDate = xmlUtils.createElement("NodeData");
	    	xmlUtils.setAttribute(eNodeDate, "nodeid",auditItemVO.getSupitemid()+"-"+sequencekey);
	    	// 每层的sequencekey占4位
	    	xmlUtils.setAttribute(eNodeDate, "nodetypeid",String.valueOf((sequencekey.length()/4)-1));
	    	xmlUtils.addContent(rowData, eNodeDate);
	    	//CellData
	    	Element eCellData = xmlUtils.createElement("CellData");
		    //cell
	    	Element eField = xmlUtils.createElement("cell");
	    	// At most one of the three cells gets itemname, chosen by level: 0 fills field, 1
	    	// fills checkItem and 2 fills description. Any other level leaves all three empty.
	    	if(((sequencekey.length()/4)-1)==0)xmlUtils.setText(eField,auditItemVO.getItemname());
	    	else xmlUtils.setText(eField,"");
	    	xmlUtils.setAttribute(eField, "colid","field");
	    	xmlUtils.addContent(eCellData,eField);
	    	Element eCheckItem = xmlUtils.createElement("cell");
	    	if(((sequencekey.length()/4)-1)==1)xmlUtils.setText(eCheckItem,auditItemVO.getItemname());
	    	else xmlUtils.setText(eCheckItem,"");
	    	xmlUtils.setAttribute(eCheckItem, "colid","checkItem");
	    	xmlUtils.addContent(eCellData,eCheckItem);

	    	Element eDescription = xmlUtils.createElement("cell");
	    	if(((sequencekey.length()/4)-1)==2)xmlUtils.setText(eDescription,auditItemVO.getItemname());
	    	else xmlUtils.setText(eDescription,"");
	    	xmlUtils.setAttribute(eDescription, "colid","description");
	    	xmlUtils.addContent(eCellData,eDescription);
	    		xmlUtils.addContent(rowData,eCellData);
	    	Element eCMenu = xmlUtils.createElement("CMenu");
	    	//域
	    	if(sequencekey.length()==4){
	    		xmlUtils.setText(eCMenu,"CM1");
	    	}
	    	//检查项
	    	else if(sequencekey.length()==8){
	    		xmlUtils.setText(eCMenu,"CM2");
	    	}
	    	//审计步骤
	    	else if(sequencekey.length()==12){
	    		xmlUtils.setText(eCMenu,"CM3");
	    	}
	    	xmlUtils.addContent(rowData,eCMenu);
	    		xmlUtils.addContent(tableData, rowData);
	    }
	    // Each ContextMenu lists menu ids from the skeleton. CM1 offers MenuItem0, MenuItem1 and
	    // MenuItem3, CM2 offers MenuItem0, MenuItem2 and MenuItem3, and CM3 offers MenuItem0 and
	    // MenuItem3.
	    Element cm1 = xmlUtils.createElement("Menu");
	    xmlUtils.setAttribute(cm1, "item","MenuItem0");
	    Element cm2 = xmlUtils.createElement("Menu");
	    xmlUtils.setAttribute(cm2, "item","MenuItem1");
	    Element cm4 = xmlUtils.createElement("Menu");
	    xmlUtils.setAttribute(cm4, "item","MenuItem3");
	    Element contextMenu1 = xmlUtils.createElement("ContextMenu");
	    xmlUtils.setAttribute(contextMenu1,"id","CM1");
	    xmlUtils.addContent(contextMenu1, cm1);
	    xmlUtils.addContent(contextMenu1, cm2);
	    xmlUtils.addContent(contextMenu1, cm4);

	    // New elements are created instead of reusing cm1 and cm4 because a JDOM Element can have
	    // only one parent, and adding an already attached element throws.
	    cm1 = xmlUtils.createElement("Menu");
	    xmlUtils.setAttribute(cm1, "item","MenuItem0");
	    Element cm3 = xmlUtils.createElement("Menu");
	    xmlUtils.setAttribute(cm3, "item","MenuItem2");
	    cm4 = xmlUtils.createElement("Menu");
	    xmlUtils.setAttribute(cm4, "item","MenuItem3");
	    Element contextMenu2 = xmlUtils.createElement("ContextMenu");
	    xmlUtils.setAttribute(contextMenu2,"id","CM2");
	    xmlUtils.addContent(contextMenu2, cm1);
	    xmlUtils.addContent(contextMenu2, cm3);
	    xmlUtils.addContent(contextMenu2, cm4);

	    cm1 = xmlUtils.createElement("Menu");
	    xmlUtils.setAttribute(cm1, "item","MenuItem0");
	    cm4 = xmlUtils.createElement("Menu");
	    xmlUtils.setAttribute(cm4, "item","MenuItem3");
	    Element contextMenu3 = xmlUtils.createElement("ContextMenu");
	    xmlUtils.setAttribute(contextMenu3,"id","CM3");
	    xmlUtils.addContent(contextMenu3, cm1);
	    xmlUtils.addContent(contextMenu3, cm4);

	    Element contextMenus = xmlUtils.createElement("ContextMenus");
	    xmlUtils.addContent(contextMenus,contextMenu1);
	    xmlUtils.addContent(contextMenus,contextMenu2);
	    xmlUtils.addContent(contextMenus,contextMenu3);
	    Element defaultCM = xmlUtils.createElement("DefaultCM");
	    // CM1 is the same menu given to rows with a 4-character sequencekey.
	    xmlUtils.setText(defaultCM,"CM1");
	    xmlUtils.addContent(contextMenus,defaultCM);
	    // ContextMenus is appended after the skeleton's existing children, so it follows TableData
	    // in the output.
	    xmlUtils.addContent(root,contextMenus);
	    return xmlUtils.getString(doc, true);
    	} catch(Exception e){
    		log.info("getXMLData Erroe :exception is :" + e);
    		throw e;
    	}
    }
}
