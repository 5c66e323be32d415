/*
 * Reads and writes product cost rows for a project by building SQL text and running it through the
 * DBManager passed into each call. The list and total queries share one switch on budgetType that
 * picks either a version from pj_productcost_his or the live pj_productcost table. The single-row
 * read, the insert or update, and the delete all work only on the live table. Values are spliced
 * into the SQL as text: ints directly, strings through quote and other numbers through number.
 * Each public method logs a failure and rethrows it as a plain Exception that carries just the
 * message.
 */
package com.galnevia.process.wbs.productCost.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.productCost.vo.ProductCostVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProductCostDAO {
    private static ILogger log = LoggerManager.getInstance().create(ProductCostDAO.class.getName());

    public ProductCostDAO() {
    }

    // Escapes single quotes so the value can be embedded in a quoted SQL literal.
    private static String quote(String value) {
        // For example it's becomes it''s; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    // Renders a value as a plain numeric SQL literal.
    private static String number(Object value) {
        // The text is trimmed and parsed as a BigDecimal, so " 12.50 " gives 12.50 and 1E+3 gives
        // 1000. Text that is not a number throws NumberFormatException before any SQL runs, and
        // null becomes the SQL keyword null.
        return value == null ? "null" : new BigDecimal(value.toString().trim()).toPlainString();
    }

    /**
     * Builds the select for the chosen version, then maps each returned row into a ProductCostVO;
     * no rows give an empty list.
     */
    public List getProtuctCostList(DBManager Dbm, int projectID, int budgetType) throws Exception {
        StringBuffer sb = new StringBuffer();
        List productCostList = new ArrayList();

        try {
            sb.append("select productcostid,productname,price,quantity,money");
            // With history versions 1, 2 and 3 stored for the project, type 0 reads version 1 (the
            // lowest), 1 reads version 2 (the highest below the maximum), 2 reads version 3, and 3
            // ignores history and reads the live table. A project with a single version gets no
            // rows under type 1.
            switch(budgetType) {
            case 0:
                sb.append(" FROM pj_productcost_his where projectid = " + projectID);
                sb.append(" and projectVer=(select min(projectVer) from pj_productcost_his where projectid = " + projectID + ")");
                break;
            case 1:
                sb.append(" FROM pj_productcost_his where projectID = " + projectID);
                sb.append(" and projectVer=(select max(projectVer) from pj_productcost_his his where projectID = " + projectID);
                sb.append(" and his.projectVer<(select max(projectVer) from pj_productcost_his where projectID = " + projectID + "))");
                break;
            case 2:
                sb.append(" FROM pj_productcost_his where projectID = " + projectID);
                sb.append(" and projectVer=(select max(projectVer) from pj_productcost_his where projectID = " + projectID + ")");
                break;
            case 3:
                sb.append(" FROM pj_productcost where projectID = " + projectID);
            }

            // Any budgetType other than 0 to 3 leaves the statement without a FROM clause.
            Vector res = Dbm.executeQueryVector3(sb.toString());
            Iterator iterator = res.iterator();

            while(iterator.hasNext()) {
                Hashtable ht = (Hashtable)iterator.next();
                ProductCostVO vo = new ProductCostVO();
                // Rows come back as Hashtables keyed by upper-case column names; a missing key
                // makes get return null and toString throw, which the catch rethrows.
                int productcostid = Integer.parseInt(ht.get("productcostid".toUpperCase()).toString());
                String productname = ht.get("productname".toUpperCase()).toString();
                String price = ht.get("price".toUpperCase()).toString();
                String quantity = ht.get("quantity".toUpperCase()).toString();
                String money = ht.get("money".toUpperCase()).toString();
                vo.setProductcostid(productcostid);
                vo.setProductname(productname);
                vo.setPrice(price);
                vo.setQuantity(quantity);
                vo.setMoney(money);
                productCostList.add(vo);
            }

            return productCostList;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getProtuctCostList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProtuctCostList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Sums money over the same rows that getProtuctCostList reads for the same budgetType, and
     * returns the sum as the text the DBManager gives.
     */
    public String getProtuctallCost(DBManager Dbm, int projectID, int budgetType) throws Exception {
        // Stays "0" when the query returns no row.
        String money = "0";
        StringBuffer sb = new StringBuffer();

        try {
            sb.append("select sum(money) as money");
            switch(budgetType) {
            case 0:
                sb.append(" FROM pj_productcost_his where projectid = " + projectID);
                sb.append(" and projectVer=(select min(projectVer) from pj_productcost_his where projectid = " + projectID + ")");
                break;
            case 1:
                sb.append(" FROM pj_productcost_his where projectID = " + projectID);
                sb.append(" and projectVer=(select max(projectVer) from pj_productcost_his his where projectID = " + projectID);
                sb.append(" and his.projectVer<(select max(projectVer) from pj_productcost_his where projectID = " + projectID + "))");
                break;
            case 2:
                sb.append(" FROM pj_productcost_his where projectID = " + projectID);
                sb.append(" and projectVer=(select max(projectVer) from pj_productcost_his where projectID = " + projectID + ")");
                break;
            case 3:
                sb.append(" FROM pj_productcost where projectID = " + projectID);
            }

            Vector res = Dbm.executeQueryVector3(sb.toString());
            Iterator iterator = res.iterator();
            if (iterator.hasNext()) {
                Hashtable ht = (Hashtable)iterator.next();
                money = ht.get("money".toUpperCase()).toString();
                // An empty value in the result is reported as "0".
                if (money.equals("")) {
                    money = "0";
                }
            }

            return money;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getProtuctCostList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProtuctCostList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Reads one row from the live table by project and id, whatever the budget version.
     */
    public ProductCostVO getProtuctCost(DBManager Dbm, int projectID, int productcostid) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Created before the query so that a missing row returns a VO with default values instead
        // of null.
        ProductCostVO vo = new ProductCostVO();

        try {
            sb.append("select productcostid ,productname,price,quantity,money");
            sb.append(" FROM pj_productcost where projectID = " + projectID + " and productcostid=" + productcostid);
            Vector res = Dbm.executeQueryVector3(sb.toString());
            Iterator iterator = res.iterator();

            // If several rows matched, the last one's fields win; the id comes from the parameter,
            // not the row.
            while(iterator.hasNext()) {
                Hashtable ht = (Hashtable)iterator.next();
                String productname = ht.get("productname".toUpperCase()).toString();
                String price = ht.get("price".toUpperCase()).toString();
                String quantity = ht.get("quantity".toUpperCase()).toString();
                String money = ht.get("money".toUpperCase()).toString();
                vo.setProductcostid(productcostid);
                vo.setProductname(productname);
                vo.setPrice(price);
                vo.setQuantity(quantity);
                vo.setMoney(money);
            }

            return vo;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getProtuctCost() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProtuctCost() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * An id of 0 marks a new row; any other id updates the existing row.
     */
    public void updateProtuctCost(DBManager Dbm, int projectID, ProductCostVO vo) throws Exception {
        StringBuffer sb = new StringBuffer();

        try {
            if (vo.getProductcostid() == 0) {
                UIDGenerator u = new UIDGenerator();
                // New ids come from UIDGenerator under the key "productcostid".
                long newID = u.getNewID(Dbm, "productcostid");
                sb.append("insert into pj_productcost(projectid,productcostid ,productname,price,quantity,money) values(");
                sb.append(projectID + ",");
                sb.append(newID + ",'");
                sb.append(quote(vo.getProductname()) + "',");
                // For project 3, new id 1001, name it's, price "12.5", quantity "4" and money
                // "50", the statement ends values(3,1001,'it''s',12.5,4,50).
                sb.append(number(vo.getPrice()) + ",");
                sb.append(number(vo.getQuantity()) + ",");
                sb.append(number(vo.getMoney()) + ")");
                Dbm.insert(sb.toString());
            } else {
                sb.append("update pj_productcost set ");
                sb.append(" productname='" + quote(vo.getProductname()) + "',");
                sb.append(" price=" + number(vo.getPrice()) + ",");
                sb.append(" quantity=" + number(vo.getQuantity()) + ",");
                sb.append(" money=" + number(vo.getMoney()));
                // The update matches on productcostid alone; projectID is not used in this branch.
                sb.append(" where productcostid=" + vo.getProductcostid());
                Dbm.update(sb.toString());
            }

        } catch (SQLException e) {
            e.printStackTrace();
            log.error("updateProtuctCost() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateProtuctCost() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds one delete per id and sends them together in a single batch.
     */
    public void deleteProtuctCost(DBManager Dbm, int projectID, List prductCostID) throws Exception {
        List sellist = new ArrayList();

        try {
            for(int i = 0; i < prductCostID.size(); ++i) {
                // Each id goes through number, so Integer 5 or the string "5" both give
                // productcostid=5, and a non-numeric id throws before any delete is sent.
                // projectID plays no part in the match.
                sellist.add("delete from pj_productcost where productcostid=" + number(prductCostID.get(i)));
            }

            Dbm.executeBatch(sellist);
        } catch (SQLException e) {
            e.printStackTrace();
            // Unlike the other methods, the log line here omits the SQL text.
            log.error("deleteProtuctCost() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteProtuctCost() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }
}
