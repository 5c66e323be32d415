/*
 * Builds the XML for a project and task tree-table from MyTaskVO objects and returns it as a
 * string. getXMLData parses the skeleton from getDeptStructrue, then fills its empty NodeTypes and
 * TableData sections. It writes one flat row per project, followed by that project's task rows,
 * and adds a NodeType for each task depth the first time that depth appears. Last it appends the
 * ContextMenus block. The ids it names (PJTS, TTS, AR, empty) must match the CMenu text in rows,
 * and the MenuItem ids must match the Menus list in the skeleton.
 */
package com.galnevia.process.mywork.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.wbs.task.bean.TaskXML;
import com.galnevia.process.wbs.task.dao.TaskManageDAO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds no instance state. Each getXMLData call builds a new document, and the static logger is
 * the only shared member.
 */
public class MyTaskXML {

    /**
     * Used only in getXMLData's catch block to record the message of any failure before it is
     * rethrown.
     */
    private static ILogger log = LoggerManager.getInstance().create(MyTaskXML.class.getName());

    public MyTaskXML() {
    }


    /**
     * Builds the tree-table XML: one row per project, followed by one row per task in its task
     * list. The list must hold only MyTaskVO objects. Each project's own timesheet mode selects
     * the context menu for its rows.
     */
    public String getXMLData(ArrayList list, int roletype, int userID) throws Exception {
        // Created per call, so document building in one call touches only this call's objects.
        XMLUtils xmlUtils = new XMLUtils();
        DateUtil2 tmpDate = new DateUtil2();


        int prjigID = 0;

        try {
            // The skeleton already holds the column titles and menu labels. NodeTypes and
            // TableData are empty containers, found next by name and filled in place.
            Document coDoc = xmlUtils.createDocument(getDeptStructrue());

            Element treeRoot = xmlUtils.getRootElement(coDoc);

            //节点类型树
            Element nodeTypeRoot = xmlUtils.getChild(treeRoot, "NodeTypes");

            // NodeType 0 is declared up front because every project row uses nodetypeid 0, even
            // when the list is empty.
            Element ndType = xmlUtils.createElement("NodeType");
            xmlUtils.setAttribute(ndType, "id", "0");
            Element level = xmlUtils.createElement("Level");
            xmlUtils.setText(level, "0");
            xmlUtils.addContent(ndType, level);
            xmlUtils.addContent(nodeTypeRoot, ndType);


            // Records which NodeType ids are already declared, as strings, so the contains check
            // needs String.valueOf(nodetype) to match. It starts with "0" so that depth 0 is not
            // declared twice.
            List  levelList = new ArrayList(0);
            levelList.add("0");

            // Rows are appended flat in list order: a project row, then all its task rows, then
            // the next project.
            Element tbRecords = xmlUtils.getChild(treeRoot, "TableData");
            for (int i = 0; i < list.size(); i++) {
                MyTaskVO prjtvo = (MyTaskVO) list.get(i);
                // The roletype argument is replaced here before it is first read, so every menu
                // choice below uses the current project's timesheet mode.
                roletype = prjtvo.getTimesheetmode();

                Element rowData = xmlUtils.createElement("RowData");

                Element prjName = xmlUtils.createElement("name");
                xmlUtils.setText(prjName, prjtvo.projectname);
                xmlUtils.addContent(rowData, prjName);

                Element prjNd = xmlUtils.createElement("NodeData");
                // The PJ_ prefix keeps project node ids apart from task ids, which start with T_.
                // Project 3, for example, becomes PJ_3.
                xmlUtils.setAttribute(prjNd, "nodeid", "PJ_" + String.valueOf(prjtvo.projectid));
                xmlUtils.setAttribute(prjNd, "nodetypeid", "0");
                // A project with status 0 gets image "10". Any other status gets "07", and the
                // same status 0 test later picks the AR menu.
                if (prjtvo.status == 0) {
                    xmlUtils.setAttribute(prjNd, "image", "10");
                } else {
                    xmlUtils.setAttribute(prjNd, "image", "07");  //项目
                }

                xmlUtils.addContent(rowData, prjNd);

                Element cellData = xmlUtils.createElement("CellData");

                Element cellT1 = xmlUtils.createElement("Cell");
                // A null plan date writes empty text rather than leaving the cell out, so every
                // project row still carries a t1 and a t2 cell.
                if (prjtvo.planstartdate != null) {
                    xmlUtils.setText(cellT1, DateUtil2.getDateDayFormat(prjtvo.planstartdate));
                } else {
                    xmlUtils.setText(cellT1, "");
                }
                xmlUtils.setAttribute(cellT1, "colid", "t1");
                xmlUtils.addContent(cellData, cellT1);

                Element cellT2 = xmlUtils.createElement("Cell");
                if (prjtvo.planenddate != null) {
                    xmlUtils.setText(cellT2, DateUtil2.getDateDayFormat(prjtvo.planenddate));
                } else {
                    xmlUtils.setText(cellT2, "");
                }
                xmlUtils.setAttribute(cellT2, "colid", "t2");
                xmlUtils.addContent(cellData, cellT2);

                // Project rows leave t3 to t6 empty. The cells are still written so each row has
                // all six column ids.
                Element cellT3 = xmlUtils.createElement("Cell");
                xmlUtils.setText(cellT3, "");
                xmlUtils.setAttribute(cellT3, "colid", "t3");
                xmlUtils.addContent(cellData, cellT3);
                Element cellT4 = xmlUtils.createElement("Cell");
                xmlUtils.setText(cellT4, "");
                xmlUtils.setAttribute(cellT4, "colid", "t4");
                xmlUtils.addContent(cellData, cellT4);
                Element cellT5 = xmlUtils.createElement("Cell");
                xmlUtils.setText(cellT5, "");
                xmlUtils.setAttribute(cellT5, "colid", "t5");
                xmlUtils.addContent(cellData, cellT5);
                Element cellT6 = xmlUtils.createElement("Cell");
                xmlUtils.setText(cellT6, "");
                xmlUtils.setAttribute(cellT6, "colid", "t6");
                xmlUtils.addContent(cellData, cellT6);


                // A status 0 project gets AR whatever its mode. Otherwise mode 1 gives PJTS, mode
                // 2 or 4 gives TTS, and any other mode, such as 3, gives empty.
                if (prjtvo.status == 0) {
                    Element pjmenu_root = xmlUtils.createElement("CMenu");
                    xmlUtils.setText(pjmenu_root, "AR");
                    xmlUtils.addContent(rowData, pjmenu_root);
                } else {
                    //本人是项目经理或者有项目维度的角色权限
                    if (roletype == 1) {
                        //项目报工
                        Element pjmenu_root = xmlUtils.createElement("CMenu");
                        xmlUtils.setText(pjmenu_root, "PJTS");
                        xmlUtils.addContent(rowData, pjmenu_root);
                    } else {
                        if (roletype == 2 || roletype == 4) {
                            //任务报工
                            Element pjmenu_root = xmlUtils.createElement("CMenu");
                            xmlUtils.setText(pjmenu_root, "TTS");
                            xmlUtils.addContent(rowData, pjmenu_root);
                        } else {
                            Element pjmenu_root = xmlUtils.createElement("CMenu");
                            xmlUtils.setText(pjmenu_root, "empty");
                            xmlUtils.addContent(rowData, pjmenu_root);
                        }
                    }
                }
                // CellData is added after CMenu, so each project row's children run name,
                // NodeData, CMenu, CellData. Task rows keep the same order.
                xmlUtils.addContent(rowData, cellData);
                xmlUtils.addContent(tbRecords, rowData);

                // An empty task list leaves only the project row. A null list fails on size() and
                // ends in the catch block below.
                ArrayList taskList = prjtvo.getTasklist();


                //每个项目有多个任务
                for (int j = 0; j < taskList.size(); j++) {
                    TaskInfoVO tvo = (TaskInfoVO) taskList.get(j);

                    //产生任务树节点
                    Element rowData2 = xmlUtils.createElement("RowData");
                    TaskManageDAO taskManager = new TaskManageDAO();
                    // Depth is the sequence key length divided by 4, using integer division. An
                    // 8-character key gives 2, an 11-character key also gives 2, and a key under 4
                    // characters gives 0, which shares the project NodeType.
                    int nodetype = (tvo.getSequenceKey().length()) / 4;

                    //判断NodeType是否已经存在
                    if (!levelList.contains(String.valueOf(nodetype))) {
                        Element nds = xmlUtils.createElement("NodeType");
                        xmlUtils.setAttribute(nds, "id", String.valueOf(nodetype));
                        Element lv = xmlUtils.createElement("Level");
                        xmlUtils.setText(lv, String.valueOf(nodetype));
                        xmlUtils.addContent(nds, lv);
                        xmlUtils.addContent(nodeTypeRoot, nds);
                        levelList.add(String.valueOf(nodetype));
                    }

                    Element cmpName2 = xmlUtils.createElement("name");
                    xmlUtils.setText(cmpName2, tvo.getTaskName());
                    xmlUtils.addContent(rowData2, cmpName2);

                    Element cmpNd2 = xmlUtils.createElement("NodeData");
                    // The id carries both the task and the project id, so task 15 under project 3
                    // becomes T_15_3 and stays distinct from the same task under another project.
                    xmlUtils.setAttribute(cmpNd2, "nodeid", "T_" + String.valueOf(tvo.getTaskID()) + "_" + String.valueOf(prjtvo.projectid));
                    xmlUtils.setAttribute(cmpNd2, "nodetypeid", String.valueOf(nodetype));

                    // Stays 0 unless the task is assigned. It is read again only inside the
                    // assigned branch of the menu choice below.
                    int status = 0;
                    //判断任务是否已经下发
                    if (!prjtvo.isAssigned(tvo.getTaskID())) {
                        if (tvo.getTaskTypeID() == 1) {
                            xmlUtils.setAttribute(cmpNd2, "image", "30");  //里程碑
                        } else {
                            xmlUtils.setAttribute(cmpNd2, "image", "29");  //未下发
                        }
                    } else {
                        status = prjtvo.getAssignStatus(tvo.getTaskID());
                        if (status == 1) {
                            xmlUtils.setAttribute(cmpNd2, "image", "40");  //已接收
                        } else if (status == 2) {
                            xmlUtils.setAttribute(cmpNd2, "image", "41");  //已拒绝
                        } else {
                            xmlUtils.setAttribute(cmpNd2, "image", "42");  //新分配
                        }
                    }
                    xmlUtils.addContent(rowData2, cmpNd2);


                    Element cellData2 = xmlUtils.createElement("CellData");


                    Element cell21 = xmlUtils.createElement("Cell");
                    // Task dates go through DateUtil.interceptDate, unlike project dates, which
                    // use DateUtil2 behind a null check.
                    xmlUtils.setText(cell21, new DateUtil().interceptDate(tvo.getPlanStartDate()));
                    xmlUtils.setAttribute(cell21, "colid", "t1");
                    xmlUtils.addContent(cellData2, cell21);

                    Element cell22 = xmlUtils.createElement("Cell");
                    xmlUtils.setText(cell22, new DateUtil().interceptDate(tvo.getPlanEndDate()));
                    xmlUtils.setAttribute(cell22, "colid", "t2");
                    xmlUtils.addContent(cellData2, cell22);

                    // The "#.##" pattern keeps at most two decimals and drops trailing zeros. A
                    // complete fraction of 0.5 becomes 50.0 and prints as "50%", and 0.4567 prints
                    // as "45.67%".
                    DecimalFormat df = new DecimalFormat("#.##");

                    Element cell23 = xmlUtils.createElement("Cell");
                    xmlUtils.setText(cell23, df.format(tvo.getCompletePercent() * 100.0) + "%");
                    xmlUtils.setAttribute(cell23, "colid", "t3");
                    xmlUtils.addContent(cellData2, cell23);
                    Element cell24 = xmlUtils.createElement("Cell");
                    xmlUtils.setText(cell24, tvo.inChargePerson);
                    xmlUtils.setAttribute(cell24, "colid", "t4");
                    xmlUtils.addContent(cellData2, cell24);
                    Element cell25 = xmlUtils.createElement("Cell");
                    xmlUtils.setText(cell25, tvo.remark);
                    xmlUtils.setAttribute(cell25, "colid", "t5");
                    xmlUtils.addContent(cellData2, cell25);
                    Element cell26 = xmlUtils.createElement("Cell");
                    // Uses the same pattern without a suffix, so a workload of 7.5 prints "7.5"
                    // and 8.0 prints "8".
                    xmlUtils.setText(cell26, df.format(tvo.comparedworkload));
                    xmlUtils.setAttribute(cell26, "colid", "t6");
                    xmlUtils.addContent(cellData2, cell26);
                    // Only a rejected assigned task (status 2) is forced to empty. Every other
                    // task, whether unassigned, accepted or newly assigned, follows the project's
                    // mode just as project rows do. Task rows never get AR, even under a status 0
                    // project.
                    if (prjtvo.isAssigned(tvo.getTaskID())) {
                        if (status == 0) {
                            //未处理的任务
                            if (roletype == 1) {
                                //项目报工
                                Element pjmenu_root = xmlUtils.createElement("CMenu");
                                xmlUtils.setText(pjmenu_root, "PJTS");
                                xmlUtils.addContent(rowData2, pjmenu_root);
                            } else {
                                if (roletype == 2 || roletype == 4) {
                                    //任务报工
                                    Element pjmenu_root = xmlUtils.createElement("CMenu");
                                    xmlUtils.setText(pjmenu_root, "TTS");
                                    xmlUtils.addContent(rowData2, pjmenu_root);
                                } else {
                                    Element pjmenu_root = xmlUtils.createElement("CMenu");
                                    xmlUtils.setText(pjmenu_root, "empty");
                                    xmlUtils.addContent(rowData2, pjmenu_root);
                                }

                            }
                        } else {
                            if (status == 2) {
                                //已拒绝的任务
                                Element pjmenu_root = xmlUtils.createElement("CMenu");
                                xmlUtils.setText(pjmenu_root, "empty");
                                xmlUtils.addContent(rowData2, pjmenu_root);
                            } else {
                                if (roletype == 1) {
                                    //项目报工
                                    Element pjmenu_root = xmlUtils.createElement("CMenu");
                                    xmlUtils.setText(pjmenu_root, "PJTS");
                                    xmlUtils.addContent(rowData2, pjmenu_root);
                                } else {
                                    if (roletype == 2 || roletype == 4) {
                                        //任务报工
                                        Element pjmenu_root = xmlUtils.createElement("CMenu");
                                        xmlUtils.setText(pjmenu_root, "TTS");
                                        xmlUtils.addContent(rowData2, pjmenu_root);
                                    } else {
                                        Element pjmenu_root = xmlUtils.createElement("CMenu");
                                        xmlUtils.setText(pjmenu_root, "empty");
                                        xmlUtils.addContent(rowData2, pjmenu_root);
                                    }

                                }
                            }
                        }
                    } else {
                        //未下发的任务
                        if (roletype == 1) {
                            //项目报工
                            Element pjmenu_root = xmlUtils.createElement("CMenu");
                            xmlUtils.setText(pjmenu_root, "PJTS");
                            xmlUtils.addContent(rowData2, pjmenu_root);
                        } else {
                            if (roletype == 2 || roletype == 4) {
                                //任务报工
                                Element pjmenu_root = xmlUtils.createElement("CMenu");
                                xmlUtils.setText(pjmenu_root, "TTS");
                                xmlUtils.addContent(rowData2, pjmenu_root);
                            } else {
                                Element pjmenu_root = xmlUtils.createElement("CMenu");
                                xmlUtils.setText(pjmenu_root, "empty");
                                xmlUtils.addContent(rowData2, pjmenu_root);
                            }

                        }
                    }

                    // CellData goes after CMenu, matching the child order of project rows.
                    xmlUtils.addContent(rowData2, cellData2);
                    xmlUtils.addContent(tbRecords, rowData2);
                }
            }

            // PJTS and TTS offer their reporting item, a separator and the details item. empty
            // is declared with no Menu children.
            Element mimpe = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(mimpe, "id", "PJTS");
            Element p2 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(p2, "item", "MenuItem2");
            xmlUtils.addContent(mimpe, p2);
            Element p4 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(p4, "item", "MenuItem4");
            xmlUtils.addContent(mimpe, p4);
            Element p5 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(p5, "item", "MenuItem5");
            xmlUtils.addContent(mimpe, p5);
            Element mdungz = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(mdungz, "id", "TTS");
            Element d3 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(d3, "item", "MenuItem3");
            xmlUtils.addContent(mdungz, d3);
            Element d4 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(d4, "item", "MenuItem4");
            xmlUtils.addContent(mdungz, d4);
            Element d5 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(d5, "item", "MenuItem5");
            xmlUtils.addContent(mdungz, d5);
            Element t0 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(t0, "item", "MenuItem0");
            Element t1 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(t1, "item", "MenuItem1");
            // AR lists only MenuItem0 and MenuItem1, the accept and reject assignment items, and
            // only status 0 project rows use it.
            Element mar = xmlUtils.createElement("ContextMenu");   //任务分配
            xmlUtils.setAttribute(mar, "id", "AR");
            xmlUtils.addContent(mar, t0);
            xmlUtils.addContent(mar, t1);
            // Rejected tasks and rows whose mode matches no case point here, so right-clicking
            // them offers no items.
            Element mempty = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(mempty, "id", "empty");
            Element rootm = xmlUtils.createElement("ContextMenus");
            xmlUtils.addContent(rootm, mimpe);
            xmlUtils.addContent(rootm, mdungz);
            xmlUtils.addContent(rootm, mar);
            xmlUtils.addContent(rootm, mempty);
            // DefaultCM also names empty.
            Element defmenu = xmlUtils.createElement("DefaultCM");
            xmlUtils.setText(defmenu, "empty");
            xmlUtils.addContent(rootm, defmenu);

            xmlUtils.addContent(treeRoot, rootm);

            // Serializes the whole filled document, skeleton included, as the method's result.
            return xmlUtils.getString(coDoc, true);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns the fixed skeleton that getXMLData parses. It holds the root attributes, the column
     * titles, the menu item labels, and the two empty containers that are filled later.
     */
    public String getDeptStructrue() {

        StringBuffer strb = new StringBuffer("");
        // The declaration names GB2312 as the encoding for the text that follows, which includes
        // Chinese labels.
        strb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        strb.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        strb.append("<Title>");
        strb.append("<TreeCol>");
        // HTJE is the tree column id, and each row's name element supplies the value shown in it.
        strb.append("<col id=\"HTJE\" width=\"200\">项目/任务</col>");
        strb.append("</TreeCol>");
        // These ids t1 to t6 must match the colid attributes getXMLData writes. The titles read
        // plan start, plan end, progress, person in charge, resource and reported hours.
        strb.append("<TableCol>");
        strb.append("<col id=\"t1\" width=\"80\">计划开始</col>");
        strb.append("<col id=\"t2\" width=\"80\">计划结束</col>");
        strb.append("<col id=\"t3\" width=\"80\">进度</col>");
        strb.append("<col id=\"t4\" width=\"80\">负责人</col>");
        strb.append("<col id=\"t5\" width=\"80\">资源</col>");
        strb.append("<col id=\"t6\" width=\"80\">已报工时</col>");
        strb.append("</TableCol>");
        strb.append("</Title>");

        // These labels read accept assignment, reject assignment, project reporting, task
        // reporting, a "-" separator, and view details. The ContextMenu entries refer to them by
        // id.
        strb.append("<Menus>");
        strb.append("<MenuItem id=\"MenuItem0\">接受分配</MenuItem>");
        strb.append("<MenuItem id=\"MenuItem1\">拒绝分配</MenuItem>");
        strb.append("<MenuItem id=\"MenuItem2\">项目报工</MenuItem>");
        strb.append("<MenuItem id=\"MenuItem3\">任务报工</MenuItem>");
        strb.append("<MenuItem id=\"MenuItem4\">-</MenuItem>");
        strb.append("<MenuItem id=\"MenuItem5\">查看详细信息</MenuItem>");
        strb.append("</Menus>");

        // getXMLData finds these containers with getChild by exact name, so renaming them here
        // breaks that lookup.
        strb.append("<NodeTypes>");
        strb.append("</NodeTypes>");
        strb.append("<TableData>");
        strb.append("</TableData>");
        strb.append("</TreeTable>");
        return strb.toString();
    }

}
