/*
 * Builds the XML for a tree-table view of one plan template and its phases. A fixed skeleton
 * string is parsed with JDOM, its empty NodeTypes and TableData sections are filled from the
 * caller's lists, and a ContextMenus section is appended before the document is serialized back to
 * a string. getXMLData depends on getDeptStructrue for the skeleton, so the element names it looks
 * up (NodeTypes, TableData) must match the tags written there. Rows link to node types through
 * their nodetypeid attribute and to context menus through their CMenu text, and both are defined
 * in the same call.
 */
package com.galnevia.process.system.plan.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.process.system.plan.vo.PlanVO;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class PhaseXML {

    /**
     * Shared by all instances; used only to record the exception that getXMLData swallows.
     */
    private static ILogger log = LoggerManager.getInstance().create(PhaseXML.class.getName());

    public PhaseXML() {
    }

    /**
     * Returns the skeleton as a string. The menu item ids defined here are MenuItem0 to 3, 5 and
     * 6, with no MenuItem4, and the Menu elements built in getXMLData refer to them through their
     * item attribute.
     */
    public String getDeptStructrue() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        sb.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                  "xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" " +
                  "color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        sb.append("<Title>");
        sb.append("<TreeCol>");
        sb.append("<col id=\"HTJE\" width=\"150\">名称</col>");
        sb.append("</TreeCol>");
        sb.append("</Title>");

        sb.append("<Menus>");
        sb.append("<MenuItem id=\"MenuItem0\">新建阶段</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem1\">删除</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem2\">上移</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem3\">下移</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem5\">新建交付物</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem6\">新建里程碑</MenuItem>");
        sb.append("</Menus>");

        sb.append("<NodeTypes>");
        sb.append("</NodeTypes>");

        sb.append("<TableData>");
        sb.append("</TableData>");
        sb.append("</TreeTable>");
        return sb.toString();
    }

    /**
     * Expects list to hold LeverVO entries and list2 to hold PhaseVO entries in display order. A
     * wrong element type, a null list or a null plan raises an exception that the catch block logs
     * and turns into an empty string, so callers receive "" rather than a partial document.
     */
    public String getXMLData(List list, List list2, PlanVO plan1) {
        StringReader read = new StringReader(getDeptStructrue());
        SAXBuilder sb = new SAXBuilder();
        try {
            Document doc = sb.build(read);
            Element root = doc.getRootElement();
            // 定义层级
            Element NodeTypesElement = root.getChild("NodeTypes");
            // The "top" node type at level 0 is declared first because the plan's own root row
            // uses nodetypeid "top".
            Element nodeTypeE = new Element("NodeType");
            nodeTypeE.setAttribute("id", "top");
            Element levelE = new Element("Level");
            levelE.setText("0");
            nodeTypeE.addContent(levelE);
            NodeTypesElement.addContent(nodeTypeE);
            int m = 0;
            int i = list.size();
            LeverVO vo2;
            // Each LeverVO adds one NodeType whose id is the LeverVO id and whose Level is its
            // lever value; an empty list leaves only the "top" type.
            for (; m < i; m++) {
                vo2 = (LeverVO) list.get(m);
                nodeTypeE = new Element("NodeType");
                nodeTypeE.setAttribute("id", String.valueOf(vo2.getId()));
                levelE = new Element("Level");
                levelE.setText(String.valueOf(vo2.getLever()));
                nodeTypeE.addContent(levelE);
                NodeTypesElement.addContent(nodeTypeE);
            }
            // 定义数据
            Element TableDataElement = root.getChild("TableData");
            Element analysisScopeVO = new Element("RowData");
            Element analysisScope = new Element("name");
            analysisScope.setText(plan1.getTemplateName());
            Element AnalysisScopeNodeE1 = new Element("NodeData");
            // The root row's nodeid is the method template id followed by "-top", so template id 7
            // gives "7-top".
            AnalysisScopeNodeE1.setAttribute("nodeid", new StringBuilder().append(
                    String.valueOf(plan1.getMethodTemplateId())).append("-").
                                             append("top").toString());
            AnalysisScopeNodeE1.setAttribute("nodetypeid", "top");
            AnalysisScopeNodeE1.setAttribute("image", "15");
            Element CMenuE = new Element("CMenu");
            CMenuE.setText("CM1");
            analysisScopeVO.addContent(analysisScope);
            analysisScopeVO.addContent(AnalysisScopeNodeE1);
            analysisScopeVO.addContent(CMenuE);
            TableDataElement.addContent(analysisScopeVO);
            int k = 0;
            // i is reused here as the phase count, since the earlier LeverVO count is no longer
            // needed.
            for (i = list2.size(); k < i; k++) {
                PhaseVO p = (PhaseVO) list2.get(k);
                Element item = new Element("RowData");
                Element name = new Element("name");
                name.setText(p.getPhaseName());
                Element NodeData = new Element("NodeData");
                // The nodeid joins the template id, phase id and phaseOrStep code with dashes, so
                // template 7, phase 12 and code 2 give "7-12-2".
                NodeData.setAttribute("nodeid", String.valueOf(plan1.getMethodTemplateId()) + "-" + String.valueOf(
                        p.getPhaseId()) + "-" + p.getPhaseOrStep());
                // The phase's parentphaseId becomes the nodetypeid, so it names one of the
                // NodeType ids declared above from list; a value not among them names no declared
                // type.
                NodeData.setAttribute("nodetypeid", String.valueOf(p.getParentphaseId()));
                CMenuE = new Element("CMenu");
                // The phaseOrStep code picks both the context menu and the icon: 0 gives CM2, 1
                // gives CM3, 2 gives CM4 and 3 gives CM5. Any other value matches no case, so the
                // row gets a CMenu with no text and its NodeData gets no image attribute.
                switch (p.getPhaseOrStep()) {
                    case 3:
                        CMenuE.setText("CM5");
                        NodeData.setAttribute("image", "03");
                        break;

                    case 2:
                        CMenuE.setText("CM4");
                        NodeData.setAttribute("image", "icon63");
                        break;

                    case 1:
                        CMenuE.setText("CM3");
                        NodeData.setAttribute("image", "icon62");
                        break;

                    case 0:
                        CMenuE.setText("CM2");
                        NodeData.setAttribute("image", "icon64");
                        break;
                }
                item.addContent(name);
                item.addContent(NodeData);
                item.addContent(CMenuE);
                TableDataElement.addContent(item);
            }
            // Each ContextMenu id matches a CMenu value set on the rows above. CM1 offers only
            // MenuItem0, CM2 and CM3 offer MenuItem5, 6, 1, 2 and 3, and CM4 and CM5 offer
            // MenuItem1, 2 and 3.
            Element ContextMenusE = new Element("ContextMenus");
            Element DefaultCME = new Element("DefaultCM");
            Element ContextMenuE = new Element("ContextMenu");
            Element MenuE = new Element("Menu");
            MenuE.setAttribute("item", "MenuItem0");
            ContextMenuE.addContent(MenuE);
            ContextMenuE.setAttribute("id", "CM1");
            Element ContextMenuE1 = new Element("ContextMenu");
            MenuE = new Element("Menu");
            Element menue5 = new Element("Menu");
            Element menue6 = new Element("Menu");
            Element menue1 = new Element("Menu");
            Element menue2 = new Element("Menu");
            Element menue3 = new Element("Menu");
            menue5.setAttribute("item", "MenuItem5");
            menue6.setAttribute("item", "MenuItem6");
            menue1.setAttribute("item", "MenuItem1");
            menue2.setAttribute("item", "MenuItem2");
            menue3.setAttribute("item", "MenuItem3");
            ContextMenuE1.addContent(menue5);
            ContextMenuE1.addContent(menue6);
            ContextMenuE1.addContent(menue1);
            ContextMenuE1.addContent(menue2);
            ContextMenuE1.addContent(menue3);
            ContextMenuE1.setAttribute("id", "CM2");

            Element ContextMenuE2 = new Element("ContextMenu");
            MenuE = new Element("Menu");
            menue5 = new Element("Menu");
            menue6 = new Element("Menu");
            menue1 = new Element("Menu");
            menue2 = new Element("Menu");
            menue3 = new Element("Menu");
            menue5.setAttribute("item", "MenuItem5");
            menue6.setAttribute("item", "MenuItem6");
            menue1.setAttribute("item", "MenuItem1");
            menue2.setAttribute("item", "MenuItem2");
            menue3.setAttribute("item", "MenuItem3");
            ContextMenuE2.addContent(menue5);
            ContextMenuE2.addContent(menue6);
            ContextMenuE2.addContent(menue1);
            ContextMenuE2.addContent(menue2);
            ContextMenuE2.addContent(menue3);
            ContextMenuE2.setAttribute("id", "CM3");

            Element ContextMenuE3 = new Element("ContextMenu");
            menue1 = new Element("Menu");
            menue2 = new Element("Menu");
            menue3 = new Element("Menu");
            menue1.setAttribute("item", "MenuItem1");
            menue2.setAttribute("item", "MenuItem2");
            menue3.setAttribute("item", "MenuItem3");
            ContextMenuE3.addContent(menue1);
            ContextMenuE3.addContent(menue2);
            ContextMenuE3.addContent(menue3);
            ContextMenuE3.setAttribute("id", "CM4");

            Element ContextMenuE4 = new Element("ContextMenu");
            menue1 = new Element("Menu");
            menue2 = new Element("Menu");
            menue3 = new Element("Menu");
            menue1.setAttribute("item", "MenuItem1");
            menue2.setAttribute("item", "MenuItem2");
            menue3.setAttribute("item", "MenuItem3");

            ContextMenuE4.addContent(menue1);
            ContextMenuE4.addContent(menue2);
            ContextMenuE4.addContent(menue3);
            ContextMenuE4.setAttribute("id", "CM5");

            ContextMenusE.addContent(ContextMenuE);
            ContextMenusE.addContent(ContextMenuE1);
            ContextMenusE.addContent(ContextMenuE2);
            ContextMenusE.addContent(ContextMenuE3);
            ContextMenusE.addContent(ContextMenuE4);
            // DefaultCM is added with no text, so no context menu is named as the default.
            ContextMenusE.addContent(DefaultCME);
            // ContextMenus is appended after TableData, which makes it the last child of the root.
            root.addContent(ContextMenusE);

            XMLOutputter outputter = new XMLOutputter();
            // Serializes the whole document, including the skeleton's Title and Menus, into one
            // string.
            return outputter.outputString(doc);

        } catch (Exception ex) {
            // Logs at info level and falls through to return an empty string.
            log.info("PhaseXML:getXMLData Erroe :exception is :" + ex);
        }
        return "";
    }


}
