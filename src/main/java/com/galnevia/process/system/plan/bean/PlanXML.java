/*
 * Turns a flat list of plan entries into two outputs for a grouped view of plan templates.
 * getXMLData fills a parsed copy of the getDeptStructrue skeleton with group rows, template rows
 * and context menus, then returns it as an XML string. getJson turns the same kind of list into a
 * JSON array of parent-linked nodes. Both walk the list once in order and treat a group entry
 * followed by its template entries as one group, so the list must be ordered group by group.
 * getXMLData relies on a separate group count, while getJson recognises a group by a method
 * template id of 0.
 */
package com.galnevia.process.system.plan.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.system.plan.vo.PlanVO;

import java.io.StringReader;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class PlanXML {

    private static ILogger log = LoggerManager.getInstance().create(PlanXML.class.
            getName());

    public PlanXML() {
    }

    /**
     * Defines two columns, the tree column processname and the table column departmentid; the Cell
     * elements of template rows refer to departmentid by colid.
     */
    public String getDeptStructrue() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        sb.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                  "xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" " +
                  "color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        sb.append("<Title>");
        sb.append("<TreeCol>");
        sb.append("<col id=\"processname\" width=\"40%\">分组/阶段计划模板</col>");
        sb.append("</TreeCol>");
        sb.append("<TableCol>");
        sb.append("<col id=\"departmentid\" width=\"60%\">描述</col>");
        sb.append("</TableCol>");
        sb.append("</Title>");
        sb.append("<Menus>");
        sb.append("<MenuItem id=\"MenuItem0\">新建分组</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem1\">新建模板</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem2\">删除</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem3\">复制</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem4\">查看/修改</MenuItem>");
        sb.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
        sb.append("</Menus>");

        sb.append("<NodeTypes>");
        sb.append("</NodeTypes>");

        sb.append("<TableData>");
        sb.append("</TableData>");
        sb.append("</TreeTable>");
        return sb.toString();
    }


    /**
     * size is the number of groups to emit, and list holds each group entry followed by its
     * templates. If size exceeds the number of groups present, list.get runs past the end, and the
     * exception is caught so that "" is returned.
     */
    public String getXMLData(int size, List list) {
        try {

            StringReader read = new StringReader(getDeptStructrue());
            SAXBuilder sb = new SAXBuilder();
            Document doc = sb.build(read);
            Element root = doc.getRootElement();
            Element NodeTypesElement = root.getChild("NodeTypes");

            int m = 0;
            // Declares exactly two node types, id 0 at level 0 for group rows and id 1 at level 1
            // for template rows, matching the nodetypeid values set below.
            for (m = 0; m < 2; m++) {
                Element nodeTypeE = new Element("NodeType");
                nodeTypeE.setAttribute("id", String.valueOf(m));
                Element levelE = new Element("Level");
                levelE.setText(String.valueOf(m));
                nodeTypeE.addContent(levelE);
                NodeTypesElement.addContent(nodeTypeE);
            }
            Element TableDataElement = root.getChild("TableData");
            int i = 0;
            PlanVO parent = null;
            PlanVO child = null;

            // i is the shared cursor into list. Each pass takes the group at i and then advances i
            // past that group's templates, so the next pass starts at the next group. For example,
            // entries [group 5, template 9 of 5, template 10 of 5, group 6] with size 2 emit group
            // 5 with two templates, then group 6 with none.
            for (int j = 0; j < size; j++) {

// 定义分组父项目
                parent = (PlanVO) list.get(i++);
                int parenid = parent.getParaId();

//add 父项目
                Element analysisScopeVO = new Element("RowData");
                Element analysisScope = new Element("name");
                analysisScope.setText(parent.getParaName());
                Element AnalysisScopeNodeE1 = new Element("NodeData");
                AnalysisScopeNodeE1.setAttribute("nodeid", new StringBuilder().append(
                        String.valueOf(parent.getParaId())).append("-").
                                                 append("top").toString());
                AnalysisScopeNodeE1.setAttribute("nodetypeid", "0");
                AnalysisScopeNodeE1.setAttribute("image", "15");
                Element CMenuE = new Element("CMenu");
                CMenuE.setText("CM1");
                analysisScopeVO.addContent(CMenuE);
                analysisScopeVO.addContent(analysisScope);
                analysisScopeVO.addContent(AnalysisScopeNodeE1);
                TableDataElement.addContent(analysisScopeVO);

// 定义子项目
                if(i <= list.size() - 1){
                    child = (PlanVO) list.get(i);

                    // Templates are consumed while their paraId equals the group's. The first
                    // entry whose paraId differs ends the scan and becomes the next group, so a
                    // following group entry with the same paraId would be emitted as a template
                    // instead.
                    while (child.getParaId() == parenid &&
                           i <= (list.size() - 1)) {
                        Element item = new Element("RowData");
                        Element name = new Element("name");
                        name.setText(child.getTemplateName());
                        Element NodeData = new Element("NodeData");
                        // The nodeid joins the group id, template id and template name, so group 5
                        // with template 9 named A gives "5-9-A".
                        NodeData.setAttribute("nodeid",
                                              String.valueOf(parent.getParaId()) + "-" +
                                              String.valueOf(child.getMethodTemplateId()) + "-" +
                                              child.getTemplateName());
                        NodeData.setAttribute("nodetypeid", "1");
                        NodeData.setAttribute("image", "15");
                        CMenuE = new Element("CMenu");
                        CMenuE.setText("CM2");
                        Element CellDataE = new Element("CellData");
                        Element CellE = new Element("Cell");
                        CellE.setAttribute("colid", "departmentid");
                        CellE.setText(child.getDescription());
                        CellDataE.addContent(CellE);
                        item.addContent(CellDataE);
                        item.addContent(name);
                        item.addContent(NodeData);
                        item.addContent(CMenuE);
                        TableDataElement.addContent(item);
                        i = i + 1;
                        // Stops at the end of the list before reading past it; the bounds check in
                        // the loop condition would come too late, because list.get runs first.
                        if(i > list.size() -1) break;
                        child = (PlanVO) list.get(i);
                    }
                }

            }


            Element MenuE0 = new Element("Menu");
            Element MenuE1 = new Element("Menu");
            Element MenuE2 = new Element("Menu");
            Element MenuE3 = new Element("Menu");
            Element MenuE4 = new Element("Menu");
            Element MenuE5 = new Element("Menu");
            Element MenuE6 = new Element("Menu");
            Element MenuE7 = new Element("Menu");
            Element DefaultCME = new Element("DefaultCM");
            MenuE0.setAttribute("item", "MenuItem0");
            MenuE1.setAttribute("item", "MenuItem1");
            MenuE2.setAttribute("item", "MenuItem2");
            MenuE3.setAttribute("item", "MenuItem3");
            MenuE4.setAttribute("item", "MenuItem4");
            MenuE5.setAttribute("item", "MenuItem0");
            MenuE6.setAttribute("item", "MenuItem2");
            MenuE7.setAttribute("item", "MenuItem4");
            DefaultCME.setText("CM1");

            Element ContextMenusE = new Element("ContextMenus");
            Element ContextMenuE0 = new Element("ContextMenu");
            Element ContextMenuE1 = new Element("ContextMenu");
            // CM1, which group rows use and DefaultCM names as the default, offers MenuItem0, 1
            // and 2. CM2, which template rows use, offers MenuItem0, 2 and 4.
            ContextMenuE0.setAttribute("id", "CM1");
            ContextMenuE0.addContent(MenuE0);
            ContextMenuE0.addContent(MenuE1);
            ContextMenuE0.addContent(MenuE2);
            ContextMenuE1.setAttribute("id", "CM2");
            ContextMenuE1.addContent(MenuE5);
            ContextMenuE1.addContent(MenuE6);
            ContextMenuE1.addContent(MenuE7);
            ContextMenusE.addContent(ContextMenuE0);
            ContextMenusE.addContent(ContextMenuE1);
            ContextMenusE.addContent(DefaultCME);

            root.addContent(ContextMenusE);
            XMLOutputter outputter = new XMLOutputter();
            return outputter.outputString(doc);
        } catch (Exception ex) {
            // Any exception is only logged, and the method returns an empty string rather than a
            // partial document.
            log.info("PlanXML:getXMLData Erroe :exception is :" + ex);
        }
        return "";
    }
    /**
     * Returns null for a null list and an empty array for an empty one. Entries with method
     * template id 0 are groups whose _id is their paraId; other entries are templates whose _id is
     * their method template id and whose _parent is their paraId.
     */
    public JSONArray getJson(List<PlanVO> list){

        JSONArray jsonArray = null;

        if(list==null)return jsonArray;

        jsonArray = new JSONArray();

        PlanVO planvo = null;
        JSONObject jsonObject = null;
        JSONObject group = null;
        int size = list.size();
        for(int i=0;i<size;i++){
            planvo = list.get(i);
            jsonObject = new JSONObject();
            jsonObject.element("description",planvo.getDescription()==null?"":planvo.getDescription());
            // A group is held in group rather than added at once, so that its _is_leaf flag can
            // still change if a template follows it.
            if(planvo.getMethodTemplateId()==0){
                // When two groups come in a row, the earlier one had no templates and is added
                // with _is_leaf still true.
                if(group!=null){

                    jsonArray.add(group);
                }
                group =  jsonObject;
                jsonObject.element("_id",planvo.getParaId());
                jsonObject.element("_parent",0);
                jsonObject.element("name",planvo.getParaName());

                jsonObject.element("isGroup",true);
                jsonObject.element("_is_leaf",true);

            }else{
                // The first template after a group marks that group as having children and adds it
                // ahead of the template, so a group always precedes its templates. Clearing group
                // stops later templates from adding it again. For example, [group 5, template 9,
                // group 6] yields group 5 with _is_leaf false, then template 9 with _parent 5,
                // then group 6 with _is_leaf true.
                if(group!=null){
                    group.element("_is_leaf",false);
                    jsonArray.add(group);
                    group=null;

                }
                jsonObject.element("_id",planvo.getMethodTemplateId());
                jsonObject.element("_parent",planvo.getParaId());
                jsonObject.element("name",planvo.getTemplateName());

                jsonObject.element("isGroup",false);
                jsonObject.element("_is_leaf",true);
                jsonArray.add(jsonObject);
            }


        }
        // a trailing group without templates is still pending
        if(group!=null){
                jsonArray.add(group);
        }

        return jsonArray;




    }
}
