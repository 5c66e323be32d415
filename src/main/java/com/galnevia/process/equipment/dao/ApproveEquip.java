/*
 * Produces the XML for a Gantt-style tree of equipment requests, built with dom4j.
 * getApproveEquipXML asks EquipmentDAO for the grouping levels and nests them either as group,
 * equipment, project or as project, group, equipment, depending on eqreqtype. Each grouping level
 * becomes a Task through taskElement, and leaf Tasks are built inline for every request in
 * eqreqlist whose ids match the enclosing path. The counter pre is shared across the whole walk so
 * each Task gets a distinct UID. getDuration and customFields fill the plan and custom-field parts
 * of each Task. All Tasks are siblings under Tasks, and nesting is expressed only by dotted WBS
 * codes.
 */
package com.galnevia.process.equipment.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.equipment.vo.EquipmentUseVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/*
 *设备批准Gantt树型数据
 */
public class ApproveEquip {

    /**
     * @param conn
     * @param equipment
     * @param start      开始日期
     * @param end         截止日期
     * @param eqreqlist  ArrayList类型
     * @param eqreqtype  int类型
     * @param owner      int类型
     * @param groupOwner int类型
     * @return String XML格式
     * @throws Exception
     */
    public static String getApproveEquipXML(DBManager conn, EquipmentDAO equipment, String start, String end, ArrayList eqreqlist, int eqreqtype, int owner, int groupOwner)
            throws DocumentException, Exception, SQLException {

        //MSPDI xml文档
        String msxmlstr = "<?xml version=\"1.0\" encoding=\"gb2312\"?><WBS readonly=\"3\" interval=\"0\" style=\"";
        // Any eqreqtype other than 0 selects the other style and the else branch below.
        msxmlstr += eqreqtype == 0 ? "5" : "6";//5表设备组优先  6表项目优先
        msxmlstr += "\"><Tasks/></WBS>";

        Document doc = DocumentHelper.parseText(msxmlstr);
        // root is the Tasks element, so every Task added below becomes its sibling rather than
        // being nested.
        Element root = doc.getRootElement().element("Tasks");
        // Starts at 1 and is incremented before each Task is written, so the first UID and TaskID
        // are 2, the next 3, and so on.
        int pre = 1;
        Date cdate = new Date();
        String currentdate = DateUtil.convertDateToString2(cdate);
        Tools tools = new Tools();
        int level = 1;
        // Fetched once and passed unchanged to every DAO lookup below.
        String EquipmentGroupList = equipment.getEquipGroupList(conn, Integer.toString(groupOwner));
        //设备组优先
        if (eqreqtype == 0) {
            //得到具有设备组的记录
            ArrayList equipgroupitems = equipment.getApproveEquipmentGroupID(eqreqtype, owner, groupOwner, "0", EquipmentGroupList);
            // Group-first walk: for each group, its equipment; for each equipment, its projects;
            // for each project, the matching requests.
            for (int i = 0; i < equipgroupitems.size(); i++) {
                String equipgroupname = "";
                String equipmentgroupid = "";

                ParaInfo equipgroupitem = (ParaInfo) equipgroupitems.get(i);
                equipgroupname = equipgroupitem.name;
                equipmentgroupid = equipgroupitem.value;
                // Top-level WBS codes are 1, 2, 3 in list order, and each child appends its own
                // 1-based position. For example, the second project under the first equipment of
                // group 1 gets 1.1.2.
                String wbscode = Integer.toString(level + i);
                // The equipment lookup that follows passes "0" in the position that the other
                // branch fills with the enclosing project id.
                pre++;
                //生成设备组
                taskElement(root, wbscode, pre, equipgroupname, equipgroupitem.value);

                //得到设备项
                ArrayList equipmentitems = equipment.getApproveEquipmentID(eqreqtype, owner, groupOwner, equipgroupitem.value, "0", EquipmentGroupList);
                //存在设备项目信息
                for (int j = 0; j < equipmentitems.size(); j++) {
                    ParaInfo equipitem = (ParaInfo) equipmentitems.get(j);
                    String equipmentstr = equipitem.value;
                    String equipmentname = equipitem.name;

                    String equipwbscode = wbscode + "." + Integer.toString(j + 1);
                    pre++;
                    //生成设备
                    taskElement(root, equipwbscode, pre, equipmentname, equipmentstr);

                    //得到项目项
                    ArrayList prjitems = equipment.getApproveProjectID(eqreqtype, owner, groupOwner, equipgroupitem.value, equipitem.value, EquipmentGroupList);
                    for (int k = 0; k < prjitems.size(); k++) {
                        ParaInfo prjitem = (ParaInfo) prjitems.get(k);
                        String prjstr = prjitem.value;
                        String prjname = prjitem.name;

                        String prjwbscode = equipwbscode + "." + Integer.toString(k + 1);
                        pre++;
                        //生成项目
                        taskElement(root, prjwbscode, pre, prjname, prjstr);

                        //生成最终子节点
                        for (int m = 0; m < eqreqlist.size(); m++) {
                            // eqreqlist is scanned in full once per project node. A request
                            // appears under a project only when its group id, equipment id and
                            // project id all equal that path's ids. The equipment id string is
                            // parsed as an int for the comparison, so a non-numeric value throws
                            // NumberFormatException.
                            EquipmentUseVO vo = (EquipmentUseVO) eqreqlist.get(m);
                            if (vo.getEquipmentGroupid().equals(equipmentgroupid) &&
                                    vo.getEquipmentid() == Integer.parseInt(equipmentstr) &&
                                    vo.getProjectID().equals(prjstr)) {
                                pre++;
                                // Leaf WBS codes end in the request id rather than a position; for
                                // example, request 57 under 1.2.3 becomes 1.2.3.57.
                                String reqwbscode = prjwbscode + "." + vo.getEqreqid();
                                Element e = root.addElement("Task");
                                e.addElement("UID").addText(Integer.toString(pre));
                                e.addElement("TaskID").addText(Integer.toString(pre));
                                // Request leaves have an empty Name and are identified through
                                // their TEXT1 custom field instead.
                                e.addElement("Name").addText("");
                                e.addElement("WBSCode").addText(reqwbscode);
                                long d = getDuration(conn, tools, vo.getStartdate(), vo.getFinishdate());
                                // Finish is stamped with 23:59:59 of its day, while Start keeps
                                // the stored text as is.
                                e.addElement("Plan").addElement("Start").addText(vo.getStartdate())
                                        .getParent().addElement("Finish").addText(vo.getFinishdate() + " 23:59:59")
                                        .getParent().addElement("Duration").addText(Long.toString(d));
                                e.addElement("Flag").addElement("Document").addText(String.valueOf(vo.getRemarkflag()));
                                String schedule = "0";
                                //转化完成状态
                                String eqreqstate = "1";
                                // Status codes map as 0 to "1", 2 to "3", and anything else to
                                // "2".
                                if (vo.getStat() == 0) {
                                    eqreqstate = "1";
                                } else {
                                    if (vo.getStat() == 2) {
                                        eqreqstate = "3";
                                    } else {
                                        eqreqstate = "2";
                                    }
                                }
                                // Request leaves carry both custom fields: TEXT1 holds the request
                                // id and NUMBER10 holds the mapped status.
                                customFields(e, new String[]{String.valueOf(vo.getEqreqid()), eqreqstate});
                            }
                        }
                    }
                }
            }
        }
        //项目优先
        else {
            //得到项目项
            ArrayList prjitems = equipment.getApproveProjectID(eqreqtype, owner, groupOwner, "0", "0", EquipmentGroupList);
            // Project-first walk: each project, then its groups, then each group's equipment, then
            // the matching requests, so WBS codes read project.group.equipment.request.
            for (int i = 0; i < prjitems.size(); i++) {
                String prjname = "";
                String prjstr = "";

                ParaInfo prjitem = (ParaInfo) prjitems.get(i);
                prjname = prjitem.name;
                prjstr = prjitem.value;
                String wbscode = Integer.toString(level + i);
                pre++;
                //生成个项目
                taskElement(root, wbscode, pre, prjname, prjstr);

                //得到设备组
                ArrayList equipgroupitems = equipment.getApproveEquipmentGroupID(eqreqtype, owner, groupOwner, prjitem.value, EquipmentGroupList);
                //存在设备组信息
                for (int j = 0; j < equipgroupitems.size(); j++) {
                    // The group lookup above is filtered by the enclosing project id, whereas the
                    // group-first branch passes "0" in that position.
                    ParaInfo equipgroupitem = (ParaInfo) equipgroupitems.get(j);
                    String equipmentgroupstr = equipgroupitem.name;
                    String equipgroupid = equipgroupitem.value;
                    String groupwbscode = wbscode + "." + Integer.toString(j + 1);
                    pre++;
                    //生成设备组
                    taskElement(root, groupwbscode, pre, equipmentgroupstr, equipgroupitem.value);
                    //得到设备项
                    ArrayList equipmentitems = equipment.getApproveEquipmentID(eqreqtype, owner, groupOwner, equipgroupitem.value, prjitem.value, EquipmentGroupList);
                    //存在设备项目信息
                    for (int t = 0; t < equipmentitems.size(); t++) {
                        ParaInfo equipmentitem = (ParaInfo) equipmentitems.get(t);
                        String equipmentname = equipmentitem.name;
                        String equipmentid = equipmentitem.value;

                        String equipwbscode = groupwbscode + "." + Integer.toString(t + 1);
                        pre++;
                        //生成设备名
                        taskElement(root, equipwbscode, pre, equipmentname, equipmentitem.value);

                        //生成最终子节点
                        for (int m = 0; m < eqreqlist.size(); m++) {
                            // Same three-id match as the group-first branch, compared against this
                            // path's project, group and equipment.
                            EquipmentUseVO vo = (EquipmentUseVO) eqreqlist.get(m);
                            //判断是否在同一个设备组中
                            if (vo.getEquipmentGroupid().equals(equipgroupid) &&
                                    vo.getEquipmentid() == Integer.parseInt(equipmentid) &&
                                    vo.getProjectID().equals(prjstr)) {

                                pre++;
                                // For example, request 57 under equipment 2.1.3 gets 2.1.3.57.
                                String reqwbscode = equipwbscode + "." + vo.getEqreqid();
                                Element e = root.addElement("Task");
                                e.addElement("UID").addText(Integer.toString(pre));
                                e.addElement("TaskID").addText(Integer.toString(pre));
                                e.addElement("Name").addText("");
                                e.addElement("WBSCode").addText(reqwbscode);
                                long d = getDuration(conn, tools, vo.getStartdate(), vo.getFinishdate());
                                e.addElement("Plan").addElement("Start").addText(vo.getStartdate())
                                        .getParent().addElement("Finish").addText(vo.getFinishdate() + " 23:59:59")
                                        .getParent().addElement("Duration").addText(Long.toString(d));
                                e.addElement("Flag").addElement("Document").addText(String.valueOf(vo.getRemarkflag()));
                                String schedule = "0";

                                //转化完成状态
                                String eqreqstate = "";
                                if (vo.getStat() == 0) {
                                    eqreqstate = "1";
                                } else {
                                    if (vo.getStat() == 2) {
                                        eqreqstate = "3";
                                    } else {
                                        eqreqstate = "2";
                                    }
                                }
                                customFields(e, new String[]{String.valueOf(vo.getEqreqid()), eqreqstate});
                            }
                        }
                    }
                }
            }
        }
        //加入标题信息
        doc.getRootElement().addElement("StartDate").addText(start);
        doc.getRootElement().addElement("EndDate").addText(end);

        return doc.asXML();
    }


    /**
     * Gantt get duration
     *
     * @param conn
     * @param tools
     * @param start
     * @param finish
     * @return long
     */
    private static long getDuration(DBManager conn, Tools tools, String start, String finish) throws ParseException {

        // Returns 0 when either date is null or empty. Otherwise it returns the value
        // DateUtil.getDays(finish, start) gives plus one, which the callers write into Duration.
        long dnums = 0;
        if (start != null && !start.equals("") && finish != null && !finish.equals("")) {
            //转化为标准时间
            Date sd = DateUtil.convertStringToDate("yyyy-MM-dd", start);
            Date ed = DateUtil.convertStringToDate("yyyy-MM-dd", finish);

            //得到工作日天数
            long diff = DateUtil.getDays(finish, start) + 1;
            dnums += diff;
        }
        return dnums;
    }

    /**
     * 生成自定义区
     *
     * @param e
     * @param value
     * @return Element
     */
    private static Element customFields(Element e, String[] value) {
        // Always adds a CustomFields element, even if it ends up empty. Index 0 becomes TEXT1 and
        // index 1 becomes NUMBER10, each skipped when null or empty, so grouping Tasks get only
        // TEXT1 while request leaves get both.
        Element ce = e.addElement("CustomFields");
        if (value.length > 0) {
            if (value[0] != null && !value[0].equals("")) {
                ce.addElement("CustomField").addElement("Name").addText("TEXT1")
                        .getParent().addElement("Value").addText(value[0]);
            }
        }
        if (value.length > 1) {
            if (value[1] != null && !value[1].equals("")) {
                ce.addElement("CustomField").addElement("Name").addText("NUMBER10")
                        .getParent().addElement("Value").addText(value[1]);
            }
        }
        return ce;
    }

    /**
     * 生成一个子节点
     * 表示树型一个子节点
     *
     * @param tasks
     * @param wbscode
     * @param pre
     * @param name
     * @param customstr
     * @return Element
     */
    private static Element taskElement(Element tasks, String wbscode, int pre, String name, String customstr) {
        // Writes a grouping row whose UID and TaskID both equal pre, with the display name, the
        // WBS code, and TEXT1 set to the node's id value. The caller must increment pre first to
        // keep UIDs distinct.
        Element e = tasks.addElement("Task");
        e.addElement("UID").addText(Integer.toString(pre));
        e.addElement("TaskID").addText(Integer.toString(pre));
        e.addElement("Name").addText(name);
        e.addElement("WBSCode").addText(wbscode);
        customFields(e, new String[]{customstr});
        return e;
    }

}
