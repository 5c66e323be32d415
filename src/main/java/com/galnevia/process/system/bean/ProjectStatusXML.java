/*
 * Builds the XML string for a two-level tree table of project parameters and the statuses that
 * belong to each. getXMLData fills the skeleton from getDeptStructrue: two node types, then each
 * parameter row followed by its matching status rows. Last come two context menus: CM1 for
 * parameter rows and CM2 for status rows. The finished document is returned as a string.
 */
package com.galnevia.process.system.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.vo.ProjectStatusParaVO;
import com.galnevia.process.system.vo.ProjectStatusVO;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 *
 * <p>
 * Description:定义项目状态树XML数据Bean
 * </p>
 *
 */
public class ProjectStatusXML {
  public ProjectStatusXML() {
  }

  /**
   * Static logger shared by all instances; written only when getXMLData fails.
   */
  private static ILogger log = LoggerManager.getInstance().create(ProjectStatusXML.class.getName());

  /**
   * para_list must hold ProjectStatusParaVO and status_list ProjectStatusVO; a status is shown
   * under a parameter when its project set id equals that parameter's id.
   */
  public String getXMLData(List para_list, List status_list) throws Exception {
    XMLUtils xml = new XMLUtils();
    try {
      Document doc = xml.createDocument(getDeptStructrue());
      Element root = xml.getRootElement(doc);

      // Node type 0 (level 0) is used by parameter rows and type 1 (level 1) by status rows
      // through nodetypeid.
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
      // All rows go flat into TableData in order, each parameter row directly followed by its
      // statuses; the tree depth comes only from each row's node type level.
      Element rowdata = null;
      for (int i = 0; i < para_list.size(); i++) {
        ProjectStatusParaVO parameterForXMLVO = (ProjectStatusParaVO) para_list.get(i);
        rowdata = xml.createElement("RowData");
        Element rowname = xml.createElement("name");
        xml.setText(rowname, parameterForXMLVO.getParaName());
        xml.addContent(rowdata, rowname);
        // 生成 多节点 加PK，添加nodeid属性
        Element nodedata = xml.createElement("NodeData");
        // For example parameter 3 gets nodeid para_3.
        xml.setAttribute(nodedata, "nodeid", "para_" + parameterForXMLVO.getParaID());
        xml.setAttribute(nodedata, "nodetypeid", "0");
        xml.setAttribute(nodedata, "image", "13");
        xml.addContent(rowdata, nodedata);
        // 生成多列数据，内含col属性，标签CellData
        Element celldata = xml.createElement("CellData");
        Element cell = xml.createElement("cell");
        xml.setText(cell, parameterForXMLVO.getDescription());
        xml.setAttribute(cell, "colid", "des");
        xml.addContent(celldata, cell);
        xml.addContent(rowdata, celldata);

        // Every parameter row carries CM1, whether or not it has statuses.
        Element cmenu = xml.createElement("CMenu");
        xml.setText(cmenu, "CM1");
        xml.addContent(rowdata, cmenu);

        xml.addContent(tabledata, rowdata);

        // The whole status list is scanned once per parameter; statuses matching no parameter id
        // are left out.
        for (int j = 0; j < status_list.size(); j++) {
          ProjectStatusVO statusForXMLVO = (ProjectStatusVO) status_list.get(j);
          if (parameterForXMLVO.getParaID() == statusForXMLVO.getProjectSetID()) {
            rowdata = xml.createElement("RowData");
            rowname = xml.createElement("name");
            xml.setText(rowname, statusForXMLVO.getStatusName());
            xml.addContent(rowdata, rowname);
            // 生成 多节点 加PK，添加nodeid属性
            nodedata = xml.createElement("NodeData");
            // The parameter id is appended so one status listed under two parameters gets distinct
            // ids: status 7 under parameter 3 becomes PS_7_3.
            xml.setAttribute(nodedata, "nodeid", "PS_" + statusForXMLVO.getProjectStatusID() + "_" +
                             parameterForXMLVO.getParaID());
            xml.setAttribute(nodedata, "nodetypeid", "1");
            xml.setAttribute(nodedata, "image", "12");
            xml.addContent(rowdata, nodedata);
            // 生成多列数据，内含col属性，标签CellData
            celldata = xml.createElement("CellData");
            cell = xml.createElement("cell");
            xml.setText(cell, statusForXMLVO.getDescription());
            xml.setAttribute(cell, "colid", "des");
            xml.addContent(celldata, cell);
            xml.addContent(rowdata, celldata);

            // Status rows use CM2, which adds the delete item that parameter rows lack.
            cmenu = xml.createElement("CMenu");
            xml.setText(cmenu, "CM2");
            xml.addContent(rowdata, cmenu);
            xml.addContent(tabledata, rowdata);
          }
        }
      }

      // menu1 and menu2_1 are separate elements for the same item because a JDOM element can have
      // only one parent, so one Menu element cannot sit in both context menus.
      Element menu1 = xml.createElement("Menu");
      xml.setAttribute(menu1, "item", "MenuItem1");

      Element menu2_1 = xml.createElement("Menu");
      xml.setAttribute(menu2_1, "item", "MenuItem1");
      Element menu2_2 = xml.createElement("Menu");
      xml.setAttribute(menu2_2, "item", "MenuItem2");

      // CM1 offers only MenuItem1 (add status); CM2 offers MenuItem1 and MenuItem2 (add status,
      // delete).
      Element cmenu1 = xml.createElement("ContextMenu");
      xml.setAttribute(cmenu1, "id", "CM1");
      xml.addContent(cmenu1, menu1);

      Element cmenu2 = xml.createElement("ContextMenu");
      xml.setAttribute(cmenu2, "id", "CM2");
      xml.addContent(cmenu2, menu2_1);
      xml.addContent(cmenu2, menu2_2);

      Element cmenus = xml.createElement("ContextMenus");
      xml.addContent(cmenus, cmenu1);
      xml.addContent(cmenus, cmenu2);

      // CM1 is named as the default context menu.
      Element defaultcm = xml.createElement("DefaultCM");
      xml.setText(defaultcm, "CM1");
      xml.addContent(cmenus, defaultcm);

      xml.addContent(root, cmenus);

      return xml.getString(doc, true);
    } catch (Exception e) {
      // Only the message is kept in the rethrown Exception; the original exception type and stack
      // trace are dropped.
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Supplies the fixed skeleton getXMLData fills: column titles, the menu item catalogue that the
   * context menus refer to by id, and empty NodeTypes and TableData elements.
   */
  public String getDeptStructrue() {
    StringBuffer xml_buf = new StringBuffer();
    xml_buf.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
    xml_buf.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
                   " xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\"" +
                   " color=\"black\" detailable=\"true\" standardmenu=\"true\">");
    xml_buf.append("<Title>");
    xml_buf.append("<TreeCol>");
    // The tree column is titled type/status and the des column description; cells reach the des
    // column through colid des.
    xml_buf.append("<col id=\"HTJE\" width=\"150\">类型/状态</col>");
    xml_buf.append("</TreeCol>");
    xml_buf.append("<TableCol>");
    xml_buf.append("<col id=\"des\" width=\"200\">描述</col>");
    xml_buf.append("</TableCol>");
    xml_buf.append("</Title>");
    xml_buf.append("<Menus>");
    // Only MenuItem1 and MenuItem2 are referenced by the context menus built in getXMLData.
    xml_buf.append("<MenuItem id=\"MenuItem1\">新增状态</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem2\">删除</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem3\">Menu3</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem4\">Menu4</MenuItem>");
    xml_buf.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
    xml_buf.append("</Menus>");
    // Empty placeholders that getXMLData finds with getChild and fills; both must stay in the
    // skeleton.
    xml_buf.append("<NodeTypes>");
    xml_buf.append("</NodeTypes>");
    xml_buf.append("<TableData>");
    xml_buf.append("</TableData>");
    xml_buf.append("</TreeTable>");
    return xml_buf.toString();
  }

}
