/*
 * Manages customer satisfaction contacts in pj_customersatisfy and its history table
 * pj_customersatisfy_his through SQL text run on a shared DBManager. Inserts give each contact the
 * next two-digit item number within its project, and deletes only set delflag to 1. Listings show
 * only rows whose delflag is 0. getCustomerSatisfyList counts the selected rows, sets pageTotal
 * and clamps the requested page before fetching, so getPageTotal reflects the last listing call.
 * Text values pass through quote and numeric text through numericLiteral before they enter the
 * SQL, and most failures are logged and reported as false or as an empty result.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.project.vo.CustomerSatisfyVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CustomerSatisfyDAO {
  private ILogger log = LoggerManager.getInstance().
      create(ProjectSupposeDAO.class.getName());

  private DBManager dbm;

  /**
   * Page count from the last getCustomerSatisfyList call; stays 0 before that.
   */
  private int pageTotal;

  public CustomerSatisfyDAO(DBManager dbm) {
    this.dbm = dbm;
  }

  public int getPageTotal() {
    return this.pageTotal;
  }

  /**
   * Ceiling division: 21 rows at 10 per page gives 3 pages, and 0 rows gives 0. A pageRowNum of 0
   * throws ArithmeticException out of getCustomerSatisfyList.
   */
  private void setPageTotal(int maxRowNum, int pageRowNum) {
    if (maxRowNum % pageRowNum == 0) {
      pageTotal = maxRowNum / pageRowNum;
    }
    else {
      pageTotal = (maxRowNum / pageRowNum) + 1;
    }
  }

  /**
   * Doubles single quotes, so D'Arcy is written as D''Arcy inside its literal. A null argument
   * turns into the text null and is stored as that string.
   */
  private static String quote(String value) {
    return String.valueOf(value).replaceAll("'", "''");
  }

  /**
   * Returns the trimmed text if BigDecimal can parse it, and the bare word null for a null or
   * null-text input. Otherwise it throws NumberFormatException; for example " 7 " gives 7 and 7x
   * throws.
   */
  private static String numericLiteral(String value) {
    String v = String.valueOf(value).trim();
    if ("null".equalsIgnoreCase(v)) {
      return "null";
    }
    // The result is unused; the parse only checks that non-numeric text is stopped before it is
    // appended.
    new BigDecimal(v);
    return v;
  }

  /**
   * Returns the project's highest ItemNumber plus one, zero-padded below 10. For example, 07 gives
   * 08, 09 gives 10, and no rows gives 01. Going past 99 items throws. Any other failure is logged
   * and gives 01.
   */
  private String getNextItemNumber(CustomerSatisfyVO csvo) throws
      Exception {
    StringBuffer sql = new StringBuffer();
    sql.append("select Max(ItemNumber) as ItemNumber from ")
        .append("pj_customersatisfy")
        .append(" where projectID=").append(csvo.getProjectID());
    int next;
    try {
      String aTmp = dbm.executeQueryString(sql.toString());
      // The maximum comes back as text, and a null result is read as 0. A stored 08 parses to 8,
      // becomes 9 and is returned as 09. A value that is not plain digits makes parseInt throw and
      // lands in the catch.
      next = Integer.parseInt(aTmp == null ? "0" : aTmp);
      next++;
    }
    catch (Exception e) {
      log.info("Erroe occur while getNextItemNumber:sql String is:" +
               sql.toString() + " and Exception info is:" + e.toString());
      return "01";
    }
    if (next < 10) {
      return "0" + next;
    }
    else if (next > 99) {
      throw new Exception("建立的满意度个数超过100的限制");
    }
    else {
      return "" + next;
    }
  }

  /**
   * Adds a live contact row with delflag 0, the computed item number and the id carried by the VO.
   * It throws only when getNextItemNumber throws; failures while building or running the insert
   * give false.
   */
  public boolean insertCustomerSatisfy(CustomerSatisfyVO csvo) throws
      Exception {
    StringBuffer sql = new StringBuffer();
    // Computed outside the try, so the item limit error reaches the caller. getNextItemNumber
    // catches its other errors and falls back to 01.
    String nextItemNumber = getNextItemNumber(csvo);
    try {
      sql.append("insert into ")
          .append("pj_customersatisfy")
          .append("(id,customername,customertype,duty,departmentname")
          .append(" ,projectid,Email,PhoneNumber,itemNumber,delflag) values(")
          .append(csvo.getId()).append(",")
          .append("'").append(quote(csvo.getCustomerName()))
          .append("'").append(",").append(numericLiteral(String.valueOf(csvo.getCustomerType()))).append(
              ",")
          .append("'").append(quote(csvo.getDuty())).append("'")
          .append(",").append("'").append(quote(csvo.getDepartmentName())).append("'")
          .append(",").append(csvo.getProjectID()).append(",")
          .append("'").append(quote(csvo.getEmail())).append("'")
          .append(",").append("'").append(quote(csvo.getPhoneNumber()))
          .append("'").append(",").append("'").append(nextItemNumber).append("'").
          append(",").append(0).append(")");
      dbm.insert(sql.toString());
      return true;
    }
    catch (Exception e) {
      log.info("Erroe occur while insertCustomerSatisfy:sql String is:" +
               sql.toString() + " and Exception info is:" + e.toString());
      return false;
    }
  }

  /**
   * Rewrites the editable columns of the row with the given id, including projectid. It leaves
   * itemNumber and delflag alone, so a row keeps its number and its deleted state. The where
   * clause does not test delflag.
   */
  public boolean updateCustomerSatisfy(CustomerSatisfyVO csvo) {
    StringBuffer sql = new StringBuffer();
    try {
      sql.append("update ").append("pj_customersatisfy").append(
          " set ")
          .append("customername=").append("'").append(quote(csvo.getCustomerName())).
          append("'")
          .append(",customertype=").append(numericLiteral(String.valueOf(csvo.getCustomerType())))
          .append(",duty=").append("'").append(quote(csvo.getDuty())).append("'")
          .append(",departmentname=").append("'").append(quote(csvo.getDepartmentName())).
          append("'")
          .append(",Email=").append("'").append(quote(csvo.getEmail())).append("'")
          .append(",PhoneNumber=").append("'").append(quote(csvo.getPhoneNumber())).
          append("'")
          .append(",projectid=").append(csvo.getProjectID())
          .append(" where id=").append(csvo.getId());
      dbm.update(sql.toString());
      return true;
    }
    catch (Exception e) {
      log.info("Erroe occur while updateCustomerSatisfy:sql String is:" +
               sql.toString() + " and Exception info is:" + e.toString());
      return false;
    }
  }

  /**
   * Soft delete: each id becomes an update that sets delflag to 1, and all of them are sent in one
   * executeBatch call. The rows stay in the table and are hidden by the delflag filter in
   * getCustomerSatisfyList. They still count toward getNextItemNumber, whose maximum is read
   * without that filter. A non-numeric id throws while the list is built, so no statement is sent
   * and false is returned.
   */
  public boolean delCustomerSatisfy(String[] ids) {
    StringBuffer sql = new StringBuffer();
    List sqlBatch = new ArrayList();
    try {
      for (int i = 0; i < ids.length; i++) {
        sql = new StringBuffer();
        sql.append("update ").append("pj_customersatisfy").append(
            " set delflag=1 where id= ").append(numericLiteral(ids[i]));
        sqlBatch.add(sql.toString());
      }
      dbm.executeBatch(sqlBatch);
      return true;
    }
    catch (Exception e) {
      log.info("Erroe occur while delCustomerSatisfy:sqlBath String is:" +
               sqlBatch.toString() + " and Exception info is:" + e.toString());
      return false;
    }
  }

  /**
   * @return java.util.List
   * @param projectId int
   * @param pageRow int
   * @param pageRowNum int
   * @param type int
   */
  public List getCustomerSatisfyList(int projectId, int pageRow,
                                     int pageRowNum, int type) {
    StringBuffer sql = new StringBuffer();
    String tableName = "";
    // Type 4 reads the live table. Types 1, 2 and 3 read history at its lowest version, at the
    // highest version below the newest, and at the newest. Any other type reads the history table
    // with no version filter. With versions 5, 6 and 7, types 1, 2 and 3 read 5, 6 and 7.
    if (type == 4) {
      tableName = "pj_customersatisfy";
    }
    else {
      tableName = "pj_customersatisfy_his";
    }
    // The delflag filter applies to the history table as well as the live one.
    sql.append("select id,customername,customertype,duty,departmentname,email,PhoneNumber,itemNumber ").append
        ("from  ").append(tableName).append(" where delflag=0 and projectID= ").append(projectId);
    if (type == 1) {
      sql.append(" and projectVer=(select min(projectVer) from ").append(
          "pj_customersatisfy_his")
          .append(" where projectID=").append(projectId).append(")");
    }
    else if (type == 2) {
      sql.append(" and projectVer=(select max(projectVer) from ").append(
          "pj_customersatisfy_his")
          .append(" where projectID=").append(projectId)
          .append(" and projectVer<(select max(projectVer) from ").append(
              "pj_customersatisfy_his")
          .append(" where projectID=").append(projectId).append(")").append(")");
    }
    else if (type == 3) {
      sql.append(" and projectVer=(select max(projectVer) from ").append(
          "pj_customersatisfy_his")
          .append(" where projectID=").append(projectId).append(")");
    }

    // The rows are counted over the table and version read here.
    int MaxRow = CommonUtilFunction.getRowCountOfTable(dbm, "(" + sql + ") t", "");
    setPageTotal(MaxRow, pageRowNum);
    // Keeps the page within range: with 3 pages, a request for page 5 is served as page 3. With no
    // rows, pageTotal is 0 and the page becomes 0.
    pageRow = pageRow > pageTotal ? pageTotal : pageRow;

    // The order by is added only after counting, so the derived table given to the row count
    // carries no order by.
    sql.append(" order by itemNumber");

    List list = new ArrayList();
    try {
      Vector vec = new Vector();
      // Each element is read as a Hashtable keyed by upper-case column names.
      vec = dbm.executeQueryVector4(sql.toString(), pageRow, pageRowNum);
      Iterator it = vec.iterator();
      while (it.hasNext()) {
        CustomerSatisfyVO vo = new CustomerSatisfyVO();
        Hashtable ht = (Hashtable) it.next();
        vo.setCustomerName(ht.get("customername".toUpperCase()).toString());
        // projectID is filled from the argument because the query does not select that column.
        vo.setProjectID(projectId);
        vo.setId(Integer.parseInt(ht.get("id".toUpperCase()).toString()));
        vo.setCustomerType(ht.get("customertype".toUpperCase()).toString());
        vo.setDuty(ht.get("duty".toUpperCase()).toString());
        vo.setDepartmentName(ht.get("departmentname".toUpperCase()).toString());
        vo.setEmail(ht.get("Email".toUpperCase()).toString());
        vo.setPhoneNumber(ht.get("PhoneNumber".toUpperCase()).toString());
        vo.setItemNumber(ht.get("itemNumber".toUpperCase()).toString());
        list.add(vo);
      }
    }
    catch (Exception e) {
      // A null column or an unparsable id makes the loop throw. Rows mapped before that stay in
      // the returned list.
      log.info("Erroe occur while getCustomerSatisfy:sql String is:" +
               sql.toString() + " and Exception info is:" + e.toString());
    }

    return list;
  }

  /**
   * Reads one row by id from the live table without a delflag test, so a soft-deleted contact is
   * still returned. A non-numeric id throws in numericLiteral and is logged, and an empty VO comes
   * back. With no match, the VO also stays empty.
   */
  public CustomerSatisfyVO getCustomerSatisfyByID(String id) {
    CustomerSatisfyVO csvo = new CustomerSatisfyVO();

    StringBuffer sql = new StringBuffer();
    try {
      sql.append("select ProjectID,customername,customertype,duty,departmentname,Email,PhoneNumber,itemNumber ").
          append("from  ").append("pj_customersatisfy").append(" where id= ").append
          (numericLiteral(id));
      Vector vec = new Vector();
      vec = dbm.executeQueryVector3(sql.toString());
      Iterator it = vec.iterator();
      if (it.hasNext()) {
        Hashtable ht = (Hashtable) it.next();
        csvo.setCustomerName(ht.get("customername".toUpperCase()).toString());
        csvo.setProjectID(Integer.parseInt(ht.get("ProjectID".toUpperCase()).
                                           toString()));
        // The id comes from the argument. A numeric but non-integer id such as 3.5 passes
        // numericLiteral, but if a row matches, this parseInt throws and leaves the fields after
        // it unset.
        csvo.setId(Integer.parseInt(id));
        csvo.setCustomerType(ht.get("customertype".toUpperCase()).toString());
        csvo.setItemNumber(ht.get("itemNumber".toUpperCase()).toString());
        csvo.setDuty(ht.get("duty".toUpperCase()).toString());
        csvo.setEmail(ht.get("Email".toUpperCase()).toString());
        csvo.setPhoneNumber(ht.get("PhoneNumber".toUpperCase()).toString());
        csvo.setDepartmentName(ht.get("departmentname".toUpperCase()).toString());
      }
    }
    catch (Exception e) {
      log.info("Erroe occur while getCustomerSatisfyByID:sql String is:" +
               sql.toString() + " and Exception info is:" + e.toString());
    }
    return csvo;
  }

}
