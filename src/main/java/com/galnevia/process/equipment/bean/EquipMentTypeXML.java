/*
 * Builds the XML text for an equipment-type tree table. getDeptStructrue returns a fixed skeleton:
 * a title column, two menu items, and empty NodeTypes and TableData sections. getXMLData parses
 * that skeleton and adds one node type with id 0. It then adds one row per EquipmentTypeVO through
 * addHead, attaches a ContextMenus block whose menu CM1 is the default, and serializes the
 * document. Rows refer to node type "0" and menu "CM1" by string, so those ids must stay matched.
 */
package com.galnevia.process.equipment.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.equipment.vo.EquipmentTypeVO;

import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

/*
 ****设备类型树型Bean
 */
public class EquipMentTypeXML {
    /**
     * Shared by all instances and used only to record failures in getXMLData.
     */
    private static ILogger log = LoggerManager.getInstance().create(EquipMentTypeXML.class.getName());

    /**
     * 得到空的设备类型树结构
     *
     * @return String
     */
    public String getDeptStructrue() {
        // NodeTypes and TableData are left empty so that getXMLData can find them with getChild by
        // name and fill them; renaming them here would make getChild return null.
        StringBuffer orgTree = new StringBuffer();
        orgTree.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        orgTree.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        orgTree.append("<Title>");
        orgTree.append("<TreeCol>");
        orgTree.append("<col id=\"objectname\" width=\"200\">设备类型</col>");
        orgTree.append("</TreeCol>");
        orgTree.append("</Title>");
        orgTree.append("<Menus>");
        orgTree.append("<MenuItem id=\"MenuItem1\">新建</MenuItem>");
        orgTree.append("<MenuItem id=\"MenuItem2\">删除</MenuItem>");
        orgTree.append("</Menus>");
        orgTree.append("<NodeTypes>");
        orgTree.append("</NodeTypes>");
        orgTree.append("<TableData>");
        orgTree.append("</TableData>");
        orgTree.append("</TreeTable>");

        return orgTree.toString();
    }


    /**
     * 得到设备类型树XML数据
     *
     * @param typeList
     * @return String
     * @throws Exception
     */
    public String getXMLData(ArrayList typeList) throws Exception {
        // Stays empty if any step throws, because the catch only logs, so callers get "" instead
        // of an exception.
        String strXMLData = "";
        try {
            XMLUtils xmlUtils = new XMLUtils();
            Document doc = xmlUtils.createDocument(getDeptStructrue());
            Element root = xmlUtils.getRootElement(doc);
            Element nodetypes = root.getChild("NodeTypes");
            // Runs exactly once, for i = 0, producing a single NodeType with id "0" and Level "0",
            // the id every row's nodetypeid points to.
            for (int i = 0; i < 1; i++) {
                // 创建节点Element
                Element nodetype = new Element("NodeType");
                nodetype.setAttribute("id",String.valueOf(i));
                //(1)创建Level子节点
                Element level = new Element("Level");
                level.setText(String.valueOf(i));
                //(2)加入NodeType子节点
                nodetype.addContent(level);
                nodetypes.addContent(nodetype);
            }
            Element tabledata = root.getChild("TableData");
            //创建右键菜单
            Element menu1 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(menu1, "item", "MenuItem1");
            Element menu2 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(menu2, "item", "MenuItem2");
            // Each list element must be an EquipmentTypeVO, or the cast fails and the method
            // returns "". An empty list still yields a full document with no RowData.
            for (int i = 0; i < typeList.size(); i++) {
                EquipmentTypeVO am = (EquipmentTypeVO) typeList.get(i);
                addHead(tabledata, am.getEqtypename(), String.valueOf(am.getEqtypeid()), xmlUtils);
            }
            Element contextmenu = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(contextmenu, "id", "CM1");
            xmlUtils.addContent(contextmenu, (Element) menu1.clone());
            xmlUtils.addContent(contextmenu, (Element) menu2.clone());

            Element contextmenus = xmlUtils.createElement("ContextMenus");
            xmlUtils.addContent(contextmenus, contextmenu);

            // Names CM1, built above, as the context menu used by default.
            Element defaultcm = xmlUtils.createElement("DefaultCM");
            xmlUtils.setText(defaultcm, "CM1");
            xmlUtils.addContent(contextmenus, defaultcm);
            xmlUtils.addContent(root, contextmenus);
            strXMLData = xmlUtils.getString(doc, true);
        } catch (Exception e) {
            log.info("Erroe occur while EquipMentTypeXML:EquipMentTypeXML:"+e.toString());
        }
        return strXMLData;
    }


    /**
     * Builds one RowData holding the type name, a NodeData whose nodeid is the type id (for
     * example, id 5 becomes nodeid "5") with nodetypeid "0", and a CMenu of "CM1". It appends the
     * row at the end, so rows keep list order.
     */
    private void addHead(Element tabledata, String name, String attributecode, XMLUtils xmlutils) {
        //创建RowData
        Element rowdata = new Element("RowData");
        //(5)创建name子节点
        Element e5 = new Element("name");
        e5.setText(name);
        //(5)创建NodeData子节点
        Element e6 = new Element("NodeData");
        e6.setAttribute("nodeid", attributecode);
        e6.setAttribute("nodetypeid", "0");
        //(2)加入RowData子节点
        rowdata.addContent(e5);
        rowdata.addContent(e6);
        //(4)右键菜单
        Element e7 = xmlutils.createElement("CMenu");
        xmlutils.setText(e7, "CM1");
        xmlutils.addContent(rowdata, e7);
        tabledata.addContent(rowdata);
    }

}
