/*
 * Reads and maintains a risk-scoring configuration held in three tables: a settings row in
 * cfg_initrisk, a tree of risk items in cfg_riskitem linked by parentriskitemid (0 marks a
 * top-level item), and scored list entries per item in cfg_riskitemlist. Every method builds SQL
 * text and runs it through the DBManager passed to the constructor. Ids that arrive as strings
 * pass through toId, and free text passes through quote, before either is spliced into SQL.
 * Editing list entries or deleting an item recomputes the grand total with getSumValuee and stores
 * it as sumvalue. It then refreshes expectvalue on the affected siblings through updateExpectValue
 * and calls changeActiveStatue, which clears status unless the total lies in a narrow band around
 * 100. Most methods log a failure and return a default (false, a fresh object, a partial list or
 * 0) rather than throwing.
 */
package com.galnevia.process.system.riskConfig.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.riskConfig.vo.InitRiskVO;
import com.galnevia.process.system.riskConfig.vo.RiskItemListVO;
import com.galnevia.process.system.riskConfig.vo.RiskItemVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p>业务对象数据存取</p>
 */
public class RiskConfigDAO {
    /**
     * Shared by all instances; every failure path in this class reports through log.info only.
     */
    private static ILogger log = LoggerManager.getInstance().create(RiskConfigDAO.class.
            getName());
    /**
     * All queries run on this object, and the auto-commit, commit and rollback calls in the insert
     * and delete methods change its state for any later call made on it.
     */
    private DBManager dbm;

    /**
     * 将编号转换为数值形式的SQL字面量
     * @param id 编号
     * @return 数值字面量
     */
    private static String toId(String id) {
        // Parsing as a long accepts only an optionally signed decimal integer after trimming, so "
        // 042 " becomes "42" and anything else throws; callers make this call inside their try, so
        // a bad id ends in their catch and yields their default result.
        return String.valueOf(Long.parseLong(id.trim()));
    }

    /**
     * 将文本转换为SQL字符串字面量
     * @param value 文本
     * @return 字符串字面量
     */
    private static String quote(String value) {
        // Each single quote is doubled before wrapping, so it's becomes 'it''s'; String.valueOf
        // turns a null into the four letters null, which are stored as text rather than as SQL
        // NULL.
        return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
    }

    /**
     * 取得目标风险项的父风险项
     * @param riskitemid 目标风险项ID
     * @return 父风险项ID
     */
    private String getParent(String riskitemid) {
        // The default "0" is what comes back when the id does not parse or the query throws, and
        // it is also the parent value that marks a top-level item in getSumValuee.
        String parent = "0";
        String sSql = "select parentriskitemid from cfg_riskitem where riskitemid=";
        try {
            sSql += toId(riskitemid);
            parent = dbm.executeQueryString(sSql);
        } catch (Exception e) {
            log.info("Erroe occur while getParent:sql String is:" +
                     sSql + " and Exception info is:" + e.toString());
        }
        return parent;
    }

    /**
     * getMaxScore
     * 取得目标风险项的最大分值
     * @param parentriskitemid String
     * @return float 最大值
     */
    public float getMaxScore(String parentriskitemid) {
        // Adds up, over each direct child of the given item, the highest listscore in that child's
        // list, giving the best total reachable under this parent; children whose maxima are 5 and
        // 8 give 13. If a query throws partway, the sum gathered so far is returned, and a bad id
        // returns 0.
        float fmax = 0;
        String sSql =
                "select riskitemid from cfg_riskitem where parentriskitemid=";
        try {
            sSql += toId(parentriskitemid);
            Vector riskitemlist = new Vector();
            riskitemlist = dbm.executeQueryVector3(sSql);
            for (Iterator it = riskitemlist.iterator(); it.hasNext(); ) {
                Hashtable result = (Hashtable) it.next();
                String sItemSql = "select Max(listscore) from cfg_riskitemlist where riskitemid=" +
                       result.get("RISKITEMID".toUpperCase()).toString();
                fmax += dbm.executeQueryFloat(sItemSql);
            }
        } catch (Exception e) {
            log.info("Erroe occur while getInitRiskVO:sql String is:" + sSql +
                     " and Exception info is:" + e.toString());
        }
        return fmax;
    }

    /**
     * getMinScore
     * 取得目标风险项的最小分值
     * @param parentriskitemid String
     * @return float 最小值
     */
    public float getMinScore(String parentriskitemid) {
        // Works like getMaxScore but takes each child's lowest listscore, giving the smallest
        // reachable total; children whose minima are 1 and 2 give 3. On a failure the partial sum
        // is returned.
        float fmin = 0;
        String sSql =
                "select riskitemid from cfg_riskitem where parentriskitemid=";
        try {
            sSql += toId(parentriskitemid);
            Vector riskitemlist = new Vector();
            riskitemlist = dbm.executeQueryVector3(sSql);
            for (Iterator it = riskitemlist.iterator(); it.hasNext(); ) {
                Hashtable result = (Hashtable) it.next();
                String sItemSql = "select Min(listscore) from cfg_riskitemlist where riskitemid=" +
                       result.get("RISKITEMID".toUpperCase()).toString();
                fmin += dbm.executeQueryFloat(sItemSql);
            }
        } catch (Exception e) {
            log.info("Erroe occur while getInitRiskVO:sql String is:" + sSql +
                     " and Exception info is:" + e.toString());
        }
        return fmin;
    }

    /**
     * getTotalScore
     * 取得目标风险项的分值总和
     * @param parentriskitemid String
     * @return float 分值总和
     */
    private float getTotalScore(String parentriskitemid) {
        // The database adds the valuescope column of the direct children, so the result only means
        // something when valuescope holds numbers; a bad id or a failed query gives 0.
        float ftotal = 0;
        String sSql =
                "select sum(valuescope) from cfg_riskitem where parentriskitemid=";
        try {
            sSql += toId(parentriskitemid);
            ftotal = dbm.executeQueryFloat(sSql);
        } catch (Exception e) {
            log.info("Erroe occur while getInitRiskVO:sql String is:" + sSql +
                     " and Exception info is:" + e.toString());
        }
        return ftotal;
    }

    /**
     * getSumValuee
     * 取得整个表的分值总和
     * @return float
     */
    private float getSumValuee() {
        // For every top-level item this adds getMaxScore, which reads the lists of that item's
        // children. Only entries on second-level items therefore count toward the total; entries
        // on top-level or deeper items are left out. Example: two top-level items whose children
        // have maxima 5 and 8, and 40 and 47, give 100.
        float fsumValue = 0;
        String sSql =
                "select riskitemid from cfg_riskitem where parentriskitemid=0";
        try {
            Vector riskitemlist = new Vector();
            riskitemlist = dbm.executeQueryVector3(sSql);
            for (Iterator it = riskitemlist.iterator(); it.hasNext(); ) {
                Hashtable result = (Hashtable) it.next();
                fsumValue += getMaxScore(result.get("RISKITEMID".toUpperCase()).
                                         toString());
            }
        } catch (Exception e) {
            log.info("Erroe occur while getInitRiskVO:sql String is:" + sSql +
                     " and Exception info is:" + e.toString());
        }
        return fsumValue;
    }

    /**
     * 更新父风险项的参考值
     * @return flag
     */
    private boolean updateExpectValue(String parentRiskitemID) {
        // Writes the parent's getMaxScore into expectvalue on every child of that parent, so all
        // siblings carry the same figure. The id is appended as given; callers pass values from
        // getParent or from database rows.
        try {
            dbm.update("update cfg_riskitem set expectvalue=" +
                       getMaxScore(parentRiskitemID) +
                       " where parentriskitemid=" + parentRiskitemID);
        } catch (SQLException e) {
            log.info("Erroe occur while updateExpectValue,and Exception info is:" +
                     e.toString());
        }
        return true;
    }

    /**
     * 构造函数
     * @param dbm 数据库操作管理器
     */
    public RiskConfigDAO(DBManager dbm) {
        // The caller owns the connection; this class neither opens nor closes it.
        this.dbm = dbm;
    }

    /**
     * 读取风险识别初始化项值对象
     * @return InitRiskVO 风险识别初始化项值对象
     * @throws Exception 业务服务异常
     */
      public InitRiskVO getInitRiskVO() throws Exception {
          // Seeds the settings row before reading it: when cfg_initrisk is empty, a row with the
          // fixed riskinitid 500 is inserted so the select below finds one. A failure in the count
          // or the insert reaches the caller, because both run outside the try.
          int num=0;

         String sql ="select count(*) from cfg_initrisk";

           num=dbm.executeQueryInt(sql);

           sql="insert into cfg_initrisk(riskinitid,initname) values(" + 500 + ",'风险评估数据维护')";
           if(num==0) {
              dbm.insert(sql);
          }
        InitRiskVO rv = new InitRiskVO();
        StringBuffer sbSql = new StringBuffer();
        // Only the first returned row is mapped. The other methods read and update cfg_initrisk
        // without a where clause, so they also act on this single row.
        sbSql.append("select riskinitid,initname,modifydate,modifyperson,minrisk,maxrisk")
                .append(",minmoney,minprofit,status,sumvalue from  cfg_initrisk  ");
        try {
            Vector irv = new Vector();
            irv = dbm.executeQueryVector3(sbSql.toString());
            Iterator it = irv.iterator();
            if (it.hasNext()) {
                Hashtable result = (Hashtable) it.next();
                // Fields are set in column order, and a value that does not parse jumps to the
                // catch, so the fields after it keep the VO defaults.
                rv.setRiskInitID(Integer.parseInt(result.
                        get("RISKINITID").toString()));
                rv.setInitName(result.get("INITNAME").toString());
                rv.setModifyDate(result.get("MODIFYDATE").toString());
                String RMP = result.get("MODIFYPERSON").toString();
                // Each optional column is applied only when its text is non-empty, so a blank
                // value leaves the VO default in place.
                if (RMP != null && RMP.length() > 0) {
                    rv.setModifyPerson(Integer.parseInt(RMP));
                    // The display name is looked up with the same DBManager from the stored person
                    // id.
                    rv.setModifyPersonName(CommonUtilFunction.getPersonName(dbm,
                            RMP));
                }
                String MInR = result.get("MINRISK").toString();
                if (MInR != null && MInR.length() > 0) {
                    rv.setMinRisk(Float.parseFloat(MInR));
                }
                String MAXR = result.get("MAXRISK").toString();
                if (MAXR != null && MAXR.length() > 0) {
                    rv.setMaxRisk(Float.parseFloat(MAXR));
                }
                String MINM = result.get("MINMONEY").toString();
                if (MINM != null && MINM.length() > 0) {
                    rv.setMinMoney(Float.parseFloat(MINM));
                }
                String MINP = result.get("MINPROFIT").toString();
                if (MINP != null && MINP.length() > 0) {
                    rv.setMinProfit(Float.parseFloat(MINP));
                }
                String SA = result.get("STATUS").toString();
                if (SA != null && SA.length() > 0) {
                    rv.setStatus(Integer.parseInt(SA));
                }
                String SV = result.get("SUMVALUE").toString();
                if (SV != null && SV.length() > 0) {
                    rv.setSumValue(Float.parseFloat(SV));
                }
            }
        } catch (Exception e) {
            log.info("Erroe occur while getInitRiskVO:sql String is:" +
                     sbSql.toString() +
                     " and Exception info is:" + e.toString());
        }
        return rv;
    }

    /**
     * 更新风险识别初始化项值对象
     * @param rv InitRiskVO 风险识别初始化项值对象
     * @return boolean flag
     */
    public boolean updateInitRiskVO(InitRiskVO rv) {
        // Numbers are appended in Java's own text form, and modifydate comes from
        // DateUtil.convertDate. Status and sumvalue are not written here; activeRisk,
        // changeActiveStatue and the list methods maintain them.
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("update cfg_initrisk set ")
                .append("modifydate=").append(DateUtil.convertDate(rv.
                getModifyDate())).append(",modifyperson=")
                .append(rv.getModifyPerson()).append(",minrisk=").append(rv.
                getMinRisk())
                .append(",maxrisk=")
                .append(rv.getMaxRisk())
                .append(",minmoney=")
                .append(rv.getMinMoney())
                .append(",minprofit=")
                .append(rv.getMinProfit())
                .append(" where riskinitid=")
                .append(rv.getRiskInitID());
        try {
            // Returns true whenever the statement runs, whether or not a row with that riskinitid
            // exists.
            dbm.update(sbSql.toString());
            return true;
        } catch (Exception e) {
            log.info("Erroe occur while updateInitRiskVO:sql String is:" +
                     sbSql.toString() +
                     " and Exception info is:" + e.toString());
        }
        return false;
    }

    /**
     * 激活风险识别初始化项值
     * @return boolean
     */
    public boolean activeRisk() {
        try {
            // The band from 99.99999 to 100.00001 accepts a float total that rounding has moved
            // just off 100; 99.999996 activates and 99.5 does not. Status is set to 1 inside the
            // band and to 0 outside it, so the return value matches what was stored.
            float sumv = dbm.executeQueryFloat("select sumvalue from cfg_initrisk ");
            if (sumv > 99.99999 && sumv < 100.00001) {
                dbm.update("update cfg_initrisk set status=1");
                return true;
            } else {
                dbm.update("update cfg_initrisk set status=0");
                return false;
            }
        } catch (Exception e) {
            log.info("Erroe occur while activeRisk: Exception info is:" +
                     e.toString());
        }
        return false;
    }

    /**
     * 状态变换
     * @return boolean
     */
    public boolean changeActiveStatue() {
        try {
            // Unlike activeRisk, this never sets status to 1. A total of 100 leaves status as it
            // was, and any other total clears it, so an edit that moves the total off 100 also
            // drops the active flag.
            float sumv = dbm.executeQueryFloat("select sumvalue from cfg_initrisk ");
            if (sumv > 99.99999 && sumv < 100.00001) {
                return true;
            } else {
                dbm.update("update cfg_initrisk set status=0");
                return false;
            }
        } catch (Exception e) {
            log.info("Erroe occur while activeRisk: Exception info is:" +
                     e.toString());
        }
        return false;
    }

    /**
     * 读取风险识别初始化项值是否激活
     * @return boolean
     */
    public boolean isActive() {
        int result = 0;
        try {
            // Any non-zero status counts as active; a failed query leaves result at 0 and reports
            // inactive.
            result = dbm.executeQueryInt(
                    "select status from cfg_initrisk");
        } catch (SQLException e) {
            log.info("Erroe occur while isActive: Exception info is:" +
                     e.toString());
        } catch (Exception e) {
            log.info("Erroe occur while isActive: Exception info is:" +
                     e.toString());
        }
        if (result == 0) {
            return false;
        }
        return true;
    }

    /**
     * 取得风险识别项目List
     * @return List
     */
    public List getRiskItemList() {
        List riskitemlist = new ArrayList();
        StringBuffer sbSql = new StringBuffer();
        // Rows come ordered by sequencekey. Only the id, name, sequence key and parent are copied,
        // so valuescope and expectvalue keep their defaults in this list.
        sbSql.append(
                    "select riskitemid,itemname,valuescope,parentriskitemid,sequencekey,expectvalue")
                .append(" from  cfg_riskitem ")
                .append("order by  sequencekey ");
        try {
            Vector rilv = new Vector();
            rilv = dbm.executeQueryVector3(sbSql.toString());
            // A row that does not parse ends the loop, and the items gathered so far are returned.
            for (Iterator it = rilv.iterator(); it.hasNext(); ) {
                RiskItemVO riv = new RiskItemVO();
                Hashtable result = (Hashtable) it.next();
                riv.setRiskItemID(Integer.parseInt(result.get("RISKITEMID").
                                                   toString()));
                riv.setItemName(result.get("ITEMNAME").toString());
                riv.setSequencekey(result.get("SEQUENCEKEY").toString());
                riv.setParentRiskItemID(Integer.parseInt(result.get(
                        "PARENTRISKITEMID").toString()));
                riskitemlist.add(riv);
            }
        } catch (Exception e) {
            log.info("Erroe occur while getRiskItemList:sql String is:" +
                     sbSql.toString() +
                     " and Exception info is:" + e.toString());
        }
        return riskitemlist;
    }

    /**
     * 取得风险识别项目值对象
     * @param itemid String
     * @return RiskItemVO
     */
    public RiskItemVO getRiskItemVO(String itemid) {
        // For a bad id or no matching row, the VO comes back freshly constructed, so the return
        // value alone cannot tell a missing item from a failure.
        RiskItemVO riv = new RiskItemVO();
        StringBuffer sbSql = new StringBuffer();
        sbSql.append(
                     "select itemname,valuescope,parentriskitemid,sequencekey,expectvalue")
                .append(" from  cfg_riskitem ")
                .append("where  riskitemid=");
        try {
            sbSql.append(toId(itemid));
            Vector rvlv = new Vector();
            rvlv = dbm.executeQueryVector3(sbSql.toString());
            Iterator it = rvlv.iterator();
            if (it.hasNext()) {
                Hashtable result = (Hashtable) it.next();
                riv.setRiskItemID(Integer.parseInt(itemid));
                riv.setItemName(result.get("ITEMNAME").toString());
                riv.setValueScope(result.get("VALUESCOPE").toString());
                riv.setSequencekey(result.get("SEQUENCEKEY").toString());
                riv.setParentRiskItemID(Integer.parseInt(result.get(
                        "PARENTRISKITEMID").toString()));
                // Only a sequence key exactly four characters long triggers the max, min and total
                // aggregates over this item's children; other lengths leave those three at their
                // defaults.
                if (result.get("SEQUENCEKEY".toUpperCase()).toString().length() ==
                    4) {
                    riv.setMaxScore(getMaxScore(itemid));
                    riv.setMinScore(getMinScore(itemid));
                    riv.setTotalScore(getTotalScore(itemid));
                }
                // Expectvalue is parsed last, so if it does not parse, every other field is
                // already set when the catch runs.
                String EV = result.get("EXPECTVALUE".toUpperCase()).toString();
                if (EV != null) {
                    riv.setExpectValue(Float.parseFloat(EV));
                }
            }
        } catch (Exception e) {
            log.info("Erroe occur while getRiskItemVO:sql String is:" +
                     sbSql.toString() +
                     " and Exception info is:" + e.toString());
        }
        return riv;
    }

    /**
     * 新建风险识别配置项
     * @param riv RiskItemVO 风险识别配置项值对象
     * @return boolean flag
     */
    public boolean insertRiskItem(RiskItemVO riv) {
        try {
            // Auto-commit is switched off so that building the new sequence key and the insert
            // commit together; on any failure the catch rolls back, restores auto-commit and
            // ignores errors from those two calls.
            dbm.setAutoCommit(false);
            StringBuffer sbSql = new StringBuffer();
            // The sequence key is derived from the parent id, while riskitemid is taken from the
            // VO as given; the key is appended without quotes.
            String newRIK = CommonUtilFunction.newSequenceKey(dbm,
                    "cfg_riskitem", "riskitemid",
                    String.valueOf(riv.getParentRiskItemID()), "");
            sbSql.append(
                        "insert into cfg_riskitem(riskitemid,itemname,valuescope,expectvalue,parentriskitemid,sequencekey) values(")
                    .append(riv.getRiskItemID()).append(",")
                    .append(quote(riv.
                                        getItemName())).append(",")
                    .append(quote(riv.getValueScope())).
                    append(",")
                    .append(getMaxScore(String.valueOf(riv.getParentRiskItemID())))
                    .append(",")
                    .append(riv.getParentRiskItemID())
                    .append(",").append(newRIK).append(")");

            // Sumvalue and status are not recomputed after this insert.
            dbm.insert(sbSql.toString());
            dbm.commit();
            dbm.setAutoCommit(true);
            return true;
        } catch (Exception e) {
            try {
                dbm.rollback();
                dbm.setAutoCommit(true);
            } catch (Exception ex) {
            }
            log.info("Error occur while 新建风险评估表配置项(insertRiskItem):" +
                     e.toString());
        }
        return false;
    }

    /**
     * 更新新建风险识别配置项
     * @param riv RiskItemVO 风险识别配置项值对象
     * @return boolean flag
     */
    public boolean updateRiskItem(RiskItemVO riv) {
        StringBuffer sbSql = new StringBuffer();
        // An update changes neither the parent nor the sequence key, nor the expect value that
        // the insert and the value-list changes compute (the form sends none).
        sbSql.append("update cfg_riskitem set ").append("itemname=")
                .append(quote(riv.getItemName()))
                .append(",valuescope=")
                .append(quote(riv.getValueScope()))
                .append(" where riskitemid=")
                .append(riv.getRiskItemID());

        try {
            // Returns true whenever the statement runs, even when no row has that riskitemid.
            dbm.update(sbSql.toString());
            return true;
        } catch (Exception e) {
            log.info(
                    "Erroe occur while 更新新建风险评估表配置项(updateRiskItem):sql String is:" +
                    sbSql.toString() +
                    " and Exception info is:" + e.toString());
        }
        return false;
    }

    /**
     * 删除风险识别配置项
     * @param riv RiskItemVO 风险识别配置项值对象
     * @return boolean  flag
     */
    public boolean delRiskItem(RiskItemVO riv) {
        StringBuffer sbSql = new StringBuffer();
        int subCount = 0;
        try {
            // An item that still has children is refused before anything changes. If the count
            // query itself fails, the error is logged and the delete goes ahead with subCount
            // still 0.
            subCount = dbm.executeQueryInt(
                    "select count(riskitemid) from cfg_riskitem where parentriskitemid=" +
                    riv.getRiskItemID());
            if (subCount >= 1) {
                return false;
            }
        } catch (Exception e) {
            log.info("Erroe occur while delRiskItem:Exception info is:" +
                     e.toString());
        }

        sbSql.append("delete from  cfg_riskitem where riskitemid= ")
                .append(riv.getRiskItemID());

        try {
            dbm.setAutoCommit(false);
            // The parent id must be read before the delete, because the row holding
            // parentriskitemid is gone afterwards; the sequence-key helper also runs first, while
            // the row still exists.
            String parentRiskitemID = getParent(String.valueOf(riv.getRiskItemID()));
            CommonUtilFunction.
                           sequenceKeySqlForDelAction(dbm, "cfg_riskitem",
                    "riskitemid",
                    String.valueOf(riv.getRiskItemID()), "");
            dbm.delete(sbSql.toString());
                    // Recomputing the total, refreshing the former siblings' expectvalue and
                    // checking status all run before the commit, inside the same transaction, so
                    // they see the delete.
                    dbm.update("update cfg_initrisk set sumvalue=" +getSumValuee());
                    updateExpectValue(parentRiskitemID);
                    changeActiveStatue();
            dbm.commit();
            dbm.setAutoCommit(true);
            return true;
        } catch (Exception e) {
            try {
                dbm.rollback();
                dbm.setAutoCommit(true);
            } catch (Exception ex) {
                log.info("rollBack Error on delRiskItem: Error message is :" +
                         ex);
            }
            log.info(
                    "Erroe occur while delRiskItem:sql String is:" +
                    sbSql.toString() +
                    " and Exception info is:" + e.toString());
        }
        return false;
    }

    /**
     * 新建风险识别配置项列表
     * @param rilv RiskItemListVO 风险识别配置项列表值对象
     * @return boolean flag
     */
    public boolean insertRiskItemList(RiskItemListVO rilv) {
        float tm = 0;
        try {
            // Tm is the item's current highest score; if the query fails it stays 0, and the check
            // below then treats the whole new score as added.
            tm = dbm.executeQueryFloat(
                      "select Max(listscore) as listscore from cfg_riskitemlist where riskitemid=" +
                      rilv.getRiskItemID());
        } catch (Exception e) {
            log.info("Erroe occur while insertRiskItemList:and Exception info is:" +
                     e.toString());
        }
        // Adding an entry raises the grand total only by how far it lifts the item's current
        // maximum, so the check uses listScore minus tm. Example: total 95, current max 5, new
        // score 12 gives 95 + 12 - 5 = 102 and is rejected, while a score of 8 gives 98 and
        // passes. A score at or below tm never changes the total and always passes. The float sum
        // is held to the band activeRisk accepts as 100.
        if (rilv.getListScore() > tm && getSumValuee() + rilv.getListScore() - tm > 100.00001) {
            return false;
        }
        StringBuffer sbSql = new StringBuffer();
        // ListID comes from the VO as given, and only listvalue is quoted.
        sbSql.append(
                "insert into cfg_riskitemlist(riskitemid,listid,listvalue,listscore) values(")
                .append(rilv.getRiskItemID()).append(",")
                .append(rilv.getListID()).append(",").
                append(quote(rilv.getListValue()))
                .append(",").append(rilv.getListScore())
                .append(")");
        try {
            // No transaction is opened here, so the insert and the follow-up updates run in
            // whatever auto-commit mode the DBManager is in.
            dbm.insert(sbSql.toString());
            dbm.update("update cfg_initrisk set sumvalue=" + getSumValuee());
            // Passing the item's parent refreshes expectvalue on the item and all its siblings,
            // since their shared parent's maximum may have moved.
            updateExpectValue(getParent(String.valueOf(rilv.getRiskItemID())));
            changeActiveStatue();
            return true;
        } catch (Exception e) {
            log.info(
                    "Erroe occur while insertRiskItemList:sql String is:" +
                    sbSql.toString() +
                    " and Exception info is:" + e.toString());
        }
        return false;
    }

    /**
     * 更新风险识别配置项列表
     * @param rilv RiskItemListVO 风险识别配置项列表值对象
     * @return boolean flag
     * @throws Exception 业务服务异常
     */
    public boolean updateRiskItemList(RiskItemListVO rilv) throws Exception {
        float tm = 0;
        try {
            // Tm is the maximum before the edit. Example: with a total of 99, raising the entry
            // that holds the item's maximum from 5 to 7 gives 99 + 7 - 5 = 101 and is rejected,
            // while lowering any entry always passes.
            tm = dbm.executeQueryFloat(
                    "select Max(listscore) as listscore from cfg_riskitemlist where riskitemid=" +
                    rilv.getRiskItemID());
        } catch (Exception e) {
            log.info("Erroe occur while updateRiskItemList:and Exception info is:" +
                     e.toString());
        }
        if (rilv.getListScore() > tm && getSumValuee() + rilv.getListScore() - tm > 100.00001) {
            return false;
        }
        StringBuffer sbSql = new StringBuffer();
        // The row is chosen by listID alone; riskItemID serves only the score check and the
        // expectvalue refresh.
        sbSql.append("update cfg_riskitemlist set ")
                .append("listvalue=")
                .append(quote(rilv.getListValue()))
                .append(",listscore=")
                .append(rilv.getListScore()).append(" where listid=")
                .append(rilv.getListID());
        try {
            dbm.update(sbSql.toString());
            dbm.update("update cfg_initrisk set sumvalue=" + getSumValuee());
            // The follow-up steps match those in insertRiskItemList: store the new total, refresh
            // sibling expectvalue, then let changeActiveStatue clear status if the total left 100.
            updateExpectValue(getParent(String.valueOf(rilv.getRiskItemID())));
            changeActiveStatue();
            return true;
        } catch (Exception e) {
            log.info(
                    "Erroe occur while updateRiskItemList:sql String is:" +
                    sbSql.toString() +
                    " and Exception info is:" + e.toString());
        }
        return false;
    }

    /**
     * 删除风险配置项列表
     * @param listID String[]
     * @return boolean
     */
    public boolean delRiskItemList(String[] listID) {
        String sSql = "delete from cfg_riskitemlist where listid in ";
        try {
            // Every id goes through toId before any SQL runs, so one bad id fails the whole batch;
            // an empty array fails at ids[0] and likewise ends in the catch.
            String[] ids = new String[listID.length];
            for (int i = 0; i < listID.length; i++) {
                ids[i] = toId(listID[i]);
            }
            String whereClause = CommonUtilFunction.getDeleteBatchSql(ids);
            sSql += whereClause;
            // The owning item is read from the first id before the delete removes the rows, and
            // only that item and its siblings get expectvalue refreshed.
            String parentRiskitemID = dbm.executeQueryString(
                    "select riskitemID from cfg_riskitemlist where listID=" +
                    ids[0]);
            dbm.delete(sSql);
                        // The new total is computed after the delete, so the removed scores drop
                        // out before changeActiveStatue checks whether the total is still 100.
                        dbm.update("update cfg_initrisk set sumvalue=" +
                                   getSumValuee());
            updateExpectValue(getParent(parentRiskitemID));
                        changeActiveStatue();
            return true;
        } catch (Exception e) {
            try {
                dbm.rollback();
            } catch (SQLException ex) {
                log.info("rollBack Error on delRiskItemList: Error message is :" +
                         ex);
            }
            log.info("Erroe occur while delRiskItemList:sql String is:" + sSql +
                     " and Exception info is:" + e.toString());
        }
        return false;
    }

    /**
     * 取得风险配置项列表列表
     * @param riskItemID String
     * @return List list
     */
    public List getRiskItemListList(String riskItemID) {
        List list = new ArrayList();
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("select listvalue,listscore,listID from  cfg_riskitemlist ")
                .append(" where riskitemid= ");
        try {
            // A bad id fails at toId before any query, giving an empty list; each VO gets the item
            // id parsed from the argument rather than from the row.
            sbSql.append(toId(riskItemID));
            Vector rvlv = new Vector();
            rvlv = dbm.executeQueryVector3(sbSql.toString());
            for (Iterator it = rvlv.iterator(); it.hasNext(); ) {
                RiskItemListVO rilv = new RiskItemListVO();
                Hashtable result = (Hashtable) it.next();
                // A row that does not parse ends the loop, and the entries gathered so far are
                // returned.
                rilv.setListID(Integer.parseInt(result.get("LISTID").toString()));
                rilv.setListValue(result.get("LISTVALUE").toString());
                rilv.setListScore(Float.parseFloat(result.get("LISTSCORE").
                        toString()));
                rilv.setRiskItemID(Integer.parseInt(riskItemID));
                list.add(rilv);
            }
        } catch (Exception e) {
            log.info("Erroe occur while getRiskItemList:sql String is:" +
                     sbSql.toString() +
                     " and Exception info is:" + e.toString());
        }
        return list;
    }

    /**
     * 由主键listid取得风险配置项列表对象
     * @param listid String
     * @return RiskItemListVO
     */
    public RiskItemListVO getRiskItemListByID(String listid){
        RiskItemListVO rilv = new RiskItemListVO();
        StringBuffer sbSql = new StringBuffer();
        // A null or empty listid becomes 0 and is queried as listID=0; when nothing matches, a VO
        // with default fields is returned.
        if(listid == null || listid.equals(""))
            listid = "0";
        sbSql.append("select listvalue,listscore,listID,RiskItemID from  cfg_riskitemlist ")
                .append(" where listID= ");
        try {
            sbSql.append(toId(listid));
            Vector rvlv = new Vector();
            rvlv = dbm.executeQueryVector3(sbSql.toString());
            Iterator it = rvlv.iterator();
            // Only the first matching row is mapped; listID is set from the argument and
            // riskItemID from the row.
            if (it.hasNext()) {
                Hashtable result = (Hashtable) it.next();
                rilv.setListID(Integer.parseInt(listid));
                rilv.setListValue(result.get("LISTVALUE").toString());
                rilv.setListScore(Float.parseFloat(result.get("LISTSCORE").
                        toString()));
                rilv.setRiskItemID(Integer.parseInt(result.get("RISKITEMID").
                        toString()));
            }
        } catch (Exception e) {
            log.info("Erroe occur while getRiskItemListByID:sql String is:" +
                         sbSql.toString() +
                         " and Exception info is:" + e.toString());
        }
        return rilv;
    }
}
