/*
 * Reads and writes project audit reports: a header row in pj_supreport plus one pj_supreportitem
 * row per checklist item from cfg_supitem. SQL is assembled as strings and run through the
 * caller's DBManager. Result rows come back as Hashtables keyed by upper-case column names and are
 * copied into value objects. convert and getRootOrg turn flat item rows into trees, while
 * EditAuditReport and DeleteAditReport queue several statements and submit them in one
 * executeBatch call. getauditReportList scores each report of a month per top-level step against
 * bounds read from a dictionary parameter.
 */
package com.galnevia.process.wbs.projectAuditReport.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.projectAuditReport.vo.AuditreportVO;
import com.galnevia.process.wbs.projectAuditReport.vo.Cfg_SupItemTree;
import com.galnevia.process.wbs.projectAuditReport.vo.Cfg_SupItemTreeVO;
import com.galnevia.process.wbs.projectAuditReport.vo.PJSupreportItemVO;
import com.galnevia.process.wbs.projectAuditReport.vo.PJSupreportVO;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * One instance carries the paging totals of its last list search; the other methods keep no state
 * between calls, so read the totals from the same instance right after searchPJAuditReportList.
 */
public class PJAuditReportDAO {
    private static ILogger log = LoggerManager.getInstance().create(PJAuditReportDAO.class.getName());
    /**
     * Page count computed by setPageTotal; 0 before any search or when no rows match.
     */
    private int pageTotal;
    /**
     * Row count from the last count query in searchPJAuditReportList.
     */
    private int rowTotal;

    public int getPageTotal() {
        return this.pageTotal;
    }

    public int getRowTotal() {
        return this.rowTotal;
    }

    /**
     * Rounds up: num=25 with pageSize=10 gives 25%10=5, so 25/10+1=3 pages, while num=20 gives
     * exactly 2. A pageSize of 0 throws ArithmeticException from the modulo.
     */
    private void setPageTotal(int num, int pageSize) {
        this.rowTotal = num;
        if (num % pageSize == 0) {
            this.pageTotal = num / pageSize;
        } else {
            this.pageTotal = (num / pageSize) + 1;
        }
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeSql(Object value) {
        // String.valueOf turns a null value into the text "null", so null is written as that word
        // inside the quotes rather than as SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Counts the project's reports to set the paging fields, then fetches one page of them,
     * highest supreportid first, as PJSupreportVO objects. How executeQueryVector4 applies the
     * page index and size is up to DBManager.
     */
    public List searchPJAuditReportList(DBManager manager, int projectid, int pageIndex, int pageSize) throws Exception {
        List listItem = new ArrayList();
        StringBuffer sbSelect = new StringBuffer();
        try {
            sbSelect.append("select count(supreportid) as rowTotal from pj_supreport where projectid=").append(projectid);
            // The count is stored before the page query so the clamp below can compare against
            // pageTotal.
            setPageTotal(manager.executeQueryInt(sbSelect.toString()), pageSize);
            // Clamps a page past the end to the last page; with no rows pageTotal is 0 and the
            // index becomes 0.
            if (pageIndex > this.pageTotal) {
                pageIndex = this.pageTotal;
            }
            sbSelect = new StringBuffer();
            sbSelect.append("select supreportid,reportname,supervise,");
            // Correlated subquery fetches the supervisor's user name from org_userinfo without a
            // join.
            sbSelect.append("(select username from org_userinfo where userid=pj_supreport.supervise) as superviseName,");
            sbSelect.append("modifydate,bugrate,wrapmod ").append(" from pj_supreport where projectid=").append(projectid);
            sbSelect.append(" order by supreportid desc");
            Iterator iterator = manager.executeQueryVector4(sbSelect.toString(), pageIndex, pageSize).iterator();
            while (iterator.hasNext()) {
                String modifyDate;
                PJSupreportVO pjSupreportVO = new PJSupreportVO();
                Hashtable item = (Hashtable) iterator.next();
                // Values are looked up by upper-case column names and numeric ones are parsed from
                // their text, so a non-numeric value throws and ends up in the catch blocks below.
                pjSupreportVO.setSupreportid(Integer.parseInt(item.get("supreportid".toUpperCase()).toString()));
                modifyDate = item.get("modifydate".toUpperCase()).toString();
                // Blank dates are kept as they are; others are passed through
                // DateUtil.interceptDate.
                if (!(modifyDate == null || modifyDate.equals(""))) {
                    modifyDate = new DateUtil().interceptDate(modifyDate);
                }
                pjSupreportVO.setModifydate(modifyDate);
                pjSupreportVO.setReportname(item.get("reportname".toUpperCase()).toString());
                pjSupreportVO.setSupervise(Integer.parseInt(item.get("supervise".toUpperCase()).toString()));
                pjSupreportVO.setSuperviseName(item.get("superviseName".toUpperCase()).toString());
                pjSupreportVO.setBugrate(Double.parseDouble(item.get("bugrate".toUpperCase()).toString()));
                pjSupreportVO.setWrapmod(Double.parseDouble(item.get("wrapmod".toUpperCase()).toString()));
                listItem.add(pjSupreportVO);
            }
            return listItem;
        } catch (SQLException e) {
            log.error("searchPJAuditReportList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSelect);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("searchPJAuditReportList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSelect);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * A non-zero supreportid loads that report's header; 0 prepares a new report by filling only
     * the supervisor and project from the project's access list. When no row matches, the returned
     * VO keeps its default values rather than being null.
     */
    public PJSupreportVO SearchPJAuditReport(DBManager manager, int supreportid, int projectId) throws Exception {
        PJSupreportVO pjSupreportVO = new PJSupreportVO();
        StringBuffer sbSelect = new StringBuffer();
        try {
            if (supreportid != 0) {
                sbSelect.append("select reportname,supervise,");
                sbSelect.append("(select username from org_userinfo where userid=pj_supreport.supervise) as superviseName,");
                sbSelect.append("modifydate,bugrate,wrapmod,projectid").append(" from pj_supreport where supreportid=").append(supreportid);
                // The query is not paged; only the first row is read.
                Iterator iterator = manager.executeQueryVector3(sbSelect.toString()).iterator();
                if (iterator.hasNext()) {
                    Hashtable item = (Hashtable) iterator.next();
                    String modifyDate = item.get("modifydate".toUpperCase()).toString();
                    if (!(modifyDate == null || modifyDate.equals(""))) {
                        modifyDate = new DateUtil().interceptDate(modifyDate);
                    }
                    pjSupreportVO.setModifydate(modifyDate);
                    // The id comes from the argument because the query does not select it.
                    pjSupreportVO.setSupreportid(supreportid);
                    pjSupreportVO.setReportname(item.get("reportname".toUpperCase()).toString());
                    pjSupreportVO.setSupervise(Integer.parseInt(item.get("supervise".toUpperCase()).toString()));
                    pjSupreportVO.setSuperviseName(item.get("superviseName".toUpperCase()).toString());
                    pjSupreportVO.setBugrate(Double.parseDouble(item.get("bugrate".toUpperCase()).toString()));
                    pjSupreportVO.setWrapmod(Double.parseDouble(item.get("wrapmod".toUpperCase()).toString()));
                    pjSupreportVO.setProjectid(Integer.parseInt(item.get("projectid".toUpperCase()).toString()));
                }
            } else {
                // New-report path: finds the user granted access to the project under either of
                // the two named roles, each role id looked up by name, ROLETYPEID and delflag=0.
                sbSelect.append("select userid ,username from org_userinfo where userid=");
                // The access page lets two users hold the supervisor role: the first is read (rownum=1).
                sbSelect.append("(select userid from pj_projectaccess where projectid=").append(projectId);
                sbSelect.append(" and (roleid=");
                sbSelect.append("(select roleid from org_role where rolename='项目监理' and ROLETYPEID=4 and delflag=0) or roleid=");
                sbSelect.append("(select roleid from org_role where rolename='项目群组监理' and ROLETYPEID=3 and delflag=0)) and rownum=1)");
                Iterator iterator = manager.executeQueryVector3(sbSelect.toString()).iterator();
                if (iterator.hasNext()) {
                    Hashtable item = (Hashtable) iterator.next();
                    pjSupreportVO.setSupervise(Integer.parseInt(item.get("userid".toUpperCase()).toString()));
                    pjSupreportVO.setSuperviseName(item.get("username".toUpperCase()).toString());
                    pjSupreportVO.setProjectid(projectId);
                }
            }
            return pjSupreportVO;
        } catch (SQLException e) {
            log.error("SearchPJAuditReport() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSelect);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("SearchPJAuditReport() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSelect);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Lists every non-deleted catalogue item in sequencekey order and attaches the values stored
     * for report supreportid where they exist, so a report with no saved items still shows the
     * full checklist. Returns the tree built by convert.
     */
    public List buildAuditReportItemTreeByAdd(DBManager dbm, int supreportid) throws Exception {
        Hashtable item;
        Cfg_SupItemTreeVO result = null;
        try {
            StringBuffer select = new StringBuffer();
            List listItem = new ArrayList();
            select.append("select supitemid,itemname,parentsupitemid,sequencekey,impitem,description,");
            // Each subquery is scalar, giving null when the report has no row for the item; it
            // expects at most one pj_supreportitem row per item and report.
            select.append("(select executerecord from pj_supreportitem where supitemid=cfg_supitem.supitemid and supreportid=").append(supreportid).append(") as executerecord,");
            select.append("(select description from pj_supreportitem where supitemid=cfg_supitem.supitemid and supreportid=").append(supreportid).append(") as supDescription,");
            select.append("(select auditrecord from pj_supreportitem where supitemid=cfg_supitem.supitemid and supreportid=").append(supreportid).append(") as auditrecord,");
            select.append("(select bugdescription from pj_supreportitem where supitemid=cfg_supitem.supitemid and supreportid=").append(supreportid).append(") as supBugDescription ");
            select.append(" from cfg_supitem where delflag=0 order by sequencekey");
            Vector<Hashtable> itemList = (Vector<Hashtable>) dbm.executeQueryVector3(select.toString());
            for (Hashtable siv : itemList) {
                item = siv;
                Cfg_SupItemTree supItemTree = new Cfg_SupItemTree();
                supItemTree.setSupitemid(Integer.parseInt(item.get("supitemid".toUpperCase()).toString()));
                supItemTree.setItemname(item.get("itemname".toUpperCase()).toString());
                supItemTree.setParentsupitemid(Integer.parseInt(item.get("parentsupitemid".toUpperCase()).toString()));
                supItemTree.setSequencekey(item.get("sequencekey".toUpperCase()).toString());
                supItemTree.setImpitem(item.get("impitem".toUpperCase()).toString());
                // description holds the catalogue text and supDescription the report's own note;
                // the update variant maps its columns the same way.
                supItemTree.setDescription(item.get("description".toUpperCase()).toString());
                // A missing value skips the setter and leaves the default; an empty string is
                // stored as 0.
                if (item.get("executerecord".toUpperCase()) != null) {
                    if (!item.get("executerecord".toUpperCase()).toString().equals("")) {
                        supItemTree.setExecuterecord(Integer.parseInt(item.get("executerecord".toUpperCase()).toString()));
                    } else {
                        supItemTree.setExecuterecord(0);
                    }
                }
                supItemTree.setSupDescription(item.get("supDescription".toUpperCase()).toString());
                if (item.get("auditrecord".toUpperCase()) != null) {
                    if (!item.get("auditrecord".toUpperCase()).toString().equals("")) {
                        supItemTree.setAuditrecord(Integer.parseInt(item.get("auditrecord".toUpperCase()).toString()));
                    } else {
                        supItemTree.setAuditrecord(0);
                    }
                }
                supItemTree.setSupBugDescription(item.get("supBugDescription".toUpperCase()).toString());
                listItem.add(supItemTree);
            }
            return convert(listItem);
        } catch (SQLException e) {
            log.error("buildAuditReportItemTree() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("buildAuditReportItemTree() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds the tree only from rows already saved for supreportid, reading names and structure
     * from cfg_supitem through subqueries. Rows come in supitemid order rather than sequencekey
     * order, so siblings in the tree follow their ids.
     */
    public List buildAuditReportItemTreeByUpdate(DBManager dbm, int supreportid) throws Exception {
        Hashtable item;
        Cfg_SupItemTreeVO result = null;
        try {
            StringBuffer select = new StringBuffer();
            List listItem = new ArrayList();
            select.append("select supitemid,projectid,executerecord,description,auditrecord,bugdescription,supreportid,");
            select.append("(select itemname from cfg_supitem where supitemid=pj_supreportitem.supitemid) as itemname,");
            select.append("(select parentsupitemid from cfg_supitem where supitemid=pj_supreportitem.supitemid) as parentsupitemid, ");
            select.append("(select sequencekey from cfg_supitem where supitemid=pj_supreportitem.supitemid) as sequencekey,");
            select.append("(select impitem from cfg_supitem where supitemid=pj_supreportitem.supitemid) as impitem,");
            select.append("(select description from cfg_supitem where supitemid=pj_supreportitem.supitemid) as supDescription ");
            select.append(" from pj_supreportitem where supreportid=").append(supreportid).append(" order by supitemid");
            Vector<Hashtable> itemList = (Vector<Hashtable>) dbm.executeQueryVector3(select.toString());
            for (Hashtable siv : itemList) {
                item = siv;
                Cfg_SupItemTree supItemTree = new Cfg_SupItemTree();
                supItemTree.setSupitemid(Integer.parseInt(item.get("supitemid".toUpperCase()).toString()));
                supItemTree.setItemname(item.get("itemname".toUpperCase()).toString());
                supItemTree.setParentsupitemid(Integer.parseInt(item.get("parentsupitemid".toUpperCase()).toString()));
                supItemTree.setSequencekey(item.get("sequencekey".toUpperCase()).toString());
                supItemTree.setImpitem(item.get("impitem".toUpperCase()).toString());
                // Aliases are crossed here: the catalogue description, aliased supDescription,
                // goes to description, and the saved report note, column description, goes to
                // supDescription, which matches the add variant's fields.
                supItemTree.setDescription(item.get("supDescription".toUpperCase()).toString());
                // Unlike the add variant, an empty value leaves the field unset instead of writing
                // 0.
                if (item.get("executerecord".toUpperCase()) != null && !item.get("executerecord".toUpperCase()).toString().equals("")) {
                    supItemTree.setExecuterecord(Integer.parseInt(item.get("executerecord".toUpperCase()).toString()));
                }
                supItemTree.setSupDescription(item.get("description".toUpperCase()).toString());
                if (item.get("auditrecord".toUpperCase()) != null && !item.get("auditrecord".toUpperCase()).toString().equals("")) {
                    supItemTree.setAuditrecord(Integer.parseInt(item.get("auditrecord".toUpperCase()).toString()));
                }
                supItemTree.setSupBugDescription(item.get("bugdescription".toUpperCase()).toString());
                listItem.add(supItemTree);
            }
            return convert(listItem);
        } catch (SQLException e) {
            log.error("buildAuditReportItemTree() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("buildAuditReportItemTree() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns the top-level nodes (parentsupitemid 0) of the flat Cfg_SupItemTree list as
     * Cfg_SupItemTreeVO trees, in list order. An item whose parent is absent from the list cannot
     * be reached from any root and is left out. Example: items 1 (parent 0), 2 (parent 1) and 3
     * (parent 2) give one root, 1, with child 2, which has child 3.
     */
    public List convert(List nodeList) {
        List<Cfg_SupItemTreeVO> result = new ArrayList<>();
        for (int i = 0; i < nodeList.size(); i++) {
            Cfg_SupItemTree node = (Cfg_SupItemTree) nodeList.get(i);
            // Parent id 0 marks a root; getRootOrg then scans the whole list again for its
            // children.
            if (node.getParentsupitemid() == 0) {
                Cfg_SupItemTreeVO addNode = new Cfg_SupItemTreeVO();
                addNode.setSupitemid(node.getSupitemid());
                addNode.setItemname(node.getItemname());
                addNode.setParentsupitemid(0);
                addNode.setSequencekey(node.getSequencekey());
                addNode.setImpitem(node.getImpitem());
                if (node.getDescription() != null) {
                    addNode.setDescription(node.getDescription());
                }
                addNode.setAuditrecord(node.getAuditrecord());
                addNode.setExecuterecord(node.getExecuterecord());
                if (node.getSupBugDescription() != null) {
                    addNode.setSupBugDescription(node.getSupBugDescription());
                }
                if (node.getSupDescription() != null) {
                    addNode.setSupDescription(node.getSupDescription());
                }
                // For a root, parentItemName is set to its own item name.
                addNode.setParentItemName(node.getItemname());
                getRootOrg(addNode, nodeList);
                result.add(addNode);
            }
        }
        return result;
    }

    /**
     * Depth-first: scans the full list for nodes whose parentsupitemid equals root's id, copies
     * each into a new VO, recurses to fill that node's children, then appends it to root.allChild.
     * It mutates root in place and returns the same object. Each call rescans the whole list, so
     * the work grows with the number of nodes times the list size.
     */
    public Cfg_SupItemTreeVO getRootOrg(Cfg_SupItemTreeVO root, List nodeList) {
        Cfg_SupItemTreeVO result = null;
        for (int j = 0; j < nodeList.size(); j++) {
            Cfg_SupItemTree child = (Cfg_SupItemTree) nodeList.get(j);
            if (root.getSupitemid() == child.getParentsupitemid()) {
                Cfg_SupItemTreeVO childTree = new Cfg_SupItemTreeVO();
                childTree.setSupitemid(child.getSupitemid());
                childTree.setItemname(child.getItemname());
                childTree.setParentsupitemid(child.getParentsupitemid());
                childTree.setSequencekey(child.getSequencekey());
                childTree.setImpitem(child.getImpitem());
                if (child.getDescription() != null) {
                    childTree.setDescription(child.getDescription());
                }
                childTree.setAuditrecord(child.getAuditrecord());
                childTree.setExecuterecord(child.getExecuterecord());
                if (child.getSupBugDescription() != null) {
                    childTree.setSupBugDescription(child.getSupBugDescription());
                }
                if (child.getSupDescription() != null) {
                    childTree.setSupDescription(child.getSupDescription());
                }
                childTree.setParentItemName(child.getItemname());
                // The recursion returns childTree itself, now holding its subtree.
                Cfg_SupItemTreeVO newChildTree = getRootOrg(childTree, nodeList);
                // Sets the same itemname again after the subtree has been filled.
                newChildTree.setParentItemName(child.getItemname());
                root.allChild.add(newChildTree);
            }
        }
        return root;
    }

    /**
     * Saves a report and its items in one batch: supreportid 0 inserts a header with a newly
     * generated id, and any other value updates in place. Statements are only collected in sqlList
     * until executeBatch, so an exception while building them runs nothing. Returns true on
     * success; failures are logged and rethrown.
     */
    public boolean EditAuditReport(DBManager dbm, PJSupreportVO pjSupReport, List listItem) throws Exception {
        long supreportid;
        long supitemid;
        StringBuffer supReportSql = new StringBuffer();
        StringBuffer auditReportItemSql = null;
        List sqlList = new ArrayList();
        try {
            UIDGenerator generator = new UIDGenerator();
            long supreportitemid = 0;
            if (pjSupReport.getSupreportid() == 0) {
                // The new header id comes from UIDGenerator under the key pj_supreportid, and the
                // same id is written into every item row below.
                supreportid = generator.getNewID(dbm, "pj_supreportid");
                supReportSql = new StringBuffer();
                // supervisor is written only on insert; the update branch never changes it.
                supReportSql.append("insert into pj_supreport(supreportid,reportname,supervisor,supervise,modifydate");
                supReportSql.append(",bugrate,wrapmod,projectid) values(");
                // Text fields are quoted and escaped, numbers are appended as they are, and the
                // converted date goes in without quotes, so DateUtil.convertDate must return text
                // that is valid SQL at that spot.
                supReportSql.append(supreportid).append(",").append("'").append(escapeSql(pjSupReport.getReportname())).append("'").append(",").append(pjSupReport.getSupervisor()).append(",").append(pjSupReport.getSupervise()).append(",").append(DateUtil.convertDate(pjSupReport.getModifydate())).append(",");
                supReportSql.append(pjSupReport.getBugrate()).append(",").append(pjSupReport.getWrapmod()).append(",").append(pjSupReport.getProjectid()).append(")");
                log.info("--------supReportSql--------:=" + supReportSql);
                // The header insert is queued ahead of the item inserts that carry its id.
                sqlList.add(supReportSql.toString());
                for (int i = 0; i < listItem.size(); i++) {
                    PJSupreportItemVO pjSupReportItem = (PJSupreportItemVO) listItem.get(i);
                    auditReportItemSql = new StringBuffer();
                    auditReportItemSql.append("insert into pj_supreportitem(supitemid,projectid,executerecord,description,auditrecord");
                    auditReportItemSql.append(",bugdescription,supreportid) values(");
                    auditReportItemSql.append(pjSupReportItem.getSupitemid()).append(",").append(pjSupReportItem.getProjectid()).append(",").append(pjSupReportItem.getExecuterecord()).append(",").append("'").append(escapeSql(pjSupReportItem.getDescription())).append("'").append(",").append(pjSupReportItem.getAuditrecord());
                    auditReportItemSql.append(",").append("'").append(escapeSql(pjSupReportItem.getBugdescription())).append("'").append(",").append(supreportid).append(")");
                    log.info("--------auditReportItemSql--------:=" + auditReportItemSql);
                    sqlList.add(auditReportItemSql.toString());
                }
            } else {
                supreportid = (long) pjSupReport.getSupreportid();
                supReportSql = new StringBuffer();
                supReportSql.append("update pj_supreport set ").append("reportname=").append("'").append(escapeSql(pjSupReport.getReportname())).append("'").append(",supervise=").append(pjSupReport.getSupervise()).append(",modifydate=");
                supReportSql.append(DateUtil.convertDate(pjSupReport.getModifydate())).append(",bugrate=").append(pjSupReport.getBugrate()).append(",wrapmod=").append(pjSupReport.getWrapmod());
                supReportSql.append(" where supreportid=").append(supreportid);
                log.info("--------supReportSql--------:=" + supReportSql);
                sqlList.add(supReportSql.toString());
                for (int j = 0; j < listItem.size(); j++) {
                    PJSupreportItemVO pjSupReportItem2 = (PJSupreportItemVO) listItem.get(j);
                    supitemid = (long) pjSupReportItem2.getSupitemid();
                    auditReportItemSql = new StringBuffer();
                    auditReportItemSql.append("update pj_supreportitem set ");
                    auditReportItemSql.append("executerecord=").append("'").append(pjSupReportItem2.getExecuterecord()).append("'").append(",description=").append("'").append(escapeSql(pjSupReportItem2.getDescription())).append("'");
                    auditReportItemSql.append(",auditrecord=").append(pjSupReportItem2.getAuditrecord()).append(",bugdescription=").append("'").append(escapeSql(pjSupReportItem2.getBugdescription())).append("'");
                    // Each item row is matched by its own supitemid and by the supreportid carried
                    // on the item, not the header's id, so every item passed in must have it set.
                    auditReportItemSql.append(" where supitemid=").append(supitemid);
                    auditReportItemSql.append(" and supreportid=").append(pjSupReportItem2.getSupreportid());
                    log.info("--------auditReportItemSql--------:=" + auditReportItemSql);
                    sqlList.add(auditReportItemSql.toString());
                }
            }
            // Runs the queued statements in list order; whether they commit together is up to
            // DBManager.executeBatch.
            dbm.executeBatch(sqlList);
            return true;
        } catch (SQLException e) {
            log.error("EditAuditReport() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("EditAuditReport() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Deletes each listed report together with its items. Each id string is trimmed and parsed, so
     * a non-numeric id throws NumberFormatException before executeBatch runs and nothing is
     * deleted. A null or empty array throws at once.
     */
    public boolean DeleteAditReport(DBManager dbm, String[] supreportid) throws Exception {
        StringBuffer deleteSupReportItemSql = new StringBuffer();
        List sqlList = new ArrayList();
        try {
            if (supreportid == null || supreportid.length <= 0) {
                throw new Exception("删除错误,无相关审计报告ID信息！");
            }
            for (int i = 0; i < supreportid.length; i++) {
                long reportId = Long.parseLong(supreportid[i].trim());
                deleteSupReportItemSql = new StringBuffer();
                // A report's item rows are queued before its header row, so its children are
                // removed first.
                deleteSupReportItemSql.append("delete from pj_supreportitem where supreportid=").append(reportId);
                log.info("-deleteSupReportItemSql" + i + "----:=" + deleteSupReportItemSql);
                sqlList.add(deleteSupReportItemSql.toString());
                deleteSupReportItemSql = new StringBuffer();
                deleteSupReportItemSql.append("delete from pj_supreport where supreportid=").append(reportId);
                log.info("-deleteSupReportItemSql" + i + "----:=" + deleteSupReportItemSql);
                sqlList.add(deleteSupReportItemSql.toString());
            }
            dbm.executeBatch(sqlList);
            return true;
        } catch (SQLException e) {
            log.error("DeleteAditReport() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("DeleteAditReport() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Scores every report whose modifydate falls in the given year and 1-based month. For each one
     * it walks the top-level steps of cfg_supitem, counts how the report's items under each step
     * were audited, turns the counts into a score, and flags each step and the whole report
     * against the lower and higher bounds. Results keep the order of the report query.
     */
    public List getauditReportList(DBManager dbm, int year, int month) throws Exception {
        List reportList = new ArrayList();
        try {
            double higher = 0.0d;
            double lower = 0.0d;
            // Bounds come from the dictionary parameter PJ_AUDITREPORT_PROPORTION: the entry whose
            // name matches the first literal sets higher and the one matching the second sets
            // lower. A missing entry leaves its bound at 0.0.
            List paraList = ((DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara")).getValue("PJ_AUDITREPORT_PROPORTION");
            for (int i = 0; i < paraList.size(); i++) {
                ParaInfo aparainfo = (ParaInfo) paraList.get(i);
                if (aparainfo.name.equals("上限")) {
                    higher = Double.parseDouble(aparainfo.value);
                }
                if (aparainfo.name.equals("下限")) {
                    lower = Double.parseDouble(aparainfo.value);
                }
            }
            StringBuffer strsql = new StringBuffer();
            StringBuffer strsql2 = new StringBuffer();
            strsql.append("select projectid,modifydate,supreportid,(select projectcode from pj_baseinfo a where a.projectid=b.projectid) as projectcode,");
            strsql.append("(select projectname from pj_baseinfo a where a.projectid=b.projectid) as projectname");
            // No where clause: every report is read and the month filter is applied in Java below.
            strsql.append(" from pj_supreport b");
            strsql2.append("select itemname,sequenceKey from cfg_supitem where delflag=0");
            // Top-level steps are the items with a four-character sequenceKey.
            // getauditReportNameList runs the same query, so the step flags line up index by index
            // with its names.
            strsql2.append(" and length(sequenceKey)=4").append(" order by sequencekey");
            Vector<Hashtable> reporttemp = (Vector<Hashtable>) dbm.executeQueryVector3(strsql.toString());
            for (Hashtable item : reporttemp) {
                Date modifydate = DateUtil.convertStringToDate(item.get("modifydate".toUpperCase()).toString());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(modifydate);
                // field 1 is the year, field 2 the zero-based month
                if (calendar.get(1) == year && calendar.get(2) == month - 1) {
                    AuditreportVO vo = new AuditreportVO();
                    int supreportid = Integer.parseInt(item.get("supreportid".toUpperCase()).toString());
                    vo.setSupreportid(supreportid);
                    vo.setProjectnumber(item.get("projectcode".toUpperCase()).toString());
                    vo.setProjectname(item.get("projectname".toUpperCase()).toString());
                    List aler = new ArrayList();
                    double unpassrecord = 0.0d;
                    double finishunimp = 0.0d;
                    double impcount = 0.0d;
                    // This step query does not depend on the report and is run again for each
                    // matching report.
                    for (Hashtable instemp : (Vector<Hashtable>) dbm.executeQueryVector3(strsql2.toString())) {
                        String sequencekey = instemp.get("sequenceKey".toUpperCase()).toString();
                        String itemname = instemp.get("itemname".toUpperCase()).toString();
                        StringBuffer strsql1 = new StringBuffer();
                        strsql1.append("select a.supitemid,a.auditrecord,a.projectid,a.supreportid,b.impitem from pj_supreportitem a ,cfg_supitem b");
                        // Counts only items with a twelve-character sequenceKey that starts with
                        // the step's key, and leaves out rows whose auditrecord is -10.
                        strsql1.append(" where a.supreportid=" + supreportid + " and a.auditrecord!=-10 and a.supitemid in (");
                        strsql1.append("select supitemid from cfg_supitem where delflag=0 and length(sequenceKey)=12 and sequenceKey like '" + sequencekey + "%') and a.supitemid=b.supitemid");
                        Iterator iterator = dbm.executeQueryVector3(strsql1.toString()).iterator();
                        double tempunpassrecord = 0.0d;
                        double tempfinishunimp = 0.0d;
                        double tempfinishimp = 0.0d;
                        while (iterator.hasNext()) {
                            Hashtable inst = (Hashtable) iterator.next();
                            int impitem = Integer.parseInt(inst.get("impitem".toUpperCase()).toString());
                            int auditrecord = Integer.parseInt(inst.get("auditrecord".toUpperCase()).toString());
                            // auditrecord 1 counts as finished, into the impitem-1 counters or the
                            // other-item counters; auditrecord 0 counts as unpassed whatever
                            // impitem is; other values are not counted. The temp counters cover
                            // this step and the outer ones the whole report.
                            if (impitem == 1 && auditrecord == 1) {
                                tempfinishimp++;
                                impcount++;
                            }
                            if (impitem == 1 && auditrecord == 0) {
                                tempunpassrecord++;
                                unpassrecord++;
                            }
                            if (impitem != 1 && auditrecord == 1) {
                                tempfinishunimp++;
                                finishunimp++;
                            }
                            if (impitem != 1 && auditrecord == 0) {
                                tempunpassrecord++;
                                unpassrecord++;
                            }
                        }
                        double proportiontemp = 0.0d;
                        double tempTotal = tempunpassrecord + tempfinishunimp + tempfinishimp;
                        double impproportion1;
                        // With no counted items every counter is 0, so this branch yields 0.
                        if (tempTotal == 0.0d) {
                            impproportion1 = Double.parseDouble(new DecimalFormat(".00").format(tempfinishimp * 10.0d));
                        } else {
                            DecimalFormat df1 = new DecimalFormat(".00");
                            // The score is the finished share in percent plus 10 for each finished
                            // impitem-1 item, rounded to two decimals. For 1 unpassed item, 1
                            // other finished item and 2 impitem-1 finished items: (1+2)*100/4 =
                            // 75, plus 20, gives 95.00. Scores can exceed 100.
                            impproportion1 = Double.parseDouble(df1.format(((tempfinishunimp + tempfinishimp) * 100.0d / tempTotal) + (tempfinishimp * 10.0d)));
                        }
                        // At or below lower gives "1", above higher gives "3", and anything
                        // between gives "2". Because lower is tested first, when lower is at or
                        // above higher no score reaches "2".
                        if (impproportion1 <= lower) {
                            aler.add("1");
                        } else if (impproportion1 <= lower || impproportion1 > higher) {
                            aler.add("3");
                        } else {
                            aler.add("2");
                        }
                    }
                    // The report score applies the same formula to counts summed over all steps,
                    // so it is not an average of the step scores.
                    double total = unpassrecord + finishunimp + impcount;
                    double totalproportion;
                    if (total == 0.0d) {
                        totalproportion = Double.parseDouble(new DecimalFormat(".00").format(impcount * 10.0d));
                    } else {
                        totalproportion = Double.parseDouble(new DecimalFormat(".00").format(((finishunimp + impcount) * 100.0d / total) + (impcount * 10.0d)));
                    }
                    // Overall flag uses the same bands as the per-step one.
                    if (totalproportion <= lower) {
                        vo.setProcess(1);
                    } else if (totalproportion <= lower || totalproportion > higher) {
                        vo.setProcess(3);
                    } else {
                        vo.setProcess(2);
                    }
                    // Round-trips the value through its string form, which leaves the number
                    // unchanged.
                    vo.setProportion(Double.parseDouble(totalproportion + ""));
                    // One flag per step, in sequencekey order.
                    vo.setStepcount(aler);
                    reportList.add(vo);
                }
            }
            return reportList;
        } catch (SQLException e) {
            log.error("getauditReportList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getauditReportList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns the names of the top-level steps in sequencekey order; name i belongs to flag i in
     * the stepcount list built by getauditReportList.
     */
    public List getauditReportNameList(DBManager dbm) throws Exception {
        List listreportname = new ArrayList();
        try {
            StringBuffer strsql = new StringBuffer();
            strsql.append("select itemname,sequenceKey from cfg_supitem where delflag=0");
            strsql.append(" and length(sequenceKey)=4").append(" order by sequencekey");
            for (Hashtable itemname : (Vector<Hashtable>) dbm.executeQueryVector3(strsql.toString())) {
                listreportname.add(itemname.get("itemname".toUpperCase()).toString());
            }
            return listreportname;
        } catch (SQLException e) {
            log.error("getauditReportNameList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getauditReportNameList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns, as text, the id of the project's report with the latest modifydate, or "-1" when
     * the query returns null.
     */
    public String getsupreportid(DBManager dbm, int projectId) throws Exception {
        String projectname = "";
        try {
            StringBuffer strsql = new StringBuffer();
            // The max subquery picks the newest date; if several reports share it, which id comes
            // back depends on executeQueryString.
            strsql.append("select supreportid from pj_supreport where projectid=" + projectId + " and modifydate=(select max(modifydate) from pj_supreport where projectid=" + projectId + ")");
            String supreportid = dbm.executeQueryString(strsql.toString());
            if (supreportid == null) {
                supreportid = "-1";
            }
            return supreportid;
        } catch (SQLException e) {
            log.error("getauditReportNameList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getauditReportNameList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }
}
