/*
 * Produces the XML string for a tree-table view of process types and their processes.
 * getDeptStructrue returns a fixed skeleton with column titles, menu items, and empty NodeTypes
 * and TableData elements. getXMLData parses that skeleton with JDOM. It then adds two node types,
 * one row per process type followed by one row per process under it, and two context menus, and
 * serialises the document back to text. If getXMLData fails, it logs the error and returns an
 * empty string instead of throwing.
 */
package com.galnevia.process.system.flow.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.system.flow.vo.FlowVO;
import com.galnevia.process.system.flow.vo.ProcessTypeVO;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 流程与表格之间进行转换 
 */
public class FlowXML
{
    /**
     * Class-wide logger, used here only to record failures in getXMLData.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            FlowXML.class.getName());

    /**
     * 表格结构定义
     * @return  返回一个可以表符合XML格式的字符串(表格结构定义格式)
     */
    public String getDeptStructrue()
    {
        // The col ids description, relatedObject and department must match the colid attributes
        // that getXMLData writes on each Cell. The MenuItem ids are what the ContextMenu entries
        // refer to.
        StringBuffer flow = new StringBuffer();
        flow.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        flow
                .append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        flow.append("<Title>");
        flow.append("<TreeCol>");
        flow.append("<col id=\"processname\" width=\"100\">名称</col>");
        flow.append("</TreeCol>");

        flow.append("<TableCol>");
        flow.append("<col id=\"description\" width=\"600\">描述</col>");
        flow.append("</TableCol>");

        flow.append("<TableCol>");
        flow.append("<col id=\"relatedObject\" width=\"100\">关联对象</col>");
        flow.append("</TableCol>");

        flow.append("<TableCol>");
        flow.append("<col id=\"department\" width=\"200\">适用部门</col>");
        flow.append("</TableCol>");
        flow.append("</Title>");
        flow.append("<Menus>");
        flow.append("<MenuItem id=\"MenuItem0\">新增流程类型</MenuItem>");
        flow.append("<MenuItem id=\"MenuItem1\">新增流程</MenuItem>");
        flow.append("<MenuItem id=\"MenuItem2\">删除</MenuItem>");
        flow.append("<MenuItem id=\"MenuItem3\">查看/修改</MenuItem>");
        flow.append("<MenuItem id=\"MenuItem4\">复制</MenuItem>");
        flow.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
        flow.append("</Menus>");

        // NodeTypes and TableData are emitted empty so getXMLData can find them with getChild and
        // append to them.
        flow.append("<NodeTypes>");
        flow.append("</NodeTypes>");

        flow.append("<TableData>");
        flow.append("</TableData>");
        flow.append("</TreeTable>");

        return flow.toString();
    }

    /**
     * 通过流程类型和流程的东西来构造流程结构的XML
     * @param flowType    ArrayList<ProcessTypeVO>
     * @param flow        ArrayList<FlowVO>[]
     * @return  返回一个可以符合流程结构的XML
     */
    public String getXMLData(List flowType, List[] flow) throws Exception
    {
        // Stays empty if parsing or filling fails, so callers receive "" rather than an exception
        // even though the method declares throws Exception.
        String xmlText = "";

        //构造XML的Document对象(DOM方法)
        StringReader xmlStringReader = new StringReader(this.getDeptStructrue());
        SAXBuilder xmlBuilder = new SAXBuilder();
        Document xmlDocument;

        try
        {
            // The skeleton is re-parsed on every call, so each call starts from a fresh document
            // with no rows left over from earlier calls.
            xmlDocument = xmlBuilder.build(xmlStringReader);

            //得到Document对象的根标签
            Element xmlRoot = xmlDocument.getRootElement();

            //从根目录开始遍历,为表格标签添加子标签
            Element nodeTypesEl = xmlRoot.getChild("NodeTypes");

            // Exactly two node types are created, ids "0" and "1", each with a Level equal to its
            // id. Process-type rows use nodetypeid "0" and process rows use nodetypeid "1".
            for (int i = 0;i < 2;i++)
            {
                Element node = new Element("NodeType");
                node.setAttribute("id", String.valueOf(i));

                Element level = new Element("Level");
                level.setText(String.valueOf(i));
                node.addContent(level);
                nodeTypesEl.addContent(node);
            }

            //加入流程类型中的数据
            Element tableData = xmlRoot.getChild("TableData");

            // flow runs parallel to flowType: flow[i] holds the FlowVO list for the i-th
            // ProcessTypeVO, so flow needs at least flowType.size() entries. A null flow[i] skips
            // that type entirely, while an empty list still gives the type its own row with no
            // children under it.
            for (int i = 0;i < flowType.size();i++)
            {
                Element rowData = null;

                if (flow[i] != null)
                {
                    ProcessTypeVO flowTypeTemp = (ProcessTypeVO)flowType.get(i);
                    rowData = new Element("RowData");

                    Element processName = new Element("name");
                    processName.setText(flowTypeTemp.getName());

                    Element node = new Element("NodeData");
                    node.setAttribute("nodeid",
                            flowTypeTemp.getType() + "-" + "top");
                    node.setAttribute("nodetypeid", "0");
                    node.setAttribute("image", "28");

                    Element cellData = new Element("CellData");
                    Element cellDescription = new Element("Cell");
                    Element cellRelatedObject = new Element("Cell");
                    Element cellDepartment = new Element("Cell");

                    cellDescription.setAttribute("colid", "description");
                    cellDescription.setText(flowTypeTemp.getDescription());

                    cellRelatedObject.setAttribute("colid", "relatedObject");
                    cellRelatedObject.setText(flowTypeTemp
                            .getRelatedObjectName());

                    cellDepartment.setAttribute("colid", "department");
                    // Type rows leave the department cell blank, and process rows leave the
                    // related-object cell blank.
                    cellDepartment.setText("");

                    Element pMenu = new Element("CMenu");
                    // CM1 and CM2 must match the ContextMenu ids created after the loop.
                    pMenu.setText("CM1");

                    cellData.addContent(cellDescription);
                    cellData.addContent(cellRelatedObject);
                    cellData.addContent(cellDepartment);

                    // Each RowData holds its children in this order: CellData, name, NodeData,
                    // CMenu. Process rows repeat the same order.
                    rowData.addContent(cellData);
                    rowData.addContent(processName);
                    rowData.addContent(node);
                    rowData.addContent(pMenu);
                    // The type row is appended before its processes, so TableData lists each type
                    // immediately followed by its own process rows.
                    tableData.addContent(rowData);

                    for (int j = 0;j < flow[i].size();j++)
                    {
                        FlowVO flowTemp = (FlowVO)flow[i].get(j);
                        Element rowDataChild = new Element("RowData");

                        Element processNameChild = new Element("name");
                        processNameChild.setText(flowTemp.getProcessName());

                        Element nodeChild = new Element("NodeData");
                        nodeChild.setAttribute("nodeid",
                                String.valueOf(flowTemp.getProcessTemplateId()));
                        nodeChild.setAttribute("nodetypeid", "1");
                        nodeChild.setAttribute("image", "04");

                        Element cellDataChild = new Element("CellData");
                        Element cellDescriptionChild = new Element("Cell");
                        Element cellRelatedObjectChild = new Element("Cell");
                        Element cellDepartmentChild = new Element("Cell");

                        cellDescriptionChild
                                .setAttribute("colid", "description");
                        cellDescriptionChild.setText(flowTemp.getDescription());

                        cellRelatedObjectChild.setAttribute("colid",
                                "relatedObject");
                        cellRelatedObjectChild.setText("");

                        cellDepartmentChild.setAttribute("colid", "department");
                        cellDepartmentChild.setText(flowTemp
                                .getDepartmentName());

                        Element pMenuChild = new Element("CMenu");
                        pMenuChild.setText("CM2");

                        cellDataChild.addContent(cellDescriptionChild);
                        cellDataChild.addContent(cellRelatedObjectChild);
                        cellDataChild.addContent(cellDepartmentChild);

                        rowDataChild.addContent(cellDataChild);
                        rowDataChild.addContent(processNameChild);
                        rowDataChild.addContent(nodeChild);
                        rowDataChild.addContent(pMenuChild);
                        tableData.addContent(rowDataChild);
                    }
                }
            }

            // CM1, used by type rows, offers MenuItem0 to MenuItem3. CM2, used by process rows,
            // offers the same set but with MenuItem4 in place of MenuItem1.
            Element contextMenu = new Element("ContextMenus");
            Element cmOne = new Element("ContextMenu");
            Element cmTwo = new Element("ContextMenu");

            Element CM1Menu1 = new Element("Menu");
            Element CM1Menu2 = new Element("Menu");
            Element CM1Menu3 = new Element("Menu");
            Element CM1Menu4 = new Element("Menu");
            cmOne.setAttribute("id", "CM1");
            CM1Menu1.setAttribute("item", "MenuItem0");
            CM1Menu2.setAttribute("item", "MenuItem1");
            CM1Menu3.setAttribute("item", "MenuItem2");
            CM1Menu4.setAttribute("item", "MenuItem3");
            cmOne.addContent(CM1Menu1);
            cmOne.addContent(CM1Menu2);
            cmOne.addContent(CM1Menu3);
            cmOne.addContent(CM1Menu4);

            Element CM2Menu1 = new Element("Menu");
            Element CM2Menu2 = new Element("Menu");
            Element CM2Menu3 = new Element("Menu");
            Element CM2Menu4 = new Element("Menu");
            cmTwo.setAttribute("id", "CM2");
            CM2Menu1.setAttribute("item", "MenuItem0");
            CM2Menu2.setAttribute("item", "MenuItem4");
            CM2Menu3.setAttribute("item", "MenuItem2");
            CM2Menu4.setAttribute("item", "MenuItem3");
            cmTwo.addContent(CM2Menu1);
            cmTwo.addContent(CM2Menu2);
            cmTwo.addContent(CM2Menu3);
            cmTwo.addContent(CM2Menu4);

            contextMenu.addContent(cmOne);
            contextMenu.addContent(cmTwo);
            // Appended after TableData, so ContextMenus becomes the last child of the root.
            xmlRoot.addContent(contextMenu);

            XMLOutputter xmlOutPut = new XMLOutputter();
            // Uses XMLOutputter's default format to serialise the whole document, declaration
            // included.
            xmlText = xmlOutPut.outputString(xmlDocument);
        }
        catch(Exception e)
        {

            // Only toString is logged; the stack trace is dropped and the caller gets an empty
            // string.
            log.info("Erroe occur while FlowXML:getXMLData:" + e.toString());
        }

        return xmlText;
    }
}
