/*
 * Migrates contract and project status and type settings from the dictionary and project-status
 * tables into the workprocess, workprocess_stat and workprocess_access tables, and rewrites the
 * references in fin_cbs_baseinfo and pj_baseinfo to the new IDs. A dictionary flag makes the
 * migration run once. The source rows are first read into VariNamevo lists. Those lists are then
 * turned into one list of SQL statements, which ends by setting the flag and is sent as a single
 * batch. The order of the loops matters, because later loops read IDs that earlier loops have
 * recorded.
 */
package com.galnevia.process.system.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class WorkflowVariDAO {
    /**
     * Returns early if the flag is already 1. Any exception, including a null column value
     * reaching toString(), is printed and swallowed, and in that case no statement from the list
     * is executed.
     */
    public void vari398(DBManager dbManager) {
        try {
            // The same dictionary row is set to 1 by the final statement of the batch, so a
            // successful run is skipped next time.
            int one = dbManager.executeQueryInt("select paravalue from CFG_DICTIONARYPARA where paraid=910108");
            if (one == 1) {
                return;
            }

            // Sums the row counts of every source table. The sum plus 2 is the size passed to the
            // ID generator.
            one = dbManager.executeQueryInt("select count(statusname) from cfg_projectstatus where type in (0, 1, 4)");
            one += dbManager.executeQueryInt("select count(paraid) from cfg_DictionaryPara where delflag = 0 and PARATYPENAME in ('FIN_CONTRACT_STATUS') ");
            one += dbManager.executeQueryInt("select count(paraid) from cfg_DictionaryPara where delflag = 0 and PARATYPENAME in ('FIN_CONTRACT_SORT','PF_TYPE_DC','OPTPJ_TYPE_DC','PROJECT_TYPE_DC')");

            UIDGenerator generator = new UIDGenerator();
            // Every migrated row decrements statusId before using it. For example, if this
            // returned 100 with two contract statuses, they would get 99 and 98, and the contract
            // sorts would continue from 97.
            long statusId = generator.getNewID(dbManager, "statid", one + 2);

            // The order by paravalue makes the lowest-valued contract status come first, and that
            // status becomes the default below.
            List cts = dbManager.executeQueryVector3("select * from cfg_DictionaryPara where delflag = 0 and PARATYPENAME in ('FIN_CONTRACT_STATUS') order by paravalue");
            List ctt = dbManager.executeQueryVector3("select * from cfg_DictionaryPara where delflag = 0 and PARATYPENAME in ('FIN_CONTRACT_SORT') order by paravalue");
            List pss = dbManager.executeQueryVector3("select * from cfg_projectstatus where delflag = 0 and type in (0, 1, 4)");
            List pts = dbManager.executeQueryVector3("select * from cfg_DictionaryPara where delflag = 0 and PARATYPENAME in ('PF_TYPE_DC','OPTPJ_TYPE_DC','PROJECT_TYPE_DC')  order by PARATYPENAME, paravalue");
            List ptss = dbManager.executeQueryVector3("select * from cfg_projecttypestatus");

            List contractSorts = new ArrayList();
            List contractTypes = new ArrayList();
            List projectStatus = new ArrayList();
            List projectTypes = new ArrayList();
            List projectTypeStatus = new ArrayList();

            // The same holder class is reused for every source table, with its fields carrying
            // different columns depending on the loop.
            VariNamevo vari = null;
            //合同类型
            for (int i = 0; i < ctt.size(); i++) {
                Hashtable p = (Hashtable) ctt.get(i);
                vari = new VariNamevo();
                vari.id = p.get("PARAID").toString();
                vari.name = p.get("PARANAME").toString();
                vari.description = p.get("DESCRIPTION").toString();
                vari.value = p.get("PARAVALUE").toString();
                // Contract sorts and contract statuses are both written with workflow type 9.
                vari.type = 9;
                contractSorts.add(vari);
            }

            //合同状态
            for (int i = 0; i < cts.size(); i++) {
                Hashtable p = (Hashtable) cts.get(i);
                vari = new VariNamevo();
                vari.id = p.get("PARAID").toString();
                vari.name = p.get("PARANAME").toString();
                vari.description = p.get("DESCRIPTION").toString();
                vari.value = p.get("PARAVALUE").toString();
                vari.type = 9;
                contractTypes.add(vari);
            }

            //项目状态
            for (int i = 0; i < pss.size(); i++) {
                Hashtable p = (Hashtable) pss.get(i);
                vari = new VariNamevo();
                vari.id = p.get("PROJECTSTATUSID").toString();
                vari.name = p.get("STATUSNAME").toString();
                vari.description = p.get("DESCRIPTION").toString();
                vari.value = p.get("PROJECTSTATUSID").toString();
                // Project statuses keep their own TYPE column (0, 1 or 4) as the workflow type.
                vari.type = Integer.parseInt(p.get("TYPE").toString());
                projectStatus.add(vari);
            }

            //项目类型
            for (int i = 0; i < pts.size(); i++) {
                Hashtable p = (Hashtable) pts.get(i);
                vari = new VariNamevo();
                vari.id = p.get("PARAID").toString();
                vari.name = p.get("PARANAME").toString();
                vari.description = p.get("DESCRIPTION").toString();
                vari.value = p.get("PARAVALUE").toString();
                // The dictionary type name is mapped to the project type number. Only the three
                // names in the query can appear here, so type never stays at its default of -1.
                String paraName = p.get("PARATYPENAME").toString();
                if (paraName.equalsIgnoreCase("PF_TYPE_DC")) {
                    vari.type = 0;
                } else if (paraName.equalsIgnoreCase("OPTPJ_TYPE_DC")) {
                    vari.type = 4;
                } else if (paraName.equalsIgnoreCase("PROJECT_TYPE_DC")) {
                    vari.type = 1;
                }
                projectTypes.add(vari);
            }

            //项目类型状态
            for (int i = 0; i < ptss.size(); i++) {
                Hashtable p = (Hashtable) ptss.get(i);
                vari = new VariNamevo();
                // In these rows, id holds TYPEID, name holds INITSTATUSID, value holds
                // CLOSESTATUSID and type holds PROJECTTYPE. The status loop below compares against
                // these fields.
                vari.id = p.get("TYPEID").toString();
                vari.name = p.get("INITSTATUSID").toString();
                vari.description = p.get("DESCRIPTION").toString();
                vari.value = p.get("CLOSESTATUSID").toString();
                vari.type = Integer.parseInt(p.get("PROJECTTYPE").toString());
                projectTypeStatus.add(vari);
            }

            // Stays -1 if there are no contract statuses, and that -1 is then written as the
            // default status of every contract sort.
            long contractSortDefaultStatusId = -1;
            List sqls = new ArrayList();
            VariNamevo tvari = null;
            //合同状态
            for (int i = 0; i < contractTypes.size(); i++) {
                statusId--;
                vari = (VariNamevo) contractTypes.get(i);
                StringBuffer sql = new StringBuffer();
                sql.append("insert into workprocess_stat values( ");
                // The last column is 1 for the first status, 2 for a status whose description
                // marks it as closed, and 0 otherwise. Single quotes in the text are doubled so
                // they stay inside the SQL literal.
                sql.append("9, ").append(statusId).append(", '").append(vari.name.replace("'", "''")).append("'").
                        append(", '").append(vari.description.replace("'", "''")).append("'").
                        append(", 0, ").append(i == 0 ? 1 : (vari.description.equals("已关闭状态") ? 2 : 0));
                sql.append(")");
                if (i == 0) {
                    contractSortDefaultStatusId = statusId;
                }
                sqls.add(sql.toString());
                sql = new StringBuffer();
                // The old paravalue is replaced with the new workflow status ID in the contract
                // records.
                sql.append("update fin_cbs_baseinfo set finstatus=").append(statusId).append(" where finstatus=").append(vari.value);
                sqls.add(sql.toString());
            }

            //合同类型
            for (int i = 0; i < contractSorts.size(); i++) {
                statusId--;
                vari = (VariNamevo) contractSorts.get(i);
                StringBuffer sql = new StringBuffer();
                // Each contract sort gets the first contract status as its default, so the
                // contract status loop must run before this one.
                sql.append("insert into workprocess values( ");
                sql.append("9, ").append(statusId).append(", '").append(vari.name.replace("'", "''")).append("'").
                        append(", '").append(vari.description.replace("'", "''")).append("'").
                        append(", 0, ").append(contractSortDefaultStatusId);
                sql.append(")");
                sqls.add(sql.toString());
                sql = new StringBuffer();
                sql.append("update fin_cbs_baseinfo set contractsortid=").append(statusId).append(" where contractsortid=").append(vari.value);
                sqls.add(sql.toString());
            }

            // Maps a project TYPEID to the new ID of that type's initial status. It is filled in
            // the status loop and read in the project type loop.
            HashMap phs = new HashMap();
            //项目状态
            for (int i = 0; i < projectStatus.size(); i++) {
                statusId--;
                vari = (VariNamevo) projectStatus.get(i);
                int defaultStatus = 0;
                // Scans the type-status rows for the first one of the same type whose initial or
                // closing status is this status. The initial-status check runs first within each
                // row. For example, status 5 of type 1 matching INITSTATUSID 5 gets 1, and
                // matching only CLOSESTATUSID 5 gets 2.
                for (int j = 0; j < projectTypeStatus.size(); j++) {
                    tvari = (VariNamevo) projectTypeStatus.get(j);
                    if (tvari.type == vari.type && tvari.name.equals(vari.value)) { //默认状态
                        defaultStatus = 1;
                        phs.put(tvari.id, String.valueOf(statusId));
                        break;
                    } else if (tvari.type == vari.type && tvari.value.equals(vari.value)) { //关闭状态
                        defaultStatus = 2;
                        break;
                    }
                }
                StringBuffer sql = new StringBuffer();
                sql.append("insert into workprocess_stat values( ");
                sql.append(vari.type).append(", ").append(statusId).append(", '").append(vari.name.replace("'", "''")).append("'").
                        append(", '").append(vari.description.replace("'", "''")).append("'").
                        append(", 0, ").append(defaultStatus);
                sql.append(")");
                sqls.add(sql.toString());
                sql = new StringBuffer();
                sql.append("update pj_baseinfo set currentstatus=").append(statusId).append(" where type = ").append(vari.type).append(" and currentstatus=").append(vari.id);
                sqls.add(sql.toString());
                sql = new StringBuffer();
                // Copies this old status's function rights into workprocess_access under the new
                // status ID, with the constant 1 in the second column.
                sql.append("insert into workprocess_access select ").append(vari.type).append(", 1, ").append(statusId).append(", functionid, islock from cfg_statusfunction where projectstatusid = ").append(vari.id);
                sqls.add(sql.toString());
            }

            //项目类型
            for (int i = 0; i < projectTypes.size(); i++) {
                vari = (VariNamevo) projectTypes.get(i);
                // vari.id is the dictionary PARAID, looked up as a TYPEID. A type with no initial
                // status recorded gets "0".
                String ph = (String) phs.get(vari.id);
                if (ph == null) {
                    ph = "0";
                }
                StringBuffer sql = new StringBuffer();
                sql.append("insert into workprocess values( ");
                // The pre-decrement assigns this type's new ID here, and the update on the next
                // statement reads the same decremented value.
                sql.append(vari.type).append(", ").append(--statusId).append(", '").append(vari.name.replace("'", "''")).append("'").
                        append(", '").append(vari.description.replace("'", "''")).append("'").
                        append(", 0, ").append(ph);
                sql.append(")");
                sqls.add(sql.toString());
                sql = new StringBuffer();
                // The project's projectstatusid, which held the old dictionary paravalue, is
                // rewritten to the new workflow type ID.
                sql.append("update pj_baseinfo set projectstatusid=").append(statusId).append(" where type = ").append(vari.type).append(" and projectstatusid=").append(vari.value);
                sqls.add(sql.toString());
            }

            // This statement is appended last, so the flag is set in the same batch as the
            // migration statements.
            sqls.add("update CFG_DICTIONARYPARA set paravalue = 1 where paraid=910108");

            dbManager.executeBatch(sqls);
        } catch (Exception e) {
            // The method returns normally on failure, so callers get no sign that the migration
            // did not run.
            e.printStackTrace();
        }
    }

    /**
     * A plain holder for one source row. Its field meanings depend on which loop filled it.
     */
    private class VariNamevo {
        private String id;
        private String name;
        private String description;
        private String value;
        private String initid;
        /**
         * Starts at -1, and each loop overwrites it before the row is used.
         */
        private int type = -1;
    }
}
