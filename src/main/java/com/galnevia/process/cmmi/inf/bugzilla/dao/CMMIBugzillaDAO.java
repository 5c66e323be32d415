/*
 * Reads a Bugzilla-style MySQL schema through CMMIIFDBManager to build report inputs for one
 * product. getAllCond fills seven public lists with the active choices of each filter as "text,id"
 * strings. getBugzillaData counts bugs per group of one filter, and getStayData counts bugs in
 * five age ranges. Both counting methods take a HashMap of optional filter ids and dates and build
 * their WHERE tails through getSQL and the per-key builders, with string values escaped by
 * escapeSqlLiteral. getBugzillaData sets productName before getGroupList reads it, and its slots
 * follow the same order that getAllCond uses for its lists.
 */
package com.galnevia.process.cmmi.inf.bugzilla.dao;

import com.galnevia.process.cmmi.inf.CMMIIFDBManager;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds per-instance state: the cond lists and productName persist between calls and nothing
 * clears the lists, so a second getAllCond on the same instance appends a second copy of every
 * entry.
 */
public class CMMIBugzillaDAO {
    public CMMIBugzillaDAO() {
    }

    /**
     * Each list receives one "text,id" string per active row of its lookup table in sortkey order,
     * e.g. "major,3"; cond2 instead holds the product's components as "name,id" in id order.
     */
    public ArrayList cond1 = new ArrayList();
    public ArrayList cond2 = new ArrayList();
    public ArrayList cond3 = new ArrayList();
    public ArrayList cond4 = new ArrayList();
    public ArrayList cond5 = new ArrayList();
    public ArrayList cond6 = new ArrayList();
    public ArrayList cond7 = new ArrayList();
    /**
     * Product the lookups run for; getAllCond and getBugzillaData overwrite it, getCond2 escapes
     * it into a literal, and getGroupList binds it unescaped as a prepared statement parameter.
     */
    public String productName = "";

    // KEY Cnd
    public String Key1Name = "bug_severity";
    /**
     * Each KeyNName is concatenated unescaped into SQL both as a lookup table name and, for all
     * but Key2Name, as the bugs column of the same name; components are matched through
     * bugs.component_id instead.
     */
    public String Key2Name = "components";
    public String Key3Name = "cf_vp_question";
    public String Key4Name = "cf_vp_bugtype";
    public String Key5Name = "cf_vp_sysbug";
    public String Key6Name = "cf_vp_find";
    public String Key7Name = "bug_status";

    /**
     *
     * @param fact CMMIIFDBManager
     * @throws Exception
     */
    public void getAllCond(CMMIIFDBManager fact, String productName1) throws
            Exception {
        // Stored first because getCond2 reads the field to choose the product's components.
        productName = productName1;
        // The seven lookups run in sequence; an exception in one stops the rest and leaves the
        // lists already filled as they are.
        getCond1(fact);
        getCond2(fact);
        getCond3(fact);
        getCond4(fact);
        getCond5(fact);
        getCond6(fact);
        getCond7(fact);
    }


    /**
     *
     * @param fact CMMIIFDBManager
     * @throws Exception
     */
    private void getCond1(CMMIIFDBManager fact) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT id,value");

        // only active values
        sb.append(" FROM " + Key1Name + " WHERE isactive='1' ORDER BY sortkey");

        try {
            // Each row is read as a Hashtable under the upper-case keys VALUE and ID; a row
            // lacking one of them makes toString throw, which the catch turns into a plain
            // Exception.
            Vector vcRs = fact.executeQueryVector3(sb.toString());
            for (int i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                String value = ht.get("VALUE").toString();
                // Built as text, then a comma, then the id, e.g. "critical,2".
                String link = value + "," + ht.get("ID").toString();
                cond1.add(link);
            }

        } catch (Exception e) {
            // Rethrowing as a new Exception keeps only the message, so callers see neither the
            // original exception type nor its stack trace.
            throw new Exception(e.getMessage());
        }
    }

    /**
     *
     * @param fact CMMIIFDBManager
     * @throws Exception
     */
    private void getCond2(CMMIIFDBManager fact) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        // Columns are qualified because both joined tables have id and name columns.
        sb.append(Key2Name + ".name," + Key2Name + ".id ");
        sb.append("FROM ");
        sb.append(Key2Name + ",products ");
        sb.append("WHERE ");
        sb.append(Key2Name + ".product_id=products.id AND ");
        // Escaped because the name sits inside a quoted literal; a name matching no product yields
        // no rows and leaves cond2 unchanged.
        sb.append("products.name='" + escapeSqlLiteral(productName) + "' ");
        // Ordering by id matches the component query in getGroupList, so positions in cond2 line
        // up with its slots.
        sb.append("ORDER BY " + Key2Name + ".id");

        try {
            Vector vcRs = fact.executeQueryVector3(sb.toString());
            for (int i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                String name = ht.get("NAME").toString();
                String link = name + "," + ht.get("ID").toString();
                cond2.add(link);
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

    }

    /**
     *
     * @param fact CMMIIFDBManager
     * @throws Exception
     */
    private void getCond3(CMMIIFDBManager fact) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT id,value");

        // only active values
        sb.append(" FROM " + Key3Name + " WHERE isactive='1' ORDER BY sortkey");
        try {
            // Same shape as getCond1, reading the Key3Name table into cond3.
            Vector vcRs = fact.executeQueryVector3(sb.toString());
            for (int i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                String value = ht.get("VALUE").toString();
                String link = value + "," + ht.get("ID").toString();
                cond3.add(link);
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     *
     * @param fact CMMIIFDBManager
     * @throws Exception
     */
    private void getCond4(CMMIIFDBManager fact) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT id,value");

        // only active values
        sb.append(" FROM " + Key4Name + " WHERE isactive='1' ORDER BY sortkey");

        try {
            // Same shape as getCond1, reading the Key4Name table into cond4.
            Vector vcRs = fact.executeQueryVector3(sb.toString());
            for (int i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                String value = ht.get("VALUE").toString();
                String link = value + "," + ht.get("ID").toString();
                cond4.add(link);
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
     }


    /**
     *
     * @param fact CMMIIFDBManager
     * @throws Exception
     */
    private void getCond5(CMMIIFDBManager fact) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT id,value");

        // only active values
        sb.append(" FROM " + Key5Name + " WHERE isactive='1' ORDER BY sortkey");
        try {
            // Same shape as getCond1, reading the Key5Name table into cond5.
            Vector vcRs = fact.executeQueryVector3(sb.toString());
            for (int i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                String value = ht.get("VALUE").toString();
                String link = value + "," + ht.get("ID").toString();
                cond5.add(link);
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     *
     * @param fact CMMIIFDBManager
     * @throws Exception
     */
    private void getCond6(CMMIIFDBManager fact) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT id,value");

        // only active values
        sb.append(" FROM " + Key6Name + " WHERE isactive='1' ORDER BY sortkey");
        try {
            // Same shape as getCond1, reading the Key6Name table into cond6.
            Vector vcRs = fact.executeQueryVector3(sb.toString());
            for (int i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                String value = ht.get("VALUE").toString();
                String link = value + "," + ht.get("ID").toString();
                cond6.add(link);
            }

       } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     *
     * @param fact CMMIIFDBManager
     * @throws Exception
     */
    private void getCond7(CMMIIFDBManager fact) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT id,value");

        // only active values
        sb.append(" FROM " + Key7Name + " WHERE isactive='1' ORDER BY sortkey");
        try {
            // Same shape as getCond1, reading the Key7Name table into cond7.
            Vector vcRs = fact.executeQueryVector3(sb.toString());
            for (int i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                String value = ht.get("VALUE").toString();
                String link = value + "," + ht.get("ID").toString();
                cond7.add(link);
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     *
     * @param fact CMMIIFDBManager
     * @param cnd HashMap
     * @return ArrayList
     * @throws Exception
     */
    public ArrayList getStayData(CMMIIFDBManager fact, HashMap cnd) throws
            Exception {
        // Receives one Integer per age bucket, read back from the five unioned rows.
        ArrayList list = new ArrayList();
        // Absent map entries come back null and add no filter in getSQL; each KeyN is an id from
        // the matching lookup table.
        String Key1 = (String) cnd.get("Key1");
        String Key2 = (String) cnd.get("Key2");
        String Key3 = (String) cnd.get("Key3");
        String Key4 = (String) cnd.get("Key4");
        String Key5 = (String) cnd.get("Key5");
        String Key6 = (String) cnd.get("Key6");
        String Key7 = (String) cnd.get("Key7");
        // Escaped once here because pdName is pasted into all ten subqueries.
        String pdName = escapeSqlLiteral((String) cnd.get("productName"));
        String Date1 = (String) cnd.get("Date1");
        String Date2 = (String) cnd.get("Date2");
        // The five buckets are totals over all groups, so no GROUP BY is applied here.
        String Groupby = null;

        StringBuffer sbSql = new StringBuffer();

        // <=2 day
        sbSql.append("SELECT a.data + b.data as data ");
        // Each bucket cross-joins two one-row COUNT subqueries, a and b, so their sum is a single
        // row: a counts bugs whose status is the bug_status value with the highest sortkey, aged
        // from creation_ts to delta_ts, and b counts every other bug, aged from creation_ts to
        // NOW().
        sbSql.append("FROM( ");
        sbSql.append("SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        // TO_DAYS differences count calendar-day boundaries, not 24-hour spans: created at 23:50
        // on one day and changed at 00:10 two days later gives 2, so the bug lands in this bucket.
        sbSql.append("AND TO_DAYS(delta_ts)-TO_DAYS(creation_ts)<=2 AND bugs.bug_status=(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        // getSQL appends the same filters to both halves so a and b count the same population;
        // Groupby is null so no GROUP BY splits a subquery into several rows.
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") a, ");
        sbSql.append("(SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        sbSql.append("AND TO_DAYS(NOW())-TO_DAYS(creation_ts)<=2 AND bugs.bug_status<>(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") b ");
        // UNION ALL rather than UNION keeps buckets with equal counts as separate rows; UNION
        // would merge, say, two buckets of 3 into one row and shift every later position.
        sbSql.append("UNION ALL ");

        // <=5 day
        sbSql.append("SELECT a.data + b.data as data ");
        sbSql.append("FROM( ");
        sbSql.append("SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        // Bounds are exclusive below and inclusive above, so each whole-day age falls in exactly
        // one bucket: up to 2 goes first, 3 to 5 here, 6 to 10 next, 11 to 20 after, and 21 or
        // more last; an open bug created 12 days ago counts in the 11 to 20 bucket.
        sbSql.append("AND TO_DAYS(delta_ts)-TO_DAYS(creation_ts)>2 AND TO_DAYS(delta_ts)-TO_DAYS(creation_ts)<=5 AND bugs.bug_status=(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") a, ");
        sbSql.append("(SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        sbSql.append("AND TO_DAYS(NOW())-TO_DAYS(creation_ts)>2 AND TO_DAYS(NOW())-TO_DAYS(creation_ts)<=5 AND bugs.bug_status<>(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") b ");
        sbSql.append("UNION ALL ");

        // <=10 day
        sbSql.append("SELECT a.data + b.data as data ");
        sbSql.append("FROM( ");
        sbSql.append("SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        sbSql.append("AND TO_DAYS(delta_ts)-TO_DAYS(creation_ts)>5 AND TO_DAYS(delta_ts)-TO_DAYS(creation_ts)<=10 AND bugs.bug_status=(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") a, ");
        sbSql.append("(SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        sbSql.append("AND TO_DAYS(NOW())-TO_DAYS(creation_ts)>5 AND TO_DAYS(NOW())-TO_DAYS(creation_ts)<=10 AND bugs.bug_status<>(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") b ");
        sbSql.append("UNION ALL ");

        // <=20 day
        sbSql.append("SELECT a.data + b.data as data ");
        sbSql.append("FROM( ");
        sbSql.append("SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        sbSql.append("AND TO_DAYS(delta_ts)-TO_DAYS(creation_ts)>10 AND TO_DAYS(delta_ts)-TO_DAYS(creation_ts)<=20 AND bugs.bug_status=(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") a, ");
        sbSql.append("(SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        sbSql.append("AND TO_DAYS(NOW())-TO_DAYS(creation_ts)>10 AND TO_DAYS(NOW())-TO_DAYS(creation_ts)<=20 AND bugs.bug_status<>(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") b ");
        sbSql.append("UNION ALL ");
        // >20 day
        sbSql.append("SELECT a.data + b.data as data ");
        sbSql.append("FROM( ");
        sbSql.append("SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        // The last bucket has only a lower bound, so every age above 20 days is counted here.
        sbSql.append("AND TO_DAYS(delta_ts)-TO_DAYS(creation_ts)>20 AND bugs.bug_status=(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") a, ");
        sbSql.append("(SELECT COUNT(*) as data ");
        sbSql.append("FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        sbSql.append("AND TO_DAYS(NOW())-TO_DAYS(creation_ts)>20 AND bugs.bug_status<>(SELECT value FROM bug_status ORDER BY sortkey DESC LIMIT 1) ");
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));
        sbSql.append(") b ");

        try {
            // The list takes rows in the order the database returns them, so its positions depend
            // on rows arriving in union order, shortest ages first.
            Vector vcRs = fact.executeQueryVector3(sbSql.toString());
            for (int i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                // DATA, the sum of the two counts, is parsed from its string form; a non-integer
                // form throws NumberFormatException, which the catch rethrows.
                list.add(new Integer(ht.get("DATA").toString()));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

        return list;
    }


    /**
     *
     * @param cnd HashMap
     * @return ArrayList
     * @throws Exception
     */
    public ArrayList getBugzillaData(CMMIIFDBManager fact, HashMap cnd) throws
            Exception {
        ArrayList list = new ArrayList();
        String Key1 = (String) cnd.get("Key1");
        String Key2 = (String) cnd.get("Key2");
        String Key3 = (String) cnd.get("Key3");
        String Key4 = (String) cnd.get("Key4");
        String Key5 = (String) cnd.get("Key5");
        String Key6 = (String) cnd.get("Key6");
        String Key7 = (String) cnd.get("Key7");
        String pdName = escapeSqlLiteral((String) cnd.get("productName"));
        String Date1 = (String) cnd.get("Date1");
        String Date2 = (String) cnd.get("Date2");
        // The map key is spelled GroupBy; a null value gives one total instead of per-group
        // counts.
        String Groupby = (String) cnd.get("GroupBy");
        int i = 0;

        // Set before getGroupList, which binds this field unescaped when grouping by component.
        productName = (String) cnd.get("productName");
        // Maps each group's key to its 1-based slot; the map is empty when Groupby is null.
        HashMap hGroupList = getGroupList(fact,Groupby);
        // Prefilling zeros gives every listed group a slot even when no bug falls in it.
        for(i=0; i<hGroupList.size(); i++) {
            list.add(new Integer(0));
        }//end for

        StringBuffer sbSql = new StringBuffer();
        // When Groupby is null, no ID column is selected and the one row is the total.
        sbSql.append("SELECT " + getSQLGroupby2(Groupby) + " count(*) as data FROM bugs,components,products ");
        sbSql.append("WHERE bugs.component_id = components.id ");
        sbSql.append("AND bugs.product_id = products.id AND products.name='" + pdName + "' ");
        // getSQL ends with the GROUP BY clause for the same column that getSQLGroupby2 selected as
        // ID, so both builders must pick the same column for a given Groupby.
        sbSql.append(getSQL(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Date1, Date2, Groupby));

        try {
            Vector vcRs = fact.executeQueryVector3(sbSql.toString());
            for ( i = 0; i < vcRs.size(); i++) {
                Hashtable ht = (Hashtable) vcRs.get(i);
                Integer iDMV = new Integer(ht.get("DATA").toString());
                // Without grouping the map and the list both start empty, so the single total row
                // becomes the only element.
                if (Groupby == null) {
                    list.add(iDMV);
                    continue;
                }

                // replace the placeholder at the group's position with its count
                Integer iIndex = (Integer)hGroupList.get(ht.get("ID").toString());
                // Rows whose key is not in the map, such as bugs carrying an inactive value that
                // getGroupList leaves out, are dropped from the result.
                if(iIndex!=null){
                  // The group's 1-based position in sortkey order gives its slot, the order in
                  // which getParam lists the values.
                  list.remove(iIndex.intValue()-1);
                  // remove followed by add at the same index replaces the zero in place; e.g. a
                  // key at position 3 overwrites index 2 and the list keeps its size.
                  list.add(iIndex.intValue()-1,iDMV);
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

        return list;
    }

    /**
     *
     * @param Key1 String
     * @param Key2 String
     * @param Key3 String
     * @param Key4 String
     * @param Key5 String
     * @param Key6 String
     * @param Key7 String
     * @param Date1 String
     * @param Date2 String
     * @param Groupby String
     * @return String
     */
    private String getSQL(String Key1, String Key2, String Key3, String Key4,
                          String Key5, String Key6, String Key7,
                          String Date1, String Date2, String Groupby) {
        // Every fragment begins with AND, so the caller's SQL must already have an open WHERE;
        // GROUP BY comes last, so any new filter must be appended before getSQLGroupby.
        StringBuffer sbSql = new StringBuffer();

        sbSql.append(getSQLKey1(Key1));
        sbSql.append(getSQLKey2(Key2));
        sbSql.append(getSQLKey3(Key3));
        sbSql.append(getSQLKey4(Key4));
        sbSql.append(getSQLKey5(Key5));
        sbSql.append(getSQLKey6(Key6));
        sbSql.append(getSQLKey7(Key7));
        sbSql.append(getSQLDate1(Date1));
        sbSql.append(getSQLDate2(Date2));
        sbSql.append(getSQLGroupby(Groupby));

        return sbSql.toString();
    }

    /**
     *
     * @param Key1 String
     * @return String
     */
    private String getSQLKey1(String Key1) {
        String strSQL = "";
        if (Key1 != null) {
            // Bugs store the value text rather than its id, so a subquery turns the filter id into
            // that text; an id with no row makes the subquery NULL and the comparison matches no
            // bug.
            strSQL = " AND bugs." + Key1Name + "=(SELECT value FROM " + Key1Name + " WHERE id = '" + escapeSqlLiteral(Key1) +"') ";
        }
        return strSQL;
    }

    /**
     *
     * @param Key2 String
     * @return String
     */
    private String getSQLKey2(String Key2) {
        String strSQL = "";
        if (Key2 != null) {
            // Compared by id directly because the query joins components and bugs reference them
            // through component_id.
            strSQL = " AND " + Key2Name + ".id='" + escapeSqlLiteral(Key2) + "' ";
        }
        return strSQL;
    }

    /**
     *
     * @param Key3 String
     * @return String
     */
    private String getSQLKey3(String Key3) {
        String strSQL = "";
        if (Key3 != null) {
            // Same subquery form as getSQLKey1, for the Key3Name table and column.
            strSQL = " AND bugs." + Key3Name + "=(SELECT value FROM " + Key3Name + " WHERE id = '" + escapeSqlLiteral(Key3) +"') ";
        }
        return strSQL;
    }

    /**
     *
     * @param Key4 String
     * @return String
     */
    private String getSQLKey4(String Key4) {
        String strSQL = "";
        if (Key4 != null) {
            // Same subquery form as getSQLKey1, for the Key4Name table and column.
            strSQL = " AND bugs." + Key4Name + "=(SELECT value FROM " + Key4Name + " WHERE id = '" + escapeSqlLiteral(Key4) +"') ";
        }
        return strSQL;
    }

    /**
     *
     * @param Key5 String
     * @return String
     */
    private String getSQLKey5(String Key5) {
        String strSQL = "";
        if (Key5 != null) {
            // Same subquery form as getSQLKey1, for the Key5Name table and column.
            strSQL = " AND bugs." + Key5Name + "=(SELECT value FROM " + Key5Name + " WHERE id = '" + escapeSqlLiteral(Key5) +"') ";
        }
        return strSQL;
    }

    /**
     *
     * @param Key6 String
     * @return String
     */
    private String getSQLKey6(String Key6) {
        String strSQL = "";
        if (Key6 != null) {
            // Same subquery form as getSQLKey1, for the Key6Name table and column.
            strSQL = " AND bugs." + Key6Name + "=(SELECT value FROM " + Key6Name + " WHERE id = '" + escapeSqlLiteral(Key6) +"') ";
        }
        return strSQL;
    }

    /**
     *
     * @param Key7 String
     * @return String
     */
    private String getSQLKey7(String Key7) {
        String strSQL = "";
        if (Key7 != null) {
            // Same subquery form as getSQLKey1, for the Key7Name table and column.
            strSQL = " AND bugs." + Key7Name + "=(SELECT value FROM " + Key7Name + " WHERE id = '" + escapeSqlLiteral(Key7) +"') ";
        }
        return strSQL;
    }

    /**
     *
     * @param Date1 String
     * @return String
     */
    private String getSQLDate1(String Date1) {
        String strSQL = "";
        if (Date1 != null) {
            // Appending 00:00:00 makes the lower bound start at the beginning of the given day, so
            // Date1 must hold only a date part.
            strSQL = " AND bugs.creation_ts>='" + escapeSqlLiteral(Date1) + " 00:00:00' ";
        }
        return strSQL;
    }

    /**
     *
     * @param Date2 String
     * @return String
     */
    private String getSQLDate2(String Date2) {
        String strSQL = "";
        if (Date2 != null) {
            // Appending 23:59:59 makes the upper bound cover the given day through its last whole
            // second, so Date2 must hold only a date part.
            strSQL = " AND bugs.creation_ts<='" + escapeSqlLiteral(Date2) + " 23:59:59' ";
        }
        return strSQL;
    }

    /**
     *
     * @param value String
     * @return String
     */
    private static String escapeSqlLiteral(String value) {
        // null passes through, and callers that concatenate the result then place the text null in
        // the SQL.
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Backslashes are doubled because MySQL treats backslash as an escape inside string
            // literals by default, and quotes are doubled as in standard SQL; e.g. a\b'c becomes
            // a\\b''c.
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("''");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     *
     * @param Groupby String
     * @return String
     */
    private String getSQLGroupby(String Groupby) {
        String strSQL = "";
        if (Groupby != null) {
            strSQL = "GROUP BY ";
            // Characters from index 3 on must parse as an integer, so e.g. "Key4" selects 4; a
            // shorter or non-numeric string throws an unchecked exception.
            int groupBy = Integer.parseInt(Groupby.substring(3));
            switch(groupBy){
              case 1 : strSQL +="bugs." + Key1Name + " ";
                break;
              // Components group by id because getGroupList keys components by id.
              case 2 : strSQL +="bugs.component_id ";
                break;
              case 3 : strSQL +="bugs." + Key3Name + " ";
                break;
              case 4 : strSQL +="bugs." + Key4Name + " ";
                break;
              case 5 : strSQL +="bugs." + Key5Name + " ";
                break;
              case 6 : strSQL +="bugs." + Key6Name + " ";
                break;
              case 7 : strSQL +="bugs." + Key7Name + " ";
                break;
            }
        }
        return strSQL;
    }

    /**
     *
     * @param Groupby String
     * @return String
     */
    private String getSQLGroupby2(String Groupby) {
        String strSQL = "";
        if (Groupby != null) {
            // Parses Groupby the same way as getSQLGroupby so the selected column matches the
            // GROUP BY column.
            int groupBy = Integer.parseInt(Groupby.substring(3));
            switch(groupBy){
              case 1 : strSQL +="bugs." + Key1Name + " ";
                break;
              case 2 : strSQL +="bugs.component_id ";
                break;
              case 3 : strSQL +="bugs." + Key3Name + " ";
                break;
              case 4 : strSQL +="bugs." + Key4Name + " ";
                break;
              case 5 : strSQL +="bugs." + Key5Name + " ";
                break;
              case 6 : strSQL +="bugs." + Key6Name + " ";
                break;
              case 7 : strSQL +="bugs." + Key7Name + " ";
                break;
            }
            // The alias ID is the key getBugzillaData reads, and the trailing comma joins this
            // column to the count(*) that follows.
            strSQL +=" as ID, ";
        }
        return strSQL;
    }


    /**
     *
     * @param Groupby String
     * @return HashMap
     */
    private HashMap getGroupList(CMMIIFDBManager fact,String Groupby) {
        // Key is the value text, or the component id, and the entry is the 1-based position in
        // query order.
        HashMap listGroupList = new HashMap();

        ResultSet result = null;
        StringBuffer sbSql = new StringBuffer();

        if (Groupby != null) {
            int groupBy = Integer.parseInt(Groupby.substring(3));
            switch(groupBy){
              case 1 :
                sbSql.append("select id, value from "+Key1Name);
                break;
              case 2:
                // Components have a name rather than a value and bugs hold their id, so the id is keyed.
                sbSql.append("select "+Key2Name+".name, "+Key2Name+".id from "+Key2Name+",products WHERE "+Key2Name+".product_id=products.id AND products.name=? ORDER BY "+Key2Name+".id");
                break;
              case 3 :
                sbSql.append("select id, value from "+ Key3Name );
                break;
              case 4 :
                sbSql.append("select id, value from "+Key4Name);
                break;
              case 5 :
                sbSql.append("select id, value from "+ Key5Name );
                break;
              case 6 :
                sbSql.append("select id, value from "+Key6Name);
                break;
              case 7 :
                sbSql.append("select id, value from "+ Key7Name );
                break;
            }

            //order by
            if (groupBy != 2) {
                // Only the plain lookup tables get the active filter and sortkey order; the
                // component query already carries its own WHERE and ORDER BY, so appending this
                // would break its syntax.
                sbSql.append(" WHERE isactive='1' ORDER BY sortkey");
            }

            try {
                // The component query binds productName through fact's prepared statement, so
                // escapeSqlLiteral is not applied there; the other queries run as plain text
                // through fact.read.
                if (groupBy == 2) {
                    fact.creatPrepareStatement(sbSql.toString());
                    fact.setString(1, productName);
                    result = fact.prepstmt.executeQuery();
                } else {
                    result = fact.read(sbSql.toString());
                }

                // pos counts rows from 1, matching the minus one in getBugzillaData; if two rows
                // share a key, put keeps the later position and the earlier slot stays at its
                // prefilled zero.
                int pos = 0;
                while(result.next()){
                  // The map is keyed by the value text (the id for components) and gives its position.
                  // getBugzillaData relies on this direction, because bugs store the value rather than
                  // the id, except for components.
                  listGroupList.put(result.getString(2), new Integer(++pos));
                }
                result.close();

            }catch(Exception e){
               // getBugzillaData calls this outside its own try, so this RuntimeException reaches
               // that method's caller unchanged.
               throw new RuntimeException(e);
            }finally{
               // Closing again in finally covers failures inside the loop; any exception from that
               // close is swallowed so it cannot replace the one already being thrown.
               if(result!=null){
                 try{ result.close(); }catch(Exception ce){}
               }
            }//end try
        }

        // Empty when Groupby is null, which is what getBugzillaData expects for the ungrouped
        // total.
        return listGroupList;
    }//end getGroupList
}//end class
