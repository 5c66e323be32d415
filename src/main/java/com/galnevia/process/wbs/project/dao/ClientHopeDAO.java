/*
 * Reads and writes customer expectation rows in pj_customerexpect and its history table
 * pj_customerexpect_his by building SQL text and passing it to the shared DBManager. Insert and
 * update wrap text values in quotes through quote and write the modifying person through
 * numericLiteral. Each write catches its own exception, logs the SQL and returns false.
 * getClientHope picks a table and version by its type code and maps each row's upper-case column
 * keys into clientHopeVO objects. It then counts the same rows to set pageTotal, so getPageTotal
 * reflects only the most recent getClientHope call on this instance.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.project.vo.clientHopeVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ClientHopeDAO {
  private ILogger log = LoggerManager.getInstance().
        create(ClientHopeDAO.class.getName());

private DBManager dbm;
/**
 * Number of pages from the last getClientHope call; zero until that method runs.
 */
private int pageTotal;

public ClientHopeDAO(DBManager dbm){
	this.dbm = dbm;
}

public int getPageTotal(){
	return this.pageTotal;
}

/**
 * Rounds the page count up: 25 rows at 10 per page gives 3, 20 rows gives 2 and 0 rows gives 0. A
 * pageRowNum of zero throws ArithmeticException, and getClientHope calls this outside any try.
 */
private void setPageTotal(int maxRowNum,int pageRowNum){
	if (maxRowNum%pageRowNum==0)
		pageTotal = maxRowNum / pageRowNum;
	else
		pageTotal = (maxRowNum / pageRowNum) + 1;
}

/**
 * Doubles each single quote so the value stays inside one SQL string literal; for example O'Neil
 * becomes O''Neil. A null value becomes the four letters null through String.valueOf, so it is
 * stored as that text rather than as SQL NULL.
 */
private static String quote(String value){
	return String.valueOf(value).replaceAll("'", "''");
}

/**
 * Lets a value into the SQL only as a number or as SQL null. A null reference, or the text null in
 * any case, gives null, and " 42 " gives 42. Anything BigDecimal cannot parse, such as 4a, throws
 * NumberFormatException, which the calling method catches and turns into false.
 */
private static String numericLiteral(String value){
	String v = String.valueOf(value).trim();
	if ("null".equalsIgnoreCase(v))
		return "null";
	// The parsed value is discarded; the constructor runs only so that non-numeric text throws
	// before it reaches the SQL.
	new BigDecimal(v);
	return v;
}

/**
 * Writes one new row using the expectID carried by the VO, so the caller must supply an unused ID.
 * The date text from DateUtil.convertDate is appended without quotes, so that helper's output must
 * already be a complete SQL expression.
 */
public boolean insertClientHope(clientHopeVO clientVO){
	StringBuffer sql = new StringBuffer();
    try {
	sql.append("insert into pj_customerexpect")
		.append("(expectid,customername,customerduty,projectrole,expect,planaction,")
		.append("modifydate,modifyperson,projectid) values(")
		.append(clientVO.getExpectID())
		.append(",").append("'").append(quote(clientVO.getCustomerName())).append("'")
		.append(",").append("'").append(quote(clientVO.getCustomerDuty())).append("'")
		.append(",").append("'").append(quote(clientVO.getProjectRole())).append("'")
		.append(",").append("'").append(quote(clientVO.getExpect())).append("'")
		.append(",").append("'").append(quote(clientVO.getPlanAction())).append("'")
		.append(",").append(DateUtil.convertDate(clientVO.getModifydate()))
		.append(",").append(numericLiteral(String.valueOf(clientVO.getModifyperson())))
		.append(",").append(clientVO.getProjectID()).append(")");
      // Reaching the return only means dbm.insert did not throw; no row count is checked.
      dbm.insert(sql.toString());
      return true;
    } catch (Exception e) {
      log.info("Erroe occur while insertClientHope:sql String is:" +
      		sql.toString() + " and Exception info is:" + e.toString());
      return false;
    }
}

/**
 * Overwrites every editable column of the row named by expectID. It logs and returns false if
 * building or running the SQL throws, for example on a non-numeric modifyperson.
 */
public boolean updateClientHope(clientHopeVO clientVO){
	StringBuffer sql = new StringBuffer();
	try {
	// Rows are matched on expectID alone, and projectid is left unchanged. Here modifyperson is
	// written through numericLiteral, as in the insert.
	sql.append("update pj_customerexpect set ")
		.append("customername=").append("'").append(quote(clientVO.getCustomerName())).append("'")
		.append(",customerduty=").append("'").append(quote(clientVO.getCustomerDuty())).append("'")
		.append(",projectrole=").append("'").append(quote(clientVO.getProjectRole())).append("'")
		.append(",expect=").append("'").append(quote(clientVO.getExpect())).append("'")
		.append(",planaction=").append("'").append(quote(clientVO.getPlanAction())).append("'")
		.append(",modifydate=").append(DateUtil.convertDate(clientVO.getModifydate()))
		.append(",modifyperson=").append(numericLiteral(String.valueOf(clientVO.getModifyperson())))
		.append(" where expectID=").append(clientVO.getExpectID());
	 dbm.update(sql.toString());
	 return true;
	} catch (Exception e) {
	   log.info("Erroe occur while updateClientHope:sql String is:" +
	       sql.toString() + " and Exception info is:" + e.toString());
	   return false;
	 }
}

/**
 * Deletes rows by expectID, one statement per id, and sends them together through executeBatch.
 * Each id is checked by numericLiteral while the list is built, so one non-numeric id throws
 * before any statement is sent. An empty array passes an empty list to executeBatch.
 */
public boolean delClientHope(String[] ids) {
  StringBuffer sql = new StringBuffer();
  List sqlBatch = new ArrayList();
  try {
    for (int i = 0; i < ids.length; i++) {
      // A new buffer for each id keeps each list entry to a single delete statement.
      sql = new StringBuffer();
      sql.append("delete from  pj_customerexpect ")
          .append("where expectID= ").append(numericLiteral(ids[i]));
      sqlBatch.add(sql.toString());
    }
    dbm.executeBatch(sqlBatch);
    return true;
  } catch (Exception e) {
    try {
		// Any failure, including a bad id found before the batch runs, leads to a rollback call. A
		// rollback error is only logged, and the method still returns false.
		dbm.rollback();
	} catch (SQLException e1) {
		log.info("rollBack Error on delClientHope: Error message is :" + e1);
	}
    log.info("Erroe occur while delClientHope:sqlBath String is:" +
              sqlBatch.toString() + " and Exception info is:" + e.toString());
    return false;
  }
}

/**
 * @return java.util.List
 * @param type int
 * @param projectId int
 * @param pageRow int
 * @param pageRowNum int
 */
public List getClientHope(int type, int projectId, int pageRow,
                              int pageRowNum) {

    StringBuffer sql = null;
    List list = new ArrayList();
    String tableName = "pj_customerexpect_his";
    sql = new StringBuffer();
    sql.append(
        "SELECT projectid, expectid,customername, customerduty,");
    sql.append("projectrole, expect, planaction");
    // With history versions 1, 2 and 3, type 0 reads version 1, type 1 reads version 2, type 2
    // reads version 3, and type 3 ignores versions and reads the live table. If only one version
    // exists, type 1 finds no lower version and yields no rows.
    switch (type) {
      case 0:
        // earliest history version
        sql.append(" FROM " + tableName + " where projectID=" + projectId);
        sql.append(
            " and projectVer=(select min(projectVer) from pj_customerexpect_his where projectID=" +
            projectId + ")");
        break;
      case 1:
        // history version before the latest one
        sql.append(" FROM " + tableName + " where projectID=" + projectId);
        sql.append(
            " and projectVer=(select max(projectVer) from pj_customerexpect_his his where projectID=" +
            projectId);
        sql.append(
            " and his.projectVer<(select max(projectVer) from pj_customerexpect_his where projectID=" +
            projectId +
            "))");
        break;
      case 2:
        // latest history version
        sql.append(" FROM " + tableName + " where projectID=" + projectId);
        sql.append(
            " and projectVer=(select max(projectVer) from pj_customerexpect_his where projectID=" +
            projectId + ")");
        break;
      case 3:
        // current data
        tableName = "pj_customerexpect";
        sql.append(" FROM " + tableName + " where projectID=" + projectId);
        break;
        default:
    }
    sql.append(" order by expectid");

    try {
      Vector vec = new Vector();
      // The loop below expects each element to be a Hashtable keyed by upper-case column names.
      vec = dbm.executeQueryVector4(sql.toString(),pageRow,pageRowNum);
      Iterator it = vec.iterator();
      while (it.hasNext()) {
        clientHopeVO vo = new clientHopeVO();
        Hashtable ht = (Hashtable) it.next();
        // A missing or null column makes toString throw. The catch then keeps the rows already
        // added, and that partial list is returned.
        vo.setCustomerName(ht.get("CustomerName".toUpperCase()).toString());
        vo.setCustomerDuty(ht.get("CustomerDuty".toUpperCase()).toString());
        vo.setProjectRole(ht.get("ProjectRole".toUpperCase()).toString());
        vo.setExpect(ht.get("Expect".toUpperCase()).toString());
        vo.setPlanAction(ht.get("PlanAction".toUpperCase()).toString());
        vo.setProjectID(Integer.parseInt(ht.get(
            "ProjectID".toUpperCase()).
            toString()));
        vo.setExpectID(Integer.parseInt(ht.get("ExpectID".toUpperCase()).
                                        toString()));
        list.add(vo);
      }
    } catch (Exception e) {
      log.info("Erroe occur while getClientHope:sql String is:" +
               sql.toString() + " and Exception info is:" + e.toString());
    }

    // The count is taken over the rows of the table and version read above. If the count fails,
    // MaxRow stays 0 and pageTotal becomes 0.
    int MaxRow = 0;
    try {
      // The listing SQL, including its order by, becomes a derived table named t. This count runs
      // even when the listing above failed.
      sql = new StringBuffer("select count(expectID) from (").append(sql).append(") t");
      MaxRow = dbm.executeQueryInt(sql.toString());
    } catch (Exception e2) {
      log.info("Erroe occur while getPjSupposeByID:sql String is:" +
               sql.toString() + " and Exception info is:" + e2.toString());
    }
    setPageTotal(MaxRow, pageRowNum);

    return list;
}

/**
 * Looks up one live row by expectID and copies the first match into a new VO. When nothing
 * matches, the VO comes back with its fields unset, including expectID. When a column read throws,
 * the fields set so far are kept.
 */
public clientHopeVO getClientHopeByID(int expectID) {
  clientHopeVO clientHopeVO = new clientHopeVO();
  StringBuffer sql = new StringBuffer();
  sql.append("select projectid,customername,customerduty,projectrole,expect,planaction ")
  		.append("from  pj_customerexpect ")
      .append("where expectID=").append(expectID);

  try {
    Vector vec1 = new Vector();
    vec1 = dbm.executeQueryVector3(sql.toString());
    Iterator it1 = vec1.iterator();
    if (it1.hasNext()) {
      Hashtable ht1 = (Hashtable) it1.next();
      clientHopeVO.setCustomerName(ht1.get("CustomerName".toUpperCase()).toString());
      clientHopeVO.setCustomerDuty(ht1.get("CustomerDuty".toUpperCase()).toString());
      clientHopeVO.setProjectRole(ht1.get("ProjectRole".toUpperCase()).toString());
      clientHopeVO.setExpect(ht1.get("Expect".toUpperCase()).toString());
      clientHopeVO.setPlanAction(ht1.get("PlanAction".toUpperCase()).toString());
      clientHopeVO.setProjectID(Integer.parseInt(ht1.get("ProjectID".toUpperCase()).toString()));
      // expectID is taken from the argument because the query does not select that column.
      clientHopeVO.setExpectID(expectID);
    }
  } catch (Exception e1) {
    log.info("Erroe occur while getClientHopeByID:sql String is:" + sql.toString() +
             " and Exception info is:" + e1.toString());
  }
  return clientHopeVO;
}

}
