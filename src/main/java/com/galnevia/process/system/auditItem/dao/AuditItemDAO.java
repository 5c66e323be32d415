/*
 * Reads, adds, renames and soft-deletes audit items kept as a tree in table cfg_supitem, where a
 * fixed-width digit string in sequencekey encodes each row's place in the tree. Every read filters
 * on delflag=0, and deletion only sets delflag to 1, so removed rows stay in the table but vanish
 * from all queries here. Query rows arrive as Hashtables keyed by upper-case column names and are
 * copied into AuditItemVO objects. insertAuditItemVO derives the new row's key and dotted
 * description from its parent and siblings inside one transaction, then builds the INSERT with
 * getInsertSQL. Each public method logs a failure and rethrows it as a plain Exception carrying
 * only the original message.
 */
package com.galnevia.process.system.auditItem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.auditItem.vo.AuditItemVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AuditItemDAO {
    private static ILogger log = LoggerManager.getInstance().create(AuditItemDAO.class.getName());
    /**
     * Holds the id most recently drawn by getInsertSQL, so after a successful insertAuditItemVO a
     * caller can read the new row's supitemid from this instance.
     */
    public long supitemid = 0L;

    public AuditItemDAO() {
    }

    /**
     * The where text is appended directly after "delflag=0 ", so it must be empty or begin with "
     * and ...". Ordering by sequencekey lists every parent before its children, because a child's
     * key starts with its parent's key.
     */
    public List getAuditItemList(DBManager dbm ,String where) throws Exception{
        List list = new ArrayList();
        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append("select * from cfg_supitem where delflag=0 ")
                .append(where)
                .append(" order by sequencekey");
        try{
            Vector countvec = new Vector();
            countvec = dbm.executeQueryVector3(sqlBuff.toString());
            for (Iterator it = countvec.iterator(); it.hasNext(); ) {
                AuditItemVO auditItemVO = new AuditItemVO();
                Hashtable ht = (Hashtable) it.next();
                // A missing or null column makes toString or parseInt throw, which fails the whole
                // call rather than skipping that row.
                auditItemVO.setSupitemid(Integer.parseInt(ht.get("supitemid".toUpperCase()).toString()));
                auditItemVO.setParentsupitemid(Integer.parseInt(ht.get("parentsupitemid".toUpperCase()).toString()));
                auditItemVO.setItemname(ht.get("itemname".toUpperCase()).toString());
                auditItemVO.setSequencekey(ht.get("sequencekey".toUpperCase()).toString());
                auditItemVO.setDescription(ht.get("description".toUpperCase()).toString());
                auditItemVO.setImpitem(ht.get("impitem".toUpperCase()).toString());
                auditItemVO.setDelFlag(Integer.parseInt(ht.get("delFlag".toUpperCase()).toString()));

                list.add(auditItemVO);
            }
        }catch (SQLException e) {
            log.error("getAuditItemList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getAuditItemList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return list;
    }
    /**
     * Returns the deepest tree level among live rows, counting from 0 for top-level items.
     */
    public int getMaxLever(DBManager dbm) throws Exception{
        StringBuffer sqlBuff = new StringBuffer();
        int i = 0;
        // Key length maps to level as length/4-1: a 4-digit key is level 0, 8 digits level 1, 12
        // digits level 2.
        sqlBuff.append("select max(trunc(to_number(length(sequenceKey)/4-1))) as maxLever from cfg_supitem where delflag=0");
        try {
          return dbm.executeQueryInt(sqlBuff.toString());

        } catch (SQLException e) {
          log.error("getMaxLever() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sqlBuff.toString());
          throw new Exception(e.getMessage());
        } catch (Exception e) {
          log.error("getMaxLever() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sqlBuff.toString());
          throw new Exception(e.getMessage());
        }
    }
    /**
     * Uses the same where convention as getAuditItemList and never returns null; when nothing
     * matches, the returned VO keeps its default field values.
     */
    public AuditItemVO getAuditItemVO(DBManager dbm ,String where) throws Exception{
        AuditItemVO auditItemVO = new AuditItemVO();
        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append("select * from cfg_supitem where delflag=0 ")
                .append(where);
        try{
            Vector countvec = new Vector();
            countvec = dbm.executeQueryVector3(sqlBuff.toString());
            // only the first matching row is used
            Iterator it = countvec.iterator();
            if (it.hasNext()) {
                Hashtable ht = (Hashtable) it.next();
                auditItemVO.setSupitemid(Integer.parseInt(ht.get("supitemid".toUpperCase()).toString()));
                auditItemVO.setParentsupitemid(Integer.parseInt(ht.get("parentsupitemid".toUpperCase()).toString()));
                auditItemVO.setItemname(ht.get("itemname".toUpperCase()).toString());
                auditItemVO.setSequencekey(ht.get("sequencekey".toUpperCase()).toString());
                auditItemVO.setDescription(ht.get("description".toUpperCase()).toString());
                auditItemVO.setImpitem(ht.get("impitem".toUpperCase()).toString());
                auditItemVO.setDelFlag(Integer.parseInt(ht.get("delFlag".toUpperCase()).toString()));
            }
        }catch (SQLException e) {
            log.error("getAuditItemVO() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getAuditItemVO() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return auditItemVO;
    }
  /**
   * Only itemname and impitem are changed; the key, parent and description stay as they were.
   * Returns true on success, and any failure is thrown instead.
   */
  public boolean updateAuditItemVO(DBManager dbm ,AuditItemVO auditItemVO) throws Exception {
    StringBuffer sqlBuff = new StringBuffer();
    sqlBuff.append("update cfg_supitem set ");
    // Single quotes are doubled so a name like O'Neil becomes the literal 'O''Neil'.
    sqlBuff.append("itemname='").append(quoteLiteral(auditItemVO.getItemname())).append("',");
    // impitem is stored as a string in the VO but written as a number, so a non-numeric value
    // throws NumberFormatException before any SQL runs.
    sqlBuff.append("impitem=").append(Integer.parseInt(auditItemVO.getImpitem()));
    sqlBuff.append(" where supitemid=").append(auditItemVO.getSupitemid());
    try {
      dbm.update(sqlBuff.toString());
      return true;
    } catch (SQLException e) {
      log.error("updateAuditItemVO() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sqlBuff);
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("updateAuditItemVO() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sqlBuff);
      throw new Exception(e.getMessage());
    }
  }
    // Sequence keys grow by four digits per tree level; the new key follows the parent's highest child key.
    public boolean insertAuditItemVO(DBManager dbm ,AuditItemVO auditItemVO) throws Exception {

        try{
            // Auto-commit is turned off so the key lookups and the insert run as one unit; both
            // success and failure paths turn it back on before returning.
            dbm.setAutoCommit(false);

            String sequencekey="";
            String parentsequencekey="";
            // A positive parent id means a child item; zero or a negative id falls through to the
            // top-level branch, which stores parent 0.
            if(auditItemVO.getParentsupitemid()>0){
                AuditItemVO auditItemVO2 =getAuditItemVO(dbm," and supitemID=" + auditItemVO.getParentsupitemid());
                // A 4-digit parent key is a top-level item, so its children are the 8-digit keys
                // beginning with it.
                if(auditItemVO2.getSequencekey().length()==4){
                    String Maxsequencekey=getMaxSequencekey(dbm,auditItemVO2.getSequencekey(),8);
                    if(Maxsequencekey==null){
                        auditItemVO.setParentsupitemid(auditItemVO2.getSupitemid());
                        // First child of parent "1000" gets key "10000001" and description parent
                        // description plus ".1", e.g. "1.1".
                        auditItemVO.setSequencekey(auditItemVO2.getSequencekey()+"0001");
                        auditItemVO.setDescription(auditItemVO2.getDescription()+".1");
                    }else{
                        AuditItemVO auditItemVO3 =getAuditItemVO(dbm," and sequencekey='" + Maxsequencekey + "'");
                        auditItemVO.setParentsupitemid(auditItemVO2.getSupitemid());
                        auditItemVO.setSequencekey((Long.parseLong(Maxsequencekey+"")+1)+"");
                        // k is the last four digits of the current highest sibling key: with max
                        // sibling "10000003", the new key is 10000004, k is 3 and the description
                        // becomes e.g. "1.4".
                        int k =Integer.parseInt(auditItemVO3.getSequencekey().substring(auditItemVO3.getSequencekey().length()-4));
                        auditItemVO.setDescription(auditItemVO2.getDescription()+"."+(k+1));
                    }
                }else if(auditItemVO2.getSequencekey().length()==8){
                    String Maxsequencekey=getMaxSequencekey(dbm,auditItemVO2.getSequencekey(),12);
                    if(Maxsequencekey==null){
                        auditItemVO.setParentsupitemid(auditItemVO2.getSupitemid());
                        auditItemVO.setSequencekey(auditItemVO2.getSequencekey()+"0001");
                        auditItemVO.setDescription(auditItemVO2.getDescription()+".1");
                    }else{
                        auditItemVO.setParentsupitemid(auditItemVO2.getSupitemid());
                        auditItemVO.setSequencekey((Long.parseLong(Maxsequencekey+"")+1)+"");
                        // Here the sibling number is read straight from the key: max sibling
                        // "100000040002" gives new key "100000040003" and suffix 2+1 = 3.
                        auditItemVO.setDescription(auditItemVO2.getDescription()+"."+(Integer.parseInt(Maxsequencekey.substring(8))+1));
                    }
                }else{
                    // Any parent key that is not 4 or 8 digits long, including a 12-digit
                    // third-level item, stops the insert with an exception and triggers the
                    // rollback below.
                    throw new Exception("新增项目监理审计项父节点Sequencekey错误！");
                }
            }else{
                // An empty prefix with length 4 finds the highest top-level key among live rows.
                String Maxsequencekey=getMaxSequencekey(dbm,"",4);
                if(Maxsequencekey==null){
                    auditItemVO.setParentsupitemid(0);
                    // The very first top-level item starts at "1000"; later ones add 1, so "1002"
                    // becomes "1003", and the description is the highest sibling's description
                    // plus one, e.g. "3" becomes "4".
                    auditItemVO.setSequencekey("1000");
                    auditItemVO.setDescription("1");
                }else{
                    AuditItemVO auditItemVO3 =getAuditItemVO(dbm," and sequencekey='" + Maxsequencekey + "'");
                    auditItemVO.setParentsupitemid(0);
                    auditItemVO.setSequencekey((Long.parseLong(Maxsequencekey+"")+1)+"");
                    auditItemVO.setDescription((Long.parseLong(auditItemVO3.getDescription())+1)+"");
                }
            }
            // getInsertSQL draws a fresh supitemid and stores it in the instance field before the
            // statement runs.
            dbm.insert(getInsertSQL(dbm,auditItemVO));
            dbm.commit();
            dbm.setAutoCommit(true);
            return true;
        } catch (SQLException e) {
            try {
                // Rollback or reset errors are ignored so the original failure is the one logged
                // and rethrown.
                dbm.rollback();
                dbm.setAutoCommit(true);
            } catch (Exception ex) {
            }
            log.error("insertAuditItemVO() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            try {
                dbm.rollback();
                dbm.setAutoCommit(true);
            } catch (Exception ex) {
            }
            log.error("insertAuditItemVO() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }

    }
    /**
     * Picks one of three filters: an empty prefix matches every key of the given length; length 0
     * matches every key starting with the prefix, the prefix row itself included; otherwise both
     * conditions apply. insertAuditItemVO treats a null result as having no matching sibling yet.
     */
    public String getMaxSequencekey(DBManager dbm,String Sequencekey,int length)throws Exception{
        StringBuffer sqlBuff =new StringBuffer();
        String maxKey ="";
        try{
            if(Sequencekey.equals("")){
                sqlBuff.append("select max(sequencekey) from cfg_supitem where delflag=0 and length(sequencekey)=").append(length);
            }else if(length==0){
                sqlBuff.append("select max(sequencekey) from cfg_supitem where delflag=0 and sequencekey like '").append(Sequencekey).append("%'");
            }else{
                // Keys of equal length are digit strings of the same width, so max on the string
                // also gives the numerically highest sibling.
                sqlBuff.append("select max(sequencekey) from cfg_supitem where delflag=0 and sequencekey like '").append(Sequencekey).append("%' and ").append("length(sequencekey)=").append(length);
            }
            return dbm.executeQueryString(sqlBuff.toString());
        } catch (SQLException e) {
            log.error("getMaxSequencekey() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sqlBuff);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getMaxSequencekey() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sqlBuff);
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Also updates the supitemid field with the id taken from UIDGenerator under the name
     * "supitemid", so each call consumes a new id even when the statement is never executed.
     */
    public String getInsertSQL (DBManager dbm,AuditItemVO irsp)throws Exception {
        StringBuffer sql = new StringBuffer();
    try {
            UIDGenerator idg= new UIDGenerator();
          supitemid = idg.getNewID(dbm , "supitemid");
          sql.append("insert into cfg_supitem");
          sql.append("(supitemid,itemname,parentsupitemid,");
          sql.append("sequencekey,description,impitem");
          sql.append(") values(");
          sql.append(supitemid).append(",");
          sql.append("'").append(quoteLiteral(irsp.getItemname())).append("',");
          sql.append(irsp.getParentsupitemid()).append(",");
          sql.append("'").append(quoteLiteral(irsp.getSequencekey())).append("',");
          sql.append("'").append(quoteLiteral(irsp.getDescription())).append("',");
          // impitem must parse as an integer, as in updateAuditItemVO; a non-numeric value throws
          // before the SQL string is returned.
          sql.append(Integer.parseInt(irsp.getImpitem()));
          sql.append(")");

    } catch (SQLException e) {
        log.error("getInsertSQL() [message]:" + e.getMessage() +
                  " [String]:" + e.toString() + " [sql]:" + sql);
        throw new Exception(e.getMessage());
      }
      catch (Exception e) {
        log.error("getInsertSQL() [message]:" + e.getMessage() +
                  " [String]:" + e.toString() + " [sql]:" + sql);
        throw new Exception(e.getMessage());
      }
      return sql.toString();

    }
    /**
     * Marks the row as deleted through a batch that holds a single UPDATE; it does not look for
     * children itself, and checkDel answers that question separately.
     */
    public boolean deleteAuditItemVO(DBManager dbm ,int supitemid) throws Exception {
        try {
            dbm.executeBatch(getDelUpdateSequencekeySQL(dbm,supitemid));
            return true;
        } catch (SQLException e) {
            log.error("checkDel() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("checkDel() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Returns true when the item has no live descendants and false otherwise.
     */
    public boolean checkDel(DBManager dbm ,int supitemid) throws Exception {
        try {
            AuditItemVO auditItemVO2 =getAuditItemVO(dbm," and supitemid=" + supitemid);
            // Length 0 matches every live key that starts with this item's key, including the item
            // itself.
            String sequencekey = getMaxSequencekey(dbm,auditItemVO2.getSequencekey(),0);
            // Any descendant key is longer and starts with the item's key, so it sorts after it:
            // for "1000" with child "10000001" the max is "10000001" and the result is false.
            // Soft-deleted children are not counted.
            if(auditItemVO2.getSequencekey().equals(sequencekey)){
                 log.info("不存在子节点，可以删除！");
                return true;
            }else{
                 log.info("该树枝存在子节点，不可以删除！");
                 return false;
            }
        } catch (SQLException e) {
            log.error("checkDel() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("checkDel() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Produces the statement list executed by deleteAuditItemVO; only the one row is flagged, so
     * rows under it keep delflag 0.
     */
    public List getDelUpdateSequencekeySQL(DBManager dbm,int supitemid)  throws Exception{
        List list = new ArrayList();
        StringBuffer sqlBuff = new StringBuffer();
        StringBuffer str =new StringBuffer();

        try {
            sqlBuff.append("update cfg_supitem set delflag=1 where ").
                      append("supitemid=").append(supitemid);
            list.add(sqlBuff.toString());
            return list;
        } catch (Exception e) {
            log.error("getDelUpdateSequencekeySQL() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }
}
