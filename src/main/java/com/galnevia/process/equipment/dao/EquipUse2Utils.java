/*
 * Builds a Gantt XML for one equipment item with up to three lanes: free periods, requests and
 * allocations. type selects the lanes: 0 free only, 1 requests only, 2 allocations only, 3 free
 * and requests, 4 requests and allocations, 5 all three. Free periods come from
 * EquipAnalyse.getFreePeriod, and the other two lanes come from EquipmentDAO.getEquipmentUser with
 * flag 0 or 1. Each lane is a header Task with WBS code 1, 2 or 3 followed by its child Tasks,
 * which customFields tags with a NUMBER10 lane code. Any other type value yields only the
 * StartDate and EndDate elements.
 */
package com.galnevia.process.equipment.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.process.equipment.EquipAnalyse;
import com.galnevia.process.equipment.EquipPeriod;
import com.galnevia.process.equipment.EquipUseInfo;
import com.galnevia.process.equipment.vo.EquipmentUseVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

//设备队列分析


public class EquipUse2Utils {

    /**
     * Whenever a lane is built, equipmentid is parsed with Integer.parseInt, so it must be a
     * numeric string. start and end are date strings that get " 00:00:00" appended before
     * conversion.
     */
    public static String getReqTransFollowXML(DBManager conn, EquipmentDAO dao, String start, String end, String equipmentid, int type)
            throws DocumentException, Exception, SQLException {

        //MSPDI xml文档
        String msxmlstr = "<?xml version=\"1.0\" encoding=\"gb2312\"?><WBS readonly=\"3\" interval=\"0\" style=\"4\"><Tasks/></WBS>";

        Document doc = DocumentHelper.parseText(msxmlstr);
        Element root = doc.getRootElement().element("Tasks");
        int level = 1;
        // pre is incremented twice per Task, once for UID and once for TaskID. So the first Task
        // has UID 1 and TaskID 2, and the next has UID 3 and TaskID 4.
        int pre = 0;
        Date cdate = new Date();
        String currentdate = DateUtil.convertDateToString2(cdate);
        Tools tools = new Tools();
        //wbs level
        String wbscode = Integer.toString(level);

        //空闲时间段级别
        if (type == 0 || type == 3 || type == 5) {
            Element e = root.addElement("Task");
            pre++;
            e.addElement("UID").addText(Integer.toString(pre));
            pre++;
            e.addElement("TaskID").addText(Integer.toString(pre));
            e.addElement("Name").addText("空闲");
            e.addElement("WBSCode").addText(wbscode);

            //生成空闲区
            EquipAnalyse equipanalyse = new EquipAnalyse(conn);
            // Both bounds are taken at midnight, so ed is the start of the end day.
            Date sd = DateUtil.convertStringToDate(start + " 00:00:00");
            Date ed = DateUtil.convertStringToDate(end + " 00:00:00");
            EquipUseInfo equipuseinfo = equipanalyse.getFreePeriod(Integer.parseInt(equipmentid), sd, ed);
            int size = equipuseinfo.getFreePeriodCount();
            // Free-period children are numbered by position (1.1, 1.2, ...) and tagged NUMBER10 =
            // 0.
            for (int j = 0; j < size; j++) {
                EquipPeriod eqpe = equipuseinfo.getFreePeriod(j);
                String wbscode1 = wbscode + "." + (j + 1);
                Element ce1 = root.addElement("Task");
                pre++;
                ce1.addElement("UID").addText(Integer.toString(pre));
                pre++;
                ce1.addElement("TaskID").addText(Integer.toString(pre));
                ce1.addElement("Name").addText("");
                ce1.addElement("WBSCode").addText(wbscode1);
                ce1.addElement("Phase").addText("");
                long d1 = getDuration(conn, tools, DateUtil.convertDateToString(eqpe.startdate), DateUtil.convertDateToString(eqpe.finishdate));
                ce1.addElement("Plan").addElement("Start").addText(DateUtil.convertDateToString(eqpe.startdate))
                        .getParent().addElement("Finish").addText(DateUtil.convertDateToString(eqpe.finishdate))
                        .getParent().addElement("Duration").addText(Long.toString(d1));
                //生成自定义区
                customFields(ce1, new String[]{"0"});
            }
        }

        //申请级别
        if (type == 1 || type == 3 || type == 5 || type == 4) {
            Element e = root.addElement("Task");
            // Lane codes 2 and 3 are fixed even when the free lane is absent, so output for type 1
            // starts at WBS 2.
            String wbscode_id = Integer.toString(2);
            pre++;
            e.addElement("UID").addText(Integer.toString(pre));
            pre++;
            e.addElement("TaskID").addText(Integer.toString(pre));
            e.addElement("Name").addText("申请");
            e.addElement("WBSCode").addText(wbscode_id);

            // Flag 0 fetches request records for this equipment; a null or empty result leaves the
            // lane header without children.
            ArrayList equipmentreq = dao.getEquipmentUser(Integer.parseInt(equipmentid), 0);
            if (equipmentreq != null && equipmentreq.size() > 0) {
                for (int i = 0; i < equipmentreq.size(); i++) {
                    EquipmentUseVO eqvo = (EquipmentUseVO) equipmentreq.get(i);
                    // Child codes end in the request id; for example, request 57 gives 2.57.
                    String itemwbs = wbscode_id + "." + eqvo.getEqreqid();
                    Element e1 = root.addElement("Task");
                    pre++;
                    e1.addElement("UID").addText(Integer.toString(pre));
                    pre++;
                    e1.addElement("TaskID").addText(Integer.toString(pre));
                    e1.addElement("Name").addText("");
                    e1.addElement("WBSCode").addText(itemwbs);
                    // Phase carries the project name while Name stays empty. Unlike the approval
                    // tree, Finish is written as stored, with no time appended.
                    e1.addElement("Phase").addText(eqvo.getProjectName());
                    long d1 = getDuration(conn, tools, eqvo.getStartdate(), eqvo.getFinishdate());
                    e1.addElement("Plan").addElement("Start").addText(eqvo.getStartdate())
                            .getParent().addElement("Finish").addText(eqvo.getFinishdate())
                            .getParent().addElement("Duration").addText(Long.toString(d1));
                    // NUMBER10 = 1 marks a request row, 2 an allocation row and 0 a free period.
                    customFields(e1, new String[]{"1"});
                }
            }
        }
        //分配级别
        if (type == 2 || type == 5 || type == 4) {
            Element e = root.addElement("Task");
            String wbscode_id = Integer.toString(3);
            pre++;
            e.addElement("UID").addText(Integer.toString(pre));
            pre++;
            e.addElement("TaskID").addText(Integer.toString(pre));
            e.addElement("Name").addText("分配");
            e.addElement("WBSCode").addText(wbscode_id);

            // Flag 1 fetches the allocated records, which are built the same way under WBS 3.
            ArrayList equipmentreq = dao.getEquipmentUser(Integer.parseInt(equipmentid), 1);
            if (equipmentreq != null && equipmentreq.size() > 0) {
                for (int i = 0; i < equipmentreq.size(); i++) {
                    EquipmentUseVO eqvo = (EquipmentUseVO) equipmentreq.get(i);
                    String itemwbs = wbscode_id + "." + eqvo.getEqreqid();
                    Element e1 = root.addElement("Task");
                    pre++;
                    e1.addElement("UID").addText(Integer.toString(pre));
                    pre++;
                    e1.addElement("TaskID").addText(Integer.toString(pre));
                    e1.addElement("Name").addText("");
                    e1.addElement("WBSCode").addText(itemwbs);
                    e1.addElement("Phase").addText(eqvo.getProjectName());
                    long d1 = getDuration(conn, tools, eqvo.getStartdate(), eqvo.getFinishdate());
                    e1.addElement("Plan").addElement("Start").addText(eqvo.getStartdate())
                            .getParent().addElement("Finish").addText(eqvo.getFinishdate())
                            .getParent().addElement("Duration").addText(Long.toString(d1));
                    customFields(e1, new String[]{"2"});
                }
            }
        }
        //加入标题信息
        doc.getRootElement().addElement("StartDate").addText(start);
        doc.getRootElement().addElement("EndDate").addText(end);
        return doc.asXML();
    }

    /**
     * Gantt	get duration
     *
     * @param conn
     * @param tools
     * @param start
     * @param finish
     * @return long
     */
    private static long getDuration(DBManager conn, Tools tools, String start, String finish) throws ParseException {

        // Same rule as in the approval tree: 0 when either date is null or empty, otherwise
        // DateUtil.getDays(finish, start) plus one.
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
        // Unlike the approval version, index 0 goes into NUMBER10, and no other index is read.
        Element ce = e.addElement("CustomFields");
        if (value.length > 0) {
            if (value[0] != null && !value[0].equals("")) {
                ce.addElement("CustomField").addElement("Name").addText("NUMBER10")
                        .getParent().addElement("Value").addText(value[0]);
            }
        }
        return ce;
    }

}
