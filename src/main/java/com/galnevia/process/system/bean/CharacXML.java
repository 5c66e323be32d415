/*
 * Builds an XML document for a two-level tree table of characteristic groups and their
 * characteristics. getXMLData parses the fixed skeleton from getDeptStructrue and fills its empty
 * NodeTypes and TableData elements from the two lists. It then appends one context menu that
 * points back at menu items declared in that skeleton. The result is returned as a string.
 */
package com.galnevia.process.system.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.vo.CharacGroupVO;
import com.galnevia.process.system.vo.CharacVO;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 *
 * <p>
 * Description:定义分组/特性的分组树XML数据Bean
 * </p>
 */
public class CharacXML {
  public CharacXML() {
  }
  /**
   * Shared by all instances and used only in the catch block of getXMLData.
   */
  private static ILogger log = LoggerManager.getInstance().create(CharacXML.class.getName());

  /**
   * The nested loop compares every group with every characteristic. Each group row goes into
   * TableData before its matching characteristics, which keep list order. For example, groups
   * [A(1), B(2)] and characteristics [x(2), y(1)] give rows A, y, B, x. A characteristic whose
   * group ID matches no group is left out.
   */
  public String getXMLData(List list_charac_group, List list_charac_info) throws Exception {
    XMLUtils xml = new XMLUtils();
   try {
      // getChild below looks up NodeTypes and TableData by name, so the skeleton must keep both
      // elements.
      Document doc = xml.createDocument(getDeptStructrue());
      Element root = xml.getRootElement(doc);

      // Type 0 is used for group rows and type 1 for characteristic rows; the nodetypeid
      // attributes below must match these ids.
      Element nodetypes = xml.getChild(root, "NodeTypes");
      Element nodetype = xml.createElement("NodeType");
      xml.setAttribute(nodetype, "id", "0");
      Element levele = xml.createElement("Level");
      xml.setText(levele, "0");
      xml.addContent(nodetype, levele);
      xml.addContent(nodetypes, nodetype);

      nodetype = xml.createElement("NodeType");
      xml.setAttribute(nodetype, "id", "1");
      levele = xml.createElement("Level");
      xml.setText(levele, "1");
      xml.addContent(nodetype, levele);
      xml.addContent(nodetypes, nodetype);

      // 生成多条数据，TableData标签
      Element tabledata = xml.getChild(root, "TableData");
      Element rowdata = null;
      for (int i = 0; i < list_charac_group.size(); i++) {
        CharacGroupVO subDeptForXMLVO = (CharacGroupVO) list_charac_group.get(i);
        rowdata = xml.createElement("RowData");
        Element rowname = xml.createElement("name");
        xml.setText(rowname, subDeptForXMLVO.getName());
        xml.addContent(rowdata, rowname);
        // 生成 多节点 加PK，添加nodeid属性
        Element nodedata = xml.createElement("NodeData");
        // The CG_ and C_ prefixes keep node ids unique when a group and a characteristic share a
        // number, e.g. CG_5 and C_5.
        xml.setAttribute(nodedata, "nodeid", "CG_" + subDeptForXMLVO.getCharacGroupID());
        xml.setAttribute(nodedata, "nodetypeid", "0");
        xml.setAttribute(nodedata, "image", "11");
        xml.addContent(rowdata, nodedata);
        // 生成多列数据，内含col属性，标签CellData
        Element celldata = xml.createElement("CellData");
        Element cell = xml.createElement("cell");
        xml.setText(cell, subDeptForXMLVO.getDescription());
        // colid "des" must equal the id of the description column declared in the skeleton's
        // TableCol.
        xml.setAttribute(cell, "colid", "des");
        xml.addContent(celldata, cell);
        xml.addContent(rowdata, celldata);

        xml.addContent(tabledata, rowdata);
        // rowdata is reassigned inside the inner loop, so this keeps a handle on the group row for
        // attaching its menu.
        Element grouprow = rowdata;

        for (int j = 0; j < list_charac_info.size(); j++) {
          CharacVO roleForXMLVO = (CharacVO) list_charac_info.get(j);
          if (subDeptForXMLVO.getCharacGroupID() == roleForXMLVO.getCharacGroupID()) {
            rowdata = xml.createElement("RowData");
            rowname = xml.createElement("name");
            xml.setText(rowname, roleForXMLVO.getName());
            xml.addContent(rowdata, rowname);
            // 生成 多节点 加PK，添加nodeid属性
            nodedata = xml.createElement("NodeData");
            xml.setAttribute(nodedata, "nodeid", "C_" + roleForXMLVO.getCharaID());
            xml.setAttribute(nodedata, "nodetypeid", "1");
            xml.setAttribute(nodedata, "image", "26");
            xml.addContent(rowdata, nodedata);
            // 生成多列数据，内含col属性，标签CellData
            celldata = xml.createElement("CellData");
            cell = xml.createElement("cell");
            xml.setText(cell, roleForXMLVO.getDescription());
            xml.setAttribute(cell, "colid", "des");
            xml.addContent(celldata, cell);
            xml.addContent(rowdata, celldata);

            // 右键菜单加在分组行上
            Element cmenu = xml.createElement("CMenu");
            xml.setText(cmenu, "CM1");
            // The check attaches the menu once per group, however many characteristics match. A
            // group with no characteristics gets no CMenu.
            if (grouprow.getChild("CMenu") == null) {
              xml.addContent(grouprow, cmenu);
            }
            xml.addContent(tabledata, rowdata);
          }
        }
      }
      // CM1 offers only MenuItem1, MenuItem3 and MenuItem4. Those ids must exist in the skeleton's
      // Menus list.
      Element menu1 = xml.createElement("Menu");
      xml.setAttribute(menu1, "item", "MenuItem1");
      Element menu2 = xml.createElement("Menu");
      xml.setAttribute(menu2, "item", "MenuItem3");
      Element menu3 = xml.createElement("Menu");
      xml.setAttribute(menu3, "item", "MenuItem4");
      Element cmenu1 = xml.createElement("ContextMenu");
      xml.setAttribute(cmenu1, "id", "CM1");
      xml.addContent(cmenu1, menu1);
      xml.addContent(cmenu1, menu2);
      xml.addContent(cmenu1, menu3);

      Element cmenus = xml.createElement("ContextMenus");
      xml.addContent(cmenus, cmenu1);

      // DefaultCM names the same CM1 menu that the group rows reference.
      Element defaultcm = xml.createElement("DefaultCM");
      xml.setText(defaultcm, "CM1");
      xml.addContent(cmenus, defaultcm);

      xml.addContent(root, cmenus);

      return xml.getString(doc, true);
    } catch (Exception e) {
      // Only the message is logged and carried into the new exception; the original stack trace is
      // not chained.
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Returns a constant skeleton with a GB2312 encoding declaration, one tree column and one table
   * column, and six menu items. It also holds the empty NodeTypes and TableData containers that
   * getXMLData fills.
   */
  public String getDeptStructrue() {
    StringBuffer xml_buf = new StringBuffer();
    xml_buf.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
    xml_buf.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
                   " xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\"" +
                   " color=\"black\" detailable=\"true\" standardmenu=\"true\">");
    xml_buf.append("<Title>");
    xml_buf.append("<TreeCol>");
    xml_buf.append("<col id=\"HTJE\" width=\"100\">分组/特性</col>");
    xml_buf.append("</TreeCol>");
    xml_buf.append("<TableCol>");
    xml_buf.append("<col id=\"des\" width=\"600\">描述</col>");
    xml_buf.append("</TableCol>");
    xml_buf.append("</Title>");
    xml_buf.append("<Menus>");
    xml_buf.append("<MenuItem id=\"MenuItem0\">添增</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem1\">删除</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem2\">查找</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem3\">上移</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem4\">下移</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
    xml_buf.append("</Menus>");
    xml_buf.append("<NodeTypes>");
    xml_buf.append("</NodeTypes>");
    xml_buf.append("<TableData>");
    xml_buf.append("</TableData>");
    xml_buf.append("</TreeTable>");
    return xml_buf.toString();
  }
}
