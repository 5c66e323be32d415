/*
 * Builds a per-user menu document by cloning a cached menu template and pruning it. The template
 * comes from Constants.menuDocMap for the current SystemConfig bundle when present, otherwise from
 * Constants.menuDoc. A set of allowed function IDs is derived from the element's current status in
 * the database, or from the caller's rights map, optionally merged with workflow step rights. The
 * code then removes every Module not matching the object type and every Panel and Node whose ID
 * list matches none of these IDs. Work-item nodes are also filtered and relabelled from
 * WorkitemConfiguration, and every query goes through the DBManager given to the constructor.
 */
package com.galnevia.process.login.dao;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.utils.Constants;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class DynamicMenuDAO {

    private DBManager dbm = null;

    public DynamicMenuDAO(DBManager dbm) {
        this.dbm = dbm;
    }

    /**
     * 构造不同对象界面的动态MENU
     *
     * @param userID
     * @param elementID
     *            0：Portfolio
     * @param elementID
     *            !=0：project
     * @param mTempMap
     *            功能权限Map（userObj.getFunctionsIDMap()）
     * @param uid
     *            功能区的大区ID
     * @param objID
     *            对应实体ID定位
     * @return
     * @throws Exception
     */
    public Document getMenuDocument(int userID, int elementID,
                                    HashMap mTempMap, String uid, int objID) throws Exception {
        // Delegates with workflow rights off and flow and step IDs of '-1', so only status-based
        // and user-based rights decide.
        return this.getMenuDocument(userID, elementID, mTempMap, uid, objID,
                false, "-1", "-1");
    }

    /**
     * 构造不同对象界面的动态MENU
     *
     * @param userID
     * @param elementID
     *            0：Portfolio
     * @param elementID
     *            !=0：project
     * @param mTempMap
     *            功能权限Map（userObj.getFunctionsIDMap()）
     * @param uid
     *            功能区的大区ID
     * @param objID
     *            对应实体ID定位
     * @param isNeededWorkflow
     * @param flowID
     *            流程ID
     * @param flowStepID
     * @return
     * @throws Exception
     */
    public Document getMenuDocument(int userID, int elementID,
                                    HashMap mTempMap, String uid, int objID,
                                    boolean isNeededWorkflow, String flowID, String flowStepID)
            throws Exception {
        XMLUtils xml = new XMLUtils();
        List<String> funcIDs = new ArrayList<String>();
        Document doc = null;
        String elementType = "";

        try {
            // The clone matters because pruning below edits the document in place, and editing the
            // cached template would strip entries for every later caller.
            if (Constants.menuDocMap.get(SystemConfig.getBundle()) != null) {
                doc = (Document) ((Document) Constants.menuDocMap.get(SystemConfig.getBundle())).clone();
            } else {
                doc = (Document) Constants.menuDoc.clone();
            }

            StringBuffer sql = new StringBuffer();
            // Rights granted by the element's current status for this object type; rows come back
            // keyed by the upper-case aliases FUNCTIONID and TYPE.
            sql.append(
                    "select distinct domainid functionid,flag type from pj_baseinfo base,workprocess_access statusfun where base.projectid='")
                    .append(elementID).append("' and ")
                    .append(
                            "base.currentstatus = statusfun.accessid and statusfun.objectid= ")
                    .append(objID);
            Enumeration enum2 = dbm.executeQueryVector3(sql.toString())
                    .elements();

            // objID selects the surviving Module: 0 portfolio, 1 project, 3 subproject, 4
            // operationalproject; any other value leaves elementType empty, so every module with a
            // non-empty name is removed.
            if (objID == 0)
                elementType = "portfolio";
            else if (objID == 1)
                elementType = "project";
            else if (objID == 3)
                elementType = "subproject";
            else if (objID == 4)
                elementType = "operationalproject";

            while (enum2.hasMoreElements()) {
                Hashtable tmpTable = (Hashtable) enum2.nextElement();
                if (((String) tmpTable.get("TYPE")).equals("3")) {
                    continue;// 略过TYPE为3的功能
                }
                funcIDs.add((String) tmpTable.get("FUNCTIONID"));
            }

            // Two passes prune the same document: pass 0 by status rights, pass 1 by user or
            // workflow rights, so an entry must survive both. Pass 0 is skipped for elementID 0,
            // for subprojects (objID 3) and when workflow rights are requested, leaving pass 1
            // alone to decide.
            for (int i = 0; i < 2; i++) {
                if ((i == 0 && elementID == 0)
                        || (i == 0 && objID == 3)
                        || (i == 0 && isNeededWorkflow))// 组合权限
                    continue;

                if (i == 1) {
                    Hashtable tempMap = new Hashtable();
                    // Without workflow the user's own rights map is the basis; with workflow the
                    // map starts empty and holds only step rights plus three fixed IDs.
                    if (!isNeededWorkflow)// 非流程激活时，以用户FUNCTIONID作为基础
                        tempMap.putAll(mTempMap);

                    if (isNeededWorkflow)// 流程激活时，以流程权限为主
                    {
                        StringBuffer sql2 = new StringBuffer();
                        // The two branches query different workflow tables chosen by
                        // GlobalVariable.isNewWorkFlow; each returns DOMAINID strings of step
                        // access rows with flag above 0 for this project, flow and user.
                        if (GlobalVariable.isNewWorkFlow()) {
                            sql2.append("select distinct a.projectid, c.domainid, c.flag from pj_baseinfo a, obj_wfs_info ow, obj_wf_info owf, cfg_wfstep_access c");
                            sql2.append(" where a.projectid=").append(elementID);
                            sql2.append(" and owf.entityid = a.type and owf.itemid = a.projectid and owf.status=1 and owf.delflag = 0");
                            sql2.append(" and owf.wfid = ").append(flowID);
                            sql2.append(" and ow.wfid = owf.wfid and ow.status=1 ");
                            sql2.append(" and ow.realuserid=").append(userID);
                            // The step filter is added only for a positive step ID, so '-1' or an
                            // empty string matches all of the user's active steps; a non-numeric
                            // value throws NumberFormatException.
                            if (flowStepID != null && flowStepID.length() > 0 && Integer.parseInt(flowStepID) > 0)
                                sql2.append(" and ow.wfstepid = ").append(flowStepID);
                            sql2.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0");
                        } else {
                            sql2.append("select distinct a.projectid, c.domainid, c.flag from pj_baseinfo a, obj_wfstep ow, obj_workflow owf, cfg_wfstep_access c");
                            sql2.append(" where a.projectid=").append(elementID);
                            sql2.append(" and owf.objecttype = a.type and owf.objectid = a.projectid and owf.status=1 and owf.delflag = 0");
                            sql2.append(" and owf.wfid = ").append(flowID);
                            sql2.append(" and ow.objecttype = a.type and ow.objectid = a.projectid and ow.wfid = owf.wfid and ow.status=1 ");
                            sql2.append(" and ow.userid=").append(userID);
                            sql2.append(" and ow.wfstepid = ").append(flowStepID);
                            sql2.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0");
                        }

                        Enumeration enum3 = dbm.executeQueryVector3(sql2.toString()).elements();
                        while (enum3.hasMoreElements()) {
                            Hashtable tmpTable = (Hashtable) enum3.nextElement();
                            String flowAuth = (String) tmpTable.get("DOMAINID");
                            if (flowAuth.equals("")) {// 跳过空的权限串
                                continue;
                            }
                            // DOMAINID holds semicolon-separated IDs: 'A;B;C' adds A, B and C, and
                            // repeats across rows collapse into one key.
                            String[] flowAuths = flowAuth.split(";");
                            for (int j = 0; j < flowAuths.length; j++) {
                                if (!tempMap.containsKey(flowAuths[j]))
                                    tempMap.put(flowAuths[j], flowAuths[j]);
                            }
                        }
                        // 强制加入固定的功能ID
                        if (!tempMap.containsKey("30701"))
                            tempMap.put("30701", "30701");
                        if (!tempMap.containsKey("41301"))
                            tempMap.put("41301", "41301");
                        if (!tempMap.containsKey("101301"))
                            tempMap.put("101301", "101301");

                    }
                    // The collected keys replace the status-based list, so pass 1 tests only these
                    // IDs; Hashtable key order is unspecified, but only membership is checked.
                    Enumeration tempMapEnum = tempMap.keys();
                    funcIDs = new ArrayList<String>();
                    while (tempMapEnum.hasMoreElements()) {
                        funcIDs.add((String) tempMapEnum.nextElement());
                    }
                }

                // The root is fetched and a new WorkitemConfiguration built on each pass; a null
                // wcfgList is handled per node below.
                Element root = xml.getRootElement(doc);
                List lstModule = root.getChildren("Module");
                List<String> lst = new ArrayList();
                WorkitemConfiguration wcfg = new WorkitemConfiguration();
                List wcfgList = wcfg.getWorkitemList();

                for (int j = 0; j < lstModule.size(); j++) {
                    Element elmModule = (Element) lstModule.get(j);
                    // JDOM child lists are live, so after a removal j steps back to revisit the
                    // element that moved into this index; with modules [portfolio, project] and
                    // elementType project, index 0 is removed, j returns to 0, and project is
                    // examined next.
                    if (!elmModule.getAttributeValue("name").equals(elementType)) {
                        xml.removeContent(root, elmModule);
                        --j;
                        continue;
                    }

                    List lstPanel = elmModule.getChildren("Panel");
                    // Panels and nodes are walked from the end, so removals never shift the
                    // indexes still to be visited.
                    for (int k = lstPanel.size(); k > 0; k--) {
                        Element elmPanel = (Element) lstPanel.get(k - 1);

                        // An empty uid keeps every panel; otherwise only panels whose UID equals
                        // it remain, and a panel lacking UID throws NullPointerException.
                        if (!uid.equals("")
                                && !(elmPanel.getAttributeValue("UID"))
                                .equals(uid)) {
                            xml.removeContent(elmModule, elmPanel);
                            continue;
                        }

                        List list = elmPanel.getChildren("Node");
                        // A panel without Node children is judged by its own comma-separated ID:
                        // '*' always keeps it, and '101,205' survives if either ID is in funcIDs.
                        if (list.size() == 0) {
                            String tempIDs = elmPanel.getAttributeValue("ID");
                            if (tempIDs.equals("*"))
                                continue;

                            String[] tempIDss = tempIDs.split(",");
                            boolean toDelete = true;
                            for (int a = 0; a < tempIDss.length; a++) {
                                if (funcIDs.contains(tempIDss[a])) {
                                    toDelete = false;
                                    break;
                                }
                            }

                            if (toDelete) {
                                xml.removeContent(elmModule, elmPanel);
                            }
                        } else {
                            // childNodesize tracks the surviving nodes; once all are removed the
                            // panel itself is dropped below.
                            int childNodesize = list.size();
                            for (int l = list.size(); l > 0; l--) {
                                Element elmNode = (Element) list.get(l - 1);
                                Attribute att = elmNode.getAttribute("ID");
                                String tempIDs = att.getValue();

                                if (tempIDs.equals("*"))
                                    continue;

                                String[] tempIDss = tempIDs.split(",");
                                boolean toDelete = true;
                                for (int a = 0; a < tempIDss.length; a++) {
                                    if (funcIDs.contains(tempIDss[a])) {
                                        toDelete = false;
                                        break;
                                    }
                                }

                                if (toDelete) {
                                    xml.removeContent(elmPanel, elmNode);
                                    childNodesize--;
                                } else {

/*########################Workitem Control####################*/
                                    String workitemstring = "0";
                                    // A node with objid other than '0' is tied to a work item and
                                    // is kept only if that ID is in the configured list, taking
                                    // the work item's display name as Caption; a missing objid
                                    // counts as '0'.
                                    if (elmNode.getAttribute("objid") != null)
                                        workitemstring = elmNode.getAttribute("objid").getValue();
                                    if (!workitemstring.equals("0")) {
                                        if (wcfgList == null)//如果已配置的workitem序列是空的
                                        {
                                            xml.removeContent(elmPanel, elmNode);
                                            --childNodesize;
                                            continue;
                                        }
                                        if (!wcfgList.contains(workitemstring)) {
                                            xml.removeContent(elmPanel, elmNode);
                                            --childNodesize;
                                            continue;
                                        }
                                        // objid must parse as an integer here, or
                                        // NumberFormatException leaves the method.
                                        elmNode.setAttribute("Caption", wcfg.getWorkitem(Integer.parseInt(workitemstring)).getDisplayname());
                                    }
								/*#######################END######################*/
                                }
                            }

                            if (childNodesize <= 0) {
                                xml.removeContent(elmModule, elmPanel);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Failures are rethrown unchanged, so callers get the SQL, parse or null-pointer
            // exception instead of a partly pruned document.
            throw ex;
        }

        return doc;
    }
}
