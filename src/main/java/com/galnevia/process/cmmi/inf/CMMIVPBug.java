/*
 * Builds bug statistics for one named project from SQL queries, and an XML list of the values each
 * of seven filter conditions can take. Callers pass a HashMap with keys such as Date1, Date2,
 * productName, Key1..Key7 and GroupBy, and get back lists of Integer counts. Each query method
 * turns the map into WHERE clauses through the getSQL helpers, runs the SQL through the injected
 * DBManager, and reads the DATA column of each returned row. The instance keeps per-condition
 * lists and maps that getParam and getTestData refill from lookup tables. setVPDBManager must be
 * called before any query method.
 */
package com.galnevia.process.cmmi.inf;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.XMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Every query method catches its own exceptions, prints the stack trace and returns whatever it
 * has collected so far, so callers get a shorter or empty list rather than an error.
 */
public class CMMIVPBug
  implements CMMIIFBug
{
  private ILogger log = LoggerManager.getInstance().create(getClass().getName());
  
  /**
   * Injected through setVPDBManager; while it is null, every query throws inside its try block and
   * returns an empty result.
   */
  private DBManager dbm;
  
  /**
   * lcond1..lcond7 hold one "name,value" string per lookup row for Condition1..Condition7;
   * getParam clears and refills them on each call.
   */
  private ArrayList lcond1 = new ArrayList();
  private ArrayList lcond2 = new ArrayList();
  private ArrayList lcond3 = new ArrayList();
  private ArrayList lcond4 = new ArrayList();
  private ArrayList lcond5 = new ArrayList();
  private ArrayList lcond6 = new ArrayList();
  private ArrayList lcond7 = new ArrayList();
  
  /**
   * hcond1..hcond7 map a lookup value (as a string) to its 1-based position in the lookup query's
   * order; getTestData uses them to place grouped counts.
   */
  private HashMap hcond1 = new HashMap();
  private HashMap hcond2 = new HashMap();
  private HashMap hcond3 = new HashMap();
  private HashMap hcond4 = new HashMap();
  private HashMap hcond5 = new HashMap();
  private HashMap hcond6 = new HashMap();
  private HashMap hcond7 = new HashMap();
  
  
  /**
   * key1name..key7name are the etl_bug_cmmi column names that stand for Key1..Key7 in filters,
   * GROUP BY clauses and the selected ID column.
   */
  private static String key1name = "severity";
  private static String key2name = "module";
  private static String key3name = "problemtype";
  private static String key4name = "testtype";
  private static String key5name = "systesttype";
  private static String key6name = "findtype";
  private static String key7name = "status";
  
  /**
   * Widens a day string to its first second, so a crtdate lower bound includes the whole start
   * day.
   */
  private String getStartDate(String startDate)
  {
    startDate = startDate + " 00:00:00";
    return startDate;
  }
  
  /**
   * Widens a day string to its last second, so the upper bound includes the whole end day.
   */
  private String getEndDate(String endDate)
  {
    endDate = endDate + " 23:59:59";
    return endDate;
  }
  
  // Doubles single quotes so the value can sit inside a quoted SQL literal
  private String escapeSql(String value)
  {
    // A null value stays null, and StringBuffer.append then writes the four characters null, so a
    // missing productName filters on projectname='null'; for example it's becomes it''s.
    if (value == null) {
      return null;
    }
    return value.replace("'", "''");
  }
  
  /**
   * Returns two counts for the project over the Date1..Date2 window: bugs created in it, then bugs
   * modified in it whose status is in the workprocess_stat set with objectid 90 and flag 2.
   */
  public ArrayList getOpenClose(HashMap conditions)
  {
    ArrayList arraylist = new ArrayList();
    



    Vector reslist = null;
    



    String date1 = (String)conditions.get("Date1");
    String date2 = (String)conditions.get("Date2");
    String prodname = (String)conditions.get("productName");
    


    StringBuffer sql = new StringBuffer();
    // The converted dates are appended without quotes, so DateUtil.convertDate must return a
    // complete SQL date expression.
    sql.append("SELECT COUNT(*) data FROM dmd_bug WHERE crtdate>= ").append(DateUtil.convertDate(getStartDate(date1))).append(" and crtdate<=").append(DateUtil.convertDate(getEndDate(date2)));
    sql.append(" and projectid in (select projectid from pj_baseinfo where projectname='").append(escapeSql(prodname)).append("')");
    sql.append(" union all ");
    sql.append("SELECT COUNT(*) data FROM dmd_bug WHERE modifydate>= ").append(DateUtil.convertDate(getStartDate(date1))).append(" and modifydate<=").append(DateUtil.convertDate(getEndDate(date2)));
    // This second SELECT filters on modifydate and status only, not on crtdate.
    sql.append(" and status in (select statid from workprocess_stat where objectid=90 and flag=2)");
    sql.append(" and projectid in (select projectid from pj_baseinfo where projectname='").append(escapeSql(prodname)).append("')");
    try
    {
      // Each row comes back as a Hashtable whose keys are read in upper case, so the alias data is
      // looked up as DATA.
      reslist = dbm.executeQueryVector3(sql.toString());
      
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        // Rows are appended in the order the database returns them, one Integer per SELECT of the
        // union.
        Integer value = new Integer(item.get("DATA").toString());
        arraylist.add(value);
      }
    }
    catch (Exception e)
    {
      // On failure the list may hold zero or one count; the full SQL is logged.
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
    return arraylist;
  }
  
  /**
   * Skeleton for getParam: one ConditionN element per key, each holding only a Name of KeyN, to
   * which Keyword children are added later.
   */
  private String getParamStructrue()
  {
    StringBuffer structrue = new StringBuffer();
    structrue.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
    structrue.append("<Conditions xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
    structrue.append("<Condition1>");
    structrue.append("<Name>Key1</Name>");
    structrue.append("</Condition1>");
    structrue.append("<Condition2>");
    structrue.append("<Name>Key2</Name>");
    structrue.append("</Condition2>");
    structrue.append("<Condition3>");
    structrue.append("<Name>Key3</Name>");
    structrue.append("</Condition3>");
    structrue.append("<Condition4>");
    structrue.append("<Name>Key4</Name>");
    structrue.append("</Condition4>");
    structrue.append("<Condition5>");
    structrue.append("<Name>Key5</Name>");
    structrue.append("</Condition5>");
    structrue.append("<Condition6>");
    structrue.append("<Name>Key6</Name>");
    structrue.append("</Condition6>");
    structrue.append("<Condition7>");
    structrue.append("<Name>Key7</Name>");
    structrue.append("</Condition7>");
    structrue.append("</Conditions>");
    return structrue.toString();
  }
  
  /**
   * Appends one "name,value" entry per BUG_SEVERITY dictionary row that has not been deleted, in
   * paravalue order.
   */
  private void getCond1()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select paraname, paravalue from cfg_DictionaryPara where paratypename='BUG_SEVERITY' and delflag=0 order by paravalue");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("PARANAME").toString();
        // Value goes after the last comma, which is where getParam splits, so a name that itself
        // contains commas survives intact.
        String s2 = s1 + "," + item.get("PARAVALUE").toString();
        lcond1.add(s2);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Adds nothing, so Condition2 in getParam's XML has no Keyword children.
   */
  private void getCond2()
  {}
  
  /**
   * Loads the list values of the BUG characteristic matched by the name in the query, ordered by
   * characvalue, as "name,value" entries.
   */
  private void getCond3()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select stringvalue PARANAME, characvalue PARAVALUE from cfg_characvalue where charaid in (select charaid from cfg_charac where modulename like '%BUG%' and name='问题类型' and datatype = 'L' and ismulti=0 and delflag=0) order by characvalue");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("PARANAME").toString();
        String s2 = s1 + "," + item.get("PARAVALUE").toString();
        lcond3.add(s2);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Same as getCond3 but for the characteristic with a different name, filling lcond4.
   */
  private void getCond4()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select stringvalue PARANAME, characvalue PARAVALUE from cfg_characvalue where charaid in (select charaid from cfg_charac where modulename like '%BUG%' and name='测试类型' and datatype = 'L' and ismulti=0 and delflag=0) order by characvalue");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("PARANAME").toString();
        String s2 = s1 + "," + item.get("PARAVALUE").toString();
        lcond4.add(s2);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Adds nothing, so Condition5 stays empty as well.
   */
  private void getCond5()
  {}
  
  /**
   * Same pattern for a third named characteristic, filling lcond6.
   */
  private void getCond6()
  {
    StringBuffer sql = new StringBuffer();
    
    sql.append("select stringvalue PARANAME, characvalue PARAVALUE from cfg_characvalue where charaid in (select charaid from cfg_charac where modulename like '%BUG%' and name='发现方式' and datatype = 'L' and ismulti=0 and delflag=0) order by characvalue");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("PARANAME").toString();
        String s2 = s1 + "," + item.get("PARAVALUE").toString();
        lcond6.add(s2);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Loads the workflow states of objectid 90 as "statname,statid", ordered by name rather than by
   * id.
   */
  private void getCond7()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select statname, statid from workprocess_stat where objectid=90 and delflag=0 order by statname");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("STATNAME").toString();
        String s2 = s1 + "," + item.get("STATID").toString();
        lcond7.add(s2);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Returns the condition skeleton filled with a Keyword element per lookup entry, text set to the
   * name and id attribute set to the value, so a UI can offer filter choices.
   */
  public String getParam(String keytype)
  {
    XMLUtils xmlUtil = new XMLUtils();
    Document xmlDoc = null;
    Element root = null;
    Element child = null;
    try
    {
      xmlDoc = xmlUtil.createDocument(getParamStructrue());
      root = xmlUtil.getRootElement(xmlDoc);
      Element ch1 = xmlUtil.getChild(root, "Condition1");
      Element ch2 = xmlUtil.getChild(root, "Condition2");
      Element ch3 = xmlUtil.getChild(root, "Condition3");
      Element ch4 = xmlUtil.getChild(root, "Condition4");
      Element ch5 = xmlUtil.getChild(root, "Condition5");
      Element ch6 = xmlUtil.getChild(root, "Condition6");
      Element ch7 = xmlUtil.getChild(root, "Condition7");
      // Clearing first keeps repeated calls on one instance from appending the same entries twice.
      lcond1.clear();
      lcond2.clear();
      lcond3.clear();
      lcond4.clear();
      lcond5.clear();
      lcond6.clear();
      lcond7.clear();
      getCond1();
      getCond2();
      getCond3();
      getCond4();
      getCond5();
      getCond6();
      getCond7();
      for (int i = 0; i < lcond1.size(); i++)
      {
        child = xmlUtil.createElement("Keyword");
        String item = lcond1.get(i).toString();
        // The regex matches only a comma with no later comma, so it splits at the last comma:
        // "High, urgent,3" gives text "High, urgent" and id "3".
        String[] subd = item.split(",(?=[^,]*$)");
        xmlUtil.setText(child, subd[0]);
        xmlUtil.setAttribute(child, "id", subd[1]);
        xmlUtil.addContent(ch1, child);
      }
      for (int i = 0; i < lcond2.size(); i++)
      {
        child = xmlUtil.createElement("Keyword");
        String item = lcond2.get(i).toString();
        String[] subd = item.split(",(?=[^,]*$)");
        xmlUtil.setText(child, subd[0]);
        xmlUtil.setAttribute(child, "id", subd[1]);
        xmlUtil.addContent(ch2, child);
      }
      for (int i = 0; i < lcond3.size(); i++)
      {
        child = xmlUtil.createElement("Keyword");
        String item = lcond3.get(i).toString();
        String[] subd = item.split(",(?=[^,]*$)");
        xmlUtil.setText(child, subd[0]);
        xmlUtil.setAttribute(child, "id", subd[1]);
        xmlUtil.addContent(ch3, child);
      }
      for (int i = 0; i < lcond4.size(); i++)
      {
        child = xmlUtil.createElement("Keyword");
        String item = lcond4.get(i).toString();
        String[] subd = item.split(",(?=[^,]*$)");
        xmlUtil.setText(child, subd[0]);
        xmlUtil.setAttribute(child, "id", subd[1]);
        xmlUtil.addContent(ch4, child);
      }
      for (int i = 0; i < lcond5.size(); i++)
      {
        child = xmlUtil.createElement("Keyword");
        String item = lcond5.get(i).toString();
        String[] subd = item.split(",(?=[^,]*$)");
        xmlUtil.setText(child, subd[0]);
        xmlUtil.setAttribute(child, "id", subd[1]);
        xmlUtil.addContent(ch5, child);
      }
      for (int i = 0; i < lcond6.size(); i++)
      {
        child = xmlUtil.createElement("Keyword");
        String item = lcond6.get(i).toString();
        String[] subd = item.split(",(?=[^,]*$)");
        xmlUtil.setText(child, subd[0]);
        xmlUtil.setAttribute(child, "id", subd[1]);
        xmlUtil.addContent(ch6, child);
      }
      for (int i = 0; i < lcond7.size(); i++)
      {
        child = xmlUtil.createElement("Keyword");
        String item = lcond7.get(i).toString();
        String[] subd = item.split(",(?=[^,]*$)");
        xmlUtil.setText(child, subd[0]);
        xmlUtil.setAttribute(child, "id", subd[1]);
        xmlUtil.addContent(ch7, child);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // If an exception is thrown partway, the document built so far is serialised, so some
    // conditions may lack their Keywords.
    return xmlUtil.getString(xmlDoc, true);
  }
  

  /**
   * Turns a GroupBy value such as "Key4" into " GROUP BY testtype"; null gives an empty string and
   * no grouping.
   */
  private String getSQLGroupby(String key)
  {
    String sql = "";
    if (key != null)
    {
      sql = " GROUP BY ";
      // Takes the digits after the first three characters, so the value must look like KeyN; a
      // non-numeric tail throws NumberFormatException, and a number outside 1..7 leaves " GROUP BY
      // " with no column.
      int ikey = Integer.parseInt(key.substring(3));
      switch (ikey)
      {
        case 1: 
          sql = sql + key1name;
          break;
        case 2: 
          sql = sql + key2name;
          break;
        case 3: 
          sql = sql + key3name;
          break;
        case 4: 
          sql = sql + key4name;
          break;
        case 5: 
          sql = sql + key5name;
          break;
        case 6: 
          sql = sql + key6name;
          break;
        case 7: 
          sql = sql + key7name;
      }
    }
    return sql;
  }
  

  /**
   * Both bounds apply to crtdate and are whole-day inclusive through getStartDate and getEndDate.
   */
  private String getSQLDate(String date1, String date2)
  {
    StringBuffer sql = new StringBuffer();
    sql.append(" and crtdate>= ").append(DateUtil.convertDate(getStartDate(date1))).append(" and crtdate<=").append(DateUtil.convertDate(getEndDate(date2)));
    return sql.toString();
  }
  
  /**
   * Builds one equality filter on the bug alias, for example ("status","3") gives " AND
   * bug.status='3'"; a null value adds no filter.
   */
  private String getSQLKey(String key, String val)
  {
    StringBuffer sql = new StringBuffer();
    if (val != null) {
      sql.append(" AND bug.").append(key).append("='").append(escapeSql(val)).append("'");
    }
    return sql.toString();
  }
  
  /**
   * Counts the project's bugs in five STAYDAY bands, STAYDAY of at most 2, over 2 up to 5, over 5
   * up to 10, over 10 up to 20, and over 20, after applying the Key1..Key7 and date filters.
   */
  public ArrayList getStayTestData(HashMap conditions)
  {
    ArrayList resultlist = new ArrayList();
    


    Vector reslist = null;
    



    String key1 = (String)conditions.get("Key1");
    String key2 = (String)conditions.get("Key2");
    String key3 = (String)conditions.get("Key3");
    String key4 = (String)conditions.get("Key4");
    String key5 = (String)conditions.get("Key5");
    String key6 = (String)conditions.get("Key6");
    String key7 = (String)conditions.get("Key7");
    
    String prodname = (String)conditions.get("productName");
    
    String date1 = (String)conditions.get("Date1");
    String date2 = (String)conditions.get("Date2");
    String groupby = (String)conditions.get("GroupBy");
    
    StringBuffer sql = new StringBuffer();
    
    // The same filter text is reused in all five SELECTs, so each band is counted over the same
    // set of bugs.
    String sqlkey = getSQLKey(key1name, key1) + getSQLKey(key2name, key2) + getSQLKey(key3name, key3) + getSQLKey(key4name, key4) + getSQLKey(key5name, key5) + getSQLKey(key6name, key6) + getSQLKey(key7name, key7);
    
    String sqldate = "";
    // The date filter is added only when both dates are present; with either one missing, all
    // dates count.
    if ((date1 != null) && (date2 != null)) {
      sqldate = getSQLDate(date1, date2);
    }
    // Passing null gives an empty clause, so each SELECT yields one count row and the result
    // normally holds five values whatever GroupBy says.
    String sqlgroup = getSQLGroupby(null);
    
    // The bands do not overlap and together cover every non-null STAYDAY; a value of exactly 5
    // falls in the second band.
    sql.append("select count(*) data from etl_bug_cmmi bug where STAYDAY<=2 ");
    sql.append(sqlkey).append(sqldate);
    sql.append(" and projectid in (select projectid from pj_baseinfo where projectname='").append(escapeSql(prodname)).append("')");
    sql.append(sqlgroup);
    sql.append(" union all ");
    
    sql.append("select count(*) data from etl_bug_cmmi bug  where STAYDAY>2 and STAYDAY<=5 ");
    sql.append(sqlkey).append(sqldate);
    sql.append(" and projectid in (select projectid from pj_baseinfo where projectname='").append(escapeSql(prodname)).append("')");
    sql.append(sqlgroup);
    sql.append(" union all ");
    
    sql.append("select count(*) data from etl_bug_cmmi bug  where STAYDAY>5 and STAYDAY<=10 ");
    sql.append(sqlkey).append(sqldate);
    sql.append(" and projectid in (select projectid from pj_baseinfo where projectname='").append(escapeSql(prodname)).append("')");
    sql.append(sqlgroup);
    sql.append(" union all ");
    
    sql.append("select count(*) data from etl_bug_cmmi bug  where STAYDAY>10 and STAYDAY<=20 ");
    sql.append(sqlkey).append(sqldate);
    sql.append(" and projectid in (select projectid from pj_baseinfo where projectname='").append(escapeSql(prodname)).append("')");
    sql.append(sqlgroup);
    sql.append(" union all ");
    
    // No trailing space is needed here because every appended clause begins with a space.
    sql.append("select count(*) data from etl_bug_cmmi bug  where STAYDAY>20");
    sql.append(sqlkey).append(sqldate);
    sql.append(" and projectid in (select projectid from pj_baseinfo where projectname='").append(escapeSql(prodname)).append("')");
    sql.append(sqlgroup);
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        
        Integer resval = new Integer(item.get("DATA").toString());

        resultlist.add(resval);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
    return resultlist;
  }
  


  /**
   * Maps each severity paravalue to its 1-based position in paravalue order; with values
   * "1","2","3" this gives 1→1, 2→2, 3→3.
   */
  private void getCondHM1()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select paraname, paravalue from cfg_DictionaryPara where paratypename='BUG_SEVERITY' and delflag=0 order by paravalue");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      // The counter starts at 1 to match the slot numbering that getTestData turns into list
      // indexes by subtracting one.
      int i = 1;
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("PARAVALUE").toString();
        hcond1.put(s1, new Integer(i));
        i++;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Leaves hcond2 empty, so grouping by Key2 yields an empty list.
   */
  private void getCondHM2()
  {}
  
  /**
   * Positions the problem-type characvalues in the same order getCond3 lists them, so result slots
   * match the Keyword order in getParam.
   */
  private void getCondHM3()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select stringvalue PARANAME, characvalue PARAVALUE from cfg_characvalue where charaid in (select charaid from cfg_charac where modulename like '%BUG%' and name='问题类型' and datatype = 'L' and ismulti=0 and delflag=0) order by characvalue");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      int i = 1;
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("PARAVALUE").toString();
        hcond3.put(s1, new Integer(i));
        i++;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  

  /**
   * Same positioning for the test-type characvalues of getCond4.
   */
  private void getCondHM4()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select stringvalue PARANAME, characvalue PARAVALUE from cfg_characvalue where charaid in (select charaid from cfg_charac where modulename like '%BUG%' and name='测试类型' and datatype = 'L' and ismulti=0 and delflag=0) order by characvalue");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      int i = 1;
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("PARAVALUE").toString();
        hcond4.put(s1, new Integer(i));
        i++;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Leaves hcond5 empty, so grouping by Key5 yields an empty list.
   */
  private void getCondHM5()
  {}
  
  /**
   * Same positioning for the characvalues of getCond6.
   */
  private void getCondHM6()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select stringvalue PARANAME, characvalue PARAVALUE from cfg_characvalue where charaid in (select charaid from cfg_charac where modulename like '%BUG%' and name='发现方式' and datatype = 'L' and ismulti=0 and delflag=0) order by characvalue");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      int i = 1;
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("PARAVALUE").toString();
        hcond6.put(s1, new Integer(i));
        i++;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Keys are statids, positioned in statname order to match getCond7's Keyword order, not in id
   * order.
   */
  private void getCondHM7()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select statname, statid from workprocess_stat where objectid=90 and delflag=0 order by statname");
    Vector reslist = null;
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      int i = 1;
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        String s1 = item.get("STATID").toString();
        hcond7.put(s1, new Integer(i));
        i++;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("sql: = " + sql.toString());
    }
  }
  
  /**
   * Loads and returns the position map for the GroupBy key; null or a number outside 1..7 gives an
   * empty map.
   */
  private HashMap getGroupList(String gb)
  {
    HashMap hm = new HashMap();
    if (gb != null)
    {
      // Parses the group key the same way as getSQLGroupby, so both must receive the same KeyN
      // value.
      int ikey = Integer.parseInt(gb.substring(3));
      switch (ikey)
      {
        case 1: 
          getCondHM1();
          hm = hcond1;
          break;
        case 2: 
          getCondHM2();
          hm = hcond2;
          break;
        case 3: 
          getCondHM3();
          hm = hcond3;
          break;
        case 4: 
          getCondHM4();
          hm = hcond4;
          break;
        case 5: 
          getCondHM5();
          hm = hcond5;
          break;
        case 6: 
          getCondHM6();
          hm = hcond6;
          break;
        case 7: 
          getCondHM7();
          hm = hcond7;
          break;
      }
    }
    return hm;
  }
  

  /**
   * Gives the grouping column aliased as ID plus a trailing comma, for example "Key3" gives
   * "problemtype ID,"; null gives an empty string so only the count is selected.
   */
  private String getSQLCol(String key)
  {
    String sql = "";
    if (key != null)
    {
      int ikey = Integer.parseInt(key.substring(3));
      switch (ikey)
      {
        case 1: 
          sql = key1name;
          break;
        case 2: 
          sql = key2name;
          break;
        case 3: 
          sql = key3name;
          break;
        case 4: 
          sql = key4name;
          break;
        case 5: 
          sql = key5name;
          break;
        case 6: 
          sql = key6name;
          break;
        case 7: 
          sql = key7name;
      }
      sql = sql + " ID,";
    }
    return sql;
  }
  
  /**
   * Counts the project's bugs after the key and date filters, either as one total or, with GroupBy
   * set, as one count per lookup value in the order getParam lists them.
   */
  public ArrayList getTestData(HashMap conditions)
  {
    ArrayList resultlist = new ArrayList();
    


    Vector reslist = null;
    



    String key1 = (String)conditions.get("Key1");
    String key2 = (String)conditions.get("Key2");
    String key3 = (String)conditions.get("Key3");
    String key4 = (String)conditions.get("Key4");
    String key5 = (String)conditions.get("Key5");
    String key6 = (String)conditions.get("Key6");
    String key7 = (String)conditions.get("Key7");
    
    String prodname = (String)conditions.get("productName");
    
    String date1 = (String)conditions.get("Date1");
    String date2 = (String)conditions.get("Date2");
    String groupby = (String)conditions.get("GroupBy");
    
    // The map's size fixes the result length, and its positions say which slot each group's count
    // goes to.
    HashMap groupList = getGroupList(groupby);
    // Pre-filling zeros means a lookup value with no matching bugs still shows a 0 in its slot.
    for (int i = 0; i < groupList.size(); i++) {
      resultlist.add(new Integer(0));
    }
    StringBuffer sql = new StringBuffer();
    // With GroupBy null this becomes "SELECT  count(*) data", a single total row.
    sql.append("SELECT " + getSQLCol(groupby) + " count(*) data FROM etl_bug_cmmi bug");
    sql.append(" WHERE 1=1 ");
    
    String sqlkey = getSQLKey(key1name, key1) + getSQLKey(key2name, key2) + getSQLKey(key3name, key3) + getSQLKey(key4name, key4) + getSQLKey(key5name, key5) + getSQLKey(key6name, key6) + getSQLKey(key7name, key7);
    
    String sqldate = "";
    if ((date1 != null) && (date2 != null)) {
      sqldate = getSQLDate(date1, date2);
    }
    String sqlgroup = getSQLGroupby(groupby);
    String sqlprod = " and projectid in (select projectid from pj_baseinfo where projectname='" + escapeSql(prodname) + "')";
    
    sql.append(sqlkey).append(sqldate).append(sqlprod).append(sqlgroup);
    try
    {
      reslist = dbm.executeQueryVector3(sql.toString());
      for (Iterator iterator = reslist.iterator(); iterator.hasNext();)
      {
        Hashtable item = (Hashtable)iterator.next();
        
        Integer resval = new Integer(item.get("DATA").toString());
        
        // Without grouping, each row's count is simply appended; there are no zero slots to
        // replace.
        if (groupby == null)
        {
          resultlist.add(resval);
          continue;
        }
        // ID values are converted to strings to match the map keys; a group value absent from the
        // lookup finds no index and its count is dropped.
        Integer index = (Integer)groupList.get(item.get("ID").toString());
        if (index != null)
        {
          // Remove then add at the same index replaces the zero in place: position 2 with count 7
          // turns [0,0,0] into [0,7,0].
          resultlist.remove(index.intValue() - 1);
          resultlist.add(index.intValue() - 1, resval);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return resultlist;
  }
  
  /**
   * Must be set before any query method is called; the instance keeps this manager for every later
   * query.
   */
  public void setVPDBManager(DBManager dbm)
  {
    this.dbm = dbm;
  }
}
