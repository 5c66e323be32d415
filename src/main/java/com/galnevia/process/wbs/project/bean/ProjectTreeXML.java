/*
 * Builds the XML string that a client tree or grid widget loads to show a list of projects. It
 * parses a template from XMLData.getProjectTree and, when a level list is given, fills its
 * NodeTypes section. It then appends one RowData per project to TableData, holding name, node
 * attributes, four status flags, display cells and a context menu id chosen by project type.
 * Finally it assembles four ContextMenu definitions, CM1 to CM4, whose optional items depend on
 * system mode settings, adds a DefaultCM of CM1, and serializes the document.
 */
package com.galnevia.process.wbs.project.bean;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.utils.XMLData;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ProjectTreeXML {

    /**
     * Shared by all instances and used only in the catch block of getXMLData.
     */
    private static ILogger log = LoggerManager.getInstance().create(ProjectTreeXML.class.getName());

    /**
     * 返回树形结构数据
     */
    public String getXMLData(List prolevellist, List plst, int curNodeLevel) throws Exception {
        // Passing a null view means the grid override of nodetypeid never applies, so rows keep
        // the parent project id when a level list is supplied.
        return getXMLData(prolevellist, plst, curNodeLevel, null);
    }

    /**
     * 返回树形结构数据
     * @param view 返回网格或者树形
     */
    public String getXMLData(List prolevellist, List plst, int curNodeLevel, String view) throws Exception {
        // All helpers are created per call, so each call builds an independent document and the
        // logger is the only shared state.
        XMLUtils xu = new XMLUtils();
        XMLData xd = new XMLData();
        DateUtil du = new DateUtil();
        // These parameter lookups sit before the try, so a failure here reaches the caller
        // directly without passing through the logging catch below.
        ParameterManager pm = ParameterManager.getInstance();
        DictionaryPara dp = (DictionaryPara) pm.getPara("DictionaryPara");
        List ss = dp.getValue("PJ_PROPERTY_PRIORITY");
        try {
            // The template's root is expected to already contain NodeTypes and TableData children,
            // which are looked up and filled below, while ContextMenus is appended as a new child
            // at the end.
            String mainxml = xd.getProjectTree();
            Document doc = xu.createDocument(mainxml);
            // root 节点
            Element root = xu.getRootElement(doc);

            /*================节点类别=================*/
            if (prolevellist != null) {
                // When prolevellist is null this whole section is skipped and, further down, no
                // nodetypeid is set from the parent id.
                Element e0 = xu.getChild(root, "NodeTypes");

                // Each level becomes a NodeType element whose id attribute is the level's ID and
                // whose Level child carries the level text.
                for (int i = 0; i < prolevellist.size(); i++) {
                    ProjectLevelVO p = (ProjectLevelVO) prolevellist.get(i);
                    Element el = xu.createElement("NodeType");
                    xu.setAttribute(el, "id", p.ID);
                    Element el2 = xu.createElement("Level");
                    xu.setText(el2, p.level);
                    xu.addContent(el, el2); //添加level
                    xu.addContent(e0, el); //添加el

                }
            }

            /*=================表格数据=================*/
//表格数据开始：<TableData>
            Element e1 = xu.getChild(root, "TableData");

            // RowData - 每个节点记录开始
            for (int i = 0; i < plst.size(); i++) {
                // plst is read without a null check and every entry is cast to ProjectVO, so a
                // null list or a foreign element type fails here and is rethrown through the catch
                // block.
                ProjectVO p = (ProjectVO) plst.get(i);
                Element el = xu.createElement("RowData"); //记录开始：<RowData>
                // NAME 开始
                Element el1 = xu.createElement("name");
                xu.setText(el1, p.projectname);

                xu.addContent(el, el1); //名称结束：</NAME>

                // NAME 结束
                // NodeData 开始
                Element el2 = xu.createElement("NodeData");

                String nodename = p.projectname;

                if (prolevellist != null) {
                    // nodetypeid is set to the project's parent project id, only when a level list
                    // was supplied.
                    xu.setAttribute(el2, "nodetypeid", String.valueOf(p.parentprojectid));
                }

                // This runs after the line above so that, for the grid view, the value "0"
                // replaces any parent id already set on the same attribute.
                if (view != null && view.equals("grid")) {
                    xu.setAttribute(el2, "nodetypeid", "0");
                }
                // Packs four fields joined by '&' in the fixed order id, type, parent id, name;
                // for example project 12 of type 1 under parent 3 named Alpha gives
                // "12&1&3&Alpha".
                xu.setAttribute(el2, "nodeid", String.valueOf(p.projectid + "&" + p.type + "&" + p.parentprojectid + "&" + nodename));
                // Only the value 1 marks the node disabled; any other value leaves the attribute
                // absent rather than setting it to 0.
                if (p.isRead == 1) {
                    xu.setAttribute(el2, "disable", "1");
                }
                //图标显示形式
                if (p.type == 0) {
                    // Icon choice by type: 0 gets "08", 1 and 4 get "09", and every other type,
                    // including 3, falls through to "p4".
                    xu.setAttribute(el2, "image", "08");
                }
                else if (p.type == 1 || p.type == 4) {
                    xu.setAttribute(el2, "image", "09");
                }
                else {
                    xu.setAttribute(el2, "image", "p4");
                }

                xu.addContent(el, el2);

                // NodeData 结束
                // FlagData 开始

                //项目状态标志开始 <FlagData>
                Element el3 = xu.createElement("FlagData");

                // The four flags map FLAG1 to FLAG4 to the schedule, cost, benefit and risk
                // indicators, each turned into an image id with String.valueOf.
                Element sfe1 = xu.createElement("Flag");
                xu.setAttribute(sfe1, "colid", "FLAG1");
                xu.setAttribute(sfe1, "imageid", String.valueOf(p.scheduleindicator));

                Element sfe2 = xu.createElement("Flag");
                xu.setAttribute(sfe2, "colid", "FLAG2");
                xu.setAttribute(sfe2, "imageid", String.valueOf(p.costindicator));

                Element sfe3 = xu.createElement("Flag");
                xu.setAttribute(sfe3, "colid", "FLAG3");
                xu.setAttribute(sfe3, "imageid", String.valueOf(p.benefitindicator));

                Element sfe4 = xu.createElement("Flag");
                xu.setAttribute(sfe4, "colid", "FLAG4");
                xu.setAttribute(sfe4, "imageid", String.valueOf(p.riskindicator));

                // Flags are appended in FLAG1 to FLAG4 order after NodeData, keeping the RowData
                // child sequence name, NodeData, FlagData, CellData, CMenu.
                xu.addContent(el3, sfe1);
                xu.addContent(el3, sfe2);
                xu.addContent(el3, sfe3);
                xu.addContent(el3, sfe4);
                xu.addContent(el, el3);

                //项目状态标志结束：</FlagData> 
                //单元格开始：<CellData 
                // Cell 开始
                Element el4 = xu.createElement("CellData");
                // Cell 数据
                Element cel1 = xu.createElement("Cell");
                xu.setText(cel1, p.projectcode);
                xu.setAttribute(cel1, "colid", "projectCode");
                xu.addContent(el4, cel1);
                //父节点

                Element cel2 = xu.createElement("Cell");
                xu.setText(cel2, p.projectParent);
                xu.setAttribute(cel2, "colid", "parentname");
                xu.addContent(el4, cel2);
                //描述
                Element cel3 = xu.createElement("Cell");
                xu.setText(cel3, p.description);
                xu.setAttribute(cel3, "colid", "description");
                xu.addContent(el4, cel3);
//项目种类
                Element cel4 = xu.createElement("Cell");
                // The project sort label comes from message keys for types 0, 1, 3 and 4; any
                // other type leaves this cell with no text but still adds it with its colid.
                if (p.type == 0) {
                    xu.setText(cel4, SystemConfig.getMsg("xiangmuqunzu"));
                } else if (p.type == 1) {
                    xu.setText(cel4, SystemConfig.getMsg("xiangmu"));
                } else if (p.type == 3) {
                    xu.setText(cel4, SystemConfig.getMsg("zixiangmu"));
                } else if (p.type == 4) {
                    xu.setText(cel4, SystemConfig.getMsg("richangyunzuo"));
                }
                xu.setAttribute(cel4, "colid", "projectSort");
                xu.addContent(el4, cel4);

                Element cel5 = xu.createElement("Cell");
                xu.setText(cel5, p.projecttypeName);
                xu.setAttribute(cel5, "colid", "projectType");
                xu.addContent(el4, cel5);

                Element cel6 = xu.createElement("Cell");
                xu.setText(cel6, p.statusName);
                xu.setAttribute(cel6, "colid", "projectStatus");
                xu.addContent(el4, cel6);

                Element cel19 = xu.createElement("Cell");
                // Completion is blanked when it is zero or the row is type 0 or 4; for example
                // type 1 with 45 shows "45", while type 0 with 45 shows an empty cell.
                if ((p.completPercent == 0) || (p.type == 0) || (p.type == 4)) {
                    xu.setText(cel19, "");
                } else {
                    xu.setText(cel19, String.valueOf(p.completPercent));
                }
                xu.setAttribute(cel19, "colid", "completPercent");
                xu.addContent(el4, cel19);

                Element cel20 = xu.createElement("Cell");
                xu.setText(cel20, p.currentphaseName);
                // The column with colid "priority" is filled from currentphaseName.
                xu.setAttribute(cel20, "colid", "priority");
                xu.addContent(el4, cel20);

                Element cel23 = xu.createElement("Cell");
                // A missing planned start date gives an empty cell; otherwise it is formatted as
                // yyyy-MM-dd, and the end date below follows the same rule.
                if (p.planstartdate == null) {
                    xu.setText(cel23, "");
                } else {
                    xu.setText(cel23, du.getDateTime("yyyy-MM-dd", p.planstartdate));
                }
                xu.setAttribute(cel23, "colid", "planStartDate");
                xu.addContent(el4, cel23);

                Element cel24 = xu.createElement("Cell");
                if (p.planenddate == null) {
                    xu.setText(cel24, "");
                } else {
                    xu.setText(cel24, du.getDateTime("yyyy-MM-dd", p.planenddate));
                }
                xu.setAttribute(cel24, "colid", "planEndDate");
                xu.addContent(el4, cel24);

                Element cel25 = xu.createElement("Cell");
                xu.setText(cel25, p.departmentname);
                // The departmentID column carries the department name text, not an id.
                xu.setAttribute(cel25, "colid", "departmentID");
                xu.addContent(el4, cel25);

                Element cel27 = xu.createElement("Cell");
                xu.setText(cel27, p.projectManager);
                xu.setAttribute(cel27, "colid", "projectManager");
                xu.addContent(el4, cel27);

                xu.addContent(el, el4); //表格单元格结束：</CellData> 

                //右键菜单
                Element el7 = xu.createElement("CMenu");
                // The CMenu text names one of the ContextMenu ids built below, picked by the same
                // type codes as the sort label; other types get an empty CMenu element.
                if (p.type == 0) {
                    xu.setText(el7, "CM1");
                } else if (p.type == 1) {
                    xu.setText(el7, "CM2");
                } else if (p.type == 3) {
                    xu.setText(el7, "CM3");
                } else if (p.type == 4) {
                    xu.setText(el7, "CM4");
                }
                xu.addContent(el, el7);
                //右键菜单项目不同显示不同效果结束
                xu.addContent(e1, el); //记录结束：</RowData> 

            } // record done / RowData - 每个节点记录结束

            /*================Make All Context Menu Items=================*/
            //Menu/SubMenu 不会递归显示
            //右键菜单项
            Element Menu11 = xu.createElement("Menu");
            // Each Menu element is built once here and reused: a JDOM element can have only one
            // parent, so any element placed in more than one ContextMenu must be cloned, which is
            // why most later additions use clone().
            xu.setAttribute(Menu11, "item", "MenuItem23");
            //当前节点下级节点增加
            Element Menu1 = xu.createElement("Menu");
            xu.setAttribute(Menu1, "item", "MenuItem1");
            //当前节点互斥展开
            Element Menu2 = xu.createElement("Menu");
            xu.setAttribute(Menu2, "item", "MenuItem2");
            //同级节点添加
            Element Menu3 = xu.createElement("Menu");
            xu.setAttribute(Menu3, "item", "MenuItem3");
            //本级节点下级增加
            Element Menu4 = xu.createElement("Menu");
            xu.setAttribute(Menu4, "item", "MenuItem4");
            //该节点开始增加系统节点
            Element Menu11a = xu.createElement("Menu");
            xu.setAttribute(Menu11a, "item", "MenuItem11");
            Element Menu5 = xu.createElement("Menu");
            xu.setAttribute(Menu5, "item", "MenuItem5");
            //该节点末尾增加系统节点
            Element Menu6 = xu.createElement("Menu");
            xu.setAttribute(Menu6, "item", "MenuItem6");
            //该节点开始增加项目节点
            Element Menu13 = xu.createElement("Menu");
            xu.setAttribute(Menu13, "item", "MenuItem13");
            //该节点末尾增加项目
            Element Menu7 = xu.createElement("Menu");
            xu.setAttribute(Menu7, "item", "MenuItem7");
            //该节点末尾增加每日计划
            Element Menu8 = xu.createElement("Menu");
            xu.setAttribute(Menu8, "item", "MenuItem8");
            //节点操作
            Element Menu9 = xu.createElement("Menu");
            // Menu9 is the only item with children: two SubMenu entries, MenuItem17 and
            // MenuItem18, added before its own item attribute is set, which does not affect the
            // output since attributes are unordered.
            Element sMenu17 = xu.createElement("SubMenu");
            xu.setAttribute(sMenu17, "item", "MenuItem17");
            xu.addContent(Menu9, sMenu17);
            Element sMenu18 = xu.createElement("SubMenu");
            xu.setAttribute(sMenu18, "item", "MenuItem18");
            xu.addContent(Menu9, sMenu18);
            xu.setAttribute(Menu9, "item", "MenuItem9");
            //节点属性
            Element Menu16 = xu.createElement("Menu");
            xu.setAttribute(Menu16, "item", "MenuItem16");
            //分割线
            Element Menu100 = xu.createElement("Menu");
            // Menu100, Menu10, Menu20, Menu21 and Menu22 all carry MenuItem100; separate elements
            // exist so one menu can hold several separators at different positions.
            xu.setAttribute(Menu100, "item", "MenuItem100");
            //分割线
            Element Menu10 = xu.createElement("Menu");
            xu.setAttribute(Menu10, "item", "MenuItem100");
            //分割线
            Element Menu20 = xu.createElement("Menu");
            xu.setAttribute(Menu20, "item", "MenuItem100");
            //分割线
            Element Menu21 = xu.createElement("Menu");
            xu.setAttribute(Menu21, "item", "MenuItem100");
            //分割线
            Element Menu22 = xu.createElement("Menu");
            xu.setAttribute(Menu22, "item", "MenuItem100");

            SystemPara sp = (SystemPara) pm.getPara("SystemPara");
            List ff = sp.getAllValue();
            String portfolio = "";
            String project = "";
            // Every SystemInfo entry overwrites both modes, so only the last entry's values take
            // effect; an empty list leaves both as "" and the mode-dependent items are left out.
            for (int i = 0; i < ff.size(); i++) {
                SystemInfo s = (SystemInfo) ff.get(i);
                portfolio = s.portfoliotmode;
                project = s.projectmode;
            }

            /*================Put Menu Items into CM=================*/
            //项目群组右键菜单CM1
            Element cm1 = xu.createElement("ContextMenu");
            xu.setAttribute(cm1, "id", "CM1");
            // Menu11 is cloned even here, while the other CM1 items are attached as the originals;
            // later menus then clone those attached originals.
            xu.addContent(cm1, (Element) Menu11.clone());
            xu.addContent(cm1, Menu1);
            xu.addContent(cm1, Menu100); 

            xu.addContent(cm1, Menu3);

            xu.addContent(cm1, Menu4);
            xu.addContent(cm1, Menu10); //分割线

            // In portfolio mode "1", CM1 gains MenuItem5 followed by a separator before MenuItem7.
            if (portfolio.equals("1")) {
                xu.addContent(cm1, Menu5); //portfoilo模式下添加中间节点
                xu.addContent(cm1, Menu20);
            }
            xu.addContent(cm1, Menu7);
            xu.addContent(cm1, Menu22);

            xu.addContent(cm1, Menu9);
            //CM1结束

            //项目右键菜单CM2
            Element cm2 = xu.createElement("ContextMenu");
            xu.setAttribute(cm2, "id", "CM2");
            // From CM2 onward every item is cloned, since the originals of Menu1, Menu100, Menu3,
            // Menu4, Menu10, Menu7, Menu22, Menu9 and possibly Menu5 and Menu20 are already
            // attached to cm1.
            xu.addContent(cm2, (Element) Menu11.clone());
            xu.addContent(cm2, (Element) Menu1.clone());
            xu.addContent(cm2, (Element) Menu2.clone()); //添加互斥节点
            xu.addContent(cm2, (Element) Menu100.clone());
            xu.addContent(cm2, (Element) Menu3.clone()); //添加同等节点
            xu.addContent(cm2, (Element) Menu4.clone()); //添加下级节点
            xu.addContent(cm2, (Element) Menu10.clone());

            //project模式下添加中间层节点
            if (project.equals("1")) {
                // In project mode "1", CM2 gains MenuItem13 followed by a separator before
                // MenuItem7.
                xu.addContent(cm2, (Element) Menu13.clone());
                xu.addContent(cm2, (Element) Menu20.clone());
            }
            xu.addContent(cm2, (Element) Menu7.clone());
            xu.addContent(cm2, (Element) Menu21.clone());

            xu.addContent(cm2, (Element) Menu9.clone());
            xu.addContent(cm2, (Element) Menu16.clone());
            //CM2结束

            //子项目右键菜单CM3
            Element cm3 = xu.createElement("ContextMenu");
            xu.setAttribute(cm3, "id", "CM3");
            // CM3 differs from CM2 by omitting MenuItem1, the mode-dependent items and the
            // separator after MenuItem4 that CM2 takes from Menu10, using Menu20 there instead.
            xu.addContent(cm3, (Element) Menu11.clone());
            xu.addContent(cm3, (Element) Menu2.clone());
            xu.addContent(cm3, (Element) Menu100.clone());

            xu.addContent(cm3, (Element) Menu3.clone());
            xu.addContent(cm3, (Element) Menu4.clone());
            xu.addContent(cm3, (Element) Menu20.clone());

            xu.addContent(cm3, (Element) Menu7.clone());
            xu.addContent(cm3, (Element) Menu22.clone());
            xu.addContent(cm3, (Element) Menu9.clone());
            xu.addContent(cm3, (Element) Menu16.clone());
            //CM3结束   

            //日常运作右键菜单CM4
            Element cm4 = xu.createElement("ContextMenu");
            xu.setAttribute(cm4, "id", "CM4");
            // CM4 repeats CM3's sequence except that it ends at MenuItem9 without MenuItem16.
            xu.addContent(cm4, (Element) Menu11.clone());
            xu.addContent(cm4, (Element) Menu2.clone());
            xu.addContent(cm4, (Element) Menu100.clone());

            xu.addContent(cm4, (Element) Menu3.clone());
            xu.addContent(cm4, (Element) Menu4.clone());
            xu.addContent(cm4, (Element) Menu20.clone());
            xu.addContent(cm4, (Element) Menu7.clone());
            xu.addContent(cm4, (Element) Menu22.clone());
            xu.addContent(cm4, (Element) Menu9.clone());
            //CM4结束   

            /*=================Put CM into Menus=================*/
            //增加所有的节点右键菜单项

            //  <ContextMenus>，默认菜单为CM1
            Element cms = xu.createElement("ContextMenus");
            // Menus are appended in CM1 to CM4 order, and DefaultCM comes last inside ContextMenus
            // with the text CM1.
            xu.addContent(cms, cm1); //项目群组
            xu.addContent(cms, cm2); //项目
            xu.addContent(cms, cm3); //子项目
            xu.addContent(cms, cm4); //日常运作
            Element defaultxml = xu.createElement("DefaultCM");
            xu.setText(defaultxml, "CM1");
            xu.addContent(cms, defaultxml); // </ContextMenus>
            xu.addContent(root, cms);

            // The whole document, template content plus everything added above, is returned as one
            // string.
            return xu.getString(doc, true);

        } catch (Exception e) {
            // Any failure inside the try is logged by its message alone and rethrown as a plain
            // Exception carrying only that message, without the original as its cause.
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

}
