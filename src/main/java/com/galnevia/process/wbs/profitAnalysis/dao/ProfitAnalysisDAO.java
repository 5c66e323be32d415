/*
 * Saves and loads a project's profit-analysis contract figures, which live in pj_contract headers
 * and pj_contractaccount fee rows. addProfitAnalysis finds or creates the header for a project,
 * contract type and all-or-happen flag; for flag 0 it does the same for a companion flag-1 header.
 * It queues header and per-account fee statements in the shared sqlBatch list, runs them as one
 * batch, and then writes the rate fields directly. getProfitAnalysis reads a header and two
 * account lists: a plan list for the requested mode and a base list for the mode before it, each
 * taken from the current tables or from a version in the history tables. Under some conditions
 * account fees come from summed finance budget rows instead of stored fee sums, and all SQL is
 * built by string concatenation, with escapeLiteral doubling quotes in the text values it wraps.
 */
package com.galnevia.process.wbs.profitAnalysis.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAccountVO;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAnalysisVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProfitAnalysisDAO {

    private static ILogger log = LoggerManager.getInstance().create(ProfitAnalysisDAO.class.getName());

    /**
     * Statements queued by the private *Sql helpers. addProfitAnalysis clears the list first and
     * hands it to executeBatch, so nothing queued reaches the database before that call. Because
     * the list is instance state, one instance should run one addProfitAnalysis at a time.
     */
    private List sqlBatch = new ArrayList();
    /**
     * Source of new contract IDs, drawn under the "contractRecordID" key in addPjContractSql.
     */
    UIDGenerator uid = new UIDGenerator();

    public ProfitAnalysisDAO() {
    }

    /**
     * Returns the contract ID left in pjVO at the end, which is not always the header for
     * allOrHappen: whenever a new flag-1 header is inserted, addPjContractSql overwrites pjVO's
     * contract ID, so that new ID is returned. With allOrHappen 0 the matching flag-1 contract is
     * also maintained, and its account fees are adjusted by addNotHappenProfitAccount. Any failure
     * is logged and rethrown as a plain Exception carrying only the message.
     */
    public int addProfitAnalysis(DBManager dbManager, ProfitAnalysisVO pjVO, int contractType, int allOrHappen) throws Exception {
        DateUtil dateUtil = new DateUtil();
        // Clearing drops statements left from an earlier call, for example one that threw before
        // executeBatch.
        sqlBatch.clear();
        int releatContractID = pjVO.getContractID();
        int contractId = 0;

        // 新增专案合约主档Sql
        try {
            // 依专案ID以及合约类型,取得今签还是全签
            Vector allarray = getContractID(dbManager, pjVO, contractType, allOrHappen);
            // Only the first matching header is used; any further headers with the same project,
            // type and flag are left untouched.
            if (allarray.iterator().hasNext()) {
                // CONTRACTID comes back as text in a Hashtable row and is parsed. A non-positive
                // ID is not used, and releatContractID then keeps the incoming VO's contract ID.
                int contractid = Integer.parseInt(((Hashtable) allarray.iterator().next()).get("CONTRACTID").toString().trim());
                if (contractid > 0) {
                    updatePjContratorSql(pjVO, contractType, allOrHappen, dateUtil, contractid);
                    // The accounts below are written under the contract found here.
                    releatContractID = contractid;
                    pjVO.setContractID(contractid);
                }
                // For flag 0 the companion flag-1 header is found or queued for insertion here,
                // and contractId then names it for addNotHappenProfitAccount.
                if (allOrHappen == 0) {
                    Vector happenarray = getContractID(dbManager, pjVO, contractType, 1);
                    Iterator it_array = happenarray.iterator();
                    if (!happenarray.iterator().hasNext()) {
                        // addPjContractSql also writes the new ID into pjVO, so this ID becomes
                        // the method's return value.
                        contractId = this.addPjContractSql(dbManager, pjVO, contractType, 1, dateUtil);
                    } else {
                        contractId = Integer.parseInt(((Hashtable) it_array.next()).get("CONTRACTID").toString().trim());
                        updatePjContratorSql(pjVO, contractType, 1, dateUtil, contractId);
                    }
                }
            } else {
                // No header exists yet, so one is queued for insertion, and for flag 0 a flag-1
                // companion as well; both inserts set pjVO's ID, so the companion's ID is the one
                // returned.
                releatContractID = this.addPjContractSql(dbManager, pjVO, contractType, allOrHappen, dateUtil);
                if (allOrHappen == 0) {
                    contractId = this.addPjContractSql(dbManager, pjVO, contractType, 1, dateUtil);
                }
            }
            // The happen-contract fees must be worked out before executeBatch: their delta reads
            // the stored fee sums of releatContractID, and once the batch has run those rows would
            // already hold the new plan fees, making the delta zero. For a header that is only
            // queued for insertion, the count checks find no account rows, so every account is
            // queued as an insert.
            if (allOrHappen == 0) {
                addNotHappenProfitAccount(dbManager, releatContractID, contractId, pjVO.getPlanAccount(), pjVO.isFromInteface(), contractType);
            }
            // Queues the plan fee of each account for releatContractID itself.
            addProfitAccount(dbManager, releatContractID, pjVO.getPlanAccount(), pjVO.isFromInteface(), contractType);
            // Runs every queued header and account statement in the order they were added: header
            // statements first, then happen-contract fees, then the flag's own fees.
            dbManager.executeBatch(sqlBatch);
            // The rate fields are written after the batch so that a header inserted by the batch
            // already exists; interface calls leave them as they are. The WHERE matches every
            // header of the project with this type and flag, not only releatContractID.
            if (!pjVO.isFromInteface()) {
                dbManager.update("update pj_contract set " +
                        "PROFIT1=" + pjVO.getExchangeRate() +
                        ",taxrate=" + pjVO.getTaxRate() +
                        ",CUSTOMERTYPE1=" + pjVO.getIsSub() +
                        ",CUSTOMERTYPE2=" + pjVO.getMaintenance() +
                        " where allorhappen=" + allOrHappen + " and contracttype='" + contractType + "' and projectid=" + pjVO.getProjectID());
                // Flag 0 copies the same rates onto the companion flag-1 header.
                if (allOrHappen == 0) {
                    dbManager.update("update pj_contract set " +
                            "PROFIT1=" + pjVO.getExchangeRate() +
                            ",taxrate=" + pjVO.getTaxRate() +
                            ",CUSTOMERTYPE1=" + pjVO.getIsSub() +
                            ",CUSTOMERTYPE2=" + pjVO.getMaintenance() +
                            " where allorhappen=1 and contracttype='" + contractType + "' and projectid=" + pjVO.getProjectID());
                }
            }
        } catch (SQLException exSQL) {
            System.out.println(exSQL.fillInStackTrace());
            log.error(exSQL.fillInStackTrace());
            // The new Exception keeps only the message; the cause and stack trace appear only in
            // the log and console output.
            throw new Exception(exSQL.getMessage());
        } catch (Exception ex) {
            System.out.println(ex.fillInStackTrace());
            log.error(ex.fillInStackTrace());
            throw new Exception(ex.getMessage());
        }
        return pjVO.getContractID();
    }

    /**
     * Queues an update of one header's modify date, modifier and fiscal year. contractType is
     * quoted as text in this WHERE clause, while addPjContractSql inserts it unquoted.
     */
    private void updatePjContratorSql(ProfitAnalysisVO pjVO, int contractType, int allOrHappen, DateUtil dateUtil, int contractId) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE pj_contract ");
        sql.append("SET ");
        sql.append("modifydate = " + DateUtil.convertDate(new Date()) + ", ");
        sql.append("modifyperson = " + pjVO.getModifyPerson());
        sql.append(",fiscal = " + pjVO.getFiscal());
        sql.append(" where allorhappen=" + allOrHappen + " and contracttype='" + contractType + "' and contractID=" + contractId);
        sqlBatch.add(sql.toString());
    }

    /**
     * Each matching pj_contract row comes back as a Hashtable, which the callers read under the
     * key CONTRACTID.
     */
    private Vector getContractID(DBManager dbm, ProfitAnalysisVO pjVO, int contractType, int allOrHappen) throws SQLException, Exception {

        return dbm.executeQueryVector3("select contractID from pj_contract where allorhappen=" + allOrHappen + " and contracttype='" + contractType + "' and projectID=" + pjVO.getProjectID());
    }

    //新增专案合约主档Sql
    private int addPjContractSql(DBManager dbManager, ProfitAnalysisVO pjVO, int contractType, int allOrHappen, DateUtil dateUtil) throws Exception {
        // Takes a new ID and queues the header insert, returning the ID so callers can attach
        // account rows before the batch runs; the row itself exists only after the batch executes.
        int contractID = (int) uid.getNewID(dbManager, "contractRecordID");

        // Overwriting the VO's contract ID here is what decides the value addProfitAnalysis
        // returns.
        pjVO.setContractID(contractID);

        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO pj_contract");
        sql.append("(contractid, projectid,modifyperson,modifydate,contracttype,fiscal,allorhappen");
        sql.append(")");
        sql.append(" VALUES (");
        sql.append(contractID + ",");
        sql.append(pjVO.getProjectID() + ",");
        sql.append(pjVO.getModifyPerson() + ",");
        sql.append(DateUtil.convertDate(new java.util.Date()) + ",");
        sql.append(contractType);
        sql.append("," + pjVO.getFiscal());
        sql.append("," + allOrHappen);
        sql.append(")");
        sqlBatch.add(sql.toString());
        return contractID;
    }

    /**
     * Queues fee rows for the happen contract contractID_b so that its fee moves by the same
     * amount as the all contract contractID changes. list holds ProfitAccountVO items, and an
     * item's account ID is changed in place when it is looked up by WBS.
     */
    private void addNotHappenProfitAccount(DBManager dbManager, int contractID, int contractID_b, List list, boolean fromInteface, int type) throws Exception {
        try {
            for (int i = 0; i < list.size(); i++) {
                ProfitAccountVO pjAccountVO = (ProfitAccountVO) list.get(i);
                if (fromInteface) {
                    // Interface input names accounts by WBS code. The ID is resolved only among
                    // accounts already on contractID_b, and an account not found there is skipped.
                    Vector v = dbManager.executeQueryVector("select cca.cfgaccountid from cfg_contractaccount cca,pj_contractAccount pca where cca.type=" + type + " and pca.accountID = cca.cfgaccountid and pca.contractID=" + contractID_b + " and cca.wbs='" + escapeLiteral(pjAccountVO.getAccountWBS()) + "'");
                    if (v != null && v.size() > 0)
                        pjAccountVO.setAccountID(Integer.parseInt(v.get(0).toString().trim()));
                    else continue;
                }
                // When the row exists, the new fee is the plan fee, minus the all contract's
                // stored fee, plus the happen contract's stored fee, with a missing row counted as
                // 0. For example, plan 500, stored all fee 300 and stored happen fee 100 give 500
                // - 300 + 100 = 300.
                if (dbManager.executeQueryInt("select count(*) from pj_contractAccount where contractID=" + contractID_b + " and accountID=" + pjAccountVO.getAccountID()) > 0) {
                    double fee = dbManager.executeQueryDouble("select " + pjAccountVO.getFee() + "-nvl((select feesum from pj_contractAccount " +
                            "where contractID=" + contractID + " and accountID=" + pjAccountVO.getAccountID() + "),0)+ " +
                            " nvl((select feesum from pj_contractAccount " +
                            "where contractID=" + contractID_b + " and accountID=" + pjAccountVO.getAccountID() + "),0) from dual");

                    this.updateContractAccountSql(contractID_b, pjAccountVO.getAccountID(), fee);
                } else {
                    // With no row yet, the happen contract starts with the full plan fee.
                    addContractAccountSql(contractID_b, pjAccountVO.getAccountID(), pjAccountVO.getFee());
                }
            }
        } catch (SQLException exSQL) {
            log.error("addProfitAccount() [message]:" + exSQL.getMessage()
                    + " [String]:" + exSQL.toString());
            throw new Exception(exSQL.getMessage());
        } catch (Exception ex) {
            log.error("addProfitAccount() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Queues the plan fee of each account for contractID: an update when the account row already
     * exists, an insert otherwise. The existence check reads the database, so rows only queued in
     * the batch are not seen, and a list naming the same new account twice queues two inserts.
     */
    private void addProfitAccount(DBManager dbManager, int contractID, List list, boolean fromInteface, int type) throws Exception {
        try {
            for (int i = 0; i < list.size(); i++) {
                ProfitAccountVO pjAccountVO = (ProfitAccountVO) list.get(i);
                if (fromInteface) {
                    // Same WBS resolution as in addNotHappenProfitAccount, here limited to
                    // accounts already on contractID; it replaces any ID that method already set
                    // on the item.
                    Vector v = dbManager.executeQueryVector("select cca.cfgaccountid from cfg_contractaccount cca,pj_contractAccount pca where cca.type=" + type + " and pca.accountID = cca.cfgaccountid and pca.contractID=" + contractID + " and cca.wbs='" + escapeLiteral(pjAccountVO.getAccountWBS()) + "'");
                    if (v != null && v.size() > 0)
                        pjAccountVO.setAccountID(Integer.parseInt(v.get(0).toString().trim()));
                    else continue;
                }
                if (dbManager.executeQueryInt("select count(*) from pj_contractAccount where contractID=" + contractID + " and accountID=" + pjAccountVO.getAccountID()) > 0) {

                    this.updateContractAccountSql(contractID, pjAccountVO.getAccountID(), pjAccountVO.getFee());
                } else {
                    addContractAccountSql(contractID, pjAccountVO.getAccountID(), pjAccountVO.getFee());
                }
            }
        } catch (SQLException exSQL) {
            log.error("addProfitAccount() [message]:" + exSQL.getMessage()
                    + " [String]:" + exSQL.toString());
            throw new Exception(exSQL.getMessage());
        } catch (Exception ex) {
            log.error("addProfitAccount() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal, so a'b becomes
     * a''b. null stays null, and string concatenation then writes the text null into the SQL.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Queues an overwrite of one account's fee sum on one contract; the rate column is left as it
     * is.
     */
    private void updateContractAccountSql(int contractID, int accountID, double fee) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE pj_contractaccount ");
        sql.append("SET ");
        sql.append("feesum = " + fee + " ");
        sql.append(" where contractID = " + contractID + " and accountID=" + accountID);
        sqlBatch.add(sql.toString());
    }


    /**
     * Queues a new account row with only account, fee sum and contract set; readers turn the unset
     * rate into 0 through NVL.
     */
    private void addContractAccountSql(int contractID, int accountID, double fee) {
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO pj_contractaccount ");
        sql.append("(accountid, feesum, contractid");
        sql.append(")");
        sql.append(" VALUES (");
        sql.append(accountID + ",");
        sql.append(fee + ",");
        sql.append(contractID);
        sql.append(")");
        sqlBatch.add(sql.toString());
    }

    /**
     * Same as the six-argument form with isCostAccount 1, which lets cost accounts take budget
     * sums.
     */
    public ProfitAnalysisVO getProfitAnalysis(DBManager dbManager, int projectID, int mode, int type, int allOrHappen) throws Exception {
        return getProfitAnalysis(dbManager, projectID, mode, type, allOrHappen, 1);
    }


    /**
     * Loads the header fields, the contract ID chosen by mode, the plan accounts for mode, the
     * base accounts for mode - 1, and per-type account counts. Mode 0 reads the earliest history
     * version, 1 the version before the latest, 2 the latest history version, and 3 the current
     * tables.
     */
    public ProfitAnalysisVO getProfitAnalysis(DBManager dbManager, int projectID, int mode, int type, int allOrHappen, int isCostAccount) throws Exception {
        StringBuffer sql = new StringBuffer();
        ProfitAnalysisVO pjVO = new ProfitAnalysisVO();
        try {
            // The outer join keeps the project's pj_baseinfo row even when no contract matches,
            // and in that case the NVL defaults apply: PROFIT1 7.20, taxrate 0 and both customer
            // types 1.
            Vector v = dbManager.executeQueryVector3("select projectcode,projectname," +
                    "nvl(PROFIT1,7.20) PROFIT1,nvl(taxrate,0) taxrate,nvl(customertype1,1) issub,nvl(customertype2,1) maintenance,fiscal " +
                    " from (select * from pj_contract where  allorhappen = " + allOrHappen + " and contracttype=" + type + ") pc,pj_baseinfo pb where pc.projectid(+)=pb.projectid and pb.projectid=" + projectID);
            if (v != null && v.size() > 0) {
                Hashtable ht = (Hashtable) v.get(0);
                pjVO.setProjectCode((String) ht.get("PROJECTCODE"));
                pjVO.setProjectName((String) ht.get("PROJECTNAME"));
                // Column values arrive as strings and are parsed here; FISCAL has no NVL default,
                // so it is parsed only when present.
                pjVO.setTaxRate(Integer.parseInt((String) ht.get("TAXRATE")));
                pjVO.setIsSub(Integer.parseInt((String) ht.get("ISSUB")));
                pjVO.setMaintenance(Integer.parseInt((String) ht.get("MAINTENANCE")));
                pjVO.setExchangeRate(Float.parseFloat((String) ht.get("PROFIT1")));
                if (ht.get("FISCAL") != null && !ht.get("FISCAL").equals(""))
                    pjVO.setFiscal(Integer.parseInt((String) ht.get("FISCAL")));
            } else {
                // An empty result means the project has no pj_baseinfo row. A happen request then
                // retries as flag 0 and returns that result in full.
                if (allOrHappen == 1) {
                    return getProfitAnalysis(dbManager, projectID, mode, type, 0, isCostAccount);
                }
            }

            // mode selects where the contract ID is taken from; for example, with history versions
            // 1, 2 and 3, mode 0 reads version 1, mode 1 version 2 and mode 2 version 3.
            sql.append("SELECT contractid, projectid ");
            switch (mode) {
                case 0: {
                    sql.append(" FROM pj_contract_his where allorhappen=" + allOrHappen + " and contracttype=" + type + " and projectID=" + projectID);
                    sql.append(" and contractVer=(select min(contractVer) from pj_contract_his where contracttype=" + type + " and allorhappen=" + allOrHappen + " and projectID=" + projectID + ")");
                    break;
                }
                case 1: {
                    sql.append(" FROM pj_contract_his where allorhappen=" + allOrHappen + " and contracttype=" + type + " and projectID=" + projectID);
                    sql.append(" and contractVer=(select max(contractVer) from pj_contract_his his where contracttype=" + type + " and allorhappen=" + allOrHappen + " and projectID=" + projectID);
                    sql.append(" and his.contractVer<(select max(contractVer) from pj_contract_his where contracttype=" + type + " and allorhappen=" + allOrHappen + " and projectID=" + projectID + "))");
                    break;
                }
                case 2: {
                    sql.append(" FROM pj_contract_his where allorhappen=" + allOrHappen + " and  contracttype=" + type + " and projectID=" + projectID);
                    sql.append(" and contractVer=(select max(contractVer) from pj_contract_his where contracttype=" + type + " and allorhappen=" + allOrHappen + " and projectID=" + projectID + ")");
                    break;
                }
                case 3: {
                    sql.append(" FROM pj_contract where allorhappen=" + allOrHappen + " and  contracttype=" + type + " and projectID=" + projectID);
                    break;
                }
            }
            Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
            // With no matching row the VO keeps its default contract ID, and the account queries
            // below use that ID.
            if (it.hasNext()) {
                pjVO.setContractID(Integer.parseInt(((Hashtable) it.next()).get("contractID".toUpperCase()).toString()));
            }
            pjVO.setProjectID(projectID);
            // The base list uses the preceding mode: 3 pairs with 2, 2 with 1 and 1 with 0. Mode 0
            // passes -1, which getProfitAccount's default case answers with zero fees for every
            // account.
            pjVO.setBaseAccount(getProfitAccount(dbManager, pjVO, mode - 1, type, allOrHappen, isCostAccount));
            pjVO.setPlanAccount(getProfitAccount(dbManager, pjVO, mode, type, allOrHappen, isCostAccount));
            // The counts do not depend on project, mode or flag.
            pjVO.setAccountCount(getAccountCount(dbManager));
            return pjVO;
        } catch (SQLException exSQL) {
            log.error("getProfitAnalysis() [message]:" + exSQL.getMessage()
                    + " [String]:" + exSQL.toString()
                    + " [sql]:" + sql);
            throw new Exception(exSQL.getMessage());
        } catch (Exception ex) {
            log.error("getProfitAnalysis() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString()
                    + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Returns one ProfitAccountVO for each configured account of the type, ordered by sequenceKey,
     * with fees from the version the mode picks, or 0 where the contract has no row. Versions here
     * are picked by pjVO's contract ID within pj_contractaccount_his, separately from the header
     * version choice.
     */
    private List getProfitAccount(DBManager dbManager, ProfitAnalysisVO pjVO, int mode, int type, int allOrHappen, int isCostAccount) throws Exception {
        StringBuffer sql = new StringBuffer();
        List accountList = new ArrayList();
        try {
            ProfitAccountVO pjAccountVO;
            Hashtable ht;
            Iterator it;
            String name = "";
            // The type is tested both in the join condition and in the outer filter: the left join
            // alone would keep accounts of other types with zero fees, and the outer WHERE drops
            // them.
            sql.append("select * from( ");
            sql.append("select cca.cfgAccountID,cca.accountName,cca.wbs,sequenceKey,description,type,moneytype, ");
            sql.append("NVL(pca.rate,0) as rate,NVL(pca.feesum,0) as feesum " );
            switch (mode) {
                case 0: {
                    sql.append(" FROM cfg_contractAccount cca left join ");
                    sql.append(" (select accountID,rate,feesum from pj_contractaccount_his ");
                    sql.append(" where contractID=" + pjVO.getContractID());
                    sql.append(" and contractVer=(select min(contractVer) from pj_contractaccount_his where contractID=" + pjVO.getContractID() + ")");
                    sql.append(" ) pca ");
                    break;
                }
                case 1: {
                    sql.append(" FROM cfg_contractAccount cca left join ");
                    sql.append(" (select accountID,rate,feesum from pj_contractaccount_his ");
                    sql.append(" where contractID=" + pjVO.getContractID());
                    sql.append(" and contractVer=(select max(contractVer) from pj_contractaccount_his his_b where his_b.contractID=" + pjVO.getContractID());
                    sql.append(" and his_b.contractVer<(select max(contractVer) from pj_contractaccount_his where contractID=" + pjVO.getContractID() + "))");
                    sql.append(" ) pca ");
                    break;
                }
                case 2: {
                    sql.append(" FROM cfg_contractAccount cca left join ");
                    sql.append(" (select accountID,rate,feesum from pj_contractaccount_his ");
                    sql.append(" where contractID=" + pjVO.getContractID());
                    sql.append(" and contractVer=(select max(contractVer) from pj_contractaccount_his where contractID=" + pjVO.getContractID() + ")");
                    sql.append(" ) pca ");
                    break;
                }
                case 3: {
                    sql.append(" FROM cfg_contractAccount cca left join ");
                    sql.append(" (select accountID,rate,feesum from pj_contractaccount ");
                    sql.append(" where contractID=" + pjVO.getContractID());
                    sql.append(" ) pca ");
                    break;
                }
                // Any mode outside 0 to 3 joins against contract -1, so every fee falls back to 0
                // through NVL.
                default: {
                    sql.append(" FROM cfg_contractAccount cca left join ");
                    sql.append(" (select accountID,rate,feesum from pj_contractaccount ");
                    sql.append(" where contractID=" + -1);
                    sql.append(" ) pca ");
                }
            }
            sql.append(" on cca.cfgAccountID = pca.accountID " + "and cca.type=" + type);
            sql.append(" ) where type="+type+" order by sequenceKey ");
            it = dbManager.executeQueryVector3(sql.toString()).iterator();
            while (it.hasNext()) {
                pjAccountVO = new ProfitAccountVO();
                ht = (Hashtable) it.next();
                pjAccountVO.setAccountID(Integer.parseInt(ht.get("cfgAccountID".toUpperCase()).toString()));
                pjAccountVO.setAccountName(ht.get("accountName".toUpperCase()).toString());
                pjAccountVO.setAccountWBS(ht.get("WBS").toString());
                pjAccountVO.setMoneyType(ht.get("MONEYTYPE").toString());
                pjAccountVO.setSequenceKey(ht.get("sequenceKey".toUpperCase()).toString());
                pjAccountVO.setDescription(ht.get("description".toUpperCase()).toString());
                pjAccountVO.setType(Integer.parseInt(ht.get("TYPE").toString()));
                // Only with isCostAccount 1, mode 3 and flag 0 do the listed account names take
                // their fee from the summed finance budget of a named budget category instead of
                // the stored fee sum. Every other account, mode or flag uses feesum, and two
                // spellings of one account name map to the same category.
                if (isCostAccount == 1) {
                    // mode is always 3 when these branches apply, so getCostAccountFee reads the
                    // current budget table.
                    if (pjAccountVO.getAccountName().equals("人工") && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "人力成本", pjVO.getProjectID(), mode));
                    else if (pjAccountVO.getAccountName().equals("差旅") && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "差旅费", pjVO.getProjectID(), mode));
                    else if (pjAccountVO.getAccountName().equals("住宿") && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "住宿费/租房费用", pjVO.getProjectID(), mode));
                    else if (pjAccountVO.getAccountName().equals("加班餐费") && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "加班餐费", pjVO.getProjectID(), mode));
                    else if (pjAccountVO.getAccountName().equals("其他") && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "其他", pjVO.getProjectID(), mode));
                    else if (pjAccountVO.getAccountName().equals("项目经理奖") && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "项目经理奖", pjVO.getProjectID(), mode));
                    else if (pjAccountVO.getAccountName().equals("项目组成员奖") && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "项目组成员奖", pjVO.getProjectID(), mode));
                    else if (pjAccountVO.getAccountName().equals("劳务费") && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "劳务费", pjVO.getProjectID(), mode));
                    else if ((pjAccountVO.getAccountName().equals("b、工程外包") || pjAccountVO.getAccountName().equals("b. 工程外包")) && mode == 3 && allOrHappen == 0)
                        pjAccountVO.setFee(getCostAccountFee(dbManager, "外包", pjVO.getProjectID(), mode));
                    else
                        pjAccountVO.setFee(Double.parseDouble(ht.get("feesum".toUpperCase()).toString()));
                } else {
                    pjAccountVO.setFee(Double.parseDouble(ht.get("feesum".toUpperCase()).toString()));
                }
                accountList.add(pjAccountVO);
            }
            return accountList;
        } catch (SQLException exSQL) {
            exSQL.printStackTrace();
            log.error("getProfitAccount() [message]:" + exSQL.getMessage()
                    + " [String]:" + exSQL.toString()
                    + " [sql]:" + sql);
            throw new Exception(exSQL.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error("getProfitAccount() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString()
                    + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
    }

    //根据科目名取得科目预算总额(人力成本,差旅费等)
    private double getCostAccountFee(DBManager dbManager, String accountWbsName, int projectId, int mode) throws Exception {
        // Sums planBudget for a project over every budget category whose sequence key begins with
        // the key of the category named accountWbsName. The budget version is chosen by mode in
        // the same way as for contracts. For example, if the named category has key 03, rows of
        // categories keyed 03 and 0301 are both counted.
        StringBuffer sql = new StringBuffer();
        double planBudget = 0;
        try {
            sql.append("select sum(planBudget) planBudget ");
            // Unlike the contract queries, the history versions here are taken per project, and
            // case 1 takes the largest projectVer below the project's maximum.
            switch (mode) {
                case 0: {
                    sql.append(" from pj_financebudget_his his where projectID=" + projectId);
                    sql.append(" and his.projectVer=(select min(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID)");
                    break;
                }
                case 1: {
                    sql.append(" from pj_financebudget_his his where projectID=" + projectId);
                    sql.append(" and his.projectVer=(select max(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID");
                    sql.append(" and his_a.projectVer<(select max(projectVer) from pj_financebudget_his his_b where his_b.projectID=his_a.projectID))");
                    break;
                }
                case 2: {
                    sql.append(" from pj_financebudget_his his where projectID=" + projectId);
                    sql.append(" and his.projectVer=(select max(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID)");
                    break;
                }
                case 3: {
                    sql.append("from pj_financebudget where projectID = " + projectId);
                    break;
                }
                default: {
                    sql.append("from pj_financebudget where projectID = " + projectId);
                }
            }

            // Only categories with payback 0 and delFlag 0 are searched, and the key found becomes
            // the LIKE prefix below.
            String lastSequenceKey = dbManager.executeQueryString("select sequenceKey from cfg_financeAccountPara where name='" + escapeLiteral(accountWbsName) + "' and payback = 0 and delFlag = 0");

            sql.append(" and financeTypeID in (select financeTypeID from cfg_financeAccountPara ");
            sql.append(" where sequenceKey like '" + escapeLiteral(lastSequenceKey) + "%' and payback = 0 and delFlag = 0)");

            Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
            while (it.hasNext()) {
                Hashtable ht = (Hashtable) it.next();
                String planBudgetStr = ht.get("planBudget".toUpperCase()).toString();
                // An empty planBudget string is skipped, so the result stays 0 when nothing was
                // added.
                if (!planBudgetStr.equals("")) planBudget += Double.parseDouble(planBudgetStr);
            }
            return planBudget;
        } catch (SQLException exSQL) {
            log.error("getCostAccountFee() [message]:" + exSQL.getMessage()
                    + " [String]:" + exSQL.toString()
                    + " [sql]:" + sql);
            throw new Exception(exSQL.getMessage());
        } catch (Exception ex) {
            log.error("getCostAccountFee() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString()
                    + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
    }


    /**
     * Maps each account type, as a string, to its number of configured accounts, also as a string;
     * a type with no accounts has no key.
     */
    private HashMap getAccountCount(DBManager dbManager) throws Exception {
        StringBuffer sql = new StringBuffer();
        HashMap ht = new HashMap();
        try {
            sql.append("select type,count(cfgAccountID) as cnt ");
            sql.append("from cfg_contractAccount group by type order by type");
            Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
            while (it.hasNext()) {
                Hashtable type = (Hashtable) it.next();
                ht.put(type.get("TYPE").toString(), type.get("CNT").toString());
            }
            return ht;
        } catch (SQLException exSQL) {
            exSQL.printStackTrace();
            log.error("getAccountCount() [message]:" + exSQL.getMessage()
                    + " [String]:" + exSQL.toString()
                    + " [sql]:" + sql);
            throw new Exception(exSQL.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error("getAccountCount() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString()
                    + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
    }

}
